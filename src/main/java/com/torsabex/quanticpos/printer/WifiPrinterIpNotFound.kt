/*
 * Toasts that the printer IP is missing, then calls completion(false).
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun showWifiPrinterIpNotFound(completion: (Boolean) -> Unit) {
    QMessage.showToast("Printer IP not found.")
    completion(false)
}
