/*
 * When the loader is cancelled, voids the Dejavoo transaction through MPGiftCardManager for the
 * gateway given at construction.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway

class DejavooDeactivateLoaderListener(private val paymentGateway: CBPaymentGateway) : MPLoaderView.LoaderListener {
    override fun onCancel() {
        MPGiftCardManager.voidDejavooTransaction(paymentGateway)
    }
}
