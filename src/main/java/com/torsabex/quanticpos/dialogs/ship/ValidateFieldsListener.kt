/*
 * Handles the answer to a prompt about a delivery outside the delivery range. A positive answer
 * passes the stored field map to the ship dialog's listener as a delivery order. This happens at
 * once if MPEmployeeManager reports the permission value as 1, and otherwise only after a manager
 * PIN approves it.
 */
package com.torsabex.quanticpos.dialogs.ship

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class ValidateFieldsListener(
    private val view: MPShipDialogView,
    private val model: HashMap<String, Any?>
) : CommonListeners {

    /**
     * Declining sends no callback, so no delivery order is created.
     */
    override fun onNegative() {
    }

    override fun onPositive() {
        // Delivery outside the range needs the employee's own permission or a manager's PIN
        if (MPEmployeeManager.getManagerIntValueForKey("allowDeliveryOutOfDeliveryRange") == 1) {
            view.listener.onCreateDeliveryOrder(model)
        } else {
            // The PIN pad checks the same permission key and needs the value 1.
            MPDialogManager.showManagerPinPadDialog("allowDeliveryOutOfDeliveryRange", 1,
                object : ManagerPinListener {
                    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                        view.listener.onCreateDeliveryOrder(model)
                    }

                    // On refusal a toast is shown and the field map is dropped.
                    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                        QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
                    }
                }
            )
        }
    }

}
