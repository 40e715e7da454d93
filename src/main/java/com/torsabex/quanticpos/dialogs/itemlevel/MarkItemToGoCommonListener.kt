/*
 * On confirmation, clears the to-go mark from every item in the shared checked map and then
 * refreshes the cart view; declining does nothing.
 */
package com.torsabex.quanticpos.dialogs.itemlevel

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.managers.MPAddOrderManager

class MarkItemToGoCommonListener() : CommonListeners {
    override fun onPositive() {
        MPAddOrderManager.removeItemToGo(MPAddOrderManager.dictChecked.keys.toList())
        MPAddOrderManager.updateCurrentOrderCartView()
    }

    override fun onNegative() {
    }
}
