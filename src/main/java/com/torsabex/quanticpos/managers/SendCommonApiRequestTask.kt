package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Task responsible for sending API requests to the backend server using the [MPApiHelper].
 *
 * It sends a POST request, handles the result and invokes the provided callback
 * with success or error data on the main thread.
 *
 * @param request The [MPServiceRequest] containing the details of the API request.
 * @param callback The callback function to handle the result of the API call.
 */
internal class SendCommonApiRequestTask(
    private val request: MPServiceRequest,
    private val callback: ((Any?, MPError?) -> Unit)?
) {

    /**
     * Executes the API request task.
     *
     * This function sets up the API service, sends the request, and handles the response.
     */
    suspend fun run() {
        // Create the API service with the appropriate timeouts
        val apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            request.serviceURl,
            request.timeoutInterval,
            request.timeoutInterval
        )
        MPApiHelper.setApiService(apiService)
        val useCaseResult = MPApiHelper.createCommonPOSTPathRequest(request)
        if (useCaseResult is UseCaseResult.Success) {
            withContext(Dispatchers.Main) {
                // With a null callback the response data is discarded.
                callback?.invoke(useCaseResult.data, null)
            }
        } else if (useCaseResult is UseCaseResult.Error) {
            withContext(Dispatchers.Main) {
                // The error parts come from a triple: first is the message, second the optional
                // code, third the data handed to the callback.
                val errorPair = MPIntegrationManager.parseErrorMessage(useCaseResult.exception)
                val uiError = MPError(errorPair.first)
                // Timeouts are tagged "apitimeout" so the caller can tell them apart from other
                // failures.
                if (useCaseResult.exception is SocketTimeoutException) {
                    uiError.errorType = "apitimeout"
                }
                callback?.invoke(errorPair.third, uiError.apply {
                    // A missing error code is sent as an empty string, never null.
                    this.errorCode = errorPair.second ?: ""
                })
            }
        } else {
            UseCaseResult.Empty
        }
    }
}
