/*
 * Turns a positive or negative answer from a dialog into one Boolean completion: positive sends
 * true and negative sends false.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.callbacks.CommonListeners

class HugeTipAmountListener internal constructor(private val completion: (Boolean) -> Unit): CommonListeners {
    override fun onPositive() {
        completion(true)
    }

    override fun onNegative() {
        completion(false)
    }
}
