/*
 * Turns a positive confirmation into a request for a manager PIN to validate clock-in.
 */
package com.torsabex.quanticpos.dialogs.clockinout

import com.torsabex.quanticpos.callbacks.CommonListeners

class ClockInCommonListener(private val dialogView: MPClockInOutDialogView): CommonListeners {
    override fun onPositive() {
        dialogView.askManagerPinForValidateClockIn()
    }
}
