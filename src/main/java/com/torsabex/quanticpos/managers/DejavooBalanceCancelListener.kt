package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway

// ═══════════════════════════════════════════════════════════════
// MARK: - DEJAVOO BALANCE
// ═══════════════════════════════════════════════════════════════

/**
 * Cancel listener for Dejavoo Balance transactions.
 * When the user cancels a Dejavoo balance check, the transaction is voided.
 */
class DejavooBalanceCancelListener(
    private val paymentGateway: CBPaymentGateway,
) : MPLoaderView.LoaderListener {

    /**
     * Cancelling the loader voids the pending Dejavoo transaction on the gateway given at
     * construction.
     */
    override fun onCancel() {
        MPGiftCardManager.voidDejavooTransaction(paymentGateway)
    }
}
