/*
 * Voids a transaction and reports the result to a completion callback on the main thread. It
 * builds the void request from the payment object, records a request log and points the shared
 * MPApiHelper.apiService at the request's URL and timeout before sending the request. Both a
 * successful response and a readable HTTP error body go through
 * MPQuestHelper.validateCommonResponse, whose callback logs the outcome and forwards it to
 * completion. Timeouts and other failures are logged and reported with an MPError. Each success or
 * error branch hides the loader and clears MPPaxHelperManager.isInTransactionMode.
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
 * On the validated paths completion is invoked from inside validateCommonResponse's callback, so
 * it runs only when that helper calls back.
 */
suspend fun voidATransactionTask(
    payReqObject: MPPaymentRequestObject,
    completion: ((Any?, MPError?) -> Unit)
): Unit {
    val questTransactionRequest = MPQuestHelper.createQuestVoidRequest(payReqObject)
    // An empty service URL ends the call before any logging or network work, and completion is not
    // invoked.
    if (questTransactionRequest.serviceURl.isEmpty()) return;
    // This log record is shared by every response branch, so each response entry is tied to this
    // request's entry.
    val transactionLogsData = MPDeviceLogManager.createTransactionRequestLoging(
        payReqObject,
        questTransactionRequest.toJsonString()
    )
    // The shared apiService is replaced for this request's URL, with timeoutInterval passed for
    // both timeout arguments; other code using MPApiHelper.apiService afterwards reaches this
    // endpoint.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(
        questTransactionRequest.serviceURl,
        questTransactionRequest.timeoutInterval,
        questTransactionRequest.timeoutInterval
    )
    MPQuestHelper.saveFileLog(questTransactionRequest)
    // refID is set before sending, so it keeps the request's userDefinedData even when the call
    // fails.
    payReqObject.refID = questTransactionRequest.userDefinedData
    when (val response = MPApiHelper.clearentTransactionRequest(questTransactionRequest)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                // response.data is copied into a new HashMap before validation; the callback
                // writes the response log with or without an error depending on what validation
                // produced.
                MPQuestHelper.validateCommonResponse(null, HashMap(response.data), { response, error ->
                    if (error == null){
                        MPDeviceLogManager.createTransactionResponseLoging(
                            response,
                            transactionLogsData,
                            error = null
                        )
                    }else{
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
                }, null)
                // The loader is hidden and the flag cleared only after validateCommonResponse
                // returns, still on the main thread.
                QMessage.hideLoader()
                MPPaxHelperManager.isInTransactionMode = false

            }
        }

        is UseCaseResult.Error -> {
            // The flag is cleared before switching to the main thread, on every error.
            MPPaxHelperManager.isInTransactionMode = false
            withContext(Dispatchers.Main) {
                // A null exception message becomes an empty string for the MPError built below.
                val errorMsg = response.exception.message ?: ""
                // A timeout is logged and reported with a fixed message instead of the exception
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
                    // The HTTP error body is turned into a map so it can be checked by the same
                    // validation as a successful response.
                    val error = MPUtility.getHashMapFromError(response.exception)
                    if (error != null){
                        MPQuestHelper.validateCommonResponse(null, HashMap(error), { response, error ->
                            if (error == null){
                                MPDeviceLogManager.createTransactionResponseLoging(
                                    response,
                                    transactionLogsData,
                                    error = null
                                )
                            }else{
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
                        }, null)
                    } else {
                        // When the error body cannot be turned into a map, the raw exception
                        // message is both logged and reported.
                        MPDeviceLogManager.createTransactionResponseLoging(
                            response,
                            transactionLogsData,
                            error = MPError(errorMsg)
                        )
                        completion.invoke(
                            null,
                            MPError(errorMsg)
                        )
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
