/*
 * Passes the permission-handling exception to showPrintError with a fixed context message.
 */
package com.torsabex.quanticpos.printer

private suspend fun MPZebraPrinterHelper.onListUsbPermissionFailed(e: Exception) {
    showPrintError("Zebra USB permission handling failed", e)
}
