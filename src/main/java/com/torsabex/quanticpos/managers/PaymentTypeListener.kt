/*
 * Ignores the positive callback; any other callback keeps the interface's default.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners

internal class PaymentTypeListener : CommonListeners {
    override fun onPositive() {
    }
}
