/*
 * Acts on the answer to a delete confirmation for the given cart item IDs, then closes the dialog;
 * declining does nothing.
 */
package com.torsabex.quanticpos.dialogs.itemlevel

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPCartDeleteSource
import com.torsabex.quanticpos.managers.MPAddOrderManager

class DeleteConfirmationListener(val aryCartItem: ArrayList<String>, private val dialogView: MPItemLevelDialogView) : CommonListeners {
    override fun onPositive() {
        // Removal uses the current check, the shared checked map and the item-level delete source.
        MPAddOrderManager.removeCartItemListFromOrder(
            aryCartItem,
            MPAddOrderManager.getCurrentCheckID() ?: "",
            MPAddOrderManager.dictChecked, MPCartDeleteSource.ItemLevelDelete
        )
        dialogView.listener.onCloseDialog()
    }

    override fun onNegative() { }
}
