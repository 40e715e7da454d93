package com.bellera.app.top.utility;

import android.widget.EditText;

/**
 * Amount watcher of a tip field; it formats like AmountEntryTxtWatcher.
 */
public class TipEntryTxtWatcher extends AmountEntryTxtWatcher {

    public TipEntryTxtWatcher(EditText editText) {
        super(editText);
    }
}
