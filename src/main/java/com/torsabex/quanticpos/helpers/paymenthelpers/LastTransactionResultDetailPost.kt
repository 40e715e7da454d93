/*
 * Validates a fetched last-transaction result and reports it through completion, and every
 * completion call passes reqLogObject as the third argument. A non-null map goes through
 * parseCommonResponse, then through isTransactionResultValid against the original request. A null
 * map forwards the pair's error unchanged.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest

class LastTransactionResultDetailPost(
    private val resultPair: Pair<HashMap<String, Any>?, MPError?>,
    private val completion: (HashMap<String, Any>?, MPError?, HashMap<String, Any>?) -> Unit,
    private val reqLogObject: HashMap<String, Any>,
    private val requestTransactionResult: MPServiceRequest
) {
    fun run() {
        if (resultPair.first != null) {
            MPAMPAgentHelper.parseCommonResponse(resultPair.first!!, { res, error ->
                if (error != null || res !is HashMap<*, *>) {
                    completion(null, error, reqLogObject)
                    return@parseCommonResponse
                }

                // Validity is checked on the raw resultPair.first, not on the parsed res.
                if (MPAMPAgentHelper.isTransactionResultValid(requestTransactionResult, resultPair.first!!)) {
                    completion(resultPair.first, resultPair.second, reqLogObject)
                } else {
                    // error is null at this point because the check above passed, so a failed
                    // validity check reports null data and null error.
                    completion(null, error, reqLogObject)
                }
            }, null)
        } else {
            completion(null, resultPair.second, reqLogObject)
        }
    }
}
