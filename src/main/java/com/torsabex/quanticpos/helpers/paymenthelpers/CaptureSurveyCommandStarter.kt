/*
 * Builds the capture-survey request from the payment object, then sends it from a coroutine on
 * threadPoolPax, so the caller returns without waiting for the serial write.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun captureSurveyCommandStarter(payRequestObject: MPPaymentRequestObject, callback: (HashMap<String, Any>?, MPError?) -> Unit){
    val request = MPAMPSerialHelper.createAMPCaptureSurveyScreenRequest(payRequestObject)
    CoroutineScope(MPAMPSerialHelper.threadPoolPax).launch {
        captureSurveyCommandSender(request ,payRequestObject, callback)
    }
}
