/*
 * Asks for a manager PIN before table editing is enabled and reports the result through the
 * callback passed in. When the positive action fires, the PIN pad dialog opens. An allowed PIN
 * yields true, while a refused one shows a permission toast and yields false.
 */
package com.torsabex.quanticpos.views.table

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

internal class ManagerPinTableEditingListener(val callback: (isAllowed: Boolean) -> Unit) : CommonListeners
{
    override fun onPositive()
    {
        MPDialogManager.showManagerPinPadDialog("enableTableEditing", 1, object : ManagerPinListener
        {
            override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation)
            {
                callback(true)
            }

            override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation)
            {
                QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
                callback(false)
            }
        })
    }
}
