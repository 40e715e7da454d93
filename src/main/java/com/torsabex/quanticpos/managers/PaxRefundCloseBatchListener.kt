package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.model.MPTransactionObject

/**
 * A [PaxGatewayListener] for the close-batch branch of PAX refund flows. The
 * response is logged only when a request log [reqLog] is present.
 */
private class PaxRefundCloseBatchListener(
    private val reqLog: HashMap<String, Any>?,
    private val model: MPTransactionObject,
    private val completion: (Boolean, String, MPTransactionObject) -> Unit
) : PaxGatewayListener {

    /**
     * With a null request log the response is dropped without logging; no other callback here
     * depends on it.
     */
    override fun onPaymentResponse(response: Any?) {
        reqLog?.let { MPDeviceLogManager.createTransactionResponseLoging(response, it) }
    }

    override fun onPaxPaymentApproved(response: Any) {
        // Approval is the only path that builds the transaction document, and completion is passed
        // on to be reported from there.
        MPExecutionManager.createPaxTransactionDocument(response, model, completion)
    }

    override fun onPaxCancelled() {
        val addItemModel = MPAddOrderManager.addItemModel
        // Only quick-charge orders are discarded on cancel; a regular order stays open.
        if (addItemModel != null && addItemModel.isQuickCharge) {
            MPAddOrderManager.removeCurrentOrder()
        }
    }
}
