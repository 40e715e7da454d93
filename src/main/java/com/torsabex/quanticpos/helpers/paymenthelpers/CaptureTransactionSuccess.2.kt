package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject

/**
 * Validates the capture response, logs it with any validation error, and passes both to
 * completion. Then hides the loader and leaves transaction mode.
 */
internal fun captureTransactionSuccess(result: UseCaseResult.Success<HashMap<String,Any?>>,
                                       payReqObject: MPPaymentRequestObject,
                                       reqLogObject: HashMap<String,Any?>,
                                       completion: (response: Any?, error: MPError?) -> Unit) {

    // Copy of result.data, so validation works on its own map.
    val response = HashMap(result.data)

    MPQuestHelper.validateCommonResponse(payReqObject,response, { res, error ->
        when(error == null) {
            true -> {
                MPDeviceLogManager.createTransactionResponseLoging(res, reqLogObject, null , null)
            }
            false -> {
                MPDeviceLogManager.createTransactionResponseLoging(res, reqLogObject, null , error)
            }
        }
        completion(res, error)
    },null)
    // Runs after validateCommonResponse returns.
    QMessage.hideLoader()
    MPPaxHelperManager.setInTransactionMode(false)
}
