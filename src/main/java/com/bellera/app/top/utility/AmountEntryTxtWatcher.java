package com.bellera.app.top.utility;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.bellera.app.top.uilayer.interfaces.AmountEntryListener;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Keeps an amount field in cents form: every change is reduced to its digits and shown as
 * dollars and cents, so typing 1, 2, 5 shows 0.01, 0.12, 1.25 and deleting walks back. The
 * listener hears when the amount leaves zero and when it returns to it.
 */
public class AmountEntryTxtWatcher implements TextWatcher {

    private final EditText editText;
    private AmountEntryListener amountEntryListener;
    /**
     * Number of digits typed since the field was last reset.
     */
    private int subStringCounter = 0;
    private boolean isFormatting = false;
    private boolean wasZero = true;

    public AmountEntryTxtWatcher(EditText editText) {
        this.editText = editText;
    }

    public void setAmountEntryListener(AmountEntryListener listener) {
        this.amountEntryListener = listener;
    }

    public void setSubStringCounterZero() {
        subStringCounter = 0;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isFormatting) {
            return;
        }
        isFormatting = true;
        String digits = s.toString().replaceAll("[^0-9]", "");
        BigDecimal cents = digits.isEmpty() ? BigDecimal.ZERO : new BigDecimal(digits);
        subStringCounter = cents.signum() == 0 ? 0 : cents.toPlainString().length();
        String formatted = String.format(Locale.US, "%.2f", cents.movePointLeft(2));
        if (!formatted.equals(s.toString())) {
            s.replace(0, s.length(), formatted);
        }
        editText.setSelection(editText.getText().length());
        isFormatting = false;

        boolean isZero = cents.signum() == 0;
        if (amountEntryListener != null && isZero != wasZero) {
            if (isZero) {
                amountEntryListener.onAmountCleared();
            } else {
                amountEntryListener.onAmountTypingStarted();
            }
        }
        wasZero = isZero;
    }
}
