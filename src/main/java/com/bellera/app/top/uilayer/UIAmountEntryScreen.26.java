package com.bellera.app.top.uilayer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.spin.SpinManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import org.json.JSONException;

/**
 * Handles requests whose fields arrive in LocalSpinConnector.spinBuffer: tip adjust, cash, ticket
 * and auth. Each checks the fields it needs and reports a missing buffer or missing field through
 * throwErrorMsg.
 */
public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {

    Context context;
    WeakReference<LocalSpinConnector> localSpinConnector;
    DAO dao = null;
    Activity activity;
    CommonAppPreference preference;
    ProgressDialog progressDialog;
    boolean Txninserted;
    private boolean click_singleActivity;
    private FeeManager feeManager;

    /**
     * Both refId and tip must be present and non-empty. A missing key becomes "" and is rejected
     * by the check below.
     */
    private void processTipAdjustReq() throws JSONException {
        initLocalSpinConnector();
        if (LocalSpinConnector.spinBuffer != null) {
            String refId = LocalSpinConnector.spinBuffer.has(SpinConstants.refId) ? LocalSpinConnector.spinBuffer.getString(SpinConstants.refId) : "";
            String tipAmount = LocalSpinConnector.spinBuffer.has(SpinConstants.tip) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.tip)) : "";
            if (Utils.checkStringValue(refId) && Utils.checkStringValue(tipAmount)) {
                Utils.logPrint('I', "tipAmount::::" + tipAmount);
                // The busy flag lives in preferences, not in this instance, so it outlasts the
                // screen. Every listener outcome below clears it. If none of them fires, later tip
                // requests keep getting the service busy message.
                if (!preference.getBoolean("txnProcessFlag", false)) {
                    setSpinRefId(refId);
                    preference.putBoolean("txnProcessFlag", true);
                    // The dialog is created here, off the posted Runnable, so the listener
                    // callbacks below can always pass the same instance to closeProgressDialog.
                    progressDialog = new ProgressDialog(context);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Showing a dialog on a finishing or destroyed activity fails, so the
                            // dialog is skipped in that case.
                            if (context == null || activity.isFinishing() || activity.isDestroyed()) return;
                            progressDialog.initDialog(activity, context);
                        }
                    });
                    new SpinManager(new SpinManager.onTipListener() {
                        @Override
                        public void onSuccess() {
                            // The flag is cleared before anything else in each outcome, so a
                            // following request is not refused as busy.
                            preference.putBoolean("txnProcessFlag", false);
                            setTransactionTitle("TIP ADJUST");
                            closeProgressDialog(progressDialog);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, getString(R.string.adjust_tip_msg), Toast.LENGTH_LONG).show();
                                }
                            });
                            localSpinConnector.get().sendResponse(activity);
                            preference.putBoolean("spinAcceptFlag", true);
                        }

                        @Override
                        public void onFailure() {
                            preference.putBoolean("txnProcessFlag", false);
                            // The listener's display message is used for both the shown text and
                            // the second message when present. Otherwise both fall back to the
                            // declined text.
                            throwErrorMsg(Utils.checkStringValue(getDisplayMsg()) ? getDisplayMsg() : getString(R.string.txndeclined),
                                    Utils.checkStringValue(getDisplayMsg()) ? getDisplayMsg() : getString(R.string.txndeclined), true);
                            closeProgressDialog(progressDialog);
                        }

                        @Override
                        public void onTimeout() {
                            preference.putBoolean("txnProcessFlag", false);
                            throwErrorMsg(getString(R.string.txntimeout), Utils.getEnStringResource(context, R.string.txntimeout), true);
                            closeProgressDialog(progressDialog);
                        }
                    }).processTipAdjustReq(this, dao, tipAmount);

                } else {
                    throwErrorMsg(getString(R.string.servicebusy), Utils.getEnStringResource(context, R.string.servicebusy), true);
                }


            } else
                throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);
        } else
            throwErrorMsg(getString(R.string.txnfailed), Utils.getEnStringResource(context, R.string.txnfailed), true);
    }

    /**
     * This posts to the UI thread whichever thread calls it. A null dialog is ignored.
     */
    final void closeProgressDialog(final ProgressDialog progressDialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
            }
        });
    }

    /**
     * The has check is made again when reading the amount, so a missing key still yields "" rather
     * than an exception.
     */
    private void processCashReq() throws JSONException {
        if (LocalSpinConnector.spinBuffer != null) {
            if (LocalSpinConnector.spinBuffer.has(SpinConstants.amount)) {
                String amount = LocalSpinConnector.spinBuffer.has(SpinConstants.amount) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.amount)) : "";
                if (Utils.isValidAmount(amount)) {
                    // Fee types 1 and 6 show a custom credit message on cash transactions
                    if (feeManager.getFeeType().equalsIgnoreCase("1") || feeManager.getFeeType().equalsIgnoreCase("6")) {
                        // The custom message is only set when non-empty, so a blank one leaves the
                        // default wording in place.
                        if (Utils.checkStringValue(feeManager.getCreditMsgInCashTxn()))
                            setCustomCreditMessage(feeManager.getCreditMsgInCashTxn());
                    }
                    Utils.logPrint('I', "processCashReq:::cash:::" + amount);
                    progressDialog = new ProgressDialog(context);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (context == null || activity.isFinishing() || activity.isDestroyed()) return;
                            progressDialog.initDialog(activity, context);
                        }
                    });
                    new SpinManager(new SpinManager.onDataListener() {
                        @Override
                        public void onSuccess() {
                            // The print screen is started before the dialog is closed.
                            movetoPrintScreen();
                            closeProgressDialog(progressDialog);
                        }

                        @Override
                        public void onFailure(String displayErrorMsg, String rspErrorMsg) {
                            // The declined text is used when the listener gives no display
                            // message.
                            if (Utils.checkStringValue(displayErrorMsg))
                                throwErrorMsgWithPrompt(displayErrorMsg, rspErrorMsg);
                            else
                                throwErrorMsgWithPrompt(getString(R.string.txndeclined), Utils.getEnStringResource(context, R.string.txndeclined));
                            closeProgressDialog(progressDialog);
                        }
                    }).setSumAmountForCash(context, amount, dao);

                } else
                    throwErrorMsg(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount), true);
            } else
                throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);

        } else
            throwErrorMsg(getString(R.string.txnfailed), Utils.getEnStringResource(context, R.string.txnfailed), true);
    }

    /**
     * Request code 2 tags the result that comes back from UICustomerCopyScreen.
     */
    private void movetoPrintScreen() {
        playAudioTone(true);
        startActivityForResult(new Intent(this, UICustomerCopyScreen.class), 2);
    }

    /**
     * Lookup is by refId first and by rrn only when refId is empty. Both lookups run in
     * BackgroundDBTask. Amount, tip and fee are read from spinBuffer in onPostExecute, so they
     * reflect the buffer at the time the lookup completes.
     */
    private void processTicketReq() throws JSONException {
        if (LocalSpinConnector.spinBuffer != null) {
            String refId = LocalSpinConnector.spinBuffer.has(SpinConstants.refId) ? LocalSpinConnector.spinBuffer.getString(SpinConstants.refId) : "";
            String rrn = LocalSpinConnector.spinBuffer.has(SpinConstants.rrn) ? LocalSpinConnector.spinBuffer.getString(SpinConstants.rrn) : "";
            String appCode = LocalSpinConnector.spinBuffer.has(SpinConstants.appCode) ? LocalSpinConnector.spinBuffer.getString(SpinConstants.appCode) : "";
            Utils.logPrint('I', "rrn:::" + rrn);
            Utils.logPrint('I', "refId:::" + refId);

            if (Utils.checkStringValue(refId)) {
                setSpinRefId(refId);
                setTransactionTitle("TICKET");
                // The code is set together with the TICKET title on both lookup paths.
                setTxnCode(5);
                new BackgroundDBTask(this) {
                    @Override
                    public Object doInBackground() {
                        return dao.getSpinTxn(refId);
                    }

                    @Override
                    public void onPostExecute(Object object) {
                        try {
                            Transaction transaction;

                            if (null != object) {
                                if (object instanceof Transaction) {
                                    transaction = (Transaction) object;
                                    Utils.logPrint('I', "transaction.isTransactionCompleted:::" + transaction.isTransactionCompleted());

                                    // Only a stored transaction that is not yet completed goes on.
                                    // A completed one is reported as data not found.
                                    if (transaction != null && !transaction.isTransactionCompleted()) {
                                        String amount = LocalSpinConnector.spinBuffer.has(SpinConstants.amount) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.amount)) : "";
                                        String tip = LocalSpinConnector.spinBuffer.has(SpinConstants.tip) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.tip)) : "";
                                        String fee = LocalSpinConnector.spinBuffer.has(SpinConstants.fee) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.fee)) : "";
                                        // This RRN comes from the stored transaction and shadows
                                        // the request's rrn for the rest of this block.
                                        final String rrn = transaction.rrnCode;
                                        Utils.logPrint('I', "TICKET-----DATA----" + amount +
                                                "---" + rrn);
                                        if (Utils.isValidAmount(amount)) {
                                            // Zero is detected by matching the exact text "0.0".
                                            // An absent tip or fee yields "", which does not match
                                            // and passes this check.
                                            if (!tip.equalsIgnoreCase("0.0")) {
                                                if (!fee.equalsIgnoreCase("0.0")) {
                                                    // On this path both RRN setters run before
                                                    // vaildTipFeeAmount.
                                                    setRRNofPreauth(rrn);
                                                    setRRNCode(rrn);
                                                    vaildTipFeeAmount(amount, fee, tip);
                                                } else {
                                                    throwErrorMsg(getString(R.string.invalidFeeamount), Utils.getEnStringResource(context, R.string.invalidFeeamount), true);
                                                }

                                            } else {
                                                throwErrorMsg(getString(R.string.invalidTipamount), Utils.getEnStringResource(context, R.string.invalidTipamount), true);
                                            }
                                        } else
                                            throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));

                                    } else
                                        throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);
                                } else
                                    throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);
                            } else
                                throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);
                        } catch (Exception e) {
                            // Any exception, including a JSONException from reading spinBuffer, is
                            // only logged here. No error message is shown.
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                        }
                    }
                }.execute();


            } else if (Utils.checkStringValue(rrn)) {
                setTransactionTitle("TICKET");
                setTxnCode(5);
                new BackgroundDBTask(this) {
                    @Override
                    public Object doInBackground() {

                        // This looks up a stored transaction by the request's RRN. A null result
                        // still proceeds, as shown below.
                        return dao.findTransactionByRRN(rrn);
                    }

                    @Override
                    public void onPostExecute(Object object) {
                        String amount;

                        try {
                            Transaction transaction;
                            Utils.logPrint('I', "object::::" + object);

                            Utils.logPrint('I', "click_singleActivity------" + click_singleActivity);

                            if (null != object) {
                                if (object instanceof Transaction) {
                                    transaction = (Transaction) object;
                                    Utils.logPrint('I', "transaction.isTransactionCompleted:::" + transaction.isTransactionCompleted());
                                    Utils.logPrint('I', "transaction.rrn:::" + transaction.getRrnCode());

                                    if (transaction != null && !transaction.isTransactionCompleted()) {
                                        amount = LocalSpinConnector.spinBuffer.has(SpinConstants.amount) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.amount)) : "";
                                        String tip = LocalSpinConnector.spinBuffer.has(SpinConstants.tip) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.tip)) : "";
                                        String fee = LocalSpinConnector.spinBuffer.has(SpinConstants.fee) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.fee)) : "";
                                        final String rrn = transaction.rrnCode;

                                        Utils.logPrint('I', "TICKET-----DATA----" + amount +
                                                "---" + rrn);
                                        if (Utils.isValidAmount(amount)) {
                                            if (!tip.equalsIgnoreCase("0.0")) {
                                                if (!fee.equalsIgnoreCase("0.0")) {
                                                    // On this path vaildTipFeeAmount runs before the RRN
                                                    // setters.
                                                    vaildTipFeeAmount(amount, fee, tip);

                                                    setRRNofPreauth(rrn);
                                                    setRRNCode(rrn);
                                                } else {
                                                    throwErrorMsg(getString(R.string.invalidFeeamount), Utils.getEnStringResource(context, R.string.invalidFeeamount), true);
                                                }

                                            } else {
                                                throwErrorMsg(getString(R.string.invalidTipamount), Utils.getEnStringResource(context, R.string.invalidTipamount), true);
                                            }
                                        } else
                                            throwErrorMsg(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount), true);

                                    } else
                                        throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);
                                } else
                                    throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);
                            } else {
                                // When no stored transaction matches the rrn, the request proceeds
                                // on the amount alone. The request's own rrn is used, and tip and
                                // fee are passed as empty strings.
                                amount = LocalSpinConnector.spinBuffer.has(SpinConstants.amount) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.amount)) : "";

                                if (Utils.isValidAmount(amount)) {
                                    setRRNofPreauth(rrn);
                                    setRRNCode(rrn);
                                    vaildTipFeeAmount(amount, "", "");

                                } else {
                                    throwErrorMsg(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount), true);
                                }
                            }

                        } catch (Exception e) {
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                        }
                    }
                }.execute();

            } else
                throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);

        } else
            throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);

    }

    /**
     * This proceeds only when Txninserted is set or pin pad mode is on. The amount must be
     * non-empty and not exactly "0.0".
     */
    private void processAuthReq() throws JSONException {
        if (LocalSpinConnector.spinBuffer != null) {
            String amount = LocalSpinConnector.spinBuffer.has(SpinConstants.amount) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.amount)) : "";
            if (Txninserted || getPinPadMode()) {
                if (Utils.checkStringValue(amount) && !amount.equalsIgnoreCase("0.0")) {
                    // Constants.DOLLAR_SIGN is prefixed identically for the actual amount, the
                    // summed amount and the value passed to the next page.
                    setActualAmount(Constants.DOLLAR_SIGN + amount);
                    setSummedAmount(Constants.DOLLAR_SIGN + amount);
                    intentsToNextPage(context, Constants.DOLLAR_SIGN + amount);
                } else
                    throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));
            } else
                throwErrorMsg(getString(R.string.invaildRefId), Utils.getEnStringResource(context, R.string.invaildRefId), true);

        } else
            throwErrorMsg(getString(R.string.txnfailed), Utils.getEnStringResource(context, R.string.txnfailed), true);
    }

    /**
     * Returns true only for printReceipt values "Merchant", "Both" or "Settle", matched
     * case-sensitively. A null buffer, a missing key or an empty value gives false, and null is
     * never returned.
     */
    final Boolean printCopy() throws JSONException {
        if (LocalSpinConnector.spinBuffer != null) {
            String printOptions = LocalSpinConnector.spinBuffer.has(SpinConstants.printReceipt) ? LocalSpinConnector.spinBuffer.getString(SpinConstants.printReceipt) : "";
            Utils.logPrint('I', "printOptions:::" + printOptions);
            if (Utils.checkStringValue(printOptions))
                return printOptions.equals("Merchant") || printOptions.equals("Both") || printOptions.equals("Settle");
        }
        return false;
    }

}
