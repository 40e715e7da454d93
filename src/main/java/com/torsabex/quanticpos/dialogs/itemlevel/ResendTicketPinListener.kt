/*
 * Receives the outcome of a manager PIN check for resending a ticket. Approval passes the stored
 * resend status back to the item-level dialog's resend routine, and refusal shows a localized
 * no-permission toast.
 */
package com.torsabex.quanticpos.dialogs.itemlevel

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class ResendTicketPinListener(val dialogView: MPItemLevelDialogView, val resendStatus: Int) : ManagerPinListener {
    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        dialogView.doCodeToResendTicket(resendStatus)
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
    }
}
