/*
 * Connects the loader's cancel action to a transaction abort by calling the abort API with the
 * stored payment and transaction requests.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest

class LoaderCancelListener(private val payReqObject: MPPaymentRequestObject, private val transRequest: CBTransactionRequest) : MPLoaderView.LoaderListener {
    override fun onCancel() {
        MPValorHelper.callAbortTransactionAPI(payReqObject, transRequest)
    }
}
