/*
 * A TextInputEditText whose error getter and setter only delegate to the parent, so it behaves
 * like the base widget.
 */
package com.torsabex.quanticpos.utils

import android.content.Context
import com.google.android.material.textfield.TextInputEditText

class CustomTextInputEditText(ctx: Context) : TextInputEditText(ctx) {

    override fun setError(error: CharSequence?) {
        super.setError(error)
    }

    override fun getError(): CharSequence? {
        return super.getError()
    }
}
