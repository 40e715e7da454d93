/*
 * Turns the outcome of a serial-terminal transaction into logs, user feedback and the caller's
 * completion. As runSerialPreAuthRequest passes them, err and resul come from the
 * transaction-result fetch, while error holds the error from the earlier connect step. A result
 * map with no error is parsed against the stored transaction request and forwarded to completion.
 * Otherwise the failure is logged and shown as a dialog if it has a display message, or as a
 * generic toast.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import kotlin.jvm.internal.Ref

internal fun handleSerialResult(
    err: MPError?,
    resul: HashMap<String, Any>?,
    transRequest: Ref.ObjectRef<CBTransactionRequest?>,
    reqLogObject: java.util.HashMap<String, Any>,
    error: MPError?,
    payReqObject: MPPaymentRequestObject,
    completion: (resul: Any?, err: MPError?) -> Unit
) {
    if (err == null && resul != null) {
        MPAMPAgentHelper.parseCommonResponse(
            resul,
            completion = { resul, err ->
                if (err == null) {
                    MPDeviceLogManager.createTransactionResponseLoging(resul, reqLogObject, error = null)
                } else {
                    MPDeviceLogManager.createTransactionResponseLoging(resul, reqLogObject, error = err)
                }
                completion(resul, err)
                if (err?.errorCode == "-1002") {
                    MPAMPSerialHelper.callManualReversalTransaction(payReqObject)
                }
            },
            previousRequest = transRequest.element
        )
    } else {
        // This is true only when err has a non-empty display message, and a null err goes to the
        // toast branch. Neither branch calls completion, so feedback reaches the user only through
        // the dialog or the toast.
        if (err?.displayMessage.isNullOrEmpty() != true) {
            MPDeviceLogManager.createTransactionResponseLoging(resul, reqLogObject, error = err)
            MPDialogManager.showSmallMessageDialog(
                message = err?.displayMessage ?: ""
            )
            if (error?.errorCode == "1002") {
                MPAMPSerialHelper.callManualReversalTransaction(payReqObject)
            }
        } else {
            MPDeviceLogManager.createTransactionResponseLoging(resul, reqLogObject, error = err)
            QMessage.showToast("Failed.")
        }
    }
    QMessage.hideLoader()
}
