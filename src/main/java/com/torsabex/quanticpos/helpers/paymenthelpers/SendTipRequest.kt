package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendTipRequest(
    tipService: MPServiceRequest,
    reqLogObjectTip: HashMap<String, Any>,
    tipAmnt: Double?,
    completion: (Any?, MPError?) -> Unit,
    handledResponse: Pair<Boolean, MPError?>,
    previousRequest: CBTransactionRequest,
    payReqObject: MPPaymentRequestObject,
    resultMap: HashMap<String, Any>
) {
    // Replaces the shared MPApiHelper.apiService with one for the tip URL, passing timeoutInterval
    // for both timeout arguments; later calls through MPApiHelper use this service too.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(
        tipService.serviceURl,
        tipService.timeoutInterval,
        tipService.timeoutInterval
    )

    when (val result = MPApiHelper.requestCommonDejavoo(tipService)) {
        is UseCaseResult.Success -> withContext(Dispatchers.Main) {
            handleTipSuccess(
                result,
                reqLogObjectTip,
                tipAmnt,
                completion,
                handledResponse,
                previousRequest,
                payReqObject,
                resultMap
            )
        }

        is UseCaseResult.Error -> withContext(Dispatchers.Main) {
            handleTipError(result, reqLogObjectTip, resultMap, completion)
        }

        // An empty result calls neither handler, so completion is not called.
        UseCaseResult.Empty -> Unit
        else -> {}
    }
}
