/*
 * Records an error of unknown cause: it audit-logs the message, marks the sequences failed and may
 * show a generic toast.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence
import com.torsabex.quanticpos.printer.MPFailedPrintManager

fun reportUnknownPrintError(
    queue: MPPrinterQueue,
    errorMessage: String?,
    currPrintSequences: MPLinkedList<MPPrintQueueSequence>
) {
    // The audit log gets the raw message, even when it is null.
    MPDeviceLogManager.createAuditLogsForKitchenPrint(hashMapOf("errorMessage" to errorMessage), queue.printerObject)
    // A null message is stored as the localized unknown-error text.
    MPFailedPrintManager.updateFailedPrintErrorWithFailedID(currPrintSequences, errorMessage ?: localizedString(R.string.an_unknown_error_has_occurred), 129)
    // Only "*" suppresses the toast, so a null message still shows it.
    if (errorMessage != "*") {
        QMessage.showToast(localizedString(R.string.unknown_error))
    }
}
