/*
 * Sends a refund adjustment request for a transaction and reports the outcome to a caller-supplied
 * completion on the main thread. The request is built from the payment object, logged, and sent
 * through an API service that is rebuilt on the shared MPApiHelper for the request's own URL and
 * timeout before each call. A success result goes to tipRefundSuccessResponse. Failures are split
 * into timeout, HTTP and other errors, and each is passed to completion with an MPError before the
 * loader is hidden.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil

import java.net.SocketTimeoutException
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.HttpException

/**
 * Result handling is moved to Dispatchers.Main, so completion and the loader calls run on the main
 * thread.
 */
suspend fun doCodeToTipRefundATransaction(payReqObject: MPPaymentRequestObject, completion: ((Any?, MPError?) -> Unit)) : Unit {
    val questTransactionRequest = MPQuestHelper.createQuestRefundAdjustRequest(payReqObject)
    // With no service URL the function returns before logging or sending anything, and completion
    // is never invoked, so the caller gets no callback in that case.
    if (questTransactionRequest.serviceURl.isEmpty()) return;
    // The returned log record is reused by every response branch below, so each response entry is
    // tied to this request's entry.
    val transactionLogsData = MPDeviceLogManager.createTransactionRequestLoging(
        payReqObject,
        questTransactionRequest.toJsonString()
    )
    // Replaces the shared apiService with one bound to this request's URL, passing the same
    // timeoutInterval for both timeout arguments; later users of MPApiHelper.apiService reach this
    // endpoint until it is replaced again.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(
        questTransactionRequest.serviceURl,
        questTransactionRequest.timeoutInterval,
        questTransactionRequest.timeoutInterval
    )
    MPQuestHelper.saveFileLog(questTransactionRequest)
    // refID is set before the call, so it holds the request's userDefinedData even when the
    // request fails.
    payReqObject.refID = questTransactionRequest.userDefinedData
    when (val response = MPApiHelper.clearentAdjustTransactionRequest(questTransactionRequest)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                tipRefundSuccessResponse(response, transactionLogsData, completion)
            }
        }

        is UseCaseResult.Error -> {
            // The transaction-mode flag is cleared for every error before switching threads.
            MPPaxHelperManager.isInTransactionMode = false
            withContext(Dispatchers.Main) {
                // A null exception message becomes an empty string, so MPError always gets a
                // non-null text.
                val errorMsg = response.exception.message ?: ""
                // A timeout is logged and reported with a fixed message rather than the exception
                // text.
                if (response.exception is SocketTimeoutException) {
                    MPDeviceLogManager.createTransactionResponseLoging(
                        response,
                        transactionLogsData,
                        error = MPError("Transaction cancelled due to timeout.")
                    )
                    completion.invoke(
                        null,
                        MPError("Transaction cancelled due to timeout.")
                    )
                    QMessage.hideLoader()
                    return@withContext
                } else if (response.exception is HttpException) {
                    // The HTTP error body is turned into a map; when that works it is checked like
                    // a normal response, so the caller gets the parsed response and any MPError.
                    val error = MPUtility.getHashMapFromError(response.exception)
                    if (error != null){
                        MPQuestHelper.validateCommonResponse(
                            null,
                            HashMap(error),
                            { response, error ->

                                if (error == null) {
                                    MPDeviceLogManager.createTransactionResponseLoging(
                                        response,
                                        transactionLogsData,
                                        error = null
                                    )
                                } else {
                                    MPDeviceLogManager.createTransactionResponseLoging(
                                        response,
                                        transactionLogsData,
                                        error = error
                                    )
                                }
                                completion(
                                    response,
                                    error
                                )
                                // The lambda's last expression is its Boolean result for
                                // validateCommonResponse: true only when the error code is the
                                // string "10", false when there is no error.
                                error?.errorCode == "10"
                            },
                            null
                        )
                    } else {
                        // If the error body could not be turned into a map, only the exception
                        // message is reported.
                        completion.invoke(null, MPError(errorMsg))
                    }
                    QMessage.hideLoader()
                    return@withContext
                } else {
                    // Any other exception is logged and reported with its own message.
                    MPDeviceLogManager.createTransactionResponseLoging(
                        response,
                        transactionLogsData,
                        error = MPError(errorMsg)
                    )
                    completion.invoke(
                        null,
                        MPError(errorMsg)
                    )
                    QMessage.hideLoader()
                }
                return@withContext
            }
        }

        else -> UseCaseResult.Empty
    }
}
