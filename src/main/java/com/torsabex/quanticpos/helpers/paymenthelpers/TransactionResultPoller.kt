/*
 * Starts the transaction-result polling loop and stamps MPAMPAgentHelper.currentTime with the
 * current time, which later timeout checks measure against. It then forwards each outcome, passing
 * data only when there is no error and the data is non-null.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest

class TransactionResultPoller(
    private val request: MPServiceRequest,
    private val callback: (HashMap<String, Any>?, MPError?) -> Unit
) {
    suspend fun run() {
        MPAMPAgentHelper.currentTime = MPUtility.currentMilliSecond.toLong()
        MPAMPAgentHelper.getTransactionResultInInterval(request) { res, error ->
            if (error == null && res != null) {
                callback(res, error)
            } else {
                // error may also be null here when only the data is missing.
                callback(null, error)
            }
        }
    }
}
