/*
 * When the alphanumeric keyboard submits text, hides the keyboard and sends a keyboardResult event
 * whose value.text holds the entered string.
 */
package com.torsabex.quanticpos.dialogs.customer.genericthirdparty

import com.torsabex.quanticpos.callbacks.AmountListener

class KeyboardAmountListener(private val view: MPGenricTpcView) : AmountListener {

    override fun onAlphaNumericEnter(str: String) {
        view.hideCDSAlphaNumericKeyboard()
        view.sendNativeEvent(
            mapOf(
                "action" to "keyboardResult",
                "value" to mapOf("text" to str)
            )
        )
    }
}
