/*
 * Walks the devices reported by the SNBC USB interface's manager and passes each one to
 * addSnbcUsbPrinter on the main thread.
 */
package com.torsabex.quanticpos.dialogs.printer.scan

import POSAPI.POSUSBAPI

import com.torsabex.quanticpos.helpers.MPUtility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MPPrinterScanDialog.scanSnbcUsbPrinters() {
    // Both interfaces are created once, while the state one is still null.
    if (interfaceStateSNBCUsb == null) {
        interfaceSNBCUsb = POSUSBAPI(MPUtility.topActivity)
        interfaceStateSNBCUsb = POSUSBAPI(MPUtility.topActivity)
    }
    val selectionList = arrayListOf<String>()
    interfaceSNBCUsb?.mUsbManager?.deviceList?.takeIf { it.isNotEmpty() }?.values?.forEach {
        it?.let {
            // Adding a device updates the content view, hence Dispatchers.Main.
            withContext(Dispatchers.Main) {
                addSnbcUsbPrinter(it, selectionList)
            }
        }
    }
}
