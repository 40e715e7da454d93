/*
 * Toasts a connection error with the exception message (empty if null), then calls
 * completion(false).
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun showPrinterConnectionError(e: Exception, completion: (Boolean) -> Unit) {
    QMessage.showToast("Printer connection error: ${e.message.orEmpty()}")
    completion(false)
}
