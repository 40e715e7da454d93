/*
 * Sends a capture request and routes the result to the capture success or error handler, switching
 * to the main dispatcher first so that logging and the completion run there. Both handlers receive
 * the same request log entry. A result that is neither Success nor Error is dropped without
 * calling the completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendCaptureRequest(
    request: MPServiceRequest,
    reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit
) {
    val response = MPApiHelper.createPaidYetCommonRequest(request)

    when (response) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                handleCaptureSuccess(
                    result = response,
                    reqLogObject = reqLogObject,
                    completion = completion
                )
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                handleCaptureError(
                    result = response,
                    reqLogObject = reqLogObject,
                    completion = completion
                )
            }
        }
        else -> Unit
    }
}
