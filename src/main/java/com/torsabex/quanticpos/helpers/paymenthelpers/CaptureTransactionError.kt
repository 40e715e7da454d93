/*
 * Two overloads turn a failed capture call into a logged MPError and hand it to the completion
 * callback. The first hides the loader, prefers the string "errorMessage" field from an
 * HttpException body over the exception's own message, logs it, and passes the exception itself as
 * the response. The second splits failures into timeout, HTTP and other cases and hides the loader
 * after the callback. For HTTP bodies that parse into a map, MPQuestHelper.validateCommonResponse
 * decides the response and error that are logged and forwarded.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import retrofit2.HttpException
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import java.net.SocketTimeoutException

internal fun captureTransactionError(
        result: UseCaseResult.Error,
        reqLogObject: HashMap<String, Any>,
        completion: (Any, MPError?) -> Unit,
) {
    QMessage.hideLoader()
    val error         = result.exception
    // Falls back to an empty string, so the MPError text is never null.
    var errorMessage  = error.message ?: ""
    if (error is HttpException) {
        val errorMap = MPUtility.getHashMapFromError(error)
        if(errorMap != null) {
            val message = errorMap["errorMessage"] as? String
            // Only a non-empty string replaces the exception message; a body whose errorMessage is
            // "" or not a String keeps the original text.
            if(!message.isNullOrEmpty()) errorMessage = errorMap["errorMessage"] as String
        }
    }
    // Logs the same message that the callback receives.
    MPDeviceLogManager.createTransactionResponseLoging(MPError(errorMessage), reqLogObject)
    // The exception object, not null, is passed as the response.
    completion.invoke(error, MPError(errorMessage))
}

internal fun captureTransactionError(result: UseCaseResult.Error,
                                     reqLogObject: HashMap<String,Any>,
                                     completion: (response: Any?, error: MPError?) -> Unit,
                                     payReqObject: MPPaymentRequestObject)
{
    val errorMessage = result.exception.message?: ""
    when (result.exception) {
        is SocketTimeoutException -> {
            // A timeout ignores the exception message and always uses this fixed text, both in the
            // log and in the callback.
            MPDeviceLogManager.createTransactionResponseLoging(
                result,
                reqLogObject,
                null,
                MPError("Transaction cancelled due to timeout.")
            )
            completion(null, MPError("Transaction cancelled due to timeout."))
            QMessage.hideLoader()
        }
        is HttpException -> {
            // If the error body yields no map, completion gets a null response and an MPError.
            MPUtility.getHashMapFromError(result.exception)?.apply {

                // Copies the parsed map into a new HashMap before it goes to the validator.
                val response = HashMap(this)
                MPQuestHelper.validateCommonResponse(payReqObject,response,{ res, error ->
                    when(error == null){
                        true -> {
                            MPDeviceLogManager.createTransactionResponseLoging(res, reqLogObject, null, null)
                        }
                        false -> {
                            MPDeviceLogManager.createTransactionResponseLoging(res, reqLogObject, null, error)
                        }
                    }
                    completion(res, error)
                    if(error?.errorCode == "10"){
                        // do nothing
                    }
                },null)
            } ?: run {
                // Without a parsed body, the exception message (or "") becomes the error.
                MPDeviceLogManager.createTransactionResponseLoging(result,
                    reqLogObject,
                    null,
                    MPError(errorMessage)
                )
                completion(null, MPError(errorMessage))
            }
            // Runs for both the parsed and the unparsed HTTP paths.
            QMessage.hideLoader()
        }
        else -> {
            // Any other exception type is reported with its own message and a null response.
            MPDeviceLogManager.createTransactionResponseLoging(result,
                reqLogObject,
                null,
                MPError(errorMessage)
            )
            completion(null, MPError(errorMessage))
            QMessage.hideLoader()
        }
    }
}
