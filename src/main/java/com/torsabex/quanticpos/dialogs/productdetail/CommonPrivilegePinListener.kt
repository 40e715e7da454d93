/*
 * Turns a manager PIN result into one Boolean callback: true when the role is allowed and false
 * when it is not.
 */
package com.torsabex.quanticpos.dialogs.productdetail

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class CommonPrivilegePinListener (private val callback: ((isAllowed: Boolean) -> Unit) ) : ManagerPinListener {
    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        callback.invoke(true)
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        callback.invoke(false)
        // Only the refused path shows a message here; on the allowed path all feedback is left to
        // the callback.
        QMessage.showToast(R.string.you_dont_have_permission_to_give_access_of_this_process.localizedString())
    }
}
