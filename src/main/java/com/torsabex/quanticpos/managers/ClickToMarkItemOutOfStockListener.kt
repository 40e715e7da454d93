/*
 * Puts marking an item out of stock behind a manager PIN. Confirming opens a PIN pad dialog. Only
 * an allowed result writes the out-of-stock state and then runs the caller's callback. A refusal
 * shows a localized toast instead.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class ClickToMarkItemOutOfStockListener(
    private val itemID: String,
    private val callback: () -> Unit
) : CommonListeners {

    override fun onPositive() {
        MPDialogManager.showManagerPinPadDialog(
            "allowMarkItem86",
            1,
            object : ManagerPinListener {
                override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                    MPItemManager.markItemOutOfStock(itemID, callback)
                }

                // The callback is not run on this branch, so the caller gets no notice when the
                // employee lacks the right.
                override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                    QMessage.showToast(R.string.you_are_not_auth_to_change_out_of_stock.localizedString())
                }
            }
        )
    }
}
