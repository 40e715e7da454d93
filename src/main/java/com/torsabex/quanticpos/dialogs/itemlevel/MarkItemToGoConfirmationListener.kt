/*
 * Handles a three-way to-go prompt. Positive clears the mark from all checked items, mark-to-go
 * marks the given cart IDs, and both then refresh the cart view.
 */
package com.torsabex.quanticpos.dialogs.itemlevel

import com.torsabex.quanticpos.callbacks.ConfirmationListeners
import com.torsabex.quanticpos.managers.MPAddOrderManager

class MarkItemToGoConfirmationListener(val aryCIDs: ArrayList<String>) : ConfirmationListeners {
    override fun onPositive() {
        MPAddOrderManager.removeItemToGo(MPAddOrderManager.dictChecked.keys.toList())
        MPAddOrderManager.updateCurrentOrderCartView()
    }

    override fun onMarkToGo() {
        MPAddOrderManager.markItemToGo(aryCIDs)
        MPAddOrderManager.updateCurrentOrderCartView()
    }

    override fun onNegative() {
    }
}
