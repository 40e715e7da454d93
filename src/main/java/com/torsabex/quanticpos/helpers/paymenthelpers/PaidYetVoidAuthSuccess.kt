/*
 * Decides, after logging, whether a successful PaidYet void-auth response counts as success. The
 * checks run in a fixed order: first an error message in messages.error, then an approved first
 * payload item, then a void first item whose first notice mentions "already voided". Any other
 * shape ends in a "No Response Code" error with a null response.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError

private fun paidYetVoidAuthSuccess(
    useCaseResult: UseCaseResult.Success<HashMap<String, Any?>>,
    reqLogObject: HashMap<String, Any?>,
    completion: (
        resposne: Any?,
        error: MPError?
    ) -> Unit
) {
    MPDeviceLogManager.createTransactionResponseLoging(
        useCaseResult.data,
        reqLogObject
    )
    val payload = useCaseResult.data["payload"] as? Map<String, Any?>
    val messages = useCaseResult.data["messages"] as? Map<String, Any?>
    messages?.let {
        val errors = messages["error"] as? ArrayList<Map<String, Any?>>
        errors?.let {
            val error = errors.firstOrNull()
            if (error != null) {
                val errorMsg = error["message"] as? String
                if (!errorMsg.isNullOrEmpty()) {
                    completion(
                        useCaseResult.data,
                        MPError(errorMsg)
                    )
                    return
                }
            }
            // Any messages.error list ends handling here, even an empty one or one whose first
            // message is blank, so the payload status is never consulted once an error list
            // exists.
            completion(null, MPError("No Response Code"))
            return
        }
    }
    payload?.let {
        val items = payload["items"] as? ArrayList<Map<String, Any?>>
        val items0 = items?.firstOrNull()
        if (items0 != null) {
            val status = items0["status"] as? String
            if (status == "approved") {
                completion(useCaseResult.data, null)
                return
            }
        }
    }
    // A void status counts as success when the notice says it was already voided
    payload?.let {
        val items = payload["items"] as? ArrayList<Map<String, Any?>>
        val items0 = items?.firstOrNull()
        if (items0 != null) {
            val status = items0["status"] as? String
            if (status == "void") {
                messages?.let {
                    val notices = messages["notice"] as? ArrayList<Map<String, Any?>>
                    notices?.let {
                        val notice = notices.firstOrNull()
                        if (notice != null) {
                            val noticeMsg = notice["message"] as? String
                            if (!noticeMsg.isNullOrEmpty() &&
                                noticeMsg.contains("already voided")
                            ) {
                                completion(useCaseResult.data, null)
                                return
                            }
                        }
                        // Once a notice list exists, a void item without the already-voided text
                        // is reported as an error.
                        completion(null, MPError("No Response Code"))
                        return
                    }
                }
            }
        }
    }
    // Reached, for example, for status "void" when there is no notice list, or for any status
    // other than "approved" or "void".
    completion(null, MPError("No Response Code"))
}
