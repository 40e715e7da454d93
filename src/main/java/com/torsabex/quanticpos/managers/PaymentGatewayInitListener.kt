/*
 * Confirmation listener whose positive action deliberately does nothing.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners

class PaymentGatewayInitListener : CommonListeners{
    override fun onPositive() {
        // No action is required
    }
}
