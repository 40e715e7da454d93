/*
 * Turns one attached USB device into an SNBC printer row. The serial number becomes the
 * peripheral's ip and the row's ipAddress, and the device name becomes the model. Both dialog
 * lists grow together, then the content view is refreshed.
 */
package com.torsabex.quanticpos.dialogs.printer.scan

import android.hardware.usb.UsbDevice

import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPPrinterScanDM

import java.util.ArrayList

internal fun MPPrinterScanDialog.addSnbcUsbPrinter(device: UsbDevice, selectionList: ArrayList<String>) : Boolean{
    // Prefer the serial number as the selection label, fall back to the device name
    var printerIP = device.deviceName
    val serialNumber = device.serialNumber
    if (!serialNumber.isNullOrEmpty()) {
        printerIP = serialNumber
    }
    val printerMac = device.serialNumber
    val printerModel = device.deviceName
    // A device without a serial number never gets a row, but its device name still goes into
    // selectionList.
    if (!printerMac.isNullOrEmpty()) {
        // Rows are keyed by serial number, so repeated scans of the same device do not add
        // duplicates.
        if (!peripheralList.any { it.ip == printerMac }) {
            val peripheralDM = MPPrinterScanDM()
            val peripheral = CBPeripheral()
            peripheralDM.ipAddress = printerMac
            peripheralDM.model = printerModel
            peripheral.peripheralName = "printer"
            peripheral.ip = printerMac
            peripheral.networkType = contentView.currentConnectionMode.rawValue.toCapsWords()
            peripheral.macAddress = ""
            peripheral.model = printerModel
            peripheral.brand = MPPrinterType.SNBC.rawValue.toUpper()
            peripheralList.add(peripheral)
            peripheralDMList.add(peripheralDM)
            contentView.updateList(peripheralDMList)
        }
    }
    // ArrayList.add always returns true, so this always returns true.
    return selectionList.add(printerIP)
}
