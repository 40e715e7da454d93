/*
 * Toasts that Bluetooth permission is needed, then reports failure via completion(false).
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun showBluetoothPermissionRequired(completion: (Boolean) -> Unit) {
    QMessage.showToast("Bluetooth permission required.")
    completion(false)
}
