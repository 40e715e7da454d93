/*
 * Acts as a bridge between an outside caller and the app's payment screens. It reads a "txType"
 * extra from the launching intent, fills the transaction state kept in BaseActivity (amounts,
 * title, transaction code, auto-close), and launches the matching screen for a result. Sale,
 * refund, void and administrative paths first load TransactionInfo from the local database and
 * stop with a failure when the needed feature is not enabled. Sale-like paths then pass through
 * checkTipDataAvailable and proceedToTxn, which choose among the tip, break-up, price-adjust and
 * card-present screens. When a launched screen returns, onActivityResult reads the outcome from
 * BaseActivity's state, posts a JSON or response object to the MyViewModel singleton, clears the
 * transaction details and finishes.
 */
package com.bellera.app.top.uilayer.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.UserSdk;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.business.workmanager.SignManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.SigService;
import com.bellera.app.top.uilayer.UIUpdateAppScreen;
import com.bellera.app.top.uilayer.UIVoidScreen;
import com.bellera.app.top.uilayer.batchprofile.UIBatchDataActivity;
import com.bellera.app.top.uilayer.breakup.AdjustPriceActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;
import com.bellera.app.top.uilayer.interfaces.DeviceInfoCallBack;
import com.bellera.app.top.uilayer.pre_sale_ticket.UITxnStatusActivity;
import com.bellera.app.top.uilayer.sdk.models.ReceiptsData;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.splash.SplashManager;
import com.bellera.app.top.uilayer.tax.TaxManager;
import com.bellera.app.top.uilayer.tip.TipActivity;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.uilayer.tip.TipPageCallBack;
import com.bellera.app.top.uilayer.tip_adjust.UITipAdjustScreen;
import com.bellera.app.top.uilayer.transactionInfo.TransactionManager;
import com.bellera.app.top.uilayer.uibatch.BatchCallBack;
import com.bellera.app.top.uilayer.uibatch.BatchManager;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.MyAsyncTask;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardingActivity extends BaseActivity {

    /**
     * Stored in the UserSdk row written by sendTpnSuccessResponse and echoed back in the
     * registration response; it starts as null.
     */
    private String eCOMAuthToken = null;
    /**
     * Both context and activity are set to this instance in onCreate, so anonymous callbacks can
     * launch screens and read resources without writing BoardingActivity.this.
     */
    private Context context;
    private Activity activity;
    /**
     * Data access object from AppDatabase, assigned in onCreate and shared by the refund, void,
     * batch, tip, tax and registration paths; anything that runs before onCreate would see null.
     */
    private DAO dao;
    /**
     * checkForMerchantTPN uses this value to choose between launching the update screen and
     * posting registration error 16; it starts as null.
     */
    private String merchantTPN = null;
    /**
     * Field instance that getTransactionResponseData reads for the fee block;
     * checkTipDataAvailable builds its own local FeeManager and passes that one to proceedToTxn
     * instead.
     */
    private FeeManager feeManager;
    /**
     * Kept as a field so that validateAndEnableRefundTxnTypes can hand the bundle to
     * validateAndSetupRefundTransaction once its asynchronous TransactionInfo load completes.
     */
    private Bundle extras;
    /**
     * Set from the "isReceiptsNeeded" extra by the sale, refund, pre-auth and administrative
     * paths; when true, getTransactionResponseData adds the customer and merchant receipt markup
     * built by getReceiptsData.
     */
    private boolean isReceiptsNeeded = false;
    /**
     * When either flag is true, calculateTaxData skips recomputing that tax, so the value already
     * stored in BaseActivity stays; both start false.
     */
    private boolean isStateTaxRemoved, isLocalTaxRemoved;
    /**
     * Holds the last Tip loaded by calculateTaxData; proceedToTxn declares a local of the same
     * name, so its branches read the local and not this field.
     */
    private Tip tipObject;
    /**
     * Opens the database, prepares the fee manager and dispatches on the intent extras straight
     * away; the chosen flow starts on every create, including a recreate that reuses the same
     * intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridge);

        context = this;
        activity = this;

        // The DAO must be assigned before handleTransactionType runs, because every branch that
        // loads TransactionInfo or batch data passes it on.
        AppDatabase appDatabase = AppDatabase.getDatabase(this);
        dao = appDatabase.dao();

        feeManager = new FeeManager();
        feeManager.getInstance(this, dao);

        // The extras are cached in the field first and then passed explicitly, so the refund path
        // can reach them later from a callback.
        extras = getIntent().getExtras();

        handleTransactionType(extras);

    }

    /**
     * Routes on the "txType" string extra; a null bundle or an unlisted value finishes
     * immediately. A bundle without "txType" gives a null string, and a switch on a null String
     * throws NullPointerException in Java.
     */
    public void handleTransactionType(Bundle extras) {
        if (extras != null) {
            switch (extras.getString("txType")) {
                // The sale path is asynchronous: amounts are only set after TransactionInfo loads
                // and credit is confirmed as enabled.
                case "SALE_TXN":
                    validateAndInitializeTransaction(extras);
                    break;
                case "REFUND":
                    validateAndEnableRefundTxnTypes();
                    break;
                // Pre-auth skips the TransactionInfo check at this point; checkTipDataAvailable
                // later sends it straight to UICardPresentScreen.
                case "PRE-AUTH":
                    String amount = extras.getString("amount");
                    boolean showApprovalScreen = extras.getBoolean("showApprovalScreen", false);
                    isReceiptsNeeded = extras.getBoolean("isReceiptsNeeded", false);

                    // Both summed and actual amounts get the Constants.DOLLAR_SIGN prefix on the
                    // raw extra, so an amount extra of "25.00" is stored as DOLLAR_SIGN followed
                    // by "25.00"; a missing amount extra gives the prefix followed by the text
                    // null.
                    setSummedAmount(Constants.DOLLAR_SIGN + amount);
                    setActualAmount(Constants.DOLLAR_SIGN + amount);
                    setTransactionTitle("PRE-AUTH");
                    setTxnCode(4);
                    // The flag is inverted: leaving out showApprovalScreen, which defaults to
                    // false, turns auto-close on.
                    setAutoCloseAfterTxn(!showApprovalScreen);
                    checkTipDataAvailable("", "PRE-AUTH");
                    break;
                case "VOID":
                    enableVoidTxnTypes();
                    break;
                case "BATCH":
                    intentToBatchPage();
                    break;
                // Set up exactly like a sale (title SALE, code 1) but without the credit check;
                // checkTipDataAvailable refuses it with error 996 when administrative transactions
                // are not enabled.
                case "ADMINISTRATIVE_TXN":
                    String amountSale = extras.getString("amount");
                    isReceiptsNeeded = extras.getBoolean("isReceiptsNeeded", false);
                    boolean showApprovalScreenStatus = extras.getBoolean("showApprovalScreen", false);

                    setSummedAmount(Constants.DOLLAR_SIGN + amountSale);
                    setActualAmount(Constants.DOLLAR_SIGN + amountSale);
                    setTransactionTitle("SALE");
                    setTxnCode(1);
                    setAutoCloseAfterTxn(!showApprovalScreenStatus);
                    checkTipDataAvailable("", "ADMINISTRATIVE_TXN");
                    break;
                // Request code 3 routes the tip-adjust screen's result to sendTipResponse in
                // onActivityResult.
                case "tipAdjustment":
                    Intent intent = new Intent(activity, UITipAdjustScreen.class);
                    activity.startActivityForResult(intent, 3);
                    break;
                case "REGISTER":
                    String tpGeo = extras.getString("tpn");
                    String mKey = extras.getString("merchKey");

                    break;
                // Request code 1007 sends this screen's result to sendRecentTxnResponse;
                // onActivityResult gives request code 1 the same handling.
                case "RECENT_TXN":
                    Intent intentTxn = new Intent(context, UITxnStatusActivity.class);
                    intentTxn.putExtra("navigationFrom", "SendLink");
                    startActivityForResult(intentTxn, 1007);
                    break;
                default:
                    finishActivity();
                    break;
            }
        } else {
            finishActivity();
        }
    }

    /**
     * First refund stage: loads TransactionInfo, records the enabled card types, modes and data in
     * shared state, and continues only if refund from POS is enabled. The second stage loads
     * TransactionInfo again and also requires credit. A null TransactionInfo finishes without
     * posting any failure.
     */
    private void validateAndEnableRefundTxnTypes() {
        TransactionManager transactionManager = new TransactionManager(BoardingActivity.this);
        transactionManager.getInstance(context).getTxnInfo(context, dao, new TransactionManager.onTxnInfoListener() {
            @Override
            public void onDataReceive(TransactionInfo transactionInfo) {
                if (transactionInfo != null) {
                    transactionManager.getInstance(context).getEnabledTxns(transactionInfo);
                    setTxnCardType(transactionManager.getInstance(context).getEnabledCardTypes(transactionInfo));
                    transactionManager.getInstance(context).setAvailableTxnMode(transactionInfo);
                    transactionManager.getInstance(context).setAvailableTxnData(transactionInfo);

                    if (transactionManager.getInstance(context).isRefundPosTxnEnabled(transactionInfo)) {
                        // The field extras is passed here because this code runs inside the
                        // listener, after handleTransactionType has returned.
                        validateAndSetupRefundTransaction(extras);
                    } else {
                        setViewFailedError("error_code", "Please enable TXN Type Refund from POS in S.T.E.A.M to continue");
                    }
                } else {
                    finishActivity();
                }
            }
        });
    }

    /**
     * Second refund stage: credit must be enabled, otherwise an error_code "20" failure is posted
     * and the activity finishes. On success it sets title REFUND and code 3 and goes straight to
     * UICardPresentScreen with request code 2, so refunds skip the tip and break-up screens.
     */
    private void validateAndSetupRefundTransaction(Bundle extras) {
        TransactionManager taTransactionManager = new TransactionManager(BoardingActivity.this);
        taTransactionManager.getInstance(context).getTxnInfo(context, dao, new TransactionManager.onTxnInfoListener() {
            @Override
            public void onDataReceive(TransactionInfo transactionInfo) {
                if (transactionInfo != null) {
                    taTransactionManager.getInstance(context).setAvailableTxnMode(transactionInfo);
                    taTransactionManager.getInstance(context).setAvailableTxnData(transactionInfo);

                    // These flags are logged after setAvailableTxnMode has run for the loaded
                    // TransactionInfo.
                    Utils.logPrint('I', "chip:::" + isChipEnabled());
                    Utils.logPrint('I', "swipe:::" + isSwipeEnabled());
                    Utils.logPrint('I', "tap:::" + isTapEnabled());

                    if (taTransactionManager.getInstance(context).isCreditEnabled(transactionInfo)) {
                        String amount = extras.getString("amount");
                        boolean showApprovalScreen = extras.getBoolean("showApprovalScreen", false);
                        isReceiptsNeeded = extras.getBoolean("isReceiptsNeeded", false);

                        setSummedAmount(Constants.DOLLAR_SIGN + amount);
                        setActualAmount(Constants.DOLLAR_SIGN + amount);
                        setTransactionTitle("REFUND");
                        setTxnCode(3);
                        setAutoCloseAfterTxn(!showApprovalScreen);
                        Intent intent = new Intent(context, UICardPresentScreen.class);
                        activity.startActivityForResult(intent, 2);
                    } else {
                        // The failure payload is built inline here and activity.finish is called
                        // directly; if the JSON build threw, the exception would only be printed
                        // and finish would not run.
                        try {

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("error_code", "20");
                            jsonObject.put("message", "Please enable Card Type CREDIT in S.T.E.A.M to continue");
                            MyViewModel.getInstance().setTransactionFailed(jsonObject);
                            activity.finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } else {
                    // An empty TransactionInfo on the second load is reported as a load failure
                    // rather than finishing silently as the first stage does.
                    setViewFailedError("error_code", "Unable to load transaction details, please try later");
                }
            }
        });

    }

    /**
     * Posts a transaction failure whose error_code field is always "20" and whose message is
     * errorMsg. Because finishActivity also sits in the finally block, the activity finishes
     * whether or not building the JSON throws.
     */
    private void setViewFailedError(String errorCode, String errorMsg) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("error_code", "20");
            jsonObject.put("message", errorMsg);
            MyViewModel.getInstance().setTransactionFailed(jsonObject);
            finishActivity();
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } finally {
            finishActivity();
        }
    }

    /**
     * Sale path: once TransactionInfo loads and credit is enabled, it fills the shared amounts
     * with title SALE and code 1, then hands off to checkTipDataAvailable with type SALE_TXN. A
     * missing TransactionInfo posts "Unable to load transaction details" and finishes; credit
     * disabled posts the card-type message and finishes.
     */
    private void validateAndInitializeTransaction(Bundle extras) {
        TransactionManager taTransactionManager = new TransactionManager(BoardingActivity.this);
        taTransactionManager.getInstance(context).getTxnInfo(context, dao, new TransactionManager.onTxnInfoListener() {
            @Override
            public void onDataReceive(TransactionInfo transactionInfo) {
                if (transactionInfo != null) {
                    taTransactionManager.getInstance(context).setAvailableTxnMode(transactionInfo);
                    taTransactionManager.getInstance(context).setAvailableTxnData(transactionInfo);

                    Utils.logPrint('I', "chip:::" + isChipEnabled());
                    Utils.logPrint('I', "swipe:::" + isSwipeEnabled());
                    Utils.logPrint('I', "tap:::" + isTapEnabled());

                    if (taTransactionManager.getInstance(context).isCreditEnabled(transactionInfo)) {
                        String amount = extras.getString("amount");
                        isReceiptsNeeded = extras.getBoolean("isReceiptsNeeded", false);
                        boolean showApprovalScreen = extras.getBoolean("showApprovalScreen", false);

                        setSummedAmount(Constants.DOLLAR_SIGN + amount);
                        setActualAmount(Constants.DOLLAR_SIGN + amount);
                        setTransactionTitle("SALE");
                        setTxnCode(1);
                        setAutoCloseAfterTxn(!showApprovalScreen);
                        // An empty tip string is passed; proceedToTxn tests it with
                        // Utils.isValidAmount to decide whether a tip was supplied.
                        checkTipDataAvailable("", "SALE_TXN");
                    } else {
                        try {

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("error_code", "20");
                            jsonObject.put("message", "Please enable Card Type CREDIT in S.T.E.A.M to continue");
                            MyViewModel.getInstance().setTransactionFailed(jsonObject);
                            activity.finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } else {
                    setViewFailedError("error_code", "Unable to load transaction details, please try later");
                }
            }
        });


    }


    /**
     * Posts a registration error whose error_code is the number written as a string, so 16 becomes
     * "16". It finishes in the finally block even if building the JSON fails. The codes used in
     * this class are 15 (update screen returned 10003), 16 (no merchant TPN) and 17 (session could
     * not be saved).
     */
    private void setRegisterErrorData(int errorCode, String errorMsg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("error_code", "" + errorCode);
            jsonObject.put("message", errorMsg);

            MyViewModel.getInstance().setRegisterError(jsonObject);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } finally {
            finishActivity();
        }
    }

    /**
     * Reads the platform's Settings.Secure.ANDROID_ID value through this activity's content
     * resolver.
     */
    private String getDeviceUniqueID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Request code 1004 links this check to onRequestPermissionsResult. When
     * Utils.isPermissionGranted returns true, the TPN check runs at once; otherwise the flow
     * continues only from that callback.
     */
    private void checkForLocationPermission() {
        if (Utils.isPermissionGranted(activity, "android.permission.ACCESS_FINE_LOCATION", 1004)) {
            checkForMerchantTPN();
        }
    }

    /**
     * Utils.checkStringValue on merchantTPN decides between launching the update screen and
     * posting registration error 16 through setRegisterErrorData.
     */
    private void checkForMerchantTPN() {
        if (Utils.checkStringValue(merchantTPN)) {
            intentToUIUpdateScreen(merchantTPN);
        } else {
            setRegisterErrorData(16, "Unable to Register");
        }
    }

    /**
     * Waits for SplashManager's device-details callback before launching UIUpdateAppScreen with
     * request 10001; only the TPN is put in the intent, and the device details are not passed on.
     */
    private void intentToUIUpdateScreen(final String tpnNo) {
        SplashManager.getInstance().getDeviceInfo(context, dao, null, new DeviceInfoCallBack() {
            @Override
            public void onDeviceDetails(DeviceDetails deviceDetails) {
                Intent intentUpdate = new Intent(activity, UIUpdateAppScreen.class);
                intentUpdate.putExtra("tpn", tpnNo);
                startActivityForResult(intentUpdate, 10001);
            }
        });
    }
    /**
     * Shows a loader, fetches batch data through BatchManager, and opens UIBatchDataActivity with
     * request 26 only when the batch holds at least one card, cash or alternate-payment
     * transaction. All three counts at 0 post failure 992; a result that is not a BatchProfiles
     * posts 994. An exception thrown while starting the fetch also posts 994.
     */
    private void intentToBatchPage() {
        try {

            AlertDialog progress = Utils.showLoader(this, getResources().getString(R.string.fetching_batch), getResources().getString(R.string.please_wait_msg));

            BatchManager.getBatchData(context, dao, new BatchCallBack() {
                @Override
                public void getData(Object object) {
                    // The loader is dismissed before any branch, so it closes on both the success
                    // and the failure outcomes of the callback.
                    progress.dismiss();
                    if (object instanceof BatchProfiles) {
                        BatchProfiles batch_profiles = (BatchProfiles) object;

                        int totalCardTxnCount = batch_profiles.getTotal_transactions();
                        int cashTxnCount = batch_profiles.getCash_payment().getCash_txn_count();
                        int alterPaymentsTxnCount = batch_profiles.getAlter_payments().getAlter_txn_count();

                        // Any single positive count is enough: for example 0 card, 2 cash and 0
                        // alternate transactions still opens the batch screen.
                        if (totalCardTxnCount > 0 || cashTxnCount > 0 || alterPaymentsTxnCount > 0) {
                            Intent intentBatch = new Intent(BoardingActivity.this, UIBatchDataActivity.class);
                            intentBatch.putExtra("intentBatch", batch_profiles);
                            // The whole BatchProfiles object travels in the intent under
                            // "intentBatch"; the screen's result comes back through
                            // sendBatchResponse.
                            startActivityForResult(intentBatch, 26);
                        } else {
                            setBatchViewFailedError("992", "There is no Transaction in the Batch");
                        }

                    } else {
                        setBatchViewFailedError("994", "Unable to fetch the Batch,please try later");
                    }
                }
            });
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            setBatchViewFailedError("994", "Unable to fetch the Batch,please try later");
        }

    }

    /**
     * Mirrors the first refund stage but tests isVoidPosTxnEnabled and launches UIVoidScreen with
     * request 24, which onActivityResult handles the same way as a card transaction result with
     * request 2.
     */
    private void enableVoidTxnTypes() {
        TransactionManager transactionManager = new TransactionManager(BoardingActivity.this);
        transactionManager.getInstance(context).getTxnInfo(context, dao, new TransactionManager.onTxnInfoListener() {
            @Override
            public void onDataReceive(TransactionInfo transactionInfo) {
                if (transactionInfo != null) {
                    transactionManager.getInstance(context).getEnabledTxns(transactionInfo);
                    setTxnCardType(transactionManager.getInstance(context).getEnabledCardTypes(transactionInfo));
                    transactionManager.getInstance(context).setAvailableTxnMode(transactionInfo);
                    transactionManager.getInstance(context).setAvailableTxnData(transactionInfo);

                    if (transactionManager.getInstance(context).isVoidPosTxnEnabled(transactionInfo)) {
                        Intent intentVoid = new Intent(activity, UIVoidScreen.class);
                        activity.startActivityForResult(intentVoid, 24);
                    } else {
                        setViewFailedError("error_code", "Please enable TXN Type Void from POS in S.T.E.A.M to continue");
                    }

                } else {
                    // A missing TransactionInfo finishes without posting a failure, as in the
                    // refund path.
                    finishActivity();
                }
            }
        });

    }

    /**
     * Posts to the batch failure channel with error_code always "20"; the 992 and 994 cases differ
     * only in their message. The activity finishes in the finally block.
     */
    private void setBatchViewFailedError(String errorCode, String errorMsg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("error_code", "20");
            jsonObject.put("message", errorMsg);

            MyViewModel.getInstance().setOnBatchViewFailed(jsonObject);
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } finally {
            finishActivity();
        }
    }

    /**
     * Sets the fee-enabled flag, loads TransactionInfo through BackgroundDBTask and routes by
     * txnType. If administrative transactions are enabled, unmasked PAN is requested for every
     * type and the administrative flag is set only for ADMINISTRATIVE_TXN. If not,
     * ADMINISTRATIVE_TXN is refused with 996. In both cases PRE-AUTH goes straight to
     * UICardPresentScreen and other types continue to proceedToTxn.
     */
    private void checkTipDataAvailable(String tipAmountReceived, String txnType) {
        // A fresh DAO and FeeManager are created for this call; these locals, not the fields, are
        // what proceedToTxn receives.
        DAO dao = AppDatabase.getDatabase(BoardingActivity.this).dao();
        FeeManager feeManager = new FeeManager();
        feeManager.getInstance(BoardingActivity.this, dao);

        // The fee-enabled flag is recorded before the database read, so later screens see it
        // however the lookup ends.
        setFeeEnabled(feeManager.feeIsAvailable());

        new BackgroundDBTask(activity) {

            @Override
            public Object doInBackground() {
                // The returned object reaches onPostExecute; anything there that is not a
                // TransactionInfo finishes the activity.
                return dao.getTransactionInfo();
            }

            @Override
            public void onPostExecute(Object data) {
                if (data instanceof TransactionInfo) {
                    TransactionInfo transactionInfo = (TransactionInfo) data;
                    TransactionManager transactionManager = new TransactionManager(context);
                    transactionManager.getInstance(context).setAvailableTxnMode(transactionInfo);
                    transactionManager.getInstance(context).setAvailableTxnData(transactionInfo);
                    if (transactionManager.isAdministrativeTxnEnabled(transactionInfo)) {
                        // equalsIgnoreCase makes every txnType comparison case-insensitive, so
                        // "pre-auth" would also take the pre-auth branch.
                        setAdministrativeTransaction(txnType.equalsIgnoreCase("ADMINISTRATIVE_TXN"));
                        // getTransactionResponseData adds un_masked_pan only when a value exists,
                        // so this flag decides whether that field can appear.
                        setUnMaskedPanNeeded(true);
                        if(txnType.equalsIgnoreCase("PRE-AUTH")){

                                Intent intent = new Intent(context, UICardPresentScreen.class);
                                activity.startActivityForResult(intent, 2);

                        }else {
                            proceedToTxn(tipAmountReceived, feeManager, dao);

                        }
                    } else {
                        // Administrative transactions requested while the feature is off post
                        // error_code "996" and finish; if building the JSON throws, the activity
                        // still finishes from the catch.
                        if (txnType.equalsIgnoreCase("ADMINISTRATIVE_TXN")) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("error_code", "996");
                                jsonObject.put("message", "This Feature is not Enabled in the S.T.E.A.M, please contact Support Team");
                                MyViewModel.getInstance().setTransactionFailed(jsonObject);
                                finishActivity();
                            } catch (Exception e) {
                                finishActivity();
                            }

                        } else if (txnType.equalsIgnoreCase("PRE-AUTH")) {
                            Intent intent = new Intent(context, UICardPresentScreen.class);
                            activity.startActivityForResult(intent, 2);

                        } else {
                            proceedToTxn(tipAmountReceived, feeManager, dao);

                        }
                    }
                } else {
                    finishActivity();
                }
            }
        }.execute();

    }

    /**
     * Loads tip settings and picks the next screen. Each branch that picks a screen launches it
     * with request code 2, so onActivityResult reports it as a card transaction. The decision runs
     * in order: tips available or not; if available, tip on POS, tip on paper, or neither; whether
     * a tip amount was supplied; then fee type "5", fee and tax state, and whether tax removal or
     * price adjustment is allowed.
     */
    private void proceedToTxn(String tipAmountReceived, FeeManager feeManager, DAO dao) {
        TipManager.getInstance().getTipDataFromDB(activity, dao, new TipPageCallBack() {
            @Override
            public void getData(Object object) {
                Utils.logPrint('I', "object:::" + object);
                if (object != null) {
                    // Card total starts equal to the actual amount, and taxes are computed on that
                    // amount; calculateTaxData loads the Tip again through its own
                    // getTipDataFromDB call before storing the taxes.
                    setCardTotalAmount(getActualAmount());
                    calculateTaxData(Utils.getDoubleValue(getActualAmount()), 0);
                    Intent intent;
                    if (object instanceof Tip) {
                        Tip tipObject = (Tip) object;

                        if (TipManager.getInstance().tipIsAvailable(tipObject)) {


                            // Tip entered on the POS: the tip line is turned off. Without a valid
                            // supplied tip, TipActivity collects one. With a supplied tip, the
                            // amount is stored with the dollar prefix, and the flow goes to
                            // UICardPresentScreen when txn code 1, transaction type 1 and fee type
                            // "5" all hold, otherwise to whatever Utils.getBreakUpScreenIntent
                            // returns.
                            if (TipManager.getInstance().checkTipOnPos(tipObject)) {
                                setTipLine("0");
                                if (!Utils.isValidAmount(tipAmountReceived)) {
                                    setCardTotalAmount(getActualAmount());
                                    intent = new Intent(context, TipActivity.class);
                                } else if (Utils.isValidAmount(tipAmountReceived)) {
                                    setTipAmount(Constants.DOLLAR_SIGN + tipAmountReceived);
                                    // All three conditions must hold together; for example a sale
                                    // (code 1) of transaction type 2 with fee type "5" still goes
                                    // through getBreakUpScreenIntent.
                                    if (BaseActivity.getTxnCode() == 1 && BaseActivity.getTransactionType() == 1 &&
                                            Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("5")) {
                                        intent = new Intent(context, UICardPresentScreen.class);
                                    } else {
                                        intent = Utils.getBreakUpScreenIntent(context, feeManager, tipObject);
                                    }
                                } else {
                                    if (!Utils.checkStringValue(feeManager.getFeeType()) || !feeManager.getFeeType().equalsIgnoreCase("5")) {
                                        if (feeManager.feeIsAvailable() && !Utils.checkStringValue(BaseActivity.getFeeAmount())
                                                || TaxManager.getInstance().isTaxEnabled(tipObject) || Utils.checkStringValue(BaseActivity.getFeeAmount())) {
                                            if (TaxManager.getInstance().canRemoveTax(tipObject) || feeManager.canAdjustPrice()) {
                                                if (BaseActivity.getSpinMode()) {
                                                    intent = new Intent(context, BreakUpActivity.class);
                                                } else {
                                                    intent = new Intent(context, AdjustPriceActivity.class);
                                                }

                                            } else {
                                                intent = new Intent(context, BreakUpActivity.class);
                                            }
                                        } else {
                                            intent = new Intent(context, UICardPresentScreen.class);
                                        }
                                    } else {
                                        intent = new Intent(context, UICardPresentScreen.class);
                                    }

                                }
                                activity.startActivityForResult(intent, 2);


                            } else if (TipManager.getInstance().checkTipOnPaper(tipObject)) {
                                if (Utils.isValidAmount(tipAmountReceived)) {
                                    setTipAmount(Constants.DOLLAR_SIGN + tipAmountReceived);
                                    setTipLine("0");
                                    if (BaseActivity.getTxnCode() == 1 && BaseActivity.getTransactionType() == 1 &&
                                            Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("5")) {
                                        intent = new Intent(context, UICardPresentScreen.class);
                                    } else {
                                        intent = new Intent(context, BreakUpActivity.class);
                                    }
                                } else {
                                    setTipAmount("");
                                    if (!getTransactionTitle().equals("REFUND")) {
                                        setTipLine("1");
                                    }

                                    // With a fee type other than "5", a break-up step is chosen
                                    // when (a fee is available and no fee amount is set yet) or
                                    // tax is enabled or a fee amount is set, since && binds
                                    // tighter than ||. Among those, allowed tax removal or price
                                    // adjustment opens BreakUpActivity in spin mode and
                                    // AdjustPriceActivity otherwise. For example, tax enabled with
                                    // neither removal nor adjustment allowed gives
                                    // BreakUpActivity.
                                    if (!Utils.checkStringValue(feeManager.getFeeType()) || !feeManager.getFeeType().equalsIgnoreCase("5")) {
                                        if (feeManager.feeIsAvailable() && !Utils.checkStringValue(BaseActivity.getFeeAmount())
                                                || TaxManager.getInstance().isTaxEnabled(tipObject) || Utils.checkStringValue(BaseActivity.getFeeAmount())) {
                                            if (TaxManager.getInstance().canRemoveTax(tipObject) || feeManager.canAdjustPrice()) {
                                                if (BaseActivity.getSpinMode()) {
                                                    intent = new Intent(context, BreakUpActivity.class);
                                                } else {
                                                    intent = new Intent(context, AdjustPriceActivity.class);
                                                }

                                            } else {
                                                intent = new Intent(context, BreakUpActivity.class);
                                            }


                                        } else {
                                            intent = new Intent(context, UICardPresentScreen.class);
                                        }
                                    } else {
                                        intent = new Intent(context, UICardPresentScreen.class);
                                    }

                                }
                                activity.startActivityForResult(intent, 2);
                            } else {
                                if (Utils.isValidAmount(tipAmountReceived)) {
                                    setTipAmount(Constants.DOLLAR_SIGN + tipAmountReceived);
                                    setTipLine("0");
                                    if (BaseActivity.getTxnCode() == 1 && BaseActivity.getTransactionType() == 1 &&
                                            Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("5")) {
                                        intent = new Intent(context, UICardPresentScreen.class);
                                    } else {
                                        intent = new Intent(context, BreakUpActivity.class);
                                    }
                                } else {
                                    setTipLine("1");

                                    if (!Utils.checkStringValue(feeManager.getFeeType()) || !feeManager.getFeeType().equalsIgnoreCase("5")) {
                                        if (feeManager.feeIsAvailable() && !Utils.checkStringValue(BaseActivity.getFeeAmount())
                                                || TaxManager.getInstance().isTaxEnabled(tipObject) || Utils.checkStringValue(BaseActivity.getFeeAmount())) {
                                            intent = Utils.getBreakUpScreenIntent(context, feeManager, tipObject);
                                        } else {
                                            intent = new Intent(context, UICardPresentScreen.class);
                                        }
                                    } else {
                                        intent = new Intent(context, UICardPresentScreen.class);
                                    }

                                }
                                activity.startActivityForResult(intent, 2);
                            }


                        } else {
                            if (Utils.isValidAmount(tipAmountReceived)) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("error_code", "16");
                                    jsonObject.put("message", R.string.tip_disable_content);
                                    MyViewModel.getInstance().setTransactionFailed(jsonObject);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (getReversal() == 0) {
                                    clearTransactionDetails();
                                }
                            } else {
                                setTipLine("0");
                                // Transaction type 2 goes to the break-up screen when it has a fee
                                // amount, tax, cash back, or a debit-applicable fee. Otherwise,
                                // with fee type not "5", the test is (type not 2 and fee available
                                // and no fee amount yet) or fee amount set or tax enabled or type
                                // 3. For example, type 3 with no fee and no tax still reaches the
                                // break-up screen.
                                if (getTransactionType() == 2 && (Utils.isValidAmount(getFeeAmount()) || TaxManager.getInstance()
                                        .isTaxEnabled(tipObject) || isCashBackEnabled() || feeManager.feeApplicableForDebit())) {
                                    intent = Utils.getBreakUpScreenIntent(BoardingActivity.this, feeManager, tipObject);

                                } else {
                                    if (!Utils.checkStringValue(feeManager.getFeeType()) || !feeManager.getFeeType().equalsIgnoreCase("5")) {
                                        if (getTransactionType() != 2 && (feeManager.feeIsAvailable() && !Utils.checkStringValue(BaseActivity.getFeeAmount()))
                                                || Utils.checkStringValue(BaseActivity.getFeeAmount()) || TaxManager.getInstance().isTaxEnabled(tipObject) || getTransactionType() == 3) {

                                            intent = Utils.getBreakUpScreenIntent(BoardingActivity.this, feeManager, tipObject);
                                        } else {
                                            intent = new Intent(BoardingActivity.this, UICardPresentScreen.class);
                                        }
                                    } else {
                                        intent = new Intent(BoardingActivity.this, UICardPresentScreen.class);
                                    }


                                }
                                activity.startActivityForResult(intent, 2);

                            }

                        }
                    } else {
                        if (!Utils.checkStringValue(feeManager.getFeeType()) || !feeManager.getFeeType().equalsIgnoreCase("5")) {
                            if ((feeManager.feeIsAvailable() && !Utils.checkStringValue(getFeeAmount()))
                                    || Utils.checkStringValue(getFeeAmount())) {
                                intent = new Intent(BoardingActivity.this, BreakUpActivity.class);
                            } else {
                                intent = new Intent(BoardingActivity.this, UICardPresentScreen.class);
                            }
                        } else {
                            intent = new Intent(BoardingActivity.this, UICardPresentScreen.class);
                        }

                        activity.startActivityForResult(intent, 2);
                    }
                } else {
                    Intent intent = new Intent(context, UICardPresentScreen.class);
                    activity.startActivityForResult(intent, 2);
                }

            }

        });

    }

    /**
     * Loads tip settings and, when tax is enabled, stores both tax labels and recomputes local and
     * state tax on amountWithDiscount unless that tax was removed. Each value is String.valueOf of
     * a double passed to Utils.getFormattedStringNumber. The Tip found is kept in the tipObject
     * field. With tax disabled or no Tip found, the shared tax values are left unchanged.
     */
    public void calculateTaxData(double amountWithDiscount, double totalAmount) {
        TipManager.getInstance().getTipDataFromDB(this, dao, data -> {
            if (data instanceof Tip) {
                tipObject = (Tip) data;

                if (TaxManager.getInstance().isTaxEnabled(tipObject)) {

                    setLocalTaxLabel(TaxManager.getInstance().getLocalTaxLabel(tipObject));
                    setStateTaxLabel(TaxManager.getInstance().getStateTaxLabel(tipObject));

                    // Without braces, each if governs only the single statement after it, so each
                    // removal flag guards only its own tax setter.
                    if (!isLocalTaxRemoved)

                        setLocalTax(Utils.getFormattedStringNumber(String.valueOf(TaxManager.getInstance()
                                .getLocalTax(tipObject, amountWithDiscount))));

                    if (!isStateTaxRemoved)

                        setStateTax(Utils.getFormattedStringNumber(String.valueOf(TaxManager.getInstance()
                                .getStateTax(tipObject, amountWithDiscount))));


                }
            }

        });


    }

    /**
     * Dispatches on requestCode: 2 and 24 produce a transaction result, 10001 completes
     * registration, 26 batch, 3 tip adjust, 1 and 1007 recent transactions. resultCode matters
     * only for 10001. Any other request code is logged and ignored, and the activity stays open.
     * An exception from any branch is logged and finishes the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Utils.logPrint('E', "IntentCatcher-requestCode-" + requestCode + "-resultCode-" + resultCode);
        try {
            if (requestCode == 2 || requestCode == 24) {

                try {

                    // The outcome is read from shared BaseActivity state; the returned Intent is
                    // only passed to super and never inspected here.
                    String rspCode = getRSPCode();
                    String displayMsg = getDisplayMsg();
                    if (Utils.checkStringValue(rspCode)) {
                        // Response "00" posts the full approved payload from
                        // getTransactionResponseData, which can be null if assembling it threw.
                        if (rspCode.equalsIgnoreCase("00")) {
                            JSONObject jsonObject = getTransactionResponseData();
                            MyViewModel.getInstance().setTransactionSuccess(jsonObject);
                        } else if (rspCode.equalsIgnoreCase("001")) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("SPL_code", "31");
                            jsonObject.put("message", displayMsg);
                            String status = getInvoiceList().get(0).getStatus();
                            jsonObject.put("status", status);
                            if ("success".equalsIgnoreCase(status)) {
                                jsonObject.put("Invoice_no", getInvoiceList().get(0).getInvoiceNumber());
                                jsonObject.put("amount", getInvoiceList().get(0).getAmount());
                                jsonObject.put("txn_Id", getInvoiceList().get(0).getTransactionId());
                                jsonObject.put("expiresOn", getInvoiceList().get(0).getExpiresOn());
                                jsonObject.put("createdAt", getInvoiceList().get(0).getCreatedAt());

                                if (getInvoiceList().get(0).getConsumer_to_invoice() != null) {
                                    jsonObject.put("consumer_id", getInvoiceList().get(0).getConsumer_to_invoice().getConsumerId());
                                    jsonObject.put("consumer_email", getInvoiceList().get(0).getConsumer_to_invoice().getEmail());
                                    jsonObject.put("consumer_ph_no", getInvoiceList().get(0).getConsumer_to_invoice().getPhone());
                                }

                                if (getInvoiceList().get(0).getTxbase_to_invoice() != null) {
                                    jsonObject.put("cardLast4Digit", getInvoiceList().get(0).getTxbase_to_invoice().getCardLast4Digit());
                                    jsonObject.put("card_type", getInvoiceList().get(0).getTxbase_to_invoice().getCardType());
                                    jsonObject.put("c_Fee", getInvoiceList().get(0).getTxbase_to_invoice().getCustomFee());
                                    jsonObject.put("Tips", getInvoiceList().get(0).getTxbase_to_invoice().getTips());
                                    jsonObject.put("L_Tax", getInvoiceList().get(0).getTxbase_to_invoice().getLocalTax());
                                    jsonObject.put("S_TAx", getInvoiceList().get(0).getTxbase_to_invoice().getStateTax());
                                }

                            }
                            MyViewModel.getInstance().setTransactionSuccess(jsonObject);
                        } else {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("error_code", "20");
                            jsonObject.put("message",
                                    Utils.checkStringValue(displayMsg) ? displayMsg : "Transaction Failed");
                            MyViewModel.getInstance().setTransactionFailed(jsonObject);
                        }

                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("error_code", "21");
                        jsonObject.put("message",
                                Utils.checkStringValue(displayMsg) ? displayMsg : "Transaction Cancelled");

                        MyViewModel.getInstance().setTransactionFailed(jsonObject);
                    }
                } finally {
                    // This finally ensures SigService is started if it is not already running. The
                    // nested finally then clears the shared transaction details and finishes, even
                    // if building the payload or starting the service threw.
                    try {
                        if (!isSignatureServiceRunning()) {
                            Utils.logPrint('E', "SigService not started");
                            startService(new Intent(context, SigService.class));
                        } else {
                            Utils.logPrint('E', "SigService already started");
                        }
                    } finally {
                        clearTransactionDetails();
                        finishActivity();
                    }

                }

            } else if (requestCode == 10001) {
                if (resultCode == 10003) {
                    setRegisterErrorData(15, "TPN is not Configured");
                } else if (resultCode == 10002) {
                    sendTpnSuccessResponse();
                } else {
                    finishActivity();
                }
            } else {
                // Each of these senders clears the shared details and finishes in its own finally
                // block.
                if (requestCode == 26) {
                    sendBatchResponse();
                } else if (requestCode == 3) {
                    sendTipResponse();
                } else if (requestCode == 1007 || requestCode == 1) {
                    sendRecentTxnResponse();
                }
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            finishActivity();
        }


    }

    /**
     * Returns the shared transaction result string parsed as a JSONObject, or null when parsing
     * throws for any reason, such as absent or malformed text; the local jsonObject is only
     * logged.
     */
    private JSONObject getTipResponseData() {
        JSONObject jsonObject = new JSONObject();

        try {

            JSONObject transactionResultObject = new JSONObject(BaseActivity.getTransactionResult());

            Utils.logPrint('I',"transactionResultObject122:::"+ transactionResultObject);
            Utils.logPrint('I',"jsonObject122:::"+ jsonObject);

            return transactionResultObject;


        } catch (JSONException e) {
            Utils.logPrint('I',"JSONException::::-----"+ e.getMessage());
        }
        catch (Exception e){
            Utils.logPrint('I',"Exception::::-----"+ e.getMessage());
        }

        return null;
    }


    /**
     * Returns the status and invoice number of the first invoice, or null when the list is empty
     * or any step throws.
     */
    private JSONObject getRecentTxnResponseData() {
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("status", getInvoiceList().get(0).getStatus());
            jsonObject.put("invoice_number", getInvoiceList().get(0).getInvoiceNumber());

            return jsonObject;


        } catch (JSONException e) {
            Utils.logPrint('I',"JSONException::::-----"+ e.getMessage());
        }
        catch (Exception e){
            Utils.logPrint('I',"Exception::::-----"+ e.getMessage());
        }

        return null;
    }

    /**
     * Builds the approved batch payload from shared BaseActivity fields; status is fixed to
     * "Approved" because sendBatchResponse calls this only for response code "00".
     */
    private JSONObject getBatchResponseData() {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("status", "Approved");
            jsonObject.put("last_4_digits", getCardLast4digits());
            jsonObject.put("transaction_title", getDisplayMsg());
            jsonObject.put("transaction_type", getTransactionType());
            jsonObject.put("transaction_mode", getTransactionMode());
            jsonObject.put("transaction_id", getTransactionID());
            jsonObject.put("rrn", getRRNCode());
            jsonObject.put("invoice_no", getInvoiceNumber());
            jsonObject.put("BatchNum", getBatchNumber());
            jsonObject.put("card_type", getCardType());
            jsonObject.put("mask_pan", getCardMaskPan());

            jsonObject.put("date", getCurrentDate());
            jsonObject.put("time", getCurrentTime());

            return jsonObject;

        } catch (JSONException e) {
            Utils.logPrint('I',"JSONException::::-----"+ e.getMessage());
        }
        catch (Exception e){
            Utils.logPrint('I',"Exception::::-----"+ e.getMessage());
        }

        return null;
    }

    /**
     * Assembles the approved-sale JSON from shared state: identifiers and amounts, nested tip, tax
     * and fee objects, the optional unmasked PAN, date, time and approval code, the raw
     * transaction result and, when requested, the receipts. Any exception, including one from
     * getReceiptsData or malformed transactionResult text, makes it return null, and
     * onActivityResult posts that null as the success payload.
     */
    private JSONObject getTransactionResponseData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "Approved");
            jsonObject.put("last_4_digits", getCardLast4digits());
            // transaction_title reports ADMINISTRATIVE_TXN for administrative sales, although
            // handleTransactionType stored the shared title as SALE.
            if (isAdministrativeTransaction()) {
                jsonObject.put("transaction_title", "ADMINISTRATIVE_TXN");
            } else {
                jsonObject.put("transaction_title", getTransactionTitle());
            }
            jsonObject.put("transaction_type", getTransactionType());
            jsonObject.put("transaction_mode", getTransactionMode());
            jsonObject.put("transaction_id", getTransactionID());
            jsonObject.put("rrn", getRRNCode());
            jsonObject.put("invoice_no", getInvoiceNumber());

            // amount_paid and actual_amount both carry getActualAmount; sum_amount carries the
            // summed amount, which each entry path in this class starts at the same value.
            jsonObject.put("amount_paid", getActualAmount());
            jsonObject.put("sum_amount", getSummedAmount());

            jsonObject.put("actual_amount", getActualAmount());
            jsonObject.put("card_type", getCardType());
            jsonObject.put("mask_pan", getCardMaskPan());

            Tip tip = BaseActivity.getTipObject();

            JSONObject tip_object = new JSONObject();
            // tip_object is put into jsonObject before is_tip_enabled is added; org.json keeps the
            // nested object's reference, so the later put still appears in the output.
            tip_object.put("tip_amount", getTipAmount());
            jsonObject.put("tip", tip_object);
            tip_object.put("is_tip_enabled", TipManager.getInstance().tipIsAvailable(tip));

            JSONObject taxes = new JSONObject();
            // Tax and tip enablement are read from BaseActivity.getTipObject, not from the
            // tipObject field that calculateTaxData fills.
            taxes.put("is_tax_enabled", TaxManager.getInstance().isTaxEnabled(tip));
            taxes.put("tax1_label", getStateTaxLabel());
            taxes.put("tax1_amount", getStateTax());
            taxes.put("tax2_label",getLocalTaxLabel());
            taxes.put("tax2_amount",getLocalTax());

            jsonObject.put("tax", taxes);

            JSONObject fee = new JSONObject();

            // These fee flags come from the field FeeManager created in onCreate, not from the
            // local one that checkTipDataAvailable used when choosing screens.
            fee.put("is_fee_enabled", feeManager.feeIsAvailable());
            fee.put("disclose_fee_to_customer", feeManager.showFeeLabel());
            fee.put("is_fee_removed_by_merchant", BreakUpManager.getInstance().canRemoveFee(feeManager));
            fee.put("fee_amount", getFeeAmount());
            fee.put("fee_base", getBaseFee());
            fee.put("tip_fee", getTipFee());
            fee.put("tax1_fee",getStateTaxFee());
            fee.put("tax2_fee",getLocalTaxFee());
            fee.put("fee_label", getFeeLabel());

            jsonObject.put("fee", fee);

            // un_masked_pan appears only when a value is set; checkTipDataAvailable asks for it
            // whenever administrative transactions are enabled.
            if(Utils.checkStringValue(getUnMaskedPan())) {
                jsonObject.put("un_masked_pan",getUnMaskedPan());
            }

            jsonObject.put("date", getCurrentDate());
            jsonObject.put("time", getCurrentTime());
            jsonObject.put("approval_code", getAppCode());

            // transactionResult is nested as a parsed object; malformed text throws JSONException,
            // and the whole method then returns null.
            if (Utils.checkStringValue(BaseActivity.getTransactionResult()))
                jsonObject.put("transactionResult", new JSONObject(BaseActivity.getTransactionResult()));

            if (isReceiptsNeeded) {
                ReceiptsData receiptsData = getReceiptsData();
                jsonObject.put("customer", receiptsData.getCustomerReceipt());
                jsonObject.put("merchant", receiptsData.getMerchantReceipt());
            }
            jsonObject.put("sdk_version","7011");

            return jsonObject;

        } catch (JSONException e) {
            Utils.logPrint('I',"JSONException::::-----"+ e.getMessage());
        }
        catch (Exception e){
            Utils.logPrint('I',"Exception::::-----"+ e.getMessage());
        }

        return null;
    }

    /**
     * Scans the running services for one whose class name equals SigService's; Integer.MAX_VALUE
     * asks for every entry so the limit never cuts the list short.
     */
    private boolean isSignatureServiceRunning() {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SigService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wrapper around finish used by most completion and failure paths in this class; some paths
     * call activity.finish directly instead.
     */
    private void finishActivity() {
        finish();
    }

    /**
     * Reports the batch screen's outcome: response "00" posts getBatchResponseData as success. Any
     * other or empty code posts a failure object whose key is "994" and whose value is the
     * message. Shared details are cleared and the activity finishes in the finally block, after
     * any catch has run.
     */
    private void sendBatchResponse() {
        try {
            String rspCode = getRSPCode();
            getDisplayMsg();
            if (Utils.checkStringValue(rspCode)) {
                if (rspCode.equalsIgnoreCase("00")) {

                    JSONObject jsonObject = getBatchResponseData();
                    MyViewModel.getInstance().setOnBatchViewSuccess(jsonObject);
                } else {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("994", "Unable to settle the batch, please try again later.");
                    MyViewModel.getInstance().setOnBatchViewFailed(jsonObject);
                }

            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("994", "Unable to settle the batch, please try again later.");
                MyViewModel.getInstance().setOnBatchViewFailed(jsonObject);
            }

        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            finishActivity();
        } finally {
            clearTransactionDetails();
            finishActivity();
        }

    }

    /**
     * Same shape for the tip-adjust screen: success posts the parsed shared transaction result
     * from getTipResponseData, and failures use the key "995". Any exception, not only
     * JSONException, is logged before the finally clears the details and finishes.
     */
    private void sendTipResponse() {
        try {
            String rspCode = getRSPCode();
            getDisplayMsg();
            if (Utils.checkStringValue(rspCode)) {
                if (rspCode.equalsIgnoreCase("00")) {

                    JSONObject jsonObject = getTipResponseData();
                    MyViewModel.getInstance().setOnTipViewSuccess(jsonObject);
                } else {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("995", "Some of the Tip Adjust transactions failed. Please try again later.");
                    MyViewModel.getInstance().setOnTipViewFailed(jsonObject);
                }

            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("995", "Some of the Tip Adjust transactions failed. Please try again later.");
                MyViewModel.getInstance().setOnTipViewFailed(jsonObject);
            }



        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } finally {
            clearTransactionDetails();
            finishActivity();
        }

    }

    /**
     * Here "001", not "00", is the success code. The payload matches the invoice summary that
     * onActivityResult builds for "001", and other codes post a failure keyed "997". An empty
     * invoice list throws, is logged, and the finally still clears and finishes.
     */
    private void sendRecentTxnResponse() {
        try {
            String rspCode = getRSPCode();
            String displayMsg = getDisplayMsg();
            if (Utils.checkStringValue(rspCode)) {
                if (rspCode.equalsIgnoreCase("001")) {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("SPL_code", "31");
                    jsonObject.put("message", displayMsg);
                    String status = getInvoiceList().get(0).getStatus();
                    jsonObject.put("status", status);
                    if ("success".equalsIgnoreCase(status)) {
                        jsonObject.put("Invoice_no", getInvoiceList().get(0).getInvoiceNumber());
                        jsonObject.put("amount", getInvoiceList().get(0).getAmount());
                        jsonObject.put("txn_Id", getInvoiceList().get(0).getTransactionId());
                        jsonObject.put("expiresOn", getInvoiceList().get(0).getExpiresOn());
                        jsonObject.put("createdAt", getInvoiceList().get(0).getCreatedAt());

                        if (getInvoiceList().get(0).getConsumer_to_invoice() != null) {
                            jsonObject.put("consumer_id", getInvoiceList().get(0).getConsumer_to_invoice().getConsumerId());
                            jsonObject.put("consumer_email", getInvoiceList().get(0).getConsumer_to_invoice().getEmail());
                            jsonObject.put("consumer_ph_no", getInvoiceList().get(0).getConsumer_to_invoice().getPhone());
                        }

                        if (getInvoiceList().get(0).getTxbase_to_invoice() != null) {
                            jsonObject.put("cardLast4Digit", getInvoiceList().get(0).getTxbase_to_invoice().getCardLast4Digit());
                            jsonObject.put("card_type", getInvoiceList().get(0).getTxbase_to_invoice().getCardType());
                            jsonObject.put("c_Fee", getInvoiceList().get(0).getTxbase_to_invoice().getCustomFee());
                            jsonObject.put("Tips", getInvoiceList().get(0).getTxbase_to_invoice().getTips());
                            jsonObject.put("L_Tax", getInvoiceList().get(0).getTxbase_to_invoice().getLocalTax());
                            jsonObject.put("S_TAx", getInvoiceList().get(0).getTxbase_to_invoice().getStateTax());
                        }

                    }
                    MyViewModel.getInstance().setOnRecentTxnSuccess(jsonObject);
                } else {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("997", "Unable to fetch recent transactions. Please try again later.");
                    MyViewModel.getInstance().setOnRecentTxnFailed(jsonObject);
                }

            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("997", "Unable to fetch recent transactions. Please try again later.");
                MyViewModel.getInstance().setOnRecentTxnFailed(jsonObject);
            }



        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } finally {
            clearTransactionDetails();
            finishActivity();
        }

    }

    /**
     * Creates a new session with a random UUID as its key and the current time in milliseconds, as
     * a decimal string, as its date. In the background it deletes all UserSdk rows, inserts the
     * new one if the count is then zero, and passes the object to onPostExecute through the task's
     * data slot. There the values are copied into a DvPayResponse, posted as registration success,
     * and the activity finishes. Any failure posts error 17.
     */
    private void sendTpnSuccessResponse() {
        try {

            DvPayResponse dvPayResponse = new DvPayResponse();
            dvPayResponse.setMessage("Device Registered Successfully");

            String sessionId = UUID.randomUUID().toString();
            String sessionTimeStamp = "" + Calendar.getInstance().getTimeInMillis();

            MyAsyncTask myAsyncTask = new MyAsyncTask();
            myAsyncTask.setAsyncInterface(new AsyncTaskListener() {
                @Override
                public void onPreExecute() {
                    Utils.logPrint('E', "UserSdk on pre execute----");
                }

                @Override
                public void onDoInBackGround() {

                    // Deleting first keeps at most this one session row when the insert below
                    // runs.
                    dao.deleteAllUserSdk();

                    UserSdk userSdk = new UserSdk();
                    userSdk.setSessionId(sessionId);
                    // 86400000 ms is 24 hours: 24 × 60 × 60 × 1000.
                    userSdk.setSessionExpireTime("86400000");
                    userSdk.setSessionDate(sessionTimeStamp);
                    userSdk.setEcomAuthToken(eCOMAuthToken);

                    // The count is taken after deleteAllUserSdk, so the insert runs when the
                    // delete left no rows; a non-zero count skips the insert, but the new session
                    // is still reported to the caller.
                    int count = dao.getUserSdkCount();
                    Utils.logPrint('E', "UserSdk COUNT----" + count);

                    if (count == 0) {
                        dao.insertUserSDK(userSdk);
                    }

                    // setData hands the object to onPostExecute, which reads it back with getData;
                    // anything other than a UserSdk there leads to error 17.
                    myAsyncTask.setData(userSdk);
                }

                @Override
                public void onPostExecute() {

                    try {
                        Object object = myAsyncTask.getData();

                        if (object instanceof UserSdk) {
                            UserSdk userSdk = (UserSdk) object;
                            dvPayResponse.setSessionId(userSdk.getSessionId());
                            dvPayResponse.setSessionExpireTime(userSdk.getSessionExpireTime());
                            dvPayResponse.setSessionDate(userSdk.getSessionDate());
                            dvPayResponse.setEcomAuthToken(userSdk.getEcomAuthToken());

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("message", dvPayResponse.getMessage());
                            jsonObject.put("session_key", dvPayResponse.getSessionId());
                            jsonObject.put("session_expire_time", dvPayResponse.getSessionExpireTime());
                            jsonObject.put("session_date", dvPayResponse.getSessionDate());
                            jsonObject.put("ecomAuthToken", dvPayResponse.getEcomAuthToken());

                            // Only the DvPayResponse object is posted; finishActivity follows so
                            // the caller regains control after the session is saved.
                            MyViewModel.getInstance().setRegisterSuccess(dvPayResponse);
                            finishActivity();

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
     * Continues registration after the location permission request. A request code other than 1004
     * goes straight to the TPN check. For 1004, a grant proceeds, and so does a denial the
     * platform reports as needing no rationale; a denial with rationale asks again through
     * checkForLocationPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Utils.logPrint('E', "SPLASH-PERMISSION-requestCode-" + requestCode);

        if (requestCode != 1004) {
            checkForMerchantTPN();
        } else {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                checkForMerchantTPN();
            } else {

                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_FINE_LOCATION")) {

                    // The flow proceeds without the permission once
                    // shouldShowRequestPermissionRationale returns false, which the platform does
                    // after the user turns off further prompts.
                    checkForLocationPermission();

                } else {

                    checkForMerchantTPN();
                }
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Builds matching merchant and customer receipts in the markup tags used here (<L>, <R>, <C>,
     * <B>, <BR/>, <IMG>) from shared BaseActivity fields and, in spin mode, the buffered spin
     * JSON. Both copies share the headers, body, amount lines and the App Name, AID, TVR and TSI
     * lines. Only the merchant copy carries the cardholder agreement text and name. Exceptions
     * propagate to getTransactionResponseData.
     */
    private ReceiptsData getReceiptsData() throws Exception {

        JSONObject spinJsonObject = null;

        // The spin buffer is used only in spin mode; it supplies the reference id and any extra
        // receipt text appended at the end.
        if (BaseActivity.getSpinMode() && LocalSpinConnector.spinBuffer != null) {
            spinJsonObject = LocalSpinConnector.spinBuffer;
        }


        // Date and time from Utils act as defaults with dashes replaced by slashes; the shared
        // date and time override them below whenever those are set.
        String date = Utils.getCurrentDate().replace("-", "/");
        String time = Utils.getCurrentTime();
        String transactionType = BaseActivity.getTransactionTitle();
        String traceNo = BaseActivity.getInvoiceNumber();
        String batchNo = BaseActivity.getBatchNumber();
        String cardType = BaseActivity.getCardType();
        String rrn = BaseActivity.getRRNCode();
        String refId = "";

        if (spinJsonObject != null && spinJsonObject.has(SpinConstants.refId)) {
            refId = spinJsonObject.getString(SpinConstants.refId);
        }

        String amount = BaseActivity.getSummedAmount();

        String cardNo = "";
        // The shared masked PAN is masked again through Utils.maskNumber; an unset PAN leaves the
        // card number blank.
        if (Utils.checkStringValue(BaseActivity.getCardMaskPan())) {
            cardNo = Utils.maskNumber(BaseActivity.getCardMaskPan());
        }

        String status;
        // Response "00" or "85" prints APPROVED; anything else, including an unset code, prints
        // Canceled.
        if (Utils.checkStringValue(BaseActivity.getRSPCode()) && (BaseActivity.getRSPCode().equalsIgnoreCase("00") || BaseActivity.getRSPCode().equalsIgnoreCase("85"))) {
            status = "APPROVED";
        } else {
            status = "Canceled";
        }

        String transMode = "";
        if (Utils.checkStringValue(BaseActivity.getTransactionMode())) {
            // Integer.parseInt throws NumberFormatException for a non-numeric mode. That
            // propagates through the throws clause and makes getTransactionResponseData return
            // null. Numeric values outside 1 to 4 leave the mode blank.
            int transactionMode = Integer.parseInt(BaseActivity.getTransactionMode());
            if (transactionMode == 1) {
                transMode = "Swipe";
            } else if (transactionMode == 2) {
                transMode = "Chip";
            } else if (transactionMode == 3) {
                transMode = "Contactless";
            } else if (transactionMode == 4) {
                transMode = "Manual";
            }
        }

        if (Utils.checkStringValue(BaseActivity.getCurrentDate()))
            date = BaseActivity.getCurrentDate().replace("-", "/");

        if (Utils.checkStringValue(BaseActivity.getCurrentTime()))
            time = BaseActivity.getCurrentTime();

        String authCode = "";
        if (Utils.checkStringValue(BaseActivity.getAppCode())) {
            authCode = BaseActivity.getAppCode();
        }

        String cardHolder = "";
        if (Utils.checkStringValue(BaseActivity.gethName())) {
            cardHolder = BaseActivity.gethName();
        }

        String base64Data;
        // The signature image is embedded only when a signature path is stored and pin-pad mode is
        // on; otherwise the src is a pair of double-quote characters.
        if (Utils.checkStringValue(BaseActivity.getSignaturePath()) && BaseActivity.getPinPadMode()) {
            base64Data = SignManager.getInstance().convertPathToBase64New(BaseActivity.getSignaturePath());
        } else {
            base64Data = "\"\"";

        }

        Utils.logPrint('I', "encodedSign:::" + base64Data);


        StringBuilder merchantReceipt = new StringBuilder();
        StringBuilder customerReceipt = new StringBuilder();
        // Each of the four headers is printed bold and centred only when set; header 1 is preceded
        // and header 4 followed by a line break, framing the header block.
        if (Utils.checkStringValue(BaseActivity.getHeader1())) {

            merchantReceipt.append("<BR/><B><C>").append(BaseActivity.getHeader1()).append("</C></B>");
            customerReceipt.append("<BR/><B><C>").append(BaseActivity.getHeader1()).append("</C></B>");
        }

        if (Utils.checkStringValue(BaseActivity.getHeader2())) {
            merchantReceipt.append("<B><C>").append(BaseActivity.getHeader2()).append("</C></B>");
            customerReceipt.append("<B><C>").append(BaseActivity.getHeader2()).append("</C></B>");
        }

        if (Utils.checkStringValue(BaseActivity.getHeader3())) {
            merchantReceipt.append("<B><C>").append(BaseActivity.getHeader3()).append("</C></B>");
            customerReceipt.append("<B><C>").append(BaseActivity.getHeader3()).append("</C></B>");
        }
        if (Utils.checkStringValue(BaseActivity.getHeader4())) {
            merchantReceipt.append("<B><C>").append(BaseActivity.getHeader4()).append("</C></B><BR/>");
            customerReceipt.append("<B><C>").append(BaseActivity.getHeader4()).append("</C></B><BR/>");
        }
        merchantReceipt.append("<IMG src=").append(base64Data).append("/><BR/><L>").append(date).append("</L><R>").append(time)
                .append("</R><BR/><BR/><B><C>").append(transactionType.toUpperCase()).append("</C></B><BR/><BR/><L>Trans Number:</L><R>")
                .append(traceNo).append("</R><BR/><L>Batch #:</L><R>").append(batchNo).append("</R><BR/><BR/><L>").append(cardType)
                .append("</L><R>").append(transMode).append("</R><BR/><L>").append(cardNo).append("</L><R>**/**</R><BR/><L>Reference Id:</L><R>").append(refId).append("</R><BR/><BR/>");
        customerReceipt.append("<IMG src=").append(base64Data).append("/><BR/><L>").append(date).append("</L><R>").append(time)
                .append("</R><BR/><BR/><B><C>").append(transactionType.toUpperCase()).append("</C></B><BR/><BR/><L>Trans Number:</L><R>")
                .append(traceNo).append("</R><BR/><L>Batch #:</L><R>").append(batchNo).append("</R><BR/><BR/><L>").append(cardType)
                .append("</L><R>").append(transMode).append("</R><BR/><L>").append(cardNo).append("</L><R>**/**</R><BR/><L>Reference Id:</L><R>").append(refId).append("</R><BR/><BR/>");

        // Transaction type 3 adds a Benefit line: Cash when the title equals "EBT CASH" ignoring
        // case, Food for any other title.
        if (BaseActivity.getTransactionType() == 3) {
            if (BaseActivity.getTransactionTitle().equalsIgnoreCase("EBT CASH")) {
                merchantReceipt.append("<L>Benefit:</L><R>Cash</R><BR/>");
                customerReceipt.append("<L>Benefit:</L><R>Cash</R><BR/>");
            } else {
                merchantReceipt.append("<L>Benefit:</L><R>Food</R><BR/>");
                customerReceipt.append("<L>Benefit:</L><R>Food</R><BR/>");
            }
        }

        // Each amount line folds in its matching fee share: base amount plus base fee, tip plus
        // tip fee, and each tax plus its tax fee. For example, an actual amount of 10.00 with a
        // base fee of 0.35 prints whatever prepareDisplayAmount makes of 10.35.
        if (Utils.isValidAmount(BaseActivity.getActualAmount())) {
            merchantReceipt.append("<L>Base Amount:</L><R>").append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getActualAmount()) + Utils.getDoubleValue(String.valueOf(getBaseFee())))).append("</R><BR/>");
            customerReceipt.append("<L>Base Amount:</L><R>").append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getActualAmount()) + Utils.getDoubleValue(String.valueOf(getBaseFee())))).append("</R><BR/>");
        }
        if (Utils.isValidAmount(BaseActivity.getTipAmount())) {
            merchantReceipt.append("<L>Tip:</L><R>").append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getTipAmount()) + Utils.getDoubleValue(String.valueOf(getTipFee())))).append("</R><BR/>");
            customerReceipt.append("<L>Tip:</L><R>").append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getTipAmount()) + Utils.getDoubleValue(String.valueOf(getTipFee())))).append("</R><BR/>");
        }

        // The fee line uses the configured fee label when one exists and the word Fee otherwise;
        // the fee amount is printed as is, with nothing added.
        if (Utils.isValidAmount(BaseActivity.getFeeAmount())) {
            if (Utils.checkStringValue(BaseActivity.getFeeLabel())) {
                merchantReceipt.append("<L>").append(getFeeLabel()).append(":</L><R>").append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getFeeAmount()))).append("</R><BR/>");
                customerReceipt.append("<L>").append(getFeeLabel()).append(":</L><R>").append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getFeeAmount()))).append("</R><BR/>");
            } else {
                merchantReceipt.append("<L>Fee:</L><R>").append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getFeeAmount()))).append("</R><BR/>");
                customerReceipt.append("<L>Fee:</L><R>").append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getFeeAmount()))).append("</R><BR/>");
            }
        }

        if (Utils.isValidAmount(BaseActivity.getCashAdvance())) {
            merchantReceipt.append("<L>Cash Back:</L><R>").append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getCashAdvance()))).append("</R><BR/>");
            customerReceipt.append("<L>Cash Back:</L><R>").append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getCashAdvance()))).append("</R><BR/>");
        }

        if (Utils.isValidAmount(BaseActivity.getStateTax())) {
            merchantReceipt.append("<L>").append(BaseActivity.getStateTaxLabel()).append(":</L><R>").append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getStateTax()) + Utils.getDoubleValue(String.valueOf(getStateTaxFee())))).append("</R><BR/>");
            customerReceipt.append("<L>").append(BaseActivity.getStateTaxLabel()).append(":</L><R>").append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getStateTax()) + Utils.getDoubleValue(String.valueOf(getStateTaxFee())))).append("</R><BR/>");
        }

        if (Utils.isValidAmount(BaseActivity.getLocalTax())) {
            merchantReceipt.append("<L>").append(BaseActivity.getLocalTaxLabel()).append(":</L><R>").append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getLocalTax()) + Utils.getDoubleValue(String.valueOf(getLocalTaxFee())))).append("</R><BR/>");
            customerReceipt.append("<L>").append(BaseActivity.getLocalTaxLabel()).append(":</L><R>").append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getLocalTax()) + Utils.getDoubleValue(String.valueOf(getLocalTaxFee())))).append("</R><BR/>");
        }

        // The discount is printed as a minus sign followed by the formatted value, under its
        // discount label.
        if (Utils.isValidAmount(BaseActivity.getDiscValue())) {
            merchantReceipt.append("<L>").append(getDiscLabel()).append(":</L><R>-").append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getDiscValue()))).append("</R><BR/>");
            customerReceipt.append("<L>").append(getDiscLabel()).append(":</L><R>-").append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getDiscValue()))).append("</R><BR/>");
        }

        // Total prints the summed amount string exactly as stored, prefix included, rather than a
        // sum of the lines above.
        merchantReceipt.append("<L>Total:</L><R>").append(amount).append("</R><BR/><BR/><L>Resp:</L><R>")
                .append(status).append("</R><BR/><L>Code:</L><R>").append(authCode).append("</R><BR/><L>Ref #:</L><R>").append(rrn).append("</R><BR/>");
        customerReceipt.append("<L>Total:</L><R>").append(amount).append("</R><BR/><BR/><L>Resp:</L><R>")
                .append(status).append("</R><BR/><L>Code:</L><R>").append(authCode).append("</R><BR/><L>Ref #:</L><R>").append(rrn).append("</R><BR/>");

        // The host transaction id line ends with a double break; without it a single break keeps
        // the spacing before the application lines.
        if (Utils.checkStringValue(BaseActivity.getHostTxnId())) {
            merchantReceipt.append("<L>TransId #:</L><R>").append(BaseActivity.getHostTxnId()).append("</R><BR/><BR/>");
            customerReceipt.append("<L>TransId #:</L><R>").append(BaseActivity.getHostTxnId()).append("</R><BR/><BR/>");
        } else {
            merchantReceipt.append("<BR/>");
            customerReceipt.append("<BR/>");
        }


        // The application name, AID, TVR and TSI lines each appear only when their shared value is
        // set.
        if (Utils.checkStringValue(BaseActivity.getApplication_Name())) {
            merchantReceipt.append("<L>App Name:</L><R>").append(BaseActivity.getApplication_Name()).append("</R><BR/>");

            customerReceipt.append("<L>App Name:</L><R>").append(BaseActivity.getApplication_Name()).append("</R><BR/>");
        }

        if (Utils.checkStringValue(BaseActivity.getAid())) {
            merchantReceipt.append("<L>AID:</L><R>").append(BaseActivity.getAid()).append("</R><BR/>");

            customerReceipt.append("<L>AID:</L><R>").append(BaseActivity.getAid()).append("</R><BR/>");
        }

        if (Utils.checkStringValue(BaseActivity.getTvr())) {
            merchantReceipt.append("<L>TVR:</L><R>").append(BaseActivity.getTvr()).append("</R><BR/>");

            customerReceipt.append("<L>TVR:</L><R>").append(BaseActivity.getTvr()).append("</R><BR/>");
        }

        if (Utils.checkStringValue(BaseActivity.getTsi())) {
            merchantReceipt.append("<L>TSI:</L><R>").append(BaseActivity.getTsi()).append("</R><BR/>");

            customerReceipt.append("<L>TSI:</L><R>").append(BaseActivity.getTsi()).append("</R><BR/>");
        }

        // &apos; is the markup escape for the apostrophe in "cardholder's".
        merchantReceipt.append("<C>Cardholder acknowledges</C><BR/><C>receipt of goods and</C><BR/><C>obligations set forth</C><BR/><C>by the cardholder&apos;s</C>" +
                "<BR/><C>agreement with issuer.</C><BR/><BR/><B><C>")
                .append(cardHolder).append("</C></B><BR/><BR/><B><C>Merchant Copy</C></B><BR/>");
        // The customer copy gets only its copy label, without the agreement text or cardholder
        // name.
        customerReceipt.append("<BR/><B><C>Customer Copy</C></B><BR/>");

        // Extra receipt text from the spin buffer is appended to both copies after the copy label,
        // followed by two line breaks, only when the key exists and Utils.checkStringValue accepts
        // its value.
        if (spinJsonObject != null && spinJsonObject.has(SpinConstants.extReceiptData) && Utils.checkStringValue(spinJsonObject.getString(SpinConstants.extReceiptData))) {
            merchantReceipt.append(spinJsonObject.getString(SpinConstants.extReceiptData));
            customerReceipt.append(spinJsonObject.getString(SpinConstants.extReceiptData));

            merchantReceipt.append("<BR/><BR/>");
            customerReceipt.append("<BR/><BR/>");
        }
        // ReceiptsData takes the customer receipt first and the merchant receipt second.
        return new ReceiptsData(customerReceipt.toString(), merchantReceipt.toString());


    }


}
