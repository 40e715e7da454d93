/*
 * Reports a print error from a printer status. The manager builds the message from that status,
 * and the message is then audit-logged, recorded against the sequences with ID 129, and shown as a
 * toast.
 */
package com.torsabex.quanticpos.model

import com.epson.epos2.printer.PrinterStatusInfo
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence
import com.torsabex.quanticpos.printer.MPFailedPrintManager

fun reportStatusPrintError(
    printerObject: Pair<Boolean, PrinterStatusInfo?>?,
    queue: MPPrinterQueue,
    currPrintSequences: MPLinkedList<MPPrintQueueSequence>
) {
    // Only the status half of the pair is read, and the Boolean is ignored. A null pair passes
    // null here.
    val errorMessage = MPPrinterManager.makeErrorMessage(printerObject?.second)

    MPDeviceLogManager.createAuditLogsForKitchenPrint(hashMapOf("errorMessage" to errorMessage), queue.printerObject)
    // Unlike the other reporters, true is passed as a fourth argument.
    MPFailedPrintManager.updateFailedPrintErrorWithFailedID(currPrintSequences, errorMessage, 129, true)
    QMessage.showToast(errorMessage)
}
