/*
 * Runs a manual-entry CardConnect credit read, passing the two maps of the pair as separate
 * arguments, and reports the result through completion on the main thread. A successful response
 * can still mean failure: an "errorMessage" entry turns it into an error while the data is still
 * passed along. On the error path the loader is hidden. The message comes from the "errorMessage"
 * field of an HTTP error body if one can be read, and otherwise from the exception's own message.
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

class CardConnectManualCreditFromBoltMachine(
    private val request: Pair<HashMap<String, Any>, HashMap<String, Any>>,
    private val completion: (Any?, MPError?) -> Unit
) {
    suspend operator fun invoke() {
        when (
            val manualCreditRequest =
                MPApiHelper.cardConnectTransactionReadManual(request.first, request.second)
        ) {
            is UseCaseResult.Success -> withContext(Dispatchers.Main) {
                val value = manualCreditRequest.data
                // When the "errorMessage" key is absent, the data is passed with a null error.
                val message = value["errorMessage"]
                if (message != null) {
                    if (message is String) {
                        completion(value, MPError(message))
                    } else {
                        // A non-string "errorMessage" value is reported as the localized cancelled
                        // message.
                        completion(value, MPError(R.string.cancelled.localizedString()))
                    }
                } else {
                    completion(value, null)
                }
            }

            is UseCaseResult.Error -> withContext(Dispatchers.Main) {
                // Only the error path hides the loader here.
                QMessage.hideLoader()
                val exception = manualCreditRequest.exception
                if (exception is HttpException) {
                    val errorMap = MPUtility.getHashMapFromError(exception)
                    if (errorMap != null) {
                        // A missing, non-string or empty "errorMessage" falls through to the
                        // exception's message below.
                        val errorMessage = errorMap["errorMessage"] as? String
                        if (errorMessage != null &&
                            errorMessage.isNotEmpty()
                        ) {
                            // Returning from withContext skips the fallback call, so completion
                            // runs exactly once.
                            completion(manualCreditRequest, MPError(errorMessage))
                            return@withContext
                        }
                    }
                    // On errors, the first argument is the UseCaseResult.Error itself, not a data
                    // map. A null exception message becomes an empty string.
                    completion(
                        manualCreditRequest,
                        MPError(manualCreditRequest.exception.message ?: "")
                    )
                } else {
                    completion(
                        manualCreditRequest,
                        MPError(manualCreditRequest.exception.message ?: "")
                    )
                }
            }

            else -> {

            }
        }
    }
}
