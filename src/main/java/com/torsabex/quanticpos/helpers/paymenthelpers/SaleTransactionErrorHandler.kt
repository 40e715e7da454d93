/*
 * Handles a failed sale by logging and saving the failed request, then asking the user whether to
 * retry. A retry starts a new pre-auth with the same payment request and completion, so the caller
 * receives that attempt's result. Otherwise the error decides the outcome, and only the
 * final-failure branch clears the shared transaction-mode flag and reports the error to the
 * caller.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest

/**
 * Handles sale transaction errors — logs the failed attempt and shows a retry dialog.
 */
internal class SaleTransactionErrorHandler(
    private val transRequest: CBTransactionRequest?,
    private val error: MPError,
    private val responseMap: HashMap<String, Any?>?,
    private val payRequest: MPPaymentRequestObject,
    private val completion: (Any?, MPError?) -> Unit
) {

    /**
     * The response is logged and saved before the prompt, so the failed attempt is recorded even
     * if the user never answers.
     */
    fun execute() {
        QMessage.hideLoader()
        transRequest?.let {
            // The map is passed as a shallow copy, so the logger never holds the caller's map; a
            // null map stays null.
            MPValorHelper.createTransactionResponseLog(
                responseMap?.let { map -> HashMap(map) }, it,
                MPValorHelper.getParsedMessage(responseMap)
            )
            CouchbaseDBHelper.saveTransactionRequestDocument(it)
        }

        // The callback runs once the user chooses, and its Boolean decides which branch runs
        // below.
        MPDejavooHelper.showRetryPrompt(error.displayMessage) { retry ->
            showRetryResult(payRequest, completion, error, transRequest, responseMap, retry)
        }
    }

    private fun showRetryResult(
        payRequest: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit,
        error: MPError,
        request: CBTransactionRequest?,
        map: HashMap<String, Any?>?,
        retry: Boolean
    ) {
        when {
            retry -> {
                // The loader hidden at the start of execute is shown again for the new attempt.
                QMessage.showLoader(localizedString(R.string.please_wait_while_paying),
                    object : MPLoaderView.LoaderListener {})
                // The original completion is passed along, so the caller is notified only when
                // this new attempt ends.
                MPValorHelper.doCodeToCreatePreAuth(payRequest, completion)
            }
            // A timed-out or pending response only gets logged; the caller is not notified
            error.displayMessage.contains("timeout", ignoreCase = true)
                    || "waitresponse".equals(error.errorCode, ignoreCase = true) -> {
                // The request is logged and saved a second time, but transaction mode stays on in
                // this branch.
                if (request != null) {
                    MPValorHelper.createTransactionResponseLog(map?.let { HashMap(it) }, request, MPValorHelper.getParsedMessage(map))
                    CouchbaseDBHelper.saveTransactionRequestDocument(request)
                }
            }
            else -> {
                request?.let {
                    // The status is set before logging and saving, so the stored document carries
                    // it.
                    it.progressStatus = 3
                    MPValorHelper.createTransactionResponseLog(
                        map?.let { m -> HashMap(m) }, it,
                        MPValorHelper.getParsedMessage(map)
                    )
                    CouchbaseDBHelper.saveTransactionRequestDocument(it)
                }
                // The flag is cleared before the completion runs, so the caller sees transaction
                // mode already off.
                MPPaxHelperManager.inTransactionMode = false
                completion(null, error)
            }
        }
    }
}
