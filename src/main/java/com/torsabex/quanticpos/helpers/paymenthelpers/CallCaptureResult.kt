/*
 * Starts capture-result retrieval for a payment request: it resets shared MPAMPHelper state,
 * builds the request and hands every response or error to the caller's callback unchanged.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject

suspend fun callCaptureResult(
    payRequestObject: MPPaymentRequestObject,
    callback: (HashMap<String, Any?>?, MPError?) -> Unit
) {
    MPAMPHelper.stopCallingCaptureResult = false
    val request = MPAMPHelper.createAMPCaptureResultScreenRequest(payRequestObject)
    // Stored in shared state before the interval call starts, converted to Long.
    MPAMPHelper.currentTime = MPUtility.getCurrentMilliSecond().toLong()
    MPAMPHelper.getGetCaptureResultInInterval(payRequestObject, request) { resp, err ->
        callback(resp, err)
    }
}
