/*
 * Shows a fixed toast saying the USB printer interface was not found.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun MPESCPrinterHelper.showUsbInterfaceNotFound() {
    QMessage.showToast("USB printer interface not found.")
}
