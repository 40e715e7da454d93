/*
 * On a positive answer, opens the manager PIN pad under the "addItemAccess" key and passes all
 * four constructor values to AddingItemManagerPinListener, which acts once the PIN is checked.
 */
package com.torsabex.quanticpos.views.inventory

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.cbmodels.CBItem

class AddingItemCommonListener(val isFromScanner: Boolean, val inventoryView: MPInventoryView, val upc: String, val item: CBItem) : CommonListeners {
    override fun onPositive() {
        MPDialogManager.showManagerPinPadDialog("addItemAccess", 0, AddingItemManagerPinListener(isFromScanner, inventoryView, upc, item) )
    }
}
