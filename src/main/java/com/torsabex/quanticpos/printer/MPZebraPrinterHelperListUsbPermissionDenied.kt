/*
 * Shows a fixed denial message through showMessage; nothing is printed afterwards.
 */
package com.torsabex.quanticpos.printer

private suspend fun MPZebraPrinterHelper.onListUsbPermissionDenied() {
    showMessage("Zebra USB permission denied")
}
