/*
 * Runs the DynaFlex API flow for an already-authorized payment. On completion it hides the loader
 * and hands the final transaction to MPPaymentManager, using the pay model's context, or the
 * global context when the pay model is null.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.MPSyviviaDynaFlexApiFlow
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun runAlreadyAuthorizedFlow(magensaModel: MPMagensaRequestObject, newPayReqObject: MPPaymentRequestObject, payModel: MPPayModel?) {
    val apiMag = MPSyviviaDynaFlexApiFlow(magensaModel, newPayReqObject)
    apiMag.execute { finalTransaction ->
        CoroutineScope(Dispatchers.Main).launch {
            QMessage.hideLoader()
            MPPaymentManager.handleCallBackAfterPayment(
                payModel?.ctx ?: MPGlobalCache.globalContext,
                finalTransaction!!
            )
        }
    }
}
