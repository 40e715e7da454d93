/*
 * Acts on the outcome of the manager PIN check for adding an item. When allowed, a scanner-driven
 * request puts the UPC into the inventory entry field, and any other request lets the inventory
 * view's current tab choose a follow-up dialog. A refusal only shows a permission toast.
 */
package com.torsabex.quanticpos.views.inventory

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBItem

class AddingItemManagerPinListener(val isFromScanner: Boolean, val inventoryView: MPInventoryView, val upc: String, val item: CBItem) : ManagerPinListener {

    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        if (isFromScanner) {
            inventoryView.itEnterNumber.editText.setText(upc)
        }
        else {
            // Tab 2 opens the print-label dialog with an empty completion, and tab 1 opens the
            // stock dialog, whose result is saved through the view. Any other tab does nothing.
            if (inventoryView.currentTab == 2) {
                MPDialogManager.showPrintLabelDialog(inventoryView.ctx, item) {

                }
            }
            else if (inventoryView.currentTab == 1) {
                MPDialogManager.showUpdateStockDialog(inventoryView.ctx, item){
                    inventoryView.doCodeToUpdateItemInDatabase(it)
                }
            }
        }
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_add_item))
    }
}
