/*
 * Logs a failed PaidYet void-auth call as JSON, then hands the exception and its parsed message,
 * taken from MPPaidYetHelper, to the completion callback on the caller's thread.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError

private fun paidYetVoidAuthError(
    useCaseResult: UseCaseResult.Error,
    reqLogObject: HashMap<String, Any?>,
    completion: (
        resposne: Any?,
        error: MPError?
    ) -> Unit
) {
    MPDeviceLogManager.createTransactionResponseLoging(
        toJsonString(useCaseResult.exception),
        reqLogObject
    )
    completion(
        useCaseResult.exception,
        MPError(MPPaidYetHelper.parseExceptionMessage(useCaseResult.exception))
    )
}
