/*
 * Sends a PaidYet refund request through the shared common-request helper and reports the outcome
 * to a completion callback. A successful response map is logged first. A message in the first
 * messages.error entry takes precedence. Otherwise the first payload item must have status
 * "approved" for the callback to get a null error. A failure is logged as JSON and reported with a
 * message that MPPaidYetHelper.parseExceptionMessage extracts from the exception.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun paidYetRefundRequest(
    request: MPServiceRequest,
    reqLogObject: HashMap<String, Any>,
    completion: (resposne: Any?, error: MPError?) -> Unit
) {
    val useCaseResult = MPApiHelper.createPaidYetCommonRequest(
        request
    )
    when (useCaseResult) {
        is UseCaseResult.Success -> {

            // Logging and completion run on the main dispatcher, so the callback reaches the
            // caller on the main thread, while the request call above runs in the caller's own
            // context.
            withContext(Dispatchers.Main) {
                MPDeviceLogManager.createTransactionResponseLoging(
                    useCaseResult.data,
                    reqLogObject
                )
                val payload = useCaseResult.data["payload"] as? Map<String, Any?>
                val messages = useCaseResult.data["messages"] as? Map<String, Any?>
                messages?.let {
                    val errors = messages["error"] as? ArrayList<Any>
                    errors?.let {
                        // Only a map as first error entry is treated as an error response
                        val error = errors.firstOrNull() as? HashMap<String, Any?>
                        // A map entry ends handling here. A non-empty message returns the response
                        // together with that error, and anything else returns the generic error
                        // with a null response. An empty list or a non-map first entry falls
                        // through to the payload check.
                        if (error != null) {
                            val errorMsg = error["message"] as? String
                            if (!errorMsg.isNullOrEmpty()) {
                                completion(
                                    useCaseResult.data,
                                    MPError(errorMsg)
                                )
                                return@withContext
                            }
                            completion(null, MPError("No Response Code"))
                            return@withContext
                        }
                    }
                }
                payload?.let {
                    val items = payload["items"] as? ArrayList<Map<String, Any?>>
                    val items0 = items?.firstOrNull()
                    if (items0 != null) {
                        val status = items0["status"] as? String
                        // Only the first item is inspected. For example, status "declined" or a
                        // missing items list reaches the generic error below.
                        if (status == "approved") {
                            completion(useCaseResult.data, null)
                            return@withContext
                        }
                    }
                }
                completion(null, MPError("No Response Code"))
            }
        }

        is UseCaseResult.Error -> {

            withContext(Dispatchers.Main) {
                MPDeviceLogManager.createTransactionResponseLoging(
                    toJsonString(useCaseResult.exception),
                    reqLogObject
                )
                // The exception itself is passed back as the response, alongside the parsed
                // message.
                completion(
                    useCaseResult.exception,
                    MPError(MPPaidYetHelper.parseExceptionMessage(useCaseResult.exception))
                )
            }
        }

        else -> {}
    }
}
