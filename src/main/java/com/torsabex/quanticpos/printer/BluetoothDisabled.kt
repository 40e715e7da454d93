/*
 * Toasts a request to turn on Bluetooth, then calls completion with false.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun showBluetoothDisabled(completion: (Boolean) -> Unit) {
    QMessage.showToast("Please turn on Bluetooth.")
    completion(false)
}
