/*
 * Continues a network void after the void request succeeds. The success data is written to the
 * file log first. A zero ecrConnectResponseCode starts a transaction-result query, whose callback
 * passes to voidAmpTransactionResult on the main thread. Any other code is logged and reported as
 * a generic failure.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun handleVoidSuccess(
    result: UseCaseResult<*>,
    request: MPServiceRequest,
    reqLogObject: HashMap<String, Any>,
    completion:  (Any?, MPError?) -> Unit
) {
    // Throws if result is not a Success or its data is not a Map.
    val data = (result as UseCaseResult.Success<*>).data as Map<String, Any?>
    MPAMPAgentHelper.saveFileLog(data)
    // Fetch the transaction result only when the ECR connection succeeded
    if (data.get("ecrConnectResponseCode")?.fromAnyToInt() == 0) {
        MPAMPAgentHelper.getTransactionResult(request) { resul, error ->
            CoroutineScope(Dispatchers.Main).launch {
                MPAMPAgentHelper.voidAmpTransactionResult(error, resul, reqLogObject, completion)
            }
        }
    } else {
        // A missing code yields null, which does not equal 0, so it fails here just like a
        // non-zero code.
        MPDeviceLogManager.createTransactionResponseLoging(data, reqLogObject, error = MPError("Failed."))
        completion(null, MPError("Failed."))
        QMessage.hideLoader()
    }
}
