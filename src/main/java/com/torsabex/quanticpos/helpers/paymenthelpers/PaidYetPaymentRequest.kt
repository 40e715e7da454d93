/*
 * Requests a PaidYet token, logs the response, and then reads the first payload item's key on the
 * main thread. When the key is a String and the request has a gateway, the key is saved on the
 * stored transaction request. A PaidYet fetch is then started with that key, and its outcome,
 * including a duplicate-transaction code, is passed to completion. Otherwise the first server
 * error message, or a "No Response Code" error, is reported. Each path that calls completion also
 * hides the loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Requests a PaidYet token, then starts the PaidYet fetch request with the returned key
 * and reports the outcome to [completion] on the main thread.
 */
suspend fun runPaymentRequest(
    paidYetRequest: MPServiceRequest,
    reqlogObject: HashMap<String, Any>?,
    paymentRequestObject: MPPaymentRequestObject,
    transRequest: Ref.ObjectRef<CBTransactionRequest?>,
    completion: (Any?, MPError?) -> Unit,
) {
    // The token call runs on the caller's dispatcher. Only result handling is switched to Main
    // below.
    val result = MPApiHelper.createPaidYetTokenRequest(paidYetRequest)

    // Empty and any other result type are ignored, so completion is not called and the loader is
    // left as it is.
    when (result) {
        is UseCaseResult.Success -> {
            // The raw token response is logged against reqlogObject before any parsing, so it is
            // recorded even if parsing later fails.
            MPDeviceLogManager.createTransactionResponseLoging(result.data,reqlogObject)
            // Switch to the main thread to handle the UI interaction & Callback
            withContext(Dispatchers.Main) {
                (result.data as HashMap<String,Any?>).let {
                    // The expected shape is payload.items[0].key. For example,
                    // {"payload":{"items":[{"key":"abc"}]}} yields the key "abc".
                    it["payload"]?.let { payload ->
                        if(((payload as? Map<*, *>)?.get("items") as? ArrayList<*>)?.firstOrNull() as? Map<*,*> !=null){
                            ((payload as Map<*,*>)["items"] as ArrayList<Any?>)?.firstOrNull()?.let { tokenData ->
                                val refId = ((tokenData as? Map<*,*>)?.get("key"))
                                // A missing or non-String key skips the fetch and falls through to
                                // the messages check below.
                                if(refId is String){
                                    // Without a gateway the token is not used, and the flow drops
                                    // to the error-message check or the "No Response Code"
                                    // fallback.
                                    if(paymentRequestObject.gateway!=null){
                                        val refId = ((tokenData as Map<*,*>)?.get("key"))
                                        transRequest?.element?.let {
                                            // The key is stored as referenceNumber on the
                                            // transaction document matching requestID. This
                                            // happens before the fetch starts, and only when
                                            // transRequest holds a request.
                                            CouchbaseDBHelper4.updateTransactionRequestDocumentWithPartialData(it.requestID,hashMapOf("referenceNumber" to refId)
                                            )
                                        }
                                        // The fetch request carries the gateway and the token key.
                                        // With the example above it is {"paymentGateway": gateway,
                                        // "refID": "abc"}.
                                        val requestQue = hashMapOf<String, Any?>("paymentGateway" to paymentRequestObject.gateway,"refID" to refId)
                                        // The current time in milliseconds is stored on
                                        // MPPaidYetHelper just before the fetch starts.
                                        MPPaidYetHelper.currentTime = MPUtility.getCurrentMilliSecond().toLong()
                                        MPPaidYetHelper.startPaidYetFetchRequest(requestQue){ data, err ->
                                            if (err != null) {
                                                // A fetch error is passed straight to completion,
                                                // and the request is then marked with progressStatus
                                                // 2 and logged with the token response.
                                                completion(data,err)
                                                transRequest?.element?.let {
                                                    transRequest?.element?.progressStatus = 2
                                                    MPPaidYetHelper.createTransactionResponseLog(MPUtility.convertToHashMap(result.data),it,"Success")
                                                }
                                            } else {
                                                // Fetch results are read as
                                                // payload.items[0].response_code, using the same
                                                // items-list shape as the token response.
                                                val payloadFetched = (data as? Map<*, *>)?.get("payload")
                                                if (payloadFetched != null) {
                                                    if(((payloadFetched as? Map<*, *>)?.get("items") as? ArrayList<*>)?.firstOrNull() as? Map<*,*> !=null){
                                                        val firstDataItem = ((payloadFetched as Map<*, *>)?.get("items") as? ArrayList<Any?>)?.firstOrNull() as Map<*, *>
                                                        val responseCode = firstDataItem?.get("response_code") as? String
                                                        if(responseCode=="100011"){ // 100011: duplicate transaction
                                                            val duplicateMeessage  = MPError("Duplicate Transaction")
                                                            duplicateMeessage.errorCode = "21"
                                                            // On a duplicate, completion receives error code
                                                            // "21". The transaction request is neither updated
                                                            // nor logged on this path.
                                                            completion(data, duplicateMeessage)
                                                        }else{
                                                            // For any other response code, err is null here, so
                                                            // completion receives the data with no error.
                                                            completion(data, err)
                                                            transRequest?.element?.let {
                                                                transRequest?.element?.progressStatus = 2
                                                                MPPaidYetHelper.createTransactionResponseLog(MPUtility.convertToHashMap(result.data),it,"Success")
                                                            }
                                                        }
                                                    }else{
                                                        // A payload without a usable first item is passed on
                                                        // unchanged, followed by the same status and log
                                                        // update.
                                                        completion(data, err)
                                                        transRequest?.element?.let {
                                                            transRequest?.element?.progressStatus = 2
                                                            MPPaidYetHelper.createTransactionResponseLog(MPUtility.convertToHashMap(result.data),it,"Success")
                                                        }
                                                    }
                                                } else {
                                                    // When the fetch data has no payload, completion
                                                    // receives the data with a null error.
                                                    completion(data, err)
                                                    transRequest?.element?.let {
                                                        transRequest?.element?.progressStatus = 2
                                                        MPPaidYetHelper.createTransactionResponseLog(MPUtility.convertToHashMap(result.data),it,"Success")
                                                    }
                                                }
                                            }
                                            // The loader is hidden once, after whichever fetch
                                            // outcome ran.
                                            QMessage.hideLoader()
                                        }
                                        // This ends the Main block after the fetch starts, so the
                                        // error and fallback handling below is skipped. From here
                                        // on, completion is called only from the fetch callback.
                                        return@withContext
                                    }

                                }
                            }
                        }
                    }
                    (result.data as HashMap<String,Any?>).let {
                        // Server errors are read as messages.error[0], and only an entry with a
                        // non-empty message is reported.
                        it["messages"]?.let { messages ->
                            ((messages as? Map<*, *>)?.get("error") as? ArrayList<*>)?.let { err ->
                                (messages as? Map<*, *>)?.get("error")?.let { errFetched ->
                                    val errArray = (errFetched as ArrayList<Any?>).firstOrNull() as? Map<*, *>
                                    if (errArray != null && !(errArray["message"] as? String).isNullOrEmpty()) {
                                        val err = MPError((errArray["message"] as String))
                                        // Every server error reported here carries error code "6".
                                        err!!.errorCode = "6"
                                        // When the error code is 400, the stored "token_paidyet"
                                        // preference is removed.
                                        if (fromAnyToInt(errArray["code"]) == 400) {
                                            Prefs.getInstance(MPGlobalCache.globalContext).removeUserDefailedForKey("token_paidyet")
                                        }
                                        // The whole token response is passed along with the error,
                                        // so callers can inspect the other fields.
                                        completion(result.data, err)
                                        QMessage.hideLoader()
                                        return@withContext
                                    }
                                }
                            }
                        }
                    }
                }

                // This is reached when there is neither a usable token with a gateway nor a
                // readable error message. The callback receives null data.
                val err = MPError("No Response Code")
                completion(null, err)
                QMessage.hideLoader()
            }
        }

        is UseCaseResult.Error -> {
            // A failed token call is reported on Main. The loader is hidden before completion
            // runs.
            withContext(Dispatchers.Main) {
                QMessage.hideLoader()
                // The exception itself is passed as data, and the error text is taken from
                // parseExceptionMessage.
                completion(result.exception, MPError((MPPaidYetHelper.parseExceptionMessage(result.exception))))
            }
        }

        is UseCaseResult.Empty -> {}
        else -> {}
    }
}
