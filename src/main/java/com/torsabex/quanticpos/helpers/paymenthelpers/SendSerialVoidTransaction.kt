/*
 * Sends a void over the serial port and, when the reply's ecrConnectResponseCode is 0, requests
 * the transaction result. Every outcome is passed to handleSerialVoidResult on the main thread,
 * which logs it, informs the user and calls completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun sendSerialVoidTransaction(
    requestUSB: MPServiceRequest,
    reqLogObject: HashMap<String, Any?>,
    completion:  (Any?, MPError?) -> Unit
) {
    MPAMPSerialHelper.sendAMPSerialPortCommonRequest(requestUSB) { resul, error ->
        resul?.let {
            // Fetch the transaction result only when the ECR connection succeeded
            if (it["ecrConnectResponseCode"]?.fromAnyToInt() == 0) {
                MPAMPSerialHelper.getTransactionResult2(requestUSB) {
                    result, error1 ->
                    CoroutineScope(Dispatchers.Main).launch {
                        // The result query's own error and result decide the outcome here, not the
                        // send error.
                        handleSerialVoidResult(error1, result, reqLogObject, completion)
                    }
                }
                // Leaves the send callback so that the failure handoff below is not also run once
                // the result query has started.
                return@sendAMPSerialPortCommonRequest
            }
        }
        // A failed send or a non-zero connection code ends the void as a failure.
        CoroutineScope(Dispatchers.Main).launch {
            // The null result forces the failure branch even when error is null, for example a
            // reply with code 1 and no error.
            handleSerialVoidResult(error, null, reqLogObject, completion)
        }
    }
}
