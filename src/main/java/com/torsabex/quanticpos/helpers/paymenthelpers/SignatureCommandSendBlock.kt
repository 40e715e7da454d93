/*
 * Sends a prepared request over the serial link and registers how its reply is handled. The
 * current request and callback are held in shared MPAMPSerialHelper fields, so they are set before
 * sendData is called.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun SignatureCommandSendBlock(
    request: MPServiceRequest,
    payRequestObject: MPPaymentRequestObject,
    callback: (HashMap<String, Any>?, MPError?) -> Unit
) {
    MPAMPSerialHelper.apply {
        // setup data
        isTransactionResult = false
        currentRequest = request

        // The stored callback switches to the main thread. An error goes straight to the caller
        // with a null map; otherwise the reply goes on to SignatureCommandResultBlock.
        currentCallback = { response, err ->
            CoroutineScope(Dispatchers.Main).launch {
                if (err != null) {
                    callback(null, err)
                } else {
                    SignatureCommandResultBlock(response, payRequestObject, callback)
                }
            }
        }

        // invoke request
        ampserial?.sendData(currentRequest?.requestString)
    }
}
