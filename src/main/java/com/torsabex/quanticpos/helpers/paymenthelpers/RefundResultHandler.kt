/*
 * Finishes a refund by logging its response, showing failures and calling completion. A non-null
 * result with no error goes through validateCommonResponse. A validation error with code "10" also
 * triggers a manual reversal. Any other case is logged as a failure and shown to the user, and
 * completion is not called. The loader is hidden at the end of both branches.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject

internal suspend fun refundResultHandler(e:MPError?,resul:java.util.HashMap<String, Any?>?,reqLogObject:java.util.HashMap<String, Any?>,payReqObject: MPPaymentRequestObject,completion: (result: Any?, error: MPError?) -> Unit){
    if (e == null && resul != null) {
        // The cast assumes the result map holds no null values.
        MPPositiveWeblinkHelper.validateCommonResponse(resul as HashMap<String, Any>, { _, e4 ->
            if (e4 == null)
                MPDeviceLogManager.createTransactionResponseLoging(resul, reqLogObject)
            else
                MPDeviceLogManager.createTransactionResponseLoging(resul, reqLogObject, error = e4)

            // Error code "10" triggers a manual reversal, and completion still receives the result
            // together with the error.
            if (e4?.errorCode == "10") {
                MPPositiveWeblinkHelper.callManualReversalTransaction(payReqObject = payReqObject)
            }

            completion(resul,e4)
        }, null)
    } else {
        // A null error or one with an empty message falls back to a generic "Failed." toast, and
        // no reversal is made even for code "10".
        if (e?.displayMessage.isNullOrEmpty()) {
            MPDeviceLogManager.createTransactionResponseLoging(resul,
                    reqLogObject,
                    error = MPError("Failed."))
            QMessage.showToast(message = "Failed.")
        } else {
            MPDeviceLogManager.createTransactionResponseLoging(resul,
                    reqLogObject,
                    error = MPError(e?.displayMessage ?: ""))
            if (e?.errorCode == "10") {
                MPPositiveWeblinkHelper.callManualReversalTransaction(payReqObject = payReqObject)
            }
            // A dialog shows the error message, unlike the toast used when no message is present.
            MPDialogManager.showSmallMessageDialog(headingMessage = e?.displayMessage ?: "")
        }
    }
    // This runs after either branch, but the validation callback might run after it if that call
    // is asynchronous.
    QMessage.hideLoader()
}
