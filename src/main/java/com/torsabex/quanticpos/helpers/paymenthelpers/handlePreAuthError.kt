/*
 * Finishes a failed pre-authorization call by building an error message from the exception, using
 * a localized timeout text when a socket timeout has no message. It records the failure in the
 * transaction document and the device response log, then reports it through completion with a null
 * result. runPreAuthRequest calls it on the main dispatcher.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import java.net.SocketTimeoutException
import kotlin.jvm.internal.Ref

internal fun handlePreAuthError(
    result: UseCaseResult.Error,
    payReqObject: MPPaymentRequestObject,
    transRequest: Ref.ObjectRef<CBTransactionRequest?>,
    reqLogObject: java.util.HashMap<String, Any>,
    completion: (resul: Any?, err: MPError?) -> Unit
) {
    val ex = result.exception
    var errorMessage = ex.message ?: ""
    // On a socket timeout the agent helper's manual reversal is triggered for this payment
    // request, whether or not the exception had a message; other exception types never trigger it.
    if (ex is SocketTimeoutException) {
        if (errorMessage.isEmpty()) {
            errorMessage = localizedString(R.string.timeout)
        }
        MPAMPAgentHelper.callManualReversalTransaction(payReqObject)
    }
    // Skipped when no transaction document is held; otherwise the exception is converted to a map
    // and attached with the message, and the document is saved.
    transRequest.element?.let {
        val resError = MPUtility.convertToHashMap(ex)
        MPAMPAgentHelper.createTransactionResponseLog(resError as HashMap<String, Any>, it, errorMessage)
        CouchbaseDBHelper.saveTransactionRequestDocument(it)
    }
    MPDeviceLogManager.createTransactionResponseLoging(result, reqLogObject, error = MPError(errorMessage))
    completion(null, MPError(errorMessage))
    QMessage.hideLoader()
}
