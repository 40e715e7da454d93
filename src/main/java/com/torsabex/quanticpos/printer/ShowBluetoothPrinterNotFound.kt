/*
 * Shows a fixed toast asking the user to pair the Bluetooth printer first.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun MPESCPrinterHelper.showBluetoothPrinterNotFound() {
    QMessage.showToast("Bluetooth printer not found. Please pair it first.")
}
