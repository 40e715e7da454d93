/*
 * Receives the outcome of a manager PIN check for deleting cart items. Approval lets the
 * item-level dialog validate the items to delete, while refusal only shows a localized
 * no-permission toast and leaves the cart untouched.
 */
package com.torsabex.quanticpos.dialogs.itemlevel

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class DeleteCartItemPinListener(private var dialogView: MPItemLevelDialogView) : ManagerPinListener {

    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        dialogView.validateCartItemToDelete()
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
    }

}
