/*
 * Starts a new order from a fixed preorder once the user confirms, gated by the
 * "allowDeliveryOutOfDeliveryRange" manager setting. When that setting reads exactly 1, the view
 * starts the order at once. Otherwise a manager PIN dialog decides: approval leads to the same
 * view call, and refusal only shows a localized permission toast. The view and preorder are set at
 * construction, so every confirmation reuses the same preorder.
 */
package com.torsabex.quanticpos.views.customers.detail

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBOrder

class ServiceAreaCommonListener(
        private val view: MPCustomerDetailFragmentView,
        private val preOrder: CBOrder) : CommonListeners {

    override fun onPositive() {
        // Only the value 1 skips the PIN; 0 or any other value opens the dialog.
        if (MPEmployeeManager.getManagerIntValueForKey("allowDeliveryOutOfDeliveryRange")==1) {
            this.view.startNewOrderFromPreorder(this.preOrder)
        } else {
            // Without the privilege, a manager PIN is required to start the order
            MPDialogManager.showManagerPinPadDialog(
                    "allowDeliveryOutOfDeliveryRange",
                    1,
                    object: ManagerPinListener {
                        override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                            this@ServiceAreaCommonListener.view.startNewOrderFromPreorder(preOrder)
                        }

                        // The role association is ignored and no order is started on refusal.
                        override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                            QMessage.showToast(R.string.you_dont_have_permission_to_give_access_of_this_process.localizedString())
                        }
                    }
            )
        }

    }
}
