/*
 * Opens the camera scan dialog and sends the scanned string to the view as a scanQrCode event
 * under appClientID.
 */
package com.torsabex.quanticpos.dialogs.customer.skandata

import com.torsabex.quanticpos.managers.MPDialogManager

class ScanQrCodeLauncher(private val view: MPSkanDataView) {

    fun run() {
        MPDialogManager.showCameraScanDialog(view.ctx, { scannedString: String ->
            val data = mapOf("appClientID" to scannedString)
            view.sendNativeEvent(mapOf("action" to "scanQrCode", "value" to data))
        })
    }
}
