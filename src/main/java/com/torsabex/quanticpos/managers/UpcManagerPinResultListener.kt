/*
 * Responds to the manager PIN result for an add-item request tied to a UPC. Approval opens the
 * add-item popup for that UPC. Refusal shows a localized permission toast. Neither outcome reads
 * the role association argument.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class UpcManagerPinResultListener(private val upc: String) : ManagerPinListener {
    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
        MPItemManager.showAddItemPopup(upc)
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
        QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_add_item))
    }

}
