/*
 * Collects an optional EBT cash-back amount and then routes the transaction onward. The amount is
 * typed on an on-screen keypad, picked from four suggestion buttons, or preset from the spin
 * buffer. On proceed, a positive amount is stored as the cash advance and added to the inherited
 * summed amount before the break screen opens; otherwise the card entry screen opens or the page
 * closes, depending on the "navigation" extra. Both child screens use request code 10000, and
 * their result either removes the added cash back or closes this page too. Each user action
 * restarts an idle timer whose callBack closes the page with result 1.
 */
package com.bellera.app.top.uilayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.ebt.UIEBTBreakScreen;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.AmountEntryTxtWatcher;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UIEBTScreen extends BaseActivity implements MyCallback {
    private Context context;
    private KeyboardView keyboardView;
    private String screenNavigationFlag;
    DAO dao;
    LinearLayout backLinear;
    LinearLayout nextLinear;
    AppCompatEditText cashBackEdt;
    AppCompatTextView toolBarTitle,cashBackSug1, cashBackSug2,
            cashBackSug3, cashBackSug4, finalAmountTxt;
    LinearLayout cashbackLay;
    FeeManager feeManager;
    /**
     * Created afresh by enableKeyboard and attached to cashBackEdt so keypad input passes through
     * the amount formatting logic.
     */
    private AmountEntryTxtWatcher amountEntryTxtWatcher = null;

    /**
     * True only when the spin buffer supplied a non-zero cash advance; while set, keypad typing,
     * delete, clear and touch do not change or reopen the entry.
     */
    private boolean isCashAdAvail=false;
    MyThread th;
    /**
     * Always 0 in this class; passed to each new MyThread.
     */
    int uicount = 0;
    Executor ex;
    /**
     * Set in onResume and cleared in onPause; callBack reads it to decide whether an idle timeout
     * should close the page.
     */
    private boolean isActivtyForeGround;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the system soft keyboard hidden so only the in-layout KeyboardView is used for
        // entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_ebtsale);
        context = this;
        // In pin pad slave mode, or spin mode with type "2", the remote side is told this screen
        // is waiting for cash-back input.
        if (Utils.isPinPadSlave(this) || (getSpinMode() && getSpinType().equalsIgnoreCase("2"))) {
            LocalSpinConnector connector = new LocalSpinConnector();
            connector.sendInterimResponse((Activity) context, "Selected EBT. Waiting for cash back input...");
        }
        // The order matters: initViews passes dao to FeeManager, and setClickListeners needs the
        // views that initViews looks up.
        initDB();
        initViews();
        setClickListeners();
        if(Utils.isLogRequired()){
            UICardPresentScreen.logCatList.append("<br><b><span style=\"color: #46A748\";>[EBTCashBackScreen]</span></b>" + "<br>").append(TrackingManager.getLogDateTime());
            UICardPresentScreen.txnFlowLogList.append("<br><b><span style=\"color: #46A748\";>[EBTCashBackScreen]</span></b>" + "<br>").append(TrackingManager.getLogDateTime());//For debug purpose
        }

        // Started last, after the views exist, because a timeout calls closePage.
        startScreenTimeOutThread();
    }

    private void initDB() {
        AppDatabase db = AppDatabase.getDatabase(this);
        dao = db.dao();
    }


    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivtyForeGround=false;
    }

    /**
     * Restarts rather than starts the timer: it stops any running instance first, so each call
     * resets the idle countdown. A fresh single-thread executor is made on every call, and this
     * activity is passed as the callback.
     */
    private void startScreenTimeOutThread() {
        stopScreenTimeOutThread();
        th = new MyThread(this, this, uicount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: UIEBTScreen ");

    }

    /**
     * Clears the running flag so the loop can end, drops the reference, and shuts the executor
     * down so it accepts no new tasks. Safe to call when nothing is running, because both steps
     * are guarded.
     */
    public void stopScreenTimeOutThread() {

        if (th != null) {
            th.setRunning(false);
            th = null;
        }
        if (ex instanceof ExecutorService) {
            ((ExecutorService) ex).shutdown();
        }
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread:UIEBTScreen ");
    }
    private void initViews() {
        View view = findViewById(R.id.aes_toolbar);
        toolBarTitle = view.findViewById(R.id.toolBarTitle);
        backLinear = (LinearLayout) view.findViewById(R.id.tl_backLinear);
        nextLinear = (LinearLayout) view.findViewById(R.id.tl_nextLinear);
        // A "navigation" extra means another screen routed here; the back button is hidden and the
        // flag later decides where an empty entry goes.
        if (getIntent().hasExtra("navigation")) {
            screenNavigationFlag = getIntent().getStringExtra("navigation");
            backLinear.setVisibility(View.GONE);
        } else {
            backLinear.setVisibility(View.VISIBLE);
        }
        finalAmountTxt = (AppCompatTextView) findViewById(R.id.aes_textViewAmount);
        cashBackSug1 = (AppCompatTextView) findViewById(R.id.aes_cash_advance_sug1);
        cashBackSug2 = (AppCompatTextView) findViewById(R.id.aes_cash_advance_sug2);
        cashBackSug3 = (AppCompatTextView) findViewById(R.id.aes_cash_advance_sug3);
        cashBackSug4 = (AppCompatTextView) findViewById(R.id.aes_cash_advance_sug4);
        cashbackLay = (LinearLayout) findViewById(R.id.aes_cashbackLay);
        cashBackEdt = (AppCompatEditText) findViewById(R.id.aes_cashbackedt);
        keyboardView = (KeyboardView) findViewById(R.id.aes_keyboard);
        // Limits the entry to 9 characters, including the decimal point.
        InputFilter[] filerArry = new InputFilter[1];
        filerArry[0] = new InputFilter.LengthFilter(9);
        cashBackEdt.setFilters(filerArry);
        setToolBarTitle(getTransactionTitle());
        setDefaultTipColor();
        feeManager=new FeeManager();
        feeManager.getInstance(this,dao);
        // Outside spin mode, or with no spin buffer, manual entry is enabled. When the buffer
        // exists but lacks the cash advance key, neither branch runs, so the layout keeps its
        // inflated visibility and the keypad opens only on touch.
        if(getSpinMode()) {
            if( LocalSpinConnector.spinBuffer!=null) {
                if (LocalSpinConnector.spinBuffer.has(SpinConstants.cashAdvance)) {
                    try {
                        String cashBack = Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.cashAdvance));
                        // Values that format to "0.00" or "0.0" count as no preset. These are
                        // treated like a missing value and open manual entry instead of locking
                        // the field.
                        if (Utils.checkStringValue(cashBack) && !cashBack.equalsIgnoreCase("0.00") && ! "0.0".equalsIgnoreCase(cashBack)) {
                            // The flag must be set before disableCashBackEntry runs, so that
                            // method leaves the keypad closed for the preset amount.
                            isCashAdAvail = true;
                            disableCashBackEntry();
                            cashBackEdt.setText(cashBack);
                            cashBackEdt.setFocusableInTouchMode(false);
                        } else {
                            disableCashBackEntry();
                        }
                    } catch (Exception e) {
                        // A malformed buffer value is only logged, which leaves the field empty
                        // and the keypad closed.
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                }
            }else {
                    disableCashBackEntry();
            }
        } else{
            disableCashBackEntry();
        }
    }
    



    /**
     * this method is used to set the process name to toolbar
     *
     * @param toolBarTitle
     */
    private void setToolBarTitle(String toolBarTitle) {
        // The raw transaction title is mapped to a display name and a colour by two Utils lookups.
        String screenTitleName = Utils.getTxnTitleName(this, toolBarTitle);
        int screenTitleColor = Utils.getTxnTitleColor(this, toolBarTitle);

        this.toolBarTitle.setTextColor(screenTitleColor);
        this.toolBarTitle.setText(screenTitleName);
    }
    private void disableCashBackEntry(){
        // Always shows the cash-back layout. Despite the name, it opens the keypad unless a preset
        // amount locks the entry.
        cashbackLay.setVisibility(View.VISIBLE);
        if (! isCashAdAvail) {
            enableKeyboard();
        }
    }
    /**
     * this method is used to set the click listners
     */
    private void setClickListeners() {

        backLinear.setOnClickListener(view -> {

            if(Utils.isLogRequired()){
                UICardPresentScreen.logCatList.append("Action Back").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Action Back").append(", ");//For debug purpose
            }
            // Removes any cash advance already added to the summed amount, so the previous screen
            // sees the base total, before closing with result 0.
            changeSumAmount();
            closePage(0);
        });

        // Reopens the in-app keypad on touch when entry is not locked. Returning false lets the
        // EditText still handle the touch normally.
        cashBackEdt.setOnTouchListener((view, motionEvent) -> {
            if (! isCashAdAvail) {
                enableKeyboard();
            }
            return false;
        });
        nextLinear.setOnClickListener(view -> {
            if(Utils.isLogRequired()){
                UICardPresentScreen.logCatList.append("Action Next").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Action Next").append(", ");//For debug purpose
            }
            // The timer is stopped before proceeding, since this path usually leaves the screen.
            stopScreenTimeOutThread();
            getCashBackAmountandProceed();
        });

        // Each suggestion tap resets the timer and restores all four default colours, then
        // highlights only the tapped button. It writes the tapped amount into the entry, so the
        // last tap wins.
        cashBackSug1.setOnClickListener(view -> {
            if(Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Action ").append(cashBackSug1.getText().toString()).append(", ");
                UICardPresentScreen.txnFlowLogList.append("Action ").append(cashBackSug1.getText().toString()).append(", ");//For debug purpose
            }
            startScreenTimeOutThread();
            setDefaultTipColor();
            if(Constants.IS_ELEGANT){
               setElegantButtons(cashBackSug1, getResources().getColor(R.color.green_dark), R.drawable.curved_border_grey_full);
            }else{
                solidColor(cashBackSug1, getResources().getColor(R.color.green_dark));
            }
            // Converts the button label into entry digits; see convertSuggestionToUI.
            String cashBack = convertSuggestionToUI(cashBackSug1.getText().toString());
            cashBackEdt.setText(cashBack);
        });

        cashBackSug2.setOnClickListener(view -> {
            if(Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Action ").append(cashBackSug2.getText().toString()).append(", ");
                UICardPresentScreen.txnFlowLogList.append("Action ").append(cashBackSug2.getText().toString()).append(", ");//For debug purpose
            }
            startScreenTimeOutThread();
            setDefaultTipColor();
            if(Constants.IS_ELEGANT){
                setElegantButtons(cashBackSug2,getResources().getColor(R.color.blue_dark2), R.drawable.curved_border_grey_full);
            }else{
                solidColor(cashBackSug2, getResources().getColor(R.color.blue_dark2));
            }

            String cashBack = convertSuggestionToUI(cashBackSug2.getText().toString());
            cashBackEdt.setText(cashBack);
        });

        cashBackSug3.setOnClickListener(view -> {
            if(Utils.isLogRequired()){
                UICardPresentScreen.logCatList.append("Action ").append(cashBackSug3.getText().toString()).append(", ");
                UICardPresentScreen.txnFlowLogList.append("Action ").append(cashBackSug3.getText().toString()).append(", ");//For debug purpose
            }
            startScreenTimeOutThread();
            setDefaultTipColor();
            if(Constants.IS_ELEGANT){
                setElegantButtons(cashBackSug3, getResources().getColor(R.color.red_dark), R.drawable.curved_border_grey_full);
            }else{
                solidColor(cashBackSug3, getResources().getColor(R.color.red_dark));
            }
            String cashBack = convertSuggestionToUI(cashBackSug3.getText().toString());
            cashBackEdt.setText(cashBack);
        });

        cashBackSug4.setOnClickListener(view -> {
            if(Utils.isLogRequired()){
                UICardPresentScreen.logCatList.append("Action ").append(cashBackSug4.getText().toString()).append(", ");
                UICardPresentScreen.txnFlowLogList.append("Action ").append(cashBackSug4.getText().toString()).append(", ");//For debug purpose
            }
            startScreenTimeOutThread();
            setDefaultTipColor();
            if(Constants.IS_ELEGANT){
                setElegantButtons(cashBackSug4, getResources().getColor(R.color.orange_dark1), R.drawable.curved_border_grey_full);
            }else{
                solidColor(cashBackSug4, getResources().getColor(R.color.orange_dark1));
            }
            String cashBack = convertSuggestionToUI(cashBackSug4.getText().toString());
            cashBackEdt.setText(cashBack);
        });

        // Each keypad event restarts the idle timer. Edits are ignored while isCashAdAvail is set,
        // but onDone still proceeds, so a preset amount is submitted with OK.
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String typing) {
                startScreenTimeOutThread();
                if (! isCashAdAvail) {
                    cashBackEdt.append(typing);
                }
            }
            @Override
            public void onDone() {
                if(Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Action Soft keyboard OK ");
                    UICardPresentScreen.txnFlowLogList.append("Action Soft keyboard OK ");//For debug purpose
                }
                startScreenTimeOutThread();
                // The keypad is hidden before proceeding; if the entry fails validation and the
                // page closes or moves on, it is not shown again.
                keyboardView.setVisibility(View.GONE);
                getCashBackAmountandProceed();
            }
            @Override
            public void onDeleteText() {
                startScreenTimeOutThread();
                if (! isCashAdAvail) {
                    Utils.deleteEditTxtValue(cashBackEdt);
                }
            }
            @Override
            public void onClearAll() {
                startScreenTimeOutThread();
                if (! isCashAdAvail) {
                    // Resets the field to "0.00" rather than to empty text.
                    setEditTxtDefaultValue();
                }
            }
        });
    }


    /**
     * this method is used to convert the cash back suggestion into the entry value
     * @param cashBack
     */
    private String convertSuggestionToUI(String cashBack) {
        // Removes the dollar sign and all spaces, then adds "00" as the two cents digits. For
        // example, "$ 20" becomes "20" and then "2000".
        return (Utils.getAmountWithoutDollarSign(cashBack).replace(" ", "").trim()) + "00";
    }

    /**
     * this method is used to enable the keyboard
     */
    private void enableKeyboard() {
        // Turns off the system keyboard for this field and hides any open one, then shows the
        // in-app KeyboardView in its place.
        Utils.disableKeyBoard(cashBackEdt);
        closeKeyboard();
        keyboardView.setVisibility(View.VISIBLE);
        // A new watcher is added on each call; earlier watchers stay attached to the field.
        amountEntryTxtWatcher = new AmountEntryTxtWatcher(cashBackEdt);
        cashBackEdt.addTextChangedListener(amountEntryTxtWatcher);
        cashBackEdt.requestFocus();
    }

    /**
     * this method is used to get the cashBack amount entered by the user and process it one other page
     */
    private void getCashBackAmountandProceed() {
        // The trimmed entry text is used as the amount, without a dollar sign, for example "5.00".
        String cashBackAmount = cashBackEdt.getText().toString().trim();
        // The cash advance is stored as soon as the amount is valid. If the parsed value is not
        // above zero, nothing else happens and the page stays open.
        if (Utils.isValidAmount(cashBackAmount)) {
            setCashAdvance(Constants.DOLLAR_SIGN + cashBackAmount);
            double cashback = Double.parseDouble(cashBackAmount);
            // The summed amount is stored with a dollar sign, so it is stripped before parsing.
            double baseAmount = Double.parseDouble(Utils.getAmountWithoutDollarSign(getSummedAmount()));
            if(cashback >0){
                // Worked example: a base of "$10.00" and cash back "5.00" give 15.0, which is
                // formatted and stored as "$15.00". This is the addition that changeSumAmount
                // later reverses.
                String updatedAmount=String.valueOf(cashback+baseAmount);
                updatedAmount= Utils.getFormattedStringNumber(updatedAmount);
                setSummedAmount(Constants.DOLLAR_SIGN +updatedAmount);
                // Transaction code 9 is set both here and in the no-cash-back close path below.
                setTxnCode(9);
                openEBTBreakScreen();
            }

        } else {
            // With no valid amount, arrivals from the tip screens, or with no navigation flag at
            // all, continue straight to card entry. Any other flag resets the cash advance to the
            // default and closes with result 1.
            if (Utils.checkStringValue(screenNavigationFlag)) {
                if (screenNavigationFlag.equalsIgnoreCase("tipActivity") || screenNavigationFlag.equalsIgnoreCase("customTipActivity")){
                    openCardEntryScreen();
                }
                else{
                    setCashAdvance(Constants.DEFAULT_AMOUNT);
                    setTxnCode(9);
                    closePage(1);
                }
            } else {
                openCardEntryScreen();
            }
        }
    }

    /**
     * This method is used to open the EBT Break Screen
     */
    private void openEBTBreakScreen() {
        stopScreenTimeOutThread();
        Intent intent = new Intent(UIEBTScreen.this, UIEBTBreakScreen.class);
        // The child screen is told to go on to card entry only when this screen was reached
        // through a navigation flag other than the two tip screens.
        if (Utils.checkStringValue(screenNavigationFlag) && !(screenNavigationFlag.equalsIgnoreCase("tipActivity") || screenNavigationFlag.equalsIgnoreCase("customTipActivity"))) {
                intent.putExtra("navigation", "cardEntry");
        }
        // Both child screens share request code 10000, so onActivityResult handles their results
        // the same way.
        startActivityForResult(intent, 10000);
    }

    /**
     * This method is used to open the Card Entry Screen
     */
    private void openCardEntryScreen() {
        stopScreenTimeOutThread();
        Intent intent = new Intent(UIEBTScreen.this, UICardPresentScreen.class);
        startActivityForResult(intent, 10000);
    }

    /**
     * this method is used to set the default value for the cash back screen
     */
    private void setEditTxtDefaultValue() {
        // "0.00" is 4 characters long, so the selection at index 4 puts the cursor at the end for
        // further keypad input.
        cashBackEdt.setText("0.00");
        cashBackEdt.setSelection(4);
    }

    /**
     * this method is used to close the keyboard
     */
    private void closeKeyboard() {
        // Only a focused view has a window token to hide the keyboard from; with no focus there is
        // nothing to hide.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * this method is used to close the page and set the result
     *
     * @param status
     */
    private void closePage(int status) {
        // Clears a shared static flag in Constants on every close, whatever the result status.
        Constants.CARD_REDER_CLOSE_KOZAN = false;
        Intent intent = new Intent();
        // Status 0 matches Activity.RESULT_CANCELED and is used for back navigation; status 1 is
        // used for cancel and timeout.
        setResult(status, intent);
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any hardware key release counts as activity and resets the idle timer.
        startScreenTimeOutThread();
        Utils.logPrint('I', "keyCode::::CES::" + keyCode);
        // Because this override consumes KEYCODE_BACK without calling super, the default key-up
        // handling that would call onBackPressed does not run for it. The hardware back key
        // therefore closes with 1, not 0.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(Utils.isLogRequired()){
                UICardPresentScreen.logCatList.append("Action Close");
                UICardPresentScreen.txnFlowLogList.append("Action Close");//For debug purpose
            }
            closePage(1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if(Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Action Hardware keyboard Enter");
                UICardPresentScreen.txnFlowLogList.append("Action Hardware keyboard Enter");//For debug purpose
            }
            getCashBackAmountandProceed();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000) {
            // Result 0 means the user backed out of the child screen: the added cash back is taken
            // out of the total and this screen stays open. Result 1 closes this screen with 1 as
            // well.
            if (resultCode == 0) {
                changeSumAmount();
            } else if (resultCode == 1) {
                closePage(1);
            }
        }
    }

    /**
     * this method is used to take the cash advance back out of the summed amount and reset the cash advance
     */
    private void changeSumAmount(){
        // Runs only when a real cash advance is stored. Because the advance is reset to the
        // default afterwards, a second call does not subtract it twice.
        if (Utils.checkStringValue(getCashAdvance()) && ! getCashAdvance().equalsIgnoreCase(Constants.DEFAULT_AMOUNT)) {
            Double summedAmount = Double.parseDouble(Utils.getAmountWithoutDollarSign(getSummedAmount()));
            Double advancedPayAmount = Double.parseDouble(Utils.getAmountWithoutDollarSign(getCashAdvance()));
            // Worked example: a summed amount of "$15.00" and an advance of "$5.00" give 10.0,
            // which is formatted and stored as "$10.00".
            String updatedAmount=String.valueOf(summedAmount-advancedPayAmount);
            updatedAmount= Utils.getFormattedStringNumber(updatedAmount);
            setSummedAmount(Constants.DOLLAR_SIGN + updatedAmount);
            setCashAdvance(Constants.DEFAULT_AMOUNT);
        }
    }

    /**
     * this method is used to set the defsult tip color
     */
    private void setDefaultTipColor(){
        // Restores the four suggestion buttons to their base colours; the click handlers call this
        // first so only the tapped button shows its dark colour.
        if(Constants.IS_ELEGANT){
            setElegantButtons(cashBackSug1,getResources().getColor(R.color.green), R.drawable.curved_border_grey_card);
            setElegantButtons(cashBackSug2,getResources().getColor(R.color.blue), R.drawable.curved_border_grey_card);
            setElegantButtons(cashBackSug3,getResources().getColor(R.color.red), R.drawable.curved_border_grey_card);
            setElegantButtons(cashBackSug4,getResources().getColor(R.color.yellow), R.drawable.curved_border_grey_card);
        }else{
            solidColor(cashBackSug1, getResources().getColor(R.color.green));
            solidColor(cashBackSug2, getResources().getColor(R.color.blue));
            solidColor(cashBackSug3, getResources().getColor(R.color.red));
            solidColor(cashBackSug4, getResources().getColor(R.color.yellow));
        }

    }

    /**
     * this method is used to set the color to the solid shape
     * @param view
     * @param color
     */
    public void solidColor(View view, int color) {
        // Recolours the view's existing background in place. It requires that background to be a
        // GradientDrawable, or the cast throws ClassCastException.
        GradientDrawable drawable = (GradientDrawable) view.getBackground();
        drawable.setColor(color);
    }

    /**
     * this method is used to set the buttons for elegant devices
     * @param scsrb
     * @param color
     * @param drawable
     */
    private  void setElegantButtons( AppCompatTextView scsrb,int color,int drawable){
        // Elegant mode sets the accent through the text colour and swaps the background drawable,
        // instead of tinting a solid shape.
        scsrb.setTextColor(color);
        scsrb.setBackgroundDrawable(context.getResources().getDrawable(drawable));
    }

    /**
     * this method is used to override the back button
     */
    @Override
    public void onBackPressed() {
        if(Utils.isLogRequired()) {
            UICardPresentScreen.logCatList.append("Action onBackPressed").append(", ");
            UICardPresentScreen.txnFlowLogList.append("Action onBackPressed").append(", ");//For debug purpose
        }
        // Unlike the toolbar back button, this path does not call changeSumAmount before closing
        // with result 0.
        closePage(0);
    }
    /**
     * This method is used to handle the idle screen timeout
     *
     * @param c
     */

    @Override
    public void callBack(int c) {
        try {
            // The weak reference comes from BaseActivity; it is only used to check that the
            // current screen is this activity.
            WeakReference<Context> mContext = getmContext();
            // A timeout closes the page with result 1 when the activity is in the foreground. It
            // also closes it in the background, but only if the tracked context is this screen and
            // Utils reports the device as asleep.
            if ((isActivtyForeGround)
                    || (context != null && mContext != null && mContext.get() instanceof UIEBTScreen && Utils.isSleepState(context))) {
                closePage(1);
            }

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

    }
}
