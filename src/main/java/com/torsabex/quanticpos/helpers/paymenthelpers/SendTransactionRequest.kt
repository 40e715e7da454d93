/*
 * Sends a request over ampserial and keeps the request and a callback for the reply.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun MPAMPSerialHelper.sendTransactionRequest(
    request: MPServiceRequest,
    callback: (HashMap<String, Any>?, MPError?) -> Unit
) {
    currentRequest = request
    // The stored callback runs the caller's callback on the main dispatcher, whatever thread
    // reports the result.
    currentCallback = { result, error ->
        CoroutineScope(Dispatchers.Main).launch {
            callback(result, error)
        }
    }
    // When ampserial is null, nothing is sent.
    ampserial?.sendData(request.requestString)

}
