/*
 * Sends a void request for an AMP cloud transaction and reports the outcome through a callback. It
 * builds the request from the model, points the shared API service at that request's URL, logs the
 * request and then makes the call. A reply that can reload and carries a command id hands off to
 * the status poll, and the polled result is logged against the same request log. Any other reply
 * or failure becomes an MPError. The callback runs on the main dispatcher.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal suspend fun MPAMPHelper.doCodeToAMPCloudVoidATransaction( model: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {

    val requestObject = createAMPCloudVoidRequest(model)

    MPApiHelper.setApiService(RetrofitUtil.createBaseApiServiceWithoutEndSlash(requestObject.serviceURl ,requestObject.timeoutInterval , requestObject.timeoutInterval))

    // The returned log object pairs each response log below with this request.
    val reqLogObject =  MPDeviceLogManager.createTransactionRequestLoging(model , requestObject)

    when (val response = MPApiHelper.createAMPCloudVoidRequest(requestObject.requestParams , requestObject.pathUrl)){

        is UseCaseResult.Success ->{
            withContext(Dispatchers.Main) {
                val hashMap = response.data

                // All three checks must pass: canReload is exactly true, result is a JSON object,
                // and its commandId parses to a non-empty string.
                if (hashMap["canReload"] as? Boolean == true && hashMap["result"] is LinkedTreeMap<*, *> && !(parseCommandID((hashMap["result"] as LinkedTreeMap<String, Any?>)["commandId"])).isNullOrEmpty()) {
                    // The non-null assertion holds because the condition above already rejected a
                    // null or empty id.
                    model.ampCommandID = this@doCodeToAMPCloudVoidATransaction.parseCommandID((hashMap["result"] as LinkedTreeMap<String, Any?>)["commandId"])!!
                    // Poll the transaction status for the returned command id
                    this@doCodeToAMPCloudVoidATransaction.doCodeToExecuteAMPTrransactionStatusCall(model, { statusResult, error ->
                        MPDeviceLogManager.createTransactionResponseLoging(statusResult , reqLogObject , error = error)
                        // Completion is called only after the status poll finishes, not when the
                        // void reply arrives.
                        completion(statusResult, error)
                    })
                }else if(hashMap["message"] is String){
                    MPDeviceLogManager.createTransactionResponseLoging(null , reqLogObject , error = MPError((hashMap["message"] as String)))
                    completion( null , MPError((hashMap["message"] as String)))
                }else{
                    MPDeviceLogManager.createTransactionResponseLoging(null , reqLogObject , error = MPError("Api Response Error."))
                    completion(null , MPError("Api Response Error."))
                }
            }

        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {

                var map: Map<String, Any?>? = null
                if (response.exception is HttpException) {
                    map = MPUtility.getHashMapFromError(response.exception as HttpException)
                }
                // Falls back to the exception's own text, or "" if it has none.
                var errorMessage = response.exception.message ?: ""
                // For example, an HTTP error body {"message":"Declined"} gives
                // MPError("Declined"). A missing or empty message keeps the exception text.
                if (!map.isNullOrEmpty()) {
                    val message = map!!["message"] as? String
                    if (!message.isNullOrEmpty()) {
                        errorMessage = map!!["message"] as String
                    }
                }
                MPDeviceLogManager.createTransactionResponseLoging(response.exception  , reqLogObject )
                completion(null, MPError(errorMessage))
                // The loader is hidden after completion, and only on this error path.
                QMessage.hideLoader()
            }
        }

        is UseCaseResult.Empty  -> {

        }
        else -> {}
    }
}
