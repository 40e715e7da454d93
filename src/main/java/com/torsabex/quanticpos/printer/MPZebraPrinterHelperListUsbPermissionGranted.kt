/*
 * Prints currentPrintDataList on the granted device, passing loopCount through to printUSBLabel.
 */
package com.torsabex.quanticpos.printer

import android.hardware.usb.UsbDevice

private suspend fun MPZebraPrinterHelper.onListUsbPermissionGranted(device: UsbDevice) {
    printUSBLabel(currentPrintDataList, device, loopCount)
}
