/*
 * Gives the open reroute dialog a new item list; does nothing when no dialog is open.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.dialogs.printerreroute.PrinterRerouteDisplayItem

internal fun refreshActiveRerouteDialog(items: List<PrinterRerouteDisplayItem>) {
    MPFailedPrintManager.activeRerouteDialog?.updateItems(items)
}
