/*
 * Shows a fixed toast asking the user to turn on Bluetooth.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun MPESCPrinterHelper.showTurnOnBluetooth() {
    QMessage.showToast("Please turn on Bluetooth.")
}
