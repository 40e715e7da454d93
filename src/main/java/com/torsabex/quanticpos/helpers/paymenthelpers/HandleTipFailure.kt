/*
 * Turns a failed tip request into one log entry and one completion call, then hides the loader.
 * The result is cast to UseCaseResult.Error, so only error results may be passed. Timeouts report
 * a fixed cancellation message. HTTP errors whose body parses into a map go through
 * MPQuestHelper.validateCommonResponse, which supplies the response and error. Other failures
 * report the exception message.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import java.net.SocketTimeoutException
import retrofit2.HttpException

internal fun handleTipFailure(
    result: UseCaseResult<*>,
    reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit
) {
    // An exception without a message gives an empty string, so MPError gets non-null text; a
    // Success result makes the cast throw.
    val respText = (result as UseCaseResult.Error).exception.message ?: ""
    when (result.exception) {
        is SocketTimeoutException -> {
            val responseMsg1 = "Transaction cancelled due to timeout."
            MPDeviceLogManager.createTransactionResponseLoging(
                result,
                reqLogObject, error = MPError(responseMsg1)
            )
            completion(null, MPError(responseMsg1))
            QMessage.hideLoader()
        }
        is HttpException -> {
            // If the error body cannot be parsed into a map, the exception message is reported
            // as for other failures.
            val rawJson: HashMap<String, Any?>? =
                MPUtility.getHashMapFromError(result.exception as HttpException)
            if (rawJson != null) {
                // Validation works on a new map built from the parsed error body.
                val rawJson1 = HashMap<String, Any?>(rawJson)
                MPQuestHelper.validateCommonResponse(null, rawJson1, { resp, error ->
                    if (error == null)
                        MPDeviceLogManager.createTransactionResponseLoging(
                            resp,
                            reqLogObject, error = null
                        )
                    else
                        MPDeviceLogManager.createTransactionResponseLoging(
                            resp,
                            reqLogObject, error = error
                        )
                    // In this branch completion runs only if validateCommonResponse invokes the
                    // callback.
                    completion(resp, error)

                    if (error?.errorCode == "10") {
                    }
                }, null)
            } else {
                MPDeviceLogManager.createTransactionResponseLoging(
                    result,
                    reqLogObject, error = MPError(respText)
                )
                completion(null, MPError(respText))
            }

            // Reached after either HTTP sub-case.
            QMessage.hideLoader()
        }
        else -> {
            MPDeviceLogManager.createTransactionResponseLoging(
                result,
                reqLogObject, error = MPError(respText)
            )
            completion(null, MPError(respText))
            QMessage.hideLoader()
        }
    }
}
