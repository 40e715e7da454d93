/*
 * Hands a print queue sequence to the printer manager's kitchen-send step and returns whatever
 * that call returns.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence

private suspend fun sendKitchenItemsAfterPrint(sequence: MPPrintQueueSequence) =
    MPPrinterManager.makeItemSendToKitchenFromPrintingResponse(sequence)
