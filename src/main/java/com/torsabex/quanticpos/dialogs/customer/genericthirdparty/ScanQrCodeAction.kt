/*
 * Opens the camera scan dialog and sends the scanned barcode back as a scanQrCode event, under
 * value.appClientID.
 */
package com.torsabex.quanticpos.dialogs.customer.genericthirdparty

import com.torsabex.quanticpos.managers.MPDialogManager

class ScanQrCodeAction(private val view: MPGenricTpcView) {

    fun run() {
        MPDialogManager.showCameraScanDialog(view.ctx, { barcode: String ->
            view.sendNativeEvent(
                mapOf(
                    "action" to "scanQrCode",
                    "value" to mapOf("appClientID" to barcode)
                )
            )
        })
    }
}
