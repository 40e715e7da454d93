/*
 * Handles the manager PIN result for clock-in. An allowed PIN runs the clock-in action on the
 * dialog view, and a refused PIN only shows a permission toast.
 */
package com.torsabex.quanticpos.dialogs.clockinout

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class ClockInManagerPinListener(private val dialogView: MPClockInOutDialogView) : ManagerPinListener {
    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
        dialogView.performClockInAction()
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
        // Neither branch reads the role association argument.
        QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
    }
}
