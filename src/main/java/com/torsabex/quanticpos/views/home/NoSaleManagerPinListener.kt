/*
 * Handles the manager PIN result for a no-sale. Approval passes the entered reason to the order
 * fragment's no-sale confirmation popup. Refusal shows a not-authorized toast and leaves the
 * fragment untouched.
 */
package com.torsabex.quanticpos.views.home

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class NoSaleManagerPinListener(private val fragment: MPOrderFragment) : ManagerPinListener {
    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation, reason: String) {
        fragment.showConfirmationPopupToNoSale(reason)
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        QMessage.showToast(localizedString(R.string.you_are_not_authorized_to_clear_sale))
    }
}
