/*
 * Runs the DynaFlex API flow for a manual token sale using the caller's context. On completion it
 * hides the loader on the main thread and passes the final transaction to MPPaymentManager.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.MPSyviviaDynaFlexApiFlow
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun runManualTokenSaleFlow(magensaObject: MPMagensaRequestObject, payReq: MPPaymentRequestObject, ctx: Context) {
    val apiMag = MPSyviviaDynaFlexApiFlow(magensaObject, payReq)

    // Each completion launches its own main-thread coroutine.
    apiMag.execute { finalTransaction ->
        CoroutineScope(Dispatchers.Main).launch {
            QMessage.hideLoader()
            MPPaymentManager.handleCallBackAfterPayment(ctx, finalTransaction!!)
        }
    }
}
