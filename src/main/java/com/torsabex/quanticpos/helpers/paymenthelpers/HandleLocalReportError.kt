/*
 * Handles a failed local report by parsing the exception into a message, code and response. It
 * then updates, logs and saves the stored transaction request, and reports the failure through
 * completion with no response.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest

suspend fun handleLocalReportError(
    result: UseCaseResult.Error,
    previousRequest: CBTransactionRequest,
    reqLogObject: HashMap<String, Any>,
    completion: (response: Any?, error: MPError?) -> Unit
) {
    val (errorMessage, errorCode, response) = MPDejavooHelper.parseErrorMessage(result.exception)
    // Status 3 is set only when isInvalidTransaction rejects the code. It is set before the save,
    // so the stored document carries it.
    if (!MPDejavooHelper.isInvalidTransaction(errorCode)){
        previousRequest.status = 3
    }
    MPDejavooHelper.createTransactionResponseLog(
        response,
        previousRequest,
        errorMessage
    )
    CouchbaseDBHelper.saveTransactionRequestDocument(
        previousRequest
    )
    MPDeviceLogManager.createTransactionResponseLoging(
        response,
        reqLogObject,
        error = errorMessage
    )
    // Return the error through completion
    completion.invoke(null, MPError(errorMessage).apply {
        // A null code becomes an empty string.
        this.errorCode = errorCode ?: ""
    })
}
