/*
 * Runs the Paid Yet local report request and hands its outcome to the caller's completion callback
 * on the main thread. The logging and request maps are passed through to separate success and
 * error handlers.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Internal function for Paid Yet local report fetch
 */
internal suspend fun fetchPaidYetTransaction(
    request: MPServiceRequest,
    reqLogObject: HashMap<String, Any>,
    requestParms: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit
) {
    when (val result = MPApiHelper.createPaidYetLocalReportRequest(request)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                fetchPaidYetSuccess(result, reqLogObject, requestParms, completion)
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                fetchPaidYetError(result, reqLogObject, completion)
            }
        }
        // An Empty result, like any other unmatched result, reaches no handler, so completion is
        // never called in that case.
        UseCaseResult.Empty -> {
        }
        else -> {}
    }
}
