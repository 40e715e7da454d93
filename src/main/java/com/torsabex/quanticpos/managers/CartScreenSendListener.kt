/*
 * Callback pair for the cart's send action: confirming asks MPKitchenManager to validate a manager
 * PIN before sending the ticket, and declining runs the delayed redirection that follows a send.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.OrderTabSelected

internal class CartScreenSendListener(private val resendStatus: Int, private val fromSource: String = "cartScreenSendClickedKM1") :
    CommonListeners {

    override fun onPositive() {
        // resendStatus and fromSource are passed through unchanged, and fromSource defaults to
        // cartScreenSendClickedKM1.
        MPKitchenManager.validateManagerPinForSendTicket(
            resendStatus,
            OrderTabSelected.Send,
            fromSource
        )
    }

    override fun onNegative() {
        MPKitchenManager.performRedirectionAfterSendWithDelay()
    }

}
