/*
 * Sends a request to update an order summary status flag. It builds an API service for the
 * request's URL, passing the request's timeout for all three timeout arguments, installs it as the
 * shared service, then awaits the update call.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateOrderSummaryFlagInHistoryScript(request: MPServiceRequest) {
    val baseUrl = request.serviceURl
    val timeout = request.timeoutInterval
    val baseApiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(baseUrl, request.timeoutInterval, request.timeoutInterval, timeout)
    // Replacing the shared service affects every later call made through MPApiHelper, not only
    // this one.
    MPApiHelper.apiService = baseApiService
    // Both outcomes switch to the main thread without doing any work, so the result reaches no
    // caller.
    when (MPApiHelper.requestToUpdateOrderSummaryStatus(request)) {
        is UseCaseResult.Success -> withContext(Dispatchers.Main) {
            // Nothing to update on the main thread
        }
        is UseCaseResult.Error -> withContext(Dispatchers.Main) {
            // Nothing to update on the main thread
        }
        else -> { }
    }
}
