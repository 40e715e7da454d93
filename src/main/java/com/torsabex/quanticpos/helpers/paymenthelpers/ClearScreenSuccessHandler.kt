/*
 * Checks a clear-screen response for a reloadable command and reports the outcome through the
 * callback.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject

internal fun clearScreenSuccessHandler(
    resultType: UseCaseResult.Success<HashMap<String, Any>>,
    payRequestObject: MPPaymentRequestObject,
    callback: (isSuccess: Boolean, error: MPError?) -> Unit) {

        
    val resultObject = resultType.data

    val canReload = resultType.data["canReload"]

    // The status call is made only when canReload equals Boolean true, result is a map, and the
    // parsed commandId is non-empty.
    if (canReload == true && resultType.data["result"] is LinkedTreeMap<*, *> &&
        !MPAMPHelper.parseCommandID((resultType.data["result"] as LinkedTreeMap<String,  Any>) ["commandId"]).isNullOrEmpty()) {

        val ampCommandID = MPAMPHelper.parseCommandID((resultType.data["result"] as LinkedTreeMap<String, Any>)["commandId"])!!

        val transactionObj = MPTransactionObject().apply {
            this.ampCommandID = ampCommandID
            this.gtWayObject = payRequestObject.gateway
        }
        // Success is reported when the status call returns no error, and that call's error is
        // passed on as it is.
        MPAMPHelper.doCodeToExecuteAMPTrransactionStatusCall(transactionObj, { _, error ->
            callback(error==null,error)
        })
    }else{
        // Otherwise the outcome is false: a string message is used as it is, any other value is
        // turned into text, and a missing message gives an empty string.
        if (resultType.data["message"] is String) {
            callback(false, MPError(resultType.data["message"] as String))
        } else {
            callback(false, MPError(resultType.data["message"]?.toString() ?: ""))
        }
    }
}
