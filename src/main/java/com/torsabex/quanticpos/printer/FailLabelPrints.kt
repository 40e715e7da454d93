/*
 * Records a failed label print by writing an audit log with the error message, marking the given
 * print queue sequences as failed with that same message, and finally showing the message as a
 * toast.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPLinkedList
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence

internal fun failLabelPrints(
    currentObj: MPPrinterObject?,
    printerObject: MPPrinterObject,
    message: String,
    currPrintSequences: MPLinkedList<MPPrintQueueSequence>,
) {
    // Uses printerObject for the log when no current object is given.
    MPDeviceLogManager.createAuditLogsForKitchenPrint(
        hashMapOf("errorMessage" to message),
        currentObj ?: printerObject
    )
    MPFailedPrintManager.updateFailedPrintErrorWithFailedID(
        currPrintSequences,
        message,
        129,
        true
    )
    QMessage.showToast(message)
}
