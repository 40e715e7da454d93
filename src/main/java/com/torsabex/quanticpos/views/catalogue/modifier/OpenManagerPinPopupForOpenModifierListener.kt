/*
 * Connects a manager PIN check to the open modifier flow: it keeps the modifier list view and the
 * chosen cell, then on the PIN result either opens that cell's price popup or shows a localized
 * permission toast.
 */
package com.torsabex.quanticpos.views.catalogue.modifier

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.datamodels.MPModifierCollectionCellDM

class OpenManagerPinPopupForOpenModifierListener(
    private val view: MPSmallModifierListView,
    private val model: MPModifierCollectionCellDM
): ManagerPinListener {

    /**
     * Opens the view's open modifier price popup for the cell captured at construction.
     */
    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        view.showOpenModifierPricePopup(model)
    }

    /**
     * On refusal only a toast is shown; the view and the cell are not touched.
     */
    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_add_open_modifier))
    }
}
