/*
 * Starts a transaction-result lookup on MPPositiveWeblinkHelper and passes its outcome to the
 * callback. The map is passed only when no error occurred; otherwise the callback gets null with
 * the error.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest

internal suspend fun MPPositiveWeblinkHelper.fetchTransactionResult(
    request: MPServiceRequest,
    callback: (HashMap<String, Any>?, MPError?) -> Unit
) {
    MPPositiveWeblinkHelper.apply {
        // The start time is recorded in milliseconds before the lookup begins, so the interval
        // lookup can measure from this moment.
        currentTime = MPUtility.getCurrentMilliSecond().toLong()
        getTransactionResultInInterval(request) { map, error ->
            if (error == null) {
                callback(map, error)
            } else {
                callback(null, error)
            }
        }
    }
}
