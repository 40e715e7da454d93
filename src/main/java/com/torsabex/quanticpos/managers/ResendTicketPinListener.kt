/*
 * Acts on the result of the manager PIN check for a ticket resend. If allowed, it sends the stored
 * status, tab and source to MPKitchenManager; if refused, it shows a permission toast.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.OrderTabSelected
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

internal class ResendTicketPinListener constructor(
    private val resendStatus: Int,
    private val tabType: OrderTabSelected,
    private val fromSource: String
) : ManagerPinListener {
    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
        // The role association is not used; the resend depends only on the values captured at
        // construction.
        MPKitchenManager.doCodeToResendTicket(
            resendStatus, tabType, fromSource
        )
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
        // Nothing is resent when the check is refused; the user only sees this message.
        QMessage.showToast(R.string.you_dont_have_permission_to_give_access_of_this_process.localizedString())
    }
}
