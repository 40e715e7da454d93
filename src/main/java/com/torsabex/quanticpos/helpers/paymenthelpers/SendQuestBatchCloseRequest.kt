/*
 * Sends a batch close request, logs the request and response through MPDeviceLogManager, and
 * reports the outcome through the callback. It first builds the request and its log map, then
 * points MPApiHelper at a service built for that request before sending it. A 200 response with a
 * map body, and an HttpException whose body parses to a map, both go through
 * MPQuestHelper.validateCommonResponse. An EOFException is reported as no batch to close, and
 * other errors pass their message back. Transaction mode is cleared on the Success and Error
 * paths, and an Empty result does nothing.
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
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.io.EOFException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal suspend fun sendQuestBatchCloseRequestCoroutine(callback: (Any?, MPError?) -> Unit) {
    val request = MPQuestHelper.getBatchCloseRequest()
    val reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(
        MPPaymentRequestObject(),
        request.toJsonString()
    )

    val customService = RetrofitUtil.createUnformattedApiService(
        request.serviceURl,
        request.timeoutInterval,
        request.timeoutInterval
    )
    // Replaces the shared service that MPApiHelper uses. It must run before the request below so
    // that the call goes to request.serviceURl, with the same timeout value passed for both
    // timeout arguments.
    MPApiHelper.setApiService(customService)

    when (val result = MPApiHelper.createQuestBatchCloseRequest(request)) {
        is UseCaseResult.Success -> withContext(Dispatchers.Main) {

            // isSuccessful accepts any 2xx code, but only 200 continues. A 204, for example, falls
            // to the else branch.
            if (result.data.isSuccessful && result.data.code() == 200) {
                // A 200 whose body is not a Map skips validation, and the callback is never
                // called.
                if (result.data.body() is Map<*, *>) {
                    // The unchecked cast assumes string keys. The body is copied into a new
                    // HashMap before validation.
                    MPQuestHelper.validateCommonResponse(
                        null,
                        HashMap(result.data.body() as Map<String, Any?>),
                        { paymentResponseObject, mPError ->
                            if (mPError == null) {
                                MPDeviceLogManager.createTransactionResponseLoging(
                                    paymentResponseObject,
                                    reqLogObject,
                                    null,
                                    null
                                )
                                callback(paymentResponseObject, null)
                            } else {
                                MPDeviceLogManager.createTransactionResponseLoging(
                                    paymentResponseObject,
                                    reqLogObject,
                                    null,
                                    mPError
                                )
                                callback(paymentResponseObject, mPError)
                            }
                        },
                        null,
                        true
                    )
                }
            } else {
                // The else branch never calls the callback. It only shows a message to the user.
                val errorCode = result.data.code()
                val errorMessage = result.data.message()

                // A non-empty status message takes precedence. A 204 that carries a reason phrase
                // therefore shows a toast instead of the no-batch prompt.
                if (errorMessage.isNotEmpty()) {
                    QMessage.showToast(errorMessage)
                } else if (errorCode == 204) {
                    QMessage.showErrorMessagePrompt(localizedString(R.string.no_batch_to_close))
                }
            }

            // Runs after either branch of the success path, on the main dispatcher.
            QMessage.hideLoader()
            MPPaxHelperManager.setInTransactionMode(false)
        }

        is UseCaseResult.Error -> {
            // On the error path, transaction mode is cleared before switching to the main
            // dispatcher.
            MPPaxHelperManager.setInTransactionMode(false)
            withContext(Dispatchers.Main) {
                QMessage.hideLoader()
                // Empty when the exception has no message. This text is used both for logging and
                // for the generic error callback.
                val errorMessage = result.exception.message ?: ""
                when (val e: Throwable? = result.exception) {
                    is EOFException -> {
                        // The log keeps the raw exception message, while the callback below
                        // receives the localized no-batch text and null data.
                        MPDeviceLogManager.createTransactionResponseLoging(
                            result,
                            reqLogObject,
                            null,
                            MPError(errorMessage)
                        )
                        callback(
                            null,
                            MPError(localizedString(R.string.no_batch_to_close))
                        )
                        QMessage.hideLoader()
                    }

                    is HttpException -> {
                        // If the error body yields no map, the callback is not called and only the
                        // loader is hidden.
                        val hashMap = MPUtility.getHashMapFromError(e)
                        if (hashMap != null) {
                            MPQuestHelper.validateCommonResponse(
                                null,
                                HashMap(hashMap),
                                { paymentResponseObject, mPError ->
                                    if (mPError == null) {
                                        MPDeviceLogManager.createTransactionResponseLoging(
                                            paymentResponseObject,
                                            reqLogObject,
                                            null,
                                            null
                                        )
                                    } else {
                                        MPDeviceLogManager.createTransactionResponseLoging(
                                            paymentResponseObject,
                                            reqLogObject,
                                            null,
                                            mPError
                                        )
                                    }
                                    callback(paymentResponseObject, mPError)
                                    // This comparison is the lambda's result. It is true only when
                                    // the error's code is "10".
                                    mPError?.errorCode == "10"
                                },
                                null
                            )
                        }
                        QMessage.hideLoader()
                    }

                    else -> {
                        MPDeviceLogManager.createTransactionResponseLoging(
                            result,
                            reqLogObject,
                            null,
                            MPError(errorMessage)
                        )
                        // Reports null data with the raw message, which may be empty.
                        callback(null, MPError(errorMessage))
                        QMessage.hideLoader()
                    }
                }
            }
        }

        is UseCaseResult.Empty -> Unit
        else -> {}
    }
}
