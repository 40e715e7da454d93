/*
 * On a positive answer, opens the manager PIN pad under the "addItemAccess" key and passes only
 * the UPC on to UpcManagerPinListener.
 */
package com.torsabex.quanticpos.views.inventory

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.managers.MPDialogManager

class PerformManagerPinScenarioListener(val upc: String) : CommonListeners {
    override fun onPositive() {
        MPDialogManager.showManagerPinPadDialog("addItemAccess", 0, UpcManagerPinListener(upc) )
    }
}
