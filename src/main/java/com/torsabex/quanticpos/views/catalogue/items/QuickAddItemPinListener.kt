/*
 * Handles the manager PIN result for a quick item add. If the role is allowed, the view's
 * quick-item popup opens. If it is refused, the same no-permission toast as a normal item add is
 * shown.
 */
package com.torsabex.quanticpos.views.catalogue.items

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class QuickAddItemPinListener(private val view: MPCatalogueView) :
    ManagerPinListener {

    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        view.showAddQuickItemPopup()
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_add_item))
    }
}
