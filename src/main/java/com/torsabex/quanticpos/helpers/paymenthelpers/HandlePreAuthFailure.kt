/*
 * Handles failed pre-authorization and payment replies by logging the reply, calling the caller's
 * completion and, on some paths, showing a dialog or toast or starting a manual reversal. The
 * public overload receives a failed `UseCaseResult` and branches on its exception type. For a
 * timeout or an unreadable HTTP body it writes a response log to the transaction request, saves
 * that request, logs the device response and reports an `MPError`. An HTTP error body that reads
 * as a map goes to `MPQuestHelper.validateCommonResponse` instead. Every branch of both overloads
 * ends by hiding the loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import java.net.SocketTimeoutException
import kotlin.jvm.internal.Ref
import retrofit2.HttpException

/**
 * Private variant, driven by an error and a raw reply map instead of a `UseCaseResult`.
 */
private fun handlePreAuthFailure(error: MPError?, resul: HashMap<String, Any>?,
                                 transRequest: CBTransactionRequest?, reqLogObject: HashMap<String,Any?>,
                                 payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit)
{
    // A reply map with no error goes to validation; if both are present, the branches below decide
    // by the error's display message.
    if (error == null && resul != null)
    {
        MPPositiveWeblinkHelper.validateCommonResponse(resul, { responseObj, error ->
            if (error == null) {
                MPDeviceLogManager.createTransactionResponseLoging(
                    responseObj,
                    reqLogObject,
                    error = null
                )
            } else {
                MPDeviceLogManager.createTransactionResponseLoging(
                    responseObj,
                    reqLogObject,
                    error = error
                )
            }
            completion(responseObj, error)
            // The reversal starts only after completion has been called, and only when validation
            // reports code "10".
            if (error?.errorCode == "10") {
                // Error code "10" requires a manual reversal
                MPPositiveWeblinkHelper.callManualReversalTransaction(payReqObject)
            }
        },
            transRequest
        )
    }
    else if (error?.displayMessage.isNullOrEmpty() == false)
    {
        // Reached only when `error` is non-null and has a non-empty display message, whether or
        // not a reply map exists.
        MPDeviceLogManager.createTransactionResponseLoging(
            resul,
            reqLogObject,
            error = error
        )

        MPDialogManager.showSmallMessageDialog(
            message = error?.displayMessage ?: "")

        if(error?.errorCode == "10") {
            // Error code "10" requires a manual reversal
            MPPositiveWeblinkHelper.callManualReversalTransaction(payReqObject)
        }
    }
    else{
        // Reached when there is no display message, for example when both `error` and `resul` are
        // null.
        MPDeviceLogManager.createTransactionResponseLoging(
            resul,
            reqLogObject,
            error = error
        )

        QMessage.showToast("Failed.")
    }

    // In the validation branch this runs once the validation call returns, not inside its
    // callback.
    QMessage.hideLoader()
}

/**
 * Precondition: `result` must be a `UseCaseResult.Error`, or the cast below throws
 * `ClassCastException`.
 */
internal fun handlePreAuthFailure(
    result: UseCaseResult<*>,
    transRequest: Ref.ObjectRef<CBTransactionRequest?>,
    reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit,
    payReqObject: MPPaymentRequestObject,
) {
    // Assigned and read only in the timeout branch.
    val responseMsg: String
    // A missing exception message becomes an empty string, which the fallback branch reports as
    // the error text.
    val respText = (result as UseCaseResult.Error).exception.message
        ?: ""
    when (result.exception) {
        is SocketTimeoutException -> {
            // Timeouts report a fixed message instead of the exception text.
            responseMsg = "Transaction cancelled due to timeout."
            // The response log is attached and saved only when a transaction request exists.
            transRequest.element?.let {
                MPQuestHelper.createTransactionResponseLog(
                    MPUtility.convertToHashMap(result.exception),
                    it,
                    responseMsg
                )
                CouchbaseDBHelper.saveTransactionRequestDocument(it)
            }
            MPDeviceLogManager.createTransactionResponseLoging(
                result,
                reqLogObject, error = MPError(responseMsg)
            )
            // Completion gets a new `MPError` with the same text as the logged one.
            completion(null, MPError(responseMsg))
            QMessage.hideLoader()
        }
        is HttpException -> {
            // When the HTTP error body cannot be turned into a map, the failure is logged and saved
            // and reported to completion with the exception text, as for other exceptions.
            val rawJson: HashMap<String, Any?>? =
                MPUtility.getHashMapFromError(result.exception as HttpException)
            // Unlike the private variant, this path starts no manual reversal for any error code.
            if (rawJson != null) {
                // Validation gets a shallow copy, so rawJson itself is not changed by it.
                val rawJson1 = HashMap<String, Any?>(rawJson)
                // Validation receives the payment and transaction requests and decides whether the
                // body is an error. The callback logs and forwards whatever it reports.
                MPQuestHelper.validateCommonResponse(payReqObject, rawJson1, { resp, error ->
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

                    // Completion is called from inside the validation callback, so when it runs
                    // depends on `validateCommonResponse`.
                    completion(resp, error)

                }, transRequest.element)

            } else {
                // Same handling as the fallback branch below, using the exception text.
                transRequest.element?.let {
                    MPQuestHelper.createTransactionResponseLog(
                        MPUtility.convertToHashMap(result.exception),
                        it,
                        respText
                    )
                    CouchbaseDBHelper.saveTransactionRequestDocument(it)
                }
                MPDeviceLogManager.createTransactionResponseLoging(
                    result,
                    reqLogObject, error = MPError(respText)
                )
                completion(null, MPError(respText))
            }
            QMessage.hideLoader()
        }
        else -> {
            // Any other exception is handled like an HTTP error whose body could not be read.
            transRequest.element?.let {
                MPQuestHelper.createTransactionResponseLog(
                    MPUtility.convertToHashMap(result.exception),
                    it,
                    respText
                )
                CouchbaseDBHelper.saveTransactionRequestDocument(it)
            }
            MPDeviceLogManager.createTransactionResponseLoging(
                result,
                reqLogObject, error = MPError(respText)
            )
            completion(null, MPError(respText))
            QMessage.hideLoader()
        }
    }
}
