/*
 * Builds a capture-result request from the payment request, records the helper's shared start
 * time, and hands the request to the interval-based capture-result fetch, passing its result and
 * error to the callback unchanged.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject

internal suspend fun MPAMPAgentHelper.captureResultCoroutine(
    payRequestObject: MPPaymentRequestObject,
    callback: (captureResult: HashMap<String, Any>?, error: MPError?) -> Unit
) {

    stopCallingCaptureResult = false

    val ampServiceRequestParams = MPAMPAgentHelper.createAMPCaptureResultScreenRequest(
        payRequestObject
    )
    // Recorded immediately before the interval fetch begins.
    MPAMPAgentHelper.currentTime = MPUtility.currentMilliSecond.toLong()
    MPAMPAgentHelper.getGetCaptureResultInInterval(ampServiceRequestParams) { result, error ->
        callback.invoke(result, error)
    }
}
