/*
 * Applies the manager PIN outcome to the track-inventory switch of the product detail view. An
 * allowed PIN passes the wanted checked state on to the view's listeners. A denied PIN shows a
 * toast and then, like closing the PIN dialog, silently resets the switch to the item's
 * trackInventory value.
 */
package com.torsabex.quanticpos.dialogs.productdetail

import android.os.Handler
import android.os.Looper
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class TrackInventoryManagerPinListener(private val view: MPFullProductDetailDialogView, private val checked:Boolean):
    ManagerPinListener {
    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        val handler = Handler(Looper.getMainLooper())
        // The change is delivered through the main looper 12 ms after onAllowed returns, not
        // synchronously.
        handler.postDelayed(
            {
                view.listeners.onTrackInventoryValueChanged(checked)
            },
            12
        )
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
        view.switchBtnEnableInventory.tag = "0"
        // With the listener removed, the reset does not count as a user toggle. The tag is "0"
        // only during this reset and null again once switchListnersInventory has restored the
        // listener.
        view.switchBtnEnableInventory.setOnCheckedChangeListener(null)
        view.switchBtnEnableInventory.setChecked(view.cbItem?.trackInventory == 1) // restore the saved state
        view.switchListnersInventory()
        view.switchBtnEnableInventory.tag = null
    }

    override fun onCloseDialog() {
        view.switchBtnEnableInventory.tag = "0"
        view.switchBtnEnableInventory.setOnCheckedChangeListener(null)
        view.switchBtnEnableInventory.setChecked(view.cbItem?.trackInventory == 1) // restore the saved state
        view.switchListnersInventory()
        view.switchBtnEnableInventory.tag = null
    }
}
