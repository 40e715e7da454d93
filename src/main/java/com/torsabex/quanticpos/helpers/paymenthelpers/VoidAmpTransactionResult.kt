/*
 * Turns the outcome of a void request into a log entry and user feedback. A result with no error
 * is parsed, logged and passed to completion. A failure is logged and shown either as a generic
 * "Failed." toast or as a dialog with the error's message. The loader is hidden at the end,
 * whichever branch ran.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError

suspend fun MPAMPAgentHelper.voidAmpTransactionResult(
    error: MPError?,
    resul: HashMap<String, Any>?,
    reqLogObject: HashMap<String, Any>?,
    completion: (Any?, MPError?) -> Unit
) {
    // The error is tested first, so a non-null resul that comes with an error is treated as a
    // failure.
    if (error == null && resul != null) {

        MPAMPAgentHelper.parseCommonResponse(resul, { result, errorData ->

            if (errorData == null) {
                MPDeviceLogManager.createTransactionResponseLoging(
                    result,
                    reqLogObject,
                    null,
                    null
                )
            } else {
                MPDeviceLogManager.createTransactionResponseLoging(
                    result,
                    reqLogObject,
                    null,
                    errorData
                )
            }

            completion(result, errorData)
        }, null)

    } else if (error?.displayMessage.isNullOrEmpty()) {
        // Reached when the error has no message, including when both error and resul are null.
        MPDeviceLogManager.createTransactionResponseLoging(
            resul,
            reqLogObject,
            null,
            MPError("Failed.")
        )
        QMessage.showToast("Failed.")

    } else {
        MPDeviceLogManager.createTransactionResponseLoging(
            resul,
            reqLogObject,
            null,
            MPError(error?.displayMessage ?: "")
        )
        val alertMsg = error?.displayMessage ?: ""
        MPDialogManager.showSmallMessageDialog(null, null, alertMsg, null, null)
    }
    QMessage.hideLoader()
}
