/*
 * Screen where the user keys a gift amount on an on-screen keypad or hardware keys. The amount is
 * validated, stored as both the summed and the actual amount, and then the card-present screen is
 * opened for a result. While the screen loads, a background thread reads the stored
 * TransactionInfo, and that thread is joined before the transaction modes are configured. A shared
 * screen timer runs while the activity is in the foreground and restarts on every key action; when
 * it expires, the screen closes with result 1. Results from the next screen are forwarded by
 * closing with the same code. When logging is on, step markers are appended to
 * UICardPresentScreen's shared log buffers and saved on close.
 */
package com.bellera.app.top.uilayer.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.uilayer.transactionInfo.TransactionManager;
import com.bellera.app.top.utility.AmountEntryTxtWatcher;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;

public class UIGiftAmountEntryActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ScreenTimeOutCallback {

    private AppCompatTextView toolBarTitle;
    private AppCompatImageView imageViewBack;
    private AppCompatEditText editTextAmount;
    private KeyboardView keyboardView;
    private LinearLayout nextLinear;
    private Context context;
    AppDatabase database;
    DAO dao;

    /**
     * Set in onResume and cleared in onPause; timeOut reads it to decide whether to close.
     */
    private boolean isActivtyForeGround;
    /**
     * Set to this activity in initViews and passed to the shared timer each time it starts.
     */
    private ScreenTimeOutCallback screenTimeOutCallback = null;
    private AmountEntryTxtWatcher amountEntryTxtWatcher = null;
    private TransactionInfo transactionInfo;
    /**
     * Background reader of transactionInfo; setGiftTransactionModeAndData joins it before reading
     * the field.
     */
    private Thread transactionInfoThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_amount_entry);
        this.context = this;
        database = AppDatabase.getDatabase(this);
        dao = database.dao();
        initViews();
        // The read starts here and runs alongside amount entry. Its result is used only after the
        // join in setGiftTransactionModeAndData.
        getTransactionInfo();
        if(Utils.isLogRequired()) {
            UICardPresentScreen.logCatList.append("<br><b><span style=\"color: #46A748\";>[GiftAmountEntryScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
            UICardPresentScreen.txnFlowLogList.append("<br><b><span style=\"color: #46A748\";>[GiftAmountEntryScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
        }
    }

    private void getTransactionInfo() {
        transactionInfoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Written from the worker thread and read only after join, which makes the write
                // visible to the UI thread.
                transactionInfo = dao.getTransactionInfo();
            }
        });
        transactionInfoThread.start();
    }




    private void initViews() {
        screenTimeOutCallback = this;
        View toolBar = findViewById(R.id.agae_toolbar);
        toolBarTitle = toolBar.findViewById(R.id.toolBarTitle);
        imageViewBack = toolBar.findViewById(R.id.back_icon);
        nextLinear = toolBar.findViewById(R.id.tl_nextLinear);
        editTextAmount = findViewById(R.id.editTextPoints);
        keyboardView = findViewById(R.id.ma_amountEntryKeyBoard);
        Utils.disableKeyBoard(editTextAmount);
        imageViewBack.setImageResource(R.drawable.ic_cancel);
        imageViewBack.setPadding(0, 0, 0, 0);
        imageViewBack.setBackgroundDrawable(null);
        imageViewBack.setOnClickListener(this);
        nextLinear.setOnClickListener(this);
        setData();
        focusingEditText();
    }



    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround = true;
        startScreenTimeOutThread();
    }

    @Override
    protected void onPause() {
        isActivtyForeGround = false;
        stopScreenTimeOutThread();
        super.onPause();
    }

    /**
     * Starts the shared ScreenTimeOut timer for SCREEN_TIME_OUT with this activity as the
     * callback. Key handlers call stop and then start to restart the countdown.
     */
    private void startScreenTimeOutThread() {
        Utils.logPrint('I',"Idle_Screen_Timer startScreenTimeOutThread: CashActivity ");
        new ScreenTimeOut();
        ScreenTimeOut.getInstance().startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT, screenTimeOutCallback);
    }

    public void stopScreenTimeOutThread() {
        new ScreenTimeOut();
        Utils.logPrint('I',"Idle_Screen_Timer stopScreenTimeOutThread: CashActivity ");
        ScreenTimeOut.getInstance().stopScreenTimeOutThread();
    }

    private void setData() {
        setTransactionType(7);
        toolBarTitle.setText(Utils.getTxnTitleName(context,getTransactionTitle()));
    }


    /**
     * Resets the field for a fresh entry. The old watcher is detached, input is limited to 9
     * characters, the text is reset to "0.00", a new AmountEntryTxtWatcher is attached, and then
     * the keypad callbacks are bound. Because setEditTxtDefaultValue runs while no watcher is
     * attached, the default text is not fed to the new watcher.
     */
    private void focusingEditText() {
        if (amountEntryTxtWatcher != null)
            editTextAmount.removeTextChangedListener(amountEntryTxtWatcher);
        editTextAmount.setFilters((new InputFilter[]{new InputFilter.LengthFilter(9)}));
        setEditTxtDefaultValue();
        amountEntryTxtWatcher = new AmountEntryTxtWatcher(editTextAmount);
        editTextAmount.addTextChangedListener(amountEntryTxtWatcher);
        Utils.disableKeyBoard(editTextAmount);
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String s) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // Keypad text is appended, so the attached watcher sees each key as a change.
                editTextAmount.append(s);

            }

            @Override
            public void onDone() {
                if(Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Soft keyboard OK ").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Soft keyboard OK ").append(", ");}
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                validation();
            }

            @Override
            public void onDeleteText() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                Editable editable = editTextAmount.getText();
                // A null Editable counts as empty. With no text, delete does nothing; otherwise it
                // removes the last character.
                int charCount = editable != null ? editable.length() : 0;
                if (charCount > 0) {
                    editable.delete(charCount - 1, charCount);
                }
            }

            @Override
            public void onClearAll() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                setEditTxtDefaultValue();
            }
        });

    }

    /**
     * Puts "0.00" in the field with the caret at index 4, the end of that four-character text.
     * Then it zeroes the watcher's counter if a watcher exists.
     */
    private void setEditTxtDefaultValue() {
        editTextAmount.setText("0.00");
        editTextAmount.setSelection(4);
        if (amountEntryTxtWatcher != null)
            amountEntryTxtWatcher.setSubStringCounterZero();
    }

    /**
     * For an "Activation" title, any text other than "0.00" is accepted without
     * Utils.isValidAmount. "0.00" resets both amounts to Constants.DEFAULT_AMOUNT and shows a
     * toast but keeps the text. Other titles must pass Utils.isValidAmount, or the field is reset.
     * Accepted text is stored with Constants.DOLLAR_SIGN in front, so "12.50" becomes DOLLAR_SIGN
     * + "12.50", before the card screen opens.
     */
    private void validation() {
        String point = editTextAmount.getText().toString();
        if (getTransactionTitle().equalsIgnoreCase("Activation")){
            if (point.equalsIgnoreCase("0.00")){
                BaseActivity.setSummedAmount(Constants.DEFAULT_AMOUNT);
                BaseActivity.setActualAmount(Constants.DEFAULT_AMOUNT);
                Toast.makeText(this, getResources().getString(R.string.enter_valid_amount), Toast.LENGTH_SHORT).show();
            }else{
                BaseActivity.setSummedAmount(Constants.DOLLAR_SIGN+point);
                BaseActivity.setActualAmount(Constants.DOLLAR_SIGN+point);
                openCardEntryPage();
            }
        }else {
            if (!Utils.isValidAmount(point)) {
                Toast.makeText(this, getResources().getString(R.string.enter_valid_amount), Toast.LENGTH_SHORT).show();
                focusingEditText();
            } else {
                BaseActivity.setSummedAmount(Constants.DOLLAR_SIGN+point);
                BaseActivity.setActualAmount(Constants.DOLLAR_SIGN+point);
                openCardEntryPage();
            }
        }
    }


    private void checkGiftAuthEnabledOrNot() {
        if (getGiftAuthIdEnabled()) {
            openAuthEntryPage();
        }else {
            openCardEntryPage();

        }
    }

    /**
     * Configures the transaction modes, then opens UIGiftAuthenticationIdActivity under request
     * code 2, so its result is handled the same way as the card screen's.
     */
    private void openAuthEntryPage() {
        setGiftTransactionModeAndData();
        Intent intent=new Intent(context, UIGiftAuthenticationIdActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Transaction modes are configured before the intent is sent. The entered amount is logged
     * from getSummedAmount, so validation must set the amounts first.
     */
    private void openCardEntryPage() {
        setGiftTransactionModeAndData();
        if(Utils.isLogRequired()) {
            UICardPresentScreen.logCatList.append("Entered point: ").append(getSummedAmount()).append(", ");
            UICardPresentScreen.txnFlowLogList.append("Entered point: ").append(getSummedAmount()).append(", ");}
        Intent intent = new Intent(context, UICardPresentScreen.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Does nothing when swipe and manual entry are both enabled. Otherwise it waits for the
     * TransactionInfo read to finish, hands the record to TransactionManager for the available
     * modes and data, and turns chip and tap off. If the wait is interrupted, the error is logged
     * and the method continues with whatever transactionInfo holds, which may still be null.
     */
    private void setGiftTransactionModeAndData() {
        if (isSwipeEnabled() && isManualEntryEnabled()) {
        } else {
            try {
                transactionInfoThread.join();
            } catch (InterruptedException e) {
                Utils.logPrint('E',Utils.stackTraceToString(e));
            }
            TransactionManager transactionManager = new TransactionManager(context);
            transactionManager.getInstance(context).setAvailableTxnMode(transactionInfo);
            transactionManager.getInstance(context).setAvailableTxnData(transactionInfo);
            setChipEnabled(false);
            setTapEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_icon) {
            if(Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Action ").append("Back").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Action ").append("Back").append(", ");}
            closePage(0);
        } else if (id == R.id.tl_nextLinear) {
            if(Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Action ").append("Next").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Action ").append("Next").append(", ");}
            // Restarts the countdown before validating, so a rejected amount leaves a full timeout
            // period.
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            validation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==2){
            if (resultCode==0){
                closePage(0);
            }else if (resultCode==1){
                closePage(1);
            }
        }
    }

    /**
     * Saves the log buffers through TrackingManager before clearing them, since clearing first
     * would store empty logs. Then it sets the result and finishes.
     */
    private void closePage(int res) {
        if(Utils.isLogRequired()) {
            new TrackingManager().getInstance(this).updateTxnLog(context,UICardPresentScreen.logCatList.toString(),UICardPresentScreen.txnFlowLogList.toString(), database,dao);
        }
        setResult(res, new Intent());
        UICardPresentScreen.clearLogs();
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        Utils.logPrint('I',"keyCode::::Point::" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Hardware keyboard ").append("Close").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Hardware keyboard ").append("Close").append(", ");}
            closePage(0);
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if(Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Hardware keyboard ").append("Enter").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Hardware keyboard ").append("Enter").append(", ");}
            validation();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void timeOut() {
        try {
            WeakReference<Context> mContext = getmContext();
            if (isActivtyForeGround || (this.context != null && mContext != null && (mContext.get() instanceof UIGiftAmountEntryActivity) && Utils.isSleepState(context))) {
                if(Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Screen timeout").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Screen timeout").append(", ");}
                closePage(1);
            }
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
