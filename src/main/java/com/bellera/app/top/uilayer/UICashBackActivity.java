/*
 * Screen for the EBT cash-back step of a transaction. onCreate opens the DAO, binds the views and
 * sets up the amount display. If a fee was set, the fee is shown as not applicable, subtracted
 * from the summed amount, and then cleared. In spin mode, a nonzero cashAdvance in
 * LocalSpinConnector.spinBuffer opens the entry field already filled. In every other case a Yes/No
 * prompt is shown first. Done adds the entered cash back to the summed amount, recomputes discount
 * and fee on the new total through FeeManager and BreakUpManager, and closes the screen. All
 * amounts are read and written through BaseActivity's getters and setters, and the result Intent
 * carries no extras.
 */
package com.bellera.app.top.uilayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.AmountEntryTxtWatcher;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

public class UICashBackActivity extends BaseActivity {
    LinearLayout backLinear, nextLinear, btnLayout, cashbackLay;
    AppCompatEditText cashBackEdt;
    AppCompatTextView toolBarTitle, customFeetxt, finalAmountTxt, cashBackTxt, btnNo, btnYes, btnDone;
    FeeManager feeManager;
    private Context context;
    private KeyboardView keyboardView;
    /**
     * Kept so enableKeyboard can remove the previous watcher before adding a new one. Without
     * this, each touch on the field would stack another watcher on the same EditText.
     */
    private AmountEntryTxtWatcher amountEntryTxtWatcher = null;
    DAO dao;
    private View viewCashAdvance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system soft keyboard stays hidden because amounts are typed on the in-layout
        // KeyboardView.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_ebtsale);
        this.context = this;
        // The DAO must exist before initViews, which hands it to FeeManager.
        initDB();
        initViews();
        setClickListeners();

        if(Utils.isLogRequired()){
            UICardPresentScreen.logCatList.append("<br><b><span style=\"color: #46A748\";>[EBTCashBackScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
            UICardPresentScreen.txnFlowLogList.append("<br><b><span style=\"color: #46A748\";>[EBTCashBackScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
        }
    }

    private void initDB() {
        dao = AppDatabase.getDatabase(this).dao();
    }

    private void initViews() {
        View toolbar = findViewById(R.id.aes_toolbar);
        toolBarTitle = toolbar.findViewById(R.id.toolBarTitle);
        backLinear = toolbar.findViewById(R.id.tl_backLinear);
        nextLinear = toolbar.findViewById(R.id.tl_nextLinear);
        customFeetxt = findViewById(R.id.aes_customfeetxt);
        finalAmountTxt = findViewById(R.id.aes_textViewAmount);
        cashBackTxt = findViewById(R.id.aes_cashbacktxt);
        btnLayout = findViewById(R.id.aes_btnLay);
        btnNo = findViewById(R.id.aes_btnNo);
        btnYes = findViewById(R.id.aes_btnYes);
        cashbackLay = findViewById(R.id.aes_cashbackLay);
        cashBackEdt = findViewById(R.id.aes_cashbackedt);
        btnDone = findViewById(R.id.aes_btnContinue);
        keyboardView = findViewById(R.id.aes_keyboard);
        viewCashAdvance = findViewById(R.id.aes_viewCashAdvance);
        // The limit of 9 characters counts the whole text, decimal point included, so "123456.78"
        // is the longest amount that fits.
        cashBackEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        nextLinear.setVisibility(View.GONE);
        backLinear.setVisibility(View.GONE);
        setToolBarTitle(getTransactionTitle());
        feeManager = new FeeManager().getInstance(this, dao);

        // getFinalAmount reads both the current summed amount and the fee, so it must run before
        // setSummedAmount and setFeeAmount(null) change them. For example, a summed amount of
        // $10.50 and a fee of $0.50 show and store $10.00, and the fee is then cleared.
        if (Utils.checkStringValue(getFeeAmount())) {
            customFeetxt.setVisibility(View.VISIBLE);
            // In spin mode the fee is stripped of its dollar sign and then prefixed with
            // Constants.DOLLAR_SIGN. Otherwise the fee label and the raw fee string are used.
            if (getSpinMode())
                customFeetxt.setText("Fee " + Constants.DOLLAR_SIGN + Utils.getAmountWithoutDollarSign(BaseActivity.getFeeAmount()) + " is not applicable in EBT mode. Your new transaction amount is ");
            else
                customFeetxt.setText(BaseActivity.getFeeLabel() + " " + Constants.DOLLAR_SIGN + BaseActivity.getFeeAmount() + " is not applicable in EBT mode. Your new transaction amount is ");

            finalAmountTxt.setText(getFinalAmount());
            setSummedAmount(getFinalAmount());
            setFeeAmount(null);
        } else {
            customFeetxt.setVisibility(View.GONE);
            finalAmountTxt.setText(BaseActivity.getSummedAmount());
        }
        // Only a spin buffer holding a cashAdvance other than empty or "0.00" skips the prompt. A
        // missing buffer, a missing key, or a zero value shows the Yes/No prompt. If reading the
        // value throws, the error is only logged and neither the prompt nor the entry field is
        // made visible.
        if (getSpinMode()) {
            if (LocalSpinConnector.spinBuffer != null) {
                if (LocalSpinConnector.spinBuffer.has(SpinConstants.cashAdvance)) {
                    try {
                        String cashAdvance = LocalSpinConnector.spinBuffer.getString(SpinConstants.cashAdvance);
                        if (Utils.checkStringValue(cashAdvance) && !cashAdvance.equalsIgnoreCase("0.00")) {
                            disableCashBackViews();
                            disableCashBackEntry(false);
                            cashBackEdt.setText(cashAdvance);
                        } else {
                            enableCashBackViews();
                            disableCashBackEntry(true);
                        }
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                } else {
                    enableCashBackViews();
                    disableCashBackEntry(true);
                }
            } else {
                enableCashBackViews();
                disableCashBackEntry(true);
            }
        } else {
            enableCashBackViews();
            disableCashBackEntry(true);
        }
    }

    private void setToolBarTitle(String toolBarTitleTXT) {
        String txnTitleName = Utils.getTxnTitleName(this, toolBarTitleTXT);
        int txnTitleColor = Utils.getTxnTitleColor(this, toolBarTitleTXT);
        toolBarTitle.setTextColor(txnTitleColor);
        toolBarTitle.setText(txnTitleName);
    }

    private void enableCashBackViews() {
        cashBackTxt.setVisibility(View.VISIBLE);
        btnLayout.setVisibility(View.VISIBLE);
        cashBackTxt.setText(getString(R.string.cashadvancetxt));
        // Yes hides the prompt and opens the entry field with the on-screen keyboard.
        btnYes.setOnClickListener(view -> {
            if(Utils.isLogRequired()){
                UICardPresentScreen.logCatList.append("Action Cashback:Yes");
                UICardPresentScreen.txnFlowLogList.append("Action Cashback:Yes");
            }
            disableCashBackViews();
            disableCashBackEntry(false);
        });
        btnNo.setOnClickListener(view -> {
            if(Utils.isLogRequired()){
                UICardPresentScreen.logCatList.append("Action Cashback:No");
                UICardPresentScreen.txnFlowLogList.append("Action Cashback:No");
            }
            // No clears any cash advance and returns result 1 without changing the summed amount.
            setCashAdvance(null);
            closePage(1);
        });
    }

    private void disableCashBackViews() {
        cashBackTxt.setVisibility(View.GONE);
        btnLayout.setVisibility(View.GONE);
    }

    private void disableCashBackEntry(boolean isDisable) {
        if (isDisable) {
            cashbackLay.setVisibility(View.GONE);
        } else {
            cashbackLay.setVisibility(View.VISIBLE);
            enableKeyboard();
        }
    }

    /**
     * Subtracts the fee from the summed amount: the local feeAmount holds the summed amount and
     * cashBackAmt holds the fee. The difference is padded by tipPadding, formatted and prefixed
     * with the dollar sign. For example, $25.00 and $1.25 give $23.75.
     */
    private String getFinalAmount() {
        double summedAmount;
        double feeAmount = Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getSummedAmount()));
        double cashBackAmt = Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getFeeAmount()));
        summedAmount = feeAmount - cashBackAmt;

        String finalAmount = Utils.getFormattedStringNumber(TipManager.getInstance().tipPadding(String.valueOf(summedAmount)));
        return Constants.DOLLAR_SIGN + finalAmount;
    }

    private void setClickListeners() {
        backLinear.setOnClickListener(view -> {
            if(Utils.isLogRequired()){
                UICardPresentScreen.logCatList.append("Action Back");
                UICardPresentScreen.txnFlowLogList.append("Action Back");
            }
            closePage(0);
        });
        // Returning false lets the EditText's own touch handling run after the custom keyboard is
        // shown.
        cashBackEdt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                enableKeyboard();
                return false;
            }
        });
        btnDone.setOnClickListener(view -> {
            if(Utils.isLogRequired()){
                UICardPresentScreen.logCatList.append("Action Done");
                UICardPresentScreen.txnFlowLogList.append("Action Done");
            }
            getCashBackAmountandProceed();
        });
        // Keys from the custom keyboard are appended to the field, where the watcher added in
        // enableKeyboard sees each change. Clear-all resets the field to "0.00".
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String data) {
                cashBackEdt.append(data);
            }

            @Override
            public void onDone() {
                keyboardView.setVisibility(View.GONE);
            }

            @Override
            public void onDeleteText() {
                Utils.deleteEditTxtValue(cashBackEdt);
            }

            @Override
            public void onClearAll() {
                setEditTxtDefaultValue();
            }

        });
    }


    /**
     * Suppresses system input for the field, hides any open soft keyboard, shows the custom
     * keyboard and replaces the text watcher with a fresh one. Both the Yes path and each touch on
     * the field call this.
     */
    private void enableKeyboard() {
        Utils.disableKeyBoard(cashBackEdt);
        closeKeyboard();
        keyboardView.setVisibility(View.VISIBLE);
        if (amountEntryTxtWatcher != null) cashBackEdt.removeTextChangedListener(amountEntryTxtWatcher);
        amountEntryTxtWatcher = new AmountEntryTxtWatcher(cashBackEdt);
        cashBackEdt.addTextChangedListener(amountEntryTxtWatcher);
        cashBackEdt.requestFocus();
    }

    /**
     * Empty input is treated like No. Otherwise the cash advance must be stored first because
     * getSumAmount reads it back. The summed amount then includes the cash back, and discount and
     * fee are computed on that new total with a tip of 0. For example, $20.00 plus an entry of
     * 5.00 stores a $5.00 cash advance and a $25.00 summed amount, and the fee is taken on 25.0.
     */
    private void getCashBackAmountandProceed() {
        String cashbackAmount = cashBackEdt.getText().toString().trim();
        if (Utils.checkStringValue(cashbackAmount)) {
            setCashAdvance(Constants.DOLLAR_SIGN + cashbackAmount);
            setSummedAmount(Constants.DOLLAR_SIGN + getSumAmount());
            double feeableAmount = Double.parseDouble(Utils.getAmountWithoutDollarSign(getSummedAmount()));
            setDiscLabel(feeManager.getDTIDisplayLabelForDisc());
            setDiscValue(String.valueOf(feeManager.getCalculatedDTIDisc(feeableAmount)));
            setCustomFeeLabel(feeManager.getDTIDisplayLabelForFee());
            setFeeAmount(String.valueOf(BreakUpManager.getInstance().getFeeOnTipPreparation(feeManager, feeableAmount, 0d)));
            closePage(1);
        } else {
            setCashAdvance(null);
            closePage(1);
        }
    }

    /**
     * Adds the stored cash advance to the stored summed amount, both parsed after removing the
     * dollar sign. The sum is then padded and formatted without a dollar sign, which the caller
     * adds.
     */
    private String getSumAmount() {

        Utils.logPrint('I', "getSummedAmount:::" + getSummedAmount());
        Utils.logPrint('I', "getCashBackAmount:::" + getCashAdvance());

        double summedAmount, cashBackAmount;
        summedAmount = Double.parseDouble(Utils.getAmountWithoutDollarSign(getSummedAmount()));
        cashBackAmount = Double.parseDouble(Utils.getAmountWithoutDollarSign(getCashAdvance()));
        summedAmount += cashBackAmount;
        return Utils.getFormattedStringNumber(TipManager.getInstance().tipPadding(String.valueOf(summedAmount)));
    }

    /**
     * "0.00" is four characters long, so selection 4 puts the cursor at the end of the text.
     */
    private void setEditTxtDefaultValue() {
        cashBackEdt.setText("0.00");
        cashBackEdt.setSelection(4);
    }

    @Override
    public boolean onKeyUp(int iKeyCode, KeyEvent event) {
        Utils.logPrint('I', "keyCode::::CES::" + iKeyCode);
        // The hardware back key closes with result 1, the same code as No or Done, while the
        // toolbar back returns 0. The event is still passed to super afterwards.
        if (iKeyCode == KeyEvent.KEYCODE_BACK) {
            if(Utils.isLogRequired()){
                UICardPresentScreen.logCatList.append("Action Hardware keyboard " + iKeyCode + "Close");
                UICardPresentScreen.txnFlowLogList.append("Action Hardware keyboard " + "Close");
            }
            closePage(1);
        } else if (iKeyCode == KeyEvent.KEYCODE_ENTER) {
            keyboardView.setVisibility(View.GONE);
        }
        return super.onKeyUp(iKeyCode, event);
    }


    private void closeKeyboard() {
        View view = UICashBackActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Closes with an empty Intent, so the caller can tell exits apart only by the code: 0 from the
     * toolbar back, 1 from every other path.
     */
    private void closePage(int resultCode) {
        Intent newIntent = new Intent();
        setResult(resultCode, newIntent);
        finish();
    }
}
