/*
 * Treats a redeem response as successful only when "status" is exactly the string "success".
 * Otherwise the callback gets the same data plus an error.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError

@Suppress("UNCHECKED_CAST")
internal fun handleRedeemSuccess(
    result: UseCaseResult.Success<HashMap<String, Any>>,
    callback: (transactionDetails: Map<String, Any>, error: MPError?) -> Unit
) {
    val data = result.data
    val status = data["status"] as? String
    if (status == "success") {
        callback(data, null)
    } else {
        val errorMsg = data["message"] as? String
        // For example, {"status":"failed","message":""} reports MPError("Failed.").
        if (!errorMsg.isNullOrEmpty()) {
            callback(
                data, MPError(errorMsg.toString())
            )
        } else {
            callback(data, MPError("Failed."))
        }
    }
    // Runs on every path, after the callback.
    QMessage.hideLoader()
}
