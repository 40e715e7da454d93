/*
 * Handles PAX gateway callbacks for a gift-card swipe, storing the manage response in shared
 * MPGiftCardManager state before passing it to the completion handler.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.pax.poslink.ManageResponse
import com.pax.poslink.PaymentResponse

class SwipeGiftCardOnPaxListener(private val completionHandler: (ManageResponse) -> Unit): PaxGatewayListener {

    /**
     * Comm errors and cancellation do nothing here, so the completion handler is not called for
     * them.
     */
    override fun onCommError(response: PaymentResponse) { }

    override fun onPaxCancelled() { }

    override fun onPaxManageResponse(response: ManageResponse) {
        MPGiftCardManager.entryType = "swipe"
        MPGiftCardManager.currentGiftCardResponse = response
        completionHandler(response)
    }

}
