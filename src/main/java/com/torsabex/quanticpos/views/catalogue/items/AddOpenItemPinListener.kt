/*
 * Handles the manager PIN result for adding an open item. If the role is allowed, the item goes
 * straight to the view's cart validation rather than through MPItemManager's add-item flow. If it
 * is refused, an open-item permission toast is shown.
 */
package com.torsabex.quanticpos.views.catalogue.items

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBItem

class AddOpenItemPinListener(
    private val view: MPCatalogueView,
    private val item: CBItem
) : ManagerPinListener {
    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        view.validateAddItemCart(item, null)
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        QMessage.showToast(localizedString(R.string.you_dont_have_persmission_to_add_open_item))
    }
}
