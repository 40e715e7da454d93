package com.bellera.app.top.uilayer;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.Fragments.CalculatorFragment;
import com.bellera.app.top.uilayer.Fragments.ItemListManager;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.uilayer.tip.TipPageCallBack;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * amount entry screen which allows MPoS operator to specify a txn amount.
 * validates and accordingly invokes subsequent card process flow.
 */

public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {
    Context context;
    /**
     * Static, so the reversal state is shared across every instance of this screen.
     */
    public static boolean isReversal = false;
    private RelativeLayout activityLayout;
    private AppCompatEditText amountEntryEdt;
    CountDownTimer countDownTimernew;
    private LinearLayout amountLinear;
    private BottomNavigationView bottomNavigationView;
    boolean Txninserted;
    private FeeManager feeManager;
    private String cashTotalAmount;
    private String cardTotalAmount;
    /**
     * Saved values that are restored into the session when the title tag is TICKET.
     */
    String ticketModeRRN;
    String ticketModeAppCode;
    String ticketModeRefId;
    boolean isStatusCheckStarted;
    Transaction selectedTicketTxn;
    private CalculatorFragment calculatorFragment;
    private FrameLayout fragmentContainer;
    private RelativeLayout fanMenuLayout;
    private AppCompatImageView menuIcon;
    private AppCompatTextView toolBarTitle;
    private TransactionInfo transactionInfo;
    /**
     * Both are created lazily. They stay null until a reversal check or the spin reference check
     * needs them.
     */
    private AppDatabase database = null;
    DAO dao = null;
    public void deleteTranceno(){
        // Runs the delete off the UI thread. If dao has not been set yet, the NullPointerException
        // is only logged.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dao.deleteTraceno();
                    Utils.logPrint('I',"deleteTrancenofirst");
                } catch (NullPointerException exception){
                    Utils.logPrint('E', Utils.stackTraceToString(exception));
                }catch (Exception ex){
                    Utils.logPrint('E', Utils.stackTraceToString(ex));
                } }
        });
    }
    public void initialisePrintThread() {
        objectTask = new ObjectTask("MERCHANT_COPY").execute();
    }
    public void initialisePrintThreadSpin() {
        objectTask = new ObjectTaskSpin("MERCHANT_COPY").execute();
    }
    AsyncTask objectTask;
    CommonAppPreference preference;

    /**
     * Reads the tip and reference id from the spin buffer. Outside spin mode the request is sent
     * according to the transaction code; in spin mode the reference id is first checked to be
     * valid and not used by a stored transaction.
     */
    private void checkUniqueRefId() {
        // The sale continues inside the tip callback after this returns, so every "return null"
        // here only ends the background step. onPostExecute is empty, so all outcomes, including
        // error prompts, are handled here.
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                final UIAmountEntryScreen screen = UIAmountEntryScreen.this;
                Exception unexpected = null;
                String tipAmount;
                try {
                    tipAmount = LocalSpinConnector.spinBuffer.getString(SpinConstants.tip);
                    String refId = LocalSpinConnector.spinBuffer.getString(SpinConstants.refId);
                    Utils.logPrint('I', "tipAmount-------" + tipAmount);
                    // Outside spin mode, or in pin pad mode, the reference id is neither length
                    // checked nor checked against stored transactions.
                    if (!BaseActivity.getSpinMode() || BaseActivity.getPinPadMode()) {
                        try {
                            screen.transactionInfo = screen.dao.getTransactionInfo();
                            // transactionInfo is not null-checked in this branch. A null value
                            // ends in the catch below and is only logged, unlike the spin branch.
                            BaseActivity.setPrintSaveMsgEnabled(screen.transactionInfo.getPRINT_SAVE_MSG());
                            BaseActivity.setSaveMsgLabel(screen.transactionInfo.getSAVE_MSG_LABEL());
                            if (BaseActivity.getTxnCode() == 1) {
                                // A tip of zero or an empty tip skips the tip configuration lookup
                                // and goes straight to the sale.
                                if (Utils.checkStringValue(tipAmount) && Double.parseDouble(tipAmount) > 0.0) {
                                    // This cast requires context to be an Activity.
                                    TipManager.getInstance().getTipDataFromDB((Activity) screen.context, screen.dao, new TipPageCallBack() {
                                        @Override
                                        public void getData(Object object) {
                                            if (object instanceof Tip) {
                                                Tip tip = (Tip) object;
                                                if (TipManager.getInstance().tipIsAvailable(tip)) {
                                                    try {
                                                        screen.processSaleReq();
                                                    } catch (Exception e) {
                                                        Utils.logPrint('E', Utils.stackTraceToString(e));
                                                    }
                                                } else {
                                                    screen.throwErrorMsgWithPrompt(screen.getString(R.string.tip_disable_content),
                                                            Utils.getEnStringResource(screen.context, R.string.tip_disable_content));
                                                    screen.clearTransactionDetails();
                                                }
                                            }
                                        }
                                    });
                                    // The sale or the tip error is handled asynchronously in the
                                    // callback. It runs only when the callback delivers a Tip
                                    // object.
                                    return null;
                                }
                                screen.processSaleReq();
                                return null;
                            }
                            if (BaseActivity.getTxnCode() == 3) {
                                screen.processReturnReq();
                                return null;
                            }
                            if (BaseActivity.getTxnCode() == 4) {
                                screen.processAuthReq();
                                return null;
                            }
                            // Transaction codes other than 1, 3 and 4 end here. The spin branch
                            // shows the invalid payment message for the same case instead.
                            screen.throwErrorMsgWithPrompt(screen.getString(R.string.invaildRefId),
                                    Utils.getEnStringResource(screen.context, R.string.invaildRefId));
                            return null;
                        } catch (Exception e) {
                            Utils.logPrint('I', Utils.stackTraceToString(e));
                            return null;
                        }
                    }
                    if (LocalSpinConnector.spinBuffer == null) {
                        return null;
                    }
                    if (!Utils.checkStringValue(refId)) {
                        screen.throwErrorMsgWithPrompt(screen.getString(R.string.invaildRefId),
                                Utils.getEnStringResource(screen.context, R.string.invaildRefId));
                        return null;
                    }
                    // Reference ids longer than 50 characters are rejected, so 50 passes and 51
                    // fails.
                    if (Utils.checkStringValue(refId) && refId.length() > 50) {
                        screen.throwErrorMsgWithPrompt(screen.getString(R.string.refidlengthexceeded),
                                Utils.getEnStringResource(screen.context, R.string.refidlengthexceeded));
                        return null;
                    }
                    try {
                        BaseActivity.setSpinRefId(refId);
                        Utils.logPrint('E', "getSpinRefId()11" + BaseActivity.getSpinRefId());
                    } catch (Exception e) {
                        // A failure to store the reference id skips the database check and falls
                        // through to the unknown error prompt below.
                        unexpected = e;
                    }
                } catch (Exception e) {
                    Utils.logPrint('I', Utils.stackTraceToString(e));
                    return null;
                }
                if (unexpected == null) {
                    try {
                        if (screen.dao == null) {
                            screen.dao = screen.database.dao();
                        }
                        // A count of 0 means no stored transaction uses this reference id. Any
                        // other count rejects the request with the invalid reference message.
                        int txnCount = screen.dao.getTxnWithSpecifiedSpinRefId(BaseActivity.getSpinRefId());
                        Utils.logPrint('E', "txnCount=" + txnCount);
                        if (txnCount == 0) {
                            Utils.logPrint('E', "TxnCode-" + BaseActivity.getTxnCode());
                            screen.transactionInfo = screen.dao.getTransactionInfo();
                            // This is set true before dispatch and set back to false on every
                            // rejection path below.
                            screen.Txninserted = true;
                            if (screen.transactionInfo != null) {
                                BaseActivity.setPrintSaveMsgEnabled(screen.transactionInfo.getPRINT_SAVE_MSG());
                                BaseActivity.setSaveMsgLabel(screen.transactionInfo.getSAVE_MSG_LABEL());
                            }
                            if (BaseActivity.getTxnCode() == 1) {
                                // A tip that is not numeric makes parseDouble throw, which lands
                                // in the catch below that shows the invalid tip message. In the
                                // non-spin branch the same failure is only logged.
                                if (Utils.checkStringValue(tipAmount) && Double.parseDouble(tipAmount) > 0.0) {
                                    TipManager.getInstance().getTipDataFromDB((Activity) screen.context, screen.dao, new TipPageCallBack() {
                                        @Override
                                        public void getData(Object object) {
                                            if (object instanceof Tip) {
                                                Tip tip = (Tip) object;
                                                if (TipManager.getInstance().tipIsAvailable(tip)) {
                                                    try {
                                                        screen.processSaleReq();
                                                    } catch (Exception e) {
                                                        screen.throwErrorMsgWithPrompt(screen.getString(R.string.unknown_error_occurred),
                                                                Utils.getEnStringResource(screen.context, R.string.unknown_error_occurred));
                                                        // Transaction details are cleared only when
                                                        // getReversal() returns 0. Otherwise they are kept.
                                                        if (BaseActivity.getReversal() == 0) {
                                                            screen.clearTransactionDetails();
                                                        }
                                                        Utils.logPrint('E', Utils.stackTraceToString(e));
                                                    }
                                                } else {
                                                    screen.throwErrorMsgWithPrompt(screen.getString(R.string.tip_disable_content),
                                                            Utils.getEnStringResource(screen.context, R.string.tip_disable_content));
                                                    if (BaseActivity.getReversal() == 0) {
                                                        screen.clearTransactionDetails();
                                                    }
                                                }
                                            } else {
                                                screen.throwErrorMsgWithPrompt(screen.getString(R.string.tip_disable_content),
                                                        Utils.getEnStringResource(screen.context, R.string.tip_disable_content));
                                                if (BaseActivity.getReversal() == 0) {
                                                    screen.clearTransactionDetails();
                                                }
                                            }
                                        }
                                    });
                                    return null;
                                }
                                screen.processSaleReq();
                                return null;
                            }
                            if (BaseActivity.getTxnCode() == 3) {
                                screen.processReturnReq();
                                return null;
                            }
                            if (BaseActivity.getTxnCode() == 4) {
                                screen.processAuthReq();
                                return null;
                            }
                            screen.Txninserted = false;
                            screen.throwErrorMsgWithPrompt(screen.getString(R.string.invalid_payment),
                                    Utils.getEnStringResource(screen.context, R.string.invalid_payment));
                            return null;
                        }
                        screen.Txninserted = false;
                        screen.throwErrorMsgWithPrompt(screen.getString(R.string.invaildRefId),
                                Utils.getEnStringResource(screen.context, R.string.invaildRefId));
                        return null;
                    } catch (SQLiteConstraintException e) {
                        try {
                            screen.Txninserted = false;
                            screen.throwErrorMsgWithPrompt(screen.getString(R.string.invaildRefId),
                                    Utils.getEnStringResource(screen.context, R.string.invaildRefId));
                            Utils.logPrint('I', Utils.stackTraceToString(e));
                            return null;
                        } catch (Exception inner) {
                            unexpected = inner;
                        }
                    } catch (Exception e) {
                        try {
                            Utils.logPrint('I', "exception message---" + e.getLocalizedMessage());
                            screen.Txninserted = false;
                            screen.throwErrorMsgWithPrompt(screen.getString(R.string.invalidTipamount),
                                    Utils.getEnStringResource(screen.context, R.string.invalidTipamount));
                            screen.resetSpinFlag();
                            return null;
                        } catch (Exception inner) {
                            unexpected = inner;
                        }
                    }
                }
                // This is reached only when an unexpected exception was captured above.
                try {
                    screen.resetSpinFlag();
                    screen.throwErrorMsgWithPrompt(screen.getString(R.string.unknown_error_occurred),
                            Utils.getEnStringResource(screen.context, R.string.unknown_error_occurred));
                    Utils.logPrint('I', "exception message" + unexpected.getLocalizedMessage());
                    return null;
                } catch (Exception e) {
                    Utils.logPrint('I', Utils.stackTraceToString(e));
                    return null;
                }
            }

            @Override
            public void onPostExecute(Object object) {
            }
        }.execute();
    }

    public void closeProgress(final ProgressDialog progressDialog) {
        // Fires once after 2000 ms. The 1000 ms ticks are ignored, so the dialog closes about two
        // seconds later.
        new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {
                // not needed.
            }

            public void onFinish() {
                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
            }

        }.start();
    }

    public void clearReversal(final ProgressDialog progressDialog) {
        // After two seconds the dialog is closed and amount validation runs again.
        countDownTimernew = new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {
                // not needed.
            }

            public void onFinish() {
                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
                    // The field is cleared before continuing, so it only ever holds a timer that
                    // has not yet fired.
                    countDownTimernew = null;
                validateAmountEntry();
            }

        }.start();
    }
    public void clearReversalSpin(final ProgressDialog progressDialog) {

        // After two seconds the dialog is closed and the spin request is processed.
        countDownTimernew = new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {
                // not needed.
            }

            public void onFinish() {
                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
                countDownTimernew = null;
                processSpinReq();
            }

        }.start();
    }

    @Override
    public void onClearData() {
        // In spin mode, clearing the data re-enables acceptance of spin requests.
        if (getSpinMode()) {
            preference.putBoolean("spinAcceptFlag", true);
        }
        isReversal = false;
        isStatusCheckStarted = false;
        clearTransactionDetails();
        setTagValues();
        Utils.logPrint('I',"onClearData:::"+preference.getBoolean("spinAcceptFlag", false));
        Utils.logPrint('I',"split mode   "+preference.getString("split_screen_status",""));
        Utils.logPrint('I',"splt amount================"+preference.getString("split_amount",""));
        // A missing preference reads as an empty string, so only an explicit "1" takes the split
        // path.
        if(preference.getString("split_screen_status","").equals("1")){
        Utils.logPrint('I',"onClearData -------split");
        setToDefault();
        // Group 0 of the bottom menu is made uncheckable, so no item shows as selected after the
        // reset.
        bottomNavigationView.getMenu().setGroupCheckable(0, false, true);
        }
        else if(!preference.getString("split_mode_enable_app","").equals("1")){
            checkAndAdaptToTitleMode();
        }
    }

    private void checkAndAdaptToTitleMode() {
        // View updates must run on the UI thread. The mode comes from the title's tag, and the
        // title text is only logged.
        runOnUiThread(() -> {
            try {
                String mode = toolBarTitle.getText().toString();
                // A missing tag throws here, and the exception is only logged, so no mode is
                // restored.
                String tag = toolBarTitle.getTag().toString();
                Utils.logPrint('E', "checkAndAdaptToTitleMode() title: " + mode + " :tag: " + tag);
                if (Utils.checkStringValue(tag)) {
                    switch (tag) {
                        case "REFUND":
                            adaptToRefundMode();
                            break;
                        case "PREAUTH":
                        // Three spellings of the pre-auth tag all select the same mode.
                        case "PRE-AUTH":
                        case "PRE AUTH":
                            adaptToPreAuthMode();
                            break;
                        case "TICKET":
                            // The saved ticket RRN fills both the pre-auth RRN and the RRN code
                            // before ticket mode is restored.
                            setRRNofPreauth(ticketModeRRN);
                            setRRNCode(ticketModeRRN);
                            setAppCode(ticketModeAppCode);
                            setSpinRefId(ticketModeRefId);
                            if (selectedTicketTxn != null) {
                                // An empty stored masked PAN gives empty mask and last-four values
                                // instead of formatting them.
                                String cardMaskPAN=Utils.checkStringValue(selectedTicketTxn.getCardMaskPan()) ? Utils.getCardMaskPAN(selectedTicketTxn.getCardMaskPan()):"";
                                setCardLast4digits(Utils.checkStringValue(selectedTicketTxn.getCardMaskPan()) ? Utils.getCardLast4Digits(selectedTicketTxn.getCardMaskPan()):"");
                                setCardMaskPan(cardMaskPAN);
                            }
                            adaptToTicketMode();
                            break;
                    }
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        });
    }

    @Override
    public void onReversalCheck(boolean isReversalCheckRequired) {
        // The database and DAO are opened lazily, on the first reversal check if not earlier.
        if (database == null)database = AppDatabase.getDatabase(context);
        if (dao == null)dao = database.dao();
        Utils.logPrint('I',"isRecheckReversal"+" onReversalCheck:::"+isReversalCheckRequired);
        // This static flag is set before either check starts, so it is visible to every instance
        // of this screen.
        UIAmountEntryScreen.isReversal = true;
        if (isReversalCheckRequired) {
            recheckReversal(database, dao);
        } else {
            reversalCheck(database, dao, false);
        }
    }
    @Override
    public void onCanceled() {
        closeFragment(false);
        // Cancelling clears both totals and the stored item values before the screen returns to
        // defaults.
        BaseActivity.setTotalCashAmount(null);
        BaseActivity.setCardTotalAmount(null);
        ItemListManager.getInstance().clearItemsPreferenceValues(context);
        setToDefault();
        displayLogo(false);
    }

    @Override
    public void onCashDiscountClick(String calculationData) {
        closeFragment(false);
        Utils.logPrint('I',"TCD onCalculatedTCD calculatedAmount : " + calculationData);
        // The fee is applied without a cap. The field is left unchanged when the result is not a
        // valid amount, but the logo is still shown.
        double calculatedValue = Utils.getDoubleValue("" + feeManager.getCalculatedFeeWithOutCap(Utils.getDoubleValue(calculationData)));
        if (Utils.isValidAmount(calculatedValue)) {
            Utils.logPrint('I',"TCD onCalculatedTCD calculatedValue : " + calculatedValue);
            amountEntryEdt.setText("" + calculatedValue);
            amountEntryEdt.requestFocus();
        }
        displayLogo(true);
    }
    @Override
    public void onApplyListPriceClick(String cashAmount, String cardAmount) {
        closeFragment(false);
        Utils.logPrint('I',"TCD onApplyTCD calculatedAmount : " + cashAmount);
        Utils.logPrint('I',"TCD onApplyTCD calculatedValue : " + Utils.getDoubleValue("" + feeManager.getCalculatedFeeWithOutCap(Utils.getDoubleValue(cashAmount))));
        cashTotalAmount = cashAmount;
        cardTotalAmount = cardAmount;
        // Validity is checked on the cash amount, but the card amount is what gets written to the
        // field.
        if (Utils.isValidAmount(cashAmount)) {
            amountEntryEdt.setText(cardAmount);
            amountEntryEdt.requestFocus();
        }
        displayLogo(true);
        // Treated as if Enter had been pressed on a hardware keyboard, so the flow continues
        // without further input.
        checkForTagLayout("Hardware keyboard Enter");
    }
    @Override
    public void onApplyCashPrice(String cashAmount) {
        closeFragment(false);
        if (Utils.isValidAmount(cashAmount)) {
            amountEntryEdt.setText("" + cashAmount);
            amountEntryEdt.requestFocus();
        }
        displayLogo(true);
    }
    @Override
    public void onHighAmount(String amount) {
        // Passing true keeps spinAcceptFlag unchanged for the high amount case.
        closeFragment(true);
        String highAmountMsg = getResources().getString(R.string.high_amount_error_message, Utils.getAmountWithoutDollarSign(amount));
        // The totals and item values are cleared before the high amount alert is shown.
        BaseActivity.setTotalCashAmount(null);
        BaseActivity.setCardTotalAmount(null);
        ItemListManager.getInstance().clearItemsPreferenceValues(context);
        showAlertForHighAmount(highAmountMsg);
    }
    private void closeFragment(boolean isHighAmount) {
        // In spin mode, closing the calculator for any reason other than a high amount re-enables
        // spin acceptance.
        if(!isHighAmount) {
            if (getSpinMode()) {
                preference.putBoolean("spinAcceptFlag", true);
            }
        }
        // Popping happens immediately, so the fragment is gone before the amount views are shown
        // again. Nothing is popped when the back stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        activityLayout.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);
        amountLinear.setVisibility(View.VISIBLE);
        fanMenuLayout.setVisibility(View.VISIBLE);
        menuIcon.setVisibility(View.VISIBLE);
        // The reference is dropped so a later calculator opening creates a new fragment.
        calculatorFragment = null;
    }
}
