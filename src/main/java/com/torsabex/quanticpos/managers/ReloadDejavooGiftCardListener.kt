/*
 * Voids the gateway's gift card transaction through MPGiftCardManager when the user cancels the
 * loader.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway

class ReloadDejavooGiftCardListener(private val paymentGateway: CBPaymentGateway) : MPLoaderView.LoaderListener {
    override fun onCancel() {
        MPGiftCardManager.voidDejavooTransaction(paymentGateway)
    }
}
