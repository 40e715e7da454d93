/*
 * Reports a balance response to the caller. A "success" status yields no error, and any other
 * status yields an MPError built from the "message" field.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.model.MPError

internal fun handleBalanceSuccess(
    result: UseCaseResult.Success<HashMap<String, Any>>,
    callback: (transactionDetails: HashMap<String, Any>, error: MPError?) -> Unit
) {
    val data = result.data
    showLogs("connectPayBalance", "-" + data.toJsonString())

    val status = data["status"] as? String
    if (status == "success") {
        callback(data, null)
    } else {
        val errorMsg = data["message"] as? String
        // An absent, non-string or empty message falls back to "Failed." For example, status
        // "declined" with no message gives MPError("Failed.").
        if (!errorMsg.isNullOrEmpty()) callback(data, MPError(errorMsg))
        else callback(data, MPError("Failed."))
    }

    QMessage.hideLoader()
}
