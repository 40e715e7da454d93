/*
 * Asks the payment agent for a gateway's last batch detail and reports the outcome through
 * completion on the main dispatcher. The request is logged and the API helper is pointed at its
 * URL before it is sent. A zero ecrConnectResponseCode leads to getTransactionResult, whose answer
 * goes to lastBatchDetailResponse; a failure calls completion with an MPError and hides the
 * loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun doCodeToGetLastBatchDetail(
    gateway: CBPaymentGateway,
    payReqObject: MPPaymentRequestObject,
    completion: (Any?, MPError?) -> Unit
) {
    // Payment Agent Flow
    val request = MPAMPAgentHelper.createAMPLastBatchDetail(gateway)
    // With no service URL nothing is sent or logged; completion gets "Gateway not setup" and the
    // loader is hidden.
    if (request.serviceURl.isEmpty()) {
        withContext(Dispatchers.Main) {
            completion.invoke(null, MPError("Gateway not setup"))
            QMessage.hideLoader()
        }
        return
    }
    // The returned log object links the later response logs in this flow to this request.
    val reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request.toJsonString())
    // timeoutInterval is passed for both timeout arguments of the new service.
    MPApiHelper.setApiService(RetrofitUtil.createBaseApiServiceWithoutEndSlash(
        request.serviceURl,
        request.timeoutInterval,
        request.timeoutInterval
    ))
    MPAMPAgentHelper.saveFileLog(request)
    val dataResult = MPApiHelper.createAMPBatchCloseRequest(request.requestParams)
    when (dataResult) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                val dataInfo: HashMap<String, Any> = dataResult.data
                MPAMPAgentHelper.saveFileLog(dataInfo)

                // A missing key fails without any conversion; a present value succeeds only if
                // fromAnyToInt turns it into 0, and any other result fails.
                val isSuccess =
                    dataInfo["ecrConnectResponseCode"] != null && dataInfo["ecrConnectResponseCode"]
                        .fromAnyToInt() == 0

                if (isSuccess) {
                    // The result callback relaunches on the main dispatcher before handing
                    // response, error and the request log to lastBatchDetailResponse.
                    MPAMPAgentHelper.getTransactionResult(request) { response, error ->
                        CoroutineScope(Dispatchers.Main).launch {
                            lastBatchDetailResponse(error,response,reqLogObject,completion)
                        }
                    }
                } else {
                    val connectError = MPError("Failed.")
                    MPDeviceLogManager.createTransactionResponseLoging(dataResult, reqLogObject, null, connectError)
                    completion.invoke(null, connectError)
                    QMessage.hideLoader()
                }
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                // A missing exception message becomes an empty MPError message, both in the log
                // and in completion.
                MPDeviceLogManager.createTransactionResponseLoging(dataResult, reqLogObject, null, MPError(dataResult.exception.message?:""))
                completion.invoke(null, MPError(dataResult.exception.message?:""))
                QMessage.hideLoader()
            }
        }
        is UseCaseResult.Empty -> {
        }
        else -> {}
    }
}
