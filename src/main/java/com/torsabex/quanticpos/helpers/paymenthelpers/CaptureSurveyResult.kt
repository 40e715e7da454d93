package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun MPAMPAgentHelper.captureSurveyResult(
    result: UseCaseResult<java.util.HashMap<String, Any>>,
    payRequestObject: MPPaymentRequestObject,
    callback: (captureResult: HashMap<String, Any>?, error: MPError) -> Unit
) {
    // Callers must pass only a Success; any other result throws on this cast.
    val fResult = (result as UseCaseResult.Success).data
    saveFileLog(fResult)
    when {
        fResult["ecrConnectResponseCode"]?.fromAnyToInt() == 0 ->
            callCaptureResultCommand(payRequestObject) { result, error ->
                CoroutineScope(Dispatchers.Main).launch {
                    QMessage.hideLoader()
                    callback.invoke(result, error)
                }
            }

        else ->
            callback.invoke(fResult, MPError("Failed"))
    }
}
