/*
 * Shows a toast saying Bluetooth permission is required, then redraws the list with the entries it
 * already holds.
 */
package com.torsabex.quanticpos.dialogs.printer.scan

import com.torsabex.quanticpos.helpers.QMessage

internal class LyntekBluetoothPermissionDenied(
    private val dialog: MPPrinterScanDialog
) {
    operator fun invoke() {
        QMessage.showToast("Bluetooth permission required.")
        dialog.contentView.updateList(dialog.peripheralDMList)
    }
}
