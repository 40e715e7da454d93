/*
 * Prints the single currentPrintData on the granted device through printUSBLabel, with no loop
 * count.
 */
package com.torsabex.quanticpos.printer

import android.hardware.usb.UsbDevice

private suspend fun MPZebraPrinterHelper.onUsbPermissionGranted(device: UsbDevice) {
    printUSBLabel(currentPrintData, device)
}
