/*
 * Adapts a lambda to the top bar dialog listener, passing each selected payment action to it
 * unchanged.
 */
package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar

class MPCommonFunctionsCashCardOptionsListener(
    private val handler: (MPPaymentAction) -> Unit
) : MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    override fun onSelectOption(action: MPPaymentAction) {
        handler(action)
    }
}
