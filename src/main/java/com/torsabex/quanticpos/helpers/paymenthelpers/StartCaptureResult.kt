/*
 * Stores the request and a callback that relays the result through invokeCaptureCallback on the
 * main dispatcher. It then records the start time that pollCaptureResult uses for its timeout and
 * writes the request string to the serial port.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun startCaptureResult(
    request: MPServiceRequest,
    callback: (HashMap<String, Any?>?, MPError?) -> Unit
) {
    MPAMPSerialHelper.currentRequest = request
    MPAMPSerialHelper.currentCallback = { resultMap, _ ->
        CoroutineScope(Dispatchers.Main).launch {
            invokeCaptureCallback(callback, resultMap)
        }
    }
    // This is set before sending, so that any reply is measured against the new start time.
    MPAMPSerialHelper.currentTime = MPUtility.getCurrentMilliSecond().toLong()

    // If ampserial is null, nothing is sent and currentCallback is never triggered by this
    // request.
    MPAMPSerialHelper.ampserial?.sendData(request.requestString)
}
