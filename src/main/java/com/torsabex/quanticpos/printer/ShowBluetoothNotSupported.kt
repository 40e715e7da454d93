/*
 * Shows a fixed toast saying this device does not support Bluetooth.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun MPESCPrinterHelper.showBluetoothNotSupported() {
    QMessage.showToast("Bluetooth not supported on this device.")
}
