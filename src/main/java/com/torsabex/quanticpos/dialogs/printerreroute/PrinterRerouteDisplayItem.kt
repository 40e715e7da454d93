/*
 * Holds a failed printer, its backup and the job count for one route card.
 */
package com.torsabex.quanticpos.dialogs.printerreroute

data class PrinterRerouteDisplayItem(
    val originalPrinterName: String,
    val backupPrinterName: String,
    val jobCount: Int = 1
)
