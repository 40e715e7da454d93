/*
 * Decides whether one transaction-status poll result ends the wait or another poll is needed. An
 * approved or cancelled response that passes isTransactionResultValid for the original request
 * goes to the callback. Otherwise the code keeps polling while the time since currentTime stays
 * under TIMEOUT, waiting INTERVAL_TIME and then calling getTransactionResultInInterval again.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.delay

internal suspend fun MPPositiveWeblinkHelper.checkTransactionResult(
    resultPair: Pair<Map<String, Any>?, MPError?>,
    request: MPServiceRequest,
    callback: (response: HashMap<String, Any>?, MPError?) -> Unit
) {
    var response: HashMap<String, Any>? = null
    if (resultPair.first != null) {
        // Copies the map into a HashMap so the callback gets the mutable type it declares.
        response = HashMap(resultPair.first as Map<String, Any>)

        val isApprove = isTransactionApproved(response)
        // Approval alone is not enough: the response must also pass isTransactionResultValid for
        // this request, otherwise it falls through to the cancel and pending checks.
        if (isApprove.first && isTransactionResultValid(request, response)) {
            callback(response, null)
            return
        }
        // A missing transCancelled key counts as false, and a cancel that fails validation falls
        // through to the pending check.
        if ((response["transCancelled"] ?: false) == true) {
            if (isTransactionResultValid(request, response)) {
                callback(response, MPError(localizedString(R.string.transaction_cancelled)))
                return
            }
        }
        // "206" means the transaction is still pending, so keep polling
        if (resultPair.second?.errorCode != "206") {
            // Any other error code, or no error at all, ends polling with the error from
            // isTransactionApproved, which may be null.
            callback(response, isApprove.second)
            return
        }
    } else {
        // With no result, only a lost connection ends polling early; the check uses the top
        // activity when one exists, else the global context.
        MPUtility.topActivity?.let {
            if(!MPUtility.isNetworkAvailable(it)){
                callback(response, MPError(localizedString(R.string.internet_offline)))
                return
            }
        } ?: run {
            if(!MPUtility.isNetworkAvailable(MPGlobalCache.globalContext)){
                callback(response, MPError(localizedString(R.string.internet_offline)))
                return
            }
        }
    }

    // Elapsed milliseconds since currentTime; if TIMEOUT were 60000, an elapsed 4000 would poll
    // again, while reaching TIMEOUT reports error code 10 with no response.
    val difference = MPUtility.currentMilliSecond - currentTime
    if (difference < TIMEOUT) {
        delay(INTERVAL_TIME)
        getTransactionResultInInterval(request, callback)
    } else {
        val error = MPError(localizedString(R.string.transaction_time_out))
        error.errorCode = "10"
        callback(null, error)
    }
}
