/*
 * On confirmation, opens the manager PIN pad under addItemAccess with a listener carrying this
 * UPC.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners

class UpcManagerPinScenarioListener(private val upc: String) : CommonListeners {
    override fun onPositive() {
        MPDialogManager.showManagerPinPadDialog("addItemAccess", 0, UpcManagerPinResultListener(upc))
    }
}
