/*
 * Toasts that Bluetooth is unsupported here, then reports failure via completion(false).
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun showBluetoothNotSupported(completion: (Boolean) -> Unit) {
    QMessage.showToast("Bluetooth not supported on this device.")
    completion(false)
}
