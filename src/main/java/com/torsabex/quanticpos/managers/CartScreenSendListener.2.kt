package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.OrderTabSelected

internal class CartScreenSendListener constructor(private val resendStatus: Int) : CommonListeners {
    override fun onPositive() {
        // Confirming does not send directly; sending waits on the manager PIN check.
        MPKitchenManager.validateManagerPinForSendTicket(
            resendStatus, OrderTabSelected.Send, "cartScreenSendClickedKM1"
        )
    }

    /**
     * Declining skips the send and only redirects.
     */
    override fun onNegative() {
        MPKitchenManager.performRedirectionAfterSendWithDelay()
    }
}
