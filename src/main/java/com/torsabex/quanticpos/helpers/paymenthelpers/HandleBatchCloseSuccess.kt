/*
 * Handles a successful batch-close result. If the response map's ecrConnectResponseCode converts
 * to 0, it fetches the transaction result and finishes through finishPreAuthDetail on the main
 * dispatcher. A missing code, or any other value, returns the raw map to completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun handleBatchCloseSuccess(
    result: UseCaseResult<*>,
    request: MPServiceRequest,
    reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit
) {
    val resultModel = result as UseCaseResult.Success<*>
    // This is an unchecked cast, and the lookup below depends on the data being a map keyed by
    // strings.
    val data = resultModel.data as Map<String, Any?>

    val responseCode = data["ecrConnectResponseCode"]

    // The transaction result is only fetched when the terminal reports response code 0
    if (responseCode != null && fromAnyToInt(responseCode) == 0) {
        MPAMPAgentHelper.getTransactionResult(request) { resultpl, errorpl ->
            CoroutineScope(Dispatchers.Main).launch {
                finishPreAuthDetail(errorpl, resultpl, reqLogObject, completion)
            }
        }
    } else {
        // On this path the map goes back without being parsed or logged, and with a null error.
        completion(data, null)
    }
}
