/*
 * Shows a fixed toast saying the USB printer could not be opened.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun MPESCPrinterHelper.showUsbOpenFailed() {
    QMessage.showToast("Unable to open USB printer.")
}
