/*
 * Runs a tip request through the DynaFlex API flow, which is built with no payment request. When
 * the flow calls back, the code hides the loader and passes the updated object and the tip
 * listener to the payment manager.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.MPSyviviaDynaFlexApiFlow
import com.torsabex.quanticpos.managers.MPPaymentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun runMagensaTipRequest(magensaModel: MPMagensaRequestObject, context: Context, tipListener: TipPromptListener){
    val flow = MPSyviviaDynaFlexApiFlow(magensaModel, null)
    flow.execute { updatedObj ->
        CoroutineScope(Dispatchers.Main).launch {
            QMessage.hideLoader()
            MPPaymentManager.handleCallbackAfterTipAddPayment(context, updatedObj!!, tipListener)
        }
    }
}
