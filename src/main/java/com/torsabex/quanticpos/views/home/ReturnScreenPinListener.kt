/*
 * Gates the return screen behind a manager PIN: approval opens the return view on the order
 * fragment, and refusal shows a no-permission toast. Its approval callback takes no reason
 * argument.
 */
package com.torsabex.quanticpos.views.home

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class ReturnScreenPinListener(private val fragment: MPOrderFragment) : ManagerPinListener {
    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        fragment.showReturnScreenView()
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
    }
}
