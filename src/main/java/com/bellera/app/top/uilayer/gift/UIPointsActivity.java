/*
 * Collects a points value of up to nine characters from an on-screen keypad, stores it as both the
 * summed and the actual amount, and opens UICardPresentScreen for result. In onCreate a background
 * thread loads TransactionInfo from the local database, and setGiftTransactionModeAndData joins
 * that thread before handing the record to TransactionManager. The transaction title decides
 * validation: for Activation an empty entry becomes "0", and otherwise an entry that fails
 * Utils.checkStringValue or equals "0" is refused with a toast. When logging is on, each step
 * appends HTML fragments to static log buffers in UICardPresentScreen, which closePage saves
 * through TrackingManager and then clears.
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
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;

/**
 * Acts as its own click, touch and ScreenTimeOutCallback listener, so keypad, toolbar, key and
 * idle events are all handled in this class.
 */
public class UIPointsActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ScreenTimeOutCallback {

    private AppCompatTextView toolBarTitle;
    private AppCompatImageView imageViewBack;
    private LinearLayout nextLinear;
    private AppCompatEditText editTextPoints;
    private KeyboardView keyboardView;
    /**
     * Set true in onResume and false in onPause; timeOut closes the screen at once while it is
     * true.
     */
    private boolean isActivtyForeGround;
    private ScreenTimeOutCallback screenTimeOutCallback = null;
    private Context context;
    /**
     * Filled by the background thread from getTransactionInfo and read only after
     * awaitTransactionInfo has joined that thread.
     */
    private TransactionInfo transactionInfo;
    /**
     * Kept so that awaitTransactionInfo can join it; it is null until getTransactionInfo runs.
     */
    private Thread transactionInfoThread;
    AppDatabase database;
    DAO dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points);
        context = this;
        // The database and DAO are set before getTransactionInfo, whose thread reads through dao,
        // and before closePage can pass them to TrackingManager.
        database = AppDatabase.getDatabase(this);
        dao = database.dao();
        initViews();
        // The read starts once the views are ready and runs while the user types, so it is usually
        // done by the time Next is pressed.
        getTransactionInfo();
        if (Utils.isLogRequired()) {
            // Opens a section for this screen in both shared log buffers, with a green HTML label
            // followed by a timestamp.
            UICardPresentScreen.logCatList.append("<br><b><span style=\"color: #46A748\";>[PointsScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
            UICardPresentScreen.txnFlowLogList.append("<br><b><span style=\"color: #46A748\";>[PointsScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
        }
    }


    private void getTransactionInfo() {

        // The DAO query runs off the main thread; the field it sets is read safely only after the
        // join in awaitTransactionInfo, which orders the write before the read.
        transactionInfoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                transactionInfo = dao.getTransactionInfo();
            }
        });
        transactionInfoThread.start();

    }

    private void initViews() {
        screenTimeOutCallback = this;
        View toolbar = findViewById(R.id.ap_toolbar);
        toolBarTitle = toolbar.findViewById(R.id.toolBarTitle);
        imageViewBack = toolbar.findViewById(R.id.back_icon);

        nextLinear = toolbar.findViewById(R.id.tl_nextLinear);

        editTextPoints = findViewById(R.id.editTextPoints);
        keyboardView = findViewById(R.id.ma_amountEntryKeyBoard);
        Utils.disableKeyBoard(editTextPoints);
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

    private void startScreenTimeOutThread() {
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: CashActivity ");
        final ScreenTimeOut screenTime = new ScreenTimeOut();
        screenTime.getInstance().startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT, screenTimeOutCallback);

    }

    public void stopScreenTimeOutThread() {
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: CashActivity ");
        final ScreenTimeOut screenTime = new ScreenTimeOut();
        screenTime.getInstance().stopScreenTimeOutThread();
    }


    private void setData() {
        // The transaction type is set to 6 before the toolbar title is built from
        // getTransactionTitle through Utils.getTxnTitleName.
        setTransactionType(6);
        toolBarTitle.setText(Utils.getTxnTitleName(context, getTransactionTitle()));
    }

    private void focusingEditText() {
        setEditTextFilters(editTextPoints);
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String text) {
                // Stopping and then starting restarts the idle countdown, so each keypad event
                // counts as activity.
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // append goes through the nine-character length filter, so extra digits past that
                // limit are dropped.
                editTextPoints.append(text);


            }

            @Override
            public void onDone() {
                // The keypad OK is logged before the timer restarts and validation runs.
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Soft keyboard OK ").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Soft keyboard OK ").append(", ");
                }
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                validation();
            }

            @Override
            public void onDeleteText() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                Editable editable = editTextPoints.getText();
                int len = 0;
                if (editable != null) {
                    len = editable.length();
                }

                // Deletes only the last character when there is one; for "250" the range 2..3 is
                // removed, leaving "25".
                if (len > 0) {
                    editable.delete(len - 1, len);
                }

            }

            @Override
            public void onClearAll() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // Resets the hint to "0"; this handler leaves the field's text as it is.
                setEditTxtDefaultValue(editTextPoints);
            }
        });
    }

    private void setEditTextFilters(AppCompatEditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        setEditTxtDefaultValue(editText);
    }

    private void setEditTxtDefaultValue(AppCompatEditText editText) {
        editText.setHint("0");
    }

    private void validation() {
        // The raw entry, for example "150", becomes both the summed and the actual amount when it
        // is accepted.
        String requestedAmount = editTextPoints.getText().toString();
        // The title is compared without regard to case; for Activation any entry proceeds, and an
        // empty one is stored as "0" in both amounts.
        if (getTransactionTitle().equalsIgnoreCase("Activation")) {
            if (requestedAmount.length() == 0) {
                setSummedAmount("0");
                setActualAmount("0");
            } else {
                setSummedAmount(requestedAmount);
                setActualAmount(requestedAmount);
            }
            openCardEntryPage();

        } else {
            // Other types need a value that passes Utils.checkStringValue and is not exactly "0";
            // otherwise a toast is shown and focusingEditText sets the filter, hint and keypad
            // listener again.
            if (!Utils.checkStringValue(requestedAmount) || requestedAmount.equalsIgnoreCase("0")) {
                Toast.makeText(this, getResources().getString(R.string.please_enter_points), Toast.LENGTH_SHORT).show();
                focusingEditText();
            } else {
                setSummedAmount(requestedAmount);
                setActualAmount(requestedAmount);
                openCardEntryPage();
            }
        }

    }

    private void checkGiftAuthEnabledOrNot() {
        if (getGiftAuthIdEnabled()) {
            openAuthEntryPage();
        } else {
            openCardEntryPage();
        }
    }

    private void openCardEntryPage() {
        // Mode and data are prepared before the entered points are logged and the card screen is
        // started.
        setGiftTransactionModeAndData();
        if (Utils.isLogRequired()) {
            UICardPresentScreen.logCatList.append("Entered point: ").append(getSummedAmount()).append(", ");
            UICardPresentScreen.txnFlowLogList.append("Entered point: ").append(getSummedAmount()).append(", ");
        }
        Intent intent = new Intent(context, UICardPresentScreen.class);
        startActivityForResult(intent, 2);
    }

    private void setGiftTransactionModeAndData() {
        // Runs when swipe or manual entry is disabled; the loaded TransactionInfo then sets the
        // available modes and data, and chip and tap are turned off.
        if (!isSwipeEnabled() || !isManualEntryEnabled()) {
            // Blocks until the database read finishes, so that transactionInfo is assigned before
            // it is passed to TransactionManager.
            awaitTransactionInfo();
            TransactionManager transactionManager = new TransactionManager(context);
            transactionManager.getInstance(context).setAvailableTxnMode(transactionInfo);
            transactionManager.getInstance(context).setAvailableTxnData(transactionInfo);
            setChipEnabled(false);
            setTapEnabled(false);
        }
    }

    private void awaitTransactionInfo() {
        try {
            if (transactionInfoThread != null) {
                transactionInfoThread.join();
            }
        } catch (InterruptedException e) {
            // On interruption the flag is restored and the method returns without waiting further,
            // so transactionInfo may still be unset at that point.
            Thread.currentThread().interrupt();
        }
    }

    private void openAuthEntryPage() {
        setGiftTransactionModeAndData();
        // Uses the same request code 2 as the card screen, so onActivityResult handles results
        // from both children in the same way.
        Intent intent = new Intent(context, UIGiftAuthenticationIdActivity.class);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back_icon) {
            if (Utils.isLogRequired()) {
                // Records which toolbar action was taken before the screen closes or validates.
                UICardPresentScreen.logCatList.append("Action ").append("Back").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Action ").append("Back").append(", ");
            }
            closePage(0);
        } else if (viewId == R.id.tl_nextLinear) {
            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Action ").append("Next").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Action ").append("Next").append(", ");
            }
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            validation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // Result code 0 is also RESULT_CANCELED, returned when a child sets no result, so that
            // case closes as back; other codes leave this screen open.
            if (resultCode == 0) {
                closePage(0);
            } else if (resultCode == 1) {
                closePage(1);
            }
        }
    }

    private void closePage(int status) { //if status == 0 == back, 1 = idle
        if (Utils.isLogRequired()) {
            // The buffers are read here, before UICardPresentScreen.clearLogs runs below, so the
            // saved log includes this session's entries.
            new TrackingManager().getInstance(this).updateTxnLog(context,
                    UICardPresentScreen.logCatList.toString(),
                    UICardPresentScreen.txnFlowLogList.toString(),
                    database, dao);
        }
        setResult(status, new Intent());
        // The shared buffers are cleared on every close, whether or not logging is on.
        UICardPresentScreen.clearLogs();
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        Utils.logPrint('I', "keyCode::::Point::" + keyCode);

        // Key code 4 is KEYCODE_BACK and 66 is KEYCODE_ENTER; any key release restarts the idle
        // timer before these checks.
        if (keyCode == 4) {
            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Hardware keyboard ").append("Close").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Hardware keyboard ").append("Close").append(", ");
            }
            closePage(0);
        } else if (keyCode == 66) {
            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Hardware keyboard ").append("Enter").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Hardware keyboard ").append("Enter").append(", ");
            }
            validation();
        }
        // The event is still handed to the superclass after it is handled here.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void timeOut() {
        try {
            WeakReference<Context> mContext = getmContext();
            // When the screen is not in the foreground, it closes only if getmContext still points
            // to this screen and the device is in sleep state; any exception is logged and the
            // screen stays open.
            if (isActivtyForeGround || (context != null && (mContext != null && mContext.get() instanceof UIPointsActivity) && Utils.isSleepState(context))) {
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Screen timeout").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Screen timeout").append(", ");
                }
                closePage(1);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch delivered to this listener.
        return true;
    }
}
