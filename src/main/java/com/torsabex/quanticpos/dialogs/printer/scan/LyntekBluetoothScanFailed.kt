/*
 * Shows a toast saying the Lyntek Bluetooth scan failed, then redraws the list with the entries it
 * already holds.
 */
package com.torsabex.quanticpos.dialogs.printer.scan

import com.torsabex.quanticpos.helpers.QMessage

internal class LyntekBluetoothScanFailed(
    private val dialog: MPPrinterScanDialog
) {
    operator fun invoke() {
        QMessage.showToast("Unable to scan Lyntek Bluetooth printers.")
        dialog.contentView.updateList(dialog.peripheralDMList)
    }
}
