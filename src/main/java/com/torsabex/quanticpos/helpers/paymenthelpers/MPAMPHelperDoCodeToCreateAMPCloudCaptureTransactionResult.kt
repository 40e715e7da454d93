/*
 * Interprets a response already received for an AMP cloud capture and passes the outcome to a
 * callback. The caller must pass a UseCaseResult.Success, because any other result fails the cast.
 * If the reply can reload and has a non-empty command id, the id goes on the model and the status
 * poll decides the result. Otherwise the server message, or a generic error, is logged and
 * returned.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject

internal fun MPAMPHelper.doCodeToCreateAMPCloudCaptureTransactionResult(response : UseCaseResult<*> ,  tipModel: MPTransactionObject ,  reqLogObject: HashMap<String, Any>, completion: (result: Any?, error: MPError?) -> Unit) {

    val resultMap = response as UseCaseResult.Success<*>
    val hashMap = resultMap.data as Map<String, Any?>

    // The command id is accepted only when canReload is true, result is an object, and commandId
    // parses to a non-empty value.
    if (hashMap["canReload"] as? Boolean == true && hashMap["result"] is LinkedTreeMap<*, *> && !(parseCommandID((hashMap["result"] as LinkedTreeMap<String, Any?>)["commandId"])).isNullOrEmpty()) {
        tipModel.ampCommandID = parseCommandID((hashMap["result"] as LinkedTreeMap<String, Any?>)["commandId"])!!
        // Poll the transaction status for the returned command id
        doCodeToExecuteAMPTrransactionStatusCall(tipModel, { statusResult, error ->
            MPDeviceLogManager.createTransactionResponseLoging(statusResult , reqLogObject , error = error)
            completion(statusResult, error)
        })
    } else if (hashMap["message"] is String) {
        // The raw response data is logged with the error so the failed reply stays traceable.
        MPDeviceLogManager.createTransactionResponseLoging(resultMap.data , reqLogObject , error = MPError((hashMap["message"]as String)))
        completion(null, MPError((hashMap["message"] as String)))
    } else {
        // Used when the reply has no usable command id and no string message.
        MPDeviceLogManager.createTransactionResponseLoging(resultMap.data , reqLogObject , error = MPError("Api Response Error."))
        completion(null, MPError("Api Response Error."))
    }
}
