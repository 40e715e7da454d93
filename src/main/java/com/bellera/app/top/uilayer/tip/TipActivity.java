/*
 * Runs the tip-selection step of a payment flow. It shows the transaction total and fills six
 * buttons: four suggested tips from the stored tip settings, plus No Tip and Custom. A chosen
 * button becomes a tip amount stored through BaseActivity setters. On creation it works out the
 * amount to tip on, applying true cash discount and local and state taxes where configured, then
 * loads the tip settings to label the buttons. Next, Enter and No Tip all go through
 * openNextPageBasedOnTip, which opens either the breakup page or the card entry page, while Custom
 * opens a separate page. A MyThread idle timer closes the screen through
 * screenTimerListenerCallback, and two log buffers collect actions that are flushed to
 * TrackingManager before leaving.
 */
package com.bellera.app.top.uilayer.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.custom_view.seperator_txt.SeperatorTextView;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.gift.GiftManger;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.tax.TaxManager;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.IScreenTimerListener;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Implements View.OnClickListener for the six tip buttons and both toolbar buttons, and
 * IScreenTimerListener so the MyThread timer can report an idle timeout back to this screen.
 */
public class TipActivity extends BaseActivity implements View.OnClickListener, IScreenTimerListener {

    private LinearLayout tipLinear;
    private AppCompatTextView textViewTip1;
    private AppCompatTextView textViewTip2;
    private AppCompatTextView textViewTip3;
    private LinearLayout linearLayoutBottom;
    private LinearLayout linearLayout, linearLayoutTipContainer;
    private AppCompatTextView textViewTip4;
    private AppCompatTextView textViewTip5;
    private AppCompatTextView textViewTip6;
    private AppCompatTextView textViewAmount;
    private SeperatorTextView textViewPrompt;
    private LinearLayout backLinear;
    private LinearLayout nextLinear;
    /**
     * Shows the chosen tip amount; it is a text view despite its name, and openNextPageBasedOnTip
     * reads its text back as the tip to apply.
     */
    private AppCompatTextView tipAmtEditText;
    /**
     * Tip settings row delivered by TipManager; null until the database callback arrives, then
     * used for suggestions, tax, the breakup intent and the breakup decision.
     */
    private Tip tipObject;
    private Context context;
    private FeeManager feeManager;
    AppDatabase database;
    DAO dao;
    private AppCompatTextView toolBarTitle;
    /**
     * True between onResume and onPause; while false, screenTimerListenerCallback ignores a
     * timeout unless its sleep-state checks pass.
     */
    private boolean isActivtyForeGround;
    View toolbar;
    private boolean isBackButtonPressed = false;
    TrackingManager trackingManager;
    private String formattedAmount = null;
    Activity activity;
    private String formattedActualAmount = null;
    private ScreenTimeOutCallback screenTimeOutCallback = null;
    /**
     * Action logs, appended only when Utils.isLogRequired() is true; they are flushed to
     * TrackingManager before each navigation and then emptied by clearLogs.
     */
    private StringBuilder logCatList = new StringBuilder();
    private StringBuilder txnFlowLogList = new StringBuilder();
    /**
     * Debounce for Next: a tap within defaultInterval milliseconds of lastTimeClicked is dropped.
     */
    long lastTimeClicked = 0;
    int defaultInterval;
    ScreenTimeOut screenTimeOut;

    /**
     * Set when a child page is launched so that a second tap cannot open another one; onResume
     * clears it.
     */
    boolean clickButton = false;

    /**
     * Start value of the MyThread second counter; each new timer counts up from here.
     */
    int uicount = 0;
    MyThread th;
    /**
     * Configured tip line from the tip settings; setTipAmountValue resets the stored tip line to
     * "0", and the no-tip paths put this value back.
     */
    private String tipLine = "0";
    LocalSpinConnector localSpinConnector = new LocalSpinConnector();

    /**
     * Filled from the spin buffer. A removed fee or tax no longer forces the breakup page, and a
     * removed tax is not computed in calculateTaxData.
     */
    boolean isFeeRemoved = false;
    boolean isLocalTaxRemoved = false;
    boolean isStateTaxRemoved = false;

    /**
     * initView runs before the spin flags are read because it assigns context, which the second
     * isPinPadSlave check uses; the idle timer starts only after the screen is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip);
        activity = this;
        // Static flag shared across screens; cleared here so the first Next or back tap is
        // accepted.
        Utils.isTipBackButtonenabled = false;
        database = AppDatabase.getDatabase(this);
        dao = database.dao();
        initView();

        // As a pin pad slave, tells the connected host that the terminal is now waiting for a tip.
        if (Utils.isPinPadSlave(this)) {
            localSpinConnector.sendInterimResponse(activity, getResources().getString(R.string.waiting_for_tip));
        }

        if (Utils.isPinPadSlave(context)) {

            try {
                // A missing key leaves its flag false; a value that cannot be read as a boolean
                // throws JSONException, which is printed and leaves the remaining flags unread.
                if (LocalSpinConnector.spinBuffer != null) {

                    if (LocalSpinConnector.spinBuffer.has(SpinConstants.feeRemoved) && LocalSpinConnector.spinBuffer.getBoolean(SpinConstants.feeRemoved)) {
                        isFeeRemoved = true;
                    }

                    if (LocalSpinConnector.spinBuffer.has(SpinConstants.local_tax_removed) && LocalSpinConnector.spinBuffer.getBoolean(SpinConstants.local_tax_removed)) {
                        isLocalTaxRemoved = true;
                    }

                    if (LocalSpinConnector.spinBuffer.has(SpinConstants.state_tax_removed) && LocalSpinConnector.spinBuffer.getBoolean(SpinConstants.state_tax_removed)) {
                        isStateTaxRemoved = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Begins the idle countdown once the views and amounts are in place.
        startScreenTimeOutThread();

        // Pads the toolbar top by the system bar inset, so its contents sit below the status bar
        // when the window draws edge to edge.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            if (toolbar != null) {
                toolbar.setPadding(toolbar.getPaddingLeft(), insets.top, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
            }

            return windowInsets;
        });
    }

    /**
     * Switches the window to edge-to-edge drawing after the layout exists. The root layout is then
     * padded only left and right: the top inset goes to the toolbar through the onCreate listener,
     * and the bottom stays at zero.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        ViewGroup rootView = (ViewGroup) this.findViewById(android.R.id.content);
        if (rootView.getChildCount() > 0) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView.getChildAt(0), (view, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                view.setPadding(
                        insets.left,
                        0,
                        insets.right,
                        0
                );

                return windowInsets;
            });
        }
    }

    /**
     * Binds views, sets listeners, builds the FeeManager, computes the amounts through
     * getUpdatedValues and starts the log buffers. Because context is assigned here,
     * setElegantButtons and other users of context only work after this method has run.
     */
    private void initView() {

        tipLinear = (LinearLayout) findViewById(R.id.tsl_tipLinear);
        textViewTip1 = (AppCompatTextView) findViewById(R.id.textViewTip1);
        textViewTip2 = (AppCompatTextView) findViewById(R.id.textViewTip2);
        textViewTip3 = (AppCompatTextView) findViewById(R.id.textViewTip3);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        linearLayoutBottom = (LinearLayout) findViewById(R.id.linearLayoutBottom);
        linearLayoutTipContainer = (LinearLayout) findViewById(R.id.linearLayoutTipContainer);
        textViewTip4 = (AppCompatTextView) findViewById(R.id.textViewTip4);
        textViewTip5 = (AppCompatTextView) findViewById(R.id.textViewTip5);
        textViewTip6 = (AppCompatTextView) findViewById(R.id.textViewTip6);
        textViewAmount = (AppCompatTextView) findViewById(R.id.textViewAmount);
        textViewPrompt = (SeperatorTextView) findViewById(R.id.textViewPrompt);
        toolbar = (View) findViewById(R.id.tip_toolbar);
        backLinear = (LinearLayout) toolbar.findViewById(R.id.tl_backLinear);
        nextLinear = (LinearLayout) toolbar.findViewById(R.id.tl_nextLinear);
        tipAmtEditText = findViewById(R.id.textViewTip);
        context = this;
        toolBarTitle = toolbar.findViewById(R.id.toolBarTitle);
        Utils.logPrint('E', "Tip " + "getTransactionTitle(): " + getTransactionTitle());
        // The title and its colour are set only when the transaction title has text.
        if (Utils.checkStringValue(getTransactionTitle())) {
            setToolBarTitle(getTransactionTitle());
        }
        linearLayoutBottom.setVisibility(View.VISIBLE);
        textViewTip1.setOnClickListener(this);
        textViewTip2.setOnClickListener(this);
        textViewTip3.setOnClickListener(this);
        textViewTip4.setOnClickListener(this);
        textViewTip5.setOnClickListener(this);
        textViewTip6.setOnClickListener(this);
        backLinear.setOnClickListener(this);
        nextLinear.setOnClickListener(this);
        // FeeManager must be ready before getUpdatedValues, which asks it about cash discount and
        // fee type.
        feeManager = new FeeManager();
        feeManager.getInstance(this, dao);

        // Debounce window for the Next button, in milliseconds, as compared against
        // SystemClock.elapsedRealtime.
        defaultInterval = Utils.getDefaultdefaultInterval();
        boolean defaultUI = Constants.IS_ELEGANT;

        getUpdatedValues();


        int color = Utils.getTxnAmountColor(this, getTransactionTitle(), true);
        tipAmtEditText.setTextColor(color);

        // Each buffer starts with a coloured HTML header and a timestamp, marking where the tip
        // screen begins in the stored log. trackingManager is created only here, so every use of
        // it below sits behind the same isLogRequired check.
        if (Utils.isLogRequired()) {
            logCatList.append("<br><b><span style=\"color: #46A748\";>[TipScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
            txnFlowLogList.append("<br><b><span style=\"color: #46A748\";>[TipScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
            trackingManager = new TrackingManager();
        }

    }

    /**
     * Creates a fresh MyThread counting from uicount and runs it on its own single-thread
     * executor; shutdown lets that executor end once the thread finishes. Only the newest timer is
     * kept in th, so callers stop the old one first, as restartTimer does.
     */
    private void startScreenTimeOutThread() {
        th = new MyThread(uicount, this);
        ExecutorService ThradPool = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ThradPool.execute(th);
        ThradPool.shutdown();
        Utils.logPrint('I', "Idle_Screen_Timer " + "startScreenTimeOutThread: " + "TIP ");
    }

    /**
     * Asks the current timer to end. Its loop exits after the current one-second sleep, and
     * because running is then false it skips the timeout callback.
     */
    public void stopScreenTimeOutThread() {
        if (th != null) {
            th.setRunning(false);
            Utils.logPrint('I', "Idle_Screen_Timer " + "stopScreenTimeOutThread:" + "TIP ");
        }
    }

    /**
     * Marks the screen as backgrounded, for the check in screenTimerListenerCallback.
     */
    @Override
    protected void onPause() {
        isActivtyForeGround = false;
        super.onPause();
    }


    /**
     * Sets formattedAmount, the total shown, and formattedActualAmount, the base for percentage
     * tips, applying cash discount and taxes where enabled. Every path ends in setData, either
     * directly or from the calculateTaxData callback.
     */
    private void getUpdatedValues() {

        formattedAmount = Utils.getFormattedStringNumber(Utils.getAmountWithoutDollarSign(getActualAmount()));

        // True cash discount branch, skipped once the actual amount is already calculated. The
        // base is the total cash amount when valid; otherwise it is the simple discount or the fee
        // manager's actual amount, computed from the undiscounted amount.
        if (!isActualCalculated() && feeManager.isTrueCashDiscountEnabled()) {
            Utils.logPrint('I', "TCD TA getTotalCashAmount : " + getTotalCashAmount());
            if (Utils.isValidAmount(getTotalCashAmount())) {
                formattedActualAmount = getTotalCashAmount();
                Utils.logPrint('I', "TCD TA formattedActualAmount : " + formattedActualAmount);
            } else {
                if (feeManager.isSimpleDiscountEnabled()) {
                    formattedActualAmount = Utils.getFormattedStringNumber(feeManager.calculateSimpleDiscount(Utils.getDoubleValue(getActualAmount())) + "");
                } else {
                    formattedActualAmount = Utils.getFormattedStringNumber(feeManager.calculateActualAmount(Utils.getDoubleValue(getActualAmount())) + "");
                }
            }
            // Transaction type 3 tips on the undiscounted amount and skips tax. Other types keep
            // the discounted amount as the cash discount amount, then compute tax on both the
            // discounted and the full amount.
            if (getTransactionType() == 3) {
                formattedActualAmount = formattedAmount;
                setCashDiscAmount(getActualAmount());
                setData();
            } else {
                setCashDiscAmount(formattedActualAmount);
                calculateTaxData(Utils.getDoubleValue(formattedActualAmount), Utils.getDoubleValue(getActualAmount()), false);
            }

        } else {
            // Fee type "5" computes tax on the actual amount alone, with no fee difference; every
            // other case shows the amount unchanged.
            if (feeManager != null && Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("5")) {
                calculateTaxData(Utils.getDoubleValue(getActualAmount()), 0, true);
            } else {
                formattedActualAmount = formattedAmount;
                setData();
            }
        }

    }

    /**
     * taxAmount is the base the customer pays on and tTaxAmount the full amount. For each tax not
     * removed, it stores the tax on taxAmount and the difference between the two results as a tax
     * fee. For example, a local tax of 0.50 on the discounted amount and 0.52 on the full amount
     * gives localTax 0.5 and localTaxFee 0.02. Both display amounts are then replaced by the taxed
     * total before setData.
     */
    private void calculateTaxData(double taxAmount, double tTaxAmount, boolean isRewardTax) {

        // In spin mode without pin pad, the removal flags arrive as strings in the spin buffer.
        // Any failure, including a missing key, is logged and leaves the remaining flags as they
        // were.
        if (getSpinMode() && !getPinPadMode()) {

            try {
                if (LocalSpinConnector.spinBuffer != null) {

                    if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.state_tax_removed)) && LocalSpinConnector.spinBuffer.getString(SpinConstants.state_tax_removed).equalsIgnoreCase("true")) {
                        isStateTaxRemoved = true;
                    }

                    if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.local_tax_removed)) && LocalSpinConnector.spinBuffer.getString(SpinConstants.local_tax_removed).equalsIgnoreCase("true")) {
                        isLocalTaxRemoved = true;
                    }
                }

                Utils.logPrint('E', "isLocalTaxRemoved= " + isLocalTaxRemoved);
                Utils.logPrint('E', "isStateTaxRemoved= " + isStateTaxRemoved);

            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString((e)));
            }
        }

        // Tax settings come with the tip row. The callback does nothing once the activity is
        // destroyed or its views have been cleared.
        TipManager.getInstance().getTipDataFromDB(TipActivity.this, dao, result -> {
            if (result instanceof Tip) {
                if (isDestroyed()) {
                    return;
                }
                if (textViewAmount == null) {
                    return;
                }
                tipObject = (Tip) result;

                if (TaxManager.getInstance().isTaxEnabled(tipObject)) {
                    setLocalTaxLabel(TaxManager.getInstance().getLocalTaxLabel(tipObject));
                    setStateTaxLabel(TaxManager.getInstance().getStateTaxLabel(tipObject));
                    // Reward tax stores only the tax itself, with no fee difference.
                    if (isRewardTax) {
                        if (!isLocalTaxRemoved)
                            setLocalTax(Utils.getFormattedStringNumber(TaxManager.getInstance().getLocalTax(tipObject, taxAmount) + ""));
                        if (!isStateTaxRemoved)
                            setStateTax(Utils.getFormattedStringNumber(TaxManager.getInstance().getStateTax(tipObject, taxAmount) + ""));
                    } else {
                        if (!isLocalTaxRemoved) {
                            // Both tax values are rounded for display before the subtraction, so
                            // the fee is the difference of the values as shown.
                            double lTaxWithDiscount = Utils.getDoubleValue(BreakUpManager.getInstance().prepareDisplayAmount(TaxManager.getInstance().getLocalTax(tipObject, taxAmount)));
                            double lTaxTotal = Utils.getDoubleValue(BreakUpManager.getInstance().prepareDisplayAmount(TaxManager.getInstance().getLocalTax(tipObject, tTaxAmount)));
                            Utils.logPrint('I', "lTaxWithDiscount-" + lTaxWithDiscount);
                            Utils.logPrint('I', "lTaxTotal-" + lTaxTotal);
                            setLocalTax(lTaxWithDiscount + "");
                            setLocalTaxFee(lTaxTotal - lTaxWithDiscount + "");
                        }

                        if (!isStateTaxRemoved) {
                            double sTaxWithDiscount = Utils.getDoubleValue(BreakUpManager.getInstance().prepareDisplayAmount(TaxManager.getInstance().getStateTax(tipObject, taxAmount)));
                            double sTaxTotal = Utils.getDoubleValue(BreakUpManager.getInstance().prepareDisplayAmount(TaxManager.getInstance().getStateTax(tipObject, tTaxAmount)));
                            Utils.logPrint('I', "sTaxWithDiscount-" + sTaxWithDiscount);
                            Utils.logPrint('I', "sTaxTotal-" + sTaxTotal);
                            setStateTax(sTaxWithDiscount + "");
                            setStateTaxFee(sTaxTotal - sTaxWithDiscount + "");

                        }
                    }

                }
                // Reads the stored tax values back instead of the locals above, so any tax skipped
                // here adds whatever value is already stored.
                double localTax = Utils.getDoubleValue(getLocalTax());
                double stateTax = Utils.getDoubleValue(getStateTax());
                double localTaxFee = Utils.getDoubleValue(getLocalTaxFee());
                double stateTaxFee = Utils.getDoubleValue(getStateTaxFee());

                double actualAmountWithDiscount = Utils.getDoubleValue(formattedActualAmount);

                // The doubles are summed before the final + "" turns the result into text. An
                // amount of 10.00 with local 0.50 + 0.02 and state 0.70 + 0.03 gives 11.25 once
                // formatted.
                String totalAmountWithTax = localTaxFee + localTax + stateTax + stateTaxFee + Utils.getDoubleValue(getActualAmount()) + "";
                String totalTransactionAmount = localTax + stateTax + actualAmountWithDiscount + "";
                // The shown total and the tip base both become the taxed full amount, so
                // percentage tips are taken on it.
                formattedActualAmount = Utils.getFormattedStringNumber(totalAmountWithTax);
                formattedAmount = Utils.getFormattedStringNumber(totalAmountWithTax);

                setData();
            }
        });

    }

    /**
     * Maps the transaction title to its display text and colour through Utils.
     */
    private void setToolBarTitle(String toolBarTitleTxt) {
        String transactionTitle = Utils.getTxnTitleName(this, toolBarTitleTxt);
        int textColor = Utils.getTxnTitleColor(this, toolBarTitleTxt);
        toolBarTitle.setTextColor(textColor);
        toolBarTitle.setText(transactionTitle);
    }


    /**
     * Shows the total, adding a dollar sign only when it is absent. It then resets the button
     * colours, labels the No Tip and Custom buttons, and loads the four suggestions.
     */
    private void setData() {
        textViewAmount.setText(formattedAmount.contains(Constants.DOLLAR_SIGN) ? formattedAmount : Constants.DOLLAR_SIGN + formattedAmount);
        textViewPrompt.setText(getResources().getString(R.string.tip_uppercase));
        int color = Utils.getTxnAmountColor(this, getTransactionTitle(), true);
        textViewAmount.setTextColor(color);
        setDefaultTipColor();

        // This literal matches the "No Tip" check in setTipAmountValue.
        textViewTip5.setText("No Tip");

        textViewTip6.setText(getResources().getString(R.string.custom));

        setTipAmtFromDB();

    }

    /**
     * Gives each of the six buttons its own colour. In elegant mode the colour goes on the text
     * over a grey-bordered card; otherwise TipManager paints it as a solid fill.
     */
    private void setDefaultTipColor() {
        if (Constants.IS_ELEGANT) {
            setElegantButtons(textViewTip1, getResources().getColor(R.color.blue), R.drawable.curved_border_grey_card);
            setElegantButtons(textViewTip2, getResources().getColor(R.color.red), R.drawable.curved_border_grey_card);
            setElegantButtons(textViewTip3, getResources().getColor(R.color.green_light), R.drawable.curved_border_grey_card);
            setElegantButtons(textViewTip4, getResources().getColor(R.color.purple), R.drawable.curved_border_grey_card);
            setElegantButtons(textViewTip5, getResources().getColor(R.color.orange_dark1), R.drawable.curved_border_grey_card);
            setElegantButtons(textViewTip6, getResources().getColor(R.color.blue_dark1), R.drawable.curved_border_grey_card);
        } else {
            TipManager.getInstance().solidColor(textViewTip1, getResources().getColor(R.color.blue));
            TipManager.getInstance().solidColor(textViewTip2, getResources().getColor(R.color.red));
            TipManager.getInstance().solidColor(textViewTip3, getResources().getColor(R.color.green_light));
            TipManager.getInstance().solidColor(textViewTip4, getResources().getColor(R.color.purple));
            TipManager.getInstance().solidColor(textViewTip5, getResources().getColor(R.color.orange_dark1));
            TipManager.getInstance().solidColor(textViewTip6, getResources().getColor(R.color.blue_dark1));
        }

    }

    /**
     * Highlights button 1 with a darker shade. Elegant mode first resets all six, then gives the
     * selected button the full drawable; the other mode repaints all six explicitly. setTipColor2
     * to setTipColor5 follow the same pattern.
     */
    private void setTipColor1() {
        if (Constants.IS_ELEGANT) {
            setDefaultTipColor();
            setElegantButtons(textViewTip1, getResources().getColor(R.color.blue_dark2), R.drawable.curved_border_grey_full);
        } else {
            TipManager.getInstance().solidColor(textViewTip1, getResources().getColor(R.color.blue_dark2));
            TipManager.getInstance().solidColor(textViewTip2, getResources().getColor(R.color.red));
            TipManager.getInstance().solidColor(textViewTip3, getResources().getColor(R.color.green_light));
            TipManager.getInstance().solidColor(textViewTip4, getResources().getColor(R.color.purple));
            TipManager.getInstance().solidColor(textViewTip5, getResources().getColor(R.color.orange_dark1));
            TipManager.getInstance().solidColor(textViewTip6, getResources().getColor(R.color.blue_dark1));
        }
    }

    /**
     * Same pattern for button 2, using the dark red shade.
     */
    private void setTipColor2() {
        if (Constants.IS_ELEGANT) {
            setDefaultTipColor();
            setElegantButtons(textViewTip2, getResources().getColor(R.color.red_dark), R.drawable.curved_border_grey_full);
        } else {
            TipManager.getInstance().solidColor(textViewTip1, getResources().getColor(R.color.blue));
            TipManager.getInstance().solidColor(textViewTip2, getResources().getColor(R.color.red_dark));
            TipManager.getInstance().solidColor(textViewTip3, getResources().getColor(R.color.green_light));
            TipManager.getInstance().solidColor(textViewTip4, getResources().getColor(R.color.purple));
            TipManager.getInstance().solidColor(textViewTip5, getResources().getColor(R.color.orange_dark1));
            TipManager.getInstance().solidColor(textViewTip6, getResources().getColor(R.color.blue_dark1));
        }

    }

    /**
     * Drops references after onDestroy. The log builders are replaced with empty ones rather than
     * left null, so clearLogs and any later append still find a builder.
     */
    private void clearObjects() {
        tipObject = null;
        context = null;
        trackingManager = null;
        formattedAmount = null;
        formattedActualAmount = null;
        feeManager = null;
        toolBarTitle = null;
        screenTimeOutCallback = null;
        logCatList = null;
        logCatList = new StringBuilder();
        txnFlowLogList = null;
        txnFlowLogList = new StringBuilder();
        // Counters return to zero, so a new timer would count from the start.
        lastTimeClicked = 0;
        uicount = 0;
        th = null;

        database = null;
        dao = null;

    }

    private void setTipColor3() {
        if (Constants.IS_ELEGANT) {
            setDefaultTipColor();
            setElegantButtons(textViewTip3, getResources().getColor(R.color.green_dark), R.drawable.curved_border_grey_full);
        } else {
            TipManager.getInstance().solidColor(textViewTip1, getResources().getColor(R.color.blue));
            TipManager.getInstance().solidColor(textViewTip2, getResources().getColor(R.color.red));
            TipManager.getInstance().solidColor(textViewTip3, getResources().getColor(R.color.green_dark));
            TipManager.getInstance().solidColor(textViewTip4, getResources().getColor(R.color.purple));
            TipManager.getInstance().solidColor(textViewTip5, getResources().getColor(R.color.orange_dark1));
            TipManager.getInstance().solidColor(textViewTip6, getResources().getColor(R.color.blue_dark1));
        }

    }

    private void setTipColor4() {
        if (Constants.IS_ELEGANT) {
            setDefaultTipColor();
            setElegantButtons(textViewTip4, getResources().getColor(R.color.purple_dark), R.drawable.curved_border_grey_full);
        } else {
            TipManager.getInstance().solidColor(textViewTip1, getResources().getColor(R.color.blue));
            TipManager.getInstance().solidColor(textViewTip2, getResources().getColor(R.color.red));
            TipManager.getInstance().solidColor(textViewTip3, getResources().getColor(R.color.green_light));
            TipManager.getInstance().solidColor(textViewTip4, getResources().getColor(R.color.purple_dark));
            TipManager.getInstance().solidColor(textViewTip5, getResources().getColor(R.color.orange_dark1));
            TipManager.getInstance().solidColor(textViewTip6, getResources().getColor(R.color.blue_dark1));
        }
    }

    private void setTipColor5() {
        if (Constants.IS_ELEGANT) {
            setDefaultTipColor();
            setElegantButtons(textViewTip5, getResources().getColor(R.color.orange_dark2), R.drawable.curved_border_grey_full);
        } else {
            TipManager.getInstance().solidColor(textViewTip1, getResources().getColor(R.color.blue));
            TipManager.getInstance().solidColor(textViewTip2, getResources().getColor(R.color.red));
            TipManager.getInstance().solidColor(textViewTip3, getResources().getColor(R.color.green_light));
            TipManager.getInstance().solidColor(textViewTip4, getResources().getColor(R.color.purple));
            TipManager.getInstance().solidColor(textViewTip5, getResources().getColor(R.color.orange_dark2));
            TipManager.getInstance().solidColor(textViewTip6, getResources().getColor(R.color.blue_dark1));
        }
    }

    /**
     * Loads the tip row again, this time to fill the suggestion buttons in applyAmt.
     */
    private void setTipAmtFromDB() {
        TipManager.getInstance().getTipDataFromDB(this, dao, this::applyAmt);
    }

    /**
     * Stores the tip row and writes suggestions one to four onto the first four buttons, formatted
     * by the tip type. It disables Custom when checkCustomTip returns true and keeps a non-empty
     * tip line. It does nothing if the activity is destroyed or its views are cleared.
     */
    private void applyAmt(Object result) {
        if (result instanceof Tip) {
            if (isDestroyed()) {
                return;
            }
            if (textViewTip1 == null) {
                return;
            }
            tipObject = (Tip) result;
            setTipObject(tipObject);
            TipManager.getInstance().setTipValue(textViewTip1, tipObject.getSUG_1(), tipObject.getTIP_TYP());
            TipManager.getInstance().setTipValue(textViewTip2, tipObject.getSUG_2(), tipObject.getTIP_TYP());
            TipManager.getInstance().setTipValue(textViewTip3, tipObject.getSUG_3(), tipObject.getTIP_TYP());
            TipManager.getInstance().setTipValue(textViewTip4, tipObject.getSUG_4(), tipObject.getTIP_TYP());
            if (TipManager.getInstance().checkCustomTip(tipObject))
                disableCustomTip(textViewTip6);
            if (Utils.checkStringValue(tipObject.getTIP_LINE())) {
                tipLine = tipObject.getTIP_LINE();
            }
        }
    }

    /**
     * Greys the button out and blocks both plain and long clicks, so Custom cannot be chosen.
     */
    private void disableCustomTip(AppCompatTextView textViewTip6) {
        if (textViewTip6 != null) {
            textViewTip6.setClickable(false);
            textViewTip6.setLongClickable(false);
            textViewTip6.setAlpha(0.4f);
            textViewTip6.setEnabled(false);
        }
    }

    /**
     * Reads resources through the context field, so this works only after initView and before
     * clearObjects.
     */
    private void setElegantButtons(AppCompatTextView textViewTip1, int textColor, int background) {
        textViewTip1.setTextColor(textColor);
        textViewTip1.setBackgroundDrawable(context.getResources().getDrawable(background));
    }

    /**
     * Suggestion buttons only fill in the tip and restart the idle timer, while No Tip moves on at
     * once. Custom opens its own page, back aborts or closes, and Next moves on.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textViewTip1) {
            // Highlights the button, computes the tip from its text, and restarts the idle timer
            // because the user is active.
            setTipColor1();
            setTipAmountValue(textViewTip1.getText().toString());
            restartTimer();
            if (Utils.isLogRequired()) {
                logCatList.append("Action ").append(textViewTip1.getText().toString()).append(", ");
                txnFlowLogList.append("Action ").append(textViewTip1.getText().toString()).append(", ");
            }

        } else if (id == R.id.textViewTip2) {
            setTipColor2();
            setTipAmountValue(textViewTip2.getText().toString());
            restartTimer();
            if (Utils.isLogRequired()) {
                logCatList.append("Action ").append(textViewTip2.getText().toString()).append(", ");
                txnFlowLogList.append("Action ").append(textViewTip2.getText().toString()).append(", ");
            }

        } else if (id == R.id.textViewTip3) {
            setTipColor3();
            setTipAmountValue(textViewTip3.getText().toString());
            restartTimer();
            if (Utils.isLogRequired()) {
                logCatList.append("Action ").append(textViewTip3.getText().toString()).append(", ");
                txnFlowLogList.append("Action ").append(textViewTip3.getText().toString()).append(", ");
            }
        } else if (id == R.id.textViewTip4) {
            setTipColor4();
            setTipAmountValue(textViewTip4.getText().toString());
            restartTimer();
            if (Utils.isLogRequired()) {
                logCatList.append("Action ").append(textViewTip4.getText().toString()).append(", ");
                txnFlowLogList.append("Action ").append(textViewTip4.getText().toString()).append(", ");
            }

        } else if (id == R.id.textViewTip5) {
            // No Tip restores the configured tip line, clears the tip fields, shows the default
            // amount, and goes straight to the next page without waiting for Next.
            setTipColor5();

            setTipLine(tipLine);
            setTipAmountValue("No Tip");
            tipAmtEditText.setText("");
            tipAmtEditText.setText(Constants.DEFAULT_AMOUNT);
            int color = Utils.getTxnAmountColor(this, getTransactionTitle(), true);
            tipAmtEditText.setTextColor(color);

            if (Utils.isLogRequired()) {
                logCatList.append("Action ").append(getResources().getString(R.string.no_tip)).append(", ");
                txnFlowLogList.append("Action ").append(getResources().getString(R.string.no_tip)).append(", ");
            }
            openNextPageBasedOnTip();
        } else if (id == R.id.textViewTip6) {
            if (Utils.isLogRequired()) {
                logCatList.append("Action ").append(getResources().getString(R.string.custom)).append(", ");
                txnFlowLogList.append("Action ").append(getResources().getString(R.string.custom)).append(", ");
            }
            // Resets the shown tip and stops the idle timer before the custom page opens;
            // onActivityResult restarts the timer if that page returns result 0.
            tipAmtEditText.setText("");
            tipAmtEditText.setText(Constants.DEFAULT_AMOUNT);
            int color2 = Utils.getTxnAmountColor(this, getTransactionTitle(), true);
            tipAmtEditText.setTextColor(color2);

            stopScreenTimeOutThread();
            openCustomTipPage();
            setTipAmountValue("No Tip");
            clearLogs();
        } else if (id == R.id.tl_backLinear) {
            Utils.logPrint('I', "tl_backLinear");
            Utils.logPrint('I', "tip_back_btn");
            // In spin mode, back first asks for confirmation because the host is told of the
            // abort; otherwise it reports the abort and closes with result 0.
            if (getSpinMode()) {
                stopScreenTimeOutThread();
                showAbortTransaction();
            } else {
                stopScreenTimeOutThread();
                backNavigationHandle("Action onBackPressed");
                closePage(0);
            }

        } else if (id == R.id.tl_nextLinear) {
            // The static flag lets only the first Next through until onResume or Not Now clears
            // it. The time check also drops taps that fall within defaultInterval.
            if (!Utils.isTipBackButtonenabled) {
                Utils.isTipBackButtonenabled = true;
                if (Utils.isLogRequired()) {
                    logCatList.append("Action Next").append(", ");
                    txnFlowLogList.append("Action Next").append(", ");
                }
                if ((SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval)) {
                    return;
                }
                lastTimeClicked = SystemClock.elapsedRealtime();
                openNextPageBasedOnTip();
            }
        }
    }

    /**
     * Shown at most once at a time, because the static flag is set when the dialog opens. Yes, or
     * the dialog's lifetime running out, aborts with result 0. Not Now clears the flag and
     * restarts the idle timer that was stopped before the dialog.
     */
    private void showAbortTransaction() {

        if (!Utils.isTipBackButtonenabled) {
            PopUpDialog dialog = new PopUpDialog(this);
            int colorPri = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
            Utils.isTipBackButtonenabled = true;
            dialog.setTitle(getResources().getString(R.string.Abort_Transaction_tit), getResources().getColor(R.color.white), colorPri);
            dialog.setContent(getResources().getString(R.string.ABORT_TXN), getResources().getColor(R.color.black), getResources().getColor(R.color.white));
            dialog.setPosButtonTxt(getResources().getString(R.string.YES), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
            dialog.setNegButtonTxt(getResources().getString(R.string.BTN_NOT_NOW), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
            dialog.setButtonPosition(1001);
            dialog.setAlertBackgroundColor(colorPri);
            dialog.setHighLightPositiveBtn(true);
            dialog.setHighLightNegativeBtn(true);
            dialog.setCancellable(false);
            dialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
                @Override
                public void communicationStatus(Boolean isCommunicated) {
                    Utils.logPrint('I', "communicationStatus");
                    backNavigationHandle("Action onBackPressed");
                    closePage(0);
                }
            });
            dialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    backNavigationHandle("Action onBackPressed");
                    closePage(0);
                }

                @Override
                public void onNeutralButtonClicked() {

                }

                @Override
                public void onNegativeButtonClicked() {
                    Utils.isTipBackButtonenabled = false;
                    startScreenTimeOutThread();
                }
            });
            dialog.showPopUpDialog();
        }
    }

    /**
     * Appends the cancel reason and flushes both logs to TrackingManager. In spin mode it also
     * sends the host a transaction-aborted error, using both getString and
     * Utils.getEnStringResource for the text.
     */
    private void backNavigationHandle(String cancelTxt) {
        if (Utils.isLogRequired()) {
            logCatList.append(cancelTxt);
            txnFlowLogList.append(cancelTxt);
            Utils.logPrint('E', "close page " + logCatList + " txnFlowLogList " + txnFlowLogList);
            trackingManager.getInstance(this).updateTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
        }

        if (getSpinMode()) {
            localSpinConnector.sendErrorResponse(activity, getString(R.string.txnaborted), Utils.getEnStringResource(context, R.string.txnaborted));
        }
    }

    /**
     * Reads the tip from the display and chooses the next screen; the shown total is saved as the
     * summed amount first. A valid tip is stored and usually leads to the breakup page, while an
     * empty or invalid one is treated as no tip.
     */
    private void openNextPageBasedOnTip() {
        Utils.isTipBackButtonenabled = true;
        String tipAmount = tipAmtEditText.getText().toString();
        Utils.logPrint('E', "getTipAmount-" + "tip-" + getTipAmount());
        setSummedAmount(textViewAmount.getText().toString());
        if (Utils.checkStringValue(tipAmount)) {
            if (Utils.isLogRequired()) {
                if (Utils.isValidAmount(tipAmount)) {
                    logCatList.append("Selected tip:").append(tipAmount).append(", ");
                    txnFlowLogList.append("Selected tip:").append(tipAmount).append(", ");
                } else {
                    logCatList.append("No Tip, ");
                    txnFlowLogList.append("No Tip, ");
                }
            }
            // No tip: the stored tip is cleared and the configured tip line restored, since
            // setTipAmountValue had reset it to "0". The breakup page opens only when fees, taxes
            // or cashback apply and this is not a gift transaction.
            if (!Utils.isValidAmount(tipAmount)) {
                if (Utils.isPinPadSlave(this)) {
                    localSpinConnector.sendInterimResponse(activity, getResources().getString(R.string.no_tip_received));
                }
                setTipAmount("");
                setTipLine(tipLine);
                if (checkFeeAndTaxIsAvailable() && !GiftManger.isGiftMode(getTransactionTitle())) {
                    openBreakUpPage();
                } else {
                    openCardEntryPage();
                }
            } else {
                setTipAmount(tipAmount);

                // Fee type "8" needs the tip-dependent fee computed before the breakup page.
                if (feeManager != null && feeManager.getFeeType() != null && feeManager.getFeeType().equalsIgnoreCase("8")) {
                    BreakUpManager.getInstance().calculateTCDTipFee(feeManager, tipObject);
                }

                Utils.logPrint('T', "tipAmount:::" + tipAmount);
                // Txn code 1 and transaction type 1 with fee type "5" skip the breakup page: the
                // summed amount becomes BreakUpManager's total and card entry opens directly.
                if (getTxnCode() == 1 && getTransactionType() == 1 && feeManager != null && feeManager.getFeeType().equalsIgnoreCase("5")) {
                    if (Utils.isLogRequired()) {
                        logCatList.append("FeeType: RewardPay enabled. So, skipping breakup page").append(", ");
                        txnFlowLogList.append("FeeType: RewardPay enabled. So, skipping breakup page").append(", ");
                    }
                    setSummedAmount(BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalAmount()));
                    openCardEntryPage();
                } else {
                    openBreakUpPage();
                }
            }
        } else {
            // Empty tip text takes the same no-tip route as an invalid amount.
            if (Utils.isLogRequired()) {
                logCatList.append("No Tip, ");
                txnFlowLogList.append("No Tip, ");

            }

            if (Utils.isPinPadSlave(this)) {
                localSpinConnector.sendInterimResponse(activity, getResources().getString(R.string.no_tip_received));
            }

            setTipAmount("");
            setTipLine(tipLine);
            if (checkFeeAndTaxIsAvailable() && !GiftManger.isGiftMode(getTransactionTitle())) {
                openBreakUpPage();
            } else {
                openCardEntryPage();
            }
        }
    }

    /**
     * Decides whether the breakup page is needed, and when logging is on it flushes the logs on
     * every return. Debit (type 2) returns true on a fee amount, an active tax, cashback, or a
     * debit fee that was not removed. Fee type "5" then returns false unless the txn code is 5.
     * After that, an available fee that was not removed (non-debit only), a total fee, an active
     * tax or a cash advance gives true.
     */
    private boolean checkFeeAndTaxIsAvailable() {
        if (Utils.isLogRequired()) {
            logCatList.append("feeIsAvail:").append(feeManager.feeIsAvailable()).append(", ");
            logCatList.append("taxIsAvail:").append(TaxManager.getInstance().isTaxEnabled(tipObject)).append(", ");
            if (Utils.isValidAmount(BreakUpManager.getInstance().getTotalFee())) {
                logCatList.append("fee:").append(BreakUpManager.getInstance().getTotalFee()).append(", ");
            }
            if (Utils.isValidAmount(getCashAdvance())) {
                logCatList.append("Cashback:").append(getCashAdvance()).append(", ");
            }
        }
        if (getTransactionType() == 2) {

            // A tax counts as active while tax is enabled and at least one of local and state tax
            // is still applied.
            if (Utils.isValidAmount(getFeeAmount()) || (TaxManager.getInstance().isTaxEnabled(tipObject) && (!isLocalTaxRemoved || !isStateTaxRemoved)) || isCashBackEnabled() || ((feeManager != null && feeManager.feeApplicableForDebit()) && !isFeeRemoved)) {
                if (Utils.isLogRequired()) {
                    trackingManager.getInstance(this).updateTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                }
                Utils.logPrint('I', "tip debit:::");
                return true;
            }
        }

        // A debit transaction without fee, tax or cashback continues with the non-debit checks
        Utils.logPrint('I', "tip non debit:::");

        if (feeManager != null && feeManager.getFeeType().equalsIgnoreCase("5")) {
            if (getTxnCode() != 5) {

                if (Utils.isLogRequired()) {
                    logCatList.append("FeeType: RewardPay enabled. So, skipping breakup page").append(", ");
                    txnFlowLogList.append("FeeType: RewardPay enabled. So, skipping breakup page").append(", ");
                    trackingManager.getInstance(this).updateTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                }
                return false;
            }
        }

        if (Utils.isLogRequired()) {
            trackingManager.getInstance(this).updateTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
        }

        // Debit was handled above, so feeIsAvailable only counts for other transaction types.
        if (getTransactionType() != 2 && (feeManager != null && feeManager.feeIsAvailable()) && !isFeeRemoved) {

            return true;
        } else
            return Utils.isValidAmount(BreakUpManager.getInstance().getTotalFee()) || (TaxManager.getInstance().isTaxEnabled(tipObject) && (!isLocalTaxRemoved || !isStateTaxRemoved)) || Utils.isValidAmount(getCashAdvance());
    }

    /**
     * Turns a button's text into the shown tip; the stored tip line is reset to "0" first. "No
     * Tip" clears the tip amount, fee, selected percent and custom flag. Any other text goes with
     * the tip base to TipManager, and the result is shown through prepareDisplayAmount; with no
     * base, the tip shown is 0.
     */
    private void setTipAmountValue(String tipValue) {
        setTipLine("0");
        double tipCalValue = 0;
        if (tipValue.equalsIgnoreCase("No Tip")) {
            tipAmtEditText.setText("");
            tipAmtEditText.setText(Constants.DEFAULT_AMOUNT);
            int color = Utils.getTxnAmountColor(this, getTransactionTitle(), true);
            tipAmtEditText.setTextColor(color);
            setTipAmount("");
            setTipFee("");
            setTipPercentSelected(0.0);
            setCustomTipAdded(false);
        } else {
            if (Utils.checkStringValue(formattedActualAmount)) {
                tipCalValue = TipManager.getInstance().getTipCalculationWithAmount(formattedActualAmount, tipValue);
            }
            tipAmtEditText.setText("");
            tipAmtEditText.setText(BreakUpManager.getInstance().prepareDisplayAmount(tipCalValue));
            int color = Utils.getTxnAmountColor(this, getTransactionTitle(), true);
            tipAmtEditText.setTextColor(color);
        }
    }

    /**
     * clickButton makes this run once per visit. It stops the timer, flushes the logs, and
     * launches the breakup screen with request code 3, which it shares with the custom tip page so
     * both results are handled the same way.
     */
    private void openBreakUpPage() {
        if (!clickButton) {
            clickButton = true;
            stopScreenTimeOutThread();
            Utils.logPrint('I', "info" + " test");
            if (Utils.isLogRequired()) {
                trackingManager.getInstance(this).updateTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
            }

            String tipAmount1 = textViewTip1.getText().toString();
            // The custom tip flag is set when the first suggestion button's text contains a dollar
            // sign.
            setCustomTipAdded((!Utils.checkStringValue(tipAmount1) || !tipAmount1.contains(Constants.DOLLAR_SIGN)) ? false : true);
            Intent i = Utils.getBreakUpScreenIntent(this, feeManager, tipObject);
            i.putExtra("navigation", "tipActivity");
            startActivityForResult(i, 3);
            clearLogs();
        }
    }

    /**
     * Launched with request code 2; the custom tip flag is cleared because no breakup page
     * follows.
     */
    private void openCardEntryPage() {
        if (!clickButton) {
            clickButton = true;

            stopScreenTimeOutThread();

            if (Utils.isLogRequired()) {
                trackingManager.getInstance(this).updateTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
            }
            clearLogs();
            setCustomTipAdded(false);
            Intent intent = new Intent(this, UICardPresentScreen.class);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Needs a shown total, and stores it as the summed amount so the custom page starts from the
     * same figure. Without a total, a toast is shown and nothing opens.
     */
    private void openCustomTipPage() {
        setTipPercentSelected(0.0);
        if (Utils.isLogRequired()) {
            trackingManager.getInstance(this).updateTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
        }

        String tipAmount1 = textViewAmount.getText().toString();
        if (Utils.checkStringValue(tipAmount1)) {
            if (!clickButton) {
                clickButton = true;
                setSummedAmount(tipAmount1);
                Intent intent = new Intent(this, CustomTipActivity.class);
                startActivityForResult(intent, 3);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.NO_TIP_AMOUNT), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Card entry (2) closes this page with result 1 when it returns result 0 or 1. Breakup or
     * custom tip (3) closes with 1 on result 1; on result 0 the user came back, so the idle timer
     * starts again. Other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logPrint('I', "onActivityResult" + requestCode + "resultCode" + resultCode);
        if (requestCode == 2) {
            if (resultCode == 0) {
                closePage(1);
            } else if (resultCode == 1) {
                closePage(1);
            }
        } else if (requestCode == 3) {
            if (resultCode == 1) {
                closePage(1);
            } else if (resultCode == 0) {
                startScreenTimeOutThread();
            }

        }
    }

    /**
     * The timer is stopped before clearObjects, because clearObjects nulls th and the timer could
     * no longer be reached.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScreenTimeOutThread();
        clearObjects();
    }

    /**
     * Callers pass 0 for back via the button, the dialog or the DEL key, and 1 after a child page
     * finishes, on the BACK key, or on timeout.
     */
    private void closePage(int value) {
        setResult(value, new Intent());
        finish();
    }

    /**
     * Empties both buffers so the next flush starts fresh; a null buffer is skipped.
     */
    private void clearLogs() {
        if (logCatList != null && logCatList.length() > 0) {
            logCatList.delete(0, logCatList.length());
        }
        if (txnFlowLogList != null && txnFlowLogList.length() > 0) {
            txnFlowLogList.delete(0, txnFlowLogList.length());
        }
    }


    /**
     * Any key counts as activity and restarts the idle timer. Enter acts as Next, DEL as back with
     * result 0, and BACK closes with result 1 except on the model that the Utils model check
     * matches. Returning false leaves the key unconsumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        restartTimer();
        Utils.logPrint('I', "keyCode" + ":::" + keyCode);
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

            if (Utils.isLogRequired()) {
                logCatList.append("Action Hardware keyboard Enter").append(", ");
                txnFlowLogList.append("Action Hardware keyboard Enter").append(", ");
            }
            openNextPageBasedOnTip();
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            backNavigationHandle("Action Hardware keyboard Back");

            stopScreenTimeOutThread();
            closePage(0);

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!Utils.isTordedexPOSP5Model(Utils.getModel())) {
                backNavigationHandle("Action Hardware keyboard Close");

                stopScreenTimeOutThread();
                closePage(1);
            }
        }
        return false;
    }

    /**
     * Only logs the touch; handling stays with the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Utils.logPrint('I', "onTouchEvent");
        return super.onTouchEvent(event);

    }

    /**
     * Resets the static Next/back flag and clickButton so the screen reacts again after a child
     * page returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utils.isTipBackButtonenabled = false;
        clickButton = false;
        isActivtyForeGround = true;
    }

    /**
     * Stop must come before start: the old thread is told to end, and th then holds the new one.
     */
    private void restartTimer() {
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
    }

    /**
     * Counts whole seconds from count and, once the count reaches screenTimer in seconds, calls
     * the listener once unless it was stopped. With screenTimer at 30000 and count at 0, the loop
     * ends after 30 sleeps.
     */
    public class MyThread extends Thread implements Runnable {
        private boolean running = false;
        long screenTimer = ScreenTimeOut.SCREEN_TIME_OUT;
        int count;
        IScreenTimerListener iScreenTimerListener;

        public MyThread(int count, IScreenTimerListener uiCount) {

            iScreenTimerListener = uiCount;
            this.count = count;
        }

        /**
         * Changes the limit; this only has an effect before the loop reaches it.
         */
        public void setCardScreenTimer(long timer) {
            screenTimer = timer;
        }

        public void setRunning(boolean run) {
            running = run;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                count = count + 1;
                if (count == screenTimer / 1000) {
                    break;
                }
            }
            // running is false here only if setRunning(false) ended the loop, in which case no
            // timeout is reported.
            if (running) {
                running = false;
                iScreenTimerListener.screenTimerListenerCallback();
            }

        }
    }

    /**
     * Runs on the timer thread. It proceeds when the screen is in the foreground; when
     * backgrounded, it proceeds only if context and the weak reference point to a TipActivity and
     * Utils reports the sleep state. It then logs, tells the spin host the transaction timed out,
     * and closes with result 1; any exception is logged.
     */
    @Override
    public void screenTimerListenerCallback() {
        try {
            WeakReference<Context> weakRef = getmContext();
            if (!isActivtyForeGround && (context == null || weakRef == null || !(weakRef.get() instanceof TipActivity) || !Utils.isSleepState(context))) {
                return;
            }
            if (Utils.isLogRequired()) {
                logCatList.append("Screen timeout").append(", ");
                txnFlowLogList.append("Screen timeout").append(", ");
            }
            if (getSpinMode()) {
                LocalSpinConnector localSpinConnector = new LocalSpinConnector();
                localSpinConnector.sendErrorResponse(activity, getString(R.string.txntimeout), Utils.getEnStringResource(context, R.string.txntimeout));

            }
            closePage(1);

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Answers true to BaseActivity's tablet-rotation hook for this screen.
     */
    @Override
    protected boolean supportsTabletRotatableLayouts() {
        return true;
    }


}
