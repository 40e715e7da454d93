/*
 * Re-queries a transaction's status after a timeout and reports the outcome through the completion
 * callback. It first rebuilds the shared MPApiHelper.apiService for the request's URL and timeout,
 * so later calls through that service also use these settings. changeransactionStatusApi is called
 * with true before the request and with false on both the Success and Error paths. Logging and the
 * completion call then run on the main dispatcher.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun checkTransactionStatusWhenTimeout(
    rqst: MPServiceRequest,
    reqLogObject: HashMap<String, Any?>,
    payReqObject: MPPaymentRequestObject,
    completion: (data: Any?, error: MPError?) -> Unit
) {
    // The same timeoutInterval is passed for both timeout arguments.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(
        rqst.serviceURl,
        rqst.timeoutInterval,
        rqst.timeoutInterval
    )
    MPDejavooHelper.changeransactionStatusApi(true)
    when (val response = MPApiHelper.requestCommonDejavoo(rqst)) {
        is UseCaseResult.Success -> {
            MPDejavooHelper.changeransactionStatusApi(false)

            withContext(Dispatchers.Main) {
                val data = response.data
                MPDeviceLogManager.createTransactionResponseLoging(data, reqLogObject, error = null)
                // The pair's first value decides approval and its second holds any error. The last
                // argument is true only for a positive round-up, and null counts as 0.0: null or
                // 0.0 gives false, 1.5 gives true.
                val status = MPDejavooHelper.isDejavooTransactionApproved(data, false,
                    (payReqObject.charityRoundUp ?: 0.0) > 0
                )
                if (status.first) {
                    completion(data, null)
                } else {
                    // All three branches below pass status.second unchanged to the completion.
                    if (status.second != null) {
                        if (status.second!!.errorCode == "1012") {
                            completion(null, status.second)
                        } else if (status.second!!.errorCode == "422" && MPConfigurationManager.getConfigurationIntValueForKey(
                                "markFraudAlertTransactionDeclined",
                                0
                            ) == 1
                        ) {
                            completion(null, status.second)
                        } else {
                            completion(null, status.second)
                        }
                    } else {
                        // Used when the transaction is not approved and no error object came back.
                        completion(null, MPError("Parsed Error Response"))
                    }
                }
            }
        }
        is UseCaseResult.Error -> {
            MPDejavooHelper.changeransactionStatusApi(false)
            withContext(Dispatchers.Main) {
                // The triple holds the message (first), an optional code (second) and a payload
                // (third); the payload is logged, but only the message and code reach the
                // completion.
                val result = MPDejavooHelper.parseErrorMessage(response.exception)
                MPDeviceLogManager.createTransactionResponseLoging(
                    result.third,
                    reqLogObject,
                    error = result.first
                )
                val error = MPError(result.first)
                // A null code becomes an empty string, so errorCode is never null here.
                error.errorCode = result.second ?: ""
                completion(null, error)
            }
        }
        else -> {}
    }
}
