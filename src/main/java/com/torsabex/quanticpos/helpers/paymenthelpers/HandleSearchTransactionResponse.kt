/*
 * Converts a transaction-search HTTP response into one log entry and one completion call, then
 * hides the loader. The body is read as a map, and any "error-message" string under payload.error
 * takes precedence over each status code's default text. Codes 400, 401, 402, 403, 404 and 500
 * each get their own branch. A 200 with a map body is the only case that returns data; every other
 * path passes a null result with an MPError.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import retrofit2.Response

/**
 * Handles the HTTP response of the transaction search: logs it, reports the
 * body or an error through [completion] and hides the loader.
 */
internal suspend fun handleSearchTransactionSuccess(
    result: UseCaseResult.Success<Response<Any>>,
    reqLogObject: HashMap<String, Any>?,
    completion: (Any?, MPError?) -> Unit
) {
    // isSuccessful is false for codes outside 200–299. For such codes without a branch below, this
    // path logs and reports Not Found, and it hides the loader itself because it returns early.
    if (!result.data.isSuccessful && result.data.code() !in setOf(400, 401, 402, 403, 404, 500)) {
        MPDeviceLogManager.createTransactionResponseLoging(
            result.data, reqLogObject, error = MPError("Not Found")
        )
        completion(null, MPError("Not Found"))
        QMessage.hideLoader()
        return
    }

    val code = result.data.code()

    // A body that is not a map becomes null here, so only map bodies can supply data or a server
    // message.
    @Suppress("UNCHECKED_CAST")
    val bodyMap = result.data.body() as? Map<String, Any>
    @Suppress("UNCHECKED_CAST")
    val payloadError = (bodyMap?.get("payload") as? Map<String, Any>)
        ?.get("error") as? Map<String, Any>
    // The server message is used only when it is a String. Any other type leaves the default text
    // in force.
    val serverErrorMessage = payloadError?.get("error-message") as? String

    when {
        // A 200 whose body is null or not a map skips this branch. With no server message either,
        // it ends in the else branch as "No Response Code".
        code == 200 && bodyMap != null -> {
            MPDeviceLogManager.createTransactionResponseLoging(
                bodyMap, reqLogObject, error = null
            )
            // The callback receives a HashMap copy of the body, not the map object that was
            // logged.
            completion(HashMap(bodyMap), null)
        }
        code == 401 -> {
            val msg = serverErrorMessage ?: "Unauthorized"
            MPDeviceLogManager.createTransactionResponseLoging(
                result.data, reqLogObject, error = MPError(msg)
            )
            completion(null, MPError(msg))
        }
        code == 400 -> {
            val msg = serverErrorMessage ?: "Something is wrong with your request"
            MPDeviceLogManager.createTransactionResponseLoging(
                result.data, reqLogObject, error = MPError(msg)
            )
            completion(null, MPError(msg))
        }
        code == 402 -> {
            val msg = serverErrorMessage ?: "Business Exception (decline, etc)"
            // This branch logs with a null error, unlike the other status branches, yet the
            // callback still gets an MPError.
            MPDeviceLogManager.createTransactionResponseLoging(
                result.data, reqLogObject, error = null
            )
            completion(null, MPError(msg))
        }
        code == 403 -> {
            val msg = serverErrorMessage ?: "Forbidden"
            MPDeviceLogManager.createTransactionResponseLoging(
                result.data, reqLogObject, error = MPError(msg)
            )
            completion(null, MPError(msg))
        }
        code == 404 -> {
            val msg = serverErrorMessage ?: "Not Found"
            MPDeviceLogManager.createTransactionResponseLoging(
                result.data, reqLogObject, error = MPError(msg)
            )
            completion(null, MPError(msg))
        }
        code == 500 -> {
            val msg = serverErrorMessage ?: "internal server error"
            MPDeviceLogManager.createTransactionResponseLoging(
                result.data, reqLogObject, error = MPError(msg)
            )
            completion(null, MPError(msg))
        }
        // Reached by other 2xx codes such as 201, which pass the early check. With no message they
        // fall to else.
        serverErrorMessage != null -> {
            MPDeviceLogManager.createTransactionResponseLoging(
                result.data, reqLogObject, error = MPError(serverErrorMessage)
            )
            completion(null, MPError(serverErrorMessage))
        }
        else -> {
            MPDeviceLogManager.createTransactionResponseLoging(
                result.data, reqLogObject, error = MPError("No Response Code")
            )
            completion(null, MPError("No Response Code"))
        }
    }

    // Every when branch reaches this line, so the loader is hidden exactly once per call.
    QMessage.hideLoader()
}
