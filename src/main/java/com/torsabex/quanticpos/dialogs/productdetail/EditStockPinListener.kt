/*
 * Reacts to the outcome of a manager PIN check for editing stock: an approved role makes the
 * product detail dialog open its edit-stock popup, while a refused role only gets a localized
 * no-permission toast.
 */
package com.torsabex.quanticpos.dialogs.productdetail

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class EditStockPinListener(private val dialog: MPFullProductDetailDialog): ManagerPinListener {

    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        dialog.openEditStockPopup()

    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        QMessage.showToast(R.string.you_dont_have_permission_to_give_access_of_this_process.localizedString())
    }
}
