/*
 * Makes one request for a transaction result and returns the outcome as a (data, error) pair
 * through the callback. It replaces the shared MPApiHelper.apiService with a client built for
 * request.serviceURl, passing timeoutInterval for each of the three timeout arguments. Later
 * MPApiHelper calls use that client too.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil

class TransactionResultFromApi(
    private val request: MPServiceRequest,
    private val callback: (Pair<HashMap<String, Any>?, MPError?>) -> Unit
) {
    suspend fun run() {
        val uRl = request.serviceURl
        val timeoutConnection  = request.timeoutInterval
        MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(uRl, timeoutConnection, timeoutConnection, timeoutConnection )
        val requestParams = request.requestParams
        // An Empty result, or any other outcome, calls no callback, so the caller gets no reply.
        when( val result =MPApiHelper.createAMPPreAuthRequest(requestParams)){
            is UseCaseResult.Success -> {
                @Suppress("UNCHECKED_CAST")
                val response = result.data as HashMap<String, Any>?
                callback(Pair(response, null))
            }

            is UseCaseResult.Error -> {
                // An exception with no localized message yields an MPError with empty text.
                val error = MPError(result.exception.localizedMessage ?:"")
                callback(Pair(null, error))
            }

            is UseCaseResult.Empty -> {
            }
            else -> {}
        }
    }
}
