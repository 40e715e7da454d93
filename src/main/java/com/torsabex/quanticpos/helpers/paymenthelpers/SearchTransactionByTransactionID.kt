/*
 * Sends a single-transaction lookup and reports the outcome on the main dispatcher. Success goes
 * to handleSearchTransactionSuccess with the request log map; an error returns the exception plus
 * an MPError. An Empty result never calls the completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MPQuestHelper.searchTransactionByTransactionIDBlock(
    request: MPServiceRequest,
    reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit
) {
    when (val result = MPApiHelper.createQuestSingleTransactionRequest(request)) {
        is UseCaseResult.Success -> withContext(Dispatchers.Main) {
            handleSearchTransactionSuccess(result, reqLogObject, completion)
        }

        is UseCaseResult.Error -> withContext(Dispatchers.Main) {
            // When the exception has no message, the fallback text "Not found" is used.
            val errorMsg = result.exception.message ?: "Not found"
            completion(result.exception, MPError(errorMsg))
        }

        is UseCaseResult.Empty -> Unit
        else -> {}
    }
}
