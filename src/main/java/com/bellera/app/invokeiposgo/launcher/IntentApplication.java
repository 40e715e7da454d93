/*
 * Launches a payment app on the same device through explicit intents and turns the results it
 * sends back into listener callbacks. Each request method takes a JSON object and reads only its
 * application type with Gson. It then checks through PackageManager that the mapped package is
 * installed, enabled and exposes the catcher activity, and launches an intent carrying the JSON
 * string through the caller's ActivityResultLauncher. The caller must feed that launcher's
 * ActivityResult into handleResultCallBack, which dispatches on the returned intent's action to a
 * per-operation parser. Failures become ErrorResult JSON with a numeric code: 1xx for launch
 * problems, 2xx for callback problems and 308 for an unusable TPN or device request.
 */
package com.bellera.app.invokeiposgo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import com.bellera.app.invokeiposgo.interfaces.GetDeviceListener;
import com.bellera.app.invokeiposgo.interfaces.GetTPNListener;
import com.bellera.app.invokeiposgo.interfaces.SettlementListener;
import com.bellera.app.invokeiposgo.interfaces.TerminalAddListener;
import com.bellera.app.invokeiposgo.interfaces.TransactionListener;
import com.bellera.app.invokeiposgo.models.AddTerminal;
import com.bellera.app.invokeiposgo.models.ErrorResult;
import com.bellera.app.invokeiposgo.models.GetTerminal;
import com.bellera.app.invokeiposgo.models.SettleBatch;
import com.bellera.app.invokeiposgo.models.TransactionData;
import com.bellera.app.invokeiposgo.utils.IntentConstants;
import com.bellera.app.invokeiposgo.utils.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentApplication {
    /**
     * Used only to reach the PackageManager for the install, enable and catcher-activity checks;
     * nothing here reads it before a request or check method runs.
     */
    private Context context = null;
    /**
     * Each listener is optional and stays null until its setter runs. Every delivery checks its
     * own listener for null first, so an unset listener means that operation's reports go nowhere.
     * The one exception is onErrorOccur, which falls back across all five.
     */
    private TerminalAddListener terminalAddListener = null;
    private TransactionListener transactionListener = null;
    private SettlementListener settlementListener = null;
    private GetTPNListener getTPNListener = null;
    private GetDeviceListener getDeviceListener = null;

    private final IntentConstants intentConstants = new IntentConstants();

    /**
     * Stores the context as given; no package checks happen until a request or check method is
     * called.
     */
    public IntentApplication(Context context) {
        this.context = context;
    }

    /**
     * Each setter replaces the previous listener for its slot. Setting one to null also changes
     * which listener onErrorOccur picks, since it walks the slots in a fixed order.
     */
    public void setTerminalAddListener(TerminalAddListener listener) {
        this.terminalAddListener = listener;
    }

    public void setTransactionListener(TransactionListener listener) {
        this.transactionListener = listener;
    }

    public void setSettlementListener(SettlementListener listener) {
        this.settlementListener = listener;
    }

    public void setGetTPNListener(GetTPNListener listener) {
        this.getTPNListener = listener;
    }

    public void setGetDeviceListener(GetDeviceListener listener) {
        this.getDeviceListener = listener;
    }

    /**
     * Validates the request, resolves the target app from its applicationType and launches the
     * add-terminal intent. Every outcome is reported through terminalAddListener:
     * onApplicationLaunched after a launch, onApplicationLaunchFailed for any launch-stage
     * failure. The result arrives later through handleResultCallBack.
     */
    public void addTerminal(JSONObject terminalDataJSONObj, ActivityResultLauncher<Intent> resultLauncher) {
        try {
            Gson gson = new Gson();
            // A null JSONObject and a string that fails Utility.checkStringValue both end in code
            // 106. The null test must come first, or toString would throw on a null object.
            if (terminalDataJSONObj != null && Utility.checkStringValue(terminalDataJSONObj.toString())) {
                String addTerminalDataJson = terminalDataJSONObj.toString();
                Log.d("SDK", "addTerminalDataJson-" + addTerminalDataJson);
                // Gson parses the whole string, but only the application type is read from it. The
                // original JSON string, not a re-serialized model, is what goes into the intent
                // extra.
                AddTerminal addTerminal = gson.fromJson(addTerminalDataJson, AddTerminal.class);
                if (addTerminal != null) {
                    String applicationType = addTerminal.getApplicationType();
                    Log.d("SDK", "applicationType-" + applicationType);
                    // The three checks run in a fixed order, and the first one that fails picks
                    // the code: not installed gives 101, disabled gives 102, and a missing catcher
                    // activity gives 104.
                    boolean isInvokeAppInstalled = isAppInstalled(applicationType);
                    if (isInvokeAppInstalled) {
                        boolean isInvokeAppEnabled = isAppEnabled(applicationType);
                        if (isInvokeAppEnabled) {
                            if (isCatcherActivitySupported(applicationType)) {
                                // handleResultCallBack compares the returned intent's action
                                // against these same strings, so renaming an action here without
                                // renaming it there breaks result routing.
                                Intent addTerminalIntent = new Intent("ACTION_ADD_TERMINAL");
                                addTerminalIntent.setComponent(getComponent(applicationType));
                                addTerminalIntent.putExtra("ADD_TERMINAL_DATA", addTerminalDataJson);
                                // The launch happens before the listener is told. The listener
                                // receives a new JSONObject parsed from the forwarded string, not
                                // the caller's object. Any exception from launch skips
                                // onApplicationLaunched and is reported as 103.
                                resultLauncher.launch(addTerminalIntent);
                                if (terminalAddListener != null) {
                                    terminalAddListener.onApplicationLaunched(new JSONObject(addTerminalDataJson));
                                }
                            } else {
                                // The message is built from getAppName. For type "IPOSGO" it reads
                                // "iPOSGo App is not Supported,Get latest version", and for any
                                // other type it uses the DvPayLite name.
                                onLaunchForAddTerminalFailed(104, (getAppName(applicationType) + " App is not Supported,Get latest version"));
                            }
                        } else {
                            onLaunchForAddTerminalFailed(102, (getAppName(applicationType) + " App is not Enabled"));
                        }
                    } else {
                        onLaunchForAddTerminalFailed(101, (getAppName(applicationType) + " App is not Installed"));
                    }
                } else {
                    // Reached when Gson returns no object for the string; it is reported with the
                    // same code and text as an empty request.
                    onLaunchForAddTerminalFailed(106, "Null Add Terminal data object");
                }
            } else {
                onLaunchForAddTerminalFailed(106, "Null Add Terminal data object");
            }
        } catch (Exception e) {
            // Any exception in the flow ends here as 103. For example, with a null application
            // type, isAppInstalled swallows its own NullPointerException and returns false.
            // getAppName(null) in the 101 branch then throws from its switch, so the caller
            // receives 103 rather than 101.
            Log.e("DPLOG", "Exception:" + e.getMessage());
            onLaunchForAddTerminalFailed(103, "Unable to Launch Application");
        }
    }

    /**
     * Follows the same validate, check and launch sequence as addTerminal, using action
     * ACTION_SETTLE and extra SETTLE_BATCH. Launch failures go to
     * settlementListener.onSettlementFailed, the same callback used for result-stage failures, so
     * only the error code tells the two stages apart.
     */
    public void settleBatch(JSONObject settleBatchDataJSONObj, ActivityResultLauncher<Intent> resultLauncher) {
        try {
            Gson gson = new Gson();
            if (settleBatchDataJSONObj != null && Utility.checkStringValue(settleBatchDataJSONObj.toString())) {
                String settleBatchDataJson = settleBatchDataJSONObj.toString();
                Log.d("SDK", "settleBatchData-" + settleBatchDataJson);
                // Only the application type of the parsed SettleBatch is used; the original JSON
                // string is forwarded untouched.
                SettleBatch settleBatch = gson.fromJson(settleBatchDataJson, SettleBatch.class);
                if (settleBatch != null) {
                    String applicationType = settleBatch.getApplicationType();
                    Log.d("SDK", "applicationType-" + applicationType);
                    boolean isInvokeAppInstalled = isAppInstalled(applicationType);
                    if (isInvokeAppInstalled) {
                        boolean isInvokeAppEnabled = isAppEnabled(applicationType);
                        if (isInvokeAppEnabled) {
                            if (isCatcherActivitySupported(applicationType)) {
                                Intent settleBatchIntent = new Intent("ACTION_SETTLE");
                                settleBatchIntent.setComponent(getComponent(applicationType));
                                settleBatchIntent.putExtra("SETTLE_BATCH", settleBatchDataJson);
                                // Once launched, the outcome arrives through handleResultCallBack
                                // as ACTION_SETTLE and is parsed by processSettleCallback.
                                resultLauncher.launch(settleBatchIntent);
                            } else {
                                onLaunchForSettlementFailed(104, (getAppName(applicationType) + " App is not Supported,Get latest version"));
                            }
                        } else {
                            onLaunchForSettlementFailed(102, (getAppName(applicationType) + " App is not Enabled"));
                        }
                    } else {
                        onLaunchForSettlementFailed(101, (getAppName(applicationType) + " App is not Installed"));
                    }
                } else {
                    // Both empty-input branches report code 106 with the same text that
                    // addTerminal uses.
                    onLaunchForSettlementFailed(106, "Null Add Terminal data object");
                }
            } else {
                onLaunchForSettlementFailed(106, "Null Add Terminal data object");
            }
        } catch (Exception e) {
            Log.e("DPLOG", "Exception:" + e.getMessage());
            // Any exception, including one thrown by launch or by a null application type reaching
            // a switch, is reported as 103 to the settlement listener.
            onLaunchForSettlementFailed(103, "Unable to Launch Application");
        }
    }

    /**
     * Wraps the code and text in an ErrorResult, serializes it with Gson and re-parses the JSON
     * into a JSONObject for onApplicationLaunchFailed. Nothing is sent when terminalAddListener is
     * null. A JSONException is only printed, so the caller is never told.
     */
    private void onLaunchForAddTerminalFailed(int errorCode, String errorDescription) {
        try {
            if (terminalAddListener != null) {
                Gson gson = new Gson();
                ErrorResult errorResult = new ErrorResult(errorCode, errorDescription);
                String errorResultData = gson.toJson(errorResult);
                terminalAddListener.onApplicationLaunchFailed(new JSONObject(errorResultData));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by settlement launch failures and settlement result failures; both go to
     * onSettlementFailed using the same ErrorResult-to-JSONObject conversion.
     */
    private void onLaunchForSettlementFailed(int errorCode, String errorDescription) {
        try {
            if (settlementListener != null) {
                Gson gson = new Gson();
                ErrorResult errorResult = new ErrorResult(errorCode, errorDescription);
                String errorResultData = gson.toJson(errorResult);
                settlementListener.onSettlementFailed(new JSONObject(errorResultData));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches a payment with action ACTION_PERFORM_TRANSACTION and the request JSON under the
     * TRANS_DATA extra. The reply is read back under TRANS_RESULT. Launch failures go to
     * onLaunchFailed, and a successful launch triggers transactionListener.onApplicationLaunched.
     */
    public void performTransaction(JSONObject transactionDataObj, ActivityResultLauncher<Intent> resultLauncher) {
        try {
            Gson gson = new Gson();
            // Missing or empty request data is reported as 105 here, not the 106 used by the
            // terminal and settlement requests.
            if (transactionDataObj != null && Utility.checkStringValue(transactionDataObj.toString())) {
                String transDataJson = transactionDataObj.toString();
                // The JSON is parsed into TransactionData only to read the application type; the
                // forwarded extra is the caller's JSON string as produced by toString.
                TransactionData transactionData = gson.fromJson(transDataJson, TransactionData.class);
                if (transactionData != null) {
                    String applicationType = transactionData.getApplicationType();
                    boolean isInvokeAppInstalled = isAppInstalled(applicationType);
                    if (isInvokeAppInstalled) {
                        boolean isInvokeAppEnabled = isAppEnabled(applicationType);
                        if (isInvokeAppEnabled) {
                            if (isCatcherActivitySupported(applicationType)) {
                                Intent transactionDataIntent = new Intent("ACTION_PERFORM_TRANSACTION");
                                transactionDataIntent.setComponent(getComponent(applicationType));
                                transactionDataIntent.putExtra("TRANS_DATA", transDataJson);
                                resultLauncher.launch(transactionDataIntent);
                                if (transactionListener != null) {
                                    transactionListener.onApplicationLaunched(new JSONObject(transDataJson));
                                }
                            } else {
                                onLaunchFailed(104, (getAppName(applicationType) + " App is not Supported,Get latest version"));
                            }
                        } else {
                            onLaunchFailed(102, (getAppName(applicationType) + " App is not Enabled"));
                        }
                    } else {
                        onLaunchFailed(101, (getAppName(applicationType) + " App is not Installed"));
                    }
                } else {
                    onLaunchFailed(105, "Null Transaction data object");
                }
            } else {
                onLaunchFailed(105, "Null Transaction data object");
            }
        } catch (Exception exception) {
            Log.e("DPLOG", "Exception:" + exception.getMessage());
            // An exception from the checks, from launch or from re-parsing the JSON for the
            // listener is reported as 103 through onLaunchFailed.
            onLaunchFailed(103, "Unable to Launch Application");
        }
    }

    /**
     * Shares its validation, parsing, error codes and listener with performTransaction. The
     * difference is that it sends ACTION_ADJUST_TIP with the request under ADJUST_TIP_DATA.
     * processAdjustTipCallback expects the reply under that same extra name.
     */
    public void performTipAdjust(JSONObject transactionDataObj, ActivityResultLauncher<Intent> resultLauncher) {
        try {
            Gson gson = new Gson();
            if (transactionDataObj != null && Utility.checkStringValue(transactionDataObj.toString())) {
                String transDataJson = transactionDataObj.toString();
                TransactionData transactionData = gson.fromJson(transDataJson, TransactionData.class);
                if (transactionData != null) {
                    String applicationType = transactionData.getApplicationType();
                    boolean isInvokeAppInstalled = isAppInstalled(applicationType);
                    if (isInvokeAppInstalled) {
                        boolean isInvokeAppEnabled = isAppEnabled(applicationType);
                        if (isInvokeAppEnabled) {
                            if (isCatcherActivitySupported(applicationType)) {
                                // The returned intent must carry this action for
                                // handleResultCallBack to route it to processAdjustTipCallback.
                                Intent addTipIntent = new Intent("ACTION_ADJUST_TIP");
                                addTipIntent.setComponent(getComponent(applicationType));
                                addTipIntent.putExtra("ADJUST_TIP_DATA", transDataJson);
                                resultLauncher.launch(addTipIntent);
                                if (transactionListener != null) {
                                    transactionListener.onApplicationLaunched(new JSONObject(transDataJson));
                                }
                            } else {
                                onLaunchFailed(104, (getAppName(applicationType) + " App is not Supported,Get latest version"));
                            }
                        } else {
                            onLaunchFailed(102, (getAppName(applicationType) + " App is not Enabled"));
                        }
                    } else {
                        onLaunchFailed(101, (getAppName(applicationType) + " App is not Installed"));
                    }
                } else {
                    onLaunchFailed(105, "Null Transaction data object");
                }
            } else {
                onLaunchFailed(105, "Null Transaction data object");
            }
        } catch (Exception exception) {
            Log.e("DPLOG", "Exception:" + exception.getMessage());
            onLaunchFailed(103, "Unable to Launch Application");
        }
    }

    /**
     * Used by both performTransaction and performTipAdjust for launch-stage failures, delivering
     * to transactionListener.onApplicationLaunchFailed; it sends nothing when that listener is
     * null.
     */
    private void onLaunchFailed(int errorCode, String errorDescription) {
        try {
            if (transactionListener != null) {
                Gson gson = new Gson();
                ErrorResult errorResult = new ErrorResult(errorCode, errorDescription);
                String errorResultData = gson.toJson(errorResult);
                transactionListener.onApplicationLaunchFailed(new JSONObject(errorResultData));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks PackageManager for activities matching an intent that names the catcher component
     * explicitly and carries no action; at least one match means supported. Any exception leaves
     * the result false. For example, a null type throws inside getInvokePackageName and the method
     * returns false.
     */
    public boolean isCatcherActivitySupported(String applicationType) {
        boolean isCatcherActivitySupported = false;
        try {
            ArrayList<ResolveInfo> resolveInfoArrayList = new ArrayList<>();
            PackageManager packageManager = context.getPackageManager();
            Intent catcherActivityIntent = new Intent();
            catcherActivityIntent.setComponent(getComponent(applicationType));
            // Results are resolved with MATCH_DEFAULT_ONLY and copied into a list only so their
            // count can be logged and tested.
            resolveInfoArrayList.addAll(packageManager.queryIntentActivities(catcherActivityIntent, PackageManager.MATCH_DEFAULT_ONLY));
            Log.e("DPLOG", "ResolveInfoArrayList:" + resolveInfoArrayList.size());
            isCatcherActivitySupported = resolveInfoArrayList.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DPLOG", "Exception:" + e.getMessage());
        }
        return isCatcherActivitySupported;
    }

    // Intent catcher activity inside the target payment app
    private ComponentName getComponent(String applicationType) {
        ComponentName resultComponentName = null;
        String packageName = null;
        String classPath = null;

        packageName = getInvokePackageName(applicationType);
        // The class path is the package name plus a fixed suffix. For "IPOSGO" it becomes
        // com.bellera.app.top.uilayer.intent_catcher.UIIntentCatcherActivity.
        classPath = packageName + ".uilayer.intent_catcher.UIIntentCatcherActivity";
        // Package and class both derive from the same mapped package, so an unrecognised type
        // targets the catcher inside com.bellera.app.denovopay.
        resultComponentName = new ComponentName(packageName, classPath);
        return resultComponentName;
    }

    /**
     * Maps an application type to the package that is launched. The match is exact and
     * case-sensitive. For example, "iposgo" falls to the default and resolves to
     * com.bellera.app.denovopay, while "IPOSGO" resolves to com.bellera.app.top. A null type
     * throws NullPointerException from the String switch.
     */
    private String getInvokePackageName(String applicationType) {
        String packageName = null;
        switch (applicationType) {
            case "IPOSGO":
                packageName = "com.bellera.app.top";
                break;
            case "DVPAYLITE":
                packageName = "com.bellera.app.denovopay";
                break;

            // The default matches the DVPAYLITE case, so unknown types silently target that
            // package instead of failing.
            default:
                packageName = "com.bellera.app.denovopay";
        }
        return packageName;
    }

    /**
     * Gives the display name used only in launch error messages. It follows the same
     * case-sensitive mapping as getInvokePackageName, so both agree on which app a type means. A
     * null type throws NullPointerException here too.
     */
    private String getAppName(String applicationType) {
        String appName = null;
        switch (applicationType) {
            case "IPOSGO":
                appName = "iPOSGo";
                break;

            case "DVPAYLITE":
                appName = "DvPayLite";
                break;

            default:
                appName = "DvPayLite";
        }
        return appName;
    }

    /**
     * Public check used before every launch and open to callers directly. It catches every
     * exception, so a bad or null type returns false instead of throwing.
     */
    public boolean isAppInstalled(String applicationType) {
        boolean isAppInstalled = false;
        try {
            // Flags 0 request no extra data; only the fact that the lookup succeeds matters.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(getInvokePackageName(applicationType), 0);
            if (info != null) {
                // Installed here means the package exists, whether or not it is enabled. A missing
                // package throws NameNotFoundException, which is caught and gives false.
                isAppInstalled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DPLOG", "isAppEnabledException:" + e.getMessage());
        }
        return isAppInstalled;
    }

    /**
     * Called only after isAppInstalled succeeded, so a NameNotFoundException here means the
     * package disappeared between the two calls.
     */
    private boolean isAppEnabled(String applicationType) {
        boolean installed = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            // This is true when package info can be fetched for the name and the application is
            // enabled. Only NameNotFoundException is caught; any other exception goes to the
            // caller's catch and becomes code 103.
            installed = packageManager.getPackageInfo(getInvokePackageName(applicationType), PackageManager.GET_ACTIVITIES).applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Entry point for every result: the caller must pass the ActivityResult from the launcher used
     * with the request methods. It routes on the returned intent's action, not on which request
     * was made, so the action set by the target app decides which listener hears the result.
     * Anything it cannot route goes to onErrorOccur.
     */
    public void handleResultCallBack(ActivityResult result) {
        try {
            // The result code is not checked here; each per-operation parser accepts only 2. For
            // example, Activity.RESULT_OK is -1, so a reply sent with it ends in 204.
            int resultCode = result.getResultCode();
            Intent captureIntent = result.getData();

            // A result with no data intent, such as an activity that finishes without setting one,
            // is reported as 206.
            if (captureIntent != null) {
                String action = captureIntent.getAction();

                Log.e("E", "dvpay-Lib- action: " + action);
                if (Utility.checkStringValue(action)) {
                    // Matching is case-insensitive, so a returned action of "action_settle" still
                    // reaches processSettleCallback.
                    if (action.equalsIgnoreCase("ACTION_PERFORM_TRANSACTION")) {
                        processTransactionDataCallback(resultCode, captureIntent);

                    } else if (action.equalsIgnoreCase("ACTION_ADD_TERMINAL")) {
                        processAddTerminalCallback(resultCode, captureIntent);
                    } else if (action.equalsIgnoreCase("ACTION_SETTLE")) {
                        processSettleCallback(resultCode, captureIntent);
                    } else if (action.equalsIgnoreCase("ACTION_GET_TPN")) {
                        processGetTPNCallback(resultCode, captureIntent);
                    } else if (action.equalsIgnoreCase("ACTION_ADJUST_TIP")) {
                        processAdjustTipCallback(resultCode, captureIntent);
                    } else if (action.equalsIgnoreCase("ACTION_ERROR_RESULT")) {
                        // ACTION_ERROR_RESULT has no matching request here and is handled without
                        // looking at the result code.
                        processErrorResultData(captureIntent);
                    }else if (action.equalsIgnoreCase("ACTION_GET_DEVICE")) {
                        processGetDeviceCallback(resultCode, captureIntent);
                    } else {
                        // An action string that matches none of the known ones gives 209. Since no
                        // operation is known, the error goes through onErrorOccur's listener
                        // fallback.
                        onErrorOccur(209, "Invalid Action Data");
                    }
                } else {
                    onErrorOccur(208, "Callback Action data not found");
                }
            } else {
                onErrorOccur(206, "Null Transaction Callback Data");
            }
        } catch (Exception e) {
            // Catches anything the parsers let through, such as Gson exceptions from
            // processErrorResultData or a null extras bundle, and reports 207.
            e.printStackTrace();
            onErrorOccur(207, "Unable to handle Callback data");
        }
    }

    // The target app reports success with result code 2
    private void processAdjustTipCallback(int resultCode, Intent captureIntent) {
        // Checks run in order: result code (204), presence of ADJUST_TIP_DATA (205), a non-empty
        // value (202), then a listener (201). Malformed JSON becomes 207.
        try {
            if (resultCode == 2) {
                Gson gson = new Gson();
                if (captureIntent.hasExtra("ADJUST_TIP_DATA")) {
                    Bundle bundle = captureIntent.getExtras();
                    String transResultJson = bundle.getString("ADJUST_TIP_DATA");
                    if (Utility.checkStringValue(transResultJson)) {
                        if (transactionListener != null) {
                            // Success is reported through onTransactionSuccess, the same callback
                            // as a normal payment, so the listener cannot tell a tip result from a
                            // payment result by the method called.
                            transactionListener.onTransactionSuccess(new JSONObject(transResultJson));
                        } else {
                            onTransactionFailed(201, "Null launcher callback");
                        }
                    } else {
                        onTransactionFailed(202, "Null Transaction Result from the Client App");
                    }

                } else {
                    onTransactionFailed(205, "Transaction Callback Mismatch");
                }
            } else {
                onTransactionFailed(204, "Transaction Result Code Mismatch");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onTransactionFailed(207, "Unable to handle Callback data");
        }
    }

    /**
     * Parses a payment reply from the TRANS_RESULT extra with the same check order and codes as
     * the tip parser: 204, 205, 202, 201, then 207 for JSON that JSONObject cannot parse.
     */
    private void processTransactionDataCallback(int resultCode, Intent captureIntent) {
        try {
            if (resultCode == 2) {
                Gson gson = new Gson();
                if (captureIntent.hasExtra("TRANS_RESULT")) {
                    Bundle bundle = captureIntent.getExtras();
                    String transResultJson = bundle.getString("TRANS_RESULT");
                    if (Utility.checkStringValue(transResultJson)) {
                        if (transactionListener != null) {
                            // The listener receives a JSONObject built from the target's raw
                            // string; no model class is applied to the result.
                            transactionListener.onTransactionSuccess(new JSONObject(transResultJson));
                        } else {
                            onTransactionFailed(201, "Null launcher callback");
                        }
                    } else {
                        onTransactionFailed(202, "Null Transaction Result from the Client App");
                    }
                } else {
                    onTransactionFailed(205, "Transaction Callback Mismatch");
                }
            } else {
                onTransactionFailed(204, "Transaction Result Code Mismatch");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onTransactionFailed(207, "Unable to handle Callback data");
        }
    }

    /**
     * Reports result-stage failures of payments and tip adjustments to
     * transactionListener.onTransactionFailed. Launch-stage failures use onApplicationLaunchFailed
     * instead.
     */
    private void onTransactionFailed(int errorCode, String errorDescription) {
        try {
            if (transactionListener != null) {
                Gson gson = new Gson();
                ErrorResult errorResult = new ErrorResult(errorCode, errorDescription);
                String errorResultData = gson.toJson(errorResult);
                transactionListener.onTransactionFailed(new JSONObject(errorResultData));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads ADD_TERMINAL_RESULT and reports success to onTerminalAdded. Every failure, including
     * 207 for unparsable JSON, goes to onTerminalAddFailed rather than the launch-failure callback
     * used by addTerminal.
     */
    private void processAddTerminalCallback(int resultCode, Intent captureIntent) {
        try {
            if (resultCode == 2) {
                Gson gson = new Gson();
                if (captureIntent.hasExtra("ADD_TERMINAL_RESULT")) {
                    Bundle bundle = captureIntent.getExtras();
                    String addTerminalResultJson = bundle.getString("ADD_TERMINAL_RESULT");
                    if (Utility.checkStringValue(addTerminalResultJson)) {
                        if (terminalAddListener != null) {
                            terminalAddListener.onTerminalAdded(new JSONObject(addTerminalResultJson));
                        } else {
                            onTerminalAddFailed(201, "Null launcher callback");
                        }
                    } else {
                        onTerminalAddFailed(202, "Null Transaction Result from the Client App");
                    }
                } else {
                    onTerminalAddFailed(205, "Transaction Callback Mismatch");
                }
            } else {
                onTerminalAddFailed(204, "Transaction Result Code Mismatch");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onTerminalAddFailed(207, "Unable to handle Callback data");
        }
    }

    /**
     * Reads SETTLE_RESULT and reports success to onSettlementSuccess. Its failures reuse
     * onLaunchForSettlementFailed, so settlement launch and result errors share one callback and
     * differ only by code.
     */
    private void processSettleCallback(int resultCode, Intent captureIntent) {
        try {
            if (resultCode == 2) {
                Gson gson = new Gson();
                if (captureIntent.hasExtra("SETTLE_RESULT")) {
                    Bundle bundle = captureIntent.getExtras();
                    String settleResultJson = bundle.getString("SETTLE_RESULT");
                    if (Utility.checkStringValue(settleResultJson)) {
                        if (settlementListener != null) {
                            settlementListener.onSettlementSuccess(new JSONObject(settleResultJson));
                        } else {
                            onLaunchForSettlementFailed(201, "Null launcher callback");
                        }
                    } else {
                        onLaunchForSettlementFailed(202, "Null Transaction Result from the Client App");
                    }
                } else {
                    onLaunchForSettlementFailed(205, "Transaction Callback Mismatch");
                }
            } else {
                onLaunchForSettlementFailed(204, "Transaction Result Code Mismatch");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onLaunchForSettlementFailed(207, "Unable to handle Callback data");
        }
    }

    /**
     * Delivers result-stage add-terminal errors as JSON to onTerminalAddFailed, and sends nothing
     * when terminalAddListener is null.
     */
    private void onTerminalAddFailed(int errorCode, String errorDescription) {
        try {
            if (terminalAddListener != null) {
                Gson gson = new Gson();
                ErrorResult errorResult = new ErrorResult(errorCode, errorDescription);
                String errorResultData = gson.toJson(errorResult);
                terminalAddListener.onTerminalAddFailed(new JSONObject(errorResultData));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for TPN result errors and as the TPN branch of onErrorOccur's fallback; launch-stage
     * TPN errors use onLaunchForGetTPNFailed instead.
     */
    private void onGetTPNFailed(int errorCode, String errorDescription) {
        try {
            if (getTPNListener != null) {
                Gson gson = new Gson();
                ErrorResult errorResult = new ErrorResult(errorCode, errorDescription);
                String errorResultData = gson.toJson(errorResult);
                getTPNListener.onTPNFailed(new JSONObject(errorResultData));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every device-related error, whether it comes from the launch checks, the result
     * parser or onErrorOccur.
     */
    private void onGetDeviceFailed(int errorCode, String errorDescription) {
        try {
            if (getDeviceListener != null) {
                Gson gson = new Gson();
                ErrorResult errorResult = new ErrorResult(errorCode, errorDescription);
                String errorResultData = gson.toJson(errorResult);
                getDeviceListener.onGetDeviceFailed(new JSONObject(errorResultData));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivers TPN launch-stage errors (101, 102, 103, 104 and 308) to
     * getTPNListener.onApplicationLaunchFailed.
     */
    private void onLaunchForGetTPNFailed(int errorCode, String errorDescription) {
        try {
            if (getTPNListener != null) {
                Gson gson = new Gson();
                ErrorResult errorResult = new ErrorResult(errorCode, errorDescription);
                String errorResultData = gson.toJson(errorResult);
                getTPNListener.onApplicationLaunchFailed(new JSONObject(errorResultData));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unwraps an ErrorResult sent by the target app under ERROR_RESULT and forwards its code and
     * message unchanged through onErrorOccur. It has no try block, so malformed JSON makes Gson
     * throw into handleResultCallBack, which reports 207. A missing extra gives 203.
     */
    private void processErrorResultData(Intent displayActivityIntent) {
        Gson gson = new Gson();
        if (displayActivityIntent.hasExtra("ERROR_RESULT")) {
            Bundle bundle = displayActivityIntent.getExtras();
            String errorResultJson = bundle.getString("ERROR_RESULT");
            // If the extra holds null, Gson's fromJson returns null for a null string, which leads
            // to the 201 branch.
            ErrorResult errorResult = gson.fromJson(errorResultJson, ErrorResult.class);
            if (errorResult != null) {
                onErrorOccur(errorResult.getError_code(), errorResult.getError_message());
            } else {
                onErrorOccur(201, "Null launcher callback");
            }
        } else {
            onErrorOccur(203, "Transaction Result KEY Mismatch");
        }
    }

    /**
     * Delivery order is transaction, terminal add, settlement, TPN, then device; only the first
     * non-null listener is told. With several listeners registered, a settlement error reaches the
     * transaction listener. Nothing is delivered when none of these five is set.
     */
    private void onErrorOccur(int errorCode, String errorDescription) {
        // The JSON is built once before picking a listener, but the TPN and device branches pass
        // the raw code and text to their helpers, which build it again.
        try {
            Gson gson = new Gson();
            ErrorResult errorResult = new ErrorResult(errorCode, errorDescription);
            String errorResultData = gson.toJson(errorResult);
            if (transactionListener != null) {
                transactionListener.onTransactionFailed(new JSONObject(errorResultData));
            } else if (terminalAddListener != null) {
                terminalAddListener.onTerminalAddFailed(new JSONObject(errorResultData));
            } else if (settlementListener != null) {
                settlementListener.onSettlementFailed(new JSONObject(errorResultData));
            } else if (getTPNListener != null) {
              onGetTPNFailed(errorCode,errorDescription);
            } else if (getDeviceListener != null) {
                onGetDeviceFailed(errorCode, errorDescription);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads ADD_GET_TPN_RESULT and reports success to onGetTPN, with the usual 204, 205, 202 and
     * 201 checks. Unparsable result JSON is also reported as 204, so in this parser that code
     * covers both a wrong result code and bad data.
     */
    private void processGetTPNCallback(int resultCode, Intent captureIntent) {
        try {
            if (resultCode == 2) {
                Gson gson = new Gson();
                if (captureIntent.hasExtra("ADD_GET_TPN_RESULT")) {
                    Bundle bundle = captureIntent.getExtras();
                    String getTPNResultJson = bundle.getString("ADD_GET_TPN_RESULT");
                    if (Utility.checkStringValue(getTPNResultJson)) {
                        if (getTPNListener != null) {
                            getTPNListener.onGetTPN(new JSONObject(getTPNResultJson));
                        } else {
                            onGetTPNFailed(201, "Null launcher callback");
                        }
                    } else {
                        onGetTPNFailed(202, "Null Transaction Result from the Client App");
                    }
                } else {
                    onGetTPNFailed(205, "Transaction Callback Mismatch");
                }
            } else {
                onGetTPNFailed(204, "Transaction Result Code Mismatch");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onGetTPNFailed(204, "Transaction Result Code Mismatch");
        }
    }

    /**
     * Reads ADD_GET_DEVICE_RESULT and reports success to onGetDevice. It has the same check order
     * as the TPN parser, including 204 for unparsable JSON.
     */
    private void processGetDeviceCallback(int resultCode, Intent captureIntent) {
        try {
            if (resultCode == 2) {
                Gson gson = new Gson();
                if (captureIntent.hasExtra("ADD_GET_DEVICE_RESULT")) {
                    Bundle bundle = captureIntent.getExtras();
                    String getTPNResultJson = bundle.getString("ADD_GET_DEVICE_RESULT");
                    if (Utility.checkStringValue(getTPNResultJson)) {
                        if (getDeviceListener != null) {
                            getDeviceListener.onGetDevice(new JSONObject(getTPNResultJson));
                        } else {
                            onGetDeviceFailed(201, "Null launcher callback");
                        }
                    } else {
                        onGetDeviceFailed(202, "Null Transaction Result from the Client App");
                    }
                } else {
                    onGetDeviceFailed(205, "Transaction Callback Mismatch");
                }
            } else {
                onGetDeviceFailed(204, "Transaction Result Code Mismatch");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onGetDeviceFailed(204, "Transaction Result Code Mismatch");
        }
    }

    /**
     * Launches ACTION_GET_TPN with the request under GET_TPN_DATA after the usual checks. The
     * request is parsed as GetTerminal only for its application type. An empty or unparsable
     * request gives 308, and every launch-stage error goes to onLaunchForGetTPNFailed.
     */
    public void getTPN(JSONObject getTPNObj, ActivityResultLauncher<Intent> resultLauncher) {
        try {
            Log.e("DPLOG", "getTPN()");
            Gson gson = new Gson();
            if (getTPNObj != null && Utility.checkStringValue(getTPNObj.toString())) {
                String getTPNJson = getTPNObj.toString();
                GetTerminal getTerminal = gson.fromJson(getTPNJson, GetTerminal.class);
                if (getTerminal != null) {
                    String applicationType = getTerminal.getApplicationType();
                    boolean isInvokeAppInstalled = isAppInstalled(applicationType);
                    if (isInvokeAppInstalled) {
                        boolean isInvokeAppEnabled = isAppEnabled(applicationType);
                        if (isInvokeAppEnabled) {
                            if (isCatcherActivitySupported(applicationType)) {
                                Intent getTPNIntent = new Intent("ACTION_GET_TPN");
                                getTPNIntent.setComponent(getComponent(applicationType));
                                getTPNIntent.putExtra("GET_TPN_DATA", getTPNJson);
                                resultLauncher.launch(getTPNIntent);
                                Log.e("DPLOG", "resultLauncher:" + getTPNListener);
                                // The listener is told only after launch returns; if launch
                                // throws, it receives 103 instead.
                                if (getTPNListener != null) {
                                    getTPNListener.onApplicationLaunched(new JSONObject(getTPNJson));
                                }
                            } else {
                                onLaunchForGetTPNFailed(104, (getAppName(applicationType) + " App is not Supported,Get latest version"));
                            }
                        } else {
                            onLaunchForGetTPNFailed(102, (getAppName(applicationType) + " App is not Enabled"));
                        }
                    } else {
                        onLaunchForGetTPNFailed(101, (getAppName(applicationType) + " App is not Installed"));
                    }
                } else {
                    onLaunchForGetTPNFailed(308, "TPN not found");
                }
            } else {
                onLaunchForGetTPNFailed(308, "TPN not found");
            }
        } catch (Exception e) {
            Log.e("DPLOG", "Exception:" + e.getMessage());
            onLaunchForGetTPNFailed(103, "Unable to Launch Application");
        }
    }

    /**
     * Mirrors getTPN with action ACTION_GET_DEVICE and extra GET_DEVICE_DATA, and parses the
     * request as GetTerminal as well. A successful launch triggers
     * getDeviceListener.onApplicationLaunched, and the reply returns through handleResultCallBack
     * to processGetDeviceCallback.
     */
    public void getDevice(JSONObject getTPNObj, ActivityResultLauncher<Intent> resultLauncher) {
        try {
            Gson gson = new Gson();
            if (getTPNObj != null && Utility.checkStringValue(getTPNObj.toString())) {
                String getTPNJson = getTPNObj.toString();
                GetTerminal getTerminal = gson.fromJson(getTPNJson, GetTerminal.class);
                if (getTerminal != null) {
                    String applicationType = getTerminal.getApplicationType();
                    boolean isInvokeAppInstalled = isAppInstalled(applicationType);
                    if (isInvokeAppInstalled) {
                        boolean isInvokeAppEnabled = isAppEnabled(applicationType);
                        if (isInvokeAppEnabled) {
                            if (isCatcherActivitySupported(applicationType)) {
                                Intent getTPNIntent = new Intent("ACTION_GET_DEVICE");
                                getTPNIntent.setComponent(getComponent(applicationType));
                                getTPNIntent.putExtra("GET_DEVICE_DATA", getTPNJson);
                                resultLauncher.launch(getTPNIntent);
                                if (getDeviceListener != null) {
                                    getDeviceListener.onApplicationLaunched(new JSONObject(getTPNJson));
                                }
                            } else {
                                // Device launch failures are delivered to
                                // getDeviceListener.onGetDeviceFailed.
                                onGetDeviceFailed(104, (getAppName(applicationType) + " App is not Supported,Get latest version"));
                            }
                        } else {
                            onGetDeviceFailed(102, (getAppName(applicationType) + " App is not Enabled"));
                        }
                    } else {
                        onGetDeviceFailed(101, (getAppName(applicationType) + " App is not Installed"));
                    }
                } else {
                    // Both empty-input branches reuse code 308 with the TPN message.
                    onGetDeviceFailed(308, "TPN not found");
                }
            } else {
                onGetDeviceFailed(308, "TPN not found");
            }
        } catch (Exception e) {
            Log.e("DPLOG", "Exception:" + e.getMessage());
            // Exceptions from the checks, the launch or the listener's JSON parsing are reported
            // to the device listener as 103.
            onGetDeviceFailed(103, "Unable to Launch Application");
        }
    }
}
