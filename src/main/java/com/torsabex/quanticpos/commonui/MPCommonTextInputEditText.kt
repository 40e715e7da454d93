/*
 * Material text input field that resets the shared Constants.screenInactivity counter to 0 on each
 * text change, and then passes the change to the base class.
 */
package com.torsabex.quanticpos.commonui

import android.content.Context
import com.google.android.material.textfield.TextInputEditText
import com.torsabex.quanticpos.helpers.Constants

class MPCommonTextInputEditText(ctx:Context): TextInputEditText(ctx) {
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        Constants.screenInactivity = 0
        super.onTextChanged(text, start, lengthBefore, lengthAfter)

    }
}
