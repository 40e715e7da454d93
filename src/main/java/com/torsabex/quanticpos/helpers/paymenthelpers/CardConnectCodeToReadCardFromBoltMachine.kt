/*
 * Sends a card-reading transaction request to the Bolt terminal endpoint and reports the outcome
 * through a completion callback on the main thread. A success is handed to
 * CardConnectReadCardFromBoltMachineCallback, an error becomes an MPError, and an empty result
 * calls nothing at all.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

suspend fun cardConnectCodeToReadCardFromBoltMachine(request: MPServiceRequest, completion: (response: Any?, error: MPError?) -> Unit) {
    when (val result = MPApiHelper.cardConnectEVMTransaction(request)) {
        is UseCaseResult.Success -> withContext(Dispatchers.Main) {
            // The callback object is built and invoked at once with the same completion, so
            // reporting success to the caller is left to it.
            CardConnectReadCardFromBoltMachineCallback(result, completion)()
        }
        is UseCaseResult.Error -> withContext(Dispatchers.Main) {
            QMessage.hideLoader()
            if (result.exception is HttpException) {
                val error  = MPUtility.getHashMapFromError(result.exception)
                // A non-empty String under errorMessage in the HTTP error body is used; a missing
                // key, a non-String value or an empty string falls back to the exception's own
                // message.
                if(error?.get("errorMessage") is String && (error!!["errorMessage"] as String).length!=0)
                    // The Error result itself is passed as the response, so callers get the
                    // exception along with the MPError.
                    completion(result, MPError(error!!["errorMessage"] as String))
                else
                    completion(result, MPError(result.exception.message ?: ""))
            }
            else
                completion(result, MPError(result.exception.message ?: ""))
            QMessage.hideLoader()
        }
        is UseCaseResult.Empty -> {}
        else -> {}
    }
}
