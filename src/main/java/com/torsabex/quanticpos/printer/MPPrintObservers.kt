package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.MPLinkedList
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence

/**
 * Where a printer helper reports the outcome of its jobs: a printed job marks its items as sent to
 * the kitchen, failed jobs are recorded as failed prints for the failed-print list.
 */
object MPPrintObservers {

    fun emitSuccessMessage(sequence: MPPrintQueueSequence) {
        MPPrinterManager.makeItemSendToKitchenFromPrintingResponse(sequence)
    }

    fun emitErrorMessage(sequences: MPLinkedList<MPPrintQueueSequence>) {
        val name = sequences.head?.value?.printer?.peripheralName ?: ""
        MPFailedPrintManager.updateFailedPrintErrorWithFailedID(sequences, "$name ${com.torsabex.quanticpos.helpers.localizedString(com.torsabex.quanticpos.R.string.failed_to_print)}.".trim(), 129)
    }
}
