/*
 * Shows a Bluetooth-not-enabled toast, then refreshes the list with its current entries.
 */
package com.torsabex.quanticpos.dialogs.printer.scan

import com.torsabex.quanticpos.helpers.QMessage

internal fun MPPrinterScanDialog.scanLyntekPrinterUsingBluetooth() {
    QMessage.showToast("Bluetooth is not enabled.")
    contentView.updateList(peripheralDMList)
}
