package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence
import com.torsabex.quanticpos.printer.MPFailedPrintManager

/**
 * Reports an L100-over-USB kitchen print failure: writes the kitchen print audit
 * log, updates the failed print records with the error and shows it as a toast.
 */
internal fun reportL100UsbPrintFailure(
    job: MPPrinterObject,
    errorMsg: String,
    failed: MPLinkedList<MPPrintQueueSequence>
) {
    // The audit log is written first, with the raw error stored under the key errorMessage.
    MPDeviceLogManager.createAuditLogsForKitchenPrint(hashMapOf("errorMessage" to errorMsg), job)
    // The same message goes to the failed print records, so they match the toast.
    MPFailedPrintManager.updateFailedPrintErrorWithFailedID(failed, errorMsg, 129, true)
    QMessage.showToast(errorMsg)
}
