/*
 * Converts a queue's printer object to a sequence for the printer manager, skipping a null object.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.managers.MPPrinterManager

fun sendPrintedItemsToKitchen(queue: MPPrinterQueue) {
    if (queue.printerObject != null) {
        MPPrinterManager.makeItemSendToKitchenFromPrintingResponse(queue.printerObject?.toMPPrintQueueSequence())
    }
}
