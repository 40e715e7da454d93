/*
 * Handles the result of a tip transaction: a result map with no error is parsed, logged against
 * the request log and handed to completion, while any failure is logged and shown to the user. The
 * loader is hidden at the end in every case.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError

fun tipTransactionResult(error: MPError?, resul: HashMap<String, Any>?, reqLogObject: HashMap<String, Any>, completion: ErrorCompletion) {
    // Parsing needs both a null error and a non-null map; any other pair is treated as a failure.
    if (error == null && resul != null) {
        MPAMPAgentHelper.parseCommonResponse(resul,
            completion = { parsed, parseError ->
                if (parseError == null) {
                    MPDeviceLogManager.createTransactionResponseLoging(parsed, reqLogObject, error = null)
                } else {
                    MPDeviceLogManager.createTransactionResponseLoging(parsed, reqLogObject, error = parseError)
                }
                completion(parsed, parseError)
            }, previousRequest = null)
    } else {
        // A missing or empty display message falls back to a generic "Failed." toast instead of a
        // dialog.
        if (error?.displayMessage.isNullOrEmpty()) {
            MPDeviceLogManager.createTransactionResponseLoging(resul, reqLogObject, error = MPError("Failed."))
            QMessage.showToast("Failed.")
        } else {
            MPDeviceLogManager.createTransactionResponseLoging(resul, reqLogObject, error = MPError(error?.displayMessage ?: ""))
            MPDialogManager.showSmallMessageDialog(message = error?.displayMessage ?: "")
        }
    }
    QMessage.hideLoader()
}
