/*
 * Starts capture-result polling for a payment request by building the request and resetting shared
 * MPAMPSerialHelper state, then passes every polled response or error on to the caller unchanged.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject

internal suspend fun CaptureResultCommandBlock(
    payRequestObject: MPPaymentRequestObject,
    callback: (HashMap<String, Any>?, MPError?) -> Unit
) {
    MPAMPSerialHelper.apply {
        // setup data
        val request = createAMPCaptureResultScreenRequest(payRequestObject)

        currentTime = MPUtility.getCurrentMilliSecond().toLong()

        // The stop flag is cleared before polling begins, right after the start time is stamped.
        stopCallingCaptureResult = false

        // poll the capture result until it arrives or polling is stopped
        getGetCaptureResultInInterval(request) { response, err ->
            callback(response, err)
        }
    }
}
