/*
 * Validates a successful refund response, logs it against the request log and forwards it to
 * completion, then hides the loader and leaves transaction mode.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError

internal suspend fun questRefundTransactionSuccess(result: UseCaseResult.Success<*>, reqLogObject: HashMap<String, Any>, completion: (Any?,MPError?) -> Unit) {
    // result.data must be a non-null Map, otherwise the cast throws; it is copied into a new
    // HashMap first.
    MPQuestHelper.validateCommonResponse(null, HashMap(result.data as Map<String, Any?>),completion = {responseList, mpError ->
        if (mpError == null){
            MPDeviceLogManager.createTransactionResponseLoging(responseList, reqLogObject, error = null)
        }else{
            MPDeviceLogManager.createTransactionResponseLoging(responseList, reqLogObject, error = mpError)
        }
        completion(responseList, mpError)
    }, null)
    QMessage.hideLoader()
    MPPaxHelperManager.setInTransactionMode(false)
}
