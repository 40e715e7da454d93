/*
 * Turns dialog button events into one boolean callback: true for positive, false for negative or
 * back.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.CommonListeners

class RetryPromptListener(
    private val callback: (Boolean) -> Unit
) : CommonListeners {
    override fun onPositive() { callback(true) }
    override fun onNegative() { callback(false) }
    override fun onBackClicked() { callback(false) }
}
