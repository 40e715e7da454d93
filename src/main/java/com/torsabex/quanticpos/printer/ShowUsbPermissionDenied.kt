/*
 * Shows a fixed toast telling the user that USB permission was denied.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun MPESCPrinterHelper.showUsbPermissionDenied() {
    QMessage.showToast("USB permission denied.")
}
