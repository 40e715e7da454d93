package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Task responsible for sending status update requests for catalog-related MPRequests
 * to the backend via the MPApiHelper.
 *
 * Results are handed back on the main thread upon success or failure.
 *
 * @param request The [MPServiceRequest] containing the parameters and metadata for the API call.
 */
internal class CatalogStatusUpdateRequestTask(
    private val request: MPServiceRequest
) {

    /**
     * Executes the catalog status update request by sending a POST request to the
     * specified API endpoint and processing the result.
     *
     * On success, triggers [onCatalogStatusUpdated] on the main thread.
     * On failure, triggers [onCatalogStatusUpdateFailed] on the main thread.
     */
    suspend fun run() {
        // The one timeout interval is passed for both timeout arguments of the service.
        val apiService = RetrofitUtil
            .createBaseApiServiceWithoutEndSlash(
                request.serviceURl,
                request.timeoutInterval,
                request.timeoutInterval
            )
        // The service is set just before the request, so the call uses this request's URL and
        // timeouts.
        MPApiHelper.setApiService(apiService)
        val useCaseResult = MPApiHelper.createCommonPOSTPathRequest(request)
        if (useCaseResult is UseCaseResult.Success) {
            // Only the callbacks switch to the main thread; the request runs on the caller's
            // dispatcher.
            withContext(Dispatchers.Main) {
                onCatalogStatusUpdated()
            }
        } else if (useCaseResult is UseCaseResult.Error) {
            withContext(Dispatchers.Main) {
                onCatalogStatusUpdateFailed()
            }
        } else {
            UseCaseResult.Empty
        }
    }
}
