/*
 * Holds an EBT card number as plain text, capped at 19 characters, and kept out of autofill. It
 * counts as valid when empty or at least 10 characters long, and shows the card-number-required
 * message otherwise; CardForm calls isValid only when the EBT field is required.
 */
package com.jalvonor.valorsdk.cardForm.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.braintreepayments.cardform.view.ErrorEditText;
import com.jalvonor.valorsdk.R;
import com.jalvonor.valorvp500sdk.AppLogger;

public class EBTCardEditText extends ErrorEditText implements TextWatcher {

    public EBTCardEditText(Context context) {
        super(context);
        init();
    }

    public EBTCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EBTCardEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_TEXT);
        setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        // With the 10-character minimum in isValid, any accepted non-empty entry has 10 to 19
        // characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public String getErrorMessage() {
        // isValid also uses this message as the error for a too-short entry.
        return getContext().getString(R.string.bt_card_number_required);
    }

    @Override
    public boolean isValid() {
        AppLogger logger = new AppLogger();
        logger.logDebug("", "Validate----->");
        // Null or empty text passes without setting an error; for example, 7 characters fails and
        // 12 passes.
        if (getText() != null && getText().toString().length() > 0) {
            int cardNoLength = getText().toString().length();
            // Non-empty card numbers must have at least 10 characters
            if (cardNoLength < 10) {
                setError(getErrorMessage());
                return false;
            }
        }
        return true;
    }
}
