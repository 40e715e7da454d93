/*
 * Turns a yes/no dialog callback into one Boolean completion: positive gives true, negative gives
 * false.
 */
package com.torsabex.quanticpos.dialogs.tipsignature

import com.torsabex.quanticpos.callbacks.CommonListeners

class ConfirmHugeTipAmountListener(private val completion: (result: Boolean) -> Unit) : CommonListeners {
    override fun onPositive() {
        completion(true)
    }

    override fun onNegative() {
        completion(false)
    }
}
