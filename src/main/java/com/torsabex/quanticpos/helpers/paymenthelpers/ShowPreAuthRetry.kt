/*
 * After a pre-auth error, hides the loader and shows a retry prompt with the error's message.
 * Retrying shows the paying loader again and starts a new pre-auth with the same request and
 * completion. Declining clears transaction mode and reports the error.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPPaymentRequestObject

fun showPreAuthRetry(
    error: MPError, payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit,
) {

    QMessage.hideLoader()
    MPDejavooHelper.showRetryPrompt(error.displayMessage) { shouldRetry ->
        if (shouldRetry) {
            QMessage.showLoader(R.string.please_wait_while_paying.localizedString())
            MPValorHelper.doCodeToCreatePreAuth(payReqObject, completion)
        } else {
            MPPaxHelperManager.setInTransactionMode(false)
            completion.invoke(null, error)
        }
    }
}
