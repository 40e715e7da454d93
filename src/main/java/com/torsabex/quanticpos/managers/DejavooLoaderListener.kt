/*
 * Loader listener that voids the Dejavoo transaction on its payment gateway when the loader is
 * cancelled.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway

internal class DejavooLoaderListener(
    private val paymentGateway: CBPaymentGateway
) : MPLoaderView.LoaderListener {
    override fun onCancel() {
        MPGiftCardManager.voidDejavooTransaction(paymentGateway)
    }
}
