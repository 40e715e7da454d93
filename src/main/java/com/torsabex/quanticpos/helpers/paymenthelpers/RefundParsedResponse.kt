/*
 * Turns the agent's transaction-result reply for a refund into a logged outcome and user feedback.
 * A usable reply goes through parseCommonResponse, whose callback logs it, may start a manual
 * reversal and hands the result to completion. An error with a display message is logged and shown
 * in a dialog. Anything else is logged and shown as a "Failed." toast.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject

fun refundParsedResponse(
    error: MPError?,
    resul: HashMap<String, Any>?,
    reqLogObject: HashMap<String, Any>?,
    payReqObject: MPPaymentRequestObject,
    completion: (Any?, MPError?) -> Unit
) {
    if (error == null && resul != null) {
        MPAMPAgentHelper.parseCommonResponse(resul, { obj, error ->
            if (error == null) {
                MPDeviceLogManager.createTransactionResponseLoging(obj, reqLogObject, error = null)
            } else {
                MPDeviceLogManager.createTransactionResponseLoging(obj, reqLogObject, error = error)
            }

            // "-1002" requires a manual reversal of the transaction
            if (error?.errorCode == "-1002") {
                MPAMPAgentHelper.callManualReversalTransaction(payReqObject)
            }
            completion(obj, error)

        }, null)
    } else if (!error?.displayMessage.isNullOrEmpty()) {
        MPDeviceLogManager.createTransactionResponseLoging(resul, reqLogObject, error = MPError(error?.displayMessage ?: ""))
        if (error?.errorCode == "-1002") {
            MPAMPAgentHelper.callManualReversalTransaction(payReqObject)
        }
        MPDialogManager.showSmallMessageDialog(message = error?.displayMessage ?: "")
    } else {
        MPDeviceLogManager.createTransactionResponseLoging(resul, reqLogObject, error = MPError("Failed."))
        QMessage.showToast("Failed.")
    }

    // Reached on every branch, right after parseCommonResponse returns.
    QMessage.hideLoader()
}
