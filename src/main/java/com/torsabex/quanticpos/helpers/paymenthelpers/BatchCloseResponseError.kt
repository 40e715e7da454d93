/*
 * Handles a failed batch close response. The listener gets the response as an error, then the
 * transaction result. After that the loader is hidden and a small error dialog shows the
 * response's message.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.pax.poslink.BatchResponse
import com.pax.poslink.ProcessTransResult

/**
 * BatchCloseResponseError — reports a failed batch response to the listener and shows an error dialog.
 */
class BatchCloseResponseError(
    private val listener: PaxGatewayListener,
    private val resp: BatchResponse?,
    private val transResult: ProcessTransResult,
    private val topActivity: android.content.Context
) {
    fun run() {
        this.listener.onError(this.resp)
        com.torsabex.quanticpos.helpers.MPUtility.notifyError()
        this.listener.onPaymentResponse(this.transResult)
        com.torsabex.quanticpos.helpers.QMessage.hideLoader()
        // The message falls back to "No response" when resp is null or its Message is null.
        com.torsabex.quanticpos.managers.MPDialogManager.showSmallMessageDialog(null,
            com.torsabex.quanticpos.helpers.localizedString(R.string.Error),
            this.resp?.Message ?: "No response", null, this.topActivity)
    }
}
