/*
 * Reads one paid-yet fetch response and turns it into a single completion call, or into another
 * delayed fetch while the payment is still pending. It logs the body, reads the first entry of
 * payload.items, and maps its status and nested transaction status either to the body alone or to
 * an MPError with a code. If there is no item, it falls back to the first server error message,
 * and if nothing fits it reports "No Response Code". The timeout is measured from
 * MPPaidYetHelper.currentTime, which this function reads but never resets.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import kotlinx.coroutines.delay
import retrofit2.Response

suspend fun fetchPaidYetSuccess(
            result: UseCaseResult<Response<Any>>,
            reqLogObject: HashMap<String,Any>,
            requestParms : HashMap<String, Any>,
            completion: (Any?, MPError?) -> Unit) {
        val response = (result as UseCaseResult.Success).data
        if (response.isSuccessful) {
            // The as? cast only checks that the body is a MutableMap, because generic types are
            // erased. Any other body shape falls through to the final "No Response Code" error.
            val respoonseBody = response.body() as? MutableMap<String,Any?>
                if (respoonseBody != null) {
                    // The whole body is logged before any parsing, so every successful HTTP
                    // response with a map body is recorded, whatever its outcome.
                    MPDeviceLogManager.createTransactionResponseLoging(respoonseBody, reqLogObject, error = null)
                    val payload = respoonseBody["payload"] as? MutableMap<String,Any?>
                    if (payload != null) {
                        val itemList = payload["items"] as? ArrayList<MutableMap<String,Any?>>
                        // Only the first item is examined. A missing or empty items list skips to
                        // the messages block below.
                        val item = itemList?.firstOrNull()
                        if (item != null) {
                            val status = item["status"] as? String

                            if (status == "requested") {
                                // Still pending: poll again after the interval until the timeout is reached
                                if (MPUtility.getCurrentMilliSecond() - MPPaidYetHelper.currentTime < MPPaidYetHelper.TIMEOUT) {
                                    // For example, if the elapsed time since currentTime is still
                                    // below TIMEOUT, the coroutine suspends for INTERVAL_TIME
                                    // before it sends the request again.
                                    delay(MPPaidYetHelper.INTERVAL_TIME)
                                    // A copy of requestParms is sent, and the outer completion
                                    // receives whatever the nested fetch reports, so the caller
                                    // only sees the outcome of the last poll.
                                    MPPaidYetHelper.startPaidYetFetchRequest(HashMap<String, Any?>(requestParms)) { fetchResponse, e ->
                                        completion(fetchResponse, e)
                                    }
                                } else {
                                    // The timeout error uses code 1002 and carries no body.
                                    val error: MPError = MPError(localizedString(R.string.transaction_time_out))
                                    error.errorCode = "1002"
                                    completion(null, error)
                                }
                                // Returning here keeps a pending status from reaching the generic
                                // status error below.
                                return
                            } else if (status == "transaction complete") {
                                val transaction = item["transaction"] as? MutableMap<String,Any?>
                                val transStatus = transaction?.get("status") as? String
                                // If the transaction map or its status is missing, control drops
                                // to the generic check below, which reports "transaction complete"
                                // itself as an error with code 6.
                                if (transStatus != null) {
                                        when (transStatus) {
                                            "approved" -> {
                                                completion(respoonseBody, null)
                                            }
                                            "error" -> {
                                                // The message prefers the transaction's error text,
                                                // then its result text, then a fixed fallback. All
                                                // three carry code 9 and no body.
                                                val errstr = transaction["error"] as? String
                                                if (!errstr.isNullOrEmpty()) {
                                                    val error =MPError(errstr!!)
                                                    error.errorCode = "9"
                                                    completion(null, error)
                                                } else {
                                                    val resultStr = transaction["result"] as? String
                                                    if (!resultStr.isNullOrEmpty()) {
                                                        val error = MPError(resultStr!!)
                                                        error.errorCode = "9"
                                                        completion(null, error)
                                                    } else {
                                                        val error = MPError("Transaction Error")
                                                        error.errorCode = "9"
                                                        completion(null, error)
                                                    }
                                                }
                                            }
                                            "aborted" -> {
                                                // An aborted transaction gets code 8 and a fixed
                                                // message.
                                                val error: MPError = MPError("Transaction Aborted")
                                                error.errorCode = "8"
                                                completion(null, error)
                                            }
                                            else -> {
                                                // Any unlisted transaction status becomes the
                                                // message with code 7, and the body is still passed
                                                // along with the error.
                                                val error: MPError = MPError(transStatus)
                                                error.errorCode = "7"
                                                completion(respoonseBody, error)
                                            }
                                        }
                                        return
                                }
                            }
                            // This is reached for statuses other than "requested", and for
                            // "transaction complete" without a transaction status. The raw status
                            // becomes the message with code 6.
                            if (!status.isNullOrEmpty()) {
                                val error: MPError = MPError(status.toString())
                                error.errorCode = "6"
                                completion(respoonseBody, error)
                                return
                            }
                            // An item whose status is missing or empty ends here, and the messages
                            // block is never checked.
                            completion(null, MPError("No Response Code"))
                            return
                        }
                    }
                    // This is reached only when payload or its first item is absent. The server's
                    // first error message, if there is one, is reported instead.
                    val messages = respoonseBody["messages"] as? MutableMap<String,Any?>
                    if (messages != null) {
                        val errorList = messages["error"] as? ArrayList<MutableMap<String,Any?>>
                        if (!errorList.isNullOrEmpty()) {
                            val item = errorList?.firstOrNull()
                            if (item != null) {
                                val errorMsg = item["message"] as? String

                                if (!errorMsg.isNullOrEmpty()) {
                                    // The code field is converted with fromAnyToInt. When it
                                    // yields 400, the stored paid-yet token is removed from Prefs
                                    // before the error is reported.
                                    val code = fromAnyToInt(item["code"])

                                    if (code != null) {
                                        if (code == 400) {
                                            Prefs.getInstance(MPGlobalCache.globalContext).removeUserDefailedForKey("token_paidyet")
                                        }
                                    }

                                    // Server messages use code 6, the same as unknown item
                                    // statuses, and include the body.
                                    val error: MPError = MPError(errorMsg.toString())
                                    error.errorCode = "6"
                                    completion(respoonseBody, error)
                                    return
                                }
                            }
                        }
                    }
                }
        }
        // An unsuccessful HTTP response, a non-map body, or a body without a usable item or error
        // message ends here with no error code set.
        val error: MPError = MPError("No Response Code")
        completion(null, error)
    }
