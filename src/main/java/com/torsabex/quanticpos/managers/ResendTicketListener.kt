/*
 * Asks for a manager PIN when the user confirms a ticket resend, and passes its three constructor
 * values unchanged to the PIN listener.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.OrderTabSelected

internal class ResendTicketListener constructor(
    private val resendStatus: Int,
    private val tabType: OrderTabSelected,
    private val fromSource: String
) : CommonListeners {
    override fun onPositive() {
        // The resend does not run here; ResendTicketPinListener decides after the PIN check.
        MPDialogManager.showManagerPinPadDialog(
            "disableResendTicket", 0,
            ResendTicketPinListener(resendStatus, tabType, fromSource) as ManagerPinListener
        )
    }
}
