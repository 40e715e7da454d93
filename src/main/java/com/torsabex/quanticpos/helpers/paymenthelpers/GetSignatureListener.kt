/*
 * Forwards manage responses to the callback, ignores communication errors and cancellation, and
 * clears the current POSLink after a payment response.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.pax.poslink.ManageResponse
import com.pax.poslink.PaymentResponse

class GetSignatureListener(private val callback: (ManageResponse) -> Unit) : PaxGatewayListener {

    override fun onPaxManageResponse(response: ManageResponse) {
        callback(response)
    }

    /**
     * Left empty, so a communication error never reaches the callback.
     */
    override fun onCommError(response: PaymentResponse) {

    }

    override fun onPaymentResponse(response: Any?) {
        super.onPaymentResponse(response)
        MPPaxHelperManager.setCurrentPOSLink(null)
    }

    override fun onPaxCancelled() {

    }
}
