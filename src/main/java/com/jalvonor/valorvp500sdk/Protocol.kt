package com.jalvonor.valorvp500sdk

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Input hand-over for the custom keyboard. */
object Protocol {
    /** Hides the system keyboard from the field, so the custom keypad shows alone. */
    fun show(context: Context, field: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(field.windowToken, 0)
    }
}
