/*
 * Lists SNBC printers attached over USB. It creates the USB interfaces on first use and reads the
 * USB manager's device map. For each device it switches to the main dispatcher and adds a display
 * record and a peripheral record keyed by the device's serial number.
 */
package com.torsabex.quanticpos.dialogs.printer.scan

import POSAPI.POSUSBAPI

import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPPrinterScanDM

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MPPrinterScanDialog.scanAMPPrinterUsingUSB() {
    // Both interfaces are built only while the state interface is null, so later scans reuse those
    // from the first call.
    if (interfaceStateSNBCUsb == null) {
        interfaceSNBCUsb = POSUSBAPI(MPUtility.topActivity)
        interfaceStateSNBCUsb = POSUSBAPI(MPUtility.topActivity)
    }
    val listDevice = mutableListOf<String>()
    // Returns without changes when no manager is available, or when no devices are attached.
    val snbcPrinterUsbManager = interfaceSNBCUsb?.mUsbManager ?: return

    val deviceList = snbcPrinterUsbManager.deviceList
    if (deviceList.isNullOrEmpty()) return

    deviceList.values.forEach { usbDevice ->
        if (usbDevice == null) return@forEach
        // withContext suspends until each block ends, so devices are added and the list refreshed
        // one after another.
        withContext(Dispatchers.Main) {
            var deviceName: String = usbDevice.deviceName
            val serialNumber = usbDevice.serialNumber
            if (!serialNumber.isNullOrEmpty()) {
                deviceName = serialNumber
            }
            // The serial number serves as the address. A device without one is skipped, though its
            // name still goes into listDevice.
            val ip = usbDevice.serialNumber
            val model: String = usbDevice.deviceName
            if (!ip.isNullOrEmpty()) {
                if (peripheralList.none { it.ip == ip }) {
                    val snbcPrinterScanDM = MPPrinterScanDM()
                    val snbcPeripheral = CBPeripheral()
                    snbcPrinterScanDM.ipAddress = ip
                    snbcPrinterScanDM.model = model
                    snbcPeripheral.peripheralName = "printer"
                    snbcPeripheral.ip = ip
                    snbcPeripheral.networkType = contentView.currentConnectionMode.rawValue.toCapsWords()
                    snbcPeripheral.macAddress = ""
                    snbcPeripheral.model = model
                    snbcPeripheral.brand = MPPrinterType.SNBC.rawValue.toUpper()
                    peripheralList.add(snbcPeripheral)
                    peripheralDMList.add(snbcPrinterScanDM)
                    contentView.updateList(peripheralDMList)
                }
            }

            listDevice.add(deviceName)
        }
    }

}
