package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.managers.MPPrinterManager

/**
 * Marks the printed items as sent to the kitchen from the printing response of the
 * queue's current printer object.
 */
internal fun sendPrintResponseToKitchen(ctx: MPPrinterQueue) {
    // A null printer object passes null on to the manager.
    MPPrinterManager.makeItemSendToKitchenFromPrintingResponse(ctx.printerObject?.toMPPrintQueueSequence())
}
