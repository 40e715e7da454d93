/*
 * Handles a successful close-batch response in one of three ways. If the body allows reload and
 * holds a result map with a command ID, a transaction-status call starts and reports through its
 * own callback. Otherwise the body's "message" string, or a fixed "Api Response Error.", is
 * reported as the failure. Each path logs against reqLogObject, invokes completion and hides the
 * loader. On the first path these steps run inside the status-call callback.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway

fun handleCloseBatchSuccess(
    result: UseCaseResult.Success<MutableMap<String, Any?>>,
    gateway: CBPaymentGateway,
    reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit
) {
    val resultRecevied = result.data

    // A missing or non-Boolean canReload counts as false, which skips the command-ID path.
    val canReloadResult = result.data["canReload"] as? Boolean ?: false

    var responseDic: MutableMap<String, Any>? = null;

    // The nested result must be a Gson LinkedTreeMap (a parsed JSON object) before it is cast to a
    // map.
    if (canReloadResult && result.data["result"] is LinkedTreeMap<*, *>) {
        responseDic = result.data["result"] as MutableMap<String, Any>
    }

    // A null or empty parsed command ID falls through to the message and generic error branches.
    if (responseDic != null && !MPAMPHelper.parseCommandID(responseDic["commandId"]).isNullOrEmpty()) {
        val commandID = MPAMPHelper.parseCommandID(responseDic["commandId"])!!
        val  transaction = MPTransactionObject()
        transaction.ampCommandID = commandID;
        transaction.gtWayObject = gateway;
        // Stores the command ID in the shared log map, so the log entry written in the callback
        // includes it.
        reqLogObject["ampCommandID"] = commandID;

        MPAMPHelper.doCodeToExecuteAMPTrransactionStatusCall(transaction, onSuccess =
            { result, errorObj ->
                MPDeviceLogManager.createTransactionResponseLoging(
                    result, reqLogObject, error = errorObj
                )
                completion.invoke(result, errorObj);
                QMessage.hideLoader();
            },
            isCloseBatchTrx = true
        )

    } else if (result.data["message"] is String) {
        MPDeviceLogManager.createTransactionResponseLoging(
            resultRecevied, reqLogObject, error = MPError(result.data["message"] as String)
        )

        completion.invoke(null, MPError(result.data["message"] as String))
        QMessage.hideLoader();
    } else {

        MPDeviceLogManager.createTransactionResponseLoging(resultRecevied, reqLogObject, error = MPError("Api Response Error."))

        completion.invoke(null, MPError("Api Response Error."))
        QMessage.hideLoader();
    }

}
