package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPLinkedList
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence

/** Logs a failed kitchen print, records the failure for the queued sequences and shows the error message. */
internal class MPLyntekPrinterHelperPrintError(private val currentObj: MPPrinterObject, private val message: String, private val currPrintSequences: MPLinkedList<MPPrintQueueSequence>) {
    suspend operator fun invoke() {
        MPDeviceLogManager.createAuditLogsForKitchenPrint(hashMapOf("errorMessage" to message), currentObj)
        // The same message is recorded for the whole currPrintSequences list, with the fixed
        // arguments 129 and true.
        MPFailedPrintManager.updateFailedPrintErrorWithFailedID(currPrintSequences, message, 129, true)
        // The toast comes last, after the audit log and the failure record are written.
        QMessage.showToast(message)
    }
}
