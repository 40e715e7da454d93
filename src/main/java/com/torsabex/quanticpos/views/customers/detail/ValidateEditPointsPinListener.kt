/*
 * Handles the result of a manager PIN check for editing loyalty points: approval opens the view's
 * points entry popup, and refusal shows a localized permission toast.
 */
package com.torsabex.quanticpos.views.customers.detail

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class ValidateEditPointsPinListener(
        private var view: MPCustomerDetailFragmentView) : ManagerPinListener {
    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        this.view.showEnterLoyaltyPointsPopup()
    }

    /**
     * The passed role association is unused, and the view is left unchanged.
     */
    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        QMessage.showToast(R.string.you_dont_have_permission_to_give_access_of_this_process.localizedString())

    }
}
