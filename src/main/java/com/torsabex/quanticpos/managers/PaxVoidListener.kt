package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPTransactionObject

/**
 * A [PaxGatewayListener] for PAX void requests. Logs the response, shows the
 * already-voided dialog, creates the PAX transaction document on approval and
 * removes a quick-charge order on cancel.
 */
internal class PaxVoidListener(
    private val reqLog: HashMap<String, Any>,
    private val model: MPTransactionObject,
    private val completion: (Boolean, String, MPTransactionObject) -> Unit
) : PaxGatewayListener {

    override fun onPaymentResponse(response: Any?) {
        // The request log is non-null here, so every response is logged.
        MPDeviceLogManager.createTransactionResponseLoging(response, reqLog)
    }

    /**
     * The response is ignored: the user only sees the already-voided message, and neither a
     * document nor completion follows.
     */
    override fun onAlreadyCompleted(response: Any) {
        MPDialogManager.showSmallMessageDialog(
            message = localizedString(R.string.already_voided)
        )
    }

    /**
     * Only approval creates the PAX transaction document; completion is reported through that
     * call.
     */
    override fun onPaxPaymentApproved(response: Any) {
        MPExecutionManager.createPaxTransactionDocument(response, model, completion)
    }

    override fun onPaxCancelled() {
        val addItemModel = MPAddOrderManager.addItemModel
        // Cancel removes the current order only for quick charge; other orders remain.
        if (addItemModel != null && addItemModel.isQuickCharge) {
            MPAddOrderManager.removeCurrentOrder()
        }
    }
}
