/*
 * Shows a payment's amount breakdown before the card step, and lets the customer or merchant
 * confirm, switch to cash, or abort. Amounts come from BaseActivity's static getters. Fee settings
 * come from FeeManager and tax settings from the Tip record that TipManager loads. BreakUpManager
 * works out fees and totals. onCreate builds the views, then prepareFee picks a path by
 * transaction type, and most paths finish in asynchronous callbacks that fill the rows and end in
 * showTotalAmount. Either an itemised sale, tip, fee, tax and cash-back list is shown, or, when
 * BreakUpManager says no breakdown should be shown, a total with cash and card buttons. A MyThread
 * idle timer is stopped before each dialog or navigation and restarted when a dialog is dismissed,
 * and every exit reports to the caller through setResult.
 */
package com.bellera.app.top.uilayer.breakup;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.cash.CashActivity;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.interfaces.MultiStatusCallBack;
import com.bellera.app.top.uilayer.interfaces.TaxRemoveDialogListeners;
import com.bellera.app.top.uilayer.isoLogo.BitmapLogo;
import com.bellera.app.top.uilayer.settings.MenuPasswordActivity;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.tax.TaxManager;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.uilayer.tip.TipPageCallBack;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Acts as its own click and long-click listener, as the CommunicationListener that popup dialogs
 * call when their lifetime runs out, and as the MyCallback that the idle-timeout thread calls back
 * into.
 */
public class BreakUpActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,
        CommunicationListener, MyCallback {
    /**
     * Set to this in iniView, along with context, so that anonymous callbacks and helper calls can
     * pass the activity without qualifying it.
     */
    Activity activity;
    /**
     * Both builders collect an HTML-styled trail of this screen's values and actions. Most appends
     * happen only when Utils.isLogRequired() is true, and the trail is handed to
     * TrackingManager.updateTxnLog at the exits.
     */
    private final StringBuilder logCatList = new StringBuilder();
    private final StringBuilder txnFlowLogList = new StringBuilder();
    /**
     * backLinear and nextLinear are the toolbar back and forward arrows. The other layouts are
     * breakdown rows whose visibility is switched as amounts are found valid or removed.
     */
    private LinearLayout backLinear, nextLinear, linearLayoutTip, linearLayoutFee, linearLayoutTax,
            linearLayoutCashBack, linearLTax, linearSTax, userChoiceLinear, linearLayoutBreakUpContainer,saleLinear,linearLayoutLogo;
    private AppCompatTextView textViewTitle, textViewAmount, textViewSaleValue,includeTaxTextView, textViewTipValue, textViewPrompt,
            textViewFeeLabel, textViewFeeValue, textViewLocalTaxLabel,
            textViewLocalTaxValue, textViewStateTaxLabel, textViewStateTaxValue, textViewCashBackLabel,
            textViewCashBackValue, appreciationTxt,textViewChoice;
    /**
     * cashPaymentButton and cardPaymentButton belong to the cash-or-card choice and get new
     * listeners on each showTotalAmount call; buttonPay is the confirm button.
     */
    private AppCompatButton cashPaymentButton, cardPaymentButton,buttonPay;
    /**
     * Passed unchanged to each MyThread that startScreenTimeOutThread creates.
     */
    private final int uicount = 0;
    private CommunicationListener communicationListener = null;
    /**
     * screenNavigationFlag and pinpad_req_amount come from the launching intent. "pinpadAction"
     * makes confirmation return a result, and pinpad_req_amount is only echoed back in
     * closePageWithAmount.
     */
    private String actualAmount = null, tipAmount = null, screenNavigationFlag, stateTaxLabel,
            localTaxLabel, pinpad_req_amount, taxType;
    /**
     * actualAmountD and tipAmountD are parsed once in prepareFee, and actualAmountD may later be
     * replaced by the discounted amount in prepareTax. localTax and stateTax are filled by tax
     * callbacks and summed into the total that setSpinTax shows.
     */
    private double actualAmountD = 0.00, tipAmountD = 0.00, localTax = 0.00, stateTax = 0.00,
            cashAdvance = 0.00;
    /**
     * Elapsed-realtime milliseconds of the last accepted next or pay tap; taps within
     * defaultInterval of it are dropped.
     */
    private long lastTimeClicked = 0;
    MyThread screenTimeOutThread;
    boolean clickButton = false;
    Executor executor;
    int defaultInterval;
    /**
     * merchantCanRemoveTax and ispswdPromptEnableForTax mirror the Tip record's settings. The
     * three removal flags can be set from the spin buffer or from dialog choices and are returned
     * to the caller in closePageWithAmount. isActivtyForeGround gates what callBack does on
     * timeout.
     */
    private boolean merchantCanRemoveTax = false, ispswdPromptEnableForTax = false, isLocalTaxRemoved, isStateTaxRemoved,
            spinFeeRemoved = false, isSpinHasFee = false, isFeeRemoved = false,isActivtyForeGround;
    AppDatabase database;
    DAO dao;
    TrackingManager trackingManager;
    /**
     * Cached Tip record holding tax and tip settings; each tax calculation reloads it from the
     * database and overwrites it.
     */
    private Tip tipObject;
    private FeeManager feeManager;
    private LocalSpinConnector localSpinConnector;
    CommonAppPreference preference;
    Context context;
    private AppCompatImageView imageViewLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_break_up);
        iniView();
        // Static guard shared with other screens: the back and next branches of onClick act only
        // while it is false, and both next and showAbortTransaction set it to true.
        Utils.isTipBackButtonenabled = false;
        // On a pin pad slave the host is told what this screen shows: the received tip when
        // Utils.isValidAmount accepts it, otherwise a plain confirmation-screen message.
        if (Utils.isPinPadSlave(BreakUpActivity.this)) {
            if (Utils.isValidAmount(BaseActivity.getTipAmount())) {
                localSpinConnector.sendInterimResponse(activity, getResources().getString(R.string.received_tip_is) + " " + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getTipAmount())));
            } else {
                localSpinConnector.sendInterimResponse(activity, getResources().getString(R.string.in_confirmation_screen));
            }
        }
        // Starts each log trail with a green "[BreakUpScreen]" heading and a timestamp.
        if (Utils.isLogRequired()) {
            logCatList.append("<br>").append("<b><span style=\"color: #46A748\";>" + "[BreakUpScreen]" + "</span></b>").append("<br>").append(TrackingManager.getLogDateTime());
            txnFlowLogList.append("<br>").append("<b><span style=\"color: #46A748\";>" + "[BreakUpScreen]" + "</span></b>").append("<br>").append(TrackingManager.getLogDateTime());
        }
        startScreenTimeOutThread();
        // In slave mode, or spin mode without pin pad mode, long-press removal of fee and tax is
        // turned off on this device. This must run after iniView, because the
        // setOnLongClickListener calls there make the views long-clickable again.
        if (Utils.isPinPadSlave(BreakUpActivity.this) || (getSpinMode() && !getPinPadMode())) {
            setClickListenerForFeeLayout();
            linearLayoutTax.setLongClickable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // clickButton is reset on every resume, and the foreground flag set next is what callBack
        // checks before closing on timeout.
        clickButton = false;
        isActivtyForeGround = true;
        //prevention of user double click
        CountDownTimer countDownTimer = new CountDownTimer(500, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                backLinear.setEnabled(true);
                nextLinear.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * Each call builds a new MyThread and a new single-thread executor. stopScreenTimeOutThread
     * flags the most recent thread, through setRunning(false), and shuts down its executor.
     */
    private void startScreenTimeOutThread() {
        screenTimeOutThread = new MyThread(this, BreakUpActivity.this, uicount);
        executor = Executors.newSingleThreadExecutor();
        screenTimeOutThread.setRunning(true);
        executor.execute(screenTimeOutThread);
        Utils.logPrint('D', "Idle_Screen_Timer startScreenTimeOutThread: BreakUp ");
    }

    /**
     * Safe to call before the first start because of the null check, and safe to call twice
     * because ExecutorService.shutdown has no further effect once shut down. The instanceof test
     * only narrows the declared Executor type, since newSingleThreadExecutor always returns an
     * ExecutorService.
     */
    public void stopScreenTimeOutThread() {
        if (screenTimeOutThread != null) {
            screenTimeOutThread.setRunning(false);
            if (executor instanceof ExecutorService) ((ExecutorService) executor).shutdown();
            Utils.logPrint('D', "Idle_Screen_Timer stopScreenTimeOutThread: BreakUp");
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so that a timeout arriving while the screen is in the
        // background takes the non-closing branch of callBack.
        isActivtyForeGround = false;
        super.onPause();
    }

    /**
     * Binds every view, creates the helpers and reads the intent extras; prepareFee at the end
     * relies on all of them being set.
     */
    private void iniView() {
        context = this;
        activity = this;
        database = AppDatabase.getDatabase(this);
        dao = database.dao();
        feeManager = new FeeManager();
        // Called on the new instance with the DAO before any fee getter; its return value is
        // discarded, and later calls read the settings from this same feeManager object.
        feeManager.getInstance(this, dao);
        communicationListener = this;
        trackingManager = new TrackingManager();
        localSpinConnector = new LocalSpinConnector();
        preference = new CommonAppPreference(BreakUpActivity.this);
        //toolBar
        View mToolBar = findViewById(R.id.ab_toolbar);
        backLinear = mToolBar.findViewById(R.id.tl_backLinear);
        nextLinear = mToolBar.findViewById(R.id.tl_nextLinear);
        // Both arrows stay disabled until the onResume countdown finishes.
        backLinear.setEnabled(false);
        nextLinear.setEnabled(false);
        textViewTitle = mToolBar.findViewById(R.id.toolBarTitle);
        textViewAmount = findViewById(R.id.textViewAmount);
        saleLinear = findViewById(R.id.abu_saleLinear);
        textViewSaleValue = findViewById(R.id.textViewSaleValue);
        textViewTipValue = findViewById(R.id.textViewTipValue);
        textViewPrompt = findViewById(R.id.textViewPrompt);
        linearLayoutTip = findViewById(R.id.linearLayoutTip);
        linearLayoutFee = findViewById(R.id.linearLayoutFee);
        textViewFeeLabel = findViewById(R.id.textViewFee);
        textViewFeeValue = findViewById(R.id.textViewFeeValue);
        linearLayoutTax = findViewById(R.id.linearLayoutTax);
        linearLayoutCashBack = findViewById(R.id.linearLayoutCashBack);
        textViewLocalTaxValue = findViewById(R.id.textViewLocalTaxValue);
        textViewStateTaxValue = findViewById(R.id.textViewStateTaxValue);
        textViewCashBackValue = findViewById(R.id.textViewCashBackValue);
        textViewCashBackLabel = findViewById(R.id.textViewCashBack);
        textViewLocalTaxLabel = findViewById(R.id.textViewLocalTax);
        textViewStateTaxLabel = findViewById(R.id.textViewStateTax);
        userChoiceLinear = findViewById(R.id.ab_userChoiceLinear);
        cashPaymentButton = findViewById(R.id.ab_cashPaymentButton);
        cardPaymentButton = findViewById(R.id.ab_cardPaymentButton);
        appreciationTxt = findViewById(R.id.ab_appreciationTxt);
        linearLTax = findViewById(R.id.ab_linearltax);
        linearSTax = findViewById(R.id.ab_linearstax);

        imageViewLogo = findViewById(R.id.imageViewLogo);
        linearLayoutLogo = findViewById(R.id.linearLayoutLogo);
        textViewChoice = findViewById(R.id.textViewChoice);
        buttonPay = findViewById(R.id.buttonConfirm);
        includeTaxTextView = findViewById(R.id.ab_incl_tip_tax_tv);

        linearLayoutTax.setVisibility(GONE);
        linearSTax.setVisibility(GONE);
        linearLTax.setVisibility(GONE);
        linearLayoutBreakUpContainer = findViewById(R.id.linearLayoutBreakUpContainer);
        // "amountEntryActivity" sends a slave-mode back tap to the abort popup, and "pinpadAction"
        // makes confirmation, hardware back and timeout return results instead of opening card
        // entry.
        if (getIntent().hasExtra("navigation")) {
            screenNavigationFlag = getIntent().getStringExtra("navigation");
        }

        if (getIntent().hasExtra("PINPAD_REQ_AMOUNT")) {
            pinpad_req_amount = getIntent().getStringExtra("PINPAD_REQ_AMOUNT");
        }


        // The toolbar title is set only when getTransactionTitle passes Utils.checkStringValue;
        // otherwise the layout's own title stays.
        if (Utils.checkStringValue(getTransactionTitle())) {
            String screenTittle = getTransactionTitle();
           setToolBarTitle(screenTittle);
        }

        // The next arrow's click listener is attached later, in setNextButtonVisibility or
        // setSpinFee, and only when the arrow is made visible.
        backLinear.setOnClickListener(this);
        buttonPay.setOnClickListener(this);
        textViewFeeLabel.setOnLongClickListener(this);
        textViewFeeValue.setOnLongClickListener(this);
        linearLayoutTax.setOnLongClickListener(this);
        // Debounce window, in milliseconds, compared against SystemClock.elapsedRealtime in
        // onClick.
        defaultInterval = Utils.getDefaultdefaultInterval();

        prepareFee();
        cashAndCreditMessageforCustomFee();
    }

    /**
     * For fee types "1" and "6" only, copies FeeManager's custom cash and credit messages into
     * BaseActivity; each message is stored only when it is non-empty.
     */
    private void cashAndCreditMessageforCustomFee() {
        Utils.logPrint('E',"msg check "+ feeManager.getFeeType());
        if (feeManager.getFeeType().equalsIgnoreCase("1") ||feeManager.getFeeType().equalsIgnoreCase("6")) {
            //custom fee
            if (Utils.checkStringValue(feeManager.getCashMsgInCreditTxn())){
                setCustomCashMessage(feeManager.getCashMsgInCreditTxn());
            }
            if (Utils.checkStringValue(feeManager.getCreditMsgInCashTxn())){
                setCustomCreditMessage(feeManager.getCreditMsgInCashTxn());
            }
        }
    }

    private void setToolBarTitle(String title) {
        // Maps the raw transaction title to its display text and colour through Utils, so the
        // toolbar matches the transaction kind.
        String toolBarTitleTXT = Utils.getTxnTitleName(this, title);
        int titleTextColor = Utils.getTxnTitleColor(this, title);
        textViewTitle.setTextColor(titleTextColor);
        textViewTitle.setText(toolBarTitleTXT);
    }

    /**
     * Parses the shared sale and tip strings into doubles after removing the dollar sign. An empty
     * or missing amount gives 0.00 instead of a NumberFormatException.
     */
    private void prepareFee() {
        actualAmount = Utils.getFormattedStringNumber(Utils.getAmountWithoutDollarSign(BaseActivity.getActualAmount()));
        actualAmountD = Utils.checkStringValue(actualAmount) ? Double.parseDouble(actualAmount) : 0.00;

        tipAmount = Utils.getFormattedStringNumber(Utils.getAmountWithoutDollarSign(BaseActivity.getTipAmount()));
        tipAmountD = Utils.checkStringValue(tipAmount) ? Double.parseDouble(tipAmount) : 0.00;

        textViewPrompt.setText(getResources().getString(R.string.break_up));
        // Transaction type 2 takes the debit path, and any type other than 2 or 3 takes the credit
        // path. Type 3 shows sale, tip and tax with no fee row, and shows totals only when true
        // cash discount is enabled.
        switch (getTransactionType()) {
            case 2:
                showFeeLayoutForDebit();
                break;
            case 3:
                showSaleLayout();
                showTipLayout1();
                showTaxLayout();
                if (feeManager.isTrueCashDiscountEnabled()) {
                    showTotalAmount();
                }
                break;
            default:
                showFeeLayoutForCredit();
                break;

        }
        // Runs after the layout choice above, although several layout paths finish later in
        // callbacks and may change the next arrow again.
        setNextButtonVisibility();
        // A slave reads the host's removal decisions from spinBuffer. The has() checks make a
        // missing key count as false, and a key holding a non-boolean value throws a
        // JSONException, which is caught and leaves the flags as already set.
        if(Utils.isPinPadSlave(context)){
            try{
                if(LocalSpinConnector.spinBuffer != null) {
                    isFeeRemoved = LocalSpinConnector.spinBuffer.has(SpinConstants.feeRemoved) && LocalSpinConnector.spinBuffer.getBoolean(SpinConstants.feeRemoved);
                    isLocalTaxRemoved = LocalSpinConnector.spinBuffer.has(SpinConstants.local_tax_removed) && LocalSpinConnector.spinBuffer.getBoolean(SpinConstants.local_tax_removed);
                    isStateTaxRemoved = LocalSpinConnector.spinBuffer.has(SpinConstants.state_tax_removed) && LocalSpinConnector.spinBuffer.getBoolean(SpinConstants.state_tax_removed);
                    Utils.logPrint('E',"ppc-fee-"+isFeeRemoved);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Utils.logPrint('E',"ppc-fee-"+isFeeRemoved);
            Utils.logPrint('E',"ppc-fee-"+isLocalTaxRemoved);
            Utils.logPrint('E',"ppc-fee-"+isStateTaxRemoved);

            // The replay runs 100 ms later on the main thread. A removed fee re-runs
            // applyFeeBasedOnParam with isFeeRemoved true, and any removed tax goes through
            // removeTax, which recalculates and hides the matching rows.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isFeeRemoved){
                        Utils.logPrint('E',"ppc-fee-"+1+"-");
                        applyFeeBasedOnParam(true,false,false);
                    }
                    if(isLocalTaxRemoved || isStateTaxRemoved){
                        removeTax();
                    }
                }
            },100);
        }
    }

    /**
     * For fee types "4", "7" and "8" the cash and card buttons act as confirmation, so the next
     * arrow is hidden unless txnCode is 5. In spin mode without pin pad mode the arrow is left as
     * it is for setSpinFee to decide. Only the branches that make it visible attach the click
     * listener.
     */
    private void setNextButtonVisibility() {
        if (Utils.checkStringValue(feeManager.getFeeType()) &&
                (feeManager.getFeeType().equals("4") ||
                        feeManager.getFeeType().equals("7") || feeManager.getFeeType().equals("8"))) {
            if (getTxnCode() != 5) {
                if (getPinPadMode()) {
                    nextLinear.setVisibility(INVISIBLE);
                } else if (!getSpinMode()) {
                    nextLinear.setVisibility(INVISIBLE);
                }
            } else {
                nextLinear.setVisibility(VISIBLE);
                nextLinear.setOnClickListener(this);
            }
        } else {
            nextLinear.setVisibility(VISIBLE);
            nextLinear.setOnClickListener(this);
        }
    }

    private void showSaleLayout() {
        // The sale row normally includes the base fee: a sale of 10.00 with a base fee of 0.40
        // shows 10.40. On a standalone terminal in undisclosed-fee mode it shows 10.00, because
        // setCreditFeeLabel and setDebitFeeLabel then show the total fee as a separate row.
        double saleAmount = actualAmountD + Utils.getDoubleValue(getBaseFee());
        if (!Utils.isPinPadSlave(context) && !getSpinMode() && feeManager.showFeeLabelWhenDiscloseFeeToCustomerIsNo()) {
            saleAmount = actualAmountD;
        }

        textViewSaleValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(saleAmount));
        // Appends are skipped when logging is off, so the trail holds only what was shown while
        // logging was on.
        if (Utils.isLogRequired()) {
            logCatList.append("Sale").append(BreakUpManager.getInstance().prepareDisplayAmount(saleAmount)).append(", ");
            txnFlowLogList.append("Sale").append(BreakUpManager.getInstance().prepareDisplayAmount(saleAmount)).append(", ");
        }
    }

    private void showTipLayout1() {

        // Adds the tip fee under the same rule as the sale row: a tip of 2.00 with a tip fee of
        // 0.08 shows 2.08, or 2.00 in undisclosed-fee mode. A total that Utils.isValidAmount
        // rejects, such as zero, hides the row.
        double tipTotal = tipAmountD + Utils.getDoubleValue(getTipFee());
        if (!Utils.isPinPadSlave(context) && !getSpinMode() && feeManager.showFeeLabelWhenDiscloseFeeToCustomerIsNo()) {
            tipTotal = tipAmountD;
        }

        if (Utils.isValidAmount(tipTotal)) {
            linearLayoutTip.setVisibility(VISIBLE);
            textViewTipValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(tipTotal));
            appreciationTxt.setText(getResources().getString(R.string.your_generosity_is_appreciated));
            if (Utils.isLogRequired()) {
                logCatList.append("tip:").append(BreakUpManager.getInstance().prepareDisplayAmount(tipTotal)).append(", ");
                txnFlowLogList.append("tip:").append(BreakUpManager.getInstance().prepareDisplayAmount(tipTotal)).append(", ");
            }
        } else {
            hideTipLayout();
        }
    }

    /**
     * Each tax row needs both a valid amount and a non-empty label. A missing row records its name
     * in taxType, and if both are missing taxType ends as "State Tax:", because the state check
     * runs last. The container is only ever shown here, never hidden.
     */
    private void showTaxLayout() {
        // Card-side tax plus the tax fee on that tax: a local tax of 0.50 with a local tax fee of
        // 0.02 shows 0.52, except in undisclosed-fee mode.
        double localPay = Utils.getDoubleValue(getLocalTax()) + Utils.getDoubleValue(getLocalTaxFee());
        double statePay = Utils.getDoubleValue(getStateTax()) + Utils.getDoubleValue(getStateTaxFee());

        if (!Utils.isPinPadSlave(context) && !getSpinMode() && feeManager.showFeeLabelWhenDiscloseFeeToCustomerIsNo()) {
            localPay = Utils.getDoubleValue(getLocalTax());
            statePay = Utils.getDoubleValue(getStateTax());
        }

        if (Utils.isValidAmount(localPay) && Utils.checkStringValue(getLocalTaxLabel())) {
            linearLayoutTax.setVisibility(VISIBLE);
            linearLTax.setVisibility(VISIBLE);
            textViewLocalTaxValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(localPay));
            textViewLocalTaxLabel.setText(getLocalTaxLabel());
            localTaxLabel = getLocalTaxLabel();
            if (Utils.isLogRequired()) {
                logCatList.append(textViewLocalTaxLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(localPay)).append(", ");
                txnFlowLogList.append(textViewLocalTaxLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(localPay)).append(", ");
            }

        } else {
            taxType = "Local Tax:";
        }

        if (Utils.isValidAmount(statePay) && Utils.checkStringValue(getStateTaxLabel())) {
            linearLayoutTax.setVisibility(VISIBLE);
            linearSTax.setVisibility(VISIBLE);
            textViewStateTaxValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(statePay));
            textViewStateTaxLabel.setText(getStateTaxLabel());
            stateTaxLabel = getStateTaxLabel();
            if (Utils.isLogRequired()) {
                logCatList.append(textViewStateTaxLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(statePay)).append(", ");
                txnFlowLogList.append(textViewStateTaxLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(statePay)).append(", ");
            }

        } else {
            taxType = "State Tax:";
        }

    }

    /**
     * In spin mode without pin pad mode and outside TCD fee mode, the fee comes from the host's
     * spinBuffer through setSpinFee. In spin TCD mode the host's removal flags and the cash and
     * card totals are captured first, and the next arrow is hidden. Every path except the first
     * then hides the fee row and recalculates locally with nothing removed.
     */
    private void showFeeLayoutForCredit() {
        if (getSpinMode() && !getPinPadMode() && !BreakUpManager.getInstance().isTCDFeeMode(feeManager)) {
            showSaleLayout();
            showTipLayout1();
            setSpinFee();
        } else {
            if (getSpinMode() && !getPinPadMode() && BreakUpManager.getInstance().isTCDFeeMode(feeManager)) {
                checkSpinFeeTaxRemoved();
                setCashAndCardAmount();
                nextLinear.setVisibility(INVISIBLE);
            }
            linearLayoutFee.setVisibility(GONE);
            applyFeeBasedOnParam(false, false, false);
        }
    }

    /**
     * Same split as the credit path, but the spin branch also shows taxes and cash back before
     * setSpinFee, since a debit breakdown can include a cash-back row.
     */
    private void showFeeLayoutForDebit() {
        if (getSpinMode() && !getPinPadMode() && !BreakUpManager.getInstance().isTCDFeeMode(feeManager)) {
            showSaleLayout();
            showTipLayout1();
            showTaxLayout();
            showCashBackLayout();
            setSpinFee();
        } else {
            if (getSpinMode() && !getPinPadMode() && BreakUpManager.getInstance().isTCDFeeMode(feeManager)) {
                checkSpinFeeTaxRemoved();
                setCashAndCardAmount();
                nextLinear.setVisibility(INVISIBLE);
            }
            linearLayoutFee.setVisibility(GONE);
            applyFeeBasedOnParam(false, false, false);
        }
    }

    /**
     * Runs only before the actual amount has been marked calculated. It treats the shared actual
     * amount as the card total and its simple discount as the cash total, and calculateTCDFee
     * later turns the difference into the base fee. Any exception is only logged, leaving both
     * totals unset.
     */
    private void setCashAndCardAmount() {
        try {
            if (!isActualCalculated()) {
                double cardTotalAmount = Utils.getDoubleValue(BaseActivity.getActualAmount());
                double cashTotalAmount = feeManager.calculateSimpleDiscount(cardTotalAmount);
                BaseActivity.setTotalCashAmount(BreakUpManager.getInstance().prepareDisplayAmount(cashTotalAmount));
                BaseActivity.setCardTotalAmount(BaseActivity.getActualAmount());
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    private void showCashBackLayout() {
        // The row is only ever shown here, never hidden. A cash advance that Utils.isValidAmount
        // rejects leaves it in the state set by the layout.
        cashAdvance = Utils.getDoubleValue(getCashAdvance());
        if (Utils.isValidAmount(cashAdvance)) {
            linearLayoutCashBack.setVisibility(VISIBLE);
            textViewCashBackValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(cashAdvance));
            textViewCashBackLabel.setText(getResources().getString(R.string.cash_back));
        }
    }

    /**
     * The fee and removal flags come from the host's JSON. getString throws a JSONException for a
     * missing key; the catch then skips the remaining checks and leaves feeAmount empty. The flags
     * are only ever set to true here.
     */
    private void setSpinFee() {
        String feeAmount = "";
        try {
            if (LocalSpinConnector.spinBuffer != null) {
                feeAmount = Utils.getAmountWithDollarSign(LocalSpinConnector.spinBuffer.getString(SpinConstants.customFee));

                if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.feeRemoved))) {
                    if (LocalSpinConnector.spinBuffer.getString(SpinConstants.feeRemoved).equalsIgnoreCase("true")) {
                        spinFeeRemoved = true;
                    }
                }

                if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.state_tax_removed))) {
                    if (LocalSpinConnector.spinBuffer.getString(SpinConstants.state_tax_removed).equalsIgnoreCase("true")) {
                        isStateTaxRemoved = true;
                    }
                }

                if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.local_tax_removed))) {
                    if (LocalSpinConnector.spinBuffer.getString(SpinConstants.local_tax_removed).equalsIgnoreCase("true")) {
                        isLocalTaxRemoved = true;
                    }
                }
            }


            Utils.logPrint('E', "spinFeeRemoved= " + spinFeeRemoved);
            Utils.logPrint('E', "isLocalTaxRemoved= " + isLocalTaxRemoved);
            Utils.logPrint('E', "isStateTaxRemoved= " + isStateTaxRemoved);

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

        // A removed host fee hides the row and clears BreakUpManager's fee data before the taxes
        // are calculated.
        if (spinFeeRemoved) {
            Utils.logPrint('E', "spinFeeRemoved.");
            linearLayoutFee.setVisibility(GONE);
            BreakUpManager.getInstance().clearNAFees();
            setSpinTax(feeAmount, null);
        } else {
            // A valid host fee shows the row labelled "Fee", with the sale row set back to the
            // plain actual amount. isSpinHasFee is set so removeTax will not redraw the fee row
            // from local settings. Long-press removal is turned off because the host owns the fee.
            if (Utils.isValidAmount(feeAmount)) {
                Utils.logPrint('E', "isValidFeeAmount." + feeAmount);
                isSpinHasFee = true;
                nextLinear.setVisibility(VISIBLE);
                nextLinear.setOnClickListener(this);
                linearLayoutFee.setVisibility(VISIBLE);
                double fee = Double.parseDouble(Utils.getAmountWithoutDollarSign(feeAmount));
                textViewSaleValue.setText(Constants.DOLLAR_SIGN + actualAmount);
                textViewFeeLabel.setText("Fee");
                textViewFeeValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(fee));
                setClickListenerForFeeLayout();

                if (Utils.isLogRequired()) {
                    logCatList.append(textViewFeeLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getFeeAmount()))).append(", ");
                    txnFlowLogList.append(textViewFeeLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getFeeAmount()))).append(", ");
                }

                setSpinTax(feeAmount, null);
            } else {
                Utils.logPrint('E', "isNotValidFeeAmount." + feeAmount);
                nextLinear.setVisibility(INVISIBLE);
                linearLayoutFee.setVisibility(GONE);
                applyFeeBasedOnParam(false, false, false);
            }
        }
    }

    /**
     * Reads only the host's removal flags, with the same rules as setSpinFee: a flag is set only
     * when its value equals "true" ignoring case, and a missing key throws, so the later checks
     * are skipped.
     */
    private void checkSpinFeeTaxRemoved() {
        try {
            if (LocalSpinConnector.spinBuffer != null) {

                if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.feeRemoved))) {
                    if (LocalSpinConnector.spinBuffer.getString(SpinConstants.feeRemoved).equalsIgnoreCase("true")) {
                        spinFeeRemoved = true;
                    }
                }

                if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.state_tax_removed))) {
                    if (LocalSpinConnector.spinBuffer.getString(SpinConstants.state_tax_removed).equalsIgnoreCase("true")) {
                        isStateTaxRemoved = true;
                    }
                }

                if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.local_tax_removed))) {
                    if (LocalSpinConnector.spinBuffer.getString(SpinConstants.local_tax_removed).equalsIgnoreCase("true")) {
                        isLocalTaxRemoved = true;
                    }
                }
            }

            Utils.logPrint('E', "spinFeeRemoved= " + spinFeeRemoved);
            Utils.logPrint('E', "isLocalTaxRemoved= " + isLocalTaxRemoved);
            Utils.logPrint('E', "isStateTaxRemoved= " + isStateTaxRemoved);

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Loads the Tip record asynchronously and shows taxes on BreakUpManager's taxable amount, but
     * only for transaction types other than 3. A tax the host removed is not recalculated, and its
     * label stays empty, so its row is hidden and its data cleared.
     */
    private void setSpinTax(String spinFeeAmt, TipPageCallBack callBack) {
        Utils.logPrint('E', "setSpinTax.");
        TipManager.getInstance().getTipDataFromDB(this, dao, new TipPageCallBack() {
            @Override
            public void getData(Object data) {
                if (data instanceof Tip) {
                    tipObject = (Tip) data;
                    if (TaxManager.getInstance().isTaxEnabled(tipObject) &&
                            getTransactionType() != 3) {
                        if (TaxManager.getInstance().canRemoveTax(tipObject)) {
                            merchantCanRemoveTax = true;
                            if (TaxManager.getInstance().passwordPromptEnabled(tipObject)) {
                                ispswdPromptEnableForTax = true;
                            }
                        }

                        // Both taxes use the same taxable amount from BreakUpManager, so any fee
                        // inclusion is decided there rather than here.
                        double taxableAmount = BreakUpManager.getInstance().getTaxableAmount(feeManager);
                        String localTax1 = "";
                        String stateTax1 = "";

                        if (!isStateTaxRemoved) {
                            stateTax = TaxManager.getInstance().getStateTax(tipObject, taxableAmount);
                            stateTax1 = TaxManager.getInstance().getStateTaxLabel(tipObject);
                        }

                        if (!isLocalTaxRemoved) {
                            localTax = TaxManager.getInstance().getLocalTax(tipObject, taxableAmount);
                            localTax1 = TaxManager.getInstance().getLocalTaxLabel(tipObject);

                        }

                        if (Utils.isValidAmount(localTax) && Utils.checkStringValue(localTax1)) {
                            linearLayoutTax.setVisibility(VISIBLE);
                            linearLTax.setVisibility(VISIBLE);
                            textViewLocalTaxValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(localTax));
                            textViewLocalTaxLabel.setText(TaxManager.getInstance().getLocalTaxLabel(tipObject));
                            localTaxLabel = TaxManager.getInstance().getLocalTaxLabel(tipObject);
                            setLocalTax(BreakUpManager.getInstance().prepareDisplayAmount(localTax));
                            setLocalTaxLabel(TaxManager.getInstance().getLocalTaxLabel(tipObject));
                            if (Utils.isLogRequired()) {
                                logCatList.append(textViewLocalTaxLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(localTax)).append(", ");
                                txnFlowLogList.append(textViewLocalTaxLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(localTax)).append(", ");
                            }

                        } else {
                            BreakUpManager.getInstance().clearNALocalTaxData();
                            linearLTax.setVisibility(GONE);
                        }

                        if (Utils.isValidAmount(stateTax) && Utils.checkStringValue(stateTax1)) {
                            linearLayoutTax.setVisibility(VISIBLE);
                            linearSTax.setVisibility(VISIBLE);
                            textViewStateTaxValue.setText(BreakUpManager.getInstance().prepareDisplayAmount(stateTax));
                            textViewStateTaxLabel.setText(TaxManager.getInstance().getStateTaxLabel(tipObject));
                            stateTaxLabel = TaxManager.getInstance().getStateTaxLabel(tipObject);
                            setStateTax(BreakUpManager.getInstance().prepareDisplayAmount(stateTax));
                            setStateTaxLabel(TaxManager.getInstance().getStateTaxLabel(tipObject));

                            if (Utils.isLogRequired()) {
                                logCatList.append(textViewStateTaxLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(stateTax)).append(", ");
                                txnFlowLogList.append(textViewStateTaxLabel.getText().toString()).append(BreakUpManager.getInstance().prepareDisplayAmount(stateTax)).append(", ");
                            }

                        } else {
                            BreakUpManager.getInstance().clearNAStateTaxData();
                            linearSTax.setVisibility(GONE);
                        }
                    } else {
                        linearLayoutTax.setVisibility(GONE);
                        localTax = 0.00;
                        stateTax = 0.00;
                        BreakUpManager.getInstance().clearTaxData();
                    }
                }
                // The total shown is sale plus host fee plus tip plus both taxes plus cash
                // advance: 10.00 + 0.35 + 2.00 + 0.50 + 0.70 + 0.00 = 13.55. It is computed even
                // when the callback data is not a Tip, using the current field values.
                cashAdvance = Utils.getDoubleValue(BaseActivity.getCashAdvance());
                double feeAmountD = Utils.getDoubleValue(spinFeeAmt);
                showTotalAmount(actualAmountD + feeAmountD + tipAmountD + localTax + stateTax + cashAdvance, feeAmountD);
                // The caller's continuation runs only after the total is shown, so
                // calculateTaxData's callers see the taxes already stored.
                if (callBack != null) {
                    callBack.getData(null);
                }
            }
        });

    }

    /**
     * Turns off long-press on both fee views, so checkCanRemoveFee cannot be reached from them.
     */
    private void setClickListenerForFeeLayout() {
        textViewFeeLabel.setLongClickable(false);
        textViewFeeValue.setLongClickable(false);
    }

    /**
     * Central recalculation entry point. The parameters shadow the fields of the same names. With
     * isFeeRemoved true, fees are cleared and the rows are redrawn from BreakUpManager's current
     * data without recalculating. Only the debit branch also redraws cash back.
     */
    private void applyFeeBasedOnParam(boolean isFeeRemoved, boolean isLocalTaxRemoved, boolean isStateTaxRemoved) {
        switch (getTransactionType()) {
            case 2:
                if (!isFeeRemoved) {
                    checkFeeTypeAndCalculateDebit(isFeeRemoved, isLocalTaxRemoved, isStateTaxRemoved);
                } else {
                    BreakUpManager.getInstance().clearNAFees();
                    showSaleLayout();
                    showTipLayout1();
                    showTaxLayout();
                    setDebitFeeLabel(isFeeRemoved);
                    showTotalAmount();
                    showCashBackLayout();
                }
                break;
            default:
                if (!isFeeRemoved) {
                    checkFeeTypeAndCalculateCredit(isFeeRemoved, isLocalTaxRemoved, isStateTaxRemoved);
                } else {
                    BreakUpManager.getInstance().clearNAFees();
                    showSaleLayout();    //show Sale Amount
                    showTipLayout1();    //show TIP , if any
                    showTaxLayout();     //show TAX, if any
                    setCreditFeeLabel(isFeeRemoved);
                    showTotalAmount();
                }
                break;
        }
    }

    /**
     * Fee types "4" and "7" calculate the card fee unless the merchant removed it, and then taxes
     * unless those were removed. Type "8" uses the true-cash-discount path, and type "5" only
     * redraws. Any other type recalculates tax first when neither tax is removed, so the fee sees
     * the new taxes.
     */
    public void checkFeeTypeAndCalculateCredit(boolean isFeeRemoved, boolean isLocalTaxRemoved, boolean isStateTaxRemoved) {
        if (Utils.checkStringValue(feeManager.getFeeType()) && (feeManager.getFeeType().equals("4") ||
                feeManager.getFeeType().equals("7"))) {
            if (!isFeeRemovedByMerchant()) {
                // The lambda's null return only satisfies the callback's return type. Everything
                // after the fee calculation runs inside it, so the views are never drawn from
                // stale fee data.
                BreakUpManager.getInstance().calculateCreditCardFee(feeManager, result -> {
                    if (!isTaxRemovedByMerchant()) {
                        prepareTax(isFeeRemoved);
                    } else {
                        setDataToView(isFeeRemoved, false);
                    }
                    return null;
                });
            } else {
                setDataToView(isFeeRemoved, false);
            }
        } else if (Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equals("8")) {
            //In TCD Mode
            Utils.logPrint('E', "local tax::" + getLocalTax());
            Utils.logPrint('E', "state tax::" + getStateTax());
            setFeeForTrueCash(isFeeRemoved);
        } else if (Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("5")) {
            showSaleLayout();    //show Sale Amount
            showTipLayout1();    //show TIP , if any
            showTaxLayout();     //show TAX, if any
            showTotalAmount();
        } else {
            if (!isLocalTaxRemoved && !isStateTaxRemoved) {
                calculateTaxData(new TipPageCallBack() {
                    @Override
                    public void getData(Object tip) {
                        BreakUpManager.getInstance().calculateCreditCardFee(feeManager, result -> {
                            showSaleLayout();    //show Sale Amount
                            showTipLayout1();    //show TIP , if any
                            showTaxLayout();     //show TAX, if any
                            setCreditFeeLabel(isFeeRemoved);
                            showTotalAmount();
                            return null;
                        });
                    }
                });
            } else {
                // When a tax was removed, only the fee is recalculated. If the merchant removed
                // the fee earlier, the isFeeRemoved field, not the parameter, clears the fee
                // again, because clearTax always passes false.
                BreakUpManager.getInstance().calculateCreditCardFee(feeManager, result -> {
                    showSaleLayout();    //show Sale Amount
                    showTipLayout1();    //show TIP , if any
                    showTaxLayout();     //show TAX, if any
                    if (BreakUpActivity.this.isFeeRemoved) {
                        BreakUpManager.getInstance().clearNAFees();
                    }
                    setCreditFeeLabel(isFeeRemoved);
                    showTotalAmount();
                    return null;
                });
            }

        }
    }

    /**
     * Same fee-type split as the credit path, using calculateDebitCardFee with false as its second
     * argument. There is no separate type "5" branch, so type "5" goes through the default path.
     */
    public void checkFeeTypeAndCalculateDebit(boolean isFeeRemoved, boolean isLocalTaxRemoved, boolean isStateTaxRemoved) {
        if (Utils.checkStringValue(feeManager.getFeeType()) && (feeManager.getFeeType().equals("4") ||
                feeManager.getFeeType().equals("7"))) {
            if (!isFeeRemovedByMerchant()) {
                BreakUpManager.getInstance().calculateDebitCardFee(feeManager, false, result -> {
                    if (!isTaxRemovedByMerchant()) {
                        prepareTax(isFeeRemoved);
                    } else {
                        setDataToView(isFeeRemoved, false);
                    }
                    return null;
                });
            } else {
                setDataToView(isFeeRemoved, false);
            }
        } else if (Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equals("8")) {
            //In TCD Mode
            setFeeForTrueCash(isFeeRemoved);
        } else {
            if (!isLocalTaxRemoved && !isStateTaxRemoved) {
                calculateTaxData(new TipPageCallBack() {
                    @Override
                    public void getData(Object tip) {
                        BreakUpManager.getInstance().calculateDebitCardFee(feeManager, false, result -> {
                            showSaleLayout();    //show Sale Amount
                            showTipLayout1();    //show TIP , if any
                            showTaxLayout();     //show TAX, if any
                            setDebitFeeLabel(isFeeRemoved);
                            showTotalAmount();
                            showCashBackLayout();
                            return null;
                        });
                    }
                });
            } else {
                // A removed fee is cleared again here through the isFeeRemoved field for the same
                // reason as on the credit side, and cash back is redrawn after the total.
                BreakUpManager.getInstance().calculateDebitCardFee(feeManager, false, result -> {
                    showSaleLayout();    //show Sale Amount
                    showTipLayout1();    //show TIP , if any
                    showTaxLayout();     //show TAX, if any
                    if (BreakUpActivity.this.isFeeRemoved) {
                        BreakUpManager.getInstance().clearNAFees();
                    }
                    setDebitFeeLabel(isFeeRemoved);
                    showTotalAmount();
                    showCashBackLayout();
                    return null;
                });
            }

        }
    }

    /**
     * Looks for the Tip record in this screen's cache, then in BaseActivity, then in the database.
     * calculateTCDFee runs even when the database returns no Tip, so tipObject can still be null
     * there.
     */
    private void setFeeForTrueCash(boolean isFeeRemoved) {
        if (tipObject == null) {
            tipObject = getTipObject();
        }
        if (tipObject == null) {
            TipManager.getInstance().getTipDataFromDB(activity, dao, new TipPageCallBack() {
                @Override
                public void getData(Object data) {
                    if (data instanceof Tip) {
                        tipObject = (Tip) data;
                        calculateTCDFee(isFeeRemoved);
                    } else {
                        calculateTCDFee(isFeeRemoved);
                    }
                }
            });
        } else {
            calculateTCDFee(isFeeRemoved);
        }
    }

    private void calculateTCDFee(boolean isFeeRemoved) {
        Utils.logPrint('E',"isActualCalculated-"+isActualCalculated());
        Utils.logPrint('E',"feeManager.isTrueCashDiscountEnabled()-"+feeManager.isTrueCashDiscountEnabled());
        Utils.logPrint('E',"getTotalCashAmount()-"+getTotalCashAmount());
        Utils.logPrint('E',"getCardTotalAmount()-"+getCardTotalAmount());


        // Runs once per transaction with TCD enabled; setActualCalculated(true) stops a second
        // pass from discounting an already discounted amount.
        if (!isActualCalculated() && feeManager.isTrueCashDiscountEnabled()) {
            // When setCashAndCardAmount already stored both totals, the cash total becomes the
            // actual amount and the difference becomes the base fee: card 10.40 and cash 10.00
            // give a base fee of 0.40.
            if(Utils.isValidAmount(getTotalCashAmount())&&Utils.isValidAmount(getCardTotalAmount())){
                double totalCash = Utils.getDoubleValue(getTotalCashAmount());
                double totalCard = Utils.getDoubleValue(getCardTotalAmount());
                double totalFee= totalCard-totalCash;
                setActualAmount(String.valueOf(totalCash));
                setBaseFee(String.valueOf(totalFee));

                if (!isFeeRemovedByMerchant()){
                    // The tip fee is calculated only when the merchant has not removed fees and no
                    // valid tip fee exists yet, so repeated passes do not recalculate it.
                    if (!Utils.isValidAmount(getTipFee())) {
                        BreakUpManager.getInstance().calculateTCDTipFee(feeManager, tipObject);
                    }
                }
                setActualCalculated(true);
                setDataToView(isFeeRemoved, BreakUpManager.getInstance().canShowBreakUpAmt(feeManager));

            }else{
                // Without stored totals, the cash amount is derived from the current actual
                // amount, using simple discount when enabled and otherwise FeeManager's
                // actual-amount formula. The card fee is then calculated on it asynchronously.
                double amount = Utils.getDoubleValue(getActualAmount());
                if (feeManager.isSimpleDiscountEnabled()){
                    amount = feeManager.calculateSimpleDiscount(amount);

                }else{
                    amount = feeManager.calculateActualAmount(amount);
                }
                setActualAmount(BreakUpManager.getInstance().prepareDisplayAmount(amount));
                BreakUpManager.getInstance().calculateCreditCardFee(feeManager, result -> {

                    Utils.logPrint('I', "TCD setFeeForTrueCash getActualAmount : " + getActualAmount());

                    setActualCalculated(true);
                    if (!isFeeRemovedByMerchant()) {
                        if (!Utils.isValidAmount(getTipFee())) {
                            BreakUpManager.getInstance().calculateTCDTipFee(feeManager, tipObject);
                        }
                    }
                    setDataToView(isFeeRemoved, BreakUpManager.getInstance().canShowBreakUpAmt(feeManager));
                    return null;
                });
            }

        } else {
            // Once the actual amount is calculated, or with TCD off, only the tip fee is filled in
            // when missing, and the views are drawn.
            if (!isFeeRemovedByMerchant()){
                if (!Utils.isValidAmount(getTipFee())) {
                    BreakUpManager.getInstance().calculateTCDTipFee(feeManager, tipObject);
                }
            }


            setDataToView(isFeeRemoved, BreakUpManager.getInstance().canShowBreakUpAmt(feeManager));
        }

    }

    /**
     * The savings figure is the sum of base, tip and both tax fees: 0.40 + 0.08 + 0.01 + 0.01
     * gives 0.50. In dual-pricing mode it is instead the card total minus the cash total.
     */
    private void setSavingsMsg() {
        Utils.logPrint('E',"getPrintSaveMsgEnabled-"+getPrintSaveMsgEnabled());
        double total = Utils.getDoubleValue(getBaseFee()) + Utils.getDoubleValue(getTipFee()) +
                Utils.getDoubleValue(getLocalTaxFee()) + Utils.getDoubleValue(getStateTaxFee());
        if (BreakUpManager.getInstance().isDualPricingFeeMode(feeManager)) {
            double cardTotal = BreakUpManager.getInstance().getTotalAmount();
            double cashTotal = BreakUpManager.getInstance().getCashTotalAmount();
            total = cardTotal - cashTotal;
            Utils.logPrint('I', "cardTotal-"+cardTotal);
            Utils.logPrint('I', "cashTotal-"+cashTotal);
            Utils.logPrint('I', "difference-"+total);
        }
        // Without TCD, the configured save-message label or Constants.saveMsg prefixes the amount.
        // With TCD, a "Cash Discount Offered" merchant message is also stored, and
        // Constants.saveMsg_2 is the fallback label.
        if (!feeManager.isTrueCashDiscountEnabled()) {
            String amountMsg = Utils.checkStringValue(getSaveMsgLabel()) ? getSaveMsgLabel().trim() : Constants.saveMsg;
            setPrintSaveMsg(amountMsg + " " + BreakUpManager.getInstance().prepareDisplayAmount(total));
        } else {
            setMerchantCustomMessage("Cash Discount Offered "+" "+ BreakUpManager.getInstance().prepareDisplayAmount(total));
            String amountMsg = Utils.checkStringValue(getSaveMsgLabel()) ? getSaveMsgLabel().trim() : Constants.saveMsg_2;
            setPrintSaveMsg(amountMsg + " " + BreakUpManager.getInstance().prepareDisplayAmount(total));
        }

    }

    /**
     * Calculates taxes twice: first on BreakUpManager's taxable amount for the card price, then on
     * actualAmountD for the cash price. The first result is stored through setCardPayTax and the
     * second through BreakUpManager.setCashPayTax.
     */
    private void prepareTax(boolean isFeeRemoved) {
        calculateTaxData(BreakUpManager.getInstance().getTaxableAmount(feeManager), new MultiStatusCallBack() {
            @Override
            public void getStatus(Object status, Object Status1) {
                setCardPayTax(status, Status1);

                calculateTaxData(actualAmountD, new MultiStatusCallBack() {
                    @Override
                    public void getStatus(Object status, Object Status1) {
                        BreakUpManager.getInstance().setCashPayTax(status, Status1, tipObject);
                        // On the first TCD pass the actual amount is discounted, any removed taxes
                        // are cleared, the card fee is recalculated, and the amount is marked
                        // calculated before prepareTax recurses. The recursive pass sees the flag
                        // set and ends in setDataToView, so there is only one level of recursion.
                        if (!isActualCalculated() && feeManager.isTrueCashDiscountEnabled()) {

                            //In TCD Mode
                            double amount = Utils.getDoubleValue(getActualAmount());
                            if (feeManager.isSimpleDiscountEnabled()){
                                amount = feeManager.calculateSimpleDiscount(amount);
                            }else{
                                amount = feeManager.calculateActualAmount(amount);
                            }
                            setActualAmount(BreakUpManager.getInstance().prepareDisplayAmount(amount));

                            actualAmountD = Utils.getDoubleValue(getActualAmount());
                            clearTax();
                            BreakUpManager.getInstance().calculateCreditCardFee(feeManager, result -> {
                                Utils.logPrint('I', "TCD prepareTax getActualAmount : " + getActualAmount());
                                setActualCalculated(true);
                                prepareTax(isFeeRemoved);
                                return null;
                            });
                        } else {
                            setDataToView(isFeeRemoved, BreakUpManager.getInstance().canShowBreakUpAmt(feeManager));
                        }
                    }
                });
            }
        });
    }

    /**
     * Empty strings, which the tax callback reports when tax is disabled or no Tip exists, leave
     * the current tax fields and BaseActivity values unchanged.
     */
    private void setCardPayTax(Object object, Object object2) {
        if (object instanceof String) {
            String localPay = (String) object;
            if (Utils.checkStringValue(localPay)) {
                localTax = Double.parseDouble(localPay);
                setLocalTax(BreakUpManager.getInstance().prepareDisplayAmount(localTax));
                setLocalTaxLabel(TaxManager.getInstance().getLocalTaxLabel(tipObject));
            }
        }
        if (object2 instanceof String) {
            String statePay = (String) object2;
            if (Utils.checkStringValue(statePay)) {
                stateTax = Double.parseDouble(statePay);
                setStateTax(BreakUpManager.getInstance().prepareDisplayAmount(stateTax));
                setStateTaxLabel(TaxManager.getInstance().getStateTaxLabel(tipObject));
            }
        }
    }

    /**
     * Draws either the itemised rows or the compact choice view. Both paths end in
     * showTotalAmount, so the totals and button listeners are always refreshed.
     */
    private void setDataToView(boolean isFeeRemoved, boolean canShowBreakUp) {
        if (canShowBreakUp) {
            showSaleLayout();    //show Sale Amount
            showTipLayout1();    //show TIP , if any
            showTaxLayout();     //show TAX, if any
            setCreditFeeLabel(isFeeRemoved);
        } else {
            // In spin TCD mode with the host fee removed, the savings message is built before the
            // fees are cleared, because setSavingsMsg reads the fee values that clearNAFees
            // removes.
            if (getSpinMode() && !getPinPadMode()) {
                if (BreakUpManager.getInstance().isTCDFeeMode(feeManager) && spinFeeRemoved) {
                    setSavingsMsg();
                    BreakUpManager.getInstance().clearNAFees();
                }
            }
            linearLayoutBreakUpContainer.setVisibility(GONE);
            textViewPrompt.setVisibility(GONE);
            // Fee types "7" and "8" load the logo asynchronously; other types just show the logo
            // views with their current image.
            if (Utils.checkStringValue(feeManager.getFeeType()) &&
                    (feeManager.getFeeType().equals("7")
                            || feeManager.getFeeType().equals("8"))) {
                Utils.logPrint('E',"showISOLogo 1");
                showISOLogo();
            } else {
                Utils.logPrint('E',"showISOLogo 1.1");
                linearLayoutLogo.setVisibility(VISIBLE);
                imageViewLogo.setVisibility(VISIBLE);
            }
            // The amount text is shown only for txnCode 5. In that case treat-debit-as-cash is
            // also recorded when enabled, because no card button is shown then.
            if (getTxnCode() != 5) {
                textViewAmount.setVisibility(GONE);
                textViewChoice.setVisibility(GONE);
            } else {
                textViewAmount.setVisibility(VISIBLE);
                textViewChoice.setVisibility(GONE);
                if (feeManager.isTreatDebitCashEnabled()) {
                    setTreatDebitAsCash(true);
                }
            }

            if(feeManager.isTrueCashDiscountEnabled()){
                showIncludeTaxMsg();
            }
            setItemsListPrintEnabled(feeManager.isItemListPrintEnabled());

            setBottomViewText();
            setUserChoiceView();
        }
        showTotalAmount();
    }

    /**
     * Picks the TCD note that says what the price includes: tip and tax, tip only, tax only, or
     * nothing, in which case the note is hidden.
     */
    private void showIncludeTaxMsg() {
        Utils.logPrint('I', "TCD showIncludeTaxMsg ");
        if((Utils.isValidAmount(getStateTax()) || Utils.isValidAmount(getLocalTax()))
                && Utils.isValidAmount(getTipAmount())){
            includeTaxTextView.setVisibility(VISIBLE);
            Utils.logPrint('I', "TCD showIncludeTaxMsg tip& tax");
            includeTaxTextView.setText(getResources().getString(R.string.include_tip_tax));
        }else if(Utils.isValidAmount(getTipAmount())){
            includeTaxTextView.setVisibility(VISIBLE);
            Utils.logPrint('I', "TCD showIncludeTaxMsg tip");
            includeTaxTextView.setText(getResources().getString(R.string.include_tip));
        }else {
            if(Utils.isValidAmount(getStateTax()) || Utils.isValidAmount(getLocalTax())){
                includeTaxTextView.setVisibility(VISIBLE);
                Utils.logPrint('I', "TCD showIncludeTaxMsg tax");
                includeTaxTextView.setText(getResources().getString(R.string.include_tax));
            }else{
                Utils.logPrint('I', "TCD showIncludeTaxMsg else");
                includeTaxTextView.setVisibility(GONE);
            }

        }

    }

    /**
     * Reads the ScreenTimer settings off the main thread. onPostExecute uses the cached logo image
     * at a fixed square size, centred, only when the logo is enabled and a cached image string
     * exists; in every other case it shows the default banner drawable.
     */
    private void showISOLogo() {
        BitmapLogo bitmapLogo = new BitmapLogo();
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                Utils.logPrint('E',"showISOLogo 2");
                return dao.getScreenTimer();
            }

            @Override
            public void onPostExecute(Object object) {
                Utils.logPrint('E',"showISOLogo 3");
                if (object instanceof ScreenTimer) {
                    Utils.logPrint('E',"showISOLogo 4");
                    ScreenTimer screenTimer = (ScreenTimer) object;
                    if (bitmapLogo.isEnabledIsoLogo(screenTimer)) {

                        Utils.logPrint('E',"showISOLogo 5");
                        String base64Bitmap = InternalStorageManager.getInstance().getImageFromCache(getApplicationContext());
                        if (Utils.checkStringValue(base64Bitmap)){
                            Utils.logPrint('E',"showISOLogo 6");

                            linearLayoutLogo.setVisibility(VISIBLE);
                            imageViewLogo.setVisibility(VISIBLE);

                            int width = (int) getResources().getDimension(com.intuit.sdp.R.dimen._120sdp);
                            int height = (int) getResources().getDimension(com.intuit.sdp.R.dimen._120sdp);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                            layoutParams.gravity = Gravity.CENTER;
                            Utils.logPrint('E',"showISOLogo width: " + width +" :height: "+height);
                            imageViewLogo.setLayoutParams(layoutParams);
                            bitmapLogo.setImageNew(BreakUpActivity.this, imageViewLogo, base64Bitmap);

                        }else{
                            Utils.logPrint('E',"showISOLogo 7");
                            linearLayoutLogo.setVisibility(VISIBLE);
                            imageViewLogo.setVisibility(VISIBLE);
                            imageViewLogo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_ipos_banner));
                        }
                    }else{
                        Utils.logPrint('E',"showISOLogo 8");
                        linearLayoutLogo.setVisibility(VISIBLE);
                        imageViewLogo.setVisibility(VISIBLE);
                        imageViewLogo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_ipos_banner));
                    }
                }else{
                    Utils.logPrint('E',"showISOLogo 9");
                    linearLayoutLogo.setVisibility(VISIBLE);
                    imageViewLogo.setVisibility(VISIBLE);
                    imageViewLogo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_ipos_banner));
                }
            }
        }.execute();
    }

    private void setBottomViewText() {

        // Counts the tip fee, so a zero tip with a zero tip fee gets the thank-you text instead of
        // the generosity text.
        if (Utils.isValidAmount(tipAmountD + Utils.getDoubleValue(getTipFee()))) {
            appreciationTxt.setText(getResources().getString(R.string.your_generosity_is_appreciated));
        } else {
            appreciationTxt.setText(getResources().getString(R.string.thanks_for_your_business));
        }
    }

    /**
     * In spin mode without pin pad mode, taxes come from setSpinTax with a zero fee and the
     * callback passes through. Otherwise taxes are recalculated from the Tip record and stored in
     * BaseActivity. The callback runs even when no Tip is returned.
     */
    private void calculateTaxData(TipPageCallBack callBack) {
        //Tax calculation
        if (getSpinMode() && !getPinPadMode()) {
            setSpinTax("0.00", callBack);
        } else {
            TipManager.getInstance().getTipDataFromDB(this, dao, new TipPageCallBack() {
                @Override
                public void getData(Object tip) {
                    if (tip instanceof Tip) {
                        tipObject = (Tip) tip;
                        if (TaxManager.getInstance().isTaxEnabled(tipObject)) {
                            if (TaxManager.getInstance().canRemoveTax(tipObject)) {
                                merchantCanRemoveTax = true;
                                if (TaxManager.getInstance().passwordPromptEnabled(tipObject)) {
                                    ispswdPromptEnableForTax = true;
                                }
                            }
                            // Both the local and state amounts use the same taxable base, and
                            // their formatted values and labels are pushed to BaseActivity for the
                            // later screens and totals.
                            double taxableAmount = BreakUpManager.getInstance().getTaxableAmount(feeManager);
                            localTax = TaxManager.getInstance().getLocalTax(tipObject, taxableAmount);
                            stateTax = TaxManager.getInstance().getStateTax(tipObject, taxableAmount);
                            setLocalTax(BreakUpManager.getInstance().prepareDisplayAmount(localTax));
                            setStateTax(BreakUpManager.getInstance().prepareDisplayAmount(stateTax));
                            setLocalTaxLabel(TaxManager.getInstance().getLocalTaxLabel(tipObject));
                            setStateTaxLabel(TaxManager.getInstance().getStateTaxLabel(tipObject));

                        } else {
                            linearLayoutTax.setVisibility(GONE);
                            BreakUpManager.getInstance().clearTaxData();
                        }
                    }
                    callBack.getData(null);
                }
            });
        }

    }

    /**
     * Reports the two taxes for any given amount as strings, or "" and "" when there is no Tip or
     * tax is disabled. The local variables shadow the localTax and stateTax fields, so this method
     * never changes them.
     */
    private void calculateTaxData(double taxableAmount, MultiStatusCallBack callBack) {
        TipManager.getInstance().getTipDataFromDB(BreakUpActivity.this, dao, new TipPageCallBack() {
            @Override
            public void getData(Object tip) {
                if (tip instanceof Tip) {
                    tipObject = (Tip) tip;
                    if (TaxManager.getInstance().isTaxEnabled(tipObject)) {
                        if (TaxManager.getInstance().canRemoveTax(tipObject)) {
                            merchantCanRemoveTax = true;
                            if (TaxManager.getInstance().passwordPromptEnabled(tipObject)) {
                                ispswdPromptEnableForTax = true;
                            }
                        }
                        String localTax = String.valueOf(TaxManager.getInstance().getLocalTax(tipObject, taxableAmount));
                        String stateTax = String.valueOf(TaxManager.getInstance().getStateTax(tipObject, taxableAmount));
                        callBack.getStatus(localTax, stateTax);
                        return;
                    }
                }
                callBack.getStatus("", "");
            }
        });
    }

    /**
     * Chooses the fee row by fee type. Types "1" and "6" show the configured label unless the fee
     * is removed, or the total fee in undisclosed-fee mode. Type "2" shows the credit surcharge
     * label unless removed. Type "3" shows its label whenever the amount is valid, and other types
     * hide the row.
     */
    private void setCreditFeeLabel(boolean isFeeRemoved) {
        String feeAmount = BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getFeeAmount()));
        switch (feeManager.getFeeType()) {
            case "1":
            case "6":
                Utils.logPrint('E',"feeManager"+feeManager.showFeeLabel()+" "+isFeeRemoved);
                if (feeManager.showFeeLabel() && !isFeeRemoved) {
                    if (Utils.isValidAmount(feeAmount)) {
                        setValueOnFeeLabel(VISIBLE, feeManager.getLabelText(), feeAmount);
                    } else {
                        setValueOnFeeLabel(GONE, "", "");
                    }
                }
                else if (!Utils.isPinPadSlave(context) && !getSpinMode() && !feeManager.showFeeLabel() && !isFeeRemoved && feeManager.showFeeLabelWhenDiscloseFeeToCustomerIsNo()) {
                    if (Utils.isValidAmount(BreakUpManager.getInstance().getTotalFee())) {
                        String totalAmount = BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalFee());
                        setValueOnFeeLabel(VISIBLE, feeManager.getLabelText(), totalAmount);
                    } else {
                        setValueOnFeeLabel(GONE, "", "");
                    }
                } else {
                    setValueOnFeeLabel(GONE, "", "");
                }
                break;
            case "2":
                if (feeManager.showSurChargeLabelForCredit() && !isFeeRemoved) {
                    if (Utils.isValidAmount(feeAmount)) {

                        setValueOnFeeLabel(VISIBLE, feeManager.getSurChargeDisplayLabelForCredit(), feeAmount);
                    } else {
                        setValueOnFeeLabel(GONE, "", "");
                    }
                } else {
                    setValueOnFeeLabel(GONE, "", "");
                }
                break;
            case "3":
                if (Utils.isValidAmount(feeAmount)) {
                    setValueOnFeeLabel(VISIBLE, feeManager.getDTIDisplayLabelForFee(), feeAmount);
                } else {
                    setValueOnFeeLabel(GONE, "", "");
                }
                break;
            default:
                setValueOnFeeLabel(GONE, "", "");
                break;
        }

    }

    /**
     * The debit counterpart of setCreditFeeLabel. Types "1" and "6" also require the fee to apply
     * to debit. Type "2" ignores isFeeRemoved and shows the debit surcharge whenever the shared
     * fee amount is valid. Types "2" and "3" also turn off long-press removal.
     */
    private void setDebitFeeLabel(boolean isFeeRemoved) {
        String feeAmount = BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getFeeAmount()));
        switch (feeManager.getFeeType()) {
            case "1":
            case "6":
                if (feeManager.feeApplicableForDebit() && feeManager.showFeeLabel() && !isFeeRemoved) {
                    if (Utils.isValidAmount(feeAmount)) {

                        setValueOnFeeLabel(VISIBLE, feeManager.getLabelText(), feeAmount);
                    } else {
                        setValueOnFeeLabel(GONE, "", "");
                    }
                } else if (!Utils.isPinPadSlave(context) && !getSpinMode() && !feeManager.showFeeLabel() && !isFeeRemoved && feeManager.showFeeLabelWhenDiscloseFeeToCustomerIsNo()) {
                    if (Utils.isValidAmount(BreakUpManager.getInstance().getTotalFee())) {
                        String totalAmount = BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalFee());
                        setValueOnFeeLabel(VISIBLE, feeManager.getLabelText(), totalAmount);
                    } else {
                        setValueOnFeeLabel(GONE, "", "");
                    }
                } else {
                    setValueOnFeeLabel(GONE, "", "");
                }
                break;
            case "2":
                if (Utils.isValidAmount(BaseActivity.getFeeAmount())) {
                    setClickListenerForFeeLayout();
                    setValueOnFeeLabel(VISIBLE, feeManager.getSurChargeDisplayLabelForDebit(), feeAmount);
                } else {
                    setValueOnFeeLabel(GONE, "", "");
                }
                break;
            case "3":
                if (feeManager.feeApplicableForDebit()) {
                    if (Utils.isValidAmount(feeAmount)) {
                        setClickListenerForFeeLayout();
                        setValueOnFeeLabel(VISIBLE, getFeeLabel(), feeAmount);
                    } else {
                        setValueOnFeeLabel(GONE, "", "");
                    }
                } else {
                    setValueOnFeeLabel(GONE, "", "");
                }
                break;
            default:
                setValueOnFeeLabel(GONE, "", "");
                break;
        }
    }

    /**
     * Every fee-row update also refreshes the cash-or-card choice, because a hidden fee row does
     * not by itself decide whether that choice is shown.
     */
    private void setValueOnFeeLabel(int visible, String feeLabel, String feeAmount) {
        linearLayoutFee.setVisibility(visible);
        textViewFeeLabel.setText(feeLabel);
        textViewFeeValue.setText(feeAmount);
        if (Utils.isValidAmount(feeAmount)) {
            if (Utils.isLogRequired()) {
                logCatList.append("fee:").append(feeLabel).append(feeAmount).append(", ");
                txnFlowLogList.append("fee:").append(feeLabel).append(feeAmount).append(", ");
            }
        }
        setUserChoiceView();
    }

    /**
     * The choice buttons appear only for fee types "4", "7" and "8", and only when txnCode is not
     * 5, matching the rule that hides the next arrow.
     */
    private void setUserChoiceView() {
        if (Utils.checkStringValue(feeManager.getFeeType()) && (feeManager.getFeeType().equals("4")
                || feeManager.getFeeType().equals("7") || feeManager.getFeeType().equals("8"))) {
            if (getTxnCode() != 5) {
                userChoiceLinear.setVisibility(VISIBLE);
            } else {
                userChoiceLinear.setVisibility(GONE);
            }

        } else {
            userChoiceLinear.setVisibility(GONE);
        }

    }

    private void showTotalAmount() {
        // Resets the shared cash total to the actual amount before the display totals are read
        // from BreakUpManager.
        BaseActivity.setTotalCashAmount(BaseActivity.getActualAmount());
        String cardTotalAmount;
        String cashTotalAmount;
        // Without TCD, the card and cash totals come from BreakUpManager's totals. With TCD, the
        // card total is the TCD card amount and the cash total is the cash-discount amount.
        if (!feeManager.isTrueCashDiscountEnabled()) {
            cardTotalAmount = BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalAmount());
            cashTotalAmount = BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getCashTotalAmount());
        } else {
            cardTotalAmount = BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BreakUpManager.getInstance().getTotalCardAmountInTCD()));
            cashTotalAmount = BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getCashDiscountAmount());
        }

        Utils.logPrint('I', "TCD showTotalAmount cardTotalAmount : " + cardTotalAmount);
        Utils.logPrint('I', "TCD showTotalAmount cashTotalAmount : " + cashTotalAmount);

        textViewAmount.setText(cardTotalAmount); //total amount
        int txnAmountColor = Utils.getTxnAmountColor(this, getTransactionTitle(), true);
        textViewAmount.setTextColor(txnAmountColor);

        //Cash payment
        cashPaymentButton.setText(cashTotalAmount);
        String finalCashTotalAmount = cashTotalAmount;
        // The listener is replaced on every call, so it always captures the latest cash total. A
        // pin pad slave or spin mode tells the host the cash payment happened elsewhere, clears
        // spinAcceptFlag and shows the info dialog. A standalone terminal opens CashActivity with
        // request code 2.
        cashPaymentButton.setOnClickListener(v -> {
            if (getPinPadMode() && Utils.isPinPadSlave(BreakUpActivity.this)) {
                BaseActivity.setNavigationFrom("BreakUpPage");
                localSpinConnector.sendInterimResponse(activity, getString(R.string.txnabortedcash));
                stopScreenTimeOutThread();
                preference.putBoolean("spinAcceptFlag",false);
                cashInfoDialog();
            } else if (getSpinMode()) {
                localSpinConnector.sendErrorResponse(activity, getString(R.string.txnabortedcash_spin), Utils.getEnStringResource(this, R.string.txnabortedcash_spin));
                stopScreenTimeOutThread();
                preference.putBoolean("spinAcceptFlag",false);
                cashInfoDialog();
            } else {
                stopScreenTimeOutThread();
                BaseActivity.setSummedAmount(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(finalCashTotalAmount)));
                if (Utils.isLogRequired()) {
                    logCatList.append("Action ").append("CashPayment").append(", ");
                    txnFlowLogList.append("Action ").append("CashPayment").append(", ");
                }
                String finalFeeAmountWithoutDollar = Utils.checkStringValue(finalCashTotalAmount) ? Utils.getAmountWithoutDollarSign(finalCashTotalAmount) : "";
                Intent intent = new Intent(BreakUpActivity.this, CashActivity.class);
                intent.putExtra("cashAmount", finalFeeAmountWithoutDollar);
                intent.putExtra("BreakUpPage", "BreakUpPage");
                startActivityForResult(intent, 2);
            }
        });

        //Card payment
        cardPaymentButton.setText(cardTotalAmount);
        // The card path records the user's choice, flushes the log trail and continues as
        // confirmation; treat-debit-as-cash is recorded first when enabled.
        cardPaymentButton.setOnClickListener(v -> {
                stopScreenTimeOutThread();
                if (feeManager.isTreatDebitCashEnabled()){
                    setTreatDebitAsCash(true);
                }
                if (Utils.isLogRequired()) {
                    logCatList.append("Confirmed amount:").append(textViewAmount.getText().toString()).append(", ");
                    txnFlowLogList.append("Confirmed amount:").append(textViewAmount.getText().toString()).append(", ");
                    logCatList.append("Action ").append("CardPayment").append(", ");
                    txnFlowLogList.append("Action ").append("CardPayment").append(", ");
                    trackingManager.getInstance(BreakUpActivity.this)
                            .updateTxnLog(BreakUpActivity.this, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                }

                setUserChoiceCardSelected(true);
                checkDisClaimerAndMoveNextPage();

        });

    }

    private void calculateTaxData() {
        double actualLocalTax = Utils.getDoubleValue(getLocalTax());
        double actualStateTax = Utils.getDoubleValue(getStateTax());
        double cashLocalTax = Utils.getDoubleValue(getLocalTaxForCash());
        double cashStateTax = Utils.getDoubleValue(getStateTaxForCash());
        setLocalTax(Utils.getFormattedStringNumber(String.valueOf(cashLocalTax)));
        setStateTax(Utils.getFormattedStringNumber(String.valueOf(cashStateTax)));
        setLocalTaxFee(Utils.getFormattedDoubleNumber(actualLocalTax - cashLocalTax));
        setStateTaxFee(Utils.getFormattedDoubleNumber(actualStateTax - cashStateTax));
    }

    /**
     * The info dialog cannot be cancelled. Both its timeout and its OK button dismiss it, set
     * spinAcceptFlag back to true and close this screen with result 1.
     */
    private void cashInfoDialog() {
        try {
            PopUpDialog dialog = new PopUpDialog(this);
            @ColorInt int tittleBackgroundColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
            dialog.setTitle(getResources().getString(R.string.info),
                    getResources().getColor(R.color.white), tittleBackgroundColor);
            dialog.setContent(getResources().getString(R.string.CASH_TXN_PINPAD_MSG),
                    getResources().getColor(R.color.black), getResources().getColor(R.color.white), context.getResources().getDimension(com.intuit.sdp.R.dimen._10sdp));
            dialog.setNeuButtonTxt(context.getString(R.string.ok), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.primary));
            dialog.setButtonPosition(1001);
            dialog.setAlertBackgroundColor(tittleBackgroundColor);
            dialog.setHighLightNeutralBtn(true);
            dialog.setCancellable(false);
            dialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT, new CommunicationListener() {
                @Override
                public void communicationStatus(Boolean status) {
                    Utils.logPrint('I', "communicationStatus-cashInfoDialog");
                    if (dialog != null) {
                        dialog.dissmissDialog();
                    }
                    preference.putBoolean("spinAcceptFlag",true);
                    closePage(1);
                }
            });
            dialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                }

                @Override
                public void onNegativeButtonClicked() {

                }

                @Override
                public void onNeutralButtonClicked() {
                    if (dialog != null) {
                        dialog.dissmissDialog();
                    }
                    preference.putBoolean("spinAcceptFlag",true);
                    closePage(1);
                }

            });
            dialog.showPopUpDialog();
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Updates only the total text and its colour; the cash and card buttons keep whatever
     * showTotalAmount() last set.
     */
    private void showTotalAmount(double total, double feeAmount) {

        textViewAmount.setText(BreakUpManager.getInstance().prepareDisplayAmount(total)); //total amount
        int txnAmountColor = Utils.getTxnAmountColor(this, getTransactionTitle(), true);
        textViewAmount.setTextColor(txnAmountColor);

    }

    private void hideTipLayout() {
        linearLayoutTip.setVisibility(GONE);
        appreciationTxt.setText(getResources().getString(R.string.thanks_for_your_business));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Back always clears the merchant's fee removal first. In slave mode, coming from amount
        // entry raises the abort popup, and any other origin closes with result 0. Spin mode
        // without a tip raises the abort popup, and every other case closes with result 0.
        if (viewId == R.id.tl_backLinear) {
                setFeeRemovedByMerchant(false);
                if (!Utils.isTipBackButtonenabled) {
                    if (Utils.isPinPadSlave(BreakUpActivity.this)) {
                        if (Utils.checkStringValue(screenNavigationFlag) && screenNavigationFlag.equalsIgnoreCase("amountEntryActivity")) {
                            stopScreenTimeOutThread();
                            logCatList.append("Action Back").append(", ");
                            txnFlowLogList.append("Action Back").append(", ");
                            txnFlowLogList.append("Transaction Abort popup Came").append(", ");
                            txnFlowLogList.append("Transaction Abort popup Came").append(", ");
                            showAbortTransaction();
                        } else {
                            stopScreenTimeOutThread();
                            if (Utils.isLogRequired()) {
                                logCatList.append("Action Back").append(", ");
                                txnFlowLogList.append("Action Back").append(", ");
                                trackingManager.getInstance(BreakUpActivity.this)
                                        .updateTxnLog(BreakUpActivity.this, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                            }
                            closePage(0);
                        }
                    } else if (getSpinMode() && !TipManager.getInstance().tipIsAvailable(tipObject)) {
                        stopScreenTimeOutThread();
                        if (Utils.isLogRequired()) {
                            logCatList.append("Action Back").append(", ");
                            txnFlowLogList.append("Action Back").append(", ");
                            trackingManager.getInstance(BreakUpActivity.this)
                                    .updateTxnLog(BreakUpActivity.this, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                        }
                        showAbortTransaction();
                    } else {
                        stopScreenTimeOutThread();
                        if (Utils.isLogRequired()) {
                            logCatList.append("Action Back").append(", ");
                            txnFlowLogList.append("Action Back").append(", ");
                            trackingManager.getInstance(BreakUpActivity.this)
                                    .updateTxnLog(BreakUpActivity.this, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                        }
                        closePage(0);
                    }
                }
        } else if (viewId == R.id.tl_nextLinear) {
                // The shared guard is set before the debounce check, so it stays set even when the
                // tap is dropped.
                if (!Utils.isTipBackButtonenabled) {
                    Utils.isTipBackButtonenabled = true;
                    if (Utils.isLogRequired()) {
                        logCatList.append("Confirmed amount:").append(textViewAmount.getText().toString()).append(", ");
                        logCatList.append("Action ").append("Next");
                        txnFlowLogList.append("Confirmed amount:").append(textViewAmount.getText().toString()).append(", ");
                        txnFlowLogList.append("Action ").append("Next");
                    }
                    // Drops a tap that arrives within defaultInterval milliseconds of the last
                    // accepted one.
                    if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval)
                        return;

                    if (Utils.isLogRequired()) {
                        trackingManager.getInstance(BreakUpActivity.this)
                                .updateTxnLog(BreakUpActivity.this, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                    }
                    lastTimeClicked = SystemClock.elapsedRealtime();
                    stopScreenTimeOutThread();
                    checkDisClaimerAndMoveNextPage();
                }
        } else if (viewId == R.id.buttonConfirm) {
                if (Utils.isLogRequired()) {
                    logCatList.append("Confirmed amount:").append(textViewAmount.getText().toString()).append(", ");
                    logCatList.append("Action ").append("PAY");
                    txnFlowLogList.append("Confirmed amount:").append(textViewAmount.getText().toString()).append(", ");
                    txnFlowLogList.append("Action ").append("PAY");
                }
                if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval)
                    return;

                if (Utils.isLogRequired()) {
                    trackingManager.getInstance(BreakUpActivity.this)
                            .updateTxnLog(BreakUpActivity.this, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                }
                Utils.logPrint('I', "click pay");
                lastTimeClicked = SystemClock.elapsedRealtime();
                stopScreenTimeOutThread();
                checkDisClaimerAndMoveNextPage();
        }
    }

    /**
     * Sets the shared guard so the toolbar arrows do nothing while the popup is open. YES and the
     * popup's timeout both close with result 0, and NOT NOW restarts the idle timer.
     */
    private void showAbortTransaction() {
        if (!Utils.isTipBackButtonenabled) {
            PopUpDialog dialog = new PopUpDialog(this);
            @ColorInt int tittleBackgroundColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
            Utils.isTipBackButtonenabled = true;
            dialog.setTitle(getResources().getString(R.string.Abort_Transaction_tit),
                    getResources().getColor(R.color.white), tittleBackgroundColor);
            dialog.setContent(getResources().getString(R.string.ABORT_TXN),
                    getResources().getColor(R.color.black),
                    getResources().getColor(R.color.white));
            dialog.setPosButtonTxt(getResources().getString(R.string.YES),
                    getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
            dialog.setNegButtonTxt(getResources().getString(R.string.BTN_NOT_NOW), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
            dialog.setButtonPosition(1001);
            dialog.setAlertBackgroundColor(tittleBackgroundColor);
            dialog.setHighLightPositiveBtn(true);
            dialog.setHighLightNegativeBtn(true);
            dialog.setCancellable(false);
            dialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
                @Override
                public void communicationStatus(Boolean status) {
                    if (Utils.isLogRequired()) {
                        txnFlowLogList.append("Selected YES").append(", ");
                        txnFlowLogList.append("Selected YES").append(", ");
                        trackingManager.getInstance(BreakUpActivity.this)
                                .updateTxnLog(BreakUpActivity.this, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                    }
                    closePage(0);
                }
            });
            dialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    if (Utils.isLogRequired()) {
                        txnFlowLogList.append("Transaction Abort popup timeout").append(", ");
                        txnFlowLogList.append("Transaction Abort popup timeout").append(", ");
                        trackingManager.getInstance(BreakUpActivity.this)
                                .updateTxnLog(BreakUpActivity.this, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                    }
                    closePage(0);
                }

                @Override
                public void onNegativeButtonClicked() {
                    txnFlowLogList.append("Selected NOT NOW").append(", ");
                    txnFlowLogList.append("Selected NOT NOW").append(", ");
                    startScreenTimeOutThread();
                }

                @Override
                public void onNeutralButtonClicked() {
                }
            });
            dialog.showPopUpDialog();
        }
    }

    /**
     * Returns the requested amount and the three removal flags so the caller can repeat the
     * removals on its side; the result code comes from the caller of this method.
     */
    private void closePageWithAmount(int value, String pinpad_req_amount) {
        Utils.logPrint('E',"cpb-1-"+isFeeRemoved);
        Utils.logPrint('E',"cpb-2-"+isLocalTaxRemoved);
        Utils.logPrint('E',"cpb-3-"+isStateTaxRemoved);
        Intent intent = new Intent();
        intent.putExtra("PINPAD_REQ_AMOUNT", pinpad_req_amount);

        intent.putExtra("FEE_REMOVED", isFeeRemoved);
        intent.putExtra("LOCAL_TAX_REMOVED", isLocalTaxRemoved);
        intent.putExtra("STATE_TAX_REMOVED", isStateTaxRemoved);

        setResult(value, intent);
        finish();
    }

    /**
     * Returning false leaves the long press unconsumed. Fee views route to the fee check and the
     * tax container to the tax check; long-press has no effect when those views are not
     * long-clickable.
     */
    @Override
    public boolean onLongClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.textViewFee || viewId == R.id.textViewFeeValue) {
                if (Utils.isLogRequired()) {
                    logCatList.append("Action Long pressed").append(", ");
                    txnFlowLogList.append("Action Long pressed").append(", ");
                }
                checkCanRemoveFee();
        } else if (viewId == R.id.linearLayoutTax) {
                if (Utils.isLogRequired()) {
                    logCatList.append("Action Long pressed").append(", ");
                    txnFlowLogList.append("Action Long pressed").append(", ");
                }
                checkCanRemoveTax();
        }

        return false;
    }

    /**
     * Does nothing unless the Tip record allows tax removal. With a password prompt, the timer
     * stops and the password screen opens, and a result of 100 later opens the tax dialog.
     */
    private void checkCanRemoveTax() {
        if (merchantCanRemoveTax) {
            if (ispswdPromptEnableForTax) {
                stopScreenTimeOutThread();
                if (Utils.isLogRequired()) {
                    txnFlowLogList.append("Password Protection available");
                }
                openPasswordPage("Tax");
            } else {
                showTaxDialog();
            }
        }
    }

    private void showTaxDialog() {
        if (Utils.isLogRequired()) {
            txnFlowLogList.append("Password Protection not available");
        }
        stopScreenTimeOutThread();
        showTaxConfirmationDialog(getResources().getString(R.string.dialog_confirmation), getResources().getString(R.string.do_you_want_remove));

    }

    /**
     * taxType tells the dialog which tax is already gone; if both are removed, state wins because
     * it is checked last.
     */
    private void showTaxConfirmationDialog(String confirmationTittle, String txtMsg) {

        if (isLocalTaxRemoved) {
            taxType = "Local Tax:";
        }
        if (isStateTaxRemoved) {
            taxType = "State Tax:";
        }

        PopUpDialog dialog = new PopUpDialog(this);
        @ColorInt int tittleBackgroundColor = Utils.getColorCodeFromAttr(this, com.google.android.material.R.attr.colorPrimary);
        dialog.setTitle(confirmationTittle,
                getResources().getColor(R.color.white), tittleBackgroundColor);
        dialog.setContent(txtMsg,
                getResources().getColor(R.color.black),
                getResources().getColor(R.color.white));
        dialog.setPosButtonTxt(getResources().getString(R.string.YES),
                getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        dialog.setNegButtonTxt(getResources().getString(R.string.dialog_no_button), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
        dialog.setButtonPosition(1001);
        dialog.taxTypeRemoved(taxType);
        dialog.taxLabels(localTaxLabel, stateTaxLabel);
        dialog.canRemoveTax(true);
        dialog.setHighLightPositiveBtn(true);
        dialog.setHighLightNegativeBtn(true);
        dialog.setAlertBackgroundColor(tittleBackgroundColor);
        dialog.setCancellable(true);
        dialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, communicationListener);
        dialog.setTaxRemoveDialogListeners(new TaxRemoveDialogListeners() {
            @Override
            public void onPositiveButtonClicked() {
                if (Utils.isLogRequired()) {
                    logCatList.append("Fee removed by merchant").append(", ");
                    txnFlowLogList.append("Fee removed by merchant").append(", ");
                }
                startScreenTimeOutThread();
                removeTax();
            }

            @Override
            public void onNegativeButtonClicked() {
                startScreenTimeOutThread();
            }

            // Ticking a tax in the dialog sets its flag and the shared merchant-removal flag at
            // once, before YES is pressed; NO leaves the flags set and only restarts the timer.
            @Override
            public void onLocalTaxChecked() {
                isLocalTaxRemoved = true;
                BaseActivity.setTaxRemovedByMerchant(true);
            }

            @Override
            public void onStateTaxChecked() {
                isStateTaxRemoved = true;
                BaseActivity.setTaxRemovedByMerchant(true);
            }

            @Override
            public void onNeutralButtonClicked() {
            }
        });

        dialog.showPopUpDialog();
    }

    /**
     * Recalculates first, then hides the removed rows and redraws cash back. The fee row is
     * redrawn from local settings only when the host supplied no fee, so a host fee row is not
     * overwritten.
     */
    private void removeTax() {
        clearTax();
        removeTaxLayout();
        showCashBackLayout();
        if (!isSpinHasFee) {
            showFeeLayout();
        }

    }

    private void showFeeLayout() {
        if (getTransactionType() != 2) {
            setCreditFeeLabel(false);
        } else {
            setDebitFeeLabel(false);
        }
    }

    /**
     * Clears the matching tax data in BreakUpManager and recalculates with the fee kept. When
     * neither flag is set, nothing happens.
     */
    public void clearTax() {
        if (isLocalTaxRemoved && isStateTaxRemoved) {
            BreakUpManager.getInstance().clearNALocalTaxData();
            BreakUpManager.getInstance().clearNAStateTaxData();
            applyFeeBasedOnParam(false, true, true);
        } else if (isLocalTaxRemoved) {
            BreakUpManager.getInstance().clearNALocalTaxData();
            applyFeeBasedOnParam(false, true, false);
        } else if (isStateTaxRemoved) {
            BreakUpManager.getInstance().clearNAStateTaxData();
            applyFeeBasedOnParam(false, false, true);
        }
    }


    private void removeTaxLayout() {
        if (isLocalTaxRemoved) {
            linearLTax.setVisibility(GONE);
        }
        if (isStateTaxRemoved) {
            linearSTax.setVisibility(GONE);
        }
    }

    /**
     * Runs only when BreakUpManager allows fee removal for the current settings. With password
     * protection the password screen opens, and a result of 200 brings back the confirmation;
     * otherwise the confirmation is shown directly.
     */
    private void checkCanRemoveFee() {
        if (BreakUpManager.getInstance().canRemoveFee(feeManager)) {
            if (Utils.isLogRequired()) {
                logCatList.append("Password Protection available").append(BreakUpManager.getInstance().passwordProtectionIsAvailable(feeManager)).append(", ");
            }
            if (BreakUpManager.getInstance().passwordProtectionIsAvailable(feeManager)) {
                stopScreenTimeOutThread();
                if (Utils.isLogRequired()) {
                    txnFlowLogList.append("Password Protection available");
                }
                openPasswordPage("Fee");
            } else {
                if (Utils.isLogRequired()) {
                    txnFlowLogList.append("Password Protection not available");
                }
                stopScreenTimeOutThread();
                showConfirmationDialog(getResources().getString(R.string.dialog_confirmation), getResources().getString(R.string.are_sure_you_want_remove));
            }
        }
    }

    /**
     * The bundle tells the password screen it was opened from this screen and whether it guards
     * "Fee" or "Tax". Request code 4 routes its result back in onActivityResult.
     */
    private void openPasswordPage(String passwordFor) {
        Intent mIntent;
        Bundle mBundle = new Bundle();
        mBundle.putString("Tittle", "BREAKUP");
        mBundle.putString("Intent", passwordFor);
        mIntent = new Intent(BreakUpActivity.this, MenuPasswordActivity.class);
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, 4);
    }

    private void showConfirmationDialog(String confirmationTittle, String txtMsg) {

        PopUpDialog dialog = new PopUpDialog(this);
        @ColorInt int tittleBackgroundColor = Utils.getColorCodeFromAttr(this, com.google.android.material.R.attr.colorPrimary);
        dialog.setTitle(confirmationTittle,
                getResources().getColor(R.color.white), tittleBackgroundColor);
        dialog.setContent(txtMsg,
                getResources().getColor(R.color.black),
                getResources().getColor(R.color.white));
        dialog.setPosButtonTxt(getResources().getString(R.string.YES),
                getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        dialog.setNegButtonTxt(getResources().getString(R.string.dialog_no_button), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
        dialog.setButtonPosition(1001);

        dialog.setHighLightPositiveBtn(true);
        dialog.setHighLightNegativeBtn(true);
        dialog.setAlertBackgroundColor(tittleBackgroundColor);
        dialog.setCancellable(true);
        dialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, communicationListener);

        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                if (Utils.isLogRequired()) {
                    logCatList.append("Fee removed by merchant").append(", ");
                    txnFlowLogList.append("Fee removed by merchant").append(", ");
                }
                startScreenTimeOutThread();
                // The fee is cleared and redrawn before the shared and local removal flags are
                // set. The isFeeRemoved field then keeps later tax recalculations from bringing
                // the fee back.
                applyFeeBasedOnParam(true, false, false);
                BaseActivity.setFeeRemovedByMerchant(true);
                isFeeRemoved = true;

            }

            @Override
            public void onNegativeButtonClicked() {
                startScreenTimeOutThread();
            }

            @Override
            public void onNeutralButtonClicked() {
            }

        });
        dialog.showPopUpDialog();
    }

    private void openCardEntryPage() {
        // Hands the displayed total to card entry as the summed amount, or an empty string when
        // the text is not a valid amount.
        String amount = textViewAmount.getText().toString();
        BaseActivity.setSummedAmount(Utils.isValidAmount(amount) ? amount : "");
        Intent mIntent;
        mIntent = new Intent(BreakUpActivity.this, UICardPresentScreen.class);
        startActivityForResult(mIntent, 2);
    }

    private void checkDisClaimerAndMoveNextPage() {
        // When the screen was opened by a pin pad action, confirmation closes with result 1 and
        // returns the amount, instead of opening card entry.
        if (Utils.checkStringValue(screenNavigationFlag) && screenNavigationFlag.equalsIgnoreCase("pinpadAction")) {
            closePageWithAmount(1, pinpad_req_amount);
        } else {
            openCardEntryPage();
        }
    }

    /**
     * The result intent carries no extras; only the status code tells the caller whether to
     * continue (1) or abort (0).
     */
    private void closePage(int status) {
        Intent mIntent = new Intent();
        setResult(status, mIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logPrint('I', "requestCode:::BA::" + requestCode);
        Utils.logPrint('I', "resultCode:::BA::" + resultCode);
        // Any 0 or 1 result from cash or card entry closes this screen with 1. Request 3 closes
        // only on 1, and the password screen's 200 and 100 reopen the fee or tax confirmation.
        // Other codes leave the screen open.
        switch (requestCode) {
            case 2:
                if (resultCode == 0) {
                    closePage(1);
                } else if (resultCode == 1) {
                    closePage(1);
                }
                break;
            case 3:
                if (resultCode == 1) {
                    closePage(1);
                }
                break;
            case 4:
                if (resultCode == 200) {
                    showConfirmationDialog(getResources().getString(R.string.dialog_confirmation), getResources().getString(R.string.are_sure_you_want_remove));
                } else if (resultCode == 100) {
                    showTaxDialog();
                }
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('E', "onKeyUp BreakUp " + keyCode);
        // Key code 66 is ENTER. It confirms only when the next arrow is visible and the shown
        // total is valid, or, with the arrow hidden, when the fee type is "5"; the idle timer is
        // stopped either way.
        if (keyCode == 66) {
            stopScreenTimeOutThread();
            if (checkAndMoveCardEntryPage()) {
                if (textViewAmount != null) {
                    if (Utils.isValidAmount(textViewAmount.getText().toString())) {
                        if (Utils.isLogRequired()) {
                            logCatList.append("Confirmed amount:").append(textViewAmount.getText().toString()).append(", ");
                            logCatList.append("Action ").append("Hardware keyboard ").append("Enter").append(keyCode);
                            txnFlowLogList.append("Confirmed amount:").append(textViewAmount.getText().toString()).append(", ");
                            txnFlowLogList.append("Action ").append("Hardware keyboard ").append("Enter");
                            trackingManager.getInstance(BreakUpActivity.this)
                                    .updateTxnLog(BreakUpActivity.this, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                        }
                        checkDisClaimerAndMoveNextPage();
                    }
                }
            } else {
                if (Utils.checkStringValue(feeManager.getFeeType())) {
                    if (feeManager.getFeeType().equalsIgnoreCase("5")) {
                        checkDisClaimerAndMoveNextPage();
                    }
                }
            }

        } else if (keyCode == 67) {
            if (Utils.isLogRequired()) {
                logCatList.append("Action Hardware keyboard Back").append(keyCode);
                txnFlowLogList.append("Action Hardware keyboard Back");
                trackingManager.getInstance(BreakUpActivity.this)
                        .updateTxnLog(BreakUpActivity.this, logCatList.toString(), txnFlowLogList.toString(), database, dao);
            }
            stopScreenTimeOutThread();
            closePage(0);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key is ignored on one device model. Elsewhere it reports an abort
            // to a spin host and closes with 0 for a pin pad action, or 1 otherwise.
            if (!Utils.isTordedexPOSP5Model(Utils.getModel())) {
                if (Utils.isLogRequired()) {
                    logCatList.append("Action Hardware keyboard Close").append(keyCode);
                    txnFlowLogList.append("Action Hardware keyboard Close");
                    trackingManager.getInstance(BreakUpActivity.this)
                            .updateTxnLog(BreakUpActivity.this, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                }
                stopScreenTimeOutThread();
                if (getSpinMode()) {
                    localSpinConnector.sendErrorResponse(activity, getString(R.string.txnaborted), Utils.getEnStringResource(context, R.string.txnaborted));
                }
                if (Utils.checkStringValue(screenNavigationFlag) && screenNavigationFlag.equalsIgnoreCase("pinpadAction")) {
                    closePage(0);
                } else {
                    closePage(1);
                }
            }
        }
        return false;
    }

    /**
     * The next arrow's visibility is the signal for whether ENTER may confirm, since
     * setNextButtonVisibility and setSpinFee hide it when the cash and card buttons handle
     * confirmation.
     */
    private boolean checkAndMoveCardEntryPage() {
        return nextLinear.getVisibility() == VISIBLE;
    }

    /**
     * Called when a fee or tax dialog's lifetime runs out, because communicationListener is this
     * activity. The idle timer, stopped while the dialog was open, restarts only when status is
     * true.
     */
    @Override
    public void communicationStatus(Boolean status) {
        if (status) {
            if (Utils.isLogRequired()) {
                logCatList.append("Screen timeout");
                txnFlowLogList.append("Screen timeout");
            }
            startScreenTimeOutThread();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Called by the idle-timeout thread. It closes the screen when it is in the foreground, or
     * when getmContext holds this activity and the device is asleep. Otherwise, with logging on,
     * it only sends a failure report.
     */
    @Override
    public void callBack(int status) {
        try {
            Utils.logPrint('I', "callback return Break up" + status);
            WeakReference<Context> reference = getmContext();
            if (isActivtyForeGround || ((reference != null && reference.get() instanceof BreakUpActivity) && context!=null &&  Utils.isSleepState(context))) {
                if (Utils.isLogRequired()) {
                    logCatList.append("Screen timeout");
                    txnFlowLogList.append("Screen timeout");
                    trackingManager.getInstance(BreakUpActivity.this)
                            .updateTxnLog(BreakUpActivity.this.context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                }
                // A spin host is told about the timeout before the screen closes with 0 for a pin
                // pad action, or 1 otherwise.
                if (getSpinMode()) {
                    localSpinConnector.sendErrorResponse(activity, getString(R.string.txntimeout), Utils.getEnStringResource(context, R.string.txntimeout));
                }
                if (Utils.checkStringValue(screenNavigationFlag) && screenNavigationFlag.equalsIgnoreCase("pinpadAction")) {
                    closePage(0);
                } else {
                    closePage(1);
                }
            } else {
                if (Utils.isLogRequired()) {
                    AsosManager.getInstance().sendDefaultSos(this, dao, "screenTimerFailureLog", "BreakUp Screen");
                }
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    @Override
    protected boolean supportsTabletRotatableLayouts() {
        return true;
    }
}
