/*
 * Acts on the result of a manager PIN check that guards guest-count entry for a table. An allowed
 * result opens the guest-count popup for the stored layout and model. A refused result only shows
 * a permission toast.
 */
package com.torsabex.quanticpos.views.servicearea.listing

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPServiceAreaSelectedModel
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout

class ValidateGuestCountManagerPinListener(var view: MPServiceAreaOrderFragmentView, var tableLayout: CBTableLayout, var model: MPServiceAreaSelectedModel) : ManagerPinListener
{
    // The role association is ignored, so every allowed result leads to the same popup.
    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation?)
    {
        view.showGuestCountPopup(tableLayout,model)
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation?)
    {
        QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
    }
}
