/*
 * Does the same as sendPrintedItemsToKitchen, but for a queue parameter named ctx.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.managers.MPPrinterManager

fun sendPrintedItemsToKitchenFromContext(ctx: MPPrinterQueue) {
    if (ctx.printerObject != null) {
        MPPrinterManager.makeItemSendToKitchenFromPrintingResponse(ctx.printerObject?.toMPPrintQueueSequence())
    }
}
