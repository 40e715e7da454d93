package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper8
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Turns gateway response maps into a completion result, and keeps the stored transaction request's
 * progress status and response log in step with each outcome.
 */
object MPQuestHelper {
    private val threadPool: ExecutorCoroutineDispatcher

    /**
     * Each branch that calls completion first sets previousRequest.progressStatus, logs the
     * response and saves the request, but only when previousRequest is non-null. Status 2 marks an
     * approved request, 3 a failed one, and 1 a request left pending. When "transaction" is
     * present it drives the outcome; otherwise "transactions", then "batch", are looked at.
     */
    fun validateCommonResponse(payReqObj: MPPaymentRequestObject?, resultMap: HashMap<String, Any?>, completion: (Any?, MPError?) -> Unit, previousRequest: CBTransactionRequest?, isBatch: Boolean) {
        val statusCode = resultMap["code"] as? String
        val status = resultMap["status"] as? String

        // Both values must be Strings. A numeric code such as 200 fails the `as? String` cast,
        // becomes null and is treated as a failure.
        if (statusCode == "200" && status == "success") {
            val payload = resultMap["payload"] as? Map<*, *>
            val transaction = payload?.get("transaction") as? Map<*, *>

            if (payload != null) {
                if (transaction != null) {
                    val result = transaction["result"] as? String
                    val resultCode = transaction["result-code"] as? String
                    val type = transaction["type"] as? String
                    // Only a real Boolean counts. Any other value, such as the string "true", or a
                    // missing key leaves duplicate false.
                    var duplicate = transaction["check-field-duplicate"] as? Boolean ?: false

                    // A transaction already stored locally under the same invoice counts as a duplicate
                    if (!duplicate) {
                        val invoiceNo = transaction["invoice"] as? String
                        if (!invoiceNo.isNullOrEmpty()) {
                            // The lookup is scoped to the current location, so the same invoice
                            // number stored at another location does not mark a duplicate.
                            val transactionFound = CouchbaseDBHelper8.getTransactionDetailForInvoiceNumber(invoiceNo, MPLocationManager.getLocationID())
                            if (transactionFound != null) {
                                duplicate = true
                            }
                        }
                    }

                    // A duplicate always fails, whatever the result. Otherwise approval needs
                    // "APPROVED" with result-code "000" or "00", or a VOID whose result contains
                    // "ACCEPTED" with code "036". For example, result "APPROVED" with code "05" is
                    // a failure.
                    if (!duplicate && result != null && ((result.contains("APPROVED", ignoreCase = true) && (resultCode == "000" || resultCode == "00")) || (type == "VOID" && result.contains("ACCEPTED", ignoreCase = true) && resultCode == "036"))) {
                        // When fetchTransaction is set and the response carries an id, the
                        // committed record is fetched again by that id and returned in place of
                        // the first response.
                        if (payReqObj != null && payReqObj.fetchTransaction && !(transaction["id"] as? String).isNullOrEmpty()) {
                            // Taken from the first payload so it can be attached to the fetched
                            // record below.
                            val tokenResponse = payload["tokenResponse"] as? LinkedTreeMap<*, *>
                            searchTransactionByTransactionID(payReqObj, transaction["id"] as String) { response, error ->
                                if (error == null) {
                                    val responseMap = response as? HashMap<String, Any?>
                                    val respPayload = responseMap?.get("payload") as? Map<*, *>

                                    if (respPayload != null) {
                                        val transactions = respPayload["transactions"] as? Map<*, *>
                                        if (transactions != null) {
                                            val committedTransactions = transactions["transaction"] as? ArrayList<*>
                                            if (committedTransactions != null) {
                                                val fetchedTraaction = committedTransactions.firstOrNull {
                                                    val item = it as Map<*, *>
                                                    // Matches on the id of the transaction from the
                                                    // first response.
                                                    transaction["id"] as String == item["id"]
                                                } as Map<*, *>?
                                                if (fetchedTraaction != null) {
                                                    val payloadHashMap = hashMapOf<String, Any?>()
                                                    payloadHashMap["transaction"] = fetchedTraaction
                                                    payloadHashMap["tokenResponse"] = tokenResponse
                                                    // Marks a response that was built from a fetched
                                                    // transaction record rather than passed through from
                                                    // the gateway.
                                                    payloadHashMap["fromLocalReport"] = 1

                                                    val responseObj = hashMapOf<String, Any?>()
                                                    responseObj["payload"] = payloadHashMap

                                                    // The request is saved before completion runs, so
                                                    // the caller sees the stored status already updated.
                                                    if (previousRequest != null) {
                                                        previousRequest.progressStatus = 2
                                                        // Logs the search response, not the first response,
                                                        // against the approved result text.
                                                        createTransactionResponseLog(responseMap, previousRequest, result)
                                                        CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                                                    }

                                                    completion(responseObj, null)
                                                }
                                            } else {
                                                // A missing or empty display-message falls back to
                                                // the code and status, e.g. "Failed - 200 success".
                                                val message = if (transaction["display-message"] as? String == null || transaction["display-message"] as? String == "") "Failed - $statusCode $status" else transaction["display-message"] as String
                                                if (previousRequest != null) {
                                                    previousRequest.progressStatus = 3
                                                    createTransactionResponseLog(resultMap, previousRequest, message)
                                                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                                                }
                                                completion(resultMap, MPError(message))
                                            }
                                        } else {
                                            val message = if (transaction["display-message"] as? String == null || transaction["display-message"] as? String == "") "Failed - $statusCode $status" else transaction["display-message"] as String
                                            if (previousRequest != null) {
                                                previousRequest.progressStatus = 3
                                                createTransactionResponseLog(resultMap, previousRequest, message)
                                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                                            }
                                            completion(resultMap, MPError(message))
                                        }
                                    } else {
                                        val message = if (transaction["display-message"] as? String == null || transaction["display-message"] as? String == "") "Failed - $statusCode $status" else transaction["display-message"] as String
                                        if (previousRequest != null) {
                                            previousRequest.progressStatus = 3
                                            createTransactionResponseLog(resultMap, previousRequest, message)
                                            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                                        }
                                        completion(resultMap, MPError(message))
                                    }
                                } else {
                                    // A failed search does not undo the approval. The original
                                    // response is returned as approved.
                                    if (previousRequest != null) {
                                        previousRequest.progressStatus = 2
                                        createTransactionResponseLog(resultMap, previousRequest, result)
                                        CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                                    }
                                    completion(resultMap, null)
                                }
                            }
                        } else {
                            if (previousRequest != null) {
                                previousRequest.progressStatus = 2
                                createTransactionResponseLog(resultMap, previousRequest, result)
                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                            }
                            completion(resultMap, null)
                        }
                    } else {
                        if (duplicate) {
                            val message = "Failed - $statusCode $status"
                            val localizedString = localizedString(R.string.duplicate_transaction)
                            val displayMessage = if (localizedString.isEmpty()) message else localizedString
                            if (previousRequest != null) {
                                previousRequest.progressStatus = 3
                                createTransactionResponseLog(resultMap, previousRequest, displayMessage)
                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                            }
                            completion(resultMap, MPError(displayMessage))
                        } else {
                            val message = if (transaction["display-message"] as? String == null || transaction["display-message"] as? String == "") "Failed - $statusCode $status" else transaction["display-message"] as String
                            if (previousRequest != null) {
                                previousRequest.progressStatus = 3
                                createTransactionResponseLog(resultMap, previousRequest, message)
                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                            }
                            completion(resultMap, MPError(message))
                        }
                    }
                } else {
                    // A payload with no single "transaction" can carry a list under
                    // "transactions". The entry is matched by invoice against
                    // previousRequest.transactionNumber, so a null previousRequest matches only an
                    // entry whose invoice is null.
                    if ((payload["transactions"] as? Map<*, *>) != null) {
                        val transactions = payload["transactions"] as? Map<*, *>
                        if (transactions != null) {
                            val committedTransactions = transactions["transaction"] as? ArrayList<*>
                            if (committedTransactions != null) {
                                // Look up the reported transaction that carries this request's invoice number
                                val fetchedTraaction = committedTransactions.firstOrNull {
                                    val item = it as Map<*, *>
                                    previousRequest?.transactionNumber == item["invoice"]
                                } as Map<*, *>?
                                if (fetchedTraaction != null) {
                                    val responseResult = fetchedTraaction["result"] as? String
                                    val responseResultCode = fetchedTraaction["result-code"] as? String
                                    val duplicate = fetchedTraaction["check-field-duplicate"] as? Boolean ?: false
                                    // This path accepts only result-code "000". "00" and the
                                    // VOID/ACCEPTED rule apply only to the single-transaction
                                    // path.
                                    if (responseResult != null && responseResult.contains("APPROVED", ignoreCase = true) && responseResultCode == "000") {
                                        if (previousRequest != null) {
                                            previousRequest.progressStatus = 2
                                            createTransactionResponseLog(resultMap, previousRequest, responseResult)
                                            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                                        }
                                        val payloadHashMap = hashMapOf<String, Any?>()
                                        payloadHashMap["transaction"] = fetchedTraaction
                                        payloadHashMap["fromLocalReport"] = 1
                                        val responseObj = hashMapOf<String, Any?>()
                                        responseObj["payload"] = payloadHashMap

                                        completion(responseObj, null)
                                    } else {
                                        // Here duplicate comes from the matched entry's
                                        // check-field-duplicate flag alone. No local invoice
                                        // lookup is made.
                                        if (duplicate) {
                                            val message = "Failed - $statusCode $status"
                                            val localizedString = localizedString(R.string.duplicate_transaction)
                                            val displayMessage = if (localizedString.isEmpty()) message else localizedString
                                            if (previousRequest != null) {
                                                previousRequest.progressStatus = 3
                                                createTransactionResponseLog(resultMap, previousRequest, displayMessage)
                                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                                            }
                                            completion(resultMap, MPError(displayMessage))
                                        } else {
                                            val message = if (fetchedTraaction["display-message"] as? String == null || fetchedTraaction["display-message"] as? String == "") "Failed - $statusCode $status" else fetchedTraaction["display-message"] as String
                                            if (previousRequest != null) {
                                                previousRequest.progressStatus = 3
                                                createTransactionResponseLog(resultMap, previousRequest, message)
                                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                                            }
                                            completion(resultMap, MPError(message))
                                        }
                                    }
                                }
                            } else {
                                // With no list present, the message comes from the top-level
                                // display-message, not from a transaction.
                                val message = if (resultMap["display-message"] as? String == null || resultMap["display-message"] as? String == "") "Failed - $statusCode $status" else resultMap["display-message"] as String
                                if (previousRequest != null) {
                                    previousRequest.progressStatus = 3
                                    createTransactionResponseLog(resultMap, previousRequest, message)
                                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                                }
                                completion(resultMap, MPError(message))
                            }
                        } else {
                            val message = if (resultMap["display-message"] as? String == null || resultMap["display-message"] as? String == "") "Failed - $statusCode $status" else resultMap["display-message"] as String
                            if (previousRequest != null) {
                                previousRequest.progressStatus = 3
                                createTransactionResponseLog(resultMap, previousRequest, message)
                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                            }
                            completion(resultMap, MPError(message))
                        }
                    } else {
                        // A batch response is passed to completion as the payload itself rather
                        // than the whole result map, with no error. The early return keeps the
                        // failure path below from also running.
                        if (isBatch && (payload["batch"] as? Map<*, *>) != null) {
                            if (previousRequest != null) {
                                previousRequest.progressStatus = 3
                                createTransactionResponseLog(resultMap, previousRequest, status)
                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                            }
                            completion(payload, null)
                            return
                        }
                        val message = "Failed - $statusCode $status"
                        if (previousRequest != null) {
                            previousRequest.progressStatus = 3
                            createTransactionResponseLog(resultMap, previousRequest, message)
                            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                        }
                        completion(resultMap, MPError(message))
                    }
                }
            } else {
                val message = "Failed - $statusCode $status"
                if (previousRequest != null) {
                    previousRequest.progressStatus = 3
                    createTransactionResponseLog(resultMap, previousRequest, message)
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                }
                completion(resultMap, MPError(message))
            }
        } else {
            val payload = resultMap["payload"] as? Map<*, *>
            if (payload != null) {
                val error = payload["error"] as? Map<*, *>
                var transaction = payload["transaction"] as? Map<*, *>
                // A null status prints as empty, so code "401" with no status gives "Failed - 401
                // ". A null code prints as "null".
                var message = "Failed - $statusCode ${status ?: ""}"
                // The first matching case wins, so a transaction display-message takes precedence
                // over error-message. If neither is non-empty, the fallback text stays.
                when {
                    transaction != null && (transaction["display-message"] as? String).orEmpty().isNotEmpty() -> message = transaction["display-message"] as String
                    error != null && (error["error-message"] as? String).orEmpty().isNotEmpty() -> message = error["error-message"] as String
                }

                if (previousRequest != null) {
                    // A busy terminal leaves the request pending instead of failed
                    previousRequest.progressStatus = if (message.contains("Terminal In Use", ignoreCase = true)) 1 else 3
                    createTransactionResponseLog(resultMap, previousRequest, message)
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                }
                completion(resultMap, MPError(message))
            } else {
                val message = "Failed - $statusCode ${status ?: ""}"
                if (previousRequest != null) {
                    previousRequest.progressStatus = 3
                    createTransactionResponseLog(resultMap, previousRequest, message)
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                }
                completion(resultMap, MPError(message))
            }
        }
    }

    private fun searchTransactionByTransactionID(payRequest: MPPaymentRequestObject, transactionID: String, completion: (Any?, MPError?) -> Unit){
        var singleTransactionRequest = getSingleTransactionRequest(payRequest,transactionID,"")
        // The log entry is built from the request's JSON before the request is sent.
        val hash : HashMap<String, Any?> = MPDeviceLogManager.createTransactionRequestLoging(payRequest, singleTransactionRequest.toJsonString())
        // Replaces the shared API service with one aimed at this request's URL, using
        // timeoutInterval for both timeouts. It must be set before the search is launched.
        MPApiHelper.setApiService(RetrofitUtil.createUnformattedApiService(singleTransactionRequest.serviceURl,singleTransactionRequest.timeoutInterval,singleTransactionRequest.timeoutInterval))
        // The search runs on threadPool, so this function returns before the search completes.
        CoroutineScope(threadPool).launch {
            this@MPQuestHelper.searchTransactionByTransactionIDBlock(singleTransactionRequest,hash,completion)
        }
    }

}
