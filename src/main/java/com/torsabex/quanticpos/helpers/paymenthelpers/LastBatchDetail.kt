/*
 * Asks the gateway's cloud API for the last batch detail and reports the outcome through
 * `completion` on the main dispatcher. It builds the request, points the shared
 * `MPApiHelper.apiService` at that request's URL, logs the request and sends it. If the response
 * has `canReload` true and a non-empty `commandId` under `result`, it hands off to a status call
 * that logs the response and then completes. Any other success completes with the response's
 * `message` or a generic error. A failure prefers the HTTP error body's `message` over the
 * exception text, then hides the loader.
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
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil

import retrofit2.HttpException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.runLastBatchDetail(
    gateway: CBPaymentGateway,
    completion: (Any?, MPError?) -> Unit
) {

    val apiRequest: MPServiceRequest = MPAMPHelper.createAMPLastBatchDetail(gateway)
    // This must come before the request below, which goes through the shared service built here;
    // both timeout arguments get the same interval.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(
        apiRequest.serviceURl, apiRequest.timeoutInterval,
        apiRequest.timeoutInterval
    )
    val logReq = MPDeviceLogManager.createTransactionRequestLoging(gateway,apiRequest)
    when (val result = MPApiHelper.createAMPCloudBatchCloseRequest(apiRequest.requestParams,apiRequest.pathUrl)) {
        is UseCaseResult.Success ->
            withContext(Dispatchers.Main) {
                if (result.data["canReload"] == true) {
                    if (result.data["result"] is LinkedTreeMap<*, *>) {
                        // Only a non-null, non-empty command ID reaches the status call, so the
                        // `!!` below holds when the second parse gives the same value.
                        if (!MPAMPHelper.parseCommandID((result.data["result"] as LinkedTreeMap<*, *>)["commandId"]).isNullOrEmpty()) {
                            val ampCommodID =
                                MPAMPHelper.parseCommandID((result.data["result"] as LinkedTreeMap<*, *>)["commandId"])
                            val transactionObject = MPTransactionObject()
                            transactionObject.ampCommandID = ampCommodID!!
                            transactionObject.gtWayObject = gateway
                            // The command ID is put in the request log so that the response log
                            // written in the callback carries it.
                            logReq["ampCommandID"] = ampCommodID
                            MPAMPHelper.doCodeToExecuteAMPTrransactionStatusCall(
                                transactionObject,
                                { result,mpError ->
                                    MPDeviceLogManager.createTransactionResponseLoging(result,logReq,error = mpError)
                                    completion(result,mpError)
                                },
                                true
                            )
                            // Returning here skips the error completion below, so `completion`
                            // runs once, from the status callback.
                            return@withContext;
                        }
                    }
                }
                // This is reached when `canReload` isn't true, `result` isn't a map or the ID is
                // empty; for example, `{"canReload": false, "message": "Busy"}` completes with
                // `MPError("Busy")`.
                if (result.data["message"] is String) {
                    completion(null, MPError(result.data["message"] as String))
                } else {
                    completion(null, MPError("Api Response Error."))
                }
            }

        is UseCaseResult.Error ->
            withContext(Dispatchers.Main) {
                // Only an HttpException body is parsed; other exceptions keep their own message,
                // or "" if they have none.
                val errorMap =
                    if (result.exception is HttpException) MPUtility.getHashMapFromError(result.exception) else null
                var result = result.exception.message ?: ""
                if (errorMap != null) {
                    if(!(errorMap["message"] as? String).isNullOrEmpty()){
                        result= errorMap["message"] as String
                    }
                }
                completion(null, MPError(result))
                // The loader is hidden after `completion` has run; the success branch doesn't hide
                // it here.
                QMessage.hideLoader()
            }

        else -> UseCaseResult.Empty

    }

}
