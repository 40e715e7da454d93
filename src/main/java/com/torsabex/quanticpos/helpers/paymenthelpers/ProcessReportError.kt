/*
 * Turns a failed report request into a logged and saved failure. The exception is parsed into a
 * message, a code and a log payload, which are recorded on the stored request and in the device
 * log. The caller then gets an MPError that carries the code.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest

internal fun processReportError(
    result: UseCaseResult.Error,
    previousRequest: CBTransactionRequest,
    reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit
) {
    val parsedHanded = MPDejavooTapAndPayHelper.parseErrorMessage(exception = result.exception)
    // Status 3 is set only when the parsed code is not an invalid-transaction code, and a null
    // code goes to that check as it is.
    if (!MPDejavooTapAndPayHelper.isInvalidTransaction(parsedHanded.second)) previousRequest.status = 3
    MPDejavooTapAndPayHelper.createTransactionResponseLog(
        parsedHanded.third,
        previousRequest,
        parsedHanded.first
    )
    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
    MPDeviceLogManager.createTransactionResponseLoging(
        parsedHanded.third,
        reqLogObject,
        error = parsedHanded.first
    )
    completion(null, MPError(parsedHanded.first).also { it.errorCode = parsedHanded.second ?: "" })
}
