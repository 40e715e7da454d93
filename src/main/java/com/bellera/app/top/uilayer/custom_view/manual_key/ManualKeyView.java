/*
 * Builds a card-entry panel with card number, expiry date, CVV, zip code and street number fields,
 * fed by two on-screen keyboards rather than by the editor actions of the text fields. Each
 * field's focus listener records the focused field in currentEditText and shows the matching
 * keyboard. The keyboard listeners use that value to route typed text, deletes and clears. A
 * "done" key runs onDoneListener, which checks the focused field and moves focus one step along
 * the chain, card number to expiry to CVV to zip to street number. The last step runs
 * validateFields, which checks every field and hands the values to
 * keyDoneListener.onCardValidated. Every key callback calls manualKeyListners, and done does
 * nothing until txnInfo is set, so both are expected to be set before input arrives.
 */
package com.bellera.app.top.uilayer.custom_view.manual_key;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListenerEmail;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardViewEmail;
import com.bellera.app.top.uilayer.interfaces.ManualKeyListners;
import com.bellera.app.top.utility.Utils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The street number field uses qwertyKeyboardView; the other four fields share the numeric
 * keyboardView.
 */
public class ManualKeyView extends FrameLayout {
    private Context context;
    private AppCompatImageView cardTypeImage;
    private TextInputLayout cNumberTil, expiryDateTil, cvvTil, zipCodeTil, streetNoTil;
    private TextInputEditText cNumberEdt, expiryDateEdt, cvvEdt, zipCodeEdt, streetNoEdt;
    private KeyboardView keyboardView;
    private Animation editTextAnimation;
    /**
     * The values of these five constants are stored in currentEditText and matched with string
     * equality in the switch statements below.
     */
    private final String C_NUMBER = "C_NUMBER";
    private final String EXPIRY_DATE = "EXPIRY_DATE";
    private final String CVV_NUMBER = "CVV_NUMBER";
    private final String ZIP_CODE = "ZIP_CODE";
    private final String STREET_NUMBER = "STREET_NUMBER";
    private KeyboardViewEmail qwertyKeyboardView;
    /**
     * Set to one of the five constants when a field gains focus and to null when it loses focus,
     * so null means key input has no target field.
     */
    private String currentEditText = null;
    private KeyDoneListener keyDoneListener = null;
    private ManualKeyListners manualKeyListners = null;
    /**
     * Passed to onDoneListener on every done key; while it is null the done key does nothing.
     */
    private TransactionInfo txnInfo;


    /**
     * Notified on every key, done, delete and clear callback, and on onKeyUp.
     */
    public void setManualKeyListners(ManualKeyListners manualKeyListners) {
        this.manualKeyListners = manualKeyListners;
    }

    /**
     * Receives the final card data from validateData; validateFields does nothing while it is
     * null.
     */
    public void setKeyDoneListener(KeyDoneListener keyDoneListener) {
        this.keyDoneListener = keyDoneListener;
    }

    /**
     * Supplies the CVV and AVS flags read by validateCVVNumber, validateZipcode and
     * validateStreet.
     */
    public void setTxnInfo(TransactionInfo txnInfo) {
        this.txnInfo = txnInfo;
    }

    /**
     * Each constructor keeps the context, which flipAnimateCardImage later casts to Activity, then
     * inflates the layout.
     */
    public ManualKeyView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ManualKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ManualKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * The layout must be inflated into this view before initViews runs, because every findViewById
     * lookup there depends on it.
     */
    private void init() {
        inflate(getContext(), R.layout.view_manual_key, this);
        initViews();
    }

    private void initViews() {
        cardTypeImage = findViewById(R.id.ace_cardTypeImage);
        cNumberTil = findViewById(R.id.ace_cNumberTil);
        cNumberEdt = findViewById(R.id.ace_cNumberEdt);
        expiryDateTil = findViewById(R.id.ace_expiryDateTil);
        expiryDateEdt = findViewById(R.id.ace_expiryDateEdt);
        cvvTil = findViewById(R.id.ace_cvvTil);
        cvvEdt = findViewById(R.id.ace_cvvEdt);
        zipCodeTil = findViewById(R.id.ace_zipCodeTil);
        zipCodeEdt = findViewById(R.id.ace_zipCodeEdt);
        streetNoTil = findViewById(R.id.ace_streetNoTil);
        streetNoEdt = findViewById(R.id.ace_streetNoEdt);
        keyboardView = findViewById(R.id.ace_keyboardView);
        qwertyKeyboardView = findViewById(R.id.ace_quertykeyboardView);

        // When the transaction type is 3 or gift mode is on, only the card number field stays
        // visible, and onDoneListener and validateFields skip the checks on the hidden fields.
        if (BaseActivity.getTransactionType() == 3 || BaseActivity.isGiftMode()) {
            expiryDateTil.setVisibility(GONE);
            expiryDateEdt.setVisibility(GONE);
            cvvEdt.setVisibility(GONE);
            cvvTil.setVisibility(GONE);
            streetNoEdt.setVisibility(GONE);
            streetNoTil.setVisibility(GONE);
            zipCodeEdt.setVisibility(GONE);
            zipCodeTil.setVisibility(GONE);
        }

        // The 23-character limit allows 19 digits plus the spaces that formatStrWithSpaces inserts
        // after every group of four, for example 4+4+4+4+3 digits with 4 spaces, which is 23.
        Utils.disableKeyBoard(cNumberEdt);
        setEditTextMaxLength(23, cNumberEdt);
        setEditTextMaxLength(5, zipCodeEdt);
        Utils.disableKeyBoard(expiryDateEdt);
        Utils.disableKeyBoard(cvvEdt);
        Utils.disableKeyBoard(zipCodeEdt);
        Utils.disableKeyBoard(streetNoEdt);

        // Loaded once here and replayed on whichever field gains focus.
        editTextAnimation = AnimationUtils.loadAnimation(context, R.anim.editext_anim);
        initKeyBoard();
        initEditTextFocusListener();
        initEditTextTextWatcher();

        // Removing any editor action listener leaves the keyboards' onDone as the only way to
        // trigger onDoneListener.
        cNumberEdt.setOnEditorActionListener(null);
        expiryDateEdt.setOnEditorActionListener(null);
        cvvEdt.setOnEditorActionListener(null);
        zipCodeEdt.setOnEditorActionListener(null);
        streetNoEdt.setOnEditorActionListener(null);
    }

    /**
     * Runs the default handling and logs the key, then returns false so the event is not marked as
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        Utils.logPrint('I', "down:::keyCode::::" + keyCode);
        return false;
    }

    /**
     * Each key release notifies manualKeyListners before the release is logged.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        manualKeyListners.onManualKeyListners();
        Utils.logPrint('I', "up:::keyCode::::" + keyCode);
        return false;
    }


    private void initEditTextFocusListener() {

        // Unlike the other fields, the card number runs its keyboard switch on both focus gain and
        // loss. Its expiry and CVV layouts are hidden while it has focus and shown again when it
        // loses focus.
        cNumberEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideExpiryDateAndCVV(hasFocus);
                if (hasFocus == false) {
                    cNumberEdt.clearFocus();
                }
                keyboardView.setVisibility(VISIBLE);
                qwertyKeyboardView.setVisibility(GONE);
                Utils.logPrint('I',"hasFocus:::" + hasFocus);

                currentEditText = hasFocus ? C_NUMBER : null;
                if (hasFocus) {
                    initKeyEventListener(cNumberEdt);
                    cNumberEdt.startAnimation(editTextAnimation);
                }
            }
        });

        // The expiry, CVV and zip listeners act only on focus gain; a loss only clears
        // currentEditText.
        expiryDateEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentEditText = hasFocus ? EXPIRY_DATE : null;
                if (hasFocus) {
                    keyboardView.setVisibility(VISIBLE);
                    qwertyKeyboardView.setVisibility(GONE);
                    initKeyEventListener(expiryDateEdt);
                    expiryDateEdt.startAnimation(editTextAnimation);
                }
            }
        });

        cvvEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentEditText = hasFocus ? CVV_NUMBER : null;
                if (hasFocus) {
                    keyboardView.setVisibility(VISIBLE);
                    qwertyKeyboardView.setVisibility(GONE);
                    initKeyEventListener(cvvEdt);
                    cvvEdt.startAnimation(editTextAnimation);
                }
            }
        });

        zipCodeEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentEditText = hasFocus ? ZIP_CODE : null;
                if (hasFocus) {
                    keyboardView.setVisibility(VISIBLE);
                    qwertyKeyboardView.setVisibility(GONE);
                    initKeyEventListener(zipCodeEdt);
                    zipCodeEdt.startAnimation(editTextAnimation);
                }
            }
        });

        // Street number is the one field that swaps to the qwerty keyboard and hides the numeric
        // one.
        streetNoEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentEditText = hasFocus ? STREET_NUMBER : null;
                if (hasFocus) {
                    keyboardView.setVisibility(GONE);
                    qwertyKeyboardView.setVisibility(VISIBLE);
                    initKeyEventListener(streetNoEdt);
                    streetNoEdt.startAnimation(editTextAnimation);
                }
            }
        });
    }

    /**
     * true hides the expiry and CVV layouts and false shows them; the inner edit texts are not
     * touched here.
     */
    private void hideExpiryDateAndCVV(boolean state) {
        expiryDateTil.setVisibility(state ? GONE : View.VISIBLE);
        cvvTil.setVisibility(state ? GONE : View.VISIBLE);
    }

    private void initEditTextTextWatcher() {
        // Each touch first gets the default handling, then the caret is forced to the end.
        // Returning true stops any further touch handling, so the caret can never be left in the
        // middle of the text.
        cNumberEdt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cNumberEdt.onTouchEvent(event); // default handler
                cNumberEdt.setSelection(cNumberEdt.getText().length()); // set cursor
                return true; // consume touch event
            }
        });
        expiryDateEdt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                expiryDateEdt.onTouchEvent(event); // default handler
                expiryDateEdt.setSelection(expiryDateEdt.getText().length()); // set cursor
                return true; // consume touch event
            }
        });
        cNumberEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Strips all spaces and regroups the digits in fours. The field is rewritten only when
            // the result differs, so the setText call that re-enters this watcher finds equal text
            // and stops. For example, typing 5 after "1234" gives "12345", which becomes "1234 5".
            // The saved caret at 5 then lands just after the new space at index 4, and the
            // single-character insert check (before 0, count 1) moves it on to 6.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Puts the caret at the end of the changed text, so the selection that
                // editTextSetContentMemorizeSelection saves is the end position.
                makeSelectionAtEnd();
                String s1 = formatStrWithSpaces(s.toString().replaceAll(" ", ""));
                if (!s.toString().equals(s1)) {
                    editTextSetContentMemorizeSelection(cNumberEdt, s1);
                    if (before == 0 && count == 1) {
                        if (s1.charAt(cNumberEdt.getSelectionEnd() - 1) == ' ') {
                            cNumberEdt.setSelection(cNumberEdt.getSelectionEnd() + 1);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        expiryDateEdt.addTextChangedListener(new TextWatcher() {

            // The caret always moves to the end. When the text reaches three characters without a
            // slash, a "/" is inserted before the last character, so "123" becomes "12/3". The
            // setText call re-enters this watcher with four characters, so no second insert
            // happens.
            public void afterTextChanged(Editable s) {
                expiryDateEdt.setSelection(expiryDateEdt.getText().length());
                if (s.toString().length() == 3 && !s.toString().contains("/")) {
                    String st = new StringBuilder(expiryDateEdt.getText().toString()).insert(s.length() - 1, "/").toString();
                    expiryDateEdt.setText(st);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });
    }

    private void makeSelectionAtEnd() {
        cNumberEdt.setSelection(cNumberEdt.getText().length());
    }

    /**
     * Saves the selection, replaces the text, then clamps start and end into the range 0 to the
     * new length before restoring them. For example, a saved selection of 7 with new content of
     * length 5 becomes 5, and a negative value becomes 0.
     */
    public static void editTextSetContentMemorizeSelection(TextInputEditText EditText, CharSequence newContent) {
        int start = EditText.getSelectionStart(),
                end = EditText.getSelectionEnd();
        EditText.setText(newContent.toString());
        if (start > newContent.toString().length()) {
            start = newContent.toString().length();
        }
        if (start < 0) start = 0;
        if (end > newContent.toString().length()) {
            end = newContent.toString().length();
        }
        if (end < 0) end = 0;
        EditText.setSelection(start, end);
    }

    /**
     * Adds a space before every character whose index is a non-zero multiple of four, so
     * "1234567890" becomes "1234 5678 90". An empty input returns an empty string, and spaces
     * already in the input are kept and counted.
     */
    public static String formatStrWithSpaces(final CharSequence can) {
        final StringBuilder str = new StringBuilder();
        for (int i = 0; i < can.length(); i++) {
            if (i != 0 && i % 4 == 0) {
                str.append(' ');
            }
            str.append(can.charAt(i));
        }
        return str.toString();
    }


    /**
     * Digits arrive through append, so the card number and expiry watchers and the length filters
     * also apply to keyboard input. Routing happens only when
     * Utils.checkStringValue(currentEditText) passes; otherwise the key is dropped after the
     * listener is notified.
     */
    private void initKeyBoard() {
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String value) {
                manualKeyListners.onManualKeyListners();
                if (Utils.checkStringValue(currentEditText)) {
                    switch (currentEditText) {
                        case C_NUMBER:
                            cNumberEdt.append(value);
                            break;
                        case EXPIRY_DATE:
                            expiryDateEdt.append(value);
                            break;
                        case CVV_NUMBER:
                            cvvEdt.append(value);
                            break;
                        case ZIP_CODE:
                            zipCodeEdt.append(value);
                            break;
                        case STREET_NUMBER:
                            streetNoEdt.append(value);
                            break;
                    }
                }
            }

            @Override
            public void onDone() {
                manualKeyListners.onManualKeyListners();
                onDoneListener(txnInfo);
            }

            // There is no STREET_NUMBER case in the delete and clear handlers; the street field's
            // delete and clear come from qwertyKeyboardView's listener.
            @Override
            public void onDeleteText() {
                manualKeyListners.onManualKeyListners();
                if (Utils.checkStringValue(currentEditText)) {
                    switch (currentEditText) {
                        case C_NUMBER:
                            Utils.deleteEditTxtValue(cNumberEdt);
                            break;
                        case EXPIRY_DATE:
                            Utils.deleteEditTxtValue(expiryDateEdt);
                            break;
                        case CVV_NUMBER:
                            Utils.deleteEditTxtValue(cvvEdt);
                            break;
                        case ZIP_CODE:
                            Utils.deleteEditTxtValue(zipCodeEdt);
                            break;
                    }
                }
            }

            @Override
            public void onClearAll() {
                manualKeyListners.onManualKeyListners();
                if (Utils.checkStringValue(currentEditText)) {
                    switch (currentEditText) {
                        case C_NUMBER:
                            cNumberEdt.setText("");
                            break;
                        case EXPIRY_DATE:
                            expiryDateEdt.setText("");
                            break;
                        case CVV_NUMBER:
                            cvvEdt.setText("");
                            break;
                        case ZIP_CODE:
                            zipCodeEdt.setText("");
                            break;
                    }
                }
            }
        });
        // Writes to streetNoEdt whatever currentEditText holds, because this keyboard is shown
        // only when the street field gains focus.
        qwertyKeyboardView.setKeyBoardListener(new KeyBoardListenerEmail() {
            @Override
            public void onTyping(String value) {
                manualKeyListners.onManualKeyListners();

                Utils.logPrint( 'E',"qwertyKeyboardView");
                streetNoEdt.append(value);
            }

            @Override
            public void onDeleteText() {
                manualKeyListners.onManualKeyListners();
                Utils.deleteEditTxtValue(streetNoEdt);
            }

            @Override
            public void onClearAll() {
                manualKeyListners.onManualKeyListners();
                streetNoEdt.setText("");
            }

            @Override
            public void onDone() {
                manualKeyListners.onManualKeyListners();
                onDoneListener(txnInfo);
            }
        });
    }

    /**
     * Only the focused field is checked, and focus moves one step only when that check passes, so
     * the user must press done once per field. Zip has no check at this step, and in type 3 or
     * gift mode the expiry and CVV steps move on without checking. Any exception is logged and
     * leaves focus where it was.
     */
    public void onDoneListener(TransactionInfo txnInfo) {
            try {
            manualKeyListners.onManualKeyListners();
            if(txnInfo != null) {
                if (Utils.checkStringValue(currentEditText)) {
                    switch (currentEditText) {
                        case C_NUMBER:
                            if (validatecNumber()) {
                                Utils.logPrint('I',"validatecNumber:::");
                                // In type 3 or gift mode the other fields are hidden, so a valid
                                // card number goes straight to the full validation.
                                if (BaseActivity.getTransactionType() != 3 && !BaseActivity.isGiftMode()) {
                                    expiryDateEdt.requestFocus();
                                } else {
                                    validateFields(txnInfo);
                                }
                            }
                            break;
                        case EXPIRY_DATE:
                            if (BaseActivity.getTransactionType() != 3 && !BaseActivity.isGiftMode()) {
                                if (validateExpiryDate()) {
                                    Utils.logPrint('I',"validateExpiryDate:::");
                                    cvvEdt.requestFocus();
                                }
                            } else {
                                Utils.logPrint('I',"no ExpiryDate:::");
                                cvvEdt.requestFocus();
                            }
                            break;
                        case CVV_NUMBER:
                            if (BaseActivity.getTransactionType() != 3 && !BaseActivity.isGiftMode()) {
                                if (validateCVVNumber(txnInfo)) {
                                    Utils.logPrint('I',"validateCVVNumber:::");
                                    zipCodeEdt.requestFocus();
                                }
                            } else {
                                Utils.logPrint('I',"no zipCodeEdt:::");
                                zipCodeEdt.requestFocus();
                            }
                            break;
                        case ZIP_CODE:
                            streetNoEdt.requestFocus();
                            break;
                        // Street number is the last field in the chain, so done here runs the full
                        // check of every field.
                        case STREET_NUMBER:
                            validateFields(txnInfo);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Utils.logPrint('I',"Exception"+e.getLocalizedMessage());
        }
    }

    /**
     * Works on the number with spaces removed. Gift mode accepts 10 to 19 digits and is tested
     * before type 3, which accepts 13 to 19. Otherwise the number must have at most 19 digits and
     * pass Utils.isValidcNumber, and the card type image is updated. On each failure an error is
     * set on cNumberTil.
     */
    private boolean validatecNumber() {
        try {
            String cNumber = getcNumber();
            if (Utils.checkStringValue(cNumber)) {
                if (BaseActivity.isGiftMode() ) {
                    if(cNumber.length() >= 10 && cNumber.length() <= 19){
                        clearErrorEnabled(cNumberTil);
                        return true;
                    }else {
                        String errorText = getResources().getString(R.string.invaild_card);
                        cNumberTil.setError(errorText);
                        return false;
                    }
                } else if (BaseActivity.getTransactionType() == 3) {
                    if (cNumber.length() > 12 && cNumber.length() <= 19) {
                        clearErrorEnabled(cNumberTil);
                        return true;
                    } else {
                        String errorText = getResources().getString(R.string.invaild_card);
                        cNumberTil.setError(errorText);
                        return false;
                    }
                }else {
                    // A 19-digit number above Long.MAX_VALUE (9223372036854775807) makes parseLong
                    // throw. The catch below then logs it and returns false without setting any
                    // error text.
                    if (cNumber.length() <= 19 && Utils.isValidcNumber(Long.parseLong(cNumber))) {
                        String cardType = Utils.getCardType(cNumber);
                        setCardTypeImage(cardType);
                        clearErrorEnabled(cNumberTil);
                        return true;
                    } else {
                        String errorText = getResources().getString(R.string.invaild_card);
                        cNumberTil.setError(errorText);
                        return false;
                    }
                }
            } else {
                String errorText = getResources().getString(R.string.enter_card_no);
                cNumberTil.setError(errorText);
                return false;
            }

        } catch (Exception ex) {
            Utils.logPrint('I',"validate exception "+ex.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Filling the field and requesting focus fires the card number focus listener, so the numeric
     * keyboard shows and the expiry and CVV layouts are hidden. The hint tells the user whether
     * the number is for a new card or an old one.
     */
    public void setCardEntryField(String cNumber,boolean isNewCard){
        cNumberEdt.setText(cNumber);
        cNumberEdt.requestFocus();
        if(isNewCard) {
            String errorText = getResources().getString(R.string.new_card);
            cNumberTil.setHint(errorText);
        }else {
            String errorText = getResources().getString(R.string.old_card);
            cNumberTil.setHint(errorText);
        }
    }

    /**
     * Checks only the shape: exactly five characters that include a "/", as in "12/25".
     */
    private boolean validateExpiryDate() {
        String expiryDate = getExpiryDate();
        if (Utils.checkStringValue(expiryDate) && expiryDate.length() == 5 && expiryDate.contains("/")) {
            clearErrorEnabled(expiryDateTil);
            return true;
        } else {
            expiryDateTil.setError("MM/YY");
            return false;
        }
    }

    /**
     * CVV is required only when getMCVV equals "1", ignoring case, and then must be 3 or 4
     * characters. For any other flag, or a null txnInfo, an empty CVV passes.
     */
    private boolean validateCVVNumber(TransactionInfo txnInfo) {
        String cvv = getCVVNumber();
        if (txnInfo != null && txnInfo.getMCVV() != null && txnInfo.getMCVV().equalsIgnoreCase("1")) {
            if (Utils.checkStringValue(cvv) && cvv.length() >= 3 && cvv.length() <= 4) {
                clearErrorEnabled(cvvTil);
                return true;
            } else {
                cvvTil.setError("CVV");
                return false;
            }
        }
        return true;
    }

    /**
     * AVS "1" or "3" makes the zip code required; validateStreet requires street number for "2" or
     * "3", so "3" requires both.
     */
    private boolean validateZipcode(TransactionInfo txnInfo) {
        String zipcode = getZipCode();
        if (txnInfo != null && txnInfo.getAVS() != null && (txnInfo.getAVS().equalsIgnoreCase("1") || txnInfo.getAVS().equalsIgnoreCase("3"))) {
            if (Utils.checkStringValue(zipcode)) {
                clearErrorEnabled(zipCodeTil);
                return true;
            } else {
                zipCodeTil.setError("Zip Code");
                return false;
            }
        }
        return true;
    }

    private boolean validateStreet(TransactionInfo txnInfo) {
        String streetNo = getStreetNumber();
        if (txnInfo != null && txnInfo.getAVS() != null && (txnInfo.getAVS().equalsIgnoreCase("2") || txnInfo.getAVS().equalsIgnoreCase("3"))) {
            if (Utils.checkStringValue(streetNo)) {
                clearErrorEnabled(streetNoTil);
                return true;
            } else {
                streetNoTil.setError("Street");
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the grouping spaces, so validation and onCardValidated receive digits only.
     */
    private String getcNumber() {
        return cNumberEdt.getText().toString().replaceAll(" ", "");
    }

    private String getExpiryDate() {
        return expiryDateEdt.getText().toString();
    }

    private String getCVVNumber() {
        return cvvEdt.getText().toString();
    }

    private String getZipCode() {
        return zipCodeEdt.getText().toString();
    }

    private String getStreetNumber() {
        return streetNoEdt.getText().toString();
    }

    /**
     * Turning errors off removes the error text shown by setError; layouts with errors already off
     * are left as they are.
     */
    private void clearErrorEnabled(TextInputLayout textInputLayout) {
        if (textInputLayout.isErrorEnabled()) {
            textInputLayout.setErrorEnabled(false);
        }
    }

    private void setCardTypeImage(String cardType) {
        flipAnimateCardImage(cardType);
    }

    /**
     * Replaces all existing filters with a single length filter, so any earlier filters on the
     * field are dropped.
     */
    private void setEditTextMaxLength(int max, TextInputEditText textInputEditText) {
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(max);
        textInputEditText.setFilters(fArray);
    }

    /**
     * Flips the image by shrinking scaleX from 1 to 0, swapping the drawable when the shrink ends,
     * then growing it from 0 back to 1.
     */
    private void flipAnimateCardImage(String cardType) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(cardTypeImage, "scaleX", 1f, 0f);
        final ObjectAnimator oa2 = ObjectAnimator.ofFloat(cardTypeImage, "scaleX", 0f, 1f);
        animator.setInterpolator(new DecelerateInterpolator());
        oa2.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // If the context is not an Activity, the cast throws and the exception is logged.
                // The grow animation still starts, so the old image reappears.
                try {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cardTypeImage.setImageDrawable(ContextCompat.getDrawable(context, Utils.getCardTypeImageDrawable(cardType)));
                        }
                    });
                } catch (Exception ex) {
                    Utils.logPrint('I',Utils.stackTraceToString(ex));
                }
                oa2.start();
            }
        });
        animator.start();
    }

    /**
     * Returns silently when no listener is set or the card number fails. The checks short-circuit,
     * so only the first failing field shows an error. In type 3 or gift mode only the card number
     * is checked.
     */
    public void validateFields(TransactionInfo txnInfo) {
        if (keyDoneListener != null && validatecNumber()) {
            if (BaseActivity.getTransactionType() != 3 && !BaseActivity.isGiftMode()) {
                if (validateExpiryDate() && validateCVVNumber(txnInfo) && validateZipcode(txnInfo) && validateStreet(txnInfo))
                    validateData();
            } else {
                validateData();
            }
        }
    }

    /**
     * Reads all five fields, including hidden ones, and sends their current text along with the
     * card type derived from the space-free number.
     */
    private void validateData() {
        String cNumber = getcNumber();
        String cardType = Utils.getCardTypeFromcNumber(cNumber);
        String expiryDate = getExpiryDate();
        String cvv = getCVVNumber();
        String zipCode = getZipCode();
        String streetNumber = getStreetNumber();
        keyDoneListener.onCardValidated(cNumber, cardType, expiryDate, cvv, zipCode, streetNumber);
    }

    private void initKeyEventListener(TextInputEditText textInputEditText) {
    }
}
