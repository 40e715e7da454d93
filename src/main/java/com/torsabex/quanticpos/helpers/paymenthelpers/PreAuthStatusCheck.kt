/*
 * Reconciles a pre-auth with the Valor gateway before any new charge is made. preAuthStatusCheck
 * asks the SDK for the status of the stored transaction number and logs every answer. A clean
 * answer updates and saves the transaction request, then completes the pre-auth on the main
 * thread. An answer that carries an error either offers a retry on timeout or, like a missing
 * answer, records progress and hands off to fallbackToSale, which runs the sale on the IO
 * dispatcher. Each branch passes the same completion callback onward.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.mirefen.valorsdk.api.ValorSdk
import com.torsabex.quanticpos.model.MPError
import com.torsabex.mirefen.valorsdk.model.PaymentRequestObject
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/*
  Params:
  - localRequest: PaymentRequestObject used for the status query; when null, a sale is attempted directly.
  - valorSdk: ValorSdk instance performing the check.
  - transRequest: CBTransactionRequest with persisted local context for logging/tracking.
  - payReqObject: MPPaymentRequestObject wrapper (amount, refs, etc.).
  - completion: (Any?, MPError?) callback that receives the result.
  - request: PaymentRequestObject forwarded to the sale fallback.

  Return values:
  - Unit. Results flow through completion callbacks and helper fallbacks.

  Purpose:
  - Queries the Valor transaction status to align local and remote state. Reports success, reports a time-out error,
    or falls back to a sale attempt otherwise.
 */
suspend fun preAuthStatusCheck(
    localRequest: PaymentRequestObject?,
    valorSdk: ValorSdk,
    transRequest: CBTransactionRequest,
    payReqObject: MPPaymentRequestObject,
    completion: (Any?, MPError?) -> Unit,
    request: PaymentRequestObject
) {
    // Without a status query object there is nothing to reconcile, so the sale is attempted
    // straight away.
    if (localRequest == null) {
        fallbackToSale(payReqObject, valorSdk, completion, transRequest, request)
        return
    }
    val transactionNumber = transRequest.transactionNumber
    valorSdk.transactionStatus(localRequest, transactionNumber) { map, mpError ->
        val payRequestObjectJson = toJsonString(localRequest)
        val reqLogObject = payRequestObjectJson?.let {
            MPUtility.convertJsonStringToHashMap(it)
        } ?: HashMap<String, Any?>()
        // Every status answer, good or bad, is logged with the query converted to a map. If
        // serialization yields null, an empty map is logged instead.
        MPDeviceLogManager.createTransactionResponseLoging(
            map,
            HashMap(reqLogObject),
            null,
            mpError
        )
        // Only a non-null map with no error counts as success.
        if (map != null && mpError == null) {
            transRequest?.apply {
                // The record is stamped with progressStatus 2, logged with the parsed message and
                // saved before completion is scheduled.
                progressStatus = 2
                MPValorHelper.createTransactionResponseLog(
                    map,
                    this,
                    MPValorHelper.getParsedMessage(map)
                )
                com.torsabex.quanticpos.couchbase.CouchbaseDBHelper.saveTransactionRequestDocument(
                    this
                )
            }
            // completePreAuth is queued on the main dispatcher in a new coroutine rather than run
            // inside the SDK callback.
            CoroutineScope(Dispatchers.Main).launch {
                completePreAuth(completion, map)
            }
            return@transactionStatus
        } else if (map != null && mpError != null) {
            // The match is a case-insensitive substring: "Request TIME OUT" matches, but "timeout"
            // without the space does not.
            val isTimeOut = mpError.displayMessage.contains("time out", true)
            // STATE is compared as text, so either an Int -1 or the string "-1" matches.
            val isError = (map["STATE"]?.toString() == "-1")
            val errorCode = map["ERROR_CODE"]?.toString() ?: ""
            val isEmptyErrorCode = errorCode.isBlank()
            // A missing or blank ERROR_CODE is checked first, so it goes to the sale even when the
            // message is a timeout. The record is marked progressStatus 3 beforehand.
            if (isEmptyErrorCode) {
                CouchbaseDBHelper4.updateTransactionRequestDocumentWithPartialData(
                    docId = transRequest?.requestID
                        ?: "",
                    hashMapOf(
                        "progressStatus" to 3
                    )
                )
                fallbackToSale(payReqObject, valorSdk, completion, transRequest, request)
                return@transactionStatus
            }
            // Only a timeout whose STATE is -1 offers the retry prompt, which gets a new MPError
            // carrying the SDK message.
            if (isTimeOut && isError) {
                CoroutineScope(Dispatchers.Main).launch {
                    showPreAuthRetry(MPError(mpError.displayMessage), payReqObject, completion)
                }
                return@transactionStatus
            }
            // Any other coded error is logged with an empty message and saved before the sale
            // fallback.
            if (transRequest != null) {
                MPValorHelper.createTransactionResponseLog(map, transRequest, "")
                com.torsabex.quanticpos.couchbase.CouchbaseDBHelper.saveTransactionRequestDocument(
                    transRequest
                )
            }
            fallbackToSale(payReqObject, valorSdk, completion, transRequest, request)
            return@transactionStatus
        } else {
            // Reached when the map is null, whatever the error. The record is marked
            // progressStatus 3 before the sale.
            CouchbaseDBHelper4.updateTransactionRequestDocumentWithPartialData(
                docId = transRequest.requestID,
                hashMapOf(
                    "progressStatus" to 3
                )
            )
            fallbackToSale(payReqObject, valorSdk, completion, transRequest, request)
            return@transactionStatus
        }
    }
}

private fun fallbackToSale(
    payReqObject: MPPaymentRequestObject,
    valorSdk: ValorSdk,
    completion: (Any?, MPError?) -> Unit,
    transRequest: CBTransactionRequest,
    request: PaymentRequestObject
) {
    // The sale runs in a fresh IO coroutine, so fallbackToSale returns at once and its outcome
    // arrives only through completion.
    CoroutineScope(Dispatchers.IO).launch {
        MPValorHelper.performSaleTransaction(
            payReqObject,
            valorSdk,
            completion,
            transRequest,
            request
        )
    }
}
