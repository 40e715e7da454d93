/*
 * Builds a signature-capture request from the payment object and hands it to
 * SignatureCommandSendBlock in a coroutine on threadPoolPax, so this function returns at once
 * while the sending runs off the caller's thread.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun SignatureCommandLaunchBlock(
    payRequestObject: MPPaymentRequestObject,
    callback: (HashMap<String, Any>?, MPError?) -> Unit
) {
    MPAMPSerialHelper.apply {
        // setup data
        val request = createAMPCaptureSignatureRequest(payRequestObject)

        // invoke request
        CoroutineScope(threadPoolPax).launch {
            SignatureCommandSendBlock(request, payRequestObject, callback)
        }
    }
}
