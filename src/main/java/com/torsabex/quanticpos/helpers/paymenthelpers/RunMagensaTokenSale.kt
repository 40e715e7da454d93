/*
 * Runs a token sale through the DynaFlex API flow, built from the Magensa object and the new
 * payment request. When the flow calls back, the code hides the loader and passes the updated
 * object to the payment manager.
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

suspend fun runMagensaTokenSale(magensaObject: MPMagensaRequestObject, newPayReq: MPPaymentRequestObject, context: Context){
    val flow = MPSyviviaDynaFlexApiFlow(magensaObject, newPayReq)
    flow.execute { updatedObj ->
        CoroutineScope(Dispatchers.Main).launch{
            QMessage.hideLoader()
            MPPaymentManager.handleCallBackAfterPayment(context, updatedObj!!)
        }
    }
}
