/*
 * Handles the manager PIN result for adding a catalogue item. If the role is allowed,
 * MPItemManager starts the add-item flow for the stored item and view. If it is refused, only a
 * permission toast is shown.
 */
package com.torsabex.quanticpos.views.catalogue.items

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPItemManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBItem

class AddItemPinListener(private val view: MPCatalogueView, private val item: CBItem) :
    ManagerPinListener {

    /**
     * The role association is not read here; only whether onAllowed or onNotAllowed was called
     * matters.
     */
    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        MPItemManager.startClickOfItemToAddItem(view, item, "", null, null)
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_add_item))
    }
}
