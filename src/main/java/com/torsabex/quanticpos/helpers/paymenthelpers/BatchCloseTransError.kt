/*
 * Reports a failed batch close transaction. The listener first gets an error with no response,
 * then the transaction result; then the loader is hidden and an error dialog is shown.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.pax.poslink.ProcessTransResult

/**
 * BatchCloseTransError — reports a failed batch close transaction and shows an error dialog.
 */
class BatchCloseTransError(
    private val listener: PaxGatewayListener,
    private val transResult: ProcessTransResult,
    private val topActivity: android.content.Context
) {
    fun run() {
        this.listener.onError(null)
        this.listener.onPaymentResponse(this.transResult)
        com.torsabex.quanticpos.helpers.QMessage.hideLoader()
        // Uses the result's Msg, falling back to the plain text "Error" when Msg is null.
        com.torsabex.quanticpos.managers.MPDialogManager.showSmallMessageDialog(null,
            com.torsabex.quanticpos.helpers.localizedString(R.string.Error),
            this.transResult.Msg ?: "Error", null, this.topActivity)
    }
}
