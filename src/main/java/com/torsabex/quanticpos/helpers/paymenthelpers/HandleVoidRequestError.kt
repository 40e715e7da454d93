/*
 * Handles a failed void request by logging the error response with the request log data, then
 * reporting the failure through the completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError

internal suspend inline fun handleVoidRequestError(
    result: UseCaseResult<HashMap<String, Any?>>,
    reqLogObject: HashMap<String, Any?>,
    completion: (Any?, MPError) -> Unit
) {
    // The cast requires an Error result, and any other variant throws ClassCastException here.
    MPDeviceLogManager.createTransactionResponseLoging(
        (result as UseCaseResult.Error).exception.toJsonString(), reqLogObject
    )
    // The caller gets both the raw exception and an MPError built from its parsed message.
    completion.invoke(
        result.exception,
        MPError(MPPaidYetHelper.parseExceptionMessage(result.exception))
    )
}
