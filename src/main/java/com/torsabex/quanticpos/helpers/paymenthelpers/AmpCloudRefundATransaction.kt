/*
 * Sends a refund for a stored transaction to the AMP cloud and reports the outcome through a
 * completion callback. Before the call it prepares a payment request object from the refund's
 * userDefinedData and the transaction's gateway, used only for recovery. If the request times out,
 * or the status poll reports error code -1002, the gateway is flushed and a manual reversal is
 * issued. Both result branches switch to the main dispatcher, log against the request log and call
 * completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal suspend fun ampCloudRefundATransaction(model: MPTransactionObject, completion: (result: Any?, error: MPError?) -> Unit) {
    // Create Request
    val requestObject = MPAMPHelper.createAMPCloudRefundRequest(model)
    // This object is used only by the flush-and-reversal recovery paths; refID links the reversal
    // to this refund's userDefinedData.
    val payReqObject = MPPaymentRequestObject()
    payReqObject.refID = requestObject.userDefinedData
    payReqObject.gateway = model.gtWayObject
    payReqObject.transType = "refund"

    MPApiHelper.setApiService(RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            requestObject.serviceURl, requestObject.timeoutInterval, requestObject.timeoutInterval
    ))

    // request log object for device logs
    val objectLoging = MPDeviceLogManager.createTransactionRequestLoging(model, requestObject)
    // Any other result type hits the empty else branch, so completion is never called.
    when (val result = MPApiHelper.createAMPCloudRefundRequest(requestObject.requestParams, requestObject.pathUrl)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main){
                val dicsResponse: Map<String, Any> = result.data
                // A missing or non-Boolean canReload counts as false and goes to the error branch.
                val canReload = dicsResponse["canReload"] as? Boolean ?: false
                //Success
                if (canReload) {
                    // The result is expected as Gson's LinkedTreeMap; any other type takes the
                    // message-based error path.
                    if (dicsResponse["result"] is LinkedTreeMap<*, *>) {

                        // A null or empty command ID is treated as a failed refund, reported with
                        // the response message or "Api Response Error.".
                        if (MPAMPHelper.parseCommandID((dicsResponse["result"] as LinkedTreeMap<String, Any>)["commandId"]).isNullOrEmpty()) {
                            val errorMsg = dicsResponse["message"]
                            if (errorMsg is String) {
                                MPDeviceLogManager.createTransactionResponseLoging(null, objectLoging, error = MPError(errorMsg))
                                completion(null, MPError(errorMsg))
                            } else {
                                MPDeviceLogManager.createTransactionResponseLoging(null, objectLoging, error = MPError("Api Response Error."))
                                completion(null, MPError("Api Response Error."))
                            }
                        } else {
                            // The non-null assertion relies on parseCommandID returning the same
                            // non-empty value it returned in the check above.
                            model.ampCommandID = MPAMPHelper.parseCommandID((dicsResponse["result"] as LinkedTreeMap<String, Any>)["commandId"])!!
                            MPAMPHelper.doCodeToExecuteAMPTrransactionStatusCall(model, { restponse: Any?, error: MPError? ->
                                MPDeviceLogManager.createTransactionResponseLoging(restponse, objectLoging, error = error)
                                // On -1002 the flush starts and completion runs straight after,
                                // without waiting; the reversal runs in the flush callback
                                // whatever the flush result. A transaction without a gateway
                                // throws at the !!.
                                if (error?.errorCode == "-1002") {
                                    MPAMPHelper.doCodeToFlushAMP(payReqObject.gateway!!) { flushRestponse: Any?, flushError: MPError? ->
                                        MPAMPHelper.callManualReversalTransaction(payReqObject)
                                    }
                                }
                                completion(restponse, error)
                            })
                        }
                    } else {
                        val errorMsg = dicsResponse["message"]
                        if (errorMsg is String) {
                            MPDeviceLogManager.createTransactionResponseLoging(null, objectLoging, error = MPError(errorMsg))
                            completion(null, MPError(errorMsg))
                        } else {
                            MPDeviceLogManager.createTransactionResponseLoging(null, objectLoging, error = MPError("Api Response Error."))
                            completion(null, MPError("Api Response Error."))
                        }
                    }
                } else {
                    // canReload was false, so the refund failed and no polling happens.
                    val errorMsg = dicsResponse["message"]
                    if (errorMsg is String) {
                        MPDeviceLogManager.createTransactionResponseLoging(null, objectLoging, error = MPError(errorMsg))
                        completion(null, MPError(errorMsg))
                    } else {
                        MPDeviceLogManager.createTransactionResponseLoging(null, objectLoging, error = MPError("Api Response Error."))
                        completion(null, MPError("Api Response Error."))
                    }

                }
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main){
                val errorObj = result.exception
                // For an HttpException the message from the parsed error body is preferred;
                // otherwise the exception message is used, and an empty string if that is null.
                var errorMsg = if (errorObj is HttpException) {
                    val errorObject = MPUtility.getHashMapFromError(errorObj)
                    val msg = errorObject?.get("message") as? String
                    if (!msg.isNullOrEmpty()) {
                        msg
                    } else {
                        errorObj.message ?: ""
                    }
                } else {
                    errorObj.message ?: ""
                }
                // Unlike the other paths, this logs the raw exception rather than an MPError.
                MPDeviceLogManager.createTransactionResponseLoging(errorObj, objectLoging)
                // Only a timeout triggers the flush and manual reversal. Its empty message becomes
                // the localized timeout text, for example when the exception carries no message.
                if (errorObj is SocketTimeoutException) {
                    if (errorMsg.isEmpty()) {
                        errorMsg = localizedString(R.string.timeout)
                    }
                    MPAMPHelper.doCodeToFlushAMP(payReqObject.gateway!!) { flushRestponse: Any?, flushError: MPError? ->
                        MPAMPHelper.callManualReversalTransaction(payReqObject)
                    }
                }
                completion(null, MPError(errorMsg))
                // Within this function only this error branch hides the loader.
                QMessage.hideLoader()
            }
        }
        else -> {}
    }
}
