/*
 * Loader listener that, when the user cancels the auth loader, aborts the transaction for its
 * payment request through MPValorHelper.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.model.MPPaymentRequestObject

class AuthRequestLoaderListener(private val payReqOb: MPPaymentRequestObject) :
    MPLoaderView.LoaderListener {// Cancel auth request
    override fun onCancel() {
        MPValorHelper.callAbortTransactionAPI(payReqOb, null)
    }
}
