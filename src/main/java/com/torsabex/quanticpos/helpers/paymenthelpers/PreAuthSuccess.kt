/*
 * Handles a successful pre-auth result by copying its data into a mutable map and passing it to
 * common response validation, whose callback logs the response, reports to completion and hides
 * the loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest

internal fun preAuthSuccess(
    result: UseCaseResult.Success<*>,
    payReqObject: MPPaymentRequestObject,
    transactionRequest: CBTransactionRequest?,
    reqLogObject: HashMap<String, Any>,
    completion: (response: Any?, error: MPError?) -> Unit
) {
    // The data must be a Map or the cast throws.
    val response = HashMap(result.data as Map<String, Any?>)
    payReqObject.fetchTransaction = true
    MPQuestHelper.validateCommonResponse(payReqObject,response,{ res, error ->
        when(error == null){
            true -> {
                MPDeviceLogManager.createTransactionResponseLoging(res, reqLogObject, null, null)
            }
            false -> {
                MPDeviceLogManager.createTransactionResponseLoging(res, reqLogObject, null, error)
            }
        }
        // Completion runs before the loader is hidden.
        completion(res, error)
        if(error?.errorCode == "10"){
            // do nothing
        }
        QMessage.hideLoader()
    },transactionRequest)
    // Runs once validateCommonResponse returns, whatever the outcome.
    MPPaxHelperManager.setInTransactionMode(false)
}
