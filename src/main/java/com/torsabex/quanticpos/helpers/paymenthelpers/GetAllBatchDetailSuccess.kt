/*
 * Handles a successful batch-detail response. When canReload is true and the result map holds a
 * non-empty commandId, it starts a transaction status call and defers the completion to that
 * call's callback, which logs the response with the request log first. Any other response
 * completes at once with an MPError, built from the response's message or a generic text.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway

fun allBatchDetailSuccess(
    result: UseCaseResult.Success<HashMap<String, Any>>, gateway: CBPaymentGateway,
    reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit
) {
    val responseData = result.data as HashMap<*, *>
    val canReload = responseData["canReload"] as? Boolean
    if (canReload == true) {
        val resultNew = responseData["result"] as? LinkedTreeMap<*, *>
        if (resultNew != null) {
            // A command id in the response means the transaction status has to be polled
            if (!MPAMPHelper.parseCommandID((resultNew as LinkedTreeMap<String, Any?>)["commandId"]).isNullOrEmpty()){
                val ampCommandID = MPAMPHelper.parseCommandID((resultNew as LinkedTreeMap<String, Any?>)["commandId"])
                val transactionObject = MPTransactionObject()
                transactionObject.ampCommandID = ampCommandID!!
                transactionObject.gtWayObject = gateway
                // The caller's request log map is changed in place, so the id is visible to
                // whoever holds that map.
                reqLogObject["ampCommandID"] = ampCommandID
                MPAMPHelper.doCodeToExecuteAMPTrransactionStatusCall(transactionObject, { responseLogObject, error ->
                    MPDeviceLogManager.createTransactionResponseLoging(responseLogObject, reqLogObject, null, error)
                    completion(responseLogObject, error)
                }, true)
                return
            }
        }
    }
    // Unlike flushAMPCode, this shows no dialog.
    if ((responseData["message"] as? String) != null){
        val message = responseData["message"] as String
        val mpError = MPError(message)
        completion(null, mpError)
    }else{
        val mpError = MPError("Api Response Error.")
        completion(null, mpError)
    }
}
