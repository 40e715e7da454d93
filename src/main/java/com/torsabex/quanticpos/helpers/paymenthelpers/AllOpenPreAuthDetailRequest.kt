/*
 * Requests details of all open pre-auths for a gateway and reports the outcome through completion.
 * A successful reply must have canReload true and a command id in its result map. In that case a
 * transaction status call starts, and its outcome is logged against the request log before
 * completion runs. Any other success or error reply ends in completion with an MPError. All result
 * handling runs on Dispatchers.Main.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal suspend fun requestAllOpenPreAuthDetail(
    paymentGateWay: CBPaymentGateway,
    completion: (obj: Any?, error: MPError?) -> Unit
) {
    val request = MPAMPHelper.createAMPAllOpenPreAuthDetail(paymentGateWay)

    MPApiHelper.setApiService(
        RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            request.serviceURl,
            request.timeoutInterval,
            request.timeoutInterval
        )
    )
    // Declared var because the command id is added to it once the reply is parsed.
    var requestLogData =
        MPDeviceLogManager.createTransactionRequestLoging(paymentGateWay, request)
    val result = MPApiHelper.createAMPCloudBatchCloseRequest(
        request.requestParams,
        request.pathUrl
    )
    if (result is UseCaseResult.Success) {
        withContext(Dispatchers.Main) {
            val responseDic = result.data ?: mapOf<String, Any?>()
            var canReload = responseDic["canReload"]
            var responseMessage = "Api Response Error."

            // The safe cast means a missing key or a non-Boolean value such as the string "true"
            // fails, and that case falls through to the message error.
            if (canReload as? Boolean == true) {
                // Only a map-shaped result is searched for commandId; any other shape falls to the
                // message error.
                if (responseDic["result"] is LinkedTreeMap<*, *>) {
                    val resultData= responseDic["result"] as? LinkedTreeMap<String, Any?>
                    val commandID= MPAMPHelper.parseCommandID(resultData?.get("commandId"))
                    // A null or empty command id also ends at the message error below.
                    if (!commandID.isNullOrEmpty()) {
                        val trnsactionObject = MPTransactionObject()
                        trnsactionObject.ampCommandID = MPAMPHelper.parseCommandID(resultData?.get("commandId"))!!
                        trnsactionObject.gtWayObject = paymentGateWay
                        // Keep the command id with the request log so the response log can be matched
                        requestLogData.put("ampCommandID", trnsactionObject.ampCommandID)

                       // The status call gets the transaction with its command id and gateway. Its
                       // callback logs the response against the request log, then hands the same
                       // object and error to completion.
                       com.torsabex.quanticpos.helpers.paymenthelpers.MPAMPHelper.doCodeToExecuteAMPTrransactionStatusCall(
                            trnsactionObject,
                            { object_, error ->
                                com.torsabex.quanticpos.managers.MPDeviceLogManager.createTransactionResponseLoging(
                                    object_,
                                    requestLogData, error = error
                                )
                                completion(object_, error)
                            },
                            true
                        )
                        // Returning here skips the error completion below, so on this path only
                        // the status callback calls completion.
                        return@withContext
                    }
                }

                // Reached when canReload is true but no usable command id was found; the reply's
                // message is used, or the default if it has none.
                responseMessage =
                    responseDic["message"] as? String ?: "Api Response Error."

            } else {
                responseMessage =
                    responseDic["message"] as? String ?: "Api Response Error."
            }

            // Example: a reply of {canReload: false, message: "Batch busy"} ends here with
            // MPError("Batch busy").
            completion(null, MPError(responseMessage))

        }

    } else if (result is UseCaseResult.Error) {
        withContext(Dispatchers.Main) {
            val responseDic = result.exception
            // Only an HttpException body is read for a server message; any other exception keeps
            // its own message, or an empty string.
            val responseErrorMessages = if (responseDic is HttpException) {
                MPUtility.getHashMapFromError(responseDic)
            } else {
                null
            }
            var responseMessage = responseDic.message ?: ""
            if (responseErrorMessages != null) {
                // The server message replaces the exception message only when it is a non-empty
                // string.
                if (!(responseErrorMessages["message"] as? String).isNullOrEmpty()) {
                    responseMessage = responseErrorMessages["message"] as String
                }
            }
            completion(null, MPError(responseMessage))
            // The loader is hidden after completion on this error path only; the success path does
            // not hide it here.
            QMessage.hideLoader()

        }
    } else if (result is UseCaseResult.Empty) {

    }
}
