/*
 * Turns one printer reported by the Zebra discovery into scan-dialog entries. A printer without an
 * address, or with an address already listed, is ignored. Otherwise a display record and a
 * peripheral record are appended as a pair and the dialog list is refreshed.
 */
package com.torsabex.quanticpos.dialogs.printer.scan

import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPPrinterScanDM
import com.zebra.sdk.printer.discovery.DiscoveredPrinter
import com.zebra.sdk.printer.discovery.DiscoveredPrinterUsb

internal fun MPPrinterScanDialog.foundPrinter(printer: DiscoveredPrinter?) {
    QMessage.showDebugToast("ZEBRA PRINTER FOUND")
    val printerIP = printer?.address
    if (printerIP.isNullOrEmpty().not()) {
        // Duplicates are judged only by address against the display list, so a repeated report of
        // one printer changes nothing.
        if (peripheralDMList.none { it.ipAddress == printer?.address }) {
            val zebraPrinterScanDM = MPPrinterScanDM()
            zebraPrinterScanDM.ipAddress = printer?.address ?: ""
            zebraPrinterScanDM.model = "ZD410"
            val zebraPeripheral = CBPeripheral()
            zebraPeripheral.peripheralName = "printer"
            zebraPeripheral.ip = printer?.address ?: ""
            // A USB discovery is always labelled USB; any other kind takes the dialog's current
            // connection mode.
            zebraPeripheral.networkType = (if (printer is DiscoveredPrinterUsb) {
                "USB"
            } else {
                contentView.currentConnectionMode.rawValue.toCapsWords()
            })
            zebraPeripheral.macAddress = ""
            zebraPeripheral.model = ""
            zebraPeripheral.target = "ZD410"
            zebraPeripheral.brand = MPPrinterType.ZEBRA.rawValue.toUpper()
            // Both lists grow together, so their entries stay matched by position.
            peripheralList.add(zebraPeripheral)
            peripheralDMList.add(zebraPrinterScanDM)
            contentView.updateList(peripheralDMList, isClear = true)
        }
    }
}
