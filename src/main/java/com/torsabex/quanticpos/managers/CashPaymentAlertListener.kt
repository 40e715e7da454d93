/*
 * Turns a prompt's positive or negative choice into a single Boolean completion callback.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners

class CashPaymentAlertListener(private val completion: (Boolean) -> Unit) : CommonListeners {
    override fun onPositive() {
        completion(true)
    }

    override fun onNegative() {
        completion(false)
    }

}
