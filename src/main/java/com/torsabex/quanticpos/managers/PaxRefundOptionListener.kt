package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.model.MPTransactionObject

/**
 * A [PaxGatewayListener] for the refund-option branch of PAX refund flows. It
 * logs the response when a request log is present, creates the PAX transaction
 * document on approval and removes a quick-charge order on cancel.
 */
internal class PaxRefundOptionListener(
    private val reqLog: HashMap<String, Any>?,
    private val model: MPTransactionObject,
    private val completion: (Boolean, String, MPTransactionObject) -> Unit
) : PaxGatewayListener {

    /**
     * A null request log skips logging; the other callbacks still run.
     */
    override fun onPaymentResponse(response: Any?) {
        reqLog?.let { MPDeviceLogManager.createTransactionResponseLoging(response, it) }
    }

    override fun onPaxPaymentApproved(response: Any) {
        // Approval is the only path that creates the transaction document; completion is handed on
        // to report the result.
        MPExecutionManager.createPaxTransactionDocument(response, model, completion)
    }

    override fun onPaxCancelled() {
        val addItemModel = MPAddOrderManager.addItemModel
        if (addItemModel != null && addItemModel.isQuickCharge) {
            // Only a quick-charge order is removed when cancelled; regular orders stay open for
            // another attempt.
            MPAddOrderManager.removeCurrentOrder()
        }
    }
}
