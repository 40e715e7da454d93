/*
 * Handles one Epson discovery result like the Zebra path. Results without an IP address, or with
 * an address already in the display list, are dropped. Otherwise paired display and peripheral
 * records are built from the device info and appended, and the list is refreshed.
 */
package com.torsabex.quanticpos.dialogs.printer.scan

import com.epson.epos2.discovery.DeviceInfo
import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPPrinterScanDM

internal fun MPPrinterScanDialog.onDiscovery(info: DeviceInfo?) {
    val printerIP = info?.ipAddress
    if (printerIP.isNullOrEmpty().not()) {
        if (peripheralDMList.none { it.ipAddress == info?.ipAddress }) {
            val epsonPrinterScanDM = MPPrinterScanDM()
            // Each missing device field falls back to an empty string.
            epsonPrinterScanDM.ipAddress = info?.ipAddress ?: ""
            epsonPrinterScanDM.model = info?.deviceName ?: ""
            val epsonPeripheral = CBPeripheral()
            epsonPeripheral.peripheralName = "printer"
            epsonPeripheral.ip = info?.ipAddress ?: ""
            // Unlike the Zebra path, every Epson result takes its network type from the dialog's
            // current connection mode.
            epsonPeripheral.networkType = contentView.currentConnectionMode.rawValue.toCapsWords()
            epsonPeripheral.macAddress = info?.macAddress ?: ""
            epsonPeripheral.model = info?.deviceName ?: ""
            epsonPeripheral.target = info?.target ?: ""
            epsonPeripheral.brand = MPPrinterType.EPSON.rawValue.toUpper()
            peripheralList.add(epsonPeripheral)
            peripheralDMList.add(epsonPrinterScanDM)
            contentView.updateList(peripheralDMList, isClear = true)
        }
    }
}
