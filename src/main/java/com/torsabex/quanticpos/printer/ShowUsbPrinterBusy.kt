/*
 * Shows a fixed toast telling the user that the USB printer is busy.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun MPESCPrinterHelper.showUsbPrinterBusy() {
    QMessage.showToast("USB printer is busy.")
}
