/*
 * Connects a manager PIN check to the mark 86 action: it keeps the modifier list view and the
 * target cell, then on the PIN result either runs the view's mark 86 step for that cell or shows a
 * localized not-authorized toast.
 */
package com.torsabex.quanticpos.views.catalogue.modifier

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.datamodels.MPModifierCollectionCellDM

class PerformManagerPinScenarioForMark86Listener(
    private val view: MPSmallModifierListView,
    private val fromObject: MPModifierCollectionCellDM
) : ManagerPinListener {

    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        // Runs the view's mark 86 code on the cell captured at construction.
        view.doCodeToPerformMark86(fromObject)
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        // On refusal only a toast is shown, and the cell stays as it was.
        QMessage.showToast(localizedString(R.string.you_are_not_auth_to_change_out_of_stock))
    }
}
