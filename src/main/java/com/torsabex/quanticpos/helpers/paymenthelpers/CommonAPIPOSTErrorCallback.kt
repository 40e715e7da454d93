/*
 * Turns a failed UseCaseResult into an MPError and hands it, with the parsed payload, to the
 * callback, then logs MPDejavooHelper.countapi.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.model.MPError
import java.net.SocketTimeoutException

suspend fun commonAPIPOSTErrorCallback(
    result: UseCaseResult<Any>,
    callbackDejavoo: (data: Any?, error: MPError?) -> Unit
) {
    // Callers must pass only an Error result; any other result makes this cast throw.
    val exceptionResult = MPDejavooHelper.parseErrorMessage((result as UseCaseResult.Error).exception)
    val error = MPError(exceptionResult.first)
    // Only a SocketTimeoutException gets the "apitimeout" type; other failures leave errorType
    // unchanged.
    if (result.exception is SocketTimeoutException) {
        error.errorType = "apitimeout"
    }
    error.errorCode = exceptionResult.second ?: ""
    callbackDejavoo(exceptionResult.third, error)
    showLogs("commonAPIPOSTRequestwithCallback", "APICOUNT: ${MPDejavooHelper.countapi}")
}
