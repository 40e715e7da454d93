/*
 * Handles one transaction-result response and picks one of three outcomes: deliver it, report a
 * timeout, or wait and ask again. The decision runs in a main-thread coroutine, and both final
 * outcomes clear MPPaxHelperManager.inTransactionMode.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Polls for the transaction result until a valid one arrives or TIMEOUT has elapsed since currentTime.
fun MPAMPSerialHelper.pollTransactionResult(
    request: MPServiceRequest,
    callback: (HashMap<String, Any>?, MPError?) -> Unit
) {
    getTransactionResultFromAPi(request) { resultResponse, error ->
        CoroutineScope(Dispatchers.Main).launch {
            // A response counts as final only when it is non-null, has no ecrConnectResponseCode
            // entry and passes isUSBTransactionResultValid; anything else goes to the timeout
            // check.
            if (resultResponse != null && resultResponse["ecrConnectResponseCode"] == null && isUSBTransactionResultValid(
                    resultResponse
                )
            ) {
                MPPaxHelperManager.inTransactionMode = false
                callback(HashMap(resultResponse), null)
                QMessage.hideLoader()
            } else if ((MPUtility.currentMilliSecond.toLong() - currentTime) >= TIMEOUT) {
                // Because the check uses >=, an elapsed time exactly equal to TIMEOUT already
                // counts as a timeout.
                isTransactionResult = false
                MPPaxHelperManager.inTransactionMode = false
                val errorMessage = MPError(localizedString(R.string.transaction_time_out)).apply {
                    errorCode = "1002"
                }
                callback(null, errorMessage)
            } else {
                // After INTERVAL_TIME, the same request and callback go to
                // getTransactionResultInInterval for the next attempt.
                delay(INTERVAL_TIME)
                getTransactionResultInInterval(request, callback)
            }
        }
    }
}
