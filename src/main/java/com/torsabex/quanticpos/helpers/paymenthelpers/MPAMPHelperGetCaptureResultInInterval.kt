/*
 * Polls for an AMP capture result until it can report an outcome. Each round fetches the capture
 * response, reads the command id from it, and asks for that command's status. It then either
 * passes a result or an error to the callback, or waits INTERVAL_TIME and calls itself again.
 * Rounds stop after TIMEOUT milliseconds, measured from currentTime, which is only read here. At
 * that point the callback gets a timeout error coded 1002.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPServiceRequest

import kotlinx.coroutines.delay

suspend fun MPAMPHelper.getGetCaptureResultInInterval(
        payRequestObject: MPPaymentRequestObject,
        request: MPServiceRequest,
        callback: ((HashMap<String, Any?>?, MPError?) -> Unit)
) {

    val returnObject = MPAMPHelper.getGetCaptureResultFromAPi(request)

    val returnResultObject = returnObject.first
    // A missing response means the fetch itself failed, so its error is passed on and nothing is
    // polled.
    if (returnResultObject == null) {
        callback.invoke(null, returnObject.second)
        return
    }
    var returnErrorObject: Pair<HashMap<String, Any?>?, MPError?>? = null

    returnResultObject?.let { firstReturnObject ->


        if (firstReturnObject["canReload"] == true && firstReturnObject["result"] != null && firstReturnObject["result"] is LinkedTreeMap<*, *>) {

            val resultValue = firstReturnObject["result"] as LinkedTreeMap<*, *>

            // A null or empty command id ends polling at once, with the response's message as the
            // error.
            val ampCommandId = parseCommandID(resultValue["commandId"])

            if (!ampCommandId.isNullOrEmpty()) {
                val mpTransactionObject = MPTransactionObject()
                mpTransactionObject.ampCommandID = ampCommandId
                mpTransactionObject.gtWayObject = payRequestObject.gateway
                returnErrorObject = MPAMPHelper.doCodeToExecuteAMPCaptureStatusCall(mpTransactionObject)

            } else {
                val message = firstReturnObject["message"] as String
                return@let callback.invoke(firstReturnObject, MPError(message))
            }
        }

        when {
            // This stays null when canReload is not true or result is not a map, so there is no
            // command to poll; the message, or an empty string, is reported.
            returnErrorObject == null -> {
                val message = (firstReturnObject["message"] as? String) ?: ""
                return@let callback.invoke(firstReturnObject, MPError(message))
            }

            // A status call with no result map counts as not ready yet and is retried.
            returnErrorObject!!.first == null -> {
                if (MPUtility.getCurrentMilliSecond() - currentTime < TIMEOUT) {
                    // When stopCallingCaptureResult is set, the function returns without ever
                    // invoking the callback.
                    if (!MPAMPHelper.stopCallingCaptureResult) {

                        delay(INTERVAL_TIME)
                        return getGetCaptureResultInInterval(payRequestObject, request, callback)
                    }
                } else {
                    val mpError = MPError(localizedString(R.string.timeout))
                    mpError.errorCode = "1002"

                    return@let callback.invoke(null, mpError)
                }
            }

            returnErrorObject!!.first != null -> {
                val resultValue = returnErrorObject!!.first as HashMap<String, Any?>

                val resultCode = resultValue["ResponseCode"]
                val resultCodeInt = resultCode.fromAnyToInt()

                // Only ResponseCode 23 that also passes isTransactionResultValid is final; any
                // other code, or 23 with an invalid status, falls through to the same
                // retry-or-timeout step.
                if (resultCodeInt == 23) {
                    val isStatusValid = MPAMPHelper.isTransactionResultValid(request, resultValue)
                    if (isStatusValid) {
                        return@let callback.invoke(resultValue, null)
                    }
                }

                if (MPUtility.getCurrentMilliSecond() - currentTime < TIMEOUT) {
                    if (!MPAMPHelper.stopCallingCaptureResult) {

                        delay(INTERVAL_TIME)
                        return getGetCaptureResultInInterval(payRequestObject, request, callback)
                    }
                } else {
                    val mpError = MPError(localizedString(R.string.timeout))
                    mpError.errorCode = "1002"

                    return@let callback.invoke(null, mpError)
                }
            }
        }
    }
}
