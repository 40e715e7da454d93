/*
 * Runs the debit cash-advance step of a payment. It asks whether the customer wants cash back,
 * takes the amount on an in-app keypad and adds it to the summed amount kept through the inherited
 * getSummedAmount/setSummedAmount. It then either returns to its caller or opens a breakup,
 * adjust-price or card-present screen. onCreate builds the views and the fee message once, and
 * onResume reapplies cash-advance state from a spin buffer or a stored value. A MyThread counts
 * idle seconds and calls callBack on the UI thread, which moves the flow on by itself. Two log
 * buffers collect user actions and are flushed through TrackingManager before leaving.
 */
package com.bellera.app.top.uilayer.cardentry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.AdjustPriceActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.tax.TaxManager;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.AmountEntryTxtWatcher;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class UIDebitScreen extends BaseActivity implements View.OnClickListener {

    /**
     * Current idle timer. Each restart replaces it with a new instance, and
     * stopScreenTimeOutThread only stops the one held here.
     */
    MyThread th;
    /**
     * Created lazily as a cached pool on the first timer start and then reused, so each restart's
     * MyThread runs on an idle or new pooled thread.
     */
    Executor ex;
    private AppCompatTextView btnDone;
    private LinearLayout nextLinear;
    private LinearLayout backLinear;
    private AppCompatTextView customFeetxt;
    private AppCompatTextView confirmation;
    private LinearLayout cashbackLay;
    private AppCompatTextView btnNo;
    private AppCompatTextView btnYes;
    private AppCompatEditText cashBackEdt;
    private AppCompatTextView cashBackTxt;
    private KeyboardView keyboardView;
    private AppCompatTextView finalAmountTxt;
    private AppCompatTextView toolBarTitle;
    private LinearLayout btnLayout;

    private View viewCashAdvance;
    private LinearLayout cashbackLinearLayout;
    private AppCompatTextView btnOk;
    private AmountEntryTxtWatcher amountEntryTxtWatcher = null;
    private PopUpDialog popUpDialog;
    AppDatabase database;
    DAO dao;
    /**
     * Set to this activity in onCreate; it serves both as the Context for database and tracking
     * calls and, cast to Activity, for spin interim messages.
     */
    private Context context;
    private FeeManager feeManager;
    /**
     * Value of the optional "navigation" extra. The code branches on "cardEntry", "tipActivity"
     * and "customTipActivity", and every comparison is guarded by Utils.checkStringValue first.
     */
    private String screenNavigationFlag;
    /**
     * True only when a valid cash advance arrived in the spin buffer. It locks the entry, stops
     * the in-app keypad from opening, and makes typing, delete and clear-all leave the text
     * unchanged.
     */
    private boolean isCashAdAvail = false;
    /**
     * Filled asynchronously from the database by TipManager in initViews and passed to TaxManager
     * when choosing between the breakup and adjust-price screens. It stays null until that
     * callback delivers a Tip.
     */
    private Tip tipObject;
    /**
     * Two parallel action logs that receive the same entries. Both start with an HTML header in
     * onCreate, are written out through TrackingManager.updateTxnLog before leaving, and are
     * emptied by clearLog.
     */
    private final StringBuilder logCatList = new StringBuilder();
    private final StringBuilder txnFlowLogList = new StringBuilder();
    /**
     * Starting count handed to each new MyThread. It is never changed in this class, so every
     * restart times a full ScreenTimeOut.SCREEN_TIME_OUT period again.
     */
    int uicount = 0;
    /**
     * Set in onResume and cleared in onPause. callBack uses it to ignore timeouts that fire while
     * another screen is on top, apart from the sleep-state case.
     */
    private boolean isActivtyForeGround;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uidebit_screen);
        context = this;
        // The DAO must exist before initViews, because FeeManager and TipManager load their data
        // through it there.
        database = AppDatabase.getDatabase(context);
        dao = database.dao();

        initViews();

        // local spin processing
        if (Utils.isPinPadSlave(context) || getSpinMode() && getSpinType().equalsIgnoreCase("2")) {
            // Because && binds tighter than ||, the host gets this waiting-for-cash-advance status
            // when the device is a pin pad slave, or when it is in spin mode with spin type "2".
            new LocalSpinConnector().sendInterimResponse((Activity) context, getResources().getString(R.string.waitingfordebitcashadv));
        }

        // Listeners are attached only after initViews has looked up cashBackEdt and keyboardView,
        // since both are dereferenced here.
        setViewListeners();
        if (Utils.isLogRequired()) {
            // Both logs start with the same coloured section tag and timestamp. Later entries are
            // appended with ", " separators, so they read as one section for this screen.
            logCatList.append("<br><b><span style=\"color: #46A748\";>[DebitScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
            txnFlowLogList.append("<br><b><span style=\"color: #46A748\";>[DebitScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
        }
        // The idle countdown starts once per creation. Keypad activity and the Yes button restart
        // it, and every leaving action stops it.
        startScreenTimeOutThread();
    }

    private void initViews() {

        // Without this extra, screenNavigationFlag stays null and the screen takes the non
        // card-entry paths throughout.
        if (getIntent().hasExtra("navigation")) {
            screenNavigationFlag = getIntent().getStringExtra("navigation");
        }

        // The getInstance call receives this activity and the DAO. feeManager is then queried by
        // setFeeData, checkFeeAndTaxIsAvailable and openBreakUpScreen.
        feeManager = new FeeManager();
        feeManager.getInstance(this, dao);
        // get from db
        TipManager.getInstance().getTipDataFromDB(UIDebitScreen.this, dao, o -> {

            // Only a Tip result is kept; any other object leaves tipObject unchanged.
            if (o instanceof Tip) {
                tipObject = (Tip) o;
            }
        });


        View toolBar = findViewById(R.id.aes_toolbar);
        toolBarTitle = toolBar.findViewById(R.id.toolBarTitle);
        backLinear = toolBar.findViewById(R.id.tl_backLinear);
        nextLinear = toolBar.findViewById(R.id.tl_nextLinear);
        customFeetxt = findViewById(R.id.aes_customfeetxt);
        finalAmountTxt = findViewById(R.id.aes_textViewAmount);
        cashBackTxt = findViewById(R.id.aes_cashbacktxt);
        confirmation = findViewById(R.id.aes_confirmation);
        btnLayout = findViewById(R.id.aes_btnLay);
        btnNo = findViewById(R.id.aes_btnNo);
        btnYes = findViewById(R.id.aes_btnYes);
        cashbackLay = findViewById(R.id.aes_cashbackLay);
        cashBackEdt = findViewById(R.id.aes_cashbackedt);
        btnDone = findViewById(R.id.aes_btnContinue);
        keyboardView = findViewById(R.id.aes_keyboard);
        viewCashAdvance = findViewById(R.id.aes_viewCashAdvance);
        cashbackLinearLayout = findViewById(R.id.ads_cash_back_layout);
        btnOk = findViewById(R.id.ads_ok_btn);

        // Caps the cash-back text at 9 characters, such as "123456.78". The filter also applies to
        // text appended by the in-app keypad.
        cashBackEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        btnDone.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        btnOk.setOnClickListener(this);

        setToolBarTitle(getTransactionTitle());

        // In spin mode Back and Next are always shown and wired. Otherwise they are hidden when
        // the screen is reached from card entry, and in that case they get no click listener at
        // all.
        if (getSpinMode()) {
            nextLinear.setVisibility(View.VISIBLE);
            backLinear.setVisibility(View.VISIBLE);
            nextLinear.setOnClickListener(this);
            backLinear.setOnClickListener(this);
        } else {
            //have to remove back and next button at the bottom of the screen
            if (Utils.checkStringValue(screenNavigationFlag) && screenNavigationFlag.equalsIgnoreCase("cardEntry")) {
                nextLinear.setVisibility(View.GONE);
                backLinear.setVisibility(View.GONE);
            } else {
                nextLinear.setVisibility(View.VISIBLE);
                backLinear.setVisibility(View.VISIBLE);
                nextLinear.setOnClickListener(this);
                backLinear.setOnClickListener(this);
            }
        }


        // The fee text and shown amount are fixed here once. setFeeData may rewrite the summed
        // amount that updateViews and openNextScreen read afterwards.
        setFeeData();

        // Initial state: the Yes/No question, or only the OK button when cashback is off, with the
        // entry row hidden. onResume's updateViews may replace this with a prefilled entry.
        enableCashBackViews();
        disableCashBackEntry(true);

    }

    /**
     * When Constants.IS_ELEGANT is set, gives the four action buttons a rounded grey background
     * and 24 px padding on each side. No gets yellow text and the others light green. Otherwise
     * nothing changes.
     */
    private void setForElegantFeel() {
        if (Constants.IS_ELEGANT) {
            btnDone.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.curved_border_grey_card));
            btnNo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.curved_border_grey_card));
            btnYes.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.curved_border_grey_card));
            btnOk.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.curved_border_grey_card));

            btnDone.setPadding(24, 24, 24, 24);
            btnNo.setPadding(24, 24, 24, 24);
            btnYes.setPadding(24, 24, 24, 24);
            btnOk.setPadding(24, 24, 24, 24);


            btnNo.setTextColor(getResources().getColor(R.color.yellow));
            btnDone.setTextColor(getResources().getColor(R.color.green_light));
            btnOk.setTextColor(getResources().getColor(R.color.green_light));
            btnYes.setTextColor(getResources().getColor(R.color.green_light));
        }
    }


    /**
     * Chooses between the Yes/No question and a prefilled amount entry. In spin mode a valid
     * cashAdvance in the spin buffer wins, then the stored cash advance, then the question.
     * Outside spin mode only the stored cash advance is checked. It runs on every onResume, so it
     * also reapplies this state after returning from a child screen.
     */
    private void updateViews() {

        if (getSpinMode()) {

            if (LocalSpinConnector.spinBuffer != null) {

                if (LocalSpinConnector.spinBuffer.has(SpinConstants.cashAdvance)) {

                    // cash advance supplied by spin
                    try {

                        // The raw buffer value is what gets validated below; this formatted copy
                        // is only what the entry displays.
                        String cashAdvanceAmount = Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.cashAdvance));

                        if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.cashAdvance)) && Utils.isValidAmount(LocalSpinConnector.spinBuffer.getString(SpinConstants.cashAdvance))) {

                            // Set before disableCashBackEntry(false), so that call sees a
                            // spin-supplied amount and skips opening the keypad. The two focus
                            // calls after setText then make the field read-only.
                            isCashAdAvail = true;

                            disableCashBackViews();
                            disableCashBackEntry(false);
                            cashBackEdt.setText(cashAdvanceAmount);
                            cashBackEdt.setFocusableInTouchMode(false);
                            cashBackEdt.setFocusable(false);

                        } else {

                            // The buffer has the key but no usable value, so the code falls back
                            // to a cash advance stored on an earlier pass and shows it in an
                            // editable entry.
                            if (Utils.checkStringValue(getCashAdvance()) && Utils.isValidAmount(getCashAdvance())) {


                                disableCashBackViews();
                                disableCashBackEntry(false);

                                String amount = Utils.getAmountWithoutDollarSign(getCashAdvance());

                                cashBackEdt.setText(amount);
                            } else {

                                isCashAdAvail = false;

                                // With no cash advance, Done is hidden unless pin pad mode is on,
                                // leaving the Yes/No question as the way forward.
                                if (!getPinPadMode())
                                    btnDone.setVisibility(View.GONE);

                                enableCashBackViews();
                                disableCashBackEntry(true);
                            }
                        }
                    } catch (Exception e) {

                        // A failing buffer read is only logged. The views keep whatever state
                        // initViews or the earlier statements of this branch left.
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }

                } else if (Utils.checkStringValue(getCashAdvance()) && Utils.isValidAmount(getCashAdvance())) {
                    disableCashBackViews();
                    disableCashBackEntry(false);

                    String amount = Utils.getAmountWithoutDollarSign(getCashAdvance());

                    cashBackEdt.setText(amount);
                } else {

                    isCashAdAvail = false;

                    if (!getPinPadMode())
                        btnDone.setVisibility(View.GONE);

                    enableCashBackViews();
                    disableCashBackEntry(true);
                }
            } else {

                // In spin mode with no buffer at all the question is shown, and Done's visibility
                // is not touched.
                isCashAdAvail = false;

                enableCashBackViews();
                disableCashBackEntry(true);
            }

        } else if (Utils.isValidAmount(getCashAdvance())) {

            disableCashBackViews();
            disableCashBackEntry(false);

            // Trace: summed $25.00 with a stored advance of $10.00 gives 15.00 here.
            // openNextScreen then adds the entered 10.00 back, so the total returns to 25.00
            // rather than 35.00. The spin branches above do not subtract.
            double cashadvance = Utils.getDoubleValue(getCashAdvance());
            double sumAmount = Utils.getDoubleValue(getSummedAmount());
            double net_sumAmount = sumAmount - cashadvance;
            setSummedAmount(BreakUpManager.getInstance().prepareDisplayAmount(net_sumAmount));

            String amount = Utils.getAmountWithoutDollarSign(getCashAdvance());

            cashBackEdt.setText(amount);
        } else {
            isCashAdAvail = false;
            enableCashBackViews();
            disableCashBackEntry(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround = true;

        updateViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so callBack ignores timeouts while this screen is in the background, unless the
        // device is in sleep state with this screen as the current context.
        isActivtyForeGround = false;
    }

    // screen time out
    private void startScreenTimeOutThread() {
        // Each call makes a new MyThread starting at uicount and runs it on the executor.
        // Restarting callers call stopScreenTimeOutThread first; otherwise the earlier thread
        // would keep counting and could also reach callBack.
        th = new MyThread(UIDebitScreen.this, uicount);
        if (ex == null) {
            ex = Executors.newCachedThreadPool();
        }
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('D', "Idle_Screen_Timer startScreenTimeOutThread: UIDebitScreen ");
    }

    /**
     * Only clears the running flag. The thread ends after its current one-second sleep without
     * calling back. A callBack already posted to the UI thread is not withdrawn.
     */
    public void stopScreenTimeOutThread() {
        if (th != null) {
            th.setRunning(false);
        }
        Utils.logPrint('D', "Idle_Screen_Timer stopScreenTimeOutThread: UIDebitScreen ");

    }

    /**
     * Commits whatever is in the entry and continues. Example: entry "10.00" with summed "$25.00"
     * stores cash advance "$10.00", sets summed to "$" plus the formatted 35.0, and sets txn code
     * 9. An empty or invalid entry clears the cash advance instead. It is reached from No, Next,
     * OK, Enter while OK is shown, and a spin-mode timeout.
     */
    private void openNextScreen() {

        String s = cashBackEdt.getText().toString().trim();

        if (Utils.checkStringValue(s) && Utils.isValidAmount(s)) {

            setCashAdvance(Constants.DOLLAR_SIGN + Utils.getAmountWithoutDollarSign(s));

            double d = Double.parseDouble(s);
            double a = Double.parseDouble(Utils.getAmountWithoutDollarSign(getSummedAmount()));
            if (d > 0) {

                String formattedStringNumber = Utils.getFormattedStringNumber(String.valueOf(d + a));
                setSummedAmount(Constants.DOLLAR_SIGN + formattedStringNumber);
                setTxnCode(9);
            }
        } else {
            setCashAdvance(null);
        }

        // From card entry this screen returns to its caller: with a valid advance through the
        // confirmation dialog, otherwise at once with RESULT_FIRST_USER after flushing the log.
        // Other flows pick the next screen in checkFeeAndTaxIsAvailable.
        if (Utils.checkStringValue(screenNavigationFlag) && screenNavigationFlag.equalsIgnoreCase("cardEntry")) {

            if (Utils.checkStringValue(getCashAdvance()) && Utils.isValidAmount(getCashAdvance()))
                showConfirmationPrompt();
            else {

                if (Utils.isLogRequired()) {
                    new TrackingManager().getInstance(context).updateTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                }
                closePage(RESULT_FIRST_USER);

            }

        } else {

            checkFeeAndTaxIsAvailable();
        }
    }

    /**
     * With cashback enabled, shows the question text and the Yes/No buttons. With it disabled,
     * hides the whole cash-back layout and shows only OK, whose click goes on through
     * openNextScreen.
     */
    private void enableCashBackViews() {

        if (isCashBackEnabled()) {
            cashBackTxt.setVisibility(View.VISIBLE);
            btnLayout.setVisibility(View.VISIBLE);
            cashBackTxt.setText(getResources().getString(R.string.cashadvancetxt));
        } else {
            cashbackLinearLayout.setVisibility(View.GONE);
            btnOk.setVisibility(View.VISIBLE);
        }
    }

    private void disableCashBackViews() {
        cashBackTxt.setVisibility(View.GONE);
        btnLayout.setVisibility(View.GONE);
    }

    /**
     * true hides the entry row and stops it taking focus. false shows the row, allows focus and
     * opens the in-app keypad unless the amount came from spin.
     */
    private void disableCashBackEntry(boolean isDisabled) {

        if (isDisabled) {
            cashbackLay.setVisibility(View.GONE);
            cashBackEdt.setFocusableInTouchMode(false);
            cashBackEdt.setFocusable(false);
        } else {
            cashbackLay.setVisibility(View.VISIBLE);
            cashBackEdt.setFocusableInTouchMode(true);
            cashBackEdt.setFocusable(true);

            if (!isCashAdAvail)
                enableKeyboard();
        }

    }

    /**
     * Outside card-entry navigation the shown total is the summed amount plus a tip when coming
     * from a tip screen, otherwise plus local and state tax and their fees. A tip fee is added
     * whenever TCD fee mode is on and the tip fee is valid. Example: summed 20.00 from
     * tipActivity, tip 3.00 and tip fee 0.12 give 23.12. From card entry, the fee-type message is
     * built instead.
     */
    private void setFeeData() {

        if (Utils.checkStringValue(screenNavigationFlag) && screenNavigationFlag.equalsIgnoreCase("cardEntry")) {

            checkIsFeeHasChanges();
        } else {

            double localTax = 0.0, tip = 0.0, localTaxFee = 0.0, stateTax = 0.0, stateTaxFee = 0.0, tipFee = 0.0;

            if (Utils.checkStringValue(screenNavigationFlag) && (screenNavigationFlag.equalsIgnoreCase("tipActivity") || screenNavigationFlag.equalsIgnoreCase("customTipActivity"))) {
                if (Utils.isValidAmount(getTipAmount()))
                    tip = Utils.getDoubleValue(getTipAmount());
            } else {
                localTax = Utils.getDoubleValue(getLocalTax());
                localTaxFee = Utils.getDoubleValue(getLocalTaxFee());
                stateTax = Utils.getDoubleValue(getStateTax());
                stateTaxFee = Utils.getDoubleValue(getStateTaxFee());
            }

            // Both message rows are hidden on this path. showConfirmationPrompt checks
            // customFeetxt's visibility, so these flows skip the confirmation dialog.
            confirmation.setVisibility(View.GONE);
            customFeetxt.setVisibility(View.GONE);

            if (BreakUpManager.getInstance().isTCDFeeMode(feeManager) && Utils.isValidAmount(getTipFee())) {

                tipFee = Utils.getDoubleValue(getTipFee());
            }

            Utils.logPrint('E', "Total in debit screen - " + getSummedAmount());


            double summedAmount = Utils.getDoubleValue(getSummedAmount());
            double totalAmount = summedAmount + tip + tipFee + localTax + localTaxFee + stateTax + stateTaxFee;
            String displayAmount = BreakUpManager.getInstance().prepareDisplayAmount(totalAmount);

            finalAmountTxt.setText(displayAmount);
            // The display string replaces the summed amount, so later additions such as the cash
            // advance in openNextScreen start from this total.
            setSummedAmount(displayAmount);

        }
    }


    // Shows the amount and whether the configured fee applies to a debit card.
    private void checkIsFeeHasChanges() {

        double newTxnAmount;

        LocalSpinConnector connector = new LocalSpinConnector();

        // Branches on the fee type string. Only "1", "2", "3", "5" and "6" have their own
        // handling; an unavailable fee or any other type just shows the summed amount. In types 1,
        // 5 and 6, an already applied fee that does not apply to debit is taken back out through
        // getTotalWithOutFee and clearNAFees. The exception is spin mode without pin pad mode when
        // the payment type was not the user's choice: there the current total is kept.
        if (feeManager != null && feeManager.feeIsAvailable()) {

            String displayLabel, displayValue;
            switch (feeManager.getFeeType()) {

                case "1":

                    // Type "1" where the fee applies to debit: the amount is kept, and the fee
                    // amount is cleared when the fee label is not to be shown.
                    if ((feeManager.feeApplicableForDebit())) {

                        confirmation.setVisibility(View.GONE);
                        customFeetxt.setText(getResources().getString(R.string.yourtransactionamountis));

                        displayValue = getSummedAmount();

                        finalAmountTxt.setText(displayValue);

                        if (!feeManager.showFeeLabel()) {

                            setFeeAmount(null);
                        }
                    } else if (BreakUpManager.getInstance().isAlreadyFeeApplied()) {


                        if (getSpinMode() && !getPinPadMode() && !connector.isPaymentTypeUserChoice()) {

                            confirmation.setVisibility(View.GONE);
                            customFeetxt.setText(getResources().getString(R.string.yourtransactionamountis));

                            double a = Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getActualAmount()));
                            double b = Double.parseDouble(Utils.getAmountWithoutDollarSign(getFeeAmount()));
                            double total = a + b;

                            displayValue = BreakUpManager.getInstance().prepareDisplayAmount(total);
                            finalAmountTxt.setText(getSummedAmount());

                        } else {

                            // getTotalWithOutFee and getTotalFee are both read before clearNAFees
                            // runs at the end of this branch, so the message and the new total
                            // still see the fee that is being dropped.
                            newTxnAmount = BreakUpManager.getInstance().getTotalWithOutFee();
                            displayValue = BreakUpManager.getInstance().prepareDisplayAmount(newTxnAmount);

                            // An empty fee label falls back to the word "Fee" in the message.
                            displayLabel = Utils.checkStringValue(getFeeLabel()) ? getFeeLabel() : "Fee";
                            String feeValue = BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalFee());

                            String notApplicable = getResources().getString(R.string.not_applicable_for_debit_card_your_new_amt);

                            customFeetxt.setText(String.format("%s %s " + notApplicable, displayLabel,
                                    feeValue));

                            finalAmountTxt.setText(displayValue);

                            // An empty display value is stored as "" rather than left as it was.
                            setSummedAmount(Utils.checkStringValue(displayValue) ? displayValue : "");

                            BreakUpManager.getInstance().clearNAFees();
                        }
                    } else {


                        confirmation.setVisibility(View.GONE);
                        customFeetxt.setText(getResources().getString(R.string.yourtransactionamountis));
                        finalAmountTxt.setText(getSummedAmount());
                    }
                    break;

                case "2": {
                    // Type "2". The builder is final so the calculateDebitCardFee callback can
                    // append to it. Before that call it may already hold a line for a previously
                    // applied fee that does not apply to debit.
                    final StringBuilder sb = new StringBuilder();

                    if (getSpinMode() && !getPinPadMode() && !connector.isPaymentTypeUserChoice()) {

                        confirmation.setVisibility(View.GONE);
                        customFeetxt.setText(getResources().getString(R.string.yourtransactionamountis));

                    } else {

                        if (BreakUpManager.getInstance().isAlreadyFeeApplied()) {

                            displayLabel = Utils.checkStringValue(getFeeLabel()) ? getFeeLabel() : "Fee";

                            sb.append(displayLabel);
                            sb.append(" ").append(Constants.DOLLAR_SIGN).append(Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalFee())));
                            sb.append(" " + getResources().getString(R.string.not_applicable_for_debit_card));
                            sb.append("\n\n");
                        }

                        // The callback adds the debit fee line only when getFeeAmount is a valid
                        // amount. It always ends with the new-total label, then sets customFeetxt
                        // and returns null.
                        BreakUpManager.getInstance().calculateDebitCardFee(feeManager, false, o -> {

                            if (Utils.isValidAmount(getFeeAmount())) {

                                sb.append(getFeeLabel());
                                sb.append(" ").append(Constants.DOLLAR_SIGN).append(Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalFee())));
                                sb.append(" " + getResources().getString(R.string.is_applicable_for_debit_card));
                                sb.append("\n\n");
                            }
                            sb.append(getResources().getString(R.string.new_txn_amt_is) + " ");
                            customFeetxt.setText(sb.toString());
                            return null;
                        });
                    }

                    // In both type "2" branches, the shown and summed amount come from
                    // getTotalAmount, including the spin case where no fee text is built.
                    newTxnAmount = BreakUpManager.getInstance().getTotalAmount();
                    displayValue = BreakUpManager.getInstance().prepareDisplayAmount(newTxnAmount);

                    finalAmountTxt.setText(displayValue);

                    setSummedAmount(displayValue);

                    break;
                }

                case "3":

                    // Type "3": an inapplicable fee is removed only outside both spin and pin pad
                    // modes. In the other cases the summed amount is shown unchanged.
                    if (feeManager.feeApplicableForDebit()) {

                        confirmation.setVisibility(View.GONE);
                        customFeetxt.setText(getResources().getString(R.string.yourtransactionamountis));
                        finalAmountTxt.setText(getSummedAmount());

                    } else if (!getSpinMode() && !getPinPadMode()) {

                        displayLabel = getFeeLabel();
                        displayValue = BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalFee());

                        String notApplicable = getResources().getString(R.string.not_applicable_for_debit_card);
                        String newTxnMessage = getResources().getString(R.string.new_txn_amt_is) + " ";
                        newTxnAmount = BreakUpManager.getInstance().getTotalWithOutFee();
                        String afterTxnAmount = BreakUpManager.getInstance().prepareDisplayAmount(newTxnAmount);

                        customFeetxt.setText(displayLabel + " " + Constants.DOLLAR_SIGN + Utils.getAmountWithoutDollarSign(displayValue) + " " + notApplicable + "\n"
                                + newTxnMessage);

                        finalAmountTxt.setText(afterTxnAmount);
                        setSummedAmount(afterTxnAmount);

                        // Cleared only after getTotalFee and getTotalWithOutFee have been read for
                        // the message and the new total.
                        BreakUpManager.getInstance().clearNAFees();

                    } else {

                        confirmation.setVisibility(View.GONE);
                        customFeetxt.setText(getResources().getString(R.string.yourtransactionamountis));
                        finalAmountTxt.setText(getSummedAmount());
                    }
                    break;

                case "5":

                    // Type "5" does not consult feeApplicableForDebit. Any already applied fee is
                    // treated as not applying to debit and is removed, except in the spin case.
                    if (BreakUpManager.getInstance().isAlreadyFeeApplied()) {

                        if (getSpinMode() && !getPinPadMode() && !connector.isPaymentTypeUserChoice()) {

                            confirmation.setVisibility(View.GONE);
                            customFeetxt.setText(getResources().getString(R.string.yourtransactionamountis));

                            double a = Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getActualAmount()));
                            double b = Double.parseDouble(Utils.getAmountWithoutDollarSign(getFeeAmount()));
                            double total = a + b;

                            displayValue = BreakUpManager.getInstance().prepareDisplayAmount(total);
                            finalAmountTxt.setText(getSummedAmount());

                        } else {

                            newTxnAmount = BreakUpManager.getInstance().getTotalWithOutFee();
                            displayValue = BreakUpManager.getInstance().prepareDisplayAmount(newTxnAmount);

                            displayLabel = Utils.checkStringValue(getFeeLabel()) ? getFeeLabel() : "Fee";
                            String feeValue = BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalFee());

                            String notApplicable = getResources().getString(R.string.not_applicable_for_debit_card_your_new_amt);

                            customFeetxt.setText(String.format("%s %s " + notApplicable + " ", displayLabel,
                                    feeValue));

                            finalAmountTxt.setText(displayValue);

                            setSummedAmount(Utils.checkStringValue(displayValue) ? displayValue : "");

                            BreakUpManager.getInstance().clearNAFees();
                        }
                    } else {


                        confirmation.setVisibility(View.GONE);
                        customFeetxt.setText(getResources().getString(R.string.yourtransactionamountis));
                        finalAmountTxt.setText(getSummedAmount());
                    }
                    break;

                case "6":
                    // Type "6" always shows the plain amount label. An inapplicable fee is removed
                    // from the total without any explanatory message.
                    confirmation.setVisibility(View.GONE);
                    customFeetxt.setText(getResources().getString(R.string.yourtransactionamountis));

                    if (feeManager.feeApplicableForDebit()) {

                        finalAmountTxt.setText(getSummedAmount());

                        if (!feeManager.showFeeLabel()) {

                            setFeeAmount(null);
                        }
                    } else if (BreakUpManager.getInstance().isAlreadyFeeApplied()) {

                        if (getSpinMode() && !getPinPadMode() && !connector.isPaymentTypeUserChoice()) {

                            finalAmountTxt.setText(getSummedAmount());

                        } else {

                            newTxnAmount = BreakUpManager.getInstance().getTotalWithOutFee();

                            String afterTxnAmount = BreakUpManager.getInstance().prepareDisplayAmount(newTxnAmount);

                            finalAmountTxt.setText(afterTxnAmount);
                            setSummedAmount(Utils.checkStringValue(afterTxnAmount) ? afterTxnAmount : "");

                            BreakUpManager.getInstance().clearNAFees();
                        }
                    } else {

                        finalAmountTxt.setText(getSummedAmount());

                    }
                    break;

                default:
                    // Unknown types hide the fee row, which also makes showConfirmationPrompt skip
                    // its dialog.
                    customFeetxt.setVisibility(View.GONE);
                    customFeetxt.setText(getResources().getString(R.string.yourtransactionamountis));

                    confirmation.setVisibility(View.GONE);
                    finalAmountTxt.setText(getSummedAmount());
                    break;
            }
        } else {

            // With no fee configured, the summed amount is shown unchanged.
            confirmation.setVisibility(View.GONE);
            customFeetxt.setText(getResources().getString(R.string.yourtransactionamountis));
            finalAmountTxt.setText(getSummedAmount());
        }

    }


    /**
     * Used by Done, the keypad's done key, and Enter while the entry is shown. A valid positive
     * amount is stored as "$" plus the raw text, added to the summed amount, sets txn code 9 and
     * leads to the confirmation prompt. An empty or invalid entry clears the cash advance and goes
     * through navigationCheck.
     */
    private void getCashBackAmountAndProceed() {

        String s = cashBackEdt.getText().toString().trim();

        if (Utils.checkStringValue(s) && Utils.isValidAmount(s)) {

            setCashAdvance(Constants.DOLLAR_SIGN + s);

            double d = Double.parseDouble(s);
            double a = Double.parseDouble(Utils.getAmountWithoutDollarSign(getSummedAmount()));
            if (d > 0) {

                String formattedStringNumber = Utils.getFormattedStringNumber(String.valueOf(d + a));
                setSummedAmount(Constants.DOLLAR_SIGN + formattedStringNumber);
                setTxnCode(9);
                showConfirmationPrompt();

            }
        } else {

            setCashAdvance(null);

            navigationCheck();
        }
    }

    /**
     * From card entry it closes with RESULT_FIRST_USER; every other flow goes on to the screen
     * choice in checkFeeAndTaxIsAvailable.
     */
    private void navigationCheck() {

        if (Utils.checkStringValue(screenNavigationFlag) && screenNavigationFlag.equalsIgnoreCase("cardEntry"))
            closePage(RESULT_FIRST_USER);
        else

            checkFeeAndTaxIsAvailable();
    }

    private void showConfirmationPrompt() {
        // The dialog appears only while customFeetxt is visible. Otherwise control falls through
        // to navigationCheck, so the flow continues without confirmation.
        if (customFeetxt.getVisibility() == View.VISIBLE) {

            if (Utils.isLogRequired()) {
                logCatList.append("Opening confirmation window").append(", ");
                txnFlowLogList.append("Opening confirmation window").append(", ");
            }

            // The message depends on whether any cash advance is stored, and the current summed
            // amount is appended after it.
            String message = Utils.checkStringValue(getCashAdvance()) ? getResources().getString(R.string.totalafterdticalculation)
                    : getResources().getString(R.string.totalafterdticalculation_without);

            // A dialog that is already showing is dismissed first, so only one confirmation is on
            // screen.
            if (popUpDialog != null && popUpDialog.isShowing())
                popUpDialog.dissmissDialog();

            popUpDialog = new PopUpDialog(this);

            popUpDialog.setTitle(getResources().getString(R.string.confirmation), getResources().getColor(R.color.white), getResources().getColor(R.color.primary));
            popUpDialog.setContent(message + " " + getSummedAmount(), getResources().getColor(R.color.black), getResources().getColor(R.color.white));
            popUpDialog.setPosButtonTxt(getResources().getString(R.string.ok), getResources().getColor(R.color.white), getResources().getColor(R.color.primary));
            popUpDialog.setAlertBackgroundColor(getResources().getColor(R.color.primary));
            popUpDialog.setButtonPosition(1001);
            popUpDialog.setHighLightPositiveBtn(true);
            popUpDialog.setHighLightNegativeBtn(false);
            popUpDialog.setCancellable(false);


            // After SCREEN_TIME_OUT_POPUP the dialog closes on its own and takes the same route as
            // OK, so an unattended prompt still ends the step.
            popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, o -> {

                if (Utils.isLogRequired()) {
                    logCatList.append("Alert timeout").append(", ");
                    txnFlowLogList.append("Alert timeout").append(", ");
                    new TrackingManager().getInstance(context).updateTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                }

                if (Utils.checkStringValue(screenNavigationFlag) && screenNavigationFlag.equalsIgnoreCase("cardEntry"))
                    closePage(RESULT_FIRST_USER);
                else

                    openBreakUpScreen();
            });

            popUpDialog.setTimerIsShown(false);


            popUpDialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {

                    if (Utils.isLogRequired()) {
                        logCatList.append("Action ").append("Done").append(", ");
                        txnFlowLogList.append("Action ").append("Done").append(", ");
                        new TrackingManager().getInstance(context).updateTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                    }

                    if (Utils.checkStringValue(screenNavigationFlag) && screenNavigationFlag.equalsIgnoreCase("cardEntry"))
                        closePage(RESULT_FIRST_USER);
                    else

                        openBreakUpScreen();
                }

                // Only the positive button is configured, so these handlers stay empty.
                @Override
                public void onNegativeButtonClicked() {

                }

                @Override
                public void onNeutralButtonClicked() {

                }
            });


            popUpDialog.showPopUpDialog();

        } else
            navigationCheck();
    }

    /**
     * Only transaction type 2 can reach a breakup screen. It does so when a tip, the total fee or
     * the cash advance is a valid amount, when tax is enabled for tipObject, or when the fee
     * applies to debit. Every other case goes straight to the card-present screen.
     */
    private void checkFeeAndTaxIsAvailable() {

        if (getTransactionType() == 2) {

            if (Utils.isValidAmount(getTipAmount()) || Utils.isValidAmount(BreakUpManager.getInstance().getTotalFee()) || TaxManager.getInstance().isTaxEnabled(tipObject) || Utils.isValidAmount(getCashAdvance())) {

                Utils.logPrint('I', "cashback debit breakup:::");
                openBreakUpScreen();
            } else if (feeManager != null && feeManager.feeApplicableForDebit()) {

                Utils.logPrint('I', "cashback debit breakup:::");
                openBreakUpScreen();
            } else {

                Utils.logPrint('I', "cashback debit non breakup:::");
                openCardEntryScreen();
            }
        } else {

            Utils.logPrint('I', "cashback debit non breakup:::");
            openCardEntryScreen();
        }
    }

    private void openCardEntryScreen() {
        // The log is flushed before the card-present screen starts and cleared afterwards. Request
        // code 2 is what onActivityResult checks.
        if (Utils.isLogRequired()) {
            new TrackingManager().getInstance(context).updateTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
        }
        startActivityForResult(new Intent(UIDebitScreen.this, UICardPresentScreen.class), 2);
        clearLog();
    }

    private void openBreakUpScreen() {
        if (Utils.isLogRequired()) {
            new TrackingManager().getInstance(context).updateTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
        }

        // The adjust-price screen needs a fee manager in TCD or dual-pricing mode, something to
        // adjust (price or removable tax), and spin mode off. Every other case gets the plain
        // breakup screen.
        if (feeManager != null && (BreakUpManager.getInstance().isTCDFeeMode(feeManager) || BreakUpManager.getInstance().isDualPricingFeeMode(feeManager)) && (feeManager.canAdjustPrice() || TaxManager.getInstance().canRemoveTax(tipObject)) && !getSpinMode())
            startActivityForResult(new Intent(UIDebitScreen.this, AdjustPriceActivity.class), 2);
        else
            startActivityForResult(new Intent(UIDebitScreen.this, BreakUpActivity.class), 2);

        clearLog();
    }

    private void setToolBarTitle(String toolBarTitleTXT) {
        // The raw transaction title is mapped through Utils.getTxnTitleName before display.
        toolBarTitleTXT = Utils.getTxnTitleName(this, toolBarTitleTXT);
        toolBarTitle.setText(toolBarTitleTXT);
    }

    private void enableKeyboard() {
        // Replaces the system keyboard with the in-app KeyboardView. The field's system keyboard
        // is disabled, any open soft keyboard is hidden, the keypad is shown, an
        // AmountEntryTxtWatcher is attached and focus moves to the field.
        Utils.disableKeyBoard(cashBackEdt);
        closeKeyboard();
        keyboardView.setVisibility(View.VISIBLE);

        amountEntryTxtWatcher = new AmountEntryTxtWatcher(cashBackEdt);
        cashBackEdt.addTextChangedListener(amountEntryTxtWatcher);

        cashBackEdt.requestFocus();
    }

    private void closeKeyboard() {

        View view = this.getCurrentFocus();

        // getCurrentFocus returns null when no view has focus. There is then no window token to
        // hide from, and nothing is done.
        if (view != null) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void setEditTxtDefaultValue() {
        // Selection 4 is the end of the four-character "0.00", so the cursor sits after the last
        // digit.
        cashBackEdt.setText("0.00");
        cashBackEdt.setSelection(4);
    }

    /**
     * Resets the shared Constants.CARD_REDER_CLOSE_KOZAN flag, returns an empty Intent with the
     * given code, and clears the logs before finishing. onActivityResult in this class treats
     * RESULT_FIRST_USER from its own children as the signal to close too.
     */
    private void closePage(int resultCode) {
        Constants.CARD_REDER_CLOSE_KOZAN = false;
        setResult(resultCode, new Intent());
        clearLog();
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Hardware keys. Back always discards the cash advance and cancels. Enter commits the
        // entry when its row is visible; otherwise it continues through openNextScreen only if OK
        // is visible. Every key is passed on to super afterwards.
        Utils.logPrint('I', "keyCode::::CES::" + keyCode);

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            setCashAdvance(null);
            closePage(RESULT_CANCELED);

        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {

            if (cashbackLay != null && cashbackLay.getVisibility() == View.VISIBLE) {
                if (Utils.isLogRequired()) {
                    logCatList.append("Hardware keyboard ").append("Enter").append(", ");
                    txnFlowLogList.append("Hardware keyboard ").append("Enter").append(", ");

                    logCatList.append("Action ").append("Cashback:").append("Done").append(", ");
                    txnFlowLogList.append("Action ").append("Cashback:").append("Done").append(", ");
                }
                // The timer is stopped before leaving, so it cannot fire callBack into a flow that
                // has already moved on.
                stopScreenTimeOutThread();
                getCashBackAmountAndProceed();
            } else {

                if (btnOk != null && btnOk.getVisibility() == View.VISIBLE) {
                    if (Utils.isLogRequired()) {
                        logCatList.append("Hardware keyboard ").append("Enter").append(", ");
                        txnFlowLogList.append("Hardware keyboard ").append("Enter").append(", ");
                    }
                    stopScreenTimeOutThread();
                    openNextScreen();
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private void setViewListeners() {
        // Shows the in-app keyboard unless spin already supplied a valid cash advance
        cashBackEdt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Opens the keypad on any touch unless the spin buffer holds a valid cash
                    // advance. It returns false so the EditText's own touch handling still runs. A
                    // failing getString is only logged.
                    if (LocalSpinConnector.spinBuffer == null || !LocalSpinConnector.spinBuffer.has(SpinConstants.cashAdvance) || !Utils.isValidAmount(LocalSpinConnector.spinBuffer.getString(SpinConstants.cashAdvance)))
                        enableKeyboard();
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
                return false;
            }

        });


        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String data) {

                // Spin-supplied amounts ignore typing entirely, including the timer restart.
                // Delete and clear-all below still restart the timer but leave the text alone.
                if (!isCashAdAvail) {

                    stopScreenTimeOutThread();
                    startScreenTimeOutThread();
                    cashBackEdt.append(data);
                }

            }

            @Override
            public void onDone() {

                // The keypad's done key stops the timer and hides the keypad, then takes the same
                // path as the Done button.
                stopScreenTimeOutThread();
                keyboardView.setVisibility(View.GONE);
                if (Utils.isLogRequired()) {
                    logCatList.append("Action ").append("Cashback:").append("Done").append(", ");
                    txnFlowLogList.append("Action ").append("Cashback:").append("Done").append(", ");
                }

                getCashBackAmountAndProceed();
            }

            @Override
            public void onDeleteText() {

                stopScreenTimeOutThread();
                startScreenTimeOutThread();

                if (!isCashAdAvail) {

                    Utils.deleteEditTxtValue(cashBackEdt);
                }
            }

            @Override
            public void onClearAll() {

                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                if (!isCashAdAvail)
                    setEditTxtDefaultValue();
            }

        });
    }

    @Override
    public void onClick(View v) {
        final int displayId = v.getId();

        // All buttons and both toolbar links route here by view id. Every action that leaves the
        // screen stops the idle timer or ends in closePage.
        if (displayId == R.id.aes_btnContinue) {

            Constants.CARD_REDER_CLOSE_KOZAN = false;

            if (Utils.isLogRequired()) {
                logCatList.append("Action ").append("Cashback:").append("Done").append(", ");
                txnFlowLogList.append("Action ").append("Cashback:").append("Done").append(", ");

            }

            stopScreenTimeOutThread();
            getCashBackAmountAndProceed();
        } else if (displayId == R.id.aes_btnNo) {

            // The cash advance is cleared before openNextScreen, which re-reads the entry and
            // either stores its amount or clears it again.
            stopScreenTimeOutThread();
            Constants.CARD_REDER_CLOSE_KOZAN = false;
            setCashAdvance(null);

            if (Utils.isLogRequired()) {
                logCatList.append(cashBackTxt.getText().toString()).append("Action ").append("Cashback:").append("No").append(", ");
                txnFlowLogList.append(cashBackTxt.getText().toString()).append("Action ").append("Cashback:").append("No").append(", ");
            }

            openNextScreen();

        } else if (displayId == R.id.aes_btnYes) {
            // Yes switches from the question to the entry row and keypad. Because the screen stays
            // open, the idle timer is restarted rather than stopped.
            Constants.CARD_REDER_CLOSE_KOZAN = false;

            stopScreenTimeOutThread();
            startScreenTimeOutThread();

            disableCashBackViews();
            disableCashBackEntry(false);

            if (Utils.isLogRequired()) {
                logCatList.append(cashBackTxt.getText().toString()).append("Action ").append("Cashback:").append("Yes").append(", ");
                txnFlowLogList.append(cashBackTxt.getText().toString()).append("Action ").append("Cashback:").append("Yes").append(", ");
            }

        } else if (displayId == R.id.tl_nextLinear) {
            Constants.CARD_REDER_CLOSE_KOZAN = false;

            stopScreenTimeOutThread();

            if (Utils.isLogRequired()) {
                logCatList.append("Action ").append("Next").append(", ");
                txnFlowLogList.append("Action ").append("Next").append(", ");
            }

            // In both modes Next commits the entry through openNextScreen; spin mode also reports
            // the resulting cash advance to the host.
            if (getSpinMode()) {

                openNextScreen();

                //local spin processing
                if (Utils.isPinPadSlave(this) || getSpinMode() && getSpinType().equalsIgnoreCase("2")) {
                    // The spin host is told the cash advance as it is stored after openNextScreen
                    // has read the entry.
                    new LocalSpinConnector().sendInterimResponse((Activity) context, getResources().getString(R.string.debit_cash_back_is) + " " + getCashAdvance() + ". " + getResources().getString(R.string.waiting_for_card_information));
                }

            }else {
                openNextScreen();
            }
        } else if (displayId == R.id.tl_backLinear) {

            if (Utils.isLogRequired()) {
                logCatList.append("Action ").append("Back").append(", ");
                txnFlowLogList.append("Action ").append("Back").append(", ");
                new TrackingManager().getInstance(context).updateTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
            }

            // Back cancels in spin mode, or when the screen was not reached from card entry. From
            // card entry outside spin mode it does nothing, and the button is hidden there.
            if (getSpinMode()) {

                setCashAdvance(null);
                closePage(RESULT_CANCELED);
            } else {

                if (!Utils.checkStringValue(screenNavigationFlag)) {

                    setCashAdvance(null);
                    closePage(RESULT_CANCELED);
                } else if (Utils.checkStringValue(screenNavigationFlag) && !screenNavigationFlag.equalsIgnoreCase("cardEntry")) {

                    setCashAdvance(null);
                    closePage(RESULT_CANCELED);
                }
            }
        } else if (displayId == R.id.ads_ok_btn) {

            // OK, shown when cashback is disabled, flushes the log and continues through
            // openNextScreen.
            Constants.CARD_REDER_CLOSE_KOZAN = false;

            if (Utils.isLogRequired()) {
                logCatList.append("Action ").append("OK").append(", ");
                txnFlowLogList.append("Action ").append("OK").append(", ");
                new TrackingManager().getInstance(context).updateTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
            }
            openNextScreen();
        }
    }

    private void clearLog() {
        // The buffers are emptied only when logging is on. With logging off they receive no
        // entries, so there is nothing to clear.
        if (Utils.isLogRequired()) {
            if (logCatList != null && logCatList.length() > 0) {
                logCatList.delete(0, logCatList.length());
            }

            if (txnFlowLogList != null && txnFlowLogList.length() > 0) {
                txnFlowLogList.delete(0, txnFlowLogList.length());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request 2 are handled. RESULT_FIRST_USER from the card-present, breakup
        // or adjust-price screen closes this one with the same code. A cancel or any other code
        // leaves this screen open for another choice.
        if (requestCode == 2 && resultCode != RESULT_CANCELED) {
            if (resultCode == RESULT_FIRST_USER) {
                closePage(RESULT_FIRST_USER);
            }
        }
    }


    /**
     * Counts whole seconds upward from count. If still running when the count reaches
     * screenTimer/1000, it clears running on the UI thread and calls callBack. Example: a limit of
     * 60000 ms and a start of 0 fire after about 60 sleeps. Although it extends Thread, it is
     * handed to the executor as a Runnable.
     */
    public class MyThread extends Thread implements Runnable {
        long screenTimer = ScreenTimeOut.SCREEN_TIME_OUT;
        AppCompatActivity context;
        private volatile boolean running;
        int count;

        public MyThread(AppCompatActivity context, int count) {
            running = false;
            this.context = context;
            this.count = count;
        }

        /**
         * The limit is re-read on every loop pass, so a new value set before the count reaches the
         * old one takes effect.
         */
        public void setCardScreenTimer(long time) {
            screenTimer = time;
        }

        public void setRunning(boolean b) {
            running = b;
        }

        @Override
        public void run() {

            while (running) {
                try {
                    // An interruption is ignored, and that pass still counts as one second.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

                count++;

                // screenTimer / 1000 is integer division of milliseconds into seconds, so a limit
                // of 60500 ms still ends at 60.
                if (count == (screenTimer / 1000)) {
                    break;
                }
            }

            // After the break, running is still true, so a callback is posted. After
            // setRunning(false) the loop exits with running false and nothing is posted.
            if (running) {
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        running = false;
                        callBack(count);

                    }
                });
            }
        }
    }


    /**
     * Handles an idle timeout on the UI thread. It continues when the screen is in the foreground,
     * or in the background when context is set, getmContext returns this screen and
     * Utils.isSleepState is true; otherwise it returns. In spin mode the entry is committed
     * through openNextScreen; otherwise the log is flushed and the screen closes with
     * RESULT_FIRST_USER.
     */
    public void callBack(int count) {
        try {

            Utils.logPrint('I', "callback return debit" + count);

            Object obj = getmContext();

            Utils.logPrint('I', "obj:::" + obj);
            // Trace: not in the foreground, obj is a UIDebitScreen and sleep state is true, so the
            // bracketed part is false and the timeout is handled.
            if (!isActivtyForeGround && (context == null || !(obj instanceof UIDebitScreen) || !Utils.isSleepState(context))) {
                return;
            }

            if (Utils.isLogRequired()) {
                logCatList.append("Screen timeout").append(", ");
                txnFlowLogList.append("Screen timeout").append(", ");
            }
            if (getSpinMode()) {
                openNextScreen();
            } else {
                if (Utils.isLogRequired()) {
                    new TrackingManager().getInstance(context).updateTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                }
                closePage(RESULT_FIRST_USER);
            }
        } catch (Exception e) {

            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
