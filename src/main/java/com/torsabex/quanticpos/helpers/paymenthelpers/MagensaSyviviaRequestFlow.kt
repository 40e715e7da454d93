/*
 * Runs the DynaFlex API flow for a Magensa request and sends its transaction result back to the
 * main thread.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.MPSyviviaDynaFlexApiFlow
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun magensaSyviviaRequestFlow(magensaObject: MPMagensaRequestObject, newPayReq: MPPaymentRequestObject, ctx: Context) {
    val syviViaApiFlow = MPSyviviaDynaFlexApiFlow(magensaObject, newPayReq)
    // Each result is handled in a new coroutine on the Main dispatcher, detached from the caller's
    // scope, so this function does not wait for it.
    syviViaApiFlow.execute { transactionObject ->
        CoroutineScope(Dispatchers.Main).launch {
            magensaTransactionResult(ctx, transactionObject)
        }
    }
}
