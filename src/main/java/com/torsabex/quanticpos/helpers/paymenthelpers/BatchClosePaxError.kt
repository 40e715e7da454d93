package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.pax.poslink.ProcessTransResult

/**
 * BatchClosePaxError — shows a PAX error dialog for the batch close and reports the error to the listener.
 */
class BatchClosePaxError(
    private val listener: PaxGatewayListener,
    private val transResult: ProcessTransResult?,
    private val topActivity: android.content.Context
) {
    fun run() {
        // The result may be null, and the dialog then shows "Pax Error".
        this.listener.onPaymentResponse(this.transResult)
        com.torsabex.quanticpos.helpers.QMessage.hideLoader()
        com.torsabex.quanticpos.managers.MPDialogManager.showSmallMessageDialog(null,
            com.torsabex.quanticpos.helpers.localizedString(R.string.Error),
            this.transResult?.Msg ?: "Pax Error", null, this.topActivity)
        // Unlike the other batch errors, onError is called last, after the dialog is shown.
        this.listener.onError(null)
    }
}
