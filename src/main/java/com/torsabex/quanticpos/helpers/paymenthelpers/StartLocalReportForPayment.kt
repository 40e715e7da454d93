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

/**
 * Must be called from a coroutine; the request runs on the caller's dispatcher, and only the
 * result handling switches to Main.
 */
private suspend fun startLocalReportForpayment(
  rqst: MPServiceRequest, reqLogObject: HashMap<String, Any?>,
  previousRequest: CBTransactionRequest, payReqObject: MPPaymentRequestObject,
  completion: (result: Any?, error: MPError?) -> Unit
) {
    // Point the API service at the terminal's URL before sending the report request
    MPApiHelper.setApiService(
        RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            rqst.serviceURl,
            rqst.timeoutInterval,
            rqst.timeoutInterval
        )
    )
    // Only Success and Error reach completion; any other result returns without calling it.
    when (val result = MPApiHelper.requestCommonDejavoo(rqst)) {
        is UseCaseResult.Success -> {
            // Both handlers run on the main dispatcher, so completion is invoked there, not on the
            // caller's dispatcher.
            withContext(Dispatchers.Main) {
                handleLocalReportSuccess(result, reqLogObject, previousRequest, payReqObject, completion)
            }
        }

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                handleLocalReportError(result, previousRequest, reqLogObject, completion)
            }
        }
        else -> {
            // Empty result: nothing to report
        }
    }
}
