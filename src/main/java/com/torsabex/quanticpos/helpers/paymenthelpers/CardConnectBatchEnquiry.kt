/*
 * Asks for batch settlement data with two request maps and reports the outcome on the main
 * dispatcher. On success, a list result is treated as settled data with no error. A map that has a
 * String "resptext" is returned with that text as the error. Any other shape is returned with a
 * localized unknown-error message. On failure it hides the loader, then reports the exception with
 * the best available message, and an Empty result invokes nothing.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

suspend fun cardConnectBatchEnquiry(
        request: Pair<HashMap<String, Any?>, HashMap<String, Any?>>,
        completion: (Any, MPError?) -> Unit
) {
    // Both maps from the pair are passed on in order.
    val result = MPApiHelper.cardConnectBatchSattlement(
            request.first,
            request.second
    )
    when (result) {
        is UseCaseResult.Success -> {

            withContext(Dispatchers.Main) {
                val data = result.data
                // Any list, including an empty one, counts as success.
                if (data is ArrayList<*>) {
                    completion.invoke(data, null)
                    // Returning from the withContext block stops a second completion call for the
                    // same result.
                    return@withContext
                }
                if (data is HashMap<*, *>) {
                    // A safe cast, so a map with other key types yields a null lookup instead of
                    // an exception.
                    val hashData = data as? HashMap<String, Any>
                    val resptext = hashData?.get("resptext")
                    if (resptext is String) {
                        // The map is still passed as the response, alongside the error.
                        completion(data, MPError(resptext))
                        return@withContext
                    }
                }
                // Reached for a map without a String resptext, or for any other data type.
                val failedMessage = localizedString(R.string.unknown_error)
                completion(data, MPError(failedMessage))
            }
        }
        is UseCaseResult.Error -> {

            withContext(Dispatchers.Main) {
                // Only the error path hides the loader; the success path leaves it as it is.
                QMessage.hideLoader()
                val error = result.exception
                var errorMessage = error.message ?: ""
                if (error is HttpException) {
                    val errorMap = MPUtility.getHashMapFromError(error)
                    if (errorMap != null) {
                        val message = errorMap["errorMessage"] as? String
                        // A blank or non-String errorMessage keeps the exception's own message.
                        if (!message.isNullOrEmpty()) errorMessage = errorMap["errorMessage"] as String
                    }
                }
                // The exception, not null, is the response object.
                completion(error, MPError(errorMessage))
            }
        }
        is UseCaseResult.Empty -> {
            // Do nothing
        }
        else -> {}
    }
}
