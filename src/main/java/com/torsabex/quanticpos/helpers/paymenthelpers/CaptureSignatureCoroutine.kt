/*
 * Sends a capture-signature request through a Retrofit service built for that request. On the main
 * thread it then either chains into the capture-result command when the response code is 0 or
 * reports failure. The shared MPApiHelper.apiService is replaced on every call before the request
 * is made. The Success and Error paths hide the loader and invoke the callback, while Empty and
 * other results do neither.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MPAMPAgentHelper.captureSignatureCoroutine(
    payRequestObject: MPPaymentRequestObject,
    callback: (captureResult: HashMap<String, Any>?, error: MPError?) -> Unit
) {
    val ampServiceRequestParams = createAMPCaptureSignatureRequest(payRequestObject)
    // The single timeoutInterval value is used for all three timeout arguments.
    MPApiHelper.apiService =
        RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            ampServiceRequestParams.serviceURl,
            ampServiceRequestParams.timeoutInterval,
            ampServiceRequestParams.timeoutInterval,
            ampServiceRequestParams.timeoutInterval
        )

    when (val ampResult = MPApiHelper
        .createAMPResultCaptureRequest(ampServiceRequestParams.requestParams)) {
        is UseCaseResult.Success ->
            withContext(Dispatchers.Main) {
                val fResult = ampResult.data

                saveFileLog(fResult)
                when {
                    // fromAnyToInt gives null for a missing key, and null is not 0. For example, a
                    // code of 0 chains to capture result, while 1 or a missing key takes the else
                    // branch.
                    fResult["ecrConnectResponseCode"]?.fromAnyToInt() == 0 ->

                        callCaptureResultCommand(payRequestObject) { result, error ->
                            QMessage.hideLoader()
                            callback.invoke(result, error)
                        }

                    else -> {
                        QMessage.hideLoader()
                        // Even on failure, the raw response map is passed along so the caller can
                        // inspect it.
                        callback.invoke(fResult, MPError("Failed"))
                    }
                }
            }

        is UseCaseResult.Error -> withContext(Dispatchers.Main) {
            QMessage.hideLoader()
            callback.invoke(null, MPError(ampResult.exception.message ?: ""))
        }

        UseCaseResult.Empty -> {}
        else -> {}
    }

}
