/*
 * Receives the outcome of a manager PIN check for moving an item. Approval lets the item-level
 * dialog validate the move; refusal does nothing and shows no toast.
 */
package com.torsabex.quanticpos.dialogs.itemlevel

import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class MoveItemPinListener(private var dialogView: MPItemLevelDialogView) : ManagerPinListener {

    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        dialogView.validateMoveItem()
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
    }
}
