/*
 * Reports whether a message shown on the PAX terminal completed: a manage response reports true,
 * and a cancellation or communication error reports false.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.pax.poslink.ManageResponse
import com.pax.poslink.PaymentResponse

class ShowMessagePaxCdsListener(private val handler: (Boolean) -> Unit) : PaxGatewayListener {
    override fun onPaxManageResponse(response: ManageResponse) {
        handler(true)
        // The manager's listener is cleared after each outcome, only once the handler has run.
        MPPaxHelperManager.paxListner = null
    }

    override fun onPaxCancelled() {
        handler(false)
        MPPaxHelperManager.paxListner = null
    }

    override fun onCommError(response: PaymentResponse) {
        handler(false)
        MPPaxHelperManager.paxListner = null
    }
}
