/*
 * Drives one step of a polling loop for a transaction result. A valid result map goes to the
 * callback. A pending or invalid map, or a missing map while online, is polled again after
 * INTERVAL_TIME until TIMEOUT has passed since MPAMPAgentHelper.currentTime. That value must be
 * set before the first poll, since every timeout check measures from it. Each re-poll hands the
 * same request and callback to getTransactionResultInInterval.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest

import kotlinx.coroutines.delay

/**
 * Checks one polled transaction result and either reports it, reports an error
 * (offline or timed out), or waits one interval and polls again.
 */
internal suspend fun pollTransactionResult(
    resultPair: Pair<HashMap<String, Any>?, MPError?>,
    request: MPServiceRequest,
    callback: (HashMap<String, Any>?, MPError?) -> Unit
) {
    // The pair's error part is never read, so a null map is handled the same way whether or not an
    // error came with it.
    val dic = resultPair.first
    if (dic != null) {
        // Any value under this key, even an empty one, counts as a result that is not final yet.
        if (dic["ecrConnectResponseCode"] != null) {
            // Uses >= so that elapsed time exactly equal to TIMEOUT already ends the loop.
            if (MPUtility.currentMilliSecond - MPAMPAgentHelper.currentTime >= MPAMPAgentHelper.TIMEOUT) {
                val err =
                    MPError(localizedString(R.string.transaction_time_out)).apply {
                        errorCode = "1002"
                    }
                callback(null, err)
                return
            }
            delay(MPAMPAgentHelper.INTERVAL_TIME)
            MPAMPAgentHelper.getTransactionResultInInterval(request, callback)
        } else {
            // A map that fails validation against the request is retried the same way as a pending
            // one.
            if (MPAMPAgentHelper.isTransactionResultValid(request, dic)) {
                callback(dic, null)
            } else {
                if (MPUtility.currentMilliSecond - MPAMPAgentHelper.currentTime >= MPAMPAgentHelper.TIMEOUT) {
                    val err =
                        MPError(localizedString(R.string.transaction_time_out)).apply {
                            errorCode = "1002"
                        }
                    callback(null, err)
                    return
                }
                delay(MPAMPAgentHelper.INTERVAL_TIME)
                MPAMPAgentHelper.getTransactionResultInInterval(request, callback)
            }
        }
    } else {
        val time = MPUtility.currentMilliSecond - MPAMPAgentHelper.currentTime

        // Falls back to the global context when no activity is on top, so the network check always
        // gets a context.
        val activity = MPUtility.getTopActivity() ?: MPGlobalCache.getGlobalContext()

        // Being offline ends the loop at once, and this error carries no error code.
        if (!MPUtility.isNetworkAvailable(activity)) {
            callback(
                null,
                MPError(localizedString(R.string.internet_offline))
            )
        } else if (time < MPAMPAgentHelper.TIMEOUT) {
            delay(MPAMPAgentHelper.INTERVAL_TIME)
            MPAMPAgentHelper.getTransactionResultInInterval(request, callback)
        } else {
            // Gives the same code "1002" as the two timeout errors above.
            val err = MPError(
                localizedString(R.string.transaction_time_out)
            )
            err.apply { errorCode = "1002" }
            callback(null, err)
        }
    }
}
