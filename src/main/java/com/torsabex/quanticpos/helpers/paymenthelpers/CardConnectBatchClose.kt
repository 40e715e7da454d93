/*
 * Sends a batch-close request and reports the outcome to a completion callback on the main
 * dispatcher. On success, a "status" of "Approved" yields the data with no error. Any other status
 * yields the data with its "resptext" as an MPError, or a localized unknown-error text if there is
 * none. On failure, the exception is passed as the response with an error message, preferring a
 * non-empty "errorMessage" field from an HTTP error body. An Empty result leaves the callback
 * uncalled.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

suspend fun cardConnectBatchClose(
        request: Pair<HashMap<String, Any>, String>,
        completion: (Any, MPError?) -> Unit
) {
    // The map and the string from the pair are passed on unchanged.
    val result = MPApiHelper.cardConnectCloseBatch(request.first, request.second)
    when (result) {
        is UseCaseResult.Success -> {
            // Switches to the main dispatcher so the callback runs there.
            withContext(Dispatchers.Main) {
                val data = result.data as HashMap<String, Any>
                val status = data["status"] as String
                // The match ignores case, so "APPROVED" or "approved" both count as success.
                if (status.equals("Approved", ignoreCase = true)) {
                    completion.invoke(data, null)
                } else {
                    // A missing or non-String resptext leads to the localized default text.
                    if (data["resptext"] is String) {
                        val resptext = data["resptext"] as String
                        completion.invoke(data, MPError(resptext))
                    } else {
                        val defaultMessage = localizedString(R.string.unknown_error)
                        completion.invoke(data, MPError(defaultMessage))
                    }
                }
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                val error = result.exception
                var errorMessage = error.message ?: ""
                if (error is HttpException) {
                    val errorMap = MPUtility.getHashMapFromError(error)
                    if (errorMap != null) {
                        val message = errorMap["errorMessage"] as? String
                        // Only a non-empty String field replaces the exception message.
                        if (!message.isNullOrEmpty()) errorMessage = errorMap["errorMessage"] as String
                    }
                }
                // The exception object itself is handed back as the response.
                completion.invoke(error, MPError(errorMessage))
            }
        }
        is UseCaseResult.Empty -> {
            // Do nothing
        }
        else -> {}
    }
}
