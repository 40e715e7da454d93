package com.bellera.app.top.utility;

import android.widget.EditText;

/**
 * Amount watcher of the calculator's amount field; it formats like AmountEntryTxtWatcher.
 */
public class CalculatorAmountTextWatcher extends AmountEntryTxtWatcher {

    public CalculatorAmountTextWatcher(EditText editText) {
        super(editText);
    }
}
