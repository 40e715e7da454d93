/*
 * Collects a four-digit PIN through four one-character fields, fed by a custom on-screen keyboard
 * or by hardware keys, and returns a result code to the caller. Each digit is appended to
 * pinBuilder, and the field is then masked with "*". Focus then moves on through addKeyBoard,
 * which also rebinds the keyboard listener to the new field. Delete walks back through the fields
 * and trims pinBuilder, and clear-all empties everything. Once all four fields are non-empty, the
 * screen finishes with 200; the back control finishes with 0. When the screen opens, a background
 * task loads a transaction count into txnCount.
 */
package com.bellera.app.top.uilayer.debit;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.util.ArrayList;

public class DebitPinActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Once a digit is entered these fields show only "*", so the digits themselves are kept in
     * pinBuilder.
     */
    private AppCompatEditText editTextPassword1, editTextPassword2, editTextPassword3, editTextPassword4;
    /**
     * The field that keyboard deletes and hardware keys act on; it is assigned only in
     * addKeyBoard.
     */
    private AppCompatEditText focusedEditText;
    private AppCompatTextView textViewAmount;
    private KeyboardView keyboardView;
    /**
     * Starts at 1 and becomes 200 after a successful validateData; onActivityResult passes it on
     * to closePage.
     */
    private int statusCode = 1;
    private LinearLayout backLinear, nextLinear;
    private AppCompatTextView toolBarTitle;


    private DAO dao;
    private int txnCount;
    /**
     * The fields in entry order, used to disable the system keyboard and to clear all of them.
     */
    ArrayList<AppCompatEditText> editTextList = new ArrayList<>();
    /**
     * The digits entered so far, in order; typing 4 then 7 leaves "47".
     */
    StringBuilder pinBuilder = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debit_pin);
        // Must run before setData, because textViewAmount is assigned here.
        initView();
        setData();
        addEditTextChangedListener();
        // Entry starts on the first field, which also binds the on-screen keyboard to it.
        addKeyBoard(editTextPassword1);

        getTxnCountFromDB();
    }

    private void setData() {
        // The amount is shown only when Utils.checkStringValue accepts it; otherwise the layout's
        // own text stays.
        if (Utils.checkStringValue(getSummedAmount())) {
            textViewAmount.setText(getSummedAmount());
        }

    }

    private void initView() {
        dao = AppDatabase.getDatabase(this).dao();
        editTextPassword1 = findViewById(R.id.pass_password_1);
        editTextPassword2 = findViewById(R.id.pass_password_2);
        editTextPassword3 = findViewById(R.id.pass_password_3);
        editTextPassword4 = findViewById(R.id.pass_password_4);
        textViewAmount = findViewById(R.id.textViewAmount);
        keyboardView = findViewById(R.id.entryKeyBoard);
        toolBarTitle = findViewById(R.id.toolBarTitle);
        backLinear = findViewById(R.id.tl_backLinear);
        nextLinear = findViewById(R.id.tl_nextLinear);
        backLinear.setOnClickListener(this);
        nextLinear.setOnClickListener(this);

        editTextList.add(editTextPassword1);
        editTextList.add(editTextPassword2);
        editTextList.add(editTextPassword3);
        editTextList.add(editTextPassword4);
        toolBarTitle.setText(getTransactionTitle());
    }

    private void addEditTextChangedListener() {
        for (AppCompatEditText editText : editTextList) {
            // Only turns off the system keyboard on each field, so input comes from the custom
            // keyboard or hardware keys.
            Utils.disableKeyBoard(editText);
        }
    }

    private void disableSoftKeyboard() {
        Utils.disableKeyBoard(editTextPassword1);
        Utils.disableKeyBoard(editTextPassword2);
        Utils.disableKeyBoard(editTextPassword3);
        Utils.disableKeyBoard(editTextPassword4);
    }

    private void setHardWareKeyBoard(AppCompatEditText editText) {
    }

    /**
     * Focuses the field and replaces the keyboard listener so typed keys go into it. The field is
     * recorded as focusedEditText for delete and hardware-key handling.
     */
    private void addKeyBoard(final AppCompatEditText editText) {
        editText.requestFocus();
        setSoftKeyboard(editText);
        setHardWareKeyBoard(editText);
        focusedEditText = editText;

    }

    /**
     * Fields are matched by view id. Each one is masked and focus moves to the next; the fourth
     * one triggers validation instead of moving on.
     */
    private void setAfterTextChanged(AppCompatEditText editText) {
        if (editTextPassword1.getId() == editText.getId()) {
            setMask(editText);
            addKeyBoard(editTextPassword2);

        } else if (editTextPassword2.getId() == editText.getId()) {
            setMask(editText);
            addKeyBoard(editTextPassword3);

        } else if (editTextPassword3.getId() == editText.getId()) {
            setMask(editText);
            addKeyBoard(editTextPassword4);

        } else if (editTextPassword4.getId() == editText.getId()) {
            setMask(editText);
            validateData();
        }
    }

    private void appendPinBuilder(AppCompatEditText editText, String text) {

        // A filled field is being overwritten, so its previous digit is replaced
        if (editText.getText().toString().length() == 1) {
            // Example: pinBuilder "47" with the focused field already holding a character; typing
            // 9 removes the 7 and appends 9, giving "49".
            if (pinBuilder != null) {
                if (pinBuilder.length() > 0) {
                    pinBuilder.deleteCharAt(pinBuilder.length() - 1);
                }
                pinBuilder.append(text);
            }
        } else {
            pinBuilder.append(text);
        }
    }

    private void setMask(AppCompatEditText editText) {
        // The visible digit is replaced by a mask character, so the PIN cannot be read back from
        // the field.
        editText.setText("*");
    }

    private void setSoftKeyboard(AppCompatEditText editText) {

        // Each call replaces the previous listener, so onTyping always writes into the field
        // passed to the latest addKeyBoard call.
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String key) {
                // This must come before setText, because appendPinBuilder decides between
                // appending and overwriting by whether the field already holds a character.
                appendPinBuilder(editText, key);
                editText.setText("");
                editText.setText(key);
                setAfterTextChanged(editText);

            }

            @Override
            public void onDone() {
                validateData();
            }

            @Override
            public void onDeleteText() {
                // Uses focusedEditText, which addKeyBoard keeps equal to the field this listener
                // was bound to.
                deleteTextFromEditText(focusedEditText);

            }

            @Override
            public void onClearAll() {
                clearTextFromEditText();
            }
        });
    }

    private void validateData() {
        // Completeness is judged from the four fields being non-empty, not from the length of
        // pinBuilder.
        if (!editTextPassword1.getText().toString().isEmpty() && !editTextPassword2.getText().toString().isEmpty() && !editTextPassword3.getText().toString().isEmpty() && !editTextPassword4.getText().toString().isEmpty()) {
            statusCode = 200;
            closePage(200);
        } else {
            Toast.makeText(DebitPinActivity.this, getResources().getString(R.string.please_enter_pin), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Runs the DAO query off the main thread and stores the count in txnCount; nothing is done
     * when it completes.
     */
    public void getTxnCountFromDB() {
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                txnCount = dao.getTxnCount();
                return "";
            }

            @Override
            public void onPostExecute(Object object) {
            }
        }.execute();
    }

    /**
     * Empties all fields and the PIN, then puts focus and the keyboard back on the first field.
     */
    private void clearTextFromEditText() {
        for (AppCompatEditText editText : editTextList) {
            editText.setText("");
        }
        if (pinBuilder.length() > 0) {
            pinBuilder.delete(0, pinBuilder.length());
        }
        addKeyBoard(editTextPassword1);

    }

    private void deleteTextFromEditText(AppCompatEditText editText) {
        int id = editText.getId();
        if (id == R.id.pass_password_4) {
            // Must run before the field is cleared, because it only trims pinBuilder when the
            // field still holds a character. Example: after typing 4 and 7, focus is on an empty
            // field 3. The first delete removes nothing and moves focus to field 2, and a second
            // delete leaves "4".
            removePinBuilder(editText);
            editText.setText("");
            addKeyBoard(editTextPassword3);

        } else if (id == R.id.pass_password_3) {
            removePinBuilder(editText);
            editText.setText("");
            addKeyBoard(editTextPassword2);

        } else if (id == R.id.pass_password_2) {
            removePinBuilder(editText);
            editText.setText("");
            addKeyBoard(editTextPassword1);

        } else if (id == R.id.pass_password_1) {
            // On the first field the digit is removed but focus stays there.
            removePinBuilder(editText);
            editText.setText("");
        }
    }

    /**
     * Drops the last stored digit only when the field holds exactly one character; empty fields
     * leave pinBuilder unchanged.
     */
    private void removePinBuilder(EditText editText) {

        if (editText.getText().toString().length() == 1) {
            if (pinBuilder != null && pinBuilder.length() > 0) {
                pinBuilder.deleteCharAt(pinBuilder.length() - 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 2, a result of 0 or 1 both close this screen with the current
        // statusCode.
        if (requestCode == 2) {
            if (resultCode == 0) {
                closePage(statusCode);
            } else if (resultCode == 1) {
                closePage(statusCode);
            }
        }
    }

    /**
     * Hardware keys: ENTER validates, DEL deletes, and BACK closes with 0. A digit key records the
     * digit, masks the focused field and moves focus on.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        Utils.logPrint('I', "keyCode:::" + keyCode);

        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            validateData();

        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteTextFromEditText(focusedEditText);

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage(0);
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // The focused field has already taken the key itself, so the digit is appended.
            pinBuilder.append(keyCode - KeyEvent.KEYCODE_0);
            // Subtracting KEYCODE_0 gives the digit's value, for example KEYCODE_7 gives 7. The
            // field is then masked and focus advances exactly as for the on-screen keyboard.
            setAfterTextChanged(focusedEditText);
        }

        // The event is still passed to the superclass for every key, including BACK after
        // closePage.
        return super.onKeyUp(keyCode, event);
    }

    private void closePage(int statusCode) {
        // The status code becomes the activity result, with an empty Intent as the data.
        setResult(statusCode, new Intent());
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Next runs validation; the back control returns result 0 without checking the PIN.
        if (id == R.id.tl_nextLinear) {
            validateData();
        } else if (id == R.id.tl_backLinear) {
            closePage(0);
        }

    }
}
