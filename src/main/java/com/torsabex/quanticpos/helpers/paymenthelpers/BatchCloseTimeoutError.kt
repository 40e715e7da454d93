/*
 * Reports a batch close that timed out. The listener receives an error with no response, then the
 * transaction result, after which the loader is hidden and an error dialog is shown.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.helpers.localizedString
import com.pax.poslink.ProcessTransResult

/**
 * BatchCloseTimeoutError — reports a timed-out batch close and shows an error dialog.
 */
class BatchCloseTimeoutError(
    private val listener: PaxGatewayListener,
    private val transResult: ProcessTransResult,
    private val topActivity: android.content.Context
) {
    fun run() {
        this.listener.onError(null)
        this.listener.onPaymentResponse(this.transResult)
        com.torsabex.quanticpos.helpers.QMessage.hideLoader()
        // Shows the result's Msg, or the localized time-out text when Msg is null.
        com.torsabex.quanticpos.managers.MPDialogManager.showSmallMessageDialog(null,
            com.torsabex.quanticpos.helpers.localizedString(R.string.Error),
            this.transResult.Msg ?: localizedString(R.string.transaction_time_out), null, this.topActivity)
    }
}
