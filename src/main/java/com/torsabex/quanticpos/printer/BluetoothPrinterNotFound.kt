/*
 * Toasts that no paired Bluetooth printer was found, then passes false to completion.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun showBluetoothPrinterNotFound(completion: (Boolean) -> Unit) {
    QMessage.showToast("Bluetooth printer not found. Please pair it first.")
    completion(false)
}
