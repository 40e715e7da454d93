/*
 * Forwards the message string unchanged to QMessage.showToast, adding no formatting.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

private suspend fun MPZebraPrinterHelper.showToastMessage(message: String) {
    QMessage.showToast(message)
}
