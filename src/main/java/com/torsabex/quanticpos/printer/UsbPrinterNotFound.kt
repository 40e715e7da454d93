/*
 * Toasts that no USB printer was found, then calls completion(false).
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun showUsbPrinterNotFound(completion: (Boolean) -> Unit) {
    QMessage.showToast("USB printer not found.")
    completion(false)
}
