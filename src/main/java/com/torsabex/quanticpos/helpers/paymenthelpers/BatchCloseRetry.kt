/*
 * Passes a batch response to MPPaxHelperManager.handleBatchResponse. If that call's callback
 * reports true, it runs the same batch close again with the same request and listener.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.pax.poslink.BatchRequest
import com.pax.poslink.BatchResponse

/**
 * BatchCloseRetry — handles the batch response and starts the batch close again when asked to.
 */
class BatchCloseRetry(
    private val topActivity: android.content.Context,
    private val resp: BatchResponse?,
    private val listener: PaxGatewayListener,
    private val ctx: android.content.Context,
    private val payRequestObject: MPPaymentRequestObject,
    private val request: BatchRequest
) {
    fun run() {
        // topActivity is used for handling the response, while ctx is the context handed to the
        // restarted batch close.
        MPPaxHelperManager.handleBatchResponse(this.topActivity, this.resp, this.listener) { second ->
            if (second) {
                // Reached only when the callback passes true; a false value makes no further call.
                MPPaxHelperManager.startBatchClose(this.ctx, this.payRequestObject, this.request, this.listener)
            }
        }
    }
}
