/*
 * Builds a refund request from a transaction, posts it on an IO coroutine, and reports the outcome
 * through completion on the main thread. A response whose JSON carries a string "uti" is handed to
 * createCaptureFromUti. Any other success response is logged, shown as an error and reported as
 * failed. On an error result, the exception is logged, and a socket timeout also starts a manual
 * reversal for the payment request. Both failure branches hide the loader after calling
 * completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun MPPositiveWeblinkHelper.doCodeToRefundATransaction(
    model: MPTransactionObject,
    payReqObject: MPPaymentRequestObject,
    completion: (Any?, MPError?) -> Unit
) {
    CoroutineScope(Dispatchers.IO).launch {
        val request = MPPositiveWeblinkHelper.createPositiveWeblinkRefundRequest(model)
        // An empty service URL ends the coroutine here, so neither completion nor hideLoader is
        // called.
        if (request.serviceURl.isEmpty()) return@launch
        val reqLogObject =
            MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request.toJsonString())
        // The API service is rebuilt for this request's URL before posting, using its
        // timeoutInterval as both timeout arguments.
        MPApiHelper.setApiService(
            RetrofitUtil.createUnformattedApiServiceUnsafe(
                request.serviceURl, request.timeoutInterval, request.timeoutInterval
            )
        )
        // refID is set before the call, so the payment request already holds userDefinedData when
        // any branch runs.
        payReqObject.refID = request.userDefinedData
        when (val result = MPApiHelper.createPositiveWeblinkCommonPOSTRequest(request)) {
            is UseCaseResult.Success -> {
                // The message prompt and the loader are driven from the main dispatcher.
                withContext(Dispatchers.Main) {
                    val map = MPUtility.convertJsonStringToHashMap(result.data)
                    // A null map, a missing key or a non-string value all take the failure branch.
                    // For example, {"uti":"a1"} goes to createCaptureFromUti, while
                    // {"status":"ok"} reports "Failed.".
                    val uti = map?.get("uti") as? String
                    if (uti != null) {
                        // The refund's outcome is looked up by its transaction id and checked
                        // like a capture's.
                        createCaptureFromUti(result as UseCaseResult<String>, request, reqLogObject, completion)
                    } else {
                        MPDeviceLogManager.createTransactionResponseLoging(
                            result.data, reqLogObject, null, MPError("Failed.")
                        )
                        QMessage.showErrorMessagePrompt(message = result?.data.toString())
                        completion.invoke(null, MPError("Failed."))
                        QMessage.hideLoader()
                    }
                }
            }

            is UseCaseResult.Error -> {
                withContext(Dispatchers.Main) {
                    // An exception without a message gives an empty text. Only timeouts replace
                    // that with the localized timeout string.
                    var message: String = result.exception.message ?: ""
                    MPDeviceLogManager.createTransactionResponseLoging(
                        result, reqLogObject, null, MPError(result.exception.message ?: "")
                    )
                    // Only a socket timeout starts a reversal. Any other exception just reports
                    // its message.
                    if (result.exception is SocketTimeoutException) {
                        if (message.isEmpty()) {
                            message = localizedString(R.string.timeout)
                        }
                        payReqObject.refID = request.userDefinedData
                        MPPositiveWeblinkHelper.callManualReversalTransaction(
                            payReqObject
                        )
                    }
                    completion.invoke(null, MPError(message))
                    QMessage.hideLoader()
                }
            }

            else -> UseCaseResult.Empty
        }
    }
}
