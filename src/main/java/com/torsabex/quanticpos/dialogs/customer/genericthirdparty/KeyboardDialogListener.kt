/*
 * Closing the keyboard dialog hides the keyboard and sends keyboardCancelled with an empty value.
 */
package com.torsabex.quanticpos.dialogs.customer.genericthirdparty

import com.torsabex.quanticpos.cds.MPCDSCommonTopBar

class KeyboardDialogListener(private val view: MPGenricTpcView) :
    MPCDSCommonTopBar.MPCommonTopBarDialogListener {

    override fun onCloseDialog() {
        view.hideCDSAlphaNumericKeyboard()

        view.sendNativeEvent(
            mapOf(
                "action" to "keyboardCancelled",
                "value" to emptyMap<String, Any>()
            )
        )
    }

    override fun onSaveClicked() {
        // Save acts like pressing enter on the keypad, and is ignored when no keypad is set.
        view.alphaNumericKeyPad?.onEnterClicked()
    }
}
