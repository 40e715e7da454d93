/*
 * Logs the raw void response, then asks MPDejavooHelper whether the terminal approved it, passing
 * on the response when approved or the returned MPError otherwise.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import java.util.HashMap

/**
 * Handle void success
 */
internal fun onVoidSuccess(
    result: UseCaseResult.Success<HashMap<String, Any>>,
    reqLogObject: HashMap<String, Any>,
    completion: (response: Any?, error: MPError?) -> Unit
) {
    val response = result.data
    MPDeviceLogManager.createTransactionResponseLoging(
        response,
        reqLogObject,
        error = null
    )

    // The pair's first value is the approval flag; the second is an MPError that is used only when
    // the transaction is not approved.
    val isApproved = MPDejavooHelper.isDejavooTransactionApproved(response)
    if (isApproved.first) {
        completion(response, null)
    } else {
        if (isApproved.second?.displayMessage != null) {
            completion(null, isApproved.second)
        }
    }
}
