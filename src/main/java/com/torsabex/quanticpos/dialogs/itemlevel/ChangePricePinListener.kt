/*
 * Receives the outcome of a manager PIN check for a price change. On approval it asks the
 * item-level dialog to validate the change-price popup; on refusal it shows a localized
 * no-permission toast.
 */
package com.torsabex.quanticpos.dialogs.itemlevel

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class ChangePricePinListener(private var dialogView: MPItemLevelDialogView) : ManagerPinListener {

    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        dialogView?.validateChangePricePopup()
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
    }
}
