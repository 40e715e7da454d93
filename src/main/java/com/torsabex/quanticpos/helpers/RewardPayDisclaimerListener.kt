/*
 * Adapts a CommonListeners prompt to a lambda, passing true on positive and false on negative.
 */
package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.callbacks.CommonListeners

class RewardPayDisclaimerListener(private val callback: (Boolean) -> Unit) : CommonListeners {
    override fun onPositive() {
        callback(true)
    }
    
    override fun onNegative() {
        callback(false)
    }
}
