/*
 * Reads a tip amount entered on the PAX terminal and hands it to the callback as a Double, while
 * cancellation and communication errors do nothing.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.pax.poslink.ManageResponse
import com.pax.poslink.PaymentResponse

class CustomTipPaxListener(private val callback: (Double) -> Unit) : PaxGatewayListener {

    override fun onPaxManageResponse(response: ManageResponse) {
        // The text is divided by 100, so "1550" yields 15.5, and missing text yields 0.0.
        callback.invoke((response.Text?.fromAnyToDouble() ?: 0.0) / 100)
    }

    override fun onPaymentResponse(response: Any?) {
        super.onPaymentResponse(response)
        MPPaxHelperManager.currentPOSLink = null
    }

    override fun onCommError(response: PaymentResponse) {}

    override fun onPaxCancelled() {}

}
