/*
 * On confirmation, asks the kitchen manager to check a manager PIN before sending the ticket in
 * send-and-stay mode, passing the resend status and a fixed label. Declining does nothing.
 */
package com.torsabex.quanticpos.views.home

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.OrderTabSelected
import com.torsabex.quanticpos.managers.MPKitchenManager

class CartScreenSendStayListener constructor(
    private val resendStatus: Int,
): CommonListeners {
    override fun onPositive() {
        MPKitchenManager.validateManagerPinForSendTicket(
            resendStatus, OrderTabSelected.SendAndStay,
            "cartScreenSendStayClickedOFR"
        )
    }

    override fun onNegative() {}

}
