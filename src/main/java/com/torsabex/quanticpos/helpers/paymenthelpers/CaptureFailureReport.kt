/*
 * Handles a failed capture result by logging it against the request log data, passing the error
 * with no transaction to the caller, and then hiding the loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError

internal fun reportCaptureFailure(
    result: UseCaseResult<String>,
    reqLogObject: HashMap<String, Any>,
    completion: (transaction: Any?, error: MPError?) -> Unit
) {
    MPDeviceLogManager.createTransactionResponseLoging(
        result,
        reqLogObject,
        error = MPError((result as UseCaseResult.Error).exception.message ?: "Api Error")
    )
    // The completion error falls back to an empty message, while the log entry above falls back to
    // "Api Error".
    completion(null, MPError(((result as UseCaseResult.Error).exception.message ?: "")))
    QMessage.hideLoader()
}
