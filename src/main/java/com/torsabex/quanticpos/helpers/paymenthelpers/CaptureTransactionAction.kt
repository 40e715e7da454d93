/*
 * Builds a capture request from the tip transaction and payment request, and sends it only when
 * the request carries a non-empty service URL. Before sending, it logs the request, points the
 * shared API service at that URL and saves a file log. Success and error results go to their
 * handlers on the main dispatcher.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun captureTransactionCoroutine(
    tipModel: MPTransactionObject,
    payReqObject: MPPaymentRequestObject,
    completion: (response: Any?, error: MPError?) -> Unit) {

    val transactionRequestObject = MPQuestHelper.createQuestCaptureRequest(tipModel,payReqObject)
    transactionRequestObject.apply {
        // With an empty URL nothing is sent and completion is never called.
        if (serviceURl.isNotEmpty()) {
            val reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(payReqObject,this.toJsonString())
            // The request's single timeout value is used for both timeout arguments, and the
            // service is swapped before the request below is made.
            MPApiHelper.setApiService(RetrofitUtil.createBaseApiServiceWithoutEndSlash(this.serviceURl, this.timeoutInterval, this.timeoutInterval))
            MPQuestHelper.saveFileLog(this)
            when (val result = MPApiHelper.clearentTransactionRequest(this)) {
                is UseCaseResult.Success -> {
                    withContext(Dispatchers.Main) {
                        captureTransactionSuccess(result, payReqObject, reqLogObject, completion)
                    }
                }
                is UseCaseResult.Error -> {
                    // Transaction mode is cleared here before switching to the main dispatcher for
                    // the error handler.
                    MPPaxHelperManager.setInTransactionMode(false)
                    withContext(Dispatchers.Main) {
                        captureTransactionError(result, reqLogObject, completion,payReqObject = payReqObject)
                    }
                }
                is UseCaseResult.Empty -> {
                    // do nothing
                }
                else -> {}
            }
        }
    }
}
