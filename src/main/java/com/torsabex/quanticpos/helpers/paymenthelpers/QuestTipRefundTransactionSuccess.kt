/*
 * Handles a successful tip refund exactly as the refund success path does: it validates the
 * response map, logs it, forwards it to completion, then hides the loader and leaves transaction
 * mode.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError

internal suspend fun tipRefundSuccessResponse(result: UseCaseResult.Success<*>, reqLogObject: HashMap<String, Any>, completion: (Any?,MPError?) -> Unit) {
    MPQuestHelper.validateCommonResponse(null, HashMap(result.data as Map<String, Any?>),completion = {responseList, mpError ->
        if (mpError == null){
            MPDeviceLogManager.createTransactionResponseLoging(responseList, reqLogObject, error = null)
        }else{
            MPDeviceLogManager.createTransactionResponseLoging(responseList, reqLogObject, error = mpError)
        }
        completion(responseList, mpError)
    }, null)
    QMessage.hideLoader()
    // Runs after validateCommonResponse returns, and is not reached if the cast above throws.
    MPPaxHelperManager.setInTransactionMode(false)
}
