package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import java.net.SocketTimeoutException
import retrofit2.HttpException

/**
 * Timeouts and other exceptions reach completion with a null response and an MPError. HTTP errors
 * have their body validated like a normal response.
 */
internal fun captureTransactionError(result: UseCaseResult.Error<out Any>,
                                     reqLogObject: HashMap<String,Any?>,
                                     completion: (response: Any?, error: MPError?) -> Unit,
                                     payReqObject: MPPaymentRequestObject)
{
    // A null exception message becomes an empty error message.
    val errorMessage = result.exception.message?: ""
    when (result.exception) {
        is SocketTimeoutException -> {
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
            // If the error body yields no map, completion is never invoked and only the loader is
            // hidden.
            MPUtility.getHashMapFromError(result.exception)?.apply {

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
            }
            // Hidden whether or not the error body was parsed.
            QMessage.hideLoader()
        }
        else -> {
            // Logs the whole result object, not a response map.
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
