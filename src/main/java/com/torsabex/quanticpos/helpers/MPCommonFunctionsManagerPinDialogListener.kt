/*
 * Opens the manager PIN pad for the given privilege and type when the dialog's positive action
 * fires. If the PIN is allowed, the callback runs, and when cls is non-null the order and table
 * are updated first. If it is refused, a toast names the denied action.
 */
package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class MPCommonFunctionsManagerPinDialogListener(
    private val priv: String,
    private val type: Int,
    private val cls: Class<*>?,
    private val callback: () -> Unit,
    private val name: String
) : CommonListeners {
    override
    fun onPositive() {
        MPDialogManager.showManagerPinPadDialog(priv, type,
            object : ManagerPinListener {
                override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
                    // Only whether cls is null matters here; its value is not used otherwise.
                    if (cls != null) {
                        MPCommonFunctions().updateOrderAndTable()
                        callback.invoke()
                    } else {
                        callback.invoke()
                    }
                }

                override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
                    QMessage.showToast("You don't have permission for $name")
                }

            })
    }
}
