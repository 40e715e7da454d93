/*
 * Adds a Wi-Fi SNBC printer reported by discovery to the dialog's peripheral lists, keyed by its
 * IP address, then refreshes the content view.
 */
package com.torsabex.quanticpos.dialogs.printer.scan

import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPPrinterScanDM

internal fun MPPrinterScanDialog.addSnbcWifiPrinter(
    peripheralIP: String?,
    peripheralName: String?,
    peripheralMacAddress: String?
) {
    // Nothing is added for a null or empty IP, or for an IP already in peripheralList, so a
    // printer reported twice appears once.
    if (!peripheralIP.isNullOrEmpty()) {
        if (!peripheralList.any { it.ip == peripheralIP }) {
            val peripheralDM = MPPrinterScanDM()
            val peripheral = CBPeripheral()
            peripheralDM.ipAddress = peripheralIP
            // A null name or MAC becomes an empty string, so model and macAddress are never null
            // here.
            peripheralDM.model = peripheralName.orEmpty()
            peripheral.peripheralName = "printer"
            peripheral.ip = peripheralIP
            peripheral.networkType = contentView.currentConnectionMode.rawValue.toCapsWords()
            peripheral.macAddress = peripheralMacAddress.orEmpty()
            peripheral.model = peripheralName.orEmpty()
            peripheral.brand = MPPrinterType.SNBC.rawValue.toUpper()
            peripheralList.add(peripheral)
            peripheralDMList.add(peripheralDM)
            contentView.updateList(peripheralDMList)
        }
    }
}
