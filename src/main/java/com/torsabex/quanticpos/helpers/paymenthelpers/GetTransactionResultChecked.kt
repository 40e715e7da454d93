/*
 * Starts a timed transaction-result lookup: it stamps the start time and then either hands off to
 * getTransactionResultInInterval or, for an empty request string, shows a toast.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MPAMPSerialHelper.getTransactionResultChecked(request: MPServiceRequest, callback: (HashMap<String, Any>?, MPError?) -> Unit) {
    // The timeout check in pollTransactionResult measures elapsed time from this stamp, so it is
    // set before the first request.
    currentTime = MPUtility.currentMilliSecond.toLong()

    if (request.requestString.isNullOrEmpty().not()) {
        getTransactionResultInInterval(request) { result, error ->
            if (error == null) {
                callback(result, null)
            } else {
                callback(null, error)
            }
        }
    } else {
        // For an empty request the callback is never called; only the toast appears.
        withContext(Dispatchers.Main) {
            QMessage.showToast("Invalid Request!")
        }
    }

}
