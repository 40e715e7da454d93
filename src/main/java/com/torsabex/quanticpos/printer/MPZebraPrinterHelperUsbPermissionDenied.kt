/*
 * Shows a fixed denial message through showMessage; no label is printed afterwards.
 */
package com.torsabex.quanticpos.printer

private suspend fun MPZebraPrinterHelper.onUsbPermissionDenied() {
    showMessage("Zebra USB permission denied")
}
