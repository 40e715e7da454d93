/*
 * Screen that asks for the last four digits of a card and closes with a result code that tells the
 * caller whether they matched. onCreate keeps only the last four characters of the card number
 * from the intent, then each keystroke from the custom keyboard or a hardware key fills one of
 * four one-character fields, moving focus forward on input and back on delete. validateData joins
 * the stored digits and compares them. After a set number of failed tries it shows a dialog
 * instead. An idle timer runs on a single-thread executor; every key press stops it and starts a
 * fresh one, and its callBack closes the screen.
 */
package com.bellera.app.top.uilayer.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.BLTransaction;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrackValidationActivity extends BaseActivity implements MyCallback {
    private AppCompatTextView titleTxt, descriptionTxt;
    AppCompatEditText editTextPassword1, editTextPassword2, editTextPassword3, editTextPassword4;
    private AppCompatImageView closeImage;
    private KeyboardView keyboardView;
    /**
     * Field that hardware key events act on; addKeyBoard keeps it in step with the field the
     * on-screen keyboard listener is bound to.
     */
    private AppCompatEditText focusedEditText;
    private String txtPassword = "";
    Context context;
    /**
     * Set true in onResume and false in onPause; callBack reads it to decide whether a timeout may
     * close the screen.
     */
    private boolean isActivtyForeGround;
    String cardNo;
    /**
     * Number of failed tries allowed before the dialog, parsed from
     * Constants.CARD_NO_4_DIGITS_COUNTS in onCreate.
     */
    int digits_4_count;
    private ScreenTimeOutCallback screenTimeOutCallback = null;
    ScreenTimeOut screenTimeOut;
    private String digit1, digit2, digit3, digit4, digit5, digit6;
    MyThread timeOutThread;
    Executor executor;
    /**
     * Passed to each new MyThread; nothing here changes it from 0.
     */
    int uicount=0;
    /**
     * Failed comparisons so far; it never resets while the screen is open.
     */
    int count=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_card_no_validation);
        titleTxt = findViewById(R.id.ap_titleTxt);
        descriptionTxt = findViewById(R.id.ap_descriptionTxt);
        editTextPassword1 = findViewById(R.id.ap_editText1);
        editTextPassword2 = findViewById(R.id.ap_editText2);
        editTextPassword3 = findViewById(R.id.ap_editText3);
        editTextPassword4 = findViewById(R.id.ap_editText4);
        closeImage = findViewById(R.id.ap_closeImage);
        keyboardView = findViewById(R.id.ap_keyboardView);
        context=this;
        // Any exception thrown from here on, such as substring on a card number shorter than four
        // characters, is logged, and the setup steps after the failing one do not run.
        try {
        if (getIntent() != null) {
            titleTxt.setText(getString(R.string.str_last_four_digit));
            descriptionTxt.setText(getString(R.string.enter_card_no_4_digits));
            if (getIntent().getStringExtra("card_no") != null) {
                cardNo = BLTransaction.BLGetPan(getIntent().getStringExtra("card_no"));
                Utils.logPrint('I',"card no");
                // only the last four digits are compared against the input
                cardNo = cardNo.substring(cardNo.length() - 4, cardNo.length());
            }
        }
        Utils.logPrint('I',"card no"+cardNo);
        clickListener();
        Utils.disableKeyBoard(editTextPassword1);
        Utils.disableKeyBoard(editTextPassword2);
        Utils.disableKeyBoard(editTextPassword3);
        Utils.disableKeyBoard(editTextPassword4);
        // Focus and the keyboard listener start on the first field.
        addKeyBoard(editTextPassword1);
        digits_4_count=Integer.parseInt(Constants.CARD_NO_4_DIGITS_COUNTS);
        startScreenTimeOutThread();
        }catch (NullPointerException e){
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }catch (Exception e){
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround=true;

    }

    private void startScreenTimeOutThread() {
        // Each call builds a new thread object and a new executor, so restarting the timer
        // discards the old pair rather than reusing it.
        timeOutThread = new MyThread(TrackValidationActivity.this, this,  uicount);
        executor = Executors.newSingleThreadExecutor();
        timeOutThread.setRunning(true);
        executor.execute(timeOutThread);
        Utils.logPrint('I',"Idle_Screen_Timer startScreenTimeOutThread: Password ");
    }
    /**
     * Clears the running flag, drops the thread and shuts the executor down; safe to call twice
     * because both steps check their state first.
     */
    public void stopScreenTimeOutThread(){
        if(timeOutThread!=null){
            timeOutThread.setRunning(false);
            timeOutThread=null;
        }
        if(executor instanceof ExecutorService){
            ((ExecutorService) executor).shutdown();
        }
        Utils.logPrint('I',"Idle_Screen_Timer stopScreenTimeOutThread: Password ");

    }


    private void setKeyboard(AppCompatEditText editText) {
        // The listener captures editText, so each addKeyBoard call replaces it with one bound to
        // the newly focused field.
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String text) {
                // Every keyboard action stops the idle timer and starts it again, so the timeout
                // counts from the last key press.
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // A field holds one entry: typing into a filled field replaces its text instead of
                // appending, then maskSetUp stores it and moves on.
                if (editText.getText().toString().isEmpty()) {
                    editText.append(text);
                    maskSetUp(editText);
                } else {
                    editText.setText("");
                    editText.append(text);
                    maskSetUp(editText);
                }
            }

            @Override
            public void onDone() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                validateData();
            }

            @Override
            public void onDeleteText() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // removeMAskup moves focus back one field, but the text cleared here is that of
                // the field the listener was bound to.
                removeMAskup(editText);
                editText.setText("");
            }

            @Override
            public void onClearAll() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                removeMAskup(editText);
                editText.setText("");
            }
        });
    }

    private void addKeyBoard(AppCompatEditText appCompatEditText) {
        appCompatEditText.requestFocus();
        setKeyboard(appCompatEditText);
        focusedEditText = appCompatEditText;
    }

    /**
     * Stores the field's current text as its digit and hands focus and the keyboard to the next
     * field; the fourth field keeps focus.
     */
    private void maskSetUp(AppCompatEditText appCompatEditText) {
        if (appCompatEditText == editTextPassword1) {
            digit1 = editTextPassword1.getText().toString();
            addKeyBoard(editTextPassword2);
        } else if (appCompatEditText == editTextPassword2) {
            digit2 = editTextPassword2.getText().toString();
            addKeyBoard(editTextPassword3);
        } else if (appCompatEditText == editTextPassword3) {
            digit3 = editTextPassword3.getText().toString();
            addKeyBoard(editTextPassword4);
        } else if (appCompatEditText == editTextPassword4) {
            digit4 = editTextPassword4.getText().toString();
        }
    }

    /**
     * Clears the stored digit of the given field and moves focus to the previous field; the first
     * field keeps focus. It does not clear the field's text.
     */
    private void removeMAskup(AppCompatEditText appCompatEditText) {
        if (appCompatEditText == editTextPassword1) {
            digit1 = "";
        } else if (appCompatEditText == editTextPassword2) {
            digit2 = "";
            addKeyBoard(editTextPassword1);
        } else if (appCompatEditText == editTextPassword3) {
            digit3 = "";
            addKeyBoard(editTextPassword2);
        } else if (appCompatEditText == editTextPassword4) {
            digit4 = "";
            addKeyBoard(editTextPassword3);
        }
    }

    private void validateData() {
        // Emptiness is checked on the fields, but the compared value is built from the stored
        // digit strings.
        if (editTextPassword1.getText().toString().isEmpty()
                || editTextPassword2.getText().toString().isEmpty()
                || editTextPassword3.getText().toString().isEmpty()
                || editTextPassword4.getText().toString().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.enter_valid_cardno), Toast.LENGTH_SHORT).show();
            txtPassword = "";
        } else {
            // For example, digits "1", "2", "3" and "4" give "1234", which is compared without
            // case against the last four characters of the card number.
            txtPassword = "" + digit1 + digit2 + digit3 + digit4;
            Utils.logPrint('I', "txtPassword");
            // A match with this fixed string closes with result 167.
            if (txtPassword.equalsIgnoreCase("336686")) {
                closePage(167);
            } else if (txtPassword.equalsIgnoreCase(cardNo)) {
                // A match with the card's last four characters closes with result 166.
                closePage(166);
            } else {
                // With a limit of 3, the first three mismatches raise count from 0 to 3 and clear
                // the fields; the fourth mismatch shows the dialog, and the fields are not
                // cleared.
                if(count==digits_4_count){
                    showInfo();
                }else{
                    count++;
                    Toast.makeText(this, getResources().getString(R.string.invalidcardno), Toast.LENGTH_SHORT).show();
                txtPassword = "";
                editTextPassword1.setText("");
                editTextPassword2.setText("");
                editTextPassword3.setText("");
                editTextPassword4.setText("");
                addKeyBoard(editTextPassword1);}
            }
        }
    }
    public void showInfo() {
        // Posts to the UI thread, so the dialog can be shown whatever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopUpDialogInfo popUpDialog = new PopUpDialogInfo(TrackValidationActivity.this);
                int color_code = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
                popUpDialog.setTitle(context.getResources().getString(R.string.info), context.getResources().getColor(R.color.white), color_code);
                popUpDialog.setContent(getResources().getString(R.string.card_cannot_procees), context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));

                popUpDialog.setContentPosition(1001);
                popUpDialog.setNeuButtonTxt(context.getResources().getString(R.string.ok), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));
                popUpDialog.setAlertBackgroundColor(color_code);
                popUpDialog.setHighLightNeutralBtn(true);
                popUpDialog.setButtonPosition(1001);

                // The dialog cannot be cancelled, so it ends only through its neutral button or
                // its lifetime timeout, and both close the screen with result 167.
                popUpDialog.setCancellable(false);
                popUpDialog.showSadSmiley(true);

                popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
                    @Override
                    public void communicationStatus(Boolean status) {
                        popUpDialog.dissmissDialog();
                        closePage(167);
                    }
                });
                popUpDialog.setDialogListener(new DialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {

                    }

                    @Override
                    public void onNeutralButtonClicked() {
                        popUpDialog.dissmissDialog();
                        closePage(167);
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
                popUpDialog.showPopUpDialog();
            }
        });
    }
    private void clickListener() {
        closeImage.setOnClickListener(view -> closePage(167));
    }

    /**
     * Stops the idle timer before finishing so that no callback arrives after the result is set;
     * the result intent carries no extras.
     */
    private void closePage(int requestCode) {
        stopScreenTimeOutThread();
        Intent intent = new Intent();
        setResult(requestCode, intent);
        finish();
    }
    @Override
    protected void onPause() {
        super.onPause();
        isActivtyForeGround=false;
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is kept from the superclass handler so only closePage handles it; the method
        // returns false for every key.
        if(keyCode!=KeyEvent.KEYCODE_BACK) super.onKeyUp(keyCode, event);
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        Utils.logPrint('I',"keyCode:::"+keyCode);
        // Android key codes: 66 is Enter and runs validation, 67 is Delete and steps back one
        // field, and 4 is Back and closes the screen.
        if(keyCode==66){
            validateData();
        }else if(keyCode==67) {
            removeMAskup(focusedEditText);
        }else if(keyCode==4){
            closePage(167);
        }else if(keyCode!=3&&keyCode!=18&&keyCode!=56&&keyCode!=82){
            maskSetUp(focusedEditText);
        }
        return false;
    }

    @Override
    public void callBack(int uicount) {
        try {
            Utils.logPrint('I',"callback return card no validation"+uicount);
            WeakReference<Context> context=getmContext();

            // In the background it closes only when the held context is set, the weak reference
            // from getmContext still points to this activity type, and Utils.isSleepState reports
            // true; otherwise it returns and the screen stays open.
            if(!isActivtyForeGround) {
                if(this.context==null||!(context.get() instanceof TrackValidationActivity)||!Utils.isSleepState(this.context)) {
                    return;
                }
            }
            closePage(167);
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
    }
}
