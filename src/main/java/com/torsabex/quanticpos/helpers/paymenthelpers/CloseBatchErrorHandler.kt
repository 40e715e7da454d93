/*
 * Turns a failed close-batch call into an error message, logs it against the request log entry,
 * passes it to the completion callback and hides the loader. A non-empty "message" string from an
 * HTTP error body is preferred over the exception's own message.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import retrofit2.HttpException

fun handleCloseBatchError(
    result: UseCaseResult.Error,
    reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit
) {
    val exeception = result.exception

    // Only an HttpException yields a parsed error-body map. Any other exception leaves res null,
    // so the exception message is kept.
    val res: MutableMap<String, Any?>? = when (exeception) {
        is HttpException -> MPUtility.getHashMapFromError(exeception)
        else -> null
    }

    var errMessage = exeception.message ?: ""

    if (res != null && res["message"] is String && !(res["message"] as? String).isNullOrEmpty()) {
        errMessage = res["message"] as String
    }

    MPDeviceLogManager.createTransactionResponseLoging(
        null,
        reqLogObject,
        error = MPError(errMessage)
    )

    // The completion always gets a null result here. The loader is hidden only after the callback
    // returns.
    completion.invoke(null, MPError(errMessage))
    QMessage.hideLoader()
}
