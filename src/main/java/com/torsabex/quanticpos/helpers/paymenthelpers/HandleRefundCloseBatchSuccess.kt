/*
 * Logs a successful refund-close-batch response and asks MPCardConnectHelper whether the refund
 * was approved. An approved refund calls the completion with the response map and no error.
 * Otherwise the map is returned with an MPError holding the gateway's resptext, or a localized
 * unknown error when resptext is absent or not a string.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError

internal fun handleRefundCloseBatchSuccess(
    result: UseCaseResult.Success<*>,
    reqLogObject: HashMap<String, Any?>,
    completion: (Any?, MPError?) -> Unit
) {
    val json = result.data as HashMap<String, Any?>
    // Log the transaction
    MPDeviceLogManager.createTransactionResponseLoging(json, reqLogObject)

    val isApproved = MPCardConnectHelper.isCardConnectTransactionApproved(
        json, "refund"
    ).first as Boolean
    if (isApproved) {
        // Report success
        completion(json, null)
    } else {
        // Attempt to parse error message
        val errMessage = json["resptext"] as? String
        errMessage?.let {
            completion(json, MPError(it))
        } ?: run {
            completion(json, MPError(localizedString(R.string.unknown_error)))
        }
    }
}
