/*
 * Each time error display is enabled, this layout reads TextInputLayout's private error TextView
 * by reflection, gives the text start gravity and sets full-width layout parameters. If the field
 * is missing or inaccessible, the exception is swallowed and the default view stays.
 */
package com.torsabex.quanticpos.utils

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout

class CustomTextInputLayout : TextInputLayout {

    constructor(context: Context) : super(context)

    override fun setErrorEnabled(enabled: Boolean) {
        super.setErrorEnabled(enabled)
        // The adjustment runs only after super has handled enabling, and disabling skips it.
        if (!enabled) return

        if (!enabled) return

        try {
            // Obtain the error text view
            val errorField = TextInputLayout::class.java!!.getDeclaredField("mErrorView")
            errorField.setAccessible(true)
            var errorView: TextView? = errorField.get(this) as TextView?

            if (errorView != null) {
                // Align the error message to the start
                errorView!!.gravity = Gravity.START

                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = Gravity.END
                errorView!!.layoutParams = layoutParams
            }
        } catch (e: Exception) {
            // Reflection failed; leave the default error view
        }

    }
}
