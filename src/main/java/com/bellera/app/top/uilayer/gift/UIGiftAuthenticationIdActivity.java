/*
 * Collects an ID of up to nine characters from an on-screen keypad, stores it through
 * setGiftAuthId, and then opens UICardPresentScreen for result. The toolbar Next button, the
 * keypad's done key and the hardware Enter key each call validation, and every input first
 * restarts the idle timer so a timeout counts from the latest action. The timer is started in
 * onResume and stopped in onPause, and when it fires, timeOut closes the screen with status 1.
 * Results from the card screen are passed on to this screen's own caller by finishing with the
 * same status, 0 or 1.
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

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.utility.AmountEntryTxtWatcher;
import com.bellera.app.top.utility.Utils;

import java.lang.ref.WeakReference;

/**
 * Acts as its own click, touch and ScreenTimeOutCallback listener, so the events it handles arrive
 * at the methods below.
 */
public class UIGiftAuthenticationIdActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ScreenTimeOutCallback {

    private AppCompatTextView toolBarTitle;
    private AppCompatImageView imageViewBack;
    private LinearLayout nextLinear;
    private AppCompatEditText editTextId;
    private KeyboardView keyboardView;
    /**
     * Set true in onResume and false in onPause; timeOut uses it to decide whether to close the
     * screen.
     */
    private boolean isActivtyForeGround;
    /**
     * Set to this activity in initViews and passed to the idle timer as the callback to notify.
     */
    private ScreenTimeOutCallback screenTimeOutCallback = null;
    /**
     * The activity itself, assigned in onCreate and used to build intents and to check sleep
     * state.
     */
    private Context context;
    private final AmountEntryTxtWatcher amountEntryTxtWatcher = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_auth_entry);
        context = this;
        // initViews must run after setContentView, because its findViewById lookups need the
        // inflated layout.
        initViews();
    }

    private void initViews() {
        screenTimeOutCallback = this;
        View toolbar = findViewById(R.id.agaie_toolbar);
        toolBarTitle = toolbar.findViewById(R.id.toolBarTitle);
        imageViewBack = toolbar.findViewById(R.id.back_icon);

        nextLinear = toolbar.findViewById(R.id.tl_nextLinear);

        editTextId = findViewById(R.id.editTextPoints);
        keyboardView = findViewById(R.id.ma_amountEntryKeyBoard);
        // The system soft keyboard is turned off for this field through Utils; digits are added by
        // the KeyboardView listener set in focusingEditText.
        Utils.disableKeyBoard(editTextId);
        imageViewBack.setImageResource(R.drawable.ic_cancel);
        imageViewBack.setPadding(0, 0, 0, 0);
        imageViewBack.setBackgroundDrawable(null);
        imageViewBack.setOnClickListener(this);
        nextLinear.setOnClickListener(this);
        // setData and focusingEditText run only after the views are found, since both use the
        // fields assigned above.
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
        // The timer is stopped while the screen is not visible, and onResume starts it again.
        stopScreenTimeOutThread();
        super.onPause();
    }

    private void startScreenTimeOutThread() {
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: CashActivity ");
        final ScreenTimeOut screenTime = new ScreenTimeOut();
        // A new ScreenTimeOut is created only to reach getInstance(); the countdown uses
        // ScreenTimeOut.SCREEN_TIME_OUT and reports back through timeOut().
        screenTime.getInstance().startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT, screenTimeOutCallback);

    }

    public void stopScreenTimeOutThread() {
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: CashActivity ");
        final ScreenTimeOut screenTime = new ScreenTimeOut();
        screenTime.getInstance().stopScreenTimeOutThread();
    }

    private void setData() {
        toolBarTitle.setText(getResources().getString(R.string.clerk_id));
    }

    private void focusingEditText() {
        setEditTextFilters(editTextId);
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String text) {
                // Stopping and then starting restarts the idle countdown, so each keypad event
                // counts as activity; the same pair opens every handler below.
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // append goes through the length filter, so once nine characters are entered, a
                // further digit is dropped.
                editTextId.append(text);


            }

            @Override
            public void onDone() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                validation();
            }

            @Override
            public void onDeleteText() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                Editable editable = editTextId.getText();
                int len = 0;
                if (editable != null) {
                    len = editable.length();
                }

                // Removes only the last character when there is one; for "125" the range 2..3 is
                // deleted, leaving "12", while empty or null text is left alone.
                if (len > 0) {
                    editable.delete(len - 1, len);
                }

            }

            @Override
            public void onClearAll() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // Any typed text is removed and the hint is reset.
                editTextId.setText("");
                setEditTxtDefaultValue(editTextId);
            }
        });
    }

    private void setEditTextFilters(AppCompatEditText editText) {
        // Limits the field to nine characters; the hint "0" shows while it is empty.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        setEditTxtDefaultValue(editText);
    }

    private void setEditTxtDefaultValue(AppCompatEditText editText) {
        editText.setHint("0");
    }

    private void validation() {
        // Whatever text is present, including an empty string, is stored as the gift auth ID; no
        // check is made before the card screen opens.
        setGiftAuthId(editTextId.getText().toString());
        openCardEntryPage();
    }

    private void openCardEntryPage() {
        Intent intent = new Intent(context, UICardPresentScreen.class);
        // Request code 2 is matched in onActivityResult to pass on the card screen's outcome.
        startActivityForResult(intent, 2);
    }

    private void openAuthEntryPage() {
        Intent intent = new Intent(context, UIGiftAuthenticationIdActivity.class);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back_icon) {
            // Cancel finishes with status 0 without storing anything.
            closePage(0);
        } else if (viewId == R.id.tl_nextLinear) {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            validation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // Result code 0 is also RESULT_CANCELED, which a child returns when it finishes
            // without setting a result, so that case also closes as back; any other code leaves
            // this screen open.
            if (resultCode == 0) {
                closePage(0);
            } else if (resultCode == 1) {
                closePage(1);
            }
        }
    }

    private void closePage(int status) { //if status == 0 == back, 1 = idle
        // The caller receives the status as its result code, along with an empty intent.
        setResult(status, new Intent());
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
            closePage(0);
        } else if (keyCode == 66) {
            validation();
        }
        // The event is still handed to the superclass after it is handled here.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void timeOut() {
        try {
            WeakReference<Context> mContext = getmContext();
            // An idle timeout closes the screen with status 1 while it is in the foreground, or
            // while it is the current screen and the device is in sleep state.
            // Exceptions are only logged, and the screen stays open.
            if (isActivtyForeGround || (context != null && (mContext.get() instanceof UIGiftAuthenticationIdActivity) && Utils.isSleepState(context))) {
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
