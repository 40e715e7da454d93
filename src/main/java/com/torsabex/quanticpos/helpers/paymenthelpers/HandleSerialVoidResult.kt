/*
 * Finishes a serial-port void by logging the outcome and reporting it through completion. When
 * there is an error or no result, it shows a failure to the user and reports an error. Otherwise
 * it passes the raw result to parseCommonResponse, then logs and forwards whatever that returns.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError

fun handleSerialVoidResult(
    error: MPError?,
    resul: HashMap<String, Any>?,
    reqLogObject: HashMap<String, Any?>,
    completion: (Any?, MPError?) -> Unit
) {
    if (error != null || resul == null) {
        // A null error with a null result also lands here, so the generic "Failed." toast replaces
        // the missing message.
        if (error?.displayMessage.isNullOrEmpty()) {
            MPDeviceLogManager.createTransactionResponseLoging(resul, reqLogObject, error = MPError("Failed."))
            QMessage.showToast("Failed.")
        } else {
            MPDeviceLogManager.createTransactionResponseLoging(resul, reqLogObject, error = MPError( error?.displayMessage ?: ""))
            MPDialogManager.showSmallMessageDialog(message = error?.displayMessage ?: "")
        }
        // Falls back to a new error so that this branch never reports (null, null), even when only
        // the result was missing.
        completion(null, error ?: MPError("Failed."))
    } else {
        MPAMPAgentHelper.parseCommonResponse(resul,{ res, err ->
            if (err == null) {
                MPDeviceLogManager.createTransactionResponseLoging(res, reqLogObject, error = null)
            } else {
                MPDeviceLogManager.createTransactionResponseLoging(res, reqLogObject, error = err)
            }
            completion(res, err)
        },null)
    }
    // Runs on both branches once parseCommonResponse returns.
    QMessage.hideLoader()
}
