/*
 * Turns failed pre-auth calls into an MPError for the caller, through two entry points used by
 * different flows. handlePreAuthError takes its message from an HTTP error body and logs against
 * the request log. On a socket timeout it also flushes the terminal and starts a manual reversal.
 * preAuthErrorHandler picks a branch from the error: an unpaired reader brings up the card reader
 * dialog and a retry, and timeouts and other errors are recorded on the request document and in
 * the device log. An HTTP 201 carrying a "uti" is not final: the result is fetched under that
 * value and finished in preAuthRetryResult.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import java.net.SocketTimeoutException
import retrofit2.HttpException
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun handlePreAuthError(
    result: UseCaseResult.Error,
    transRequest: CBTransactionRequest?,
    payReqObject: MPPaymentRequestObject,
    completion: completionBlock,
    reqLogObject: HashMap<String, Any>
) {
    var errorMessage = result.exception.message ?: ""
    val listOfDeniedMessages =
        if (result.exception is HttpException) MPUtility.getHashMapFromError(result.exception) else null

    // A non-empty "message" in the HTTP error body replaces the exception text; a missing or empty
    // one keeps it.
    if (!(listOfDeniedMessages?.get("message") as? String).isNullOrEmpty()) {
        errorMessage = listOfDeniedMessages?.get("message") as String
    }

    // The response is logged only when a transaction request exists, but the error is still
    // reported to the caller below.
    transRequest?.let {
        MPDeviceLogManager.createTransactionResponseLoging(
            MPUtility.convertToHashMap(result.exception),
            reqLogObject, error = MPError(errorMessage)
        )
    }

    // On timeout, flush the terminal and reverse the pre-auth
    if (result.exception is SocketTimeoutException) {
        // Only an empty message is replaced with the localized timeout text.
        if (errorMessage.isEmpty()) {
            errorMessage = localizedString(R.string.timeout)
        }
        // gateway must be non-null here, because !! throws otherwise. The flush callback ignores
        // its result and error, so the reversal starts whether or not the flush worked. The caller
        // is completed below without waiting for either step.
        MPAMPHelper.doCodeToFlushAMP(payReqObject.gateway!!) {obj, err ->
            MPAMPHelper.callManualReversalTransaction(payReqObject)
        }
    }

    completion(null, MPError(errorMessage))
    QMessage.hideLoader()
}

// The accepted (201) pre-auth's result, fetched by its uti: validated like every Weblink answer,
// recorded on the request document and handed on.
private fun preAuthRetryResult(
    e: MPError?,
    m: HashMap<String, Any>?,
    transRequest: Ref.ObjectRef<CBTransactionRequest?>,
    reqLogObject: HashMap<String, Any>,
    payReqObject: MPPaymentRequestObject,
    completion: (result: Any?, error: MPError?) -> Unit
) {
    // The loader is hidden as soon as the fetched result arrives, before validation.
    QMessage.hideLoader()
    if (e != null || m == null) {
        // A null map with no error still counts as a failure and uses the generic "Failed."
        // message.
        MPDeviceLogManager.createTransactionResponseLoging(m, reqLogObject, error = e ?: MPError("Failed."))
        completion(null, e ?: MPError("Failed."))
        return
    }
    MPPositiveWeblinkHelper.validateCommonResponse(m, { response, error ->
        MPDeviceLogManager.createTransactionResponseLoging(response, reqLogObject, error = error)
        transRequest.element?.let {
            // Status 2 marks a validated result and 3 a rejected one. The document is saved before
            // completion is called.
            it.progressStatus = if (error == null) 2 else 3
            MPPositiveWeblinkHelper.createTransactionResponseLog(m, it, error?.displayMessage)
            CouchbaseDBHelper.saveTransactionRequestDocument(it)
        }
        completion(response, error)
    }, transRequest.element)
}

internal suspend fun preAuthErrorHandler(
        result: UseCaseResult.Error,
        transRequest: Ref.ObjectRef<CBTransactionRequest?>,
        reqLogObject: HashMap<String, Any>,
        completion: (result: Any?, error: MPError?) -> Unit,
        payReqObject: MPPaymentRequestObject) {
    val errMsg = result.exception.message ?: ""

    // Branches are tried in order, so a message containing "Not Authorised" in any letter case is
    // treated as an unpaired reader, even when the exception is a timeout or an HTTP error.
    when {
        MPUtility.containsIgnoreCase(errMsg, "Not Authorised") -> {
            QMessage.showToast(message = "Reader Not Paired")
            // The listener retries the whole pre-auth with the same completion, so the caller is
            // completed by that retry and not by this branch.
            MPDialogManager.showCardReaderDialog(listener = {
                QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
                MPPositiveWeblinkHelper.doCodeToCreatePreAuth(payReqObject = payReqObject, completion = completion)
            })
            // The loader is hidden while the dialog is up; the listener shows it again when the
            // retry starts.
            QMessage.hideLoader()
        }
        result.exception is SocketTimeoutException -> {
            transRequest.element?.let {
                val obj = MPUtility.exceptionToMap(result.exception)
                MPPositiveWeblinkHelper.createTransactionResponseLog(response = obj,
                        transRequest = it,
                        message = errMsg)
                CouchbaseDBHelper.saveTransactionRequestDocument(transRequest = transRequest.element)
            }
            MPDeviceLogManager.createTransactionResponseLoging(MPUtility.exceptionToMap(result.exception),
                    reqLogObject,
                    error = MPError(errMsg))

            // Unlike handlePreAuthError, no timeout text is substituted here, so an exception
            // without a message yields an MPError with an empty message.
            completion(null, MPError(errMsg))
            QMessage.hideLoader()
        }
        // A 201 arrives as an HttpException whose body may hold a "uti" under which the final
        // result is fetched. For example, a body of {"uti":"A1"} sets userDefinedData to "A1" on a
        // fresh MPServiceRequest.
        result.exception is HttpException && result.exception.code() == 201 -> {

            val message: Map<String, Any?>? = MPUtility.getHashMapFromError(result.exception)
            if (message != null) {
                if (message["uti"] as? String != null) {
                    val responsedti = message["uti"] as String
                    var validationRequest = MPServiceRequest()
                    validationRequest.userDefinedData = responsedti
                    MPPositiveWeblinkHelper.getTransactionResult(transRequestObject = validationRequest,
                            transRequest = transRequest.element, completion = { m, e ->

                        CoroutineScope(Dispatchers.Main).launch {
                            // The ObjectRef itself is passed on, so preAuthRetryResult reads
                            // element when the result arrives, and it runs on the main thread in a
                            // new scope.
                            preAuthRetryResult(e = e,
                                    m = m,
                                    transRequest = transRequest,
                                    reqLogObject = reqLogObject,
                                    payReqObject = payReqObject,
                                    completion = completion)
                        }
                    })
                }
            }

            // The 201 response is recorded on the document whether or not a "uti" was found.
            transRequest.element?.let {
                val obj = MPUtility.exceptionToMap(result.exception)
                MPPositiveWeblinkHelper.createTransactionResponseLog(response = obj,
                        transRequest = it,
                        message = errMsg)
                CouchbaseDBHelper.saveTransactionRequestDocument(transRequest = transRequest.element)
            }
            // When a "uti" is present, completion and hiding the loader are left to
            // preAuthRetryResult. Without one, the 201 is reported as an error carrying the
            // exception text.
            if (message?.get("uti") as? String == null) {
                completion(null, MPError(errMsg))
                QMessage.hideLoader()
            }
        }
        else -> {
            // Any other error is recorded and reported the same way as a timeout.
            transRequest.element?.let {
                val obj = MPUtility.exceptionToMap(result.exception)
                MPPositiveWeblinkHelper.createTransactionResponseLog(response = obj,
                        transRequest = it,
                        message = errMsg)
                CouchbaseDBHelper.saveTransactionRequestDocument(transRequest = transRequest.element)
            }
            MPDeviceLogManager.createTransactionResponseLoging(MPUtility.exceptionToMap(result.exception),
                    reqLogObject,
                    error = MPError(errMsg))

            completion(null, MPError(errMsg))
            QMessage.hideLoader()
        }
    }

}
