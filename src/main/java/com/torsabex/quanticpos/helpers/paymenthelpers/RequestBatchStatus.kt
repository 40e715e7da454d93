/*
 * Fetches batch status with a GET request and hands the result to the success or error handler on
 * the main dispatcher, so the completion runs on the main thread. A result that is neither Success
 * nor Error leaves the completion uncalled.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runBatchStatusUsingAPI(
    request: MPServiceRequest,
    completion: (HashMap<String, Any?>?) -> Unit
) {
    val result = MPApiHelper.createPaidYetCommonGetRequest(request)

    when (result) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                handleBatchStatusSuccess(
                    result = result,
                    completion = completion
                )
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                handleBatchStatusError(
                    completion = completion
                )
            }
        }
        else -> Unit
    }
}
