/*
 * Forwards each manage response to the supplied callback and ignores communication errors and
 * cancellation.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.pax.poslink.ManageResponse
import com.pax.poslink.PaymentResponse

class DoSignatureListener(
    private val callback: (ManageResponse) -> Unit
) : PaxGatewayListener {

    override fun onPaxManageResponse(response: ManageResponse) {
        callback.invoke(response)
    }

    override fun onCommError(response: PaymentResponse) {}

    override fun onPaxCancelled() {}

    override fun onPaymentResponse(response: Any?) {
        super.onPaymentResponse(response)
        // Runs after the default payment handling and clears the current POSLink held by
        // MPPaxHelperManager.
        MPPaxHelperManager.setCurrentPOSLink(null)
    }
}
