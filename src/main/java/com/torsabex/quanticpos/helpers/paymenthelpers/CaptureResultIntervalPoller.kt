/*
 * Polls the capture-result endpoint once per call and decides whether to deliver a result, fail,
 * or schedule another round. Each run fetches through MPAMPAgentHelper.getGetCaptureResultFromAPi,
 * then either passes a valid result or an error to the callback, or waits INTERVAL_TIME and
 * re-enters through getGetCaptureResultInInterval. The timeout is measured from the shared
 * MPAMPAgentHelper.currentTime, so that start time must be set before polling begins. Setting
 * stopCallingCaptureResult ends the loop without calling the callback.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.delay

class CaptureResultIntervalPoller(
    private val request: MPServiceRequest,
    private val callback: (HashMap<String, Any>?, MPError?) -> Unit
) {
    suspend fun run() {

        val pair = MPAMPAgentHelper.getGetCaptureResultFromAPi(request)
        val result = pair.first
        if (result == null) {
            val elapsed = MPUtility.currentMilliSecond.toLong() - MPAMPAgentHelper.currentTime
            // Connectivity is checked before the timeout, so a lost network is reported as offline
            // even after the timeout has passed.
            if (!MPUtility.isNetworkAvailable(MPUtility.topActivity ?: MPGlobalCache.globalContext)) {
                callback(null, MPError(localizedString(R.string.internet_offline)))
                return
            }
            if (elapsed >= MPAMPAgentHelper.TIMEOUT) {
                val error = MPError(localizedString(R.string.timeout))
                error.errorCode = "1002"
                callback(null, error)
                return
            }
            if (!MPAMPAgentHelper.stopCallingCaptureResult) {
                delay(MPAMPAgentHelper.INTERVAL_TIME)
                MPAMPAgentHelper.getGetCaptureResultInInterval(request, callback)
            }
            return
        }
        val ResponseCode = result["ResponseCode"]?.fromAnyToInt()


        // Only a response code of 23 whose map also passes isTransactionResultValid is delivered;
        // any other value falls through to the timeout check and another poll.
        if (ResponseCode == 23) {
            if (MPAMPAgentHelper.isTransactionResultValid(request, result)) {
                callback(result, null)
                return
            }
        }
        if (MPUtility.currentMilliSecond.toLong() - MPAMPAgentHelper.currentTime >= MPAMPAgentHelper.TIMEOUT) {
            val error = MPError(localizedString(R.string.timeout))
            error.errorCode = "1002"
            callback(null, error)
            return
        }
        // Stopping here returns without calling the callback.
        if (MPAMPAgentHelper.stopCallingCaptureResult) return

        delay(MPAMPAgentHelper.INTERVAL_TIME)
        MPAMPAgentHelper.getGetCaptureResultInInterval(request, callback)

    }
}
