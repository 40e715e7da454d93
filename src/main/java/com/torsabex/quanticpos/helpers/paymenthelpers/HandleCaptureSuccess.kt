/*
 * Logs a capture response, then decides whether it counts as approved. A non-empty message in the
 * first entry of messages.error completes with the response and that error. Any other error list,
 * or a first payload item whose status is not approved, completes with null and a generic error.
 * Only an approved first item completes with the response and no error.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError

internal fun handleCaptureSuccess(
    result: UseCaseResult.Success<*>,
    reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit
) {

    val response = result.data as Map<String, Any?>

    MPDeviceLogManager.createTransactionResponseLoging(
        response,
        reqLogObject,
        error = null
    )

    val resultMessage = response["payload"] as? Map<String, Any?>
    val messageResponse = response["messages"] as? Map<String, Any?>
    val errorList = messageResponse?.get("error") as? ArrayList<Map<String, Any?>>

    // An error list in the response ends the check, with or without a message
    if (errorList != null) {
        val errorHash = errorList.firstOrNull()
        val errorMsg = errorHash?.get("message") as? String

        if (!errorMsg.isNullOrEmpty()) {
            completion(response, MPError(errorMsg))
            return
        }

        completion(null, MPError("No Response Code"))
        return
    }

    // An empty or missing items list falls through to the generic error below.
    if (resultMessage?.containsKey("items") == true) {
        val items = resultMessage["items"] as? ArrayList<Map<String, Any?>>
        val firstItem = items?.firstOrNull()

        if (firstItem?.get("status") == "approved") {
            completion(response, null)
            return
        }
    }

    completion(null, MPError("No Response Code"))
}
