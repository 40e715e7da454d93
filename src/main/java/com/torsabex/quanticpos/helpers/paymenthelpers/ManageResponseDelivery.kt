/*
 * Passes a manage response straight to the listener, without touching any loaders or dialogs.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.pax.poslink.ManageResponse

internal fun handleApprovedPayment(listener: PaxGatewayListener, response: ManageResponse) {
    listener.onPaxManageResponse(response)
}
