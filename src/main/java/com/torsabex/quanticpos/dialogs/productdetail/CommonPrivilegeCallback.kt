/*
 * When the confirmation listener fires positive, it opens the manager pin pad for the given
 * privilege and type, and a CommonPrivilegePinListener passes the PIN result on to the Boolean
 * callback.
 */
package com.torsabex.quanticpos.dialogs.productdetail

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.managers.MPDialogManager

class CommonPrivilegeCallback(private val priv: String, private val privType: Int
    ,private val callback: ((isAllowed: Boolean) -> Unit) ) : CommonListeners {
    override fun onPositive() {
        MPDialogManager.showManagerPinPadDialog(priv, privType,CommonPrivilegePinListener(callback))
    }
}
