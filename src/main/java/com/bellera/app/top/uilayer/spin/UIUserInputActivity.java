/*
 * Collects one value from the user through on-screen keyboard bottom sheets, then reports it back
 * through LocalSpinConnector. The label, the keyboard shown, the input type and the length or
 * letter filters all come from the static LocalSpinConnector.spinBuffer when the screen is built.
 * While the screen is open, MyThread runs on a single-thread executor, and each on-screen key
 * press restarts it. OK, Enter or a keyboard's Done sends the value if Utils.checkStringValue
 * accepts it, Back sends a cancel error, and MyThread's callBack sends a timeout error. Each of
 * these paths ends with closePage(1).
 */
package com.bellera.app.top.uilayer.spin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UIReprintReceiptActivity;
import com.bellera.app.top.uilayer.custom_view.keyboard.DecimalKeyboardView;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListenerAlpha;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListenerEmail;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardViewAlpha;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardViewEmail;
import com.bellera.app.top.utility.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements MyCallback so the MyThread started here can report back through callBack(count).
 */
public class UIUserInputActivity extends BaseActivity implements MyCallback {

    private AppCompatImageView closeImage;
    private AppCompatButton buttonOk;
    private AppCompatEditText userInputEditText;

    private AppCompatTextView toolBarTitle;
    private LinearLayout nextLayout;

    private TextView userInputLayoutTxt;

    private Context mContext;

    /**
     * The four LinearLayout and BottomSheetBehavior pairs are the keyboard sheets, and the open
     * methods keep only one of them expanded at a time.
     */
    private LinearLayout alphaNumericKeyBoardBottomSheet;
    private LinearLayout alphaKeyBoardBottomSheet;
    private LinearLayout decimalKeyBoardBottomSheet;

    private BottomSheetBehavior alphaNumericKeyBoardSheetBehavior;
    private BottomSheetBehavior decimalKeyBoardSheetBehavior;
    private BottomSheetBehavior alphaKeyBoardSheetBehavior;



    /**
     * Sheet for the plain keyboardView, which is opened for input type "n".
     */
    private LinearLayout keyBoardBottomSheet;
    private BottomSheetBehavior keyBoardSheetBehavior;
    DecimalKeyboardView decimalKeyboardView;
    KeyboardView keyboardView;
    KeyboardViewEmail keyboardViewEmail;
    KeyboardViewAlpha keyboardViewAlpha;

    /**
     * Replaced with a fresh thread and executor on every startScreenTimeOutThread call, so these
     * always point at the most recent pair.
     */
    MyThread th;
    Executor ex;
    /**
     * Written by onResume and onPause and read by callBack, which ignores most callbacks while the
     * screen is not in the foreground.
     */
    private boolean isActivtyForeGround;

    /**
     * Instance used only to send the user-input or error response, while the input settings are
     * read from the static spinBuffer.
     */
    private LocalSpinConnector localSpinConnector = new LocalSpinConnector();

    /**
     * Passed to each new MyThread, and it starts at 0.
     */
    int uiCount=0;

    /**
     * Views and keyboards are set up before the thread starts, so a callBack can never run against
     * unbound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_input);
        initViews();
        startScreenTimeOutThread();
    }

    /**
     * Order matters: initKeyBoardBottomSheet must run before setData, because setData opens a
     * sheet through behaviors fetched there. setUpKeyboard then adds listeners to the views bound
     * above.
     */
    private void initViews() {
        closeImage = findViewById(R.id.vh_close_icon);
        toolBarTitle = findViewById(R.id.vh_toolBarTitle);
        nextLayout = findViewById(R.id.vh_nextLinear);
        buttonOk = findViewById(R.id.buttonOk);
        userInputEditText = findViewById(R.id.userInputText);
        userInputLayoutTxt = findViewById(R.id.userInputLayoutTxt);
        keyBoardBottomSheet= findViewById(R.id.vk_bottomSheetLinear);
        decimalKeyBoardBottomSheet= findViewById(R.id.vk_decimal_bottomSheetLinear);
        alphaNumericKeyBoardBottomSheet= findViewById(R.id.vk_qwerty_bottomSheetLinear);
        alphaKeyBoardBottomSheet= findViewById(R.id.vk_qwerty_letters_bottomSheetLinear);
        keyboardView = findViewById(R.id.vk_bottomSheetKeyBoard);
        decimalKeyboardView = findViewById(R.id.apn_keyBoardView);
        keyboardViewEmail = findViewById(R.id.vk_qwerty_bottomSheetKeyBoard);
        keyboardViewAlpha = findViewById(R.id.vk_qwerty_letters_bottomSheetKeyBoard);



        toolBarTitle.setText(getString(R.string.userinput));
        closeImage.setVisibility(View.GONE);
        nextLayout.setVisibility(View.GONE);
        // Kept so later code can cast it to Activity for LocalSpinConnector and use it for toasts,
        // and it is always this activity.
        mContext = UIUserInputActivity.this;
        initKeyBoardBottomSheet();
        setData();

        setOnClickListeners();
        setUpKeyboard();
        Utils.disableKeyBoard(userInputEditText);
    }


    /**
     * Fetches a BottomSheetBehavior for each sheet layout, and every open and close method depends
     * on these. The attached callbacks do nothing.
     */
    private void initKeyBoardBottomSheet() {


        keyBoardSheetBehavior = BottomSheetBehavior.from(keyBoardBottomSheet);
        decimalKeyBoardSheetBehavior = BottomSheetBehavior.from(decimalKeyBoardBottomSheet);
        alphaNumericKeyBoardSheetBehavior = BottomSheetBehavior.from(alphaNumericKeyBoardBottomSheet);
        alphaKeyBoardSheetBehavior = BottomSheetBehavior.from(alphaKeyBoardBottomSheet);


        keyBoardSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        decimalKeyBoardSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        alphaNumericKeyBoardSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        alphaKeyBoardSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

    }

    /**
     * Expands this sheet only if it is not already expanded, then collapses the other three. For
     * example, switching from the decimal sheet leaves this sheet expanded and the decimal sheet
     * collapsed.
     */
    private void openKeyBoardBottomSheet() {
        if (keyBoardSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            keyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        closeDecimalKeyBoardBottomSheet();
        closeAlphaNumericKeyBoardBottomSheet();
        closeAlphaKeyBoardBottomSheet();
    }
    private void openDecimalKeyBoardBottomSheet() {
        if (decimalKeyBoardSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            decimalKeyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        closeKeyBoardBottomSheet();
        closeAlphaNumericKeyBoardBottomSheet();
        closeAlphaKeyBoardBottomSheet();
    }
    private void openAlphaNumericKeyBoardBottomSheet() {
        if (alphaNumericKeyBoardSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            alphaNumericKeyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        closeKeyBoardBottomSheet();
        closeDecimalKeyBoardBottomSheet();
        closeAlphaKeyBoardBottomSheet();
    }

    private void openAlphaKeyBoardBottomSheet() {
        if (alphaKeyBoardSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            alphaKeyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        closeKeyBoardBottomSheet();
        closeDecimalKeyBoardBottomSheet();
        closeAlphaNumericKeyBoardBottomSheet();
    }

    /**
     * Collapses only an expanded sheet, so a sheet in any other state is left as it is.
     */
    private void closeKeyBoardBottomSheet() {
        if (keyBoardSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            keyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
    private void closeDecimalKeyBoardBottomSheet() {
        if (decimalKeyBoardSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            decimalKeyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
    private void closeAlphaNumericKeyBoardBottomSheet() {
        if (alphaNumericKeyBoardSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            alphaNumericKeyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
    private void closeAlphaKeyBoardBottomSheet() {
        if (alphaKeyBoardSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            alphaKeyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Any exception from validation or sending is logged here and not rethrown, so a failed send
     * leaves the screen open.
     */
    private void setOnClickListeners() {
        buttonOk.setOnClickListener(view -> {
            try {
                validateAndSendUserInputResp();

            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        });
    }

    /**
     * An accepted value is sent and the screen closes with result 1. A rejected value shows a
     * toast and keeps the screen open for another try.
     */
    private void validateAndSendUserInputResp() {

        String inputValue = userInputEditText.getText().toString();
        if (Utils.checkStringValue(inputValue)) {
            localSpinConnector.sendUserInputResp((Activity) mContext, inputValue);
            closePage(1);
        } else {
            Toast.makeText(mContext, getString(R.string.invalid_user_input), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the label, the keyboard and the filters from spinBuffer. An exception at any step,
     * such as a length like "ab" that Integer.parseInt rejects, is logged, and the steps after it
     * are skipped.
     */
    private void setData() {


        try {
            // Uses the supplied title only when the key exists and Utils.checkStringValue accepts
            // it, and otherwise uses the default userinput string.
            if (LocalSpinConnector.spinBuffer.has("userInputTitle") && Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString("userInputTitle"))) {
                Utils.logPrint('I', "userInputTitle--" + LocalSpinConnector.spinBuffer.getString("userInputTitle"));

                userInputLayoutTxt.setText(LocalSpinConnector.spinBuffer.getString("userInputTitle"));
            } else {
                userInputLayoutTxt.setText(getString(R.string.userinput));
            }

            // Runs before the filters are set, so if it throws, the EditText keeps whatever
            // filters it already had.
            openKeyBoardBasedOnInput();


            if (LocalSpinConnector.spinBuffer.has("userInputLength") && Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString("userInputLength"))) {
                Utils.logPrint('I', "userInputLength--" + LocalSpinConnector.spinBuffer.getString("userInputLength"));

                // A value of "10" gives LengthFilter(10), which caps the whole field at 10
                // characters.
                int maxLength = Integer.parseInt(LocalSpinConnector.spinBuffer.getString("userInputLength"));
                InputFilter maxLenFilter = new InputFilter.LengthFilter(maxLength);
                // Type "a" adds a letter-only filter after the length filter. Every other type
                // gets just the length cap.
                if (LocalSpinConnector.spinBuffer.has("userInputType") && LocalSpinConnector.spinBuffer.getString("userInputType").equals("a")) {
                    // Keeps only ASCII letters from the typed text
                    InputFilter filter = new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                            // Rebuilds the inserted text from its ASCII letters alone, and
                            // returning the result replaces the inserted text. Typing "a1b"
                            // inserts "ab", and a single digit inserts "".
                            StringBuilder builder = new StringBuilder();
                            for (int i = start; i < end; i++) {
                                char currentChar = source.charAt(i);

                                if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".contains("" + currentChar)) {
                                    builder.append(currentChar);
                                }
                            }
                            return builder.toString();
                        }
                    };
                    // Filters run in array order, so the length cut is made on the raw inserted
                    // text before non-letters are stripped. With max 3, "ab" present and "1c"
                    // pasted, the length filter keeps "1" and the letter filter then removes it.
                    InputFilter[] inputFilters = new InputFilter[]{maxLenFilter, filter};
                    userInputEditText.setFilters(inputFilters);
                } else
                    userInputEditText.setFilters(new InputFilter[]{maxLenFilter});
            } else {
                // With no usable length in spinBuffer, the field is capped at 50 characters.
                InputFilter maxLenFilter = new InputFilter.LengthFilter(50);
                InputFilter[] inputFilters = new InputFilter[]{maxLenFilter};
                userInputEditText.setFilters(inputFilters);
            }


        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Maps the type code to an input type and a sheet: "n" is numeric, "i" is alphanumeric, "a" is
     * letters and "$n" is decimal. An unknown code opens the alphanumeric sheet without changing
     * the input type. A missing or rejected code sets TYPE_CLASS_TEXT and opens no sheet.
     */
    private void openKeyBoardBasedOnInput() throws Exception {
        if (LocalSpinConnector.spinBuffer.has("userInputType") && Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString("userInputType"))) {
            Utils.logPrint('I', "userInputType--" + LocalSpinConnector.spinBuffer.getString("userInputType"));

            switch (LocalSpinConnector.spinBuffer.getString("userInputType")) {
                case "n":
                    userInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    openKeyBoardBottomSheet();
                    break;
                case "i":
                    userInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    openAlphaNumericKeyBoardBottomSheet();
                    break;
                case "a":
                    userInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    openAlphaKeyBoardBottomSheet();
                    break;
                case "$n":
                    userInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    openDecimalKeyBoardBottomSheet();
                    break;
                default:
                    openAlphaNumericKeyBoardBottomSheet();

            }

        } else {
            userInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Stops the previous thread and executor first, so each restart leaves only the newest
     * MyThread flagged as running. Each call creates a new single-thread executor.
     */
    private void startScreenTimeOutThread() {
        stopScreenTimeOutThread();
        th = new MyThread(this, this, uiCount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('D', "Idle_Screen_Timer startScreenTimeOutThread: UIUserInputActivity ");

    }

    /**
     * The instanceof test is false while ex is null, so calling this before any start is harmless.
     * shutdown stops the executor from taking new tasks but does not interrupt the task already
     * running.
     */
    public void stopScreenTimeOutThread() {
        if (th != null) {
            th.setRunning(false);
        }
        if (ex instanceof ExecutorService) {
            ((ExecutorService) ex).shutdown();
        }
        Utils.logPrint('D', "Idle_Screen_Timer stopScreenTimeOutThread: UIUserInputActivity ");

    }

    /**
     * Handles hardware keys: Back cancels, DEL removes text through Utils.deleteEditTxtValue, and
     * Enter validates. Every key, handled or not, is still passed to super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('E', "keyCode-UIA-" + keyCode);
        Utils.logPrint('E', "event-UIA-" + event);

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back sends the cancel message as an error response before closing, so the other
                // side learns that no value is coming.
                localSpinConnector.sendUserInputErrorResponse((Activity) mContext, getString(R.string.txn_was_canceled));
                closePage(1);
                break;
            case KeyEvent.KEYCODE_DEL:
                if (userInputEditText != null) {
                    Utils.deleteEditTxtValue(userInputEditText);

                }
                break;
            case KeyEvent.KEYCODE_ENTER:
                try {
                    validateAndSendUserInputResp();
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * setResult runs before finish so the caller receives the status. The empty Intent carries no
     * extras, and each call shown here passes 1.
     */
    private void closePage(int status) {
        setResult(status, new Intent());
        finish();
    }

    /**
     * All four keyboards behave the same way. Typing, delete and clear-all restart the thread
     * before changing the text, while Done validates without restarting it.
     */
    private void setUpKeyboard() {


        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String value) {
                startScreenTimeOutThread();

                // append goes through the EditText filters set in setData, so the length cap and
                // the letter-only rule also apply to on-screen keys.
                userInputEditText.append(value);
            }

            @Override
            public void onDone() {
                try {
                    validateAndSendUserInputResp();
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }

            @Override
            public void onDeleteText() {
                startScreenTimeOutThread();

                Utils.deleteEditTxtValue(userInputEditText);
            }

            @Override
            public void onClearAll() {
                startScreenTimeOutThread();

                // Clearing through setText("") counts as activity, so the thread is restarted just
                // as it is for typing.
                userInputEditText.setText("");
            }
        });

        decimalKeyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String value) {
                startScreenTimeOutThread();

                userInputEditText.append(value);
            }

            @Override
            public void onDone() {
                try {
                    validateAndSendUserInputResp();
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }

            @Override
            public void onDeleteText() {
                startScreenTimeOutThread();

                Utils.deleteEditTxtValue(userInputEditText);
            }

            @Override
            public void onClearAll() {
                startScreenTimeOutThread();

                userInputEditText.setText("");
            }
        });


        // The email and letters keyboards use their own listener types but drive the same EditText
        // and the same validation.
        keyboardViewEmail.setKeyBoardListener(new KeyBoardListenerEmail() {
            @Override
            public void onTyping(String value) {
                startScreenTimeOutThread();

                userInputEditText.append(value);
            }

            @Override
            public void onDeleteText() {
                startScreenTimeOutThread();

                Utils.deleteEditTxtValue(userInputEditText);
            }

            @Override
            public void onClearAll() {
                startScreenTimeOutThread();

                userInputEditText.setText("");
            }

            @Override
            public void onDone() {
                try {
                    validateAndSendUserInputResp();
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }
        });

        keyboardViewAlpha.setKeyBoardListener(new KeyBoardListenerAlpha() {
            @Override
            public void onTyping(String value) {
                // Only the letters keyboard logs each typed value before appending it.
                Utils.logPrint('I', "value----" + value);
                startScreenTimeOutThread();

                userInputEditText.append(value);
            }

            @Override
            public void onDeleteText() {
                startScreenTimeOutThread();

                Utils.deleteEditTxtValue(userInputEditText);
            }

            @Override
            public void onClearAll() {
                startScreenTimeOutThread();

                userInputEditText.setText("");
            }

            @Override
            public void onDone() {
                try {
                    validateAndSendUserInputResp();
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }
        });

        // Whenever the field gains focus again, the sheet for the configured input type is shown
        // again.
        userInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        openKeyBoardBasedOnInput();
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        isActivtyForeGround = false;
    }

    /**
     * Stops the thread before the activity is torn down, so the running MyThread has been flagged
     * off before destruction.
     */
    @Override
    protected void onDestroy() {
        stopScreenTimeOutThread();
        super.onDestroy();
    }

    /**
     * In the foreground, any callback sends a timeout error and closes the screen. In the
     * background, it does so only if mContext is set, the reference from getmContext holds a
     * UIUserInputActivity, and Utils.isSleepState(mContext) is true, and otherwise the callback is
     * dropped.
     */
    @Override
    public void callBack(int count) {
        try {
            Utils.logPrint('I', "callback return UI user input" + count);

            WeakReference<Context> tempContext = getmContext();

            if (!isActivtyForeGround) {
                if (mContext == null || tempContext == null || !(tempContext.get() instanceof UIUserInputActivity) || !Utils.isSleepState(mContext)) {
                    return;
                }
            }

            if (localSpinConnector != null)
                localSpinConnector.sendUserInputErrorResponse((Activity) mContext, Utils.getEnStringResource(mContext, R.string.time_out));

            closePage(1);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));

            if (localSpinConnector != null)
                localSpinConnector.sendUserInputErrorResponse((Activity) mContext, Utils.getEnStringResource(mContext, R.string.time_out));

            closePage(1);
        }
    }

}
