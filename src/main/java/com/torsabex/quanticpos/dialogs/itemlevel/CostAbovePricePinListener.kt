/*
 * Receives the outcome of a manager PIN check for an item whose cost is above its price. Approval
 * hands control back to the item-level dialog's cost-above-price validation, and refusal only
 * shows a localized no-permission toast.
 */
package com.torsabex.quanticpos.dialogs.itemlevel

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class CostAbovePricePinListener(private var dialogView: MPItemLevelDialogView) : ManagerPinListener {

    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        dialogView.validateCostAbovePricePopup()
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
    }
}
