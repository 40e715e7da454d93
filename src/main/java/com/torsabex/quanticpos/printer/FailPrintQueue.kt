/*
 * Handles a print failure: when a printer object is given, it writes an audit log entry carrying
 * the message. It then passes the sequences and message to the failed-print manager, and shows the
 * message as a toast.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPLinkedList
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence

internal fun MPESCPrinterHelper.failPrintQueue(
    currentObj: MPPrinterObject?,
    currPrintSequences: MPLinkedList<MPPrintQueueSequence>,
    message: String
) {
    // A null object skips only the audit log; the manager update and toast still run.
    if (currentObj != null)
        MPDeviceLogManager.createAuditLogsForKitchenPrint(hashMapOf("errorMessage" to message), currentObj)

    MPFailedPrintManager.updateFailedPrintErrorWithFailedID(currPrintSequences, message, 129, true)
    QMessage.showToast(message)
}
