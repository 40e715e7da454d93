/*
 * Collects a custom tip amount on an on-screen keypad, checks it against a limit built from stored
 * Tip settings, then moves on to the breakup screen or straight to card entry. onCreate shows the
 * summed amount, asks TipManager for the Tip, sets the tip field to 0.00 with an
 * AmountEntryTxtWatcher and opens the keypad sheet. Typing, keypad actions, key presses and taps
 * on the tip field restart an idle timer run by MyThread, and its callBack closes the page with
 * result 1. Two StringBuilders gather tracking text, which is passed to
 * TrackingManager.updateTxnLog when logging is on and emptied by clearLogs. Result codes from the
 * next screens decide whether this page finishes as well.
 */
package com.bellera.app.top.uilayer.tip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.custom_view.seperator_txt.SeperatorTextView;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.AmountEntryTxtWatcher;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomTipActivity extends BaseActivity implements View.OnClickListener, MyCallback {
    private LinearLayout backLinear, nextLinear;
    private AppCompatSeekBar seekBarDollar, seekBarPercentage;
    private SeperatorTextView textViewPrompt;
    private AppCompatEditText editTextTipRate;
    private AppCompatButton buttonApply;
    private String formattedAmount = null;
    private AppCompatTextView textViewAmount;
    private AmountEntryTxtWatcher amountEntryTxtWatcher = null;
    private final boolean isTipFromCents = false;
    private LinearLayout keyBoardBottomSheet;
    private BottomSheetBehavior keyBoardSheetBehavior;
    private LinearLayout linearLayout;
    private KeyboardView keyboardView;
    private FeeManager feeManager;
    private Tip tip;
    /**
     * Set true in onResume and false in onPause; callBack reads it to decide whether a timeout may
     * close the page.
     */
    private boolean isActivtyForeGround;
    private AppCompatTextView toolBarTitle;
    private ScreenTimeOutCallback screenTimeOutCallback = null;
    private LinearLayout tipEditLinearLayout;
    /**
     * Both builders gather tracking text for this screen. updateTxnLog receives their whole
     * contents, and clearLogs empties them after navigation so the same entries are not written
     * again.
     */
    private StringBuilder logCatList = new StringBuilder();
    private StringBuilder txnFlowLogList = new StringBuilder();
    Context context;
    AppDatabase database;
    DAO dao;
    /**
     * Passed unchanged to each new MyThread.
     */
    int uicount = 0;
    /**
     * th and ex are replaced on every startScreenTimeOutThread call, so th always refers to the
     * most recently started timer.
     */
    MyThread th;
    Executor ex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_tip_progress);
        // initView must run first, because the later steps use its views and the dao it sets up.
        initView();
        getUpdatedValues();
        // tip stays null until the TipManager callback delivers a Tip. Until then, validation
        // shows a collecting-info toast and keeps the user on this page.
        setTipAmtFromDB();
        updateTxtToEditTxt();
        // The sheet behaviour must exist before openKeyBoardBottomSheet reads its state, otherwise
        // keyBoardSheetBehavior would be null.
        initKeyBoardBottomSheet();
        openKeyBoardBottomSheet();
        clickListeners();

        //START: Updating Tracking About the Screen
        if (Utils.isLogRequired()) {
            this.logCatList.append("<br><b>" + "<span style=\"color: #46A748\";>" + "[CustomTipScreen]" + "</span>" + "</b><br>" + TrackingManager.getLogDateTime());
            this.txnFlowLogList.append("<br><b>" + "<span style=\"color: #46A748\";>" + "[CustomTipScreen]" + "</span>" + "</b><br>" + TrackingManager.getLogDateTime());
        }
        //END: Updating Tracking About the Screen

        startScreenTimeOutThread();
    }


    /**
     * This Method used for To Start the ScreenTimeOut Thread
     */
    private void startScreenTimeOutThread() {
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread:Custom TIP ");
        // A new thread and a new single-thread executor are made on each call. Callers call
        // stopScreenTimeOutThread first, which clears the running flag on the previous thread.
        this.th = new MyThread(this, this, uicount);
        this.ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        // Shutting the executor down right after execute lets th run to completion but accepts no
        // further tasks, so each executor serves exactly one MyThread.
        ex.execute(th);
        ((ExecutorService) ex).shutdown();
    }

    /**
     * This Method used to To Stop the Running Thread
     */
    public void stopScreenTimeOutThread() {
        // th is null only before the first start. Stopping only clears the running flag and does
        // not wait for the thread to end.
        if (th != null) {
            th.setRunning(false);
            Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread:TIP ");

        }
    }

    @Override
    protected void onPause() {
        // Stopping the timer and marking the page as backgrounded means a timeout that still
        // arrives is ignored by callBack unless the device is in the sleep state.
        stopScreenTimeOutThread();
        isActivtyForeGround = false;
        super.onPause();
    }

    private void initView() {
        this.context = this;
        this.database = AppDatabase.getDatabase(this);
        this.dao = this.database.dao();

        backLinear = findViewById(R.id.tl_backLinear);
        nextLinear = findViewById(R.id.tl_nextLinear);
        seekBarDollar = findViewById(R.id.seekBarDollar);
        seekBarPercentage = findViewById(R.id.seekBarPercentage);
        textViewPrompt = findViewById(R.id.textViewPrompt);
        editTextTipRate = findViewById(R.id.editTextTipCal);
        buttonApply = findViewById(R.id.buttonApply);
        textViewAmount = findViewById(R.id.textViewAmount);
        keyBoardBottomSheet = findViewById(R.id.vk_bottomSheetLinear);
        keyboardView = findViewById(R.id.vk_bottomSheetKeyBoard);
        linearLayout = findViewById(R.id.linearLayoutCustomTip);
        toolBarTitle = findViewById(R.id.toolBarTitle);
        tipEditLinearLayout = findViewById(R.id.tip_edit_linear_layout);

        feeManager = new FeeManager();
        feeManager.getInstance(this, this.dao);

        // The toolbar title changes only when the transaction title passes Utils.checkStringValue;
        // otherwise the layout's own title stays.
        if (Utils.checkStringValue(getTransactionTitle())) {
            setToolBarTitle(getTransactionTitle());
        }
        seekBarDollar.setVisibility(View.GONE);
    }

    public void clickListeners() {
        backLinear.setOnClickListener(this);
        nextLinear.setOnClickListener(this);
        buttonApply.setOnClickListener(this);
        editTextTipRate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                openKeyBoardBottomSheet();
                return false;
            }
        });
        keyBoardBottomSheet.setOnClickListener(this);
        linearLayout.setOnClickListener(this);
        tipEditLinearLayout.setOnClickListener(this);
    }

    /**
     * This Method used for Set Page Title with color
     * @param toolBarTitleTxt :Toolbar Title Text
     */
    private void setToolBarTitle(String toolBarTitleTxt) {
        String colorTitleName = Utils.getTxnTitleName(this, toolBarTitleTxt);
        int cardTitleColor = Utils.getTxnTitleColor(this, toolBarTitleTxt);
        toolBarTitle.setTextColor(cardTitleColor);
        toolBarTitle.setText(colorTitleName);
    }

    /**
     * A value of 0 resets the field through setEditTxtDefaultValue. Any other value becomes a
     * whole-number amount, so 15 becomes "15.00".
     */
    private void setTipRate(int progressChangedValue) {
        if (progressChangedValue == 0) {
            setEditTxtDefaultValue();
        } else {
            editTextTipRate.setText("");
            editTextTipRate.setText(progressChangedValue + ".00");
        }
    }

    private void getUpdatedValues() {
        // The summed amount captured here is written back by validationAndMoveNextPage at the
        // start of every Next attempt.
        formattedAmount = getSummedAmount();
        setData();
    }

    private void setData() {
        textViewAmount.setText(formattedAmount);
        textViewPrompt.setText(getResources().getString(R.string.tip_uppercase));
    }

    private void setTipAmtFromDB() {
        // Only a Tip result is stored. Any other object from the callback leaves tip unchanged.
        TipManager.getInstance().getTipDataFromDB(this, dao, obj -> {
            if (obj instanceof Tip) {
                tip = (Tip) obj;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logs are flushed before closing with result 0, because the page finishes right
            // after.
            case R.id.tl_backLinear: {
                if (Utils.isLogRequired()) {
                    this.logCatList.append("Action Back");
                    this.txnFlowLogList.append("Action Back");
                    new TrackingManager().updateTxnLog(context, this.logCatList.toString(), this.txnFlowLogList.toString(), this.database, this.dao);
                }
                closePage(0);
            }
            break;
            // Apply and the toolbar Next share the same validation path.
            case R.id.buttonApply:
            case R.id.tl_nextLinear: {
                if (Utils.isLogRequired()) {
                    this.logCatList.append("Action Next").append(", ");
                    this.txnFlowLogList.append("Action Next").append(", ");
                }
                validationAndMoveNextPage();
            }
            break;
            // A tap on the keyboard sheet itself is ignored.
            case R.id.vk_bottomSheetLinear:
                break;
            // Tapping the tip area restarts the idle timer and brings the keypad back.
            case R.id.tip_edit_linear_layout:
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                openKeyBoardBottomSheet();
                break;
            // Tapping the page background collapses the keypad.
            case R.id.linearLayoutCustomTip:
                closeKeyBoardBottomSheet();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (Utils.isLogRequired()) {
            this.logCatList.append("Action onBackPressed");
            this.txnFlowLogList.append("Action onBackPressed");
            new TrackingManager().getInstance(this).updateTxnLog(context, this.logCatList.toString(), this.txnFlowLogList.toString(), this.database, this.dao);
        }
        // System back closes with result 0, the same as the toolbar back.
        closePage(0);
    }

    private void validationAndMoveNextPage() {
        // Restores the summed amount captured in onCreate, so a total set by an earlier pass
        // through the RewardPay branch is not reused as the base.
        setSummedAmount(formattedAmount);

        String enteredTip = editTextTipRate.getText().toString();
        if (Utils.isValidAmount(enteredTip)) {
            // Without tip settings no limit can be computed, so the user stays here with a toast.
            if (tip == null || tip.getTIP_AMOUNT() == null || tip.getTIP_PER() == null) {
                Toast.makeText(this, getResources().getString(R.string.collecting_tip_info), Toast.LENGTH_SHORT).show();
            } else {
                // The limit is worked out from the amount with the dollar sign stripped.
                String amount = Utils.getAmountWithoutDollarSign(formattedAmount);
                Double maxTip = getTipLimit(tip.getTIP_PER(), tip.getTIP_AMOUNT(), amount);
                if (Utils.isLogRequired()) {
                    this.logCatList.append(getResources().getString(R.string.MAX_TIP_IS)).append(maxTip).append(", ");
                    this.txnFlowLogList.append(getResources().getString(R.string.MAX_TIP_IS)).append(maxTip).append(", ");
                }
                // When Utils.compareTwoValues rejects the entered tip against maxTip, a toast
                // shows the limit and the page stays open.
                if (!Utils.compareTwoValues(String.valueOf(maxTip), enteredTip)) {
                    Toast.makeText(this, getResources().getString(R.string.MAX_TIP_IS) + Constants.DOLLAR_SIGN + maxTip, Toast.LENGTH_SHORT).show();
                } else {
                    // The tip is stored with Constants.DOLLAR_SIGN placed in front;
                    // openCardEntryPage and openBreakUpPage later check it with isValidAmount.
                    setTipAmount(Constants.DOLLAR_SIGN + enteredTip);
                    if (Utils.isLogRequired()) {
                        this.logCatList.append("Entered tip:").append(getTipAmount()).append(", ");
                        this.txnFlowLogList.append("Entered tip:").append(getTipAmount()).append(", ");
                    }
                    // Skip the breakup page when the RewardPay fee type is enabled
                    if (getTxnCode() == 1 && getTransactionType() == 1 && feeManager != null && feeManager.getFeeType().equalsIgnoreCase("5")) {
                        if (Utils.isLogRequired()) {
                            this.logCatList.append("FeeType: RewardPay enabled. So, skipping breakup page").append(", ");
                            this.txnFlowLogList.append("FeeType: RewardPay enabled. So, skipping breakup page").append(", ");
                            new TrackingManager().getInstance(this).updateTxnLog(context, this.logCatList.toString(), this.txnFlowLogList.toString(), this.database, this.dao);
                        }
                        // The card page is reached without the breakup page, so the summed amount
                        // is replaced here by BreakUpManager's total, formatted for display.
                        setSummedAmount(BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalAmount()));
                        openCardEntryPage();
                    } else {
                        if (Utils.isLogRequired()) {
                            new TrackingManager().getInstance(this).updateTxnLog(context, this.logCatList.toString(), this.txnFlowLogList.toString(), this.database, this.dao);
                        }
                        // In every other case the tip goes to the breakup screen, started with
                        // request code 3.
                        openBreakUpPage();
                    }
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.SELECT_TIP), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Example: tipPer "20" and amount "50.00" give 20 * 50.00 * 0.01 = 10.0 as the percentage tip,
     * which is then passed with tipAmount to Utils.maxOfTwoValues.
     */
    private Double getTipLimit(String tipPer, String tipAmount, String amount) {
        try {
            // Taking the maximum of the percentage based tip and the Tip Amount
            Double percentageTip = Double.valueOf(Double.parseDouble(tipPer) * Double.parseDouble(amount) * 0.01);
            return Utils.maxOfTwoValues((String.valueOf(percentageTip)), tipAmount);
        } catch (NumberFormatException e) {
            // A non-numeric tipPer or amount is logged and gives a limit of 0.0.
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return 0.0;
        }
    }

    private void openCardEntryPage() {
        // The custom-tip flag is set only when the stored tip is a valid amount.
        if (Utils.isValidAmount(getTipAmount())) {
            setCustomTipAdded(true);
        }
        Intent switchActivityIntent = new Intent(this, UICardPresentScreen.class);
        // Request code 2 marks the card page in onActivityResult.
        startActivityForResult(switchActivityIntent, 2);
        // The logs were already passed to updateTxnLog in the RewardPay branch when logging is on,
        // so they are emptied here.
        clearLogs();
    }

    private void openBreakUpPage() {
        if (Utils.isValidAmount(getTipAmount())) {
            setCustomTipAdded(true);
        }
        // The breakup intent is built from the fee manager and the loaded Tip, plus an extra
        // naming this screen.
        Intent switchActivityIntent = Utils.getBreakUpScreenIntent(this, this.feeManager, tip);
        switchActivityIntent.putExtra("navigation", "customTipActivity");
        startActivityForResult(switchActivityIntent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logPrint('I', "requestCode:::CTA::" + requestCode);
        Utils.logPrint('I', "resultCode:::CTA::" + resultCode);
        // Logs are cleared on every returned result, including from the breakup page, whose opener
        // does not clear them.
        clearLogs();
        // Both results 0 and 1 from the card page close this page with 1. Any other code keeps the
        // page open.
        if (requestCode == 2) {
            if (resultCode == 0) {
                closePage(1);
            } else if (resultCode == 1) {
                closePage(1);
            }
        } else if (requestCode == 3) {
            // Only result 1 from the breakup page closes this page. Other results leave the user
            // here to change the tip.
            if (resultCode == 1) {
                closePage(1);
            }
        }
    }

    /**
     * This Method used for StringBuilder: logCatList, txnFlowLogList Clear
     */
    public void clearLogs() {
        if (this.logCatList != null && this.logCatList.length() > 0) {
            this.logCatList.delete(0, this.logCatList.length());
        }
        if (this.txnFlowLogList != null && this.txnFlowLogList.length() > 0) {
            this.txnFlowLogList.delete(0, this.txnFlowLogList.length());
        }
    }

    /**
     * This Method used for Set the Result Code and Finish Current Activity
     * @param resultCode : Result code
     */
    private void closePage(int resultCode) {
        // Result 0 is used for back actions, and result 1 for completion and timeouts.
        Intent returnIntent = new Intent();
        setResult(resultCode, returnIntent);
        finish();
    }

    private void initKeyBoardBottomSheet() {
        keyBoardSheetBehavior = BottomSheetBehavior.from(keyBoardBottomSheet);
        // With dragging off, the sheet opens and closes only through openKeyBoardBottomSheet and
        // closeKeyBoardBottomSheet.
        keyBoardSheetBehavior.setDraggable(false);
    }

    private void openKeyBoardBottomSheet() {
        // Does nothing when the sheet is already expanded.
        if (keyBoardSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            keyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            keyBoardBottomSheet.setVisibility(View.VISIBLE);
        }
    }

    private void closeKeyBoardBottomSheet() {
        if (keyBoardSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            keyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // The sheet is also set to GONE so it takes no space; openKeyBoardBottomSheet makes it
            // visible again.
            keyBoardBottomSheet.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround = true;
        // onResume follows onCreate, so the timer started there is flagged to stop and replaced
        // here. A return from another screen starts a fresh timer.
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        Utils.logPrint('I', "resume cus tip");
    }

    /**
     * This Method used to make Default Value is 0.00 for Tip Amount Edit Text
     */
    private void setEditTxtDefaultValue() {
        editTextTipRate.setText("0.00");
        // Index 4 is the end of "0.00", so the cursor sits after the last digit.
        editTextTipRate.setSelection(4);
        if (amountEntryTxtWatcher != null) {
            // amountEntryTxtWatcher is still null on the first call from updateTxtToEditTxt, so
            // this reset happens only on later calls.
            amountEntryTxtWatcher.setSubStringCounterZero();
        }
    }

    /**
     * This method is for Update amount to editText View of tip Screen
     */
    private void updateTxtToEditTxt() {
        // Limits the field to 9 characters, counting the decimal point.
        editTextTipRate.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        // The default value is set before the watcher is attached, so the watcher does not process
        // this first "0.00".
        setEditTxtDefaultValue();
        amountEntryTxtWatcher = new AmountEntryTxtWatcher(editTextTipRate);
        editTextTipRate.addTextChangedListener(amountEntryTxtWatcher);
        // The system keyboard is turned off, so input comes only through keyboardView and hardware
        // keys.
        Utils.disableKeyBoard(editTextTipRate);

        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String character) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // append always adds at the end of the text, whatever the cursor position, and the
                // watcher then handles the change.
                editTextTipRate.append(character);
            }

            @Override
            public void onDone() {
                // The timer is restarted here. If Next leaves this screen, onPause stops it.
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                if (Utils.isLogRequired()) {
                    logCatList.append("Action Next").append(", ");
                    txnFlowLogList.append("Action Next").append(", ");
                }
                validationAndMoveNextPage();
            }

            @Override
            public void onDeleteText() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // Utils.deleteEditTxtValue applies the delete.
                Utils.deleteEditTxtValue(editTextTipRate);
            }

            @Override
            public void onClearAll() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // Clear All restores "0.00" and resets the watcher's counter.
                setEditTxtDefaultValue();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release restarts the idle timer before the key is handled.
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        Utils.logPrint('I', "keyCode:::CTA" + keyCode);
        // Enter behaves like the Next button.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {

            stopScreenTimeOutThread();
            startScreenTimeOutThread();

            if (Utils.isLogRequired()) {
                this.logCatList.append("Action Enter").append(keyCode).append(", ");
                this.txnFlowLogList.append("Action Enter").append(", ");
            }
            validationAndMoveNextPage();

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (Utils.isLogRequired()) {
                this.logCatList.append("Action Hardware keyboard Close").append(keyCode);
                this.txnFlowLogList.append("Action Hardware keyboard Close");
                new TrackingManager().getInstance(this).updateTxnLog(
                        context,
                        this.logCatList.toString(),
                        this.txnFlowLogList.toString(),
                        this.database,
                        this.dao
                );
            }
            // Back closes with result 0 and returns true, so super.onKeyUp is not called for this
            // key.
            closePage(0);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void callBack(int counter) {
        try {
            Utils.logPrint('I', "callback return custom tip" + counter);

            WeakReference<Context> mContext = getmContext();
            // When in the background, the timeout is ignored unless context is set, the weak
            // context still points to a CustomTipActivity and Utils.isSleepState reports true. In
            // the foreground it always closes.
            if (!this.isActivtyForeGround) {
                if (this.context == null || mContext == null || !(mContext.get() instanceof CustomTipActivity) || !Utils.isSleepState(this.context)) {
                    return;
                }
            }

            if (Utils.isLogRequired()) {
                this.logCatList.append("Screen timeout");
                this.txnFlowLogList.append("Screen timeout");
                new TrackingManager().getInstance(this).updateTxnLog(this.context, this.logCatList.toString(), this.txnFlowLogList.toString(), this.database, this.dao);
            }
            closePage(1);
        } catch (Exception e) {
            // Any exception is logged and swallowed, so a timeout failure does not crash the
            // screen.
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    @Override
    protected boolean supportsTabletRotatableLayouts() {
        return true;
    }
}
