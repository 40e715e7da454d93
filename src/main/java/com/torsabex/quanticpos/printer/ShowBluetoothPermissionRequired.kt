/*
 * Shows a fixed toast telling the user that Bluetooth permission is required.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun MPESCPrinterHelper.showBluetoothPermissionRequired() {
    QMessage.showToast("Bluetooth permission required.")
}
