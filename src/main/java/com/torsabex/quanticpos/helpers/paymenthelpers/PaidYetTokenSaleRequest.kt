/*
 * Sends a Paid Yet token sale request and reports to the completion callback on the main thread.
 * The response is logged first, then classified: server error messages take precedence, an
 * approved first item counts as success, and anything else becomes a generic failure. Request
 * failures are logged from the exception and reported with a parsed message.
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
 * Internal function for Paid Yet token sale request
 */
internal suspend fun paidyetTokenSaleRequestBlock(
    request: MPServiceRequest,
    reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit
) {
    when (val result = MPApiHelper.createPaidYetCommonRequest(request)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                // Response loging
                val response = result.data as HashMap<String, Any>
                MPDeviceLogManager.createTransactionResponseLoging(response, reqLogObject)

                val responseItems = response["payload"] as? Map<String, Any?>
                val messages = response["messages"] as? Map<String, Any?>
                val errors = messages?.get("error") as? ArrayList<Map<String, Any?>>

                // Errors win even if the payload holds an approved item. A first error without a
                // non-empty message yields a null response with a generic error.
                if (messages != null && !errors.isNullOrEmpty()) {
                    val message = errors.firstOrNull()
                    if (message != null && !(message["message"] as? String).isNullOrEmpty()) {
                        completion(response, MPError(message["message"] as String))
                    } else {
                        completion(null, MPError("No Response Code"))
                    }
                } else if (responseItems != null &&
                    (responseItems["items"] as? ArrayList<Map<String, Any?>>)?.firstOrNull() != null &&
                    (responseItems["items"] as ArrayList<Map<String, Any?>>).first()["status"] == "approved"
                ) {
                    // Success needs the first entry of payload.items to have status exactly
                    // "approved". For example, "declined" or an empty items list falls through to
                    // the generic error.
                    completion(response, null)
                } else {
                    completion(null, MPError("No Response Code"))
                }
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                // Response loging
                MPDeviceLogManager.createTransactionResponseLoging(result.exception.toJsonString(), reqLogObject)
                // Unlike the success path, the exception object itself is passed as the response
                // alongside the error.
                completion(result.exception, MPError(MPPaidYetHelper.parseExceptionMessage(result.exception)))
            }
        }
        // Empty and unmatched results never call completion.
        UseCaseResult.Empty -> {
        }
        else -> {}
    }
}
