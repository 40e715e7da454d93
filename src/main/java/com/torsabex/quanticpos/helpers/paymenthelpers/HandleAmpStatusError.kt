/*
 * Turns a failed status call into an error for the caller. It picks an error message, writes a
 * response log, saves the request document, reports an MPError through completion and hides the
 * loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import retrofit2.HttpException

fun handleAmpStatusError(
    response: UseCaseResult.Error,
    previousRequest: CBTransactionRequest,
    completion: (Any?, MPError?) -> Unit
) {
    var callBackErrorObj: Map<String, Any?>? = null
    val throwable = response.exception
    if (throwable is HttpException)
        callBackErrorObj = MPUtility.getHashMapFromError(throwable)
    // Starts from the throwable's message, or empty text. A non-empty string under "message" in
    // the HTTP error map replaces it, so the server's text wins over the exception text.
    var errorMessage = throwable.message ?: ""
    if (callBackErrorObj != null && callBackErrorObj["message"] is String && (callBackErrorObj["message"] as String).isNotEmpty())
        errorMessage = callBackErrorObj["message"] as String
    MPAMPHelper.createTransactionResponseLog(
        MPUtility.convertToHashMap(throwable),
        previousRequest,
        errorMessage
    )
    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
    completion(null, MPError(errorMessage))
    QMessage.hideLoader()
}
