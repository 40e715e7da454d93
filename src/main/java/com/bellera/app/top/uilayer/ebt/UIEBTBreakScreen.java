/*
 * Shows a breakdown of an EBT payment: the total, the sale amount, and optional tip, cash back,
 * fee and discount rows. From here it either returns to the caller or opens the card entry screen.
 * onCreate builds the views through iniView, which fills them via getUpdatedValues, and then
 * starts an idle timer whose callBack can close the screen. Buttons, hardware keys and back all
 * lead to openNextScreen or closePage, and closePage is the only place that finishes the screen:
 * it stops the timer, sets the result code and calls finish.
 */
package com.bellera.app.top.uilayer.ebt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.Utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as its own click listener and as the MyCallback target that the idle timer calls back
 * into.
 */
public class UIEBTBreakScreen extends BaseActivity implements MyCallback, View.OnClickListener {
    private LinearLayout backLinear, nextLinear,linearLayoutDTIFee,linearLayoutTip,linearLayoutCashAdvance;
    private AppCompatTextView textViewTitle;
    private AppCompatTextView textViewAmount, textViewSaleValue, textViewTipValue, textViewCashAdvanceLabel, textViewCashAdvanceValue,
            textViewDTIFeeLabel, textViewDTIFeeValue,textViewDiscountLabel,textViewDiscountValue;

    private AppCompatButton buttonPay;
    /**
     * Taken from the launching intent's "navigation" extra, and stays null when the extra is
     * absent; openNextScreen uses it to choose the next step.
     */
    private String screenNavigationFlag;
    /**
     * True from onResume to onPause; callBack reads it to decide whether an idle timeout should
     * close the screen.
     */
    private boolean isActivtyForeGround;
    private Context context;
    /**
     * Created in startScreenTimeOutThread and stopped in stopScreenTimeOutThread.
     */
    MyThread th;
    Executor ex;
    /**
     * Never changed in this class, so MyThread always gets 0 here.
     */
    int uicount =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_break_up);
        // Set before iniView and the timer start, because callBack checks it for null before
        // testing the sleep state.
        this.context = this;
        iniView();
        if (Utils.isLogRequired()) {
            UICardPresentScreen.logCatList.append("<br><b><span style=\"color: #46A748\";>[EBTBreakUpScreen]</span></b>" + "<br>").append(TrackingManager.getLogDateTime());
            UICardPresentScreen.txnFlowLogList.append("<br><b><span style=\"color: #46A748\";>[EBTBreakUpScreen]</span></b>" + "<br>").append(TrackingManager.getLogDateTime());
        }
        // The timer starts last, after the views are filled and the log header is written.
        startScreenTimeOutThread();
    }

    private void iniView() {

        // Without this extra the flag stays null, and openNextScreen then always opens card entry.
        if (getIntent().hasExtra("navigation")) {
            screenNavigationFlag = getIntent().getStringExtra("navigation");

        }
        View view = findViewById(R.id.ab_toolbar);
        backLinear = (LinearLayout) view.findViewById(R.id.tl_backLinear);
        nextLinear = (LinearLayout) view.findViewById(R.id.tl_nextLinear);
        textViewTitle = (AppCompatTextView) view.findViewById(R.id.toolBarTitle);
        textViewAmount = (AppCompatTextView) findViewById(R.id.textViewAmount);//sum
        textViewSaleValue = (AppCompatTextView) findViewById(R.id.textViewSaleValue);


        textViewTipValue = (AppCompatTextView) findViewById(R.id.textViewTipValue);

        linearLayoutTip = (LinearLayout) findViewById(R.id.linearLayoutTip);

        // The cash back row reuses the layout's fee views.
        linearLayoutCashAdvance = (LinearLayout) findViewById(R.id.linearLayoutFee);
        textViewCashAdvanceLabel = (AppCompatTextView) findViewById(R.id.textViewFee);
        textViewCashAdvanceValue = (AppCompatTextView) findViewById(R.id.textViewFeeValue);


        // The fee and discount rows reuse the layout's tax views: local tax holds the fee and
        // state tax holds the discount.
        linearLayoutDTIFee = (LinearLayout) findViewById(R.id.linearLayoutTax);
        textViewDTIFeeValue = (AppCompatTextView) findViewById(R.id.textViewLocalTaxValue);
        textViewDiscountValue = (AppCompatTextView) findViewById(R.id.textViewStateTaxValue);
        textViewDTIFeeLabel = (AppCompatTextView) findViewById(R.id.textViewLocalTax);
        textViewDiscountLabel = (AppCompatTextView) findViewById(R.id.textViewStateTax);

        buttonPay = (AppCompatButton) findViewById(R.id.buttonConfirm);

        if (Utils.checkStringValue(getTransactionTitle())) {
            setToolBarTitle(getTransactionTitle());
        }
        backLinear.setOnClickListener(this);
        nextLinear.setOnClickListener(this);
        buttonPay.setOnClickListener(this);
        getUpdatedValues();
    }

    private void getUpdatedValues() {

            // Each amount string goes through Utils.getDoubleValue and then through BreakUpManager
            // for display formatting.
            textViewAmount.setText(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(getSummedAmount())));
            textViewSaleValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(getActualAmount())));

            // An invalid tip hides the whole tip row; a valid tip leaves the row as the layout
            // sets it.
            if (Utils.isValidAmount(getTipAmount())) {
                textViewTipValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(getTipAmount())));
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("tip:" + textViewTipValue.getText().toString() + ", ");
                    UICardPresentScreen.txnFlowLogList.append("tip:" + textViewTipValue.getText().toString() + ", ");
                }

            } else {
                linearLayoutTip.setVisibility(View.GONE);
            }

            if (Utils.isValidAmount(getCashAdvance())) {
                linearLayoutCashAdvance.setVisibility(View.VISIBLE);
                textViewCashAdvanceLabel.setText(getResources().getString(R.string.cash_back));
                textViewCashAdvanceValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(getCashAdvance())));
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Cash Back:" + textViewCashAdvanceValue.getText().toString() + ", ");
                    UICardPresentScreen.txnFlowLogList.append("Cash Back:" + textViewCashAdvanceValue.getText().toString() + ", ");
                }

            } else {
                linearLayoutCashAdvance.setVisibility(View.GONE);
            }

            // The raw fee is logged on every pass, even when the fee row is later hidden.
            Utils.logPrint('I', "EBTBreak getUpdatedValues fee :" + getFeeAmount());
            if (Utils.isValidAmount(getFeeAmount())) {
                linearLayoutDTIFee.setVisibility(View.VISIBLE);
                textViewDTIFeeLabel.setText(getFeeLabel());
                textViewDTIFeeValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(getFeeAmount())));
                // The discount is checked only inside the fee branch, so without a valid fee no
                // discount is shown. A discount of 1.50 shows as "- " followed by the formatted
                // 1.50.
                if (Utils.isValidAmount(getDiscValue())) {
                    textViewDiscountLabel.setText(getDiscLabel());
                    textViewDiscountValue.setText("- "+BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(getDiscValue())));
                    if (Utils.isLogRequired()) {
                        UICardPresentScreen.logCatList.append(textViewDiscountLabel.getText().toString() + textViewDiscountValue.getText().toString() + ", ");
                        UICardPresentScreen.txnFlowLogList.append(textViewDiscountLabel.getText().toString() + textViewDiscountValue.getText().toString() + ", ");
                    }

                }else {
                    // Only the discount label and value are hidden here; the row stays visible for
                    // the fee.
                    textViewDiscountLabel.setVisibility(View.GONE);
                    textViewDiscountValue.setVisibility(View.GONE);
                }
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("fee:" + textViewDTIFeeLabel.getText().toString() + textViewDTIFeeValue.getText().toString() + ", ");
                    UICardPresentScreen.txnFlowLogList.append("fee:" + textViewDTIFeeLabel.getText().toString() + textViewDTIFeeValue.getText().toString() + ", ");
                }
            } else {
                linearLayoutDTIFee.setVisibility(View.GONE);
            }

    }

    private void setToolBarTitle(String toolBarTitleTXT) {
        String txnTitleName = Utils.getTxnTitleName(this, toolBarTitleTXT);
        int txnTitleColor = Utils.getTxnTitleColor(this, toolBarTitleTXT);
        textViewTitle.setTextColor(txnTitleColor);
        textViewTitle.setText(txnTitleName);
    }

    @Override
    public void onClick(View v) {
        // Next and Pay do the same work and differ only in the log text.
        int id = v.getId();
        if (id == R.id.tl_backLinear) {
            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Action Back");
                UICardPresentScreen.txnFlowLogList.append("Action Back");
            }
            closePage(0);
        } else if (id == R.id.tl_nextLinear) {
            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Action Next");
                UICardPresentScreen.txnFlowLogList.append("Action Next");
            }
            // In slave mode the host gets an interim message with the raw cash advance string
            // before the next screen opens.
            if (Utils.isPinPadSlave(this)) {
                LocalSpinConnector localSpinConnector = new LocalSpinConnector();
                localSpinConnector.sendInterimResponse(this, getResources().getString(R.string.ebt_cash_back_is) + " " + getCashAdvance() + ". " + getResources().getString(R.string.waiting_for_card_information));
            }
            openNextScreen();
        } else if (id == R.id.buttonConfirm) {
            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Confirmed amount:" + textViewAmount.getText().toString() + ", " + "Action " + "PAY");
                UICardPresentScreen.txnFlowLogList.append("Confirmed amount:" + textViewAmount.getText().toString() + ", " + "Action " + "PAY");
            }
            if (Utils.isPinPadSlave(this)) {
                LocalSpinConnector localSpinConnector = new LocalSpinConnector();
                localSpinConnector.sendInterimResponse(this, getResources().getString(R.string.ebt_cash_back_is) + " " + getCashAdvance() + ". " + getResources().getString(R.string.waiting_for_card_information));
            }
            openNextScreen();
        }
    }

    private void openNextScreen() {
        // Case-insensitive "tipActivity" or no usable flag opens card entry; any other value, for
        // example "summary", returns result 1 to the caller.
        if (Utils.checkStringValue(screenNavigationFlag)) {
            if (!screenNavigationFlag.equalsIgnoreCase("tipActivity")) {
                closePage(1);
            } else {
                openCardEntryScreen();
            }
        } else {
            openCardEntryScreen();
        }
    }

    private void openCardEntryScreen() {
        Intent intent = new Intent(this, UICardPresentScreen.class);
        // Request code 2 must match the check in onActivityResult.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 0 and 1 from card entry are passed on to this screen's caller; any other
        // code leaves this screen open.
        if (requestCode == 2) {
            if (resultCode == 0) {
                closePage(0);
            } else if (resultCode == 1) {
                closePage(1);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('I', "keyCode::::BA::" + keyCode);
        // Unlike the Next and Pay buttons, Enter sends no interim message to the host even in
        // slave mode.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Action Hardware keyboard Enter");
                UICardPresentScreen.txnFlowLogList.append("Action Hardware keyboard Enter");
            }
            openNextScreen();
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Action Hardware keyboard Back");
                UICardPresentScreen.txnFlowLogList.append("Action Hardware keyboard Back");
            }
            closePage(0);
        } else if (keyCode == 4) {
            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Action Hardware keyboard Close");
                UICardPresentScreen.txnFlowLogList.append("Action Hardware keyboard Close");
            }
            closePage(1);
        }
        // The super result is returned whether or not a key was handled above.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so closePage alone sets the result and finishes.
        if (Utils.isLogRequired()) {
            UICardPresentScreen.logCatList.append("Action onBackPressed");
            UICardPresentScreen.txnFlowLogList.append("Action onBackPressed");
        }
        closePage(0);
    }

    private void closePage(int code) {
        // The timer is signalled to stop first, so it is not left running for a finished screen.
        stopScreenTimeOutThread();
        Intent intent = new Intent();
        // The Intent carries no extras; the caller gets only the code.
        setResult(code, intent);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivtyForeGround = false;
    }

    /* Idle screen timer */
    private void startScreenTimeOutThread() {
        // A single-thread executor runs the MyThread loop, and setRunning(true) must come before
        // execute so the task starts in the running state.
        th = new MyThread(this, this, uicount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('I', "EBTBreakUp Idle_Screen_Timer startScreenTimeOutThread");
    }

    public void stopScreenTimeOutThread() {

        // th and ex are null if the timer never started, so both are checked before use.
        if (null != th) {
            th.setRunning(false);
        }
        // ex is declared as Executor, so it is cast to reach shutdown. shutdown accepts no new
        // tasks but does not interrupt the one already running.
        if (ex instanceof ExecutorService) {
            ((ExecutorService) ex).shutdown();
        }
        Utils.logPrint('I', "EBTBreakUp Idle_Screen_Timer  stopScreenTimeOutThread");
    }

    @Override
    public void callBack(int count) {
        try {
            // The idle timer calls this with its count.
            Utils.logPrint('I', "callback return UIEBTBreak" + count);
            // In the background, the screen closes only if the weak reference from getmContext
            // still points to an instance of this screen and Utils reports the device asleep.
            WeakReference<Context> reference = getmContext();
            // Idle timeout: close when in foreground, or when in background and the device is asleep
            if (isActivtyForeGround || (null != context && ((null != reference && reference.get() instanceof UIEBTBreakScreen) && Utils.isSleepState(context)))) {
                closePage(1);
            }
        } catch (Exception ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
        }

    }
}
