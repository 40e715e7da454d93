/*
 * Fetches the AMP cloud status of a transaction and turns the response map into exactly one
 * completion call on the main thread. The command built from the model supplies both the service
 * URL and the timeout. An approved payload completes with the inner result map and no error. Other
 * responses complete with the raw response and an MPError, taken from the response's message or
 * from the fixed fallback text. HTTP failures prefer the message in the error body over the
 * exception's own message.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal suspend fun doCodeToExecuteAMPTrransactionStatusCall(model: MPTransactionObject, isBatch: Boolean, completion: (Any?, MPError?) -> Unit) {
    val command = MPAMPHelper.createAMPTransactionStatusCommand(model)
    // The same command.timeoutInterval is passed for both timeout arguments.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(command.serviceURl, command.timeoutInterval, command.timeoutInterval)
    when (val response = MPApiHelper.createAMPCloudTransactionStatusCommand()) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                val result = response.data
                val canReload = result["canReload"] as? Boolean
                var tres: LinkedTreeMap<String, Any?>? = null
                // The inner result is read only when canReload is exactly true. A false, missing
                // or non-Boolean value leaves tres null and takes the message-error path.
                if (canReload == true) {
                    tres = result["result"] as? LinkedTreeMap<String, Any?>
                }
                if (tres == null) {
                    val fillobj = result["message"] as? String
                    if (fillobj != null) {
                        completion(result, MPError(fillobj))
                    } else {
                        completion(result, MPError("Api Response Error."))
                    }
                    return@withContext
                }
                val status = tres["status"] as? String
                // Any other status, or a missing responseData map, falls through to the message
                // error at the end of this block.
                if (status == "RECEIVED_RESPONSE" || status == "DONE") {
                    val responseData = tres["responseData"] as? LinkedTreeMap<String, Any?>
                    if (responseData != null) {
                        val str = responseData["TransactionStatus"] as? String
                        // If TransactionStatus is not RESULT_OK, or Payload lacks a string result
                        // code, control skips to the ECR code check below.
                        if (str == "RESULT_OK") {
                            val respCode = responseData["Payload"] as? LinkedTreeMap<String, Any?>
                            val rsCode = respCode?.get("response_resultcode_key") as? String
                            if (respCode != null && rsCode != null) {
                                val varif = MPAMPHelper.validateApprovedTransactionCode(respCode, tres, isBatch)
                                // A true first element means approved, and completion gets tres
                                // rather than the whole response.
                                if (varif.first as Boolean) {
                                    completion(tres, null)
                                } else {
                                    val errStr = varif.second
                                    // A non-empty validation message is reported with the full
                                    // response. An empty one falls back to the message mapped from
                                    // rsCode, with null data.
                                    if (errStr.isNotEmpty()) {
                                        val errorObject = MPError(errStr)
                                        errorObject.errorCode = rsCode
                                        completion(result, errorObject)
                                    } else {
                                        val errorStr = MPAMPHelper.getErrorMessageFromResponseCode(rsCode)
                                        val errorObject = MPError(errorStr)
                                        errorObject.errorCode = rsCode
                                        completion(null, errorObject)
                                    }
                                }
                                // Returning here keeps completion from also running on the
                                // ECR-code path below.
                                return@withContext
                            }
                        }
                        // Not an approved payload: decide by the ECR connection response code
                        val ecrResCode = responseData["ecrConnectResponseCode"].fromAnyToInt()
                        // A code of zero completes with the response and no error. Any other code
                        // is reported with the response's message or the fallback text.
                        if (ecrResCode != 0) {
                            val fillobj = result["message"] as? String
                            if (fillobj != null) {
                                completion(result, MPError(fillobj))
                            } else {
                                completion(result, MPError("Api Response Error."))
                            }
                        } else {
                            completion(result, null)
                        }
                        return@withContext
                    }
                }
                val fillobj = result["message"] as? String
                if (fillobj != null) {
                    completion(result, MPError(fillobj))
                } else {
                    completion(result, MPError("Api Response Error."))
                }
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                // Only an HttpException body is parsed into a map. Other exceptions use their own
                // message, or an empty string when it is null.
                val errorMap = if (response.exception is HttpException) {
                    MPUtility.getHashMapFromError(response.exception as HttpException)
                } else {
                    null
                }
                var message = response.exception.message ?: ""
                if (errorMap != null) {
                    // The body's message replaces the exception message only when it is a
                    // non-empty String.
                    if (!(errorMap["message"] as? String).isNullOrEmpty()) {
                        message = errorMap["message"] as String
                    }
                }
                completion(null, MPError(message))
                // The loader is hidden only on this error path, after completion has run.
                QMessage.hideLoader()
            }
        }
        // Empty and any other result types complete nothing.
        UseCaseResult.Empty -> {}
        else -> {}
    }
}
