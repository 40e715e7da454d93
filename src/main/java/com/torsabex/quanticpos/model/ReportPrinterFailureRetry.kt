/*
 * Reports a failed print in the same steps as reportPrinterFailure. It builds a named message,
 * writes a kitchen-print audit log, marks the sequences failed with ID 129, and shows a toast.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence
import com.torsabex.quanticpos.printer.MPFailedPrintManager

fun reportPrinterFailureRetry(queue: MPPrinterQueue, currPrintSequences: MPLinkedList<MPPrintQueueSequence>) {
    // A null printer object, printer or peripheral name gives the localized generic label, so the
    // message is never left without a subject.
    val printerName = queue.printerObject?.printer?.peripheralName ?: localizedString(R.string.the_printer)
    val errorMessage = "$printerName ${localizedString(R.string.failed_to_print)}."
    MPDeviceLogManager.createAuditLogsForKitchenPrint(hashMapOf("errorMessage" to errorMessage), queue.printerObject)
    MPFailedPrintManager.updateFailedPrintErrorWithFailedID(currPrintSequences, errorMessage, 129)
    QMessage.showToast(errorMessage)
}
