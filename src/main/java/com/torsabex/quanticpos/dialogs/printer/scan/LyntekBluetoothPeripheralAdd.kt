/*
 * Builds a Lyntek Bluetooth printer entry from a found device's name and MAC address, adds it to
 * the scan dialog's lists, and then redraws the list. Each call handles one device.
 */
package com.torsabex.quanticpos.dialogs.printer.scan

import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPPrinterScanDM

internal class LyntekBluetoothPeripheralAdd(
    private val dialog: MPPrinterScanDialog,
    private val deviceName: String,
    private val macAddress: String
) {
    operator fun invoke() {
        val peripheral = CBPeripheral().apply {
            peripheralName = deviceName
            // The MAC address also fills ip, macAddress and target, so every address field of this
            // entry holds the MAC.
            ip = this@LyntekBluetoothPeripheralAdd.macAddress
            networkType =
                dialog.contentView.currentConnectionMode.rawValue.toCapsWords()
            this.macAddress = this@LyntekBluetoothPeripheralAdd.macAddress
            model = deviceName
            target = this@LyntekBluetoothPeripheralAdd.macAddress
            brand = MPPrinterType.LYNTEK.rawValue.toUpper()
        }

        val dm = MPPrinterScanDM().apply {
            ipAddress = this@LyntekBluetoothPeripheralAdd.macAddress
            model = deviceName
        }
        // Each call adds one entry to both lists in the same order, but the view is redrawn only
        // from the display model list.
        dialog.peripheralDMList.add(dm)
        dialog.peripheralList.add(peripheral)
        dialog.contentView.updateList(dialog.peripheralDMList)
    }
}
