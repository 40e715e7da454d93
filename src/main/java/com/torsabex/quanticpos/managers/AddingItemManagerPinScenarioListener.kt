/*
 * When the user confirms, this asks for a manager PIN under the addItemAccess key before an item
 * add can proceed.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.model.cbmodels.CBItem

class AddingItemManagerPinScenarioListener(
    private val itm: CBItem,
    private val upcBased: String,
    private val scannedModID: String
) : CommonListeners {
    override fun onPositive() {
        // The result listener carries the item, UPC string and modifier ID forward unchanged.
        MPDialogManager.showManagerPinPadDialog(
            "addItemAccess",
            0,
            AddingItemManagerPinResultListener(itm, upcBased, scannedModID)
        )
    }
}
