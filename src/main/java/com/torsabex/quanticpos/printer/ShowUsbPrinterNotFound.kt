/*
 * Shows a fixed toast telling the user that the USB printer was not found.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun MPESCPrinterHelper.showUsbPrinterNotFound() {
    QMessage.showToast("USB printer not found.")
}
