/*
 * Handles the manager PIN result for adding an item by UPC: when allowed, the add-item popup opens
 * for that UPC, and when refused, a permission message is shown as a toast instead.
 */
package com.torsabex.quanticpos.views.inventory

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPItemManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class UpcManagerPinListener(val upc: String) : ManagerPinListener {

    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        MPItemManager.showAddItemPopup(upc)
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_add_item))
    }
}
