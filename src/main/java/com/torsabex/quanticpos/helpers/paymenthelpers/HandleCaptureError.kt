/*
 * Handles a failed capture call by logging the exception as JSON against the request log entry,
 * then completing with the exception and an error built from its parsed message.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError

internal fun handleCaptureError(
    result: UseCaseResult.Error,
    reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit
) {

    val exception = result.exception
    val exceptionJsonString = toJsonString(exception)

    MPDeviceLogManager.createTransactionResponseLoging(
        exceptionJsonString,
        reqLogObject,
        error = null
    )

    val errorMsg = MPPaidYetHelper.parseExceptionMessage(exception)

    completion(exception, MPError(errorMsg))
}
