/*
 * Handles a successful batch-close HTTP response. A zero response code starts a fetch of the
 * transaction result, and that result is reported on the main thread. Any other code ends the flow
 * with a "Failed." error.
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

internal fun MPAMPAgentHelper.handleCloseBatchSuccess(
    result: UseCaseResult.Success<HashMap<String, Any>>,
    request: MPServiceRequest,
    reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit
) {
    val data = result.data
    saveFileLog(data)
    // Example: a value of 0 gives true, while 5 or a missing key gives false, since null never
    // equals 0.
    val res = data["ecrConnectResponseCode"]?.fromAnyToInt() == 0
    if (res) {
        getTransactionResult(request) { resul, error ->
            CoroutineScope(Dispatchers.Main).launch {
                reportCloseBatchResult(error, resul, reqLogObject, completion)
            }
        }
    } else {
        MPDeviceLogManager.createTransactionResponseLoging(data, reqLogObject, error = MPError("Failed."))
        completion(null, MPError("Failed."))
        QMessage.hideLoader()
    }
}
