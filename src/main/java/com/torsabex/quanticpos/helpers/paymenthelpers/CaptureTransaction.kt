/*
 * Captures a payment through the Valor SDK using the gateway, reference number and amount from the
 * app's payment request, then reports the result to the caller on the main thread. On success it
 * logs the response and goes through completeCapture, which clears transaction mode before calling
 * completion. On failure it clears transaction mode itself, logs the error and calls completion
 * directly.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.mirefen.valorsdk.api.ValorSdk
import com.torsabex.mirefen.valorsdk.model.MPError
import com.torsabex.mirefen.valorsdk.model.PaymentRequestObject
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.utils.mapper.convertToSdkGateway

import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun captureTransaction(
    valorSdk: ValorSdk,
    request: PaymentRequestObject,
    payReqObject: MPPaymentRequestObject,
    transactionNumber: String,
    reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit,
) {

    valorSdk.capture(
        false,
        request,
        payReqObject.gateway.convertToSdkGateway(),
        "",
        payReqObject.orgRefNum,
        transactionNumber,
        payReqObject.amount,
        1,
        MPCommonFunctions.enableConsumerChoice
    ) { map, error ->
        if (null == error) {
            MPDeviceLogManager.createTransactionResponseLoging(map, reqLogObject, error = null)
            CoroutineScope(Dispatchers.Main).launch {
                completeCapture(completion, map, error)
            }
        } else {
            // Clears transaction mode on failure, as completeCapture does on success, so the
            // device leaves it whichever path runs.
            MPPaxHelperManager.setInTransactionMode(false)
            MPDeviceLogManager.createTransactionResponseLoging(map, reqLogObject, error = error)
            CoroutineScope(Dispatchers.Main).launch {
                completion(map, error)
            }
        }
        // This runs right after the launch is queued, so the loader can hide before completion
        // runs on the main thread.
        QMessage.hideLoader()
    }
}
