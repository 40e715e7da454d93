/*
 * Collects a six-digit PIN, one character per box, from an on-screen KeyboardView or from hardware
 * keys, then ends the activity with a result code that tells the caller how it closed. Each typed
 * character is stored in p1..p6, masked with an asterisk, and focus moves on to the next box.
 * Deleting clears the stored digit and moves focus back. Once box six is filled, or Done or Enter
 * is pressed, validateData joins the six digits and checks them against a fixed code. An idle
 * thread on a single-thread executor is restarted on every key action, and callBack closes the
 * page with result code 1.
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
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.custom_view.prefix_edittext.AsteriskPasswordTransformationMethod;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PasswordActivity extends BaseActivity implements MyCallback {
    private Context context;
    private AppCompatTextView titleTxt, descriptionTxt;
    private AppCompatImageView closeImage;
    private KeyboardView keyboardView;
    /**
     * Holds the joined digits only while validateData runs; every failed check resets it to empty.
     */
    private String txtPassword = "";
    private ScreenTimeOutCallback screenTimeOutCallback = null;
    /**
     * Set in onResume and cleared in onPause; callBack reads it to decide whether the background
     * sleep checks apply.
     */
    private boolean isActivtyForeGround;
    ScreenTimeOut ScreenTimeOut;
    AppCompatEditText editTextPassword1, editTextPassword2, editTextPassword3, editTextPassword4, editTextPassword5, editTextPassword6;
    /**
     * The box that addKeyBoard focused last; onKeyUp works on this box.
     */
    private AppCompatEditText focusedEditText;
    /**
     * One character per box, filled by maskSetUp and emptied by removeMAskup; validateData joins
     * them in order from p1 to p6.
     */
    private String p1, p2, p3, p4, p5, p6;
    MyThread th;
    Executor ex;
    /**
     * Stays 0 in this class and is only handed to each new MyThread.
     */
    int uicount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        context = this;
        titleTxt = findViewById(R.id.ap_titleTxt);
        descriptionTxt = findViewById(R.id.ap_descriptionTxt);
        editTextPassword1 = findViewById(R.id.ap_editText1);
        editTextPassword2 = findViewById(R.id.ap_editText2);
        editTextPassword3 = findViewById(R.id.ap_editText3);
        editTextPassword4 = findViewById(R.id.ap_editText4);
        editTextPassword5 = findViewById(R.id.ap_editText5);
        editTextPassword6 = findViewById(R.id.ap_editText6);
        closeImage = findViewById(R.id.ap_closeImage);
        keyboardView = findViewById(R.id.ap_keyboardView);

        // The title switches to the system PIN text only when the navigation extra equals Reset,
        // ignoring case; the same extra later picks result code 25 over 18.
        if (getIntent() != null && Utils.checkStringValue(getIntent().getStringExtra("navigation")) && getIntent().getStringExtra("navigation").equalsIgnoreCase("Reset")) {
            titleTxt.setText(getString(R.string.systempin));
        }
        clickListener();
        // Every box goes through Utils.disableKeyBoard; characters are appended by the
        // keyboardView listener, starting at box 1.
        Utils.disableKeyBoard(editTextPassword1);
        Utils.disableKeyBoard(editTextPassword2);
        Utils.disableKeyBoard(editTextPassword3);
        Utils.disableKeyBoard(editTextPassword4);
        Utils.disableKeyBoard(editTextPassword5);
        Utils.disableKeyBoard(editTextPassword6);
        addKeyBoard(editTextPassword1);

        // The idle thread starts as soon as the page is built, and every later key action restarts
        // it.
        startScreenTimeOutThread();

    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround = true;


    }

    private void startScreenTimeOutThread() {
        // Each call builds a new MyThread and a new single-thread executor, passing this activity
        // (which implements MyCallback) and uicount.
        th = new MyThread(this, this, uicount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('I', "Idle_Screen_Timer " + "startScreenTimeOutThread: " + "Password ");
    }

    public void stopScreenTimeOutThread() {
        // The old thread is told to stop through setRunning(false) and then dropped; per
        // ExecutorService, shutdown() refuses new tasks but does not interrupt the task already
        // running.
        if (th != null) {
            th.setRunning(false);
            th = null;
        }
        if (ex instanceof ExecutorService) {
            ((ExecutorService) ex).shutdown();
        }

        Utils.logPrint('I', "Idle_Screen_Timer " + "stopScreenTimeOutThread: " + "Password ");

    }


    private void setKeyboard(AppCompatEditText focusedEditText) {
        // Each call replaces the keyboard's listener, and the new listener keeps the box passed
        // here, so keys go to the box named by the latest addKeyBoard.
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String value) {

                // Stopping and then starting restarts the idle timing from scratch on every
                // keyboard action.
                stopScreenTimeOutThread();
                startScreenTimeOutThread();

                // A box holds one character, so a filled box is emptied first and the new digit
                // replaces the old one; maskSetUp then stores it and moves focus on.
                if (focusedEditText.getText().toString().isEmpty()) {
                    focusedEditText.append(String.valueOf(value));
                    maskSetUp(focusedEditText);
                } else {
                    focusedEditText.setText("");
                    focusedEditText.append(String.valueOf(value));
                    maskSetUp(focusedEditText);
                }


            }

            @Override
            public void onDone() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();

                // Done checks the PIN even with boxes left empty; in that case validateData only
                // shows the error toast.
                validateData();
            }

            @Override
            public void onDeleteText() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // removeMAskup moves focus back one box first, yet this setText clears the box
                // this listener captured. Example: Delete on box 4 clears box 4 and leaves focus
                // on box 3.
                removeMAskup(focusedEditText);
                focusedEditText.setText("");
            }

            @Override
            public void onClearAll() {

                stopScreenTimeOutThread();
                startScreenTimeOutThread();

                // Clear all acts like delete: only the current box is emptied, not all six.
                removeMAskup(focusedEditText);
                focusedEditText.setText("");
            }

        });
    }

    private void addKeyBoard(AppCompatEditText editText) {
        // Keeps the focused view, the keyboard listener and focusedEditText all on the same box.
        editText.requestFocus();
        setKeyboard(editText);
        focusedEditText = editText;
    }

    private void maskSetUp(AppCompatEditText editText) {
        // Boxes are matched by reference. Example: a digit typed into box 3 is saved in p3, shown
        // as an asterisk, and focus moves to box 4; box 6 has no next box, so it runs validateData
        // instead.
        if (editText == editTextPassword1) {
            p1 = editTextPassword1.getText().toString();
            editText.setTransformationMethod(new AsteriskPasswordTransformationMethod());

            addKeyBoard(editTextPassword2);
        } else if (editText == editTextPassword2) {
            p2 = editTextPassword2.getText().toString();
            editText.setTransformationMethod(new AsteriskPasswordTransformationMethod());

            addKeyBoard(editTextPassword3);
        } else if (editText == editTextPassword3) {
            p3 = editTextPassword3.getText().toString();
            editText.setTransformationMethod(new AsteriskPasswordTransformationMethod());

            addKeyBoard(editTextPassword4);
        } else if (editText == editTextPassword4) {
            p4 = editTextPassword4.getText().toString();
            editText.setTransformationMethod(new AsteriskPasswordTransformationMethod());

            addKeyBoard(editTextPassword5);
        } else if (editText == editTextPassword5) {
            p5 = editTextPassword5.getText().toString();
            editText.setTransformationMethod(new AsteriskPasswordTransformationMethod());

            addKeyBoard(editTextPassword6);
        } else if (editText == editTextPassword6) {
            p6 = editTextPassword6.getText().toString();
            editText.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            validateData();
        }
    }

    private void removeMAskup(AppCompatEditText editText) {
        // Clears the stored digit and moves focus back one box; box 1 has no earlier box, so focus
        // stays where it is.
        if (editText == editTextPassword1) {

            p1 = "";
        } else if (editText == editTextPassword2) {
            p2 = "";
            addKeyBoard(editTextPassword1);
        } else if (editText == editTextPassword3) {
            p3 = "";
            addKeyBoard(editTextPassword2);
        } else if (editText == editTextPassword4) {

            p4 = "";
            addKeyBoard(editTextPassword3);
        } else if (editText == editTextPassword5) {

            p5 = "";
            addKeyBoard(editTextPassword4);
        } else if (editText == editTextPassword6) {

            p6 = "";
            addKeyBoard(editTextPassword5);
        }
    }


    private void validateData() {
        // Emptiness is judged from the boxes' text, not from p1..p6; any empty box gives the error
        // toast and leaves the boxes as they are.
        if (editTextPassword1.getText().toString().isEmpty() || editTextPassword2.getText().toString().isEmpty() ||
                editTextPassword3.getText().toString().isEmpty() || editTextPassword4.getText().toString().isEmpty()
                || editTextPassword5.getText().toString().isEmpty() || editTextPassword6.getText().toString().isEmpty()) {
            Toast.makeText(PasswordActivity.this, getResources().getString(R.string.enter_valid_password), Toast.LENGTH_SHORT).show();
            txtPassword = "";
        } else {
            // The six stored characters are joined in order and compared with a fixed code,
            // ignoring case.
            txtPassword = p1 + p2 + p3 + p4 + p5 + p6;
            if (txtPassword.equalsIgnoreCase("336686")) {
                if (getIntent() != null) {
                    String str = getIntent().getStringExtra("navigation");
                    if (Utils.checkStringValue(str) && str.equalsIgnoreCase("Reset")) {
                        // A match closes with 25 when navigation is Reset and with 18 otherwise,
                        // including when there is no intent.
                        closePage(25);

                    } else {
                        closePage(18);
                    }

                } else {

                    closePage(18);
                }
            } else {
                Toast.makeText(PasswordActivity.this, getResources().getString(R.string.enter_valid_password), Toast.LENGTH_SHORT).show();
                txtPassword = "";
                // On a mismatch all six boxes are emptied and focus returns to box 1; p1..p6 are
                // overwritten as new digits arrive.
                editTextPassword1.setText("");
                editTextPassword2.setText("");
                editTextPassword3.setText("");
                editTextPassword4.setText("");
                editTextPassword5.setText("");
                editTextPassword6.setText("");
                addKeyBoard(editTextPassword1);
            }

        }
    }

    private void clickListener() {
        // Closing through the image returns result code 17, the same code the Back key returns.
        closeImage.setOnClickListener(v -> closePage(17));
    }

    private void closePage(int resultCode) {
        // The idle thread is stopped before finishing, so it is not left running after the page
        // closes; the result carries an empty Intent.
        stopScreenTimeOutThread();
        setResult(resultCode, new Intent());
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivtyForeGround = false;
        // Also clears the shared Constants.isSystemPINDialogOpen flag each time the page leaves
        // the foreground.
        Constants.isSystemPINDialogOpen = false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Releasing any hardware key restarts the idle thread before the key is handled.
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        Utils.logPrint('I', "keyCode:::" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            validateData();
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            removeMAskup(focusedEditText);
            focusedEditText.setText("");
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage(17);
        } else if (!(keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_POUND || keyCode == KeyEvent.KEYCODE_PERIOD || keyCode == KeyEvent.KEYCODE_MENU)) {
            maskSetUp(focusedEditText);
        }
        // super.onKeyUp still runs for every key, including the ones handled above.
        return super.onKeyUp(keyCode, event);

    }

    @Override
    public void callBack(int c) {
        try {
            Utils.logPrint('I', "callback return password" + c);
            // getmContext comes from BaseActivity; its result is checked only on the background
            // path.
            WeakReference<Context> contextWeakReference = getmContext();
            // In the background the page only closes when the device is asleep
            if (!isActivtyForeGround) {
                // Closing from the background needs all four checks to pass: a non-null context, a
                // non-null weak reference, a referent that is a PasswordActivity, and
                // Utils.isSleepState returning true.
                if (context == null || contextWeakReference == null || !(contextWeakReference.get() instanceof PasswordActivity) || !Utils.isSleepState(context)) {
                    return;
                }
            }
            // In the foreground the page closes with result code 1 with no checks; c is only
            // logged.
            closePage(1);
        } catch (Exception e) {
            // Any exception is logged and the page stays open.
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }
}
