package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence

/** Marks the items of a printed sequence as sent to the kitchen. */
internal class MPLyntekPrinterHelperMakeItemSend(private val sequence: MPPrintQueueSequence) {
    suspend operator fun invoke() {
        // The whole sequence is passed to MPPrinterManager, which does the work; this wrapper adds
        // no checks.
        MPPrinterManager.makeItemSendToKitchenFromPrintingResponse(sequence)
    }
}
