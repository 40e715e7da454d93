/*
 * Edit field that resets the shared Constants.screenInactivity counter to 0 on each text change,
 * whether typed or set in code, and then lets the base class handle it.
 */
package com.torsabex.quanticpos.commonui

import android.content.Context
import androidx.appcompat.widget.AppCompatEditText
import com.torsabex.quanticpos.helpers.Constants

class MPCommonEditText(ctx:Context): AppCompatEditText(ctx) {
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        Constants.screenInactivity = 0
        super.onTextChanged(text, start, lengthBefore, lengthAfter)

    }
}
