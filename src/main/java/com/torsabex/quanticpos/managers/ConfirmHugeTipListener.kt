/*
 * Turns the positive and negative callbacks into one completion call, with true and false
 * respectively.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners

class ConfirmHugeTipListener(
    private val completion: (Boolean) -> Unit,
) : CommonListeners {

    override fun onPositive() {
        completion(true)
    }

    override fun onNegative() {
        completion(false)
    }
}
