/*
 * On confirmation, shows the manager PIN pad and hands it a CashDrawerOpenPinListener bound to the
 * same button, so approval opens the drawer.
 */
package com.torsabex.quanticpos.views.home

import androidx.appcompat.widget.AppCompatTextView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.managers.MPDialogManager

class CashDrawerPinPadListener constructor(
    private val btn: AppCompatTextView
): CommonListeners {
    override fun onPositive() {
        MPDialogManager.showManagerPinPadDialog("cashDrawerEnable", 1, CashDrawerOpenPinListener(btn))
    }

}
