package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError

/**
 * Not suspending and no dispatcher switch, so completion runs on the caller's thread. The response
 * is logged before the approval check, so declined captures are logged too.
 */
internal fun captureTransactionSuccess(
        result: UseCaseResult.Success<HashMap<String, Any>>,
        reqLogObject: HashMap<String, Any>,
        completion: (Any, MPError?) -> Unit,
) {
    val data = result.data
    MPDeviceLogManager.createTransactionResponseLoging(data, reqLogObject)

    val transactionResponse = MPCardConnectHelper.isCardConnectTransactionApproved(
            data,
            "capture"
    )
    // Only the approval flag of the returned pair is used.
    val status = transactionResponse.first

    if (status) {
        completion.invoke(data, null)
    } else {
        if (data["resptext"] is String) {
            val resptext = data["resptext"] as String
            completion.invoke(data, MPError(resptext))
        } else {
            val defaultMessage = localizedString(R.string.unknown_error)
            completion.invoke(data, MPError(defaultMessage))
        }
    }
}
