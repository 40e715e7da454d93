/*
 * Sends a void request through the API helper, then switches to the main dispatcher to hand the
 * result, the request log data and the completion to the matching handler.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun runVoidRequest(
    request: MPServiceRequest,
    reqLogObject: HashMap<String, Any?>,
    completion: (Any?, MPError?) -> Unit
) {
    // Only Success and Error reach a handler. Any other result falls to the else branch, whose
    // value is discarded, so the completion is never invoked.
    when (val result: UseCaseResult<HashMap<String, Any?>> = MPApiHelper.createPaidYetPatchRequest(request)) {
        is UseCaseResult.Success -> withContext(Dispatchers.Main) {
            handleVoidRequestSuccess(result, reqLogObject, completion)
        }

        is UseCaseResult.Error -> withContext(Dispatchers.Main) {
            handleVoidRequestError(result, reqLogObject, completion)

        }

        else -> UseCaseResult.Empty
    }
}
