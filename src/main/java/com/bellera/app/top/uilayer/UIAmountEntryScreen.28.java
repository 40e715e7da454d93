package com.bellera.app.top.uilayer;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.pinpad.ClientPinPadSocketClass;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import org.json.JSONException;

public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {

    Activity activity;
    ProgressDialog progressDialog;
    Context context;
    CommonAppPreference preference;
    DAO dao = null;
    boolean Txninserted;
    private StringBuilder logCatList;
    private StringBuilder txnFlowLogList;
    /**
     * The connector is held weakly, so get() can return null once nothing else holds the connector
     * strongly.
     */
    WeakReference<LocalSpinConnector> localSpinConnector;




    /**
     * The error is reported in a fixed order. First the decline reason is logged (when logging is
     * on), then the progress dialog closes, then the accept flag or socket state is updated. After
     * that the error response is sent, and finally a toast is shown.
     */
    final void throwErrorMsgWithPrompt(String displayErrorMsg, String rspErrorMsg) {


        Utils.logPrint('I',"throwErrorMsgWithPrompt----");

        // This runs ahead of the localSpinConnector.get() call below.
        initLocalSpinConnector();

        if (Utils.isLogRequired()) {
            logCatList.append("Declined with reason(with prompt) : ").append(rspErrorMsg);
            txnFlowLogList.append("Declined with reason : ").append(rspErrorMsg);
            new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
            uploadAppTrackLogs();
        }

        if (progressDialog != null) {
            progressDialog.closeProgressDialog();
        }

        // The comparison uses the English string resource, so it matches whatever the device
        // language is. rspErrorMsg must not be null here. Any reason other than service busy sets
        // spinAcceptFlag. Service busy instead closes the pin pad socket and drops the temporary
        // spin buffer.
        if (!rspErrorMsg.equalsIgnoreCase(Utils.getEnStringResource(context, R.string.servicebusy))) {
            preference.putBoolean("spinAcceptFlag", true);
        } else {
            //clear socket
            ClientPinPadSocketClass.closeSocket();
            LocalSpinConnector.spinTempBuffer = null;
        }

        // The error response is sent only when activity is set. The toast below is shown either
        // way.
        if(activity!=null) {
            localSpinConnector.get().sendErrorResponse(activity, displayErrorMsg, rspErrorMsg);
        }


        // The toast is posted to the UI thread, so this method can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, displayErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void processReturnReq() throws JSONException {
        Utils.logPrint('E',"processReturnReq--");
        String spinAmount = "";
        // If the amount key is absent, the empty string reaches isValidAmount.
        if(LocalSpinConnector.spinBuffer.has(SpinConstants.amount)) {
            spinAmount = Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.amount));
        }

        String refId = "";
        if(LocalSpinConnector.spinBuffer.has(SpinConstants.refId)) {
            refId = LocalSpinConnector.spinBuffer.getString(SpinConstants.refId);
        }

        // A return also requires an inserted transaction or pin pad mode. If neither holds, it is
        // refused as service busy.
        if (!Txninserted && !getPinPadMode()) {
            throwErrorMsg(getString(R.string.servicebusy), Utils.getEnStringResource(context, R.string.servicebusy), false);
        } else {
            Utils.logPrint('E',"processReturnReq-Txninserted-");
            if (Utils.isValidAmount(spinAmount)) {
                Utils.logPrint('E',"processReturnReq-isValidAmount-");
                // A return applies no tip, fee or cash-advance split, so the actual and summed
                // amounts are both the full amount.
                setActualAmount(Constants.DOLLAR_SIGN + spinAmount);
                setSummedAmount(Constants.DOLLAR_SIGN + spinAmount);
                intentsToNextPage(context, Constants.DOLLAR_SIGN + spinAmount);
            } else {
                throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));
            }

        }
    }

    public String getAmount() {
        try {
            String spinAmount = "";
            if(LocalSpinConnector.spinBuffer.has(SpinConstants.amount)) {
                spinAmount = Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.amount));
            }
            Utils.logPrint('I',"processSaleReq:::amount::" + spinAmount);
        } catch (Exception e) {
            Utils.logPrint('I',"amount exception e" + e.getLocalizedMessage());
        }
        return "IN_VALID_AMT";
    }

    private void processSaleReq() throws JSONException {
        Utils.logPrint('I',"processSaleReq");

        String spinAmount = "0.00";
        String tipAmount = "0.00";
        String feeAmount = "0.00";
        String cashAdvanceAmount = "0.00";
        // Each field is read in its own try block, so a bad value in one field does not stop the
        // others from being read. A missing key yields "" rather than "0.00", which leaves the
        // decision to isValidAmount. If the read throws, the assignment never runs and the value
        // keeps its "0.00" default.
        try {
            if(LocalSpinConnector.spinBuffer.has(SpinConstants.amount)) {
                spinAmount = Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.amount));
            } else {
                spinAmount = "";
            }

            Utils.logPrint('I',"processSaleReq:::amount::" + spinAmount);
        } catch (Exception e) {
            Utils.logPrint('I',"amount exception e" + e.getLocalizedMessage());
        }
        try {
            if(LocalSpinConnector.spinBuffer.has(SpinConstants.tip)) {
                tipAmount = Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.tip));
            } else {
                tipAmount = "";
            }

        } catch (Exception e) {
            Utils.logPrint('I',"tipAmount exception e" + e.getLocalizedMessage());
            tipAmount = "0.00";
        }
        try {
            if(LocalSpinConnector.spinBuffer.has(SpinConstants.fee)) {
                feeAmount = Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.fee));
            } else {
                feeAmount = "";
            }

        } catch (Exception e) {
            Utils.logPrint('I',"feeAmount exception e" + e.getLocalizedMessage());
            feeAmount = "0.00";
        }
        try {
            if(LocalSpinConnector.spinBuffer.has(SpinConstants.cashAdvance)) {
                cashAdvanceAmount = Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.cashAdvance));
            } else {
                cashAdvanceAmount = "";
            }

        } catch (Exception e) {
            Utils.logPrint('I',"cashAdvanceAmnt exception e" + e.getLocalizedMessage());
        }


        Utils.logPrint('I',"processSaleReq:::amount::" + spinAmount);
        Utils.logPrint('I',"processSaleReq:::feeAmount::" + feeAmount);
        Utils.logPrint('I',"processSaleReq:::Txninserted::" + Txninserted);
        Utils.logPrint('I',"processSaleReq:::getPinPadMode()::" + getPinPadMode());
        Utils.logPrint('I',"processSaleReq:::cashAdvanceAmnt::" + cashAdvanceAmount);
        // A sale goes ahead only when a transaction has been inserted or pin pad mode is on.
        // Otherwise it fails with the invalid-reference error.
        if (!Txninserted && !getPinPadMode()) {
            throwErrorMsg(getString(R.string.invaildRefId), Utils.getEnStringResource(context, R.string.invaildRefId), true);
        } else {

            // Both the summed and actual amounts start at the full requested value. The branches
            // below lower only the actual amount.
            if (Utils.isValidAmount(spinAmount) && Utils.checkLengthOfStringValue(spinAmount)) {
                setSummedAmount(Constants.DOLLAR_SIGN + spinAmount);
                setActualAmount(Constants.DOLLAR_SIGN + spinAmount);

                // A fee or tip whose text equals "0.0", ignoring case, is rejected here with the
                // invalid-fee or invalid-tip error. Because this is a text comparison, the "0.00"
                // default passes.
                if (!feeAmount.equalsIgnoreCase("0.0")) {
                    if (!tipAmount.equalsIgnoreCase("0.0")) {
                        if (Utils.isValidAmount(feeAmount) && Utils.isValidAmount(tipAmount)) {
                            double txnAmt = Double.parseDouble(spinAmount);
                            double tipAmnt = Double.parseDouble(tipAmount);
                            double feeAmnt;
                            // transaction type 3 carries no fee
                            if(getTransactionType() != 3) {
                                feeAmnt = Double.parseDouble(feeAmount);
                            } else {
                                feeAmnt = 0.00;
                            }
                            double cashAdvanceAmt = 0.00;
                            if (Utils.isValidAmount(cashAdvanceAmount)) {
                                // A cash advance is subtracted only for transaction type 2, or
                                // type 3 with payment type "EBT_Cash". Otherwise it is ignored and
                                // never shown.
                                if ((getTransactionType() == 3 && LocalSpinConnector.spinBuffer.has(SpinConstants.paymentType) &&
                                        LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType).equalsIgnoreCase("EBT_Cash")) || getTransactionType() == 2) {
                                    cashAdvanceAmt = Double.parseDouble(cashAdvanceAmount);
                                    setCashAdvance(Constants.DOLLAR_SIGN +cashAdvanceAmount);
                                }
                            }
                            // The remainder becomes the base charge while the summed amount keeps
                            // the full request. For example, 25.00 with a 3.00 tip, a 1.50 fee and
                            // no cash advance leaves 20.5. String.valueOf gives "20.5" before
                            // tipPadding, and $25.00 stays the summed amount.
                            txnAmt = txnAmt - (tipAmnt + feeAmnt + cashAdvanceAmt);
                            // The remainder must be strictly positive. An amount of 5.00 with a
                            // 5.00 tip leaves 0, which is rejected as an invalid amount and clears
                            // the transaction details.
                            if (txnAmt > 0) {
                                String amount = TipManager.getInstance().tipPadding(String.valueOf(txnAmt));
                                setActualAmount(Constants.DOLLAR_SIGN + amount);
                                setTipAmount(Constants.DOLLAR_SIGN + tipAmount);
                                // The fee and its label are recorded only when the transaction
                                // type is not 3. The fee is stored without the dollar sign, while
                                // the tip gets one.
                                if (getTransactionType() != 3) {
                                    setFeeAmount(feeAmount);
                                    setCustomFeeLabel("Fee");
                                }
                                String finalTipAmount = tipAmount;
                                // The copy in finalTipAmount is needed because tipAmount is
                                // reassigned above, so it is not effectively final and the
                                // anonymous Runnable cannot capture it directly.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkTipDataforSpin(finalTipAmount);
                                    }
                                });
                            } else {
                                throwErrorMsgWithPrompt(getString(R.string.invalidamount),
                                        Utils.getEnStringResource(context, R.string.invalidamount));
                                clearTransactionDetails();
                            }

                        } else if (Utils.isValidAmount(tipAmount)) {
                            double txnAmt = Double.parseDouble(spinAmount);
                            double tipAmnt = Double.parseDouble(tipAmount);
                            double cashAdvanceAmt = 0.00;
                            if (Utils.isValidAmount(cashAdvanceAmount)) {
                                if ((getTransactionType() == 3 && LocalSpinConnector.spinBuffer.has(SpinConstants.paymentType) &&
                                        LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType).equalsIgnoreCase("EBT_Cash")) || getTransactionType() == 2) {
                                    cashAdvanceAmt = Double.parseDouble(cashAdvanceAmount);
                                    setCashAdvance(Constants.DOLLAR_SIGN +cashAdvanceAmount);
                                }
                            }
                            txnAmt = txnAmt - (tipAmnt + cashAdvanceAmt);
                            if (txnAmt > 0) {
                                String amount = TipManager.getInstance().tipPadding(String.valueOf(txnAmt));
                                setActualAmount(Constants.DOLLAR_SIGN + amount);
                                setTipAmount(Constants.DOLLAR_SIGN + tipAmount);
                                String finalTipAmount = tipAmount;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkTipDataforSpin(finalTipAmount);
                                    }
                                });
                            } else {
                                throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));
                                clearTransactionDetails();
                            }
                        } else if (Utils.isValidAmount(feeAmount)) {
                            double txnAmt = Double.parseDouble(spinAmount);
                            double feeAmnt;
                            if(getTransactionType() != 3) {
                                feeAmnt = Double.parseDouble(feeAmount);
                            } else {
                                feeAmnt = 0.00;
                            }
                            double cashAdvanceAmt = 0.00;
                            if (Utils.isValidAmount(cashAdvanceAmount)) {
                                if ((getTransactionType() == 3 && LocalSpinConnector.spinBuffer.has(SpinConstants.paymentType) &&
                                        LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType).equalsIgnoreCase("EBT_Cash")) ||
                                        getTransactionType() == 2) {
                                    cashAdvanceAmt = Double.parseDouble(cashAdvanceAmount);
                                    setCashAdvance(Constants.DOLLAR_SIGN +cashAdvanceAmount);
                                }
                            }
                            txnAmt = txnAmt - (feeAmnt + cashAdvanceAmt);
                            if (txnAmt > 0) {
                                String amount = TipManager.getInstance().tipPadding(String.valueOf(txnAmt));
                                setActualAmount(Constants.DOLLAR_SIGN + amount);
                                if (getTransactionType() != 3) {
                                    setCustomFeeLabel("Fee");
                                    setFeeAmount(feeAmount);
                                }

                                String finalTipAmount = tipAmount;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkTipDataforSpin(finalTipAmount);
                                    }
                                });
                            } else {
                                throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));
                                clearTransactionDetails();
                            }

                        } else {
                            double cashAdvanceAmt = 0.00;
                            if (Utils.isValidAmount(cashAdvanceAmount)) {
                                if ((getTransactionType() == 3 && LocalSpinConnector.spinBuffer.has(SpinConstants.paymentType) &&
                                        LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType).equalsIgnoreCase("EBT_Cash")) || getTransactionType() == 2) {
                                    cashAdvanceAmt = Double.parseDouble(cashAdvanceAmount);
                                    setCashAdvance(Constants.DOLLAR_SIGN +cashAdvanceAmount);
                                }
                            }
                            // A tip that is not valid is not subtracted here. Only the cash
                            // advance comes off the requested amount.
                            double txnAmt = Double.parseDouble(spinAmount) - cashAdvanceAmt;
                            if (txnAmt > 0) {
                                String amount = TipManager.getInstance().tipPadding(String.valueOf(txnAmt));
                                setActualAmount(Constants.DOLLAR_SIGN + amount);
                                String finalTipAmount = tipAmount;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkTipDataforSpin(finalTipAmount);
                                    }
                                });
                            } else {
                                throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));
                                clearTransactionDetails();
                            }
                        }
                    } else {
                        throwErrorMsg(getString(R.string.invalidTipamount),
                                Utils.getEnStringResource(context, R.string.invalidTipamount), true);
                    }
                } else {
                    throwErrorMsg(getString(R.string.invalidFeeamount),
                            Utils.getEnStringResource(context, R.string.invalidFeeamount), true);

                }
            } else {
                throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));

            }
        }

    }

    /**
     * This mirrors the tip and fee split in processSaleReq but ignores cash advance and
     * transaction type. It calls checkTipDataforSpin on the current thread instead of posting it.
     */
    private void vaildTipFeeAmount(String spinAmount, String feeAmount, String tipAmount) {

        Utils.logPrint('I',"processSaleReq:::amount" + spinAmount);
        setSummedAmount(Constants.DOLLAR_SIGN + spinAmount);
        setActualAmount(Constants.DOLLAR_SIGN + spinAmount);
        if (Utils.isValidAmount(feeAmount) && Utils.isValidAmount(tipAmount)) {
            double txnAmt = Double.parseDouble(spinAmount);
            double tipAmnt = Double.parseDouble(tipAmount);
            double feeAmnt = Double.parseDouble(feeAmount);

            txnAmt = txnAmt - (tipAmnt + feeAmnt);
            if (txnAmt > 0) {
                String amount = TipManager.getInstance().tipPadding(String.valueOf(txnAmt));
                setActualAmount(Constants.DOLLAR_SIGN + amount);
                setTipAmount(Constants.DOLLAR_SIGN + tipAmount);
                setFeeAmount(feeAmount);
                setCustomFeeLabel("Fee");
                checkTipDataforSpin(tipAmount);
            } else {
                throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));
                // Details are cleared only when getReversal() is 0. The fee-only branch below
                // clears them unconditionally.
                if (BaseActivity.getReversal() == 0) {
                    clearTransactionDetails();
                }
            }

        } else if (Utils.isValidAmount(tipAmount)) {
            double txnAmt = Double.parseDouble(spinAmount);
            double tipAmnt = Double.parseDouble(tipAmount);
            txnAmt = txnAmt - tipAmnt;
            if (txnAmt > 0) {
                String amount = TipManager.getInstance().tipPadding(String.valueOf(txnAmt));
                setActualAmount(Constants.DOLLAR_SIGN + amount);
                setTipAmount(Constants.DOLLAR_SIGN + tipAmount);
                checkTipDataforSpin(tipAmount);
            } else {
                throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));
                if (BaseActivity.getReversal() == 0) {
                    clearTransactionDetails();
                }
            }
        } else if (Utils.isValidAmount(feeAmount)) {
            double txnAmt = Double.parseDouble(spinAmount);
            double feeAmnt = Double.parseDouble(feeAmount);
            txnAmt = txnAmt - feeAmnt;
            if (txnAmt > 0) {
                String amount = TipManager.getInstance().tipPadding(String.valueOf(txnAmt));
                setActualAmount(Constants.DOLLAR_SIGN + amount);

                setCustomFeeLabel("Fee");
                setFeeAmount(feeAmount);
                checkTipDataforSpin("");
            } else {
                throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));
                clearTransactionDetails();
            }
        } else {
            checkTipDataforSpin("");
        }
    }
}
