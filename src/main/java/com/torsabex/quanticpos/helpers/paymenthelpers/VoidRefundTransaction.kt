/*
 * Voids a refund: sends the PATCH request, then on the main dispatcher logs the response and calls
 * completion. The success branch parses the response map inline. A messages.error list is checked
 * before payload, and only an "approved" status on the first payload item yields (response, null).
 * The error branch logs and reports the exception the same way the void authorization path does.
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

/**
 * Sends the void refund PATCH request and reports the outcome on the main thread.
 */
suspend fun runStartVoidRefundTransaction(
    request: MPServiceRequest,
    reqLogObject: HashMap<String, Any>,
    completion: (response: Any?, error: MPError?) -> Unit
) {
    val result = MPApiHelper.createPaidYetPatchRequest(request)

    when (result) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                // Unchecked cast: if data is not a string-keyed map, this throws
                // ClassCastException inside the main-thread block.
                val responseObj = result.data as HashMap<String, Any>

                MPDeviceLogManager.createTransactionResponseLoging(responseObj, reqLogObject)

                // Both sections are optional; a missing or non-map value becomes null and skips
                // that stage.
                val payload = responseObj["payload"] as? Map<*, *>
                val messages = responseObj["messages"] as? Map<*, *>

                // Check for error messages
                messages?.let { msgs ->
                    val errorList = msgs["error"] as? ArrayList<*>
                    when {
                        // Any error list, even an empty one, ends processing: [{message:
                        // "Declined"}] gives (responseObj, MPError("Declined")), while [] or a
                        // blank message gives (null, "No Response Code").
                        errorList != null -> {
                            val firstError = errorList.firstOrNull() as Map<*, *>?
                            val message = firstError?.get("message") as? String
                            if (message.isNullOrEmpty()) {
                                completion(null, MPError("No Response Code"))
                            } else {
                                completion(responseObj, MPError(message))
                            }
                            // Leaves the withContext lambda, so the payload check below never runs
                            // and completion is called once.
                            return@withContext
                        }
                    }
                }

                // Check for successful payment
                payload?.let { pay ->
                    val items = pay["items"] as? ArrayList<*>
                    // If payload is absent, the trailing elvis reports "No Response Code"; let
                    // returns Unit here, so the elvis fires only for a null payload.
                    when {
                        // A list whose first element is null falls to the else branch, the same as
                        // an empty list.
                        items != null && items.firstOrNull() != null -> {
                            val firstItem = items.first() as Map<*, *>
                            val status = firstItem["status"] as? String

                            // The match is exact and case-sensitive, so "Approved" or "declined"
                            // produce the generic error with a null response.
                            if (status == "approved") {
                                completion(responseObj, null)
                            } else {
                                completion(null, MPError("No Response Code"))
                            }
                        }
                        else -> completion(null, MPError("No Response Code"))
                    }
                } ?: completion(null, MPError("No Response Code"))
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                MPDeviceLogManager.createTransactionResponseLoging(
                    result.exception.toJsonString(),
                    reqLogObject
                )

                completion(
                    result.exception,
                    MPError(MPPaidYetHelper.parseExceptionMessage(result.exception))
                )
            }
        }

        // Neither this branch nor else calls completion, so the caller gets no callback.
        UseCaseResult.Empty -> {
            // No action needed
        }
        else -> {}
    }
}
