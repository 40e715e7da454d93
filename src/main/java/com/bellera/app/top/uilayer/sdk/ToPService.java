/*
 * Registers this device and gates the payment, tip adjustment, batch and recent-transaction
 * screens behind a stored session, and sends results and errors to the MyViewModel singleton
 * rather than returning them. Registration runs as a chain: a developer-options check, TPN and
 * merchant code length checks, a server check of the pair, a background wipe of local data, a
 * parameter download, and finally a new UserSdk session row whose id goes back in the success
 * response. Each other public entry point sends pending SSL alerts, stores its listener in
 * MyViewModel, loads the stored UserSdk row in the background and compares it with the caller's
 * key and expiry. When those checks pass, it starts BoardingActivity with a txType extra. The last
 * object passed through init is kept in a static field, and fields such as tipAdjustEnabled and
 * currentTPNLast4Digits carry values between the asynchronous steps.
 */
package com.bellera.app.top.uilayer.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.bellera.app.top.business.BLParam;
import com.bellera.app.top.business.FeelHelper;
import com.bellera.app.top.business.ThemeHelper;
import com.bellera.app.top.business.crypto.HashingGenerator;
import com.bellera.app.top.business.crypto.HashingListener;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.MyPreference;
import com.bellera.app.top.business.models.UserSdk;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.device.tap_on_phone.detect_tap.CardTapManager;
import com.bellera.app.top.device.tap_on_phone.usb_debugging.DebuggingInterface;
import com.bellera.app.top.device.tap_on_phone.usb_debugging.USBDebugging;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;
import com.bellera.app.top.uilayer.interfaces.DeviceInfoCallBack;
import com.bellera.app.top.uilayer.sdk.exceptions.TransactionException;
import com.bellera.app.top.uilayer.sdk.listeners.UserSDKFetchListener;
import com.bellera.app.top.uilayer.splash.SplashCallBack;
import com.bellera.app.top.uilayer.splash.SplashManager;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.uilayer.tip.TipPageCallBack;
import com.bellera.app.top.utility.CertificateStorageUtil;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.MyAsyncTask;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import java.util.Calendar;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Each public entry point stores its listener in MyViewModel before any work starts, so even a
 * failure reported at once reaches that caller.
 */
public class ToPService {
    /**
     * Application context taken from the activity, used for the database, preferences, system
     * settings and network checks.
     */
    public Context context;
    /**
     * Activity used to start BoardingActivity, check the location permission and run
     * developer-options detection; init replaces it each time it runs.
     */
    public Activity activity;
    /**
     * Assigned by init and returned by getInstance; it holds whichever object ran init last.
     */
    public static ToPService instance;
    MyPreference myPreference;
    /**
     * Build number from the latest successful device check, stored as text; validateMerchantKey is
     * the only code here that assigns it.
     */
    public static String assignBuildNumber;
    public OnRegisterListener onRegisterListener = null;
    /**
     * Set from the tip data on each session lookup in fetchUserSDKInfo and read by
     * intentToTipPage; it stays false until a Tip record enables it.
     */
    private boolean tipAdjustEnabled = false;
    private int mPassSet = 0;
    /**
     * Tail of the stored TPN, computed in insertBeepValuesToDB and sent back as the menu password
     * in the registration success response.
     */
    private String currentTPNLast4Digits;
    /**
     * DAO opened in init and used by unRegisterService and the SSL alerts, while several flows
     * open their own DAO from the context.
     */
    private DAO dao = null;
    private AppDatabase appDatabase;

    /**
     * Delegates to init, so checkForSSLDeviceAlerts can later run the same setup again on an
     * existing object.
     */
    public ToPService(Activity activity) {
        init(activity);
    }

    /**
     * Makes this object the shared instance and reopens the database handle each time it runs. The
     * application context is kept for long-lived work, while the activity is kept for starting
     * screens and permission checks. A null activity is rejected before any field changes, so a
     * failed call leaves the previous instance in place.
     */
    public void init(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null");
        }
        instance = this;
        this.activity = activity;
        this.context = activity.getApplicationContext();
        appDatabase = AppDatabase.getDatabase(context);
        dao = appDatabase.dao();
        // Domain certificates are checked only when CertificateStorageUtil.certificatesCheck
        // returns true for this context.
        if (CertificateStorageUtil.certificatesCheck(context)) {
            CertificateStorageUtil.checkForDomainCertificates(context);
        }
    }

    /**
     * Registration callbacks. onProcess receives progress text such as the Fetching Parameters
     * step, and the error objects built in this class carry error_code and message as strings.
     */
    public interface OnRegisterListener {
        void onRegisterSuccess(JSONObject result);

        void onRegisterError(JSONObject result);

        void onProcess(String result);
    }

    /**
     * Payment callbacks. Both the failure objects and the register-needed objects built in this
     * class use the error_code and message keys.
     */
    public interface OnTransactionListener {
        void onTransactionSuccess(JSONObject result);

        void onTransactionError(JSONObject result);

        void onRegisterNeeded(JSONObject result);
    }

    public interface OnTipAdjustListener {
        void onTipViewSuccess(JSONObject result);

        void onTipViewFailed(JSONObject result);

        void onRegisterNeeded(JSONObject result);
    }

    public interface OnBatchViewListener {
        void onBatchViewSuccess(JSONObject result);

        void onBatchViewFailed(JSONObject result);

        void onRegisterNeeded(JSONObject result);
    }

    public interface OnRecentTxnListener {
        void onRecentTxnSuccess(JSONObject result);

        void onRecentTxnFailed(JSONObject result);


        void onRegisterNeeded(JSONObject result);
    }

    /**
     * The listener goes into MyViewModel first, so the developer-options result reaches it even if
     * detection reports back at once. Registration continues only when debugging is reported
     * disabled. Enabled and failed detection end with codes 26 and 27.
     */
    public void registerDevice(String TPN, String merchantCode, OnRegisterListener listener) {
        MyViewModel.getInstance().setRegisterListener(listener);
        this.checkForUsbDebugging(new DebuggingInterface() {
            @Override
            public void onDebuggingEnabled() {
                setRegisterErrorData(26, "Developer Options Enabled!,Turn OFF to Continue");
            }

            @Override
            public void onDebuggingDisabled() {
                BaseActivity.initTransactionDetails();
                validateTPNAndMerchantCode(TPN, merchantCode);
            }

            @Override
            public void onFailed() {
                setRegisterErrorData(27, "Developer Options enable detection failed");
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, giving codes 1 to 4. For example,
     * a 12-character TPN with a 10-character merchant code passes both TPN checks and ends with
     * code 4. Only the length is checked, not which characters are used.
     */
    private void validateTPNAndMerchantCode(String TPN, String merchantCode) {

        /// Validate tpn 12 digits
        /// If not 12 digits, then call registerError
        // Validate merchant code 12 digits
        // If not 12 digits, then call registerError
        if (!Utils.checkStringValue(TPN)) {
            setRegisterErrorData(1, "TPN not found");
            return;
        } else {
            if (TPN.length() != 12) {
                setRegisterErrorData(2, "Invalid TPN");
                return;
            }
        }
        if (!Utils.checkStringValue(merchantCode)) {
            setRegisterErrorData(3, "Merchant code not found");
            return;
        } else {
            if (merchantCode.length() != 12) {
                setRegisterErrorData(4, "Invalid Merchant code");
                return;
            }
        }
        // Progress is reported only after both values pass, and then the network step begins.
        MyViewModel.getInstance().setOnProcess("Register has been installing");
        validateMerchantKey(TPN, merchantCode);
    }

    /**
     * Without a connection the call ends with code 20 before any request is made. The request
     * sends the Android ID from getDeviceUniqueID together with the TPN and merchant key.
     */
    private void validateMerchantKey(String TPN, String merchKey) {
        boolean isNetConnected = isNetworkConnected(context);
        if (isNetConnected) {
            NetworkCall.getInstance(context).checkRegisterDevice(TPN, merchKey, getDeviceUniqueID(), new RetrofitCallBack() {
                @Override
                public void onSuccess(int responseCode, Object result) {
                    // A successful response with a body is required. A missing body, a non-success
                    // response, a false or missing isValidTPN flag, or any parse error all end in
                    // code 16.
                    Response<ResponseBody> response = (Response<ResponseBody>) result;
                    if (response != null && response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                String responseBody = response.body().string();
                                JSONObject resultObj = new JSONObject(responseBody);
                                boolean isVaildTPN = resultObj.optBoolean("isValidTPN");
                                if (isVaildTPN) {
                                    // getInt throws when assignedBuildNumber is absent, and the
                                    // catch below turns that into code 16. The value is kept as a
                                    // string in the static assignBuildNumber.
                                    int buildNumber = resultObj.getInt("assignedBuildNumber");
                                    Utils.logPrint('I', "buildNumber" + buildNumber);
                                    assignBuildNumber = String.valueOf(buildNumber);
                                    // optString gives an empty string when ecomAuthToken is
                                    // missing, and that value is passed on to the stored UserSdk
                                    // row and the success response.
                                    String auth = resultObj.optString("ecomAuthToken");
                                    String finalTPN = TPN;
                                    MyViewModel.getInstance().setOnProcess("Fetching Parameters");
                                    fetchDeviceDetails(context, auth, finalTPN);
                                } else {
                                    setRegisterErrorData(16, "Unable to Register");
                                }
                            } catch (Exception exp) {
                                Utils.logPrint('E', Utils.stackTraceToString(exp));
                                setRegisterErrorData(16, "Unable to Register");
                            }
                        } else {
                            setRegisterErrorData(16, "Unable to Register");
                        }
                    } else {
                        setRegisterErrorData(16, "Unable to Register");
                    }
                }

                @Override
                public void onFailure(int responseCode, Object result) {
                    // For an HTTP error response the error body is parsed: an error field is
                    // preferred, otherwise message is used. getString throws when message is
                    // absent, so that case, a null error body and unreadable JSON all fall back to
                    // Unable to Register. The callback's responseCode becomes the error code.
                    if (result instanceof Response) {
                        try {
                            Response<ResponseBody> response = (Response<ResponseBody>) result;
                            JSONObject obj = new JSONObject(response.errorBody().string());
                            if (obj.has("error")) {
                                String message = obj.optString("error");
                                setRegisterErrorData(responseCode, message);
                            } else {
                                setRegisterErrorData(responseCode, obj.getString("message"));
                            }
                        } catch (Exception e) {
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                            setRegisterErrorData(responseCode, "Unable to Register");
                        }
                    } else {
                        setRegisterErrorData(responseCode, "Unable to Register");
                    }
                }
            });
        } else {
            setRegisterErrorData(20, "Internet is not available,please try later");
        }
    }


    /**
     * Reads Settings.Secure.ANDROID_ID through the application context's content resolver.
     */
    private String getDeviceUniqueID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Opens its own DAO from the passed context instead of using the field. The callback does not
     * read the DeviceDetails it receives; its arrival is what moves registration on to the data
     * reset.
     */
    private void fetchDeviceDetails(Context context, String eComAuthToken, String TPN) {
        AppDatabase appDatabase = AppDatabase.getDatabase(context);
        DAO dao = appDatabase.dao();
        SplashManager.getInstance().getDeviceInfo(context, dao, null, new DeviceInfoCallBack() {
            @Override
            public void onDeviceDetails(DeviceDetails deviceDetails) {
                resetDataAfterTPNChange(dao, TPN, eComAuthToken);
            }
        });
    }

    /**
     * Seeds the MyPreference table only when all three hold: the device profile has a TPN, no
     * menu-password backup file exists, and the preference table is empty. The keyboard beep
     * follows the system sound-effects setting, which defaults to 1 (on) when unset, and the
     * transaction beep is always on. Any exception, including one from a null device profile, is
     * logged and swallowed, so registration still continues.
     */
    public void insertBeepValuesToDB(Activity activity, DAO dao) {
        try {
            String currentTpn;
            if (dao.getDeviceProfile().getTPN() != null) {
                currentTpn = dao.getDeviceProfile().getTPN();
                Utils.logPrint('I', "currentTpn:::" + currentTpn);
                InternalStorageManager internalStorageManager = InternalStorageManager.getInstance();
                boolean isInternalBackUpFileExists = internalStorageManager.checkForBeepBackUpFile(activity);
                if (!isInternalBackUpFileExists) {
                    // Takes the last six characters of the TPN; for 123456789012 that is 789012.
                    // The field is assigned only on this branch and otherwise keeps its earlier
                    // value.
                    currentTPNLast4Digits = currentTpn.substring(currentTpn.length() - 6);
                    Utils.logPrint('I', "currentTPNLast4Digits:::" + currentTPNLast4Digits);
                    if (dao.getMyPreferenceRowCount() == 0) {
                        MyPreference myPreference = new MyPreference();
                        boolean isKeyBoardBeep;
                        int applicationBoard = android.provider.Settings.System.getInt(activity.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
                        if (applicationBoard == 0) {
                            isKeyBoardBeep = false;
                        } else {
                            isKeyBoardBeep = true;
                        }
                        myPreference.setKeyboardBeep(isKeyBoardBeep);
                        myPreference.setTransactionBeep(true);
                        // Hashing the Menu pass and storing in myPref table
                        if (mPassSet == 0) {
                            HashingGenerator hashingGenerator = new HashingGenerator();
                            hashingGenerator.generateSHA256Hash(currentTPNLast4Digits, new HashingListener() {
                                @Override
                                public void onHashGenerated(String hashedPassword) {
                                    CommonAppPreference commonAppPreference = new CommonAppPreference(activity.getApplicationContext());
                                    commonAppPreference.putString("mPassWord", hashedPassword);
                                    myPreference.setMenuPassword(hashedPassword);
                                }

                                @Override
                                public void onHashGenerateFailed() {
                                    myPreference.setMenuPassword("");
                                }
                            });
                        }
                        // The row is inserted right after the hashing call returns, holding
                        // whatever menu password the listener had set by that point.
                        dao.insertMyPreference(myPreference);
                    }
                }
            } else {
                Utils.logPrint('E', "ibTPN--null");
            }
        } catch (Exception exp) {
            Utils.logPrint('E', "ibExp--" + exp.getMessage());
        }
    }

    /**
     * Runs the wipe through MyAsyncTask. The background step stores the new TPN, then deletes
     * transaction, wallet, reversal, batch, settlement, invoice, parameter and preference data and
     * resets the appearance settings. Only after that does the post step unregister the tap
     * service and fetch fresh parameters, so the download starts from cleared tables. Failures
     * while setting up the task, or in the post step, report code 16.
     */
    private void resetDataAfterTPNChange(DAO dao, String TPN, String eComAuthToken) {
        try {
            MyAsyncTask myAsyncTask = new MyAsyncTask();
            myAsyncTask.setAsyncInterface(new AsyncTaskListener() {
                @Override
                public void onPreExecute() {
                    Utils.logPrint('E', "UserSdk on pre execute----");
                }

                @Override
                public void onDoInBackGround() {
                    Utils.logPrint('I', "editedTPN:::" + TPN);
                    // A missing device profile is skipped, but the TPN is still written to
                    // BaseActivity and to CommonAppPreference under tpn.
                    DeviceProfile deviceProfile = dao.getDeviceProfile();
                    if (deviceProfile != null) {
                        deviceProfile.setTPN(TPN);
                        dao.updateDeviceProfile(deviceProfile);
                    }
                    BaseActivity.setDeviceTPNNumber(TPN);
                    CommonAppPreference commonAppPreference = new CommonAppPreference(context);
                    commonAppPreference.putString("tpn",
                            TPN);
                    // Stored pin pad data is cleared along with the TPN change.
                    commonAppPreference.clearAllPinPadData();
                    dao.deleteReversalTxn();
                    dao.deleteAllTxn();
                    dao.deleteWalletTxns();
                    dao.deleteBatchNumber();
                    dao.deleteLatestTxn();
                    dao.deleteBatchNumber();
                    dao.deleteAutoSettlementInfo();
                    dao.deleteInvoice();
                    // deleteParamInfo runs only when a ParamInfo row exists.
                    if (dao.getParamInfo() != null) {
                        dao.deleteParamInfo();
                    }
                    BLParam.deleteAllParams(dao);
                    // The current preference row is copied into the field before the table is
                    // cleared, so its values stay available in memory after the delete.
                    myPreference = dao.getMyPreference();
                    dao.deleteMyPref();
                    InternalStorageManager.getInstance().deleteMenuPasswordBkpFile(context);
                    // Theme and feel preferences return to Cyan and Bold.
                    ThemeHelper.setThemePreference(context, "Cyan");
                    FeelHelper.setFeelPreference(context, "Bold");
                    // Removing elegance values
                    Constants.IS_ELEGANT = false;
                }

                @Override
                public void onPostExecute() {
                    try {
                        // Unregistering happens before the parameter download, and an exception
                        // from either step is reported as code 16.
                        unRegisterService();
                        fetchParameters(eComAuthToken, dao);
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        setRegisterErrorData(16, "Unable to Register");
                    }
                }
            });
            myAsyncTask.execute();
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            setRegisterErrorData(16, "Unable to Register");
        }
    }

    /**
     * Unregisters through a new CardTapManager built on the activity and the field DAO, then
     * clears the static soft POS service held by BaseActivity.
     */
    private void unRegisterService() {
        CardTapManager cardTapManager = new CardTapManager(activity, dao);
        cardTapManager.unRegisterService();
        BaseActivity.setSoftPosService(null);
    }

    /**
     * SplashManager reports either a String status or a JSONObject error. Success, matched in any
     * letter case, seeds preferences, sends pending SSL alerts and then builds the session; any
     * other String gives code 15. A JSONObject is mapped to its own error_code and message,
     * falling back to 16 and Unable to Register. For example, error_code "12" with an empty
     * message gives code 12 with the default text. A missing key or a non-numeric code throws,
     * which also ends in code 16.
     */
    private void fetchParameters(String eComAuthToken, DAO dao) {
        SplashManager splashManager = SplashManager.getInstance();
        splashManager.getParamInfoFromServer(activity, context, dao, new SplashCallBack() {
            @Override
            public void getStatus(Object object) {
                if (object instanceof String) {
                    if (((String) object).equalsIgnoreCase("Success")) {
                        insertBeepValuesToDB(activity, dao);
                        CommonAppPreference commonAppPreference = new CommonAppPreference(context);
                        if (activity != null) {
                            checkForSSLDeviceAlerts(activity);
                        } else {
                            Utils.logPrint('E', "Activity is null, send device alert failed");
                        }
                        sendTpnSuccessResponse(eComAuthToken, dao);
                    } else {
                        setRegisterErrorData(15, "TPN is not Configured");
                    }

                } else if (object instanceof JSONObject) {
                    try {
                        JSONObject errorObj = (JSONObject) object;
                        if (errorObj != null && errorObj.length() > 0) {
                            String message = errorObj.get("message").toString();
                            String code = errorObj.get("error_code").toString();
                            int errorCode = (Utils.checkStringValue(code)) ? Integer.parseInt(code) : 16;
                            message = (!Utils.checkStringValue(message)) ? "Unable to Register" : message;
                            setRegisterErrorData(errorCode, message);
                        } else {
                            setRegisterErrorData(16, "Unable to Register");
                        }

                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        setRegisterErrorData(16, "Unable to Register");
                    }
                }

            }
        });
    }

    /**
     * Creates a new session: a random UUID as the session id, the current epoch milliseconds as
     * the session date, and an expire time of 86400000. isTOPSessionExpired adds that expire time
     * to the date, which gives a 24-hour session. The background step replaces the stored UserSdk
     * rows with this one. The post step copies it and currentTPNLast4Digits into a DvPayResponse
     * for MyViewModel. Failures here report code 17, not 16.
     */
    private void sendTpnSuccessResponse(final String eCOMAuthToken, final DAO dao) {
        try {
            final DvPayResponse successResponse = new DvPayResponse();
            successResponse.setMessage("Device Registered Successfully");
            final String generateSessionID = UUID.randomUUID().toString();
            final String sessionDate = String.valueOf(Calendar.getInstance().getTimeInMillis());
            MyAsyncTask myAsyncTask = new MyAsyncTask();
            myAsyncTask.setAsyncInterface(new AsyncTaskListener() {
                @Override
                public void onPreExecute() {
                    Utils.logPrint('E', "UserSdk on pre execute----");
                }

                @Override
                public void onDoInBackGround() {
                    dao.deleteAllUserSdk();
                    UserSdk userSdk = new UserSdk();
                    userSdk.setSessionId(generateSessionID);
                    userSdk.setSessionExpireTime("86400000");
                    userSdk.setSessionDate(sessionDate);
                    userSdk.setEcomAuthToken(eCOMAuthToken);
                    // The count is read after deleteAllUserSdk, and the row is inserted only when
                    // the table reads empty.
                    int userSdkCount = dao.getUserSdkCount();
                    Utils.logPrint('E', "UserSdk COUNT----" + userSdkCount);
                    if (userSdkCount == 0) {
                        dao.insertUserSDK(userSdk);
                    }
                    // The row is handed on whether or not it was inserted, so the post step
                    // receives this UserSdk.
                    myAsyncTask.setData(userSdk);
                }

                @Override
                public void onPostExecute() {
                    try {
                        Object dataObj = myAsyncTask.getData();
                        if (dataObj instanceof UserSdk) {
                            UserSdk userSdk = (UserSdk) dataObj;
                            successResponse.setSessionId(userSdk.getSessionId());
                            successResponse.setSessionExpireTime(userSdk.getSessionExpireTime());
                            successResponse.setSessionDate(userSdk.getSessionDate());
                            successResponse.setEcomAuthToken(userSdk.getEcomAuthToken());
                            successResponse.setMenuPassword(currentTPNLast4Digits);
                            // The JSON copy uses the keys message, session_key,
                            // session_expire_time, session_date and ecomAuthToken; MyViewModel
                            // receives the DvPayResponse object itself.
                            JSONObject registerResult = new JSONObject();
                            registerResult.put("message", successResponse.getMessage());
                            registerResult.put("session_key", successResponse.getSessionId());
                            registerResult.put("session_expire_time", successResponse.
                                    getSessionExpireTime());
                            registerResult.put("session_date", successResponse.
                                    getSessionDate());
                            registerResult.put("ecomAuthToken", successResponse.
                                    getEcomAuthToken());
                            // The progress text is sent before the success result.
                            MyViewModel.getInstance().setOnProcess("Parameters has been downloaded");
                            MyViewModel.getInstance().setRegisterSuccess(successResponse);
                        } else {
                            setRegisterErrorData(17, "Unable to Register");
                        }
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        setRegisterErrorData(17, "Unable to Register");
                    }
                }
            });
            myAsyncTask.execute();
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            setRegisterErrorData(17, "Unable to Register");
        }

    }

    /**
     * Starts BoardingActivity with txType REGISTER plus the tpn and merchKey extras, in a new
     * task.
     */
    private void intentToBoardingActivity(String tpn, String merchKey) {
        Intent intent = new Intent(activity, BoardingActivity.class);
        intent.putExtra("txType", "REGISTER");
        intent.putExtra("tpn", tpn);
        intent.putExtra("merchKey", merchKey);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Every registration failure goes through here. The code is stored as a string under
     * error_code, the same form the other error helpers use. A JSON failure is only logged, and in
     * that case the listener receives nothing.
     */
    private void setRegisterErrorData(int errorCode, String message) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("error_code", errorCode + "");
            obj.put("message", message);
            MyViewModel.getInstance().setRegisterError(obj);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

    }

    // End Register services


    // start perform trx
    public void performTransaction(JSONObject jsonObject, String sessionKey,
                                   OnTransactionListener onTransactionListener) throws TransactionException {
        // Pending SSL alerts are sent first, then the listener is stored so that later errors
        // reach it. An empty session key ends at once with 980; otherwise the stored session
        // decides, and an unreadable session store gives 991. An exception thrown while starting
        // this work gives 19.
        try {
            if (activity != null) {
                checkForSSLDeviceAlerts(activity);
            } else {
                Utils.logPrint('E', "Activity is null, send device alert failed");
            }
            MyViewModel.getInstance().setTransactionListener(onTransactionListener);
            if (Utils.checkStringValue(sessionKey)) {
                fetchUserSDKInfo(new UserSDKFetchListener() {
                    @Override
                    public void onUserSDKFetched(String storedSessionKey, String storedSessionDate, String storedSessionExpTime) {
                        validateSessionKey("TRANSACTION", jsonObject, sessionKey, storedSessionKey, storedSessionDate,
                                storedSessionExpTime);
                    }

                    @Override
                    public void onUserSDKFetchedFailed() {
                        setRegisterNeededError("TRANSACTION", "991",
                                "Unable to process session key, Need to Re-register");
                    }
                });
            } else {
                setPerformTxnError("TRANSACTION", "980", "Session key is empty");
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            setPerformTxnError("TRANSACTION", "19", "Unable to perform Transaction");
        }
    }

    /**
     * Does two independent reads. TipManager's tip data sets tipAdjustEnabled, and a MyAsyncTask
     * loads the UserSdk row and passes its id, date and expire time to the listener in the post
     * step. The failure method runs when no row exists or when anything in the post step throws.
     * That includes exceptions from the listener's own success path, such as an unparsable session
     * date reaching isTOPSessionExpired.
     */
    private void fetchUserSDKInfo(UserSDKFetchListener userSDKFetchListener) {
        AppDatabase appDatabase = AppDatabase.getDatabase(context);
        DAO dao = appDatabase.dao();
        final MyAsyncTask myAsyncTask = new MyAsyncTask();
        TipManager.getInstance().getTipDataFromDB(activity, dao, new TipPageCallBack() {
            @Override
            public void getData(Object tipDataObject) {
                // When the callback's object is not a Tip, tipAdjustEnabled keeps its previous
                // value.
                if (tipDataObject instanceof Tip) {
                    Tip tipPrefResponse = (Tip) tipDataObject;
                    boolean tipPerTxnTypeEnable = TipManager.getInstance().tipIsAvailable(tipPrefResponse);
                    if (tipPerTxnTypeEnable) {
                        tipAdjustEnabled = true;
                    } else {
                        tipAdjustEnabled = false;
                    }

                }
            }
        });
        myAsyncTask.setAsyncInterface(new AsyncTaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onDoInBackGround() {
                int userSDKCount = dao.getUserSdkCount();
                Utils.logPrint('E', "userSDKCount--" + userSDKCount);
                UserSdk userSdk = dao.getUserSdk();
                // The session ID is a credential; only its presence is logged
                String userSDKId = (userSdk != null) ? "PRESENT" : "NULL";
                Utils.logPrint('E', "userSdk-Session-ID--" + userSDKId);
                myAsyncTask.setData(userSdk);
            }

            @Override
            public void onPostExecute() {
                try {
                    Object dataObj = myAsyncTask.getData();
                    if (dataObj instanceof UserSdk) {
                        UserSdk userSdk = (UserSdk) dataObj;
                        String storedSessionKey = userSdk.getSessionId();
                        String storedSessionDate = userSdk.getSessionDate();
                        String storedSessionExpTime = userSdk.getSessionExpireTime();
                        Utils.logPrint('E', "storedSessionKey--" + (storedSessionKey != null ? "PRESENT" : "NULL"));
                        Utils.logPrint('E', "storedSessionDate--" + storedSessionDate);
                        Utils.logPrint('E', "storedSessionExpTime--" + storedSessionExpTime);
                        userSDKFetchListener.onUserSDKFetched(storedSessionKey, storedSessionDate,
                                storedSessionExpTime);
                    } else {
                        userSDKFetchListener.onUserSDKFetchedFailed();
                    }
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                    userSDKFetchListener.onUserSDKFetchedFailed();
                }
            }
        });
        myAsyncTask.execute();
    }

    /**
     * Sends an error to the MyViewModel failure setter that matches txnType. The four accepted
     * values, matched exactly, are TRANSACTION, tipAdjustment, BATCH and RECENT_TXN; any other
     * value builds the object but sends nothing.
     */
    private void setPerformTxnError(String txnType, String errorCode, String message) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("error_code", errorCode);
            obj.put("message", message);
            Utils.logPrint('E', "errorCode--" + errorCode + "--message--" + message);
            switch (txnType) {
                case "TRANSACTION":
                    MyViewModel.getInstance().setTransactionFailed(obj);
                    break;
                case "tipAdjustment":
                    MyViewModel.getInstance().setOnTipViewFailed(obj);
                    break;
                case "BATCH":
                    MyViewModel.getInstance().setOnBatchViewFailed(obj);
                    break;
                case "RECENT_TXN":
                    MyViewModel.getInstance().setOnRecentTxnFailed(obj);
                    break;
            }
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Uses the same txnType routing as setPerformTxnError but calls the register-needed setters.
     * Session failures 981 to 991 and the per-payment developer-options results 26 and 27 arrive
     * here.
     */
    public void setRegisterNeededError(String txnType, String errorCode, String message) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("error_code", errorCode);
            obj.put("message", message);
            Utils.logPrint('E', "errorCode--" + errorCode + "--message--" + message);
            switch (txnType) {
                case "TRANSACTION":
                    MyViewModel.getInstance().setRegisterNeededError(obj);
                    break;
                case "tipAdjustment":
                    MyViewModel.getInstance().setOnTipRegisterNeedError(obj);
                    break;
                case "BATCH":
                    MyViewModel.getInstance().setOnBatchRegisterNeedError(obj);
                    break;
                case "RECENT_TXN":
                    MyViewModel.getInstance().setOnRecentTxnRegisterNeedError(obj);
                    break;
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Checks run in order: stored key present (981), keys equal (984), stored date present (982),
     * stored expire time present (983), not expired (990). Only when all pass does txnType pick
     * the action. jsonObject is read only on the TRANSACTION branch, so the other entry points
     * pass null.
     */
    private void validateSessionKey(String txnType, JSONObject jsonObject, String sessionKey, String
            storedSessionKey, String storedSessionDate, String storedSessionExpTime) {
        if (Utils.checkStringValue(storedSessionKey)) {
            // The comparison uses equalsIgnoreCase, so a key that differs only in letter case
            // still matches. The callers pass only keys that Utils.checkStringValue accepted, so
            // sessionKey is not null here.
            if (sessionKey.equalsIgnoreCase(storedSessionKey)) {
                if (Utils.checkStringValue(storedSessionDate)) {
                    if (Utils.checkStringValue(storedSessionExpTime)) {
                        boolean isSessionExpired = isTOPSessionExpired(storedSessionDate, storedSessionExpTime);
                        if (!isSessionExpired) {
                            switch (txnType) {
                                case "TRANSACTION":
                                    // The developer-options check is repeated for every payment,
                                    // not only at registration. An enabled or failed result asks
                                    // for re-registration with 26 or 27 instead of a plain
                                    // failure.
                                    checkForUsbDebugging(new DebuggingInterface() {
                                        @Override
                                        public void onDebuggingEnabled() {
                                            setRegisterNeededError(txnType, "26",
                                                    "Developer Options Enabled!,Turn OFF to Continue");
                                        }

                                        @Override
                                        public void onDebuggingDisabled() {
                                            intentToPerformTxn(jsonObject);
                                        }

                                        @Override
                                        public void onFailed() {
                                            setRegisterNeededError(txnType, "27",
                                                    "Developer Options enable detection failed");
                                        }
                                    });
                                    break;
                                case "tipAdjustment":
                                    intentToTipPage();
                                    break;
                                case "BATCH":
                                    intentToBatchPage();
                                    break;
                                case "RECENT_TXN":
                                    intentToRecentTxn();
                                    break;
                            }
                        } else {
                            setRegisterNeededError(txnType, "990", "Session key expired, Need to " +
                                    "Re-register");
                        }
                    } else {
                        setRegisterNeededError(txnType, "983", "Unable to process session key, Need " +
                                "to Re-register");
                    }
                } else {
                    setRegisterNeededError(txnType, "982", "Unable to process session key, Need to Re" +
                            "-register");
                }
            } else {
                setRegisterNeededError(txnType, "984", "Session key is not matching");
            }
        } else {
            setRegisterNeededError(txnType, "981", "Unable to process session key, Need to Re-register");
        }
    }

    /**
     * Adds the stored expire time to the stored session date, both epoch-millisecond strings, and
     * compares the sum with the current time; the session counts as expired at the exact boundary.
     * Example: date 1000000 plus expire 86400000 gives 87400000, so a clock reading of 87400000 or
     * later means expired. Long.parseLong throws on non-numeric text, and the fetchUserSDKInfo
     * chain turns that into 991.
     */
    private boolean isTOPSessionExpired(String dbACSTime, String dbExpTime) {
        boolean isSessionExpired = false;
        long acsTime = Calendar.getInstance().getTimeInMillis();
        long expTime = Long.parseLong(dbACSTime) + Long.parseLong(dbExpTime);
        Utils.logPrint('E', "currentTimestamp--" + acsTime);
        Utils.logPrint('E', "sessionTimestamp--" + expTime);
        if (acsTime >= expTime) {
            isSessionExpired = true;
            Utils.logPrint('E', "Session expired");
        } else {
            Utils.logPrint('E', "Session not expired");
        }
        return isSessionExpired;
    }

    /**
     * Location permission is checked before the network, so a device lacking both reports 21, not
     * 20. The type field picks the txType extra for BoardingActivity. SALE, PRE-AUTH and REFUND
     * also need amount, ADMINISTRATIVE_TXN always sends 0.00, and RECENT_TXN passes the TPN held
     * by BaseActivity. An unknown type gives 18.
     */
    private void intentToPerformTxn(JSONObject jsonObject) {
        try {
            boolean isLocPermissionGranted = isLocationPermissionGranted();
            Utils.logPrint('E', "isLocPermissionGranted--" + isLocPermissionGranted);
            if (!isLocPermissionGranted) {
                setPerformTxnError("TRANSACTION", "21", "Location permission denied,kindly allow " +
                        "the permission");
                return;
            }
            boolean networkConnected = this.isNetworkConnected(context);
            if (!networkConnected) {
                setPerformTxnError("TRANSACTION", "20", "Internet is not available,please try later");
                return;
            }
            // getString throws JSONException when type is missing, and the same happens for amount
            // below; both land in the catch and give 19.
            String txnMode = jsonObject.getString("type");
            switch (txnMode) {
                case "SALE": {
                    String totalAmount = jsonObject.getString("amount");
                    // optBoolean gives false when the key is missing, so receipts and the approval
                    // screen stay off unless the caller asks for them.
                    boolean printApprove = jsonObject.optBoolean("isReceiptsNeeded");
                    boolean showApprovalScreen = jsonObject.optBoolean("showApprovalScreen");
                    Intent intent = new Intent(activity, BoardingActivity.class);
                    intent.putExtra("txType", "SALE_TXN");
                    intent.putExtra("amount", totalAmount);
                    intent.putExtra("isReceiptsNeeded", printApprove);
                    intent.putExtra("showApprovalScreen", showApprovalScreen);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    break;
                }
                case "PRE-AUTH": {
                    String totalAmount = jsonObject.getString("amount");
                    boolean printApprove = jsonObject.optBoolean("isReceiptsNeeded");
                    boolean showApprovalScreen = jsonObject.optBoolean("showApprovalScreen");
                    Intent intent = new Intent(activity, BoardingActivity.class);
                    intent.putExtra("txType", "PRE-AUTH");
                    intent.putExtra("amount", totalAmount);
                    intent.putExtra("isReceiptsNeeded", printApprove);
                    intent.putExtra("showApprovalScreen", showApprovalScreen);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    break;
                }
                case "ADMINISTRATIVE_TXN": {
                    boolean printApprove = jsonObject.optBoolean("isReceiptsNeeded");
                    boolean showApprovalScreen = jsonObject.optBoolean("showApprovalScreen");
                    Intent intent = new Intent(activity, BoardingActivity.class);
                    intent.putExtra("txType", "ADMINISTRATIVE_TXN");
                    intent.putExtra("amount", "0.00");
                    intent.putExtra("isReceiptsNeeded", printApprove);
                    intent.putExtra("showApprovalScreen", showApprovalScreen);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    break;
                }
                case "REFUND": {
                    String totalAmount = jsonObject.getString("amount");
                    boolean printApprove = jsonObject.optBoolean("isReceiptsNeeded");
                    boolean showApprovalScreen = jsonObject.optBoolean("showApprovalScreen");
                    Intent intent = new Intent(activity, BoardingActivity.class);
                    intent.putExtra("txType", "REFUND");
                    intent.putExtra("amount", totalAmount);
                    intent.putExtra("isReceiptsNeeded", printApprove);
                    intent.putExtra("showApprovalScreen", showApprovalScreen);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    break;
                }
                case "BATCH": {
                    Intent intent = new Intent(activity, BoardingActivity.class);
                    intent.putExtra("txType", "BATCH");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    break;
                }
                case "RECENT_TXN": {
                    Intent intent = new Intent(activity, BoardingActivity.class);
                    intent.putExtra("txType", "RECENT_TXN");
                    intent.putExtra("tpn", BaseActivity.getDeviceTPNNumber());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    break;
                }
                case "VOID": {
                    Intent intent = new Intent(activity, BoardingActivity.class);
                    intent.putExtra("txType", "VOID");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    break;
                }
                default:
                    setPerformTxnError("TRANSACTION", "18", "Type not Defined");
                    break;
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            setPerformTxnError("TRANSACTION", "19", "Unable to perform Transaction");
        }
    }
    // End perform trx

    // Start Tip Services
    public void tipAdjustments(String sessionKey, OnTipAdjustListener onTipAdjustListener) {
        // Follows the same session-gated sequence as performTransaction, with every error routed
        // under tipAdjustment. No JSON payload is needed, so null goes to validateSessionKey.
        try {
            if (activity != null) {
                checkForSSLDeviceAlerts(activity);
            } else {
                Utils.logPrint('E', "Activity is null, send device alert failed");
            }
            MyViewModel.getInstance().setOnTipViewListener(onTipAdjustListener);
            if (Utils.checkStringValue(sessionKey)) {
                fetchUserSDKInfo(new UserSDKFetchListener() {
                    @Override
                    public void onUserSDKFetched(String storedSessionKey, String storedSessionDate,
                                                 String storedSessionExpTime) {
                        validateSessionKey("tipAdjustment", null, sessionKey, storedSessionKey,
                                storedSessionDate, storedSessionExpTime);
                    }

                    @Override
                    public void onUserSDKFetchedFailed() {
                        setRegisterNeededError("tipAdjustment", "991",
                                "Unable to process session key, Need to Re-register");
                    }
                });
            } else {
                setPerformTxnError("tipAdjustment", "980", "Session key is empty");
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            setPerformTxnError("tipAdjustment", "19", "Unable to perform Transaction");
        }
    }

    /**
     * Depends on tipAdjustEnabled, which fetchUserSDKInfo sets from the tip data during the same
     * request. When it is false the call ends with 996 before the network is checked.
     */
    private void intentToTipPage() {
        try {
            if (tipAdjustEnabled) {
                boolean networkConnected = isNetworkConnected(context);
                if (!networkConnected) {
                    setPerformTxnError("tipAdjustment", "20", "Internet is not available,please " +
                            "try later");
                    return;
                }
                Intent intent = new Intent(activity, BoardingActivity.class);
                intent.putExtra("txType", "tipAdjustment");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else {
                setPerformTxnError("tipAdjustment", "996", "This Feature is not Enabled in the S.T.E.A" +
                        ".M, please contact Support Team");
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            setPerformTxnError("tipAdjustment", "19", "Unable to perform Transaction");
        }
    }
    // End Tip Services

    // Start Batch service
    public void showBatch(String sessionKey, OnBatchViewListener onBatchViewListener) {
        // The batch version of tipAdjustments, with BATCH as the routing key for every error.
        try {
            if (activity != null) {
                checkForSSLDeviceAlerts(activity);
            } else {
                Utils.logPrint('E', "Activity is null, send device alert failed");
            }
            MyViewModel.getInstance().setOnBatchViewListener(onBatchViewListener);
            if (Utils.checkStringValue(sessionKey)) {
                fetchUserSDKInfo(new UserSDKFetchListener() {
                    @Override
                    public void onUserSDKFetched(String storedSessionKey, String storedSessionDate,
                                                 String storedSessionExpTime) {
                        validateSessionKey("BATCH", null, sessionKey, storedSessionKey, storedSessionDate,
                                storedSessionExpTime);
                    }

                    @Override
                    public void onUserSDKFetchedFailed() {
                        setRegisterNeededError("BATCH", "991",
                                "Unable to process session key, Need to Re-register");
                    }
                });
            } else {
                setPerformTxnError("BATCH", "980", "Session key is empty");
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            setPerformTxnError("BATCH", "19", "Unable to perform Transaction");
        }
    }

    /**
     * Needs only a connection: no connection gives 20, and any exception while starting the screen
     * gives 19.
     */
    private void intentToBatchPage() {
        try {
            boolean networkConnected = isNetworkConnected(context);
            if (!networkConnected) {
                setPerformTxnError("BATCH", "20", "Internet is not available,please try later");
                return;
            }
            Intent intent = new Intent(activity, BoardingActivity.class);
            intent.putExtra("txType", "BATCH");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            setPerformTxnError("BATCH", "19", "Unable to perform Transaction");
        }
    }
    // End Batch service

    // Start recent txn views
    public void show_recent_txn(String sessionKey, String tpn, OnRecentTxnListener onRecentTxnListener) {
        // The caller's tpn is stored in BaseActivity before the session check, so it is replaced
        // even when the session later proves invalid; intentToRecentTxn reads it back for the tpn
        // extra.
        try {
            if (activity != null) {
                checkForSSLDeviceAlerts(activity);
            } else {
                Utils.logPrint('E', "Activity is null, send device alert failed");
            }
            BaseActivity.setDeviceTPNNumber(tpn);
            MyViewModel.getInstance().setOnRecentTxnListener(onRecentTxnListener);
            if (Utils.checkStringValue(sessionKey)) {
                fetchUserSDKInfo(new UserSDKFetchListener() {
                    @Override
                    public void onUserSDKFetched(String storedSessionKey, String storedSessionDate,
                                                 String storedSessionExpTime) {
                        validateSessionKey("RECENT_TXN", null, sessionKey, storedSessionKey, storedSessionDate,
                                storedSessionExpTime);
                    }

                    @Override
                    public void onUserSDKFetchedFailed() {
                        setRegisterNeededError("RECENT_TXN", "991",
                                "Unable to process session key, Need to Re-register");
                    }
                });
            } else {
                setPerformTxnError("RECENT_TXN", "980", "Session key is empty");
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            setPerformTxnError("RECENT_TXN", "19", "Unable to perform Transaction");
        }
    }

    /**
     * Needs only a connection, then passes the TPN that show_recent_txn stored in BaseActivity;
     * failures give 20 or 19.
     */
    private void intentToRecentTxn() {
        try {
            boolean networkConnected = isNetworkConnected(context);
            if (!networkConnected) {
                setPerformTxnError("RECENT_TXN", "20", "Internet is not available,please try later");
                return;
            }
            Intent intent = new Intent(activity, BoardingActivity.class);
            intent.putExtra("txType", "RECENT_TXN");
            intent.putExtra("tpn", BaseActivity.getDeviceTPNNumber());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            setPerformTxnError("RECENT_TXN", "19", "Unable to perform Transaction");
        }
    }
    // End recent txn view

    // Getting service instance
    public static synchronized ToPService getInstance() {

        // Returns the object that most recently ran init, or null if none has been created.
        return instance;
    }

    /**
     * Returns false only when ConnectivityListener reports NO-INTERNET, in any letter case. A
     * value that Utils.checkStringValue rejects counts as connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityListener cListener = new ConnectivityListener();
        String networkType = cListener.getConnectivityInstance(context);
        return !(Utils.checkStringValue(networkType))
                || !(networkType.equalsIgnoreCase("NO-INTERNET"));
    }

    /**
     * Checks only ACCESS_FINE_LOCATION against the activity; this method does not request the
     * permission.
     */
    private boolean isLocationPermissionGranted() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The DebuggingInterface is set before isUSBDebuggingEnabled is called, because the result
     * arrives through its callbacks rather than as a return value here.
     */
    private void checkForUsbDebugging(DebuggingInterface debuggingInterface) {
        USBDebugging usbDebugging = new USBDebugging(activity);
        usbDebugging.setDebuggingInterface(debuggingInterface);
        usbDebugging.isUSBDebuggingEnabled();
    }

    /**
     * Consumes two one-shot values from CommonAppPreference. When SOFT_POS_SSL_PARAMETER_DONE is
     * set, it is cleared first and init runs again, reopening the database handle and the
     * certificate check for this activity. A success or failure SSL update status is cleared
     * before an alert goes through AsosManager with the stored SOS_ALERT_SSL_UPDATE_API value, so
     * each status causes one alert. Any other status sends nothing.
     */
    private void checkForSSLDeviceAlerts(Activity activity) {
        CommonAppPreference commonAppPreference = new CommonAppPreference(context);
        boolean isSSLSet = commonAppPreference.getBoolean("SOFT_POS_SSL_PARAMETER_DONE", false);
        if (isSSLSet) {
            commonAppPreference.putBoolean("SOFT_POS_SSL_PARAMETER_DONE", false);
            init(activity);
        }
        String sslUpdateStatus = commonAppPreference.getString("SOS_ALERT_SSL_UPDATE_STATUS", "");
        if (sslUpdateStatus.equals("SOS_ALERT_SSL_UPDATE_SUCCESS")) {
            commonAppPreference.putString("SOS_ALERT_SSL_UPDATE_STATUS", "");
            String newSSLPin = commonAppPreference.getString("SOS_ALERT_SSL_UPDATE_API", "");
            AsosManager.getInstance().sendSSLAlert(
                    activity,
                    dao,
                    "New ssl pin",
                    "New SSL Pin is in SslPinningInterceptor : " + newSSLPin);
        } else if (sslUpdateStatus.equals("SOS_ALERT_SSL_UPDATE_FAILURE")) {
            commonAppPreference.putString("SOS_ALERT_SSL_UPDATE_STATUS", "");

            String newSSLPin = commonAppPreference.getString("SOS_ALERT_SSL_UPDATE_API", "");
            AsosManager.getInstance().sendSSLAlert(
                    activity,
                    dao,
                    "SSL Failure",
                    "SSL pin generation failed in SslPinningInterceptor : " + newSSLPin);
        }
    }

}
