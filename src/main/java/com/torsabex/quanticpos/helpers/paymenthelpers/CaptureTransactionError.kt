package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import retrofit2.HttpException

/**
 * Hides the loader, then logs and reports the same message. The log gets an MPError, while
 * completion gets the original exception.
 */
internal fun captureTransactionError(
        result: UseCaseResult.Error<HashMap<String, Any>>,
        reqLogObject: HashMap<String, Any>,
        completion: (Any, MPError?) -> Unit,
) {
    QMessage.hideLoader()
    val error         = result.exception
    // Uses the exception message, or "", and prefers a non-empty "errorMessage" from an HTTP error
    // body.
    var errorMessage  = error.message ?: ""
    if (error is HttpException) {
        val errorMap = MPUtility.getHashMapFromError(error)
        if(errorMap != null) {
            val message = errorMap["errorMessage"] as? String
            if(!message.isNullOrEmpty()) errorMessage = errorMap["errorMessage"] as String
        }
    }
    MPDeviceLogManager.createTransactionResponseLoging(MPError(errorMessage), reqLogObject)
    completion.invoke(error, MPError(errorMessage))
}
