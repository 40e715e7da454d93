/*
 * Sends a local report request to a payment terminal and turns the report's response into a
 * transaction outcome. startLocalReportCoroutine points the shared API service at the request's
 * URL, runs the request, and passes a success or an error to processReportResult or
 * processReportError on the main thread. localReportPaymentSuccess reads the response map, may set
 * progressStatus on the CBTransactionRequest, log it and save it, then calls completion with data,
 * an error, or both. Approved transactions get status 2, and unreadable or empty responses get
 * status 3 with "No Response Code".
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.fromAnyToInt
import retrofit2.Response

internal suspend fun startLocalReportCoroutine(
  rqst: MPServiceRequest, reqLogObject: HashMap<String, Any>,
  previousRequest: CBTransactionRequest, payReqObject: MPPaymentRequestObject,
  completion: (result: Any?, error: MPError?) -> Unit
) {
    // Point the API service at the terminal's URL before sending the report request
    MPApiHelper.setApiService(
        RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            rqst.serviceURl,
            rqst.timeoutInterval,
            rqst.timeoutInterval
        )
    )
    // requestCommonDejavoo uses the service set just above, so the setApiService call must come
    // first or the request would go to whatever service was set before.
    when (val result = MPApiHelper.requestCommonDejavoo(rqst)) {
        is UseCaseResult.Success -> {
            // Switches to the main dispatcher before handing off, so the result handler runs on
            // the main thread.
            withContext(Dispatchers.Main) {
                processReportResult(result, reqLogObject, previousRequest, payReqObject, completion)
            }
        }

        is UseCaseResult.Error -> {
            // Errors are handed off on the main thread as well, along with the same request
            // objects.
            withContext(Dispatchers.Main) {
                processReportError(result, previousRequest, reqLogObject, completion)
            }
        }
        else -> {
            // Empty result: nothing to report
        }
    }
}

/**
 * Evaluates the local report response of a PaidYet payment, updates the transaction request and reports the outcome.
 */
suspend fun localReportPaymentSuccess(
    result: UseCaseResult<Response<Any>>,
    previousRequest: CBTransactionRequest,
    completion: (Any?, MPError?) -> Unit
) {
    // The cast assumes callers pass only a Success, and an Error would throw ClassCastException
    // here.
    val response = (result as UseCaseResult.Success).data
    if (response.isSuccessful) {
        val data = response.body() as? Map<String, Any?>
        if (data != null) {
            val payload = data["payload"] as? Map<String, Any?>
            val items = payload?.get("items") as? ArrayList<Map<String, Any?>>
            // Only the first item is examined, and later items are ignored. An empty or missing
            // list falls through to the messages check.
            if (items != null && items.firstOrNull() != null) {
                val firstItem = items.first()
                val responseCode = firstItem["response_code"] as? String
                // For example, {"status":"transaction
                // complete","transaction":{"status":"approved"}} sets status 2, logs with an empty
                // message, saves, and calls completion(data, null).
                if (firstItem["status"] == "transaction complete" && firstItem["transaction"] is Map<*, *> &&
                    (firstItem["transaction"] as Map<*, *>)["status"] is String
                ) {
                    val transactionStatus = (firstItem["transaction"] as Map<*, *>)["status"] as String
                    if (transactionStatus == "approved") {
                        previousRequest.progressStatus = 2
                        MPPaidYetHelper.createTransactionResponseLog(MPUtility.convertToHashMap(data), previousRequest, "")
                        CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                        completion(data, null)
                    } else {
                        // Any other transaction status, such as "declined", becomes the error
                        // message with code "8". The request is neither updated nor saved on this
                        // path.
                        val error = MPError(transactionStatus)
                        error.errorCode = "8"
                        completion(data, error)
                    }
                } else if (!(firstItem["status"] as? String).isNullOrEmpty()) {
                    // A non-empty item status other than "transaction complete", or a complete
                    // item without a string transaction status, is reported with code "6" and is
                    // not saved.
                    val error = MPError(firstItem["status"] as String)
                    error.errorCode = "6"
                    completion(data, error)
                } else {
                    // The item has no usable status, so the request is marked 3, logged and saved.
                    previousRequest.progressStatus = 3
                    MPPaidYetHelper.createTransactionResponseLog(MPUtility.convertToHashMap(data), previousRequest, "No Response Code")
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                    completion(null, MPError("No Response Code"))
                }
            } else if (data["messages"] is Map<*, *> && (data["messages"] as Map<*, *>)["error"] is ArrayList<*>) {
                // With no items, the first entry of messages.error supplies the error, if it has a
                // non-empty message.
                val error = ((data["messages"] as Map<*, *>)["error"] as ArrayList<Map<String, Any?>>).firstOrNull()
                if (error != null && !(error["message"] as? String).isNullOrEmpty()) {
                    val message = error["message"] as String
                    error["code"].fromAnyToInt()
                    // A code of 400 removes the stored "token_paidyet" preference before the error
                    // is reported with code "6".
                    if (error["code"].fromAnyToInt() == 400) {
                        Prefs.getInstance(MPGlobalCache.getGlobalContext()).removeUserDefailedForKey("token_paidyet")
                    }
                    val mpError = MPError(message)
                    mpError.errorCode = "6"
                    completion(data, mpError)
                } else {
                    // The error entry has no message, so it is treated like an empty response.
                    previousRequest.progressStatus = 3
                    MPPaidYetHelper.createTransactionResponseLog(MPUtility.convertToHashMap(data), previousRequest, "No Response Code")
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                    completion(null, MPError("No Response Code"))
                }
            } else {
                // There are neither items nor an error list, so the request is marked 3.
                previousRequest.progressStatus = 3
                MPPaidYetHelper.createTransactionResponseLog(MPUtility.convertToHashMap(data), previousRequest, "No Response Code")
                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                completion(null, MPError("No Response Code"))
            }
        } else {
            previousRequest.progressStatus = 3
            // The body is not a map, so the log is built from the whole Response instead of the
            // body.
            MPPaidYetHelper.createTransactionResponseLog(MPUtility.convertToHashMap(response), previousRequest, "No Response Code")
            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
            completion(null, MPError("No Response Code"))
        }
    } else {
        previousRequest.progressStatus = 3
        // A non-successful HTTP status is handled the same way, with the log built from the
        // Response.
        MPPaidYetHelper.createTransactionResponseLog(MPUtility.convertToHashMap(response), previousRequest, "No Response Code")
        CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
        completion(null, MPError("No Response Code"))
    }
}
