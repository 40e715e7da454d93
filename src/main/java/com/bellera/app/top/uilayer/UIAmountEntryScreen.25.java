package com.bellera.app.top.uilayer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.spin.SpinManager;
import com.bellera.app.top.uilayer.spin.user_choice.UIUserChoiceListActivity;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.uilayer.tip.TipPageCallBack;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import org.json.JSONException;

/**
 * Handles requests read from LocalSpinConnector.spinBuffer: status lookup, settlement and
 * transaction-type dispatch. Each ends in a response through the connector or an error.
 */
public class UIAmountEntryScreen extends BaseActivity implements
        MyCallback, onFinalStatusListener, CalculatorFragmentListener {

    DAO dao = null;

    CommonAppPreference preference;
    private TransactionInfo transactionInfo;
    ProgressDialog progressDialog;
    Activity activity;

    boolean spinSettle = false;

    Boolean autoSettleFlag = false;


    /**
     * Held weakly, but localSpinConnector_obj keeps a strong reference to the same object, so
     * get() keeps returning the connector for as long as this activity holds that field.
     */
    WeakReference<LocalSpinConnector> localSpinConnector;
    LocalSpinConnector localSpinConnector_obj;
    Context context;


    // Runs the printer process, showing a progress dialog while printing.
    private void startPrintingProcess(final Context context) {
        // The dialog is created when printing starts and closed on success or failure.
        new SpinManager(new SpinManager.onPrinterListener() {
            @Override
            public void onPrintStarted() {
                progressDialog = new ProgressDialog(context);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null) {
                            Utils.logPrint('I', "((Activity)context).isFinishing():::" + ((Activity) context).isFinishing());
                            Utils.logPrint('I', "((Activity)context).isDestroyed():::" + ((Activity) context).isDestroyed());
                            // Skips showing the dialog once the activity is finishing or
                            // destroyed.
                            if (!activity.isFinishing() && !activity.isDestroyed())
                                progressDialog.initDialog(activity, context);
                        }
                    }
                });
            }

            @Override
            public void onSuccess() {
                if (progressDialog != null)
                    progressDialog.closeProgressDialog();
            }

            @Override
            public void onFailure(int errorCode) {
                if (progressDialog != null)
                    progressDialog.closeProgressDialog();
            }
        }).startPrinterProcess(context);

    }

    // Open the Activity for UserChoice
    private void openUserChoiceScreen() {
        // The result comes back with request code 2.
        startActivityForResult(new Intent(this, UIUserChoiceListActivity.class),
                2);


    }

    // Looks up a transaction by invoice number, or by reference id when no invoice number is given.
    private void processGetStatusReq() throws JSONException {
        // Must run first: it fills activity and context, which the dialog and callbacks below
        // dereference.
        initLocalSpinConnector();
        // A null buffer makes this method return without any response or error.
        if (LocalSpinConnector.spinBuffer != null) {
            if (LocalSpinConnector.spinBuffer.has(SpinConstants.refId)
                    || LocalSpinConnector.spinBuffer.has("InvNum")) {
                String refId = "";
                // setSpinRefId is called only when the buffer has the key. refId otherwise stays
                // "".
                if (LocalSpinConnector.spinBuffer.has(SpinConstants.refId)) {
                    refId = LocalSpinConnector.spinBuffer.getString(SpinConstants.refId);
                    setSpinRefId(refId);
                }
                String invNumber = "";
                // An empty InvNum counts as missing.
                if (LocalSpinConnector.spinBuffer.has("InvNum")
                        && Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString("InvNum"))) {
                    invNumber = LocalSpinConnector.spinBuffer.getString("InvNum");
                }
                // At least one identifier must be non-empty. A buffer whose keys hold only empty
                // values gets the invalid-reference error.
                if (Utils.checkStringValue(refId) || Utils.checkStringValue(invNumber)) {
                    // The dialog is created here but shown only from the UI-thread post, and only
                    // while the activity is alive. The close calls below may therefore reach a
                    // dialog that was never shown.
                    progressDialog = new ProgressDialog(context);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.logPrint('I', "showProgressDialog::::");
                            if (context != null && !activity.isDestroyed() && !activity.isFinishing())
                                progressDialog.initDialog(activity, context);

                        }
                    });
                    SpinManager spinManager = new SpinManager(new SpinManager.onStatusListener() {
                        @Override
                        public void onSuccess() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        Utils.logPrint('I', "closeProgressDialog::::");
                                        progressDialog.closeProgressDialog();
                                    }

                                }
                            });
                            // Runs on the listener's thread, not inside the UI-thread post above,
                            // so the response may go out before the dialog closes.
                            localSpinConnector.get().sendResponse(activity);
                            preference.putBoolean("spinAcceptFlag", true);
                        }

                        @Override
                        public void onFailure(String displayMsg, String rspMsg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.closeProgressDialog();
                                    }
                                }
                            });
                            // An "Unknown reference Id" reply (any case) is answered with a
                            // not-found response and counts as accepted, like a success. Every
                            // other failure is raised as an error.
                            if (Utils.checkStringValue(rspMsg) && rspMsg.equalsIgnoreCase("Unknown reference Id")) {
                                localSpinConnector.get().sendNotFoundResp(activity);
                                preference.putBoolean("spinAcceptFlag", true);
                            } else {
                                throwErrorMsg(displayMsg, rspMsg, true);
                            }
                        }

                        @Override
                        public void onTimeout() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null)
                                        progressDialog.closeProgressDialog();
                                }
                            });
                            throwErrorMsg(getString(R.string.txntimeout),
                                    Utils.getEnStringResource(context, R.string.txntimeout)
                                    , true);
                        }
                    });
                    // A non-empty invoice number takes precedence: the reference id is used for
                    // the lookup only when InvNum is missing or empty.
                    if (Utils.isNetWorkConnected()) {
                        if (Utils.checkStringValue(invNumber)) {
                            spinManager.getTxnFromServer(context, dao, invNumber, null);
                        } else {
                            spinManager.getTxnFromServerByRefId(context, dao, refId, null);
                        }
                    } else {
                        // With no network, only a toast is shown. No response or error is sent
                        // back through the connector.
                        Utils.showToastMsgInThread(context, context.getResources().getString(R.string.please_check_network_and_try_again));
                    }

                } else {
                    String displayMsg = getString(R.string.invaildRefId);
                    String rspMsg = Utils.getEnStringResource(context, R.string.invaildRefId);
                    throwErrorMsg(displayMsg, rspMsg, true);
                }
            } else {
                String displayMsg = getString(R.string.invaildRefId);
                String rspMsg = Utils.getEnStringResource(context, R.string.invaildRefId);
                throwErrorMsg(displayMsg, rspMsg, true);
            }
        }

    }

    /**
     * Both flags are set before prepareData runs.
     */
    private void processSettleReq() {
        spinSettle = true;
        autoSettleFlag = true;
        Utils.logPrint('I', "autoSettleFlag10:::" + autoSettleFlag);
        prepareData();
    }

    private void processTransTypeReq() throws JSONException {
        Utils.logPrint('I', "processTransTypeReq");

        initLocalSpinConnector();
        if (LocalSpinConnector.spinBuffer != null) {
            if (LocalSpinConnector.spinBuffer.has(SpinConstants.transType)) {
                String transType = LocalSpinConnector.spinBuffer.getString(SpinConstants.transType);
                // org.json getString throws JSONException when the key is absent, so every request
                // carrying transType must also carry paymentType, even Get and Void, or the
                // exception leaves this method.
                String paymentType = LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType);
                Utils.logPrint('I', "processTransTypeReq:::transType:::" + transType);
                Utils.logPrint('I', "processTransTypeReq:::paymentType:::" + paymentType);

                // Both default to "", so a missing transactionInfo or null field fails every
                // contains() check below and disables every type.
                final String[] enabledTxnTypes = {""};
                final String[] enabledCardTypes = {""};
                if (transactionInfo != null) {
                    if (transactionInfo.getTX_TYPE() != null) {
                        enabledTxnTypes[0] = transactionInfo.getTX_TYPE();
                    }
                    if (transactionInfo.getCARD_TYPE() != null) {
                        enabledCardTypes[0] = transactionInfo.getCARD_TYPE();
                    }
                }
                // Matching is case-sensitive. An unknown type prompts an error and clears the
                // transaction details.
                switch (transType) {
                    case "Get":
                        SpinManager.getInstance().processGetListReq(context, dao, new SpinManager.onGetListListener() {
                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        preference.putBoolean("spinAcceptFlag", true);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String displayStr, String rspStr) {
                                throwErrorMsgWithPrompt(displayStr, rspStr);
                            }
                        });
                        break;
                    case "TipAdjust":
                        // Goes ahead only when the stored record is a Tip and tipIsAvailable
                        // accepts it. Any other result, or an exception while processing, prompts
                        // an error and clears the transaction details.
                        TipManager.getInstance().getTipDataFromDB(UIAmountEntryScreen.this, dao, new TipPageCallBack() {
                            @Override
                            public void getData(Object object) {
                                if (object instanceof Tip) {
                                    Tip tip = (Tip) object;
                                    if (TipManager.getInstance().tipIsAvailable(tip)) {
                                        try {
                                            processTipAdjustReq();
                                        } catch (Exception ex) {
                                            Utils.logPrint('E', Utils.stackTraceToString(ex));
                                            throwErrorMsgWithPrompt(getString(R.string.unabletoprocessreq),
                                                    Utils.getEnStringResource(context, R.string.unabletoprocessreq));
                                            clearTransactionDetails();
                                        }
                                    } else {
                                        throwErrorMsgWithPrompt(getString(R.string.tip_disable_content),
                                                Utils.getEnStringResource(context, R.string.tip_disable_content));
                                        clearTransactionDetails();
                                    }
                                } else {
                                    throwErrorMsgWithPrompt(getString(R.string.tip_disable_content),
                                            Utils.getEnStringResource(context, R.string.tip_disable_content));
                                    clearTransactionDetails();
                                }
                            }
                        });

                        break;
                    // Capture and Ticket share one path, which needs transaction type 5 and card
                    // type 1 together.
                    case "Capture":
                    case "Ticket":
                        if (enabledTxnTypes[0].contains("5") && enabledCardTypes[0].contains("1")) {
                            processTicketReq();
                        } else {
                            // When both are missing, only the ticket message is shown.
                            if (!enabledTxnTypes[0].contains("5")) {
                                throwErrorMsgWithPrompt(getString(R.string.plsenableticketinsteamtocontinue),
                                        Utils.getEnStringResource(context, R.string.plsenableticketinsteamtocontinue));
                            } else if (!enabledCardTypes[0].contains("1")) {
                                throwErrorMsgWithPrompt(getString(R.string.plsenablecreditinsteamtocontinue),
                                        Utils.getEnStringResource(context, R.string.plsenablecreditinsteamtocontinue));
                            }
                        }
                        break;
                    case "Void":
                        if (enabledTxnTypes[0].contains("9")) {
                            processVoidReq();
                        } else
                            throwErrorMsgWithPrompt(getString(R.string.plsenablevoidinsteamtocontinue),
                                    Utils.getEnStringResource(context, R.string.plsenablevoidinsteamtocontinue));
                        break;
                    case "Return":
                        if (enabledTxnTypes[0].contains("10") && Utils.checkStringValue(paymentType)
                                && SpinManager.getInstance().isValidPaymentType(transactionInfo)) {
                            switch (paymentType) {
                                // Refunds to Debit and EBT are rejected. Any other valid payment
                                // type proceeds as refund code 3.
                                case "Debit":
                                case "EBT_Food":
                                case "EBT_Cash":
                                    throwErrorMsgWithPrompt(getString(R.string.featurenotavailable),
                                            getString(R.string.featurenotavailable));
                                    break;
                                default:
                                    setTransactionTitle("REFUND");
                                    // Refund uses transaction code 3.
                                    setTxnCode(3);
                                    checkUniqueRefId();
                                    break;
                            }
                        } else if (Utils.checkStringValue(paymentType) && paymentType.equalsIgnoreCase("userchoice")) {
                            setTransactionTitle("REFUND");
                            setTxnCode(3);
                            checkUniqueRefId();
                        } else {
                            if (!enabledTxnTypes[0].contains("10"))
                                throwErrorMsgWithPrompt(getString(R.string.plsenablerefundinsteamtocontinue),
                                        Utils.getEnStringResource(context, R.string.plsenablerefundinsteamtocontinue));
                            else {
                                // Reached when refund is enabled but the payment type is missing
                                // or not valid for this terminal.
                                throwErrorMessage(paymentType, enabledCardTypes[0]);
                            }
                        }
                        break;
                    case "Sale":
                        if (enabledTxnTypes[0].contains("1") && Utils.checkStringValue(paymentType)
                                && SpinManager.getInstance().isValidPaymentType(transactionInfo)) {
                            // Only Credit proceeds as a sale (type 1, code 1). Every other payment
                            // type gets feature-not-available.
                            switch (paymentType) {
                                case "Credit":
                                    setTransactionType(1);
                                    setTransactionTitle("SALE");
                                    setTxnCode(1);
                                    checkUniqueRefId();
                                    break;
                                default:
                                    throwErrorMsgWithPrompt(getString(R.string.featurenotavailable),
                                            getString(R.string.featurenotavailable));
                                    break;
                            }
                        } else if (Utils.checkStringValue(paymentType) && paymentType.equalsIgnoreCase("userchoice")) {
                            setTransactionType(1);
                            setTransactionTitle("SALE");
                            setTxnCode(1);
                            checkUniqueRefId();
                        } else {
                            if (!enabledTxnTypes[0].contains("1"))
                                throwErrorMsgWithPrompt(getString(R.string.plsenablesaleinsteamtocontinue),
                                        Utils.getEnStringResource(context, R.string.plsenablesaleinsteamtocontinue));
                            else {
                                Utils.logPrint('E', "enabledTxnTypes-4" + enabledTxnTypes[0]);
                                throwErrorMessage(paymentType, enabledCardTypes[0]);
                            }
                        }
                        break;
                    case "Auth":
                        // Pre-auth needs transaction type 4 and card type 1, and uses code 4.
                        if (enabledTxnTypes[0].contains("4") && enabledCardTypes[0].contains("1")) {
                            setTransactionTitle("PRE-AUTH");
                            setTxnCode(4);
                            checkUniqueRefId();
                        } else {
                            if (!enabledTxnTypes[0].contains("4")) {
                                throwErrorMsgWithPrompt(getString(R.string.plsenablepreauthinsteamtocontinue),
                                        Utils.getEnStringResource(context, R.string.plsenablepreauthinsteamtocontinue));
                            } else if (!enabledCardTypes[0].contains("1")) {
                                throwErrorMsgWithPrompt(getString(R.string.plsenablecreditinsteamtocontinue),
                                        Utils.getEnStringResource(context, R.string.plsenablecreditinsteamtocontinue));
                            }
                        }
                        break;
                    default:
                        throwErrorMsgWithPrompt(getString(R.string.featurenotavailable),
                                Utils.getEnStringResource(context, R.string.featurenotavailable));
                        clearTransactionDetails();
                        break;

                }
            }
        } else {
            // Reached only when spinBuffer is null. A buffer without transType produces no
            // response at all.
            String displayStr = getString(R.string.txnfailed);
            String rspStr = Utils.getEnStringResource(context, R.string.txnfailed);
            throwErrorMsg(displayStr, rspStr, true);
        }


    }

    /**
     * The warning is always shown. The error is forwarded as a response only in spin mode.
     */
    private void showWarning(String displayMessage, String respMessage) {
        AmountManager.getInstance().showWarning(context, displayMessage, new StatusCallBack() {
            @Override
            public void getStatus(Object object) {
                if (getSpinMode()) {
                    throwErrorMsg(displayMessage, respMessage, true);
                }
            }
        });
    }

    /**
     * Maps the payment-type name to its code. A code missing from the enabled card types gets its
     * specific message, or the generic one if it has none. A code that is enabled gets the generic
     * message.
     */
    private void throwErrorMessage(String paymentType, String enabledCardTypes) {
        Utils.logPrint('E', "enabledTxnTypes-5" + enabledCardTypes);
        paymentType = SpinManager.getInstance().getPaymentTypeToCode(paymentType);
        Utils.logPrint('E', "enabledTxnTypes-6" + enabledCardTypes.contains(paymentType));
        if (!enabledCardTypes.contains(paymentType)) {
            String errorMessage = getErrorMessage(paymentType);
            String rspErrorMessage = getRspErrorMessage(paymentType);
            if (Utils.checkStringValue(errorMessage))
                throwErrorMsgWithPrompt(errorMessage, rspErrorMessage);
            else {
                throwErrorMsgWithPrompt(getString(R.string.paymentType_not_avail),
                        Utils.getEnStringResource(context, R.string.paymentType_not_avail));
            }
        } else {
            throwErrorMsgWithPrompt(getString(R.string.paymentType_not_avail),
                    Utils.getEnStringResource(context, R.string.paymentType_not_avail));
        }
    }

    /**
     * Codes 2 and 3 show feature-not-available on screen, while getRspErrorMessage sends the debit
     * or EBT enable message in the response. Any unlisted or empty code returns "", which the
     * caller replaces with the generic message.
     */
    private String getErrorMessage(String paymentType) {
        if (Utils.checkStringValue(paymentType)) {
            if (paymentType.equalsIgnoreCase("1")) {
                return getString(R.string.plsenablecreditinsteamtocontinue);
            } else if (paymentType.equalsIgnoreCase("2")) {
                return getString(R.string.featurenotavailable);
            } else if (paymentType.equalsIgnoreCase("3")) {
                return getString(R.string.featurenotavailable);
            } else if (paymentType.equalsIgnoreCase("4")) {
                return getString(R.string.plsenablecashinsteamtocontinue);
            }
        }
        return "";
    }

    /**
     * English response text for the same codes as getErrorMessage. It returns "" for any other
     * code.
     */
    private String getRspErrorMessage(String paymentType) {
        if (Utils.checkStringValue(paymentType)) {
            if (paymentType.equalsIgnoreCase("1")) {
                return Utils.getEnStringResource(context, R.string.plsenablecreditinsteamtocontinue);
            } else if (paymentType.equalsIgnoreCase("2")) {
                return Utils.getEnStringResource(context, R.string.plsenabledebitinsteamtocontinue);
            } else if (paymentType.equalsIgnoreCase("3")) {
                return Utils.getEnStringResource(context, R.string.plsenableebtinsteamtocontinue);
            } else if (paymentType.equalsIgnoreCase("4")) {
                return Utils.getEnStringResource(context, R.string.plsenablecashinsteamtocontinue);
            }
        }
        return "";
    }

    /**
     * Creates the connector only once. activity and context fall back to this activity when unset,
     * and values set earlier are kept.
     */
    public void initLocalSpinConnector() {

        if (localSpinConnector == null) {
            localSpinConnector_obj = new LocalSpinConnector();
            localSpinConnector = new WeakReference<>(localSpinConnector_obj);
        }
        if (activity == null) {
            activity = this;
        }
        if (context == null) {
            context = this;
        }

    }



}
