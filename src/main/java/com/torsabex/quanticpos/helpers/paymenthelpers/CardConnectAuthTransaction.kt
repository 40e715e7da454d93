/*
 * Sends a CardConnect auth request to the gateway named in the payment request, then handles the
 * result on the main thread. In every branch, it looks up the stored transaction request for this
 * order, with 1 passed as the status argument. It sets that request's progressStatus to 2 when the
 * response is approved, or to 3 when it is declined or the call fails, and writes a response log
 * into it before saving it. The caller's completion is always invoked, even when no stored request
 * is found.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal suspend fun cardConnectAuthTransaction(
    payReqObject: MPPaymentRequestObject,
    request: MPServiceRequest,
    reqLogObject: HashMap<String, Any>,
    completion: (data: Any?, error: MPError?) -> Unit,
    gtw: String
) {
    // Points the shared API service at this gateway's base URL before the request is sent, so the
    // call below goes to it; a missing gateway yields an empty base URL.
    MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(payReqObject.gateway?.gateWayURL ?: ""))
    val result = MPApiHelper.cardConnectAuthRequest(
        request.requestHeaders, request.requestParams
    )
    if (result is UseCaseResult.Success) {
        // All result handling, including the completion call, runs on the main thread.
        withContext(Dispatchers.Main) {
            val res = (result.data as HashMap<String, Any>)
            MPDeviceLogManager.createTransactionResponseLoging(res, reqLogObject)
            // The boolean decides approval; the message is what gets written into the stored log
            // on success.
            val (status, message) = MPCardConnectHelper.isCardConnectTransactionApproved(res, "auth")
            if (status) {
                // Finds the pending request by order, check, transaction type, gateway name, pay
                // type and location; if none matches, nothing is saved but completion is still
                // called.
                CouchbaseDBHelper.getTransactionRequest(
                    payReqObject.orderID,
                    payReqObject.checkID,
                    payReqObject.transType,
                    payReqObject.gateway?.name ?: "",
                    1,
                    payReqObject.payType,
                    payReqObject.locationID
                )?.let {
                    // 2 marks the stored request as approved.
                    it.progressStatus = 2
                    MPCardConnectHelper.createTransactionResponseLog(res as HashMap<String, Any?>, it, message)
                    CouchbaseDBHelper.saveTransactionRequestDocument(it)
                }
                completion(res, null)
            } else {
                // The decline text is taken from resptext only when it is a String; any other
                // value or absence leads to the Unknown error branch.
                val errorMessage = if (res["resptext"] is String) res["resptext"] as String else null
                if (errorMessage != null) {
                    CouchbaseDBHelper.getTransactionRequest(
                        payReqObject.orderID,
                        payReqObject.checkID,
                        payReqObject.transType,
                        payReqObject.gateway?.name ?: "",
                        1,
                        payReqObject.payType,
                        payReqObject.locationID
                    )?.let {
                        it.progressStatus = 3
                        MPCardConnectHelper.createTransactionResponseLog(res as HashMap<String, Any?>, it, " $errorMessage")
                        CouchbaseDBHelper.saveTransactionRequestDocument(it)
                    }
                    // A decline with text returns both the raw response and the error to the
                    // caller.
                    completion(res, MPError(errorMessage))
                } else {
                    // This lookup passes the gtw parameter as the gateway name rather than the
                    // payment request's gateway name.
                    CouchbaseDBHelper.getTransactionRequest(
                        payReqObject.orderID,
                        payReqObject.checkID,
                        payReqObject.transType,
                        gtw,
                        1,
                        payReqObject.payType,
                        payReqObject.locationID
                    )?.let {
                        it.progressStatus = 3
                        MPCardConnectHelper.createTransactionResponseLog(res as HashMap<String, Any?>, it, "Unknown error")
                        CouchbaseDBHelper.saveTransactionRequestDocument(it)
                    }
                    // Unlike the other decline branch, no response data is returned here.
                    completion(null, MPError("Unknown error"))
                }
            }
        }
    } else if (result is UseCaseResult.Error) {
        withContext(Dispatchers.Main) {
            // Only the transport-error path hides the loader here.
            QMessage.hideLoader()
            var error = localizedString(R.string.unknown_error)
            CouchbaseDBHelper.getTransactionRequest(
                payReqObject.orderID,
                payReqObject.checkID,
                payReqObject.transType,
                payReqObject.gateway?.name ?: "",
                1,
                payReqObject.payType,
                payReqObject.locationID
            )?.let {
                it.progressStatus = 3
                // A 401 swaps in the unauthorized text for the stored log only; the caller still
                // receives the exception's own message.
                if ((result.exception as? HttpException)?.code() == 401) {
                    error = localizedString(R.string.unauthorized_request)
                }
                MPCardConnectHelper.createTransactionResponseLog(
                    hashMapOf("error" to result),
                    it,
                    error
                )
                CouchbaseDBHelper.saveTransactionRequestDocument(it)
            }
            // The message is empty when the exception carries none.
            completion(null, MPError(result.exception.message ?: ""))
        }
    }
}
