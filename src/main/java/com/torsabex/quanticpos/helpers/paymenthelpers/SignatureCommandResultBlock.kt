/*
 * Checks a signature command's reply and, if it succeeded, moves on to fetching the capture
 * result, which ends on the main thread.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun SignatureCommandResultBlock(
    resultMap: HashMap<String, Any>?,
    payRequestObject: MPPaymentRequestObject,
    callback: (HashMap<String, Any>?, MPError?) -> Unit
) {
    // This one-second pause suspends only this coroutine, not a thread.
    delay(1000)

    // If resultMap is null, nothing further happens and callback is never invoked.
    resultMap?.let { resultMap ->
        val isValid = resultMap["ecrConnectResponseCode"]?.fromAnyToInt() == 0

        // A missing ecrConnectResponseCode gives null, which is not 0, so it fails too.
        if (!isValid) {
            callback(resultMap, MPError("Failed"))
        } else {
            // The capture result is finished through SignatureCommandFinishBlock on
            // Dispatchers.Main, so the loader is hidden there.
            MPAMPSerialHelper.callCaptureResultCommand(payRequestObject) { map, err ->
                CoroutineScope(Dispatchers.Main).launch {
                    SignatureCommandFinishBlock(map, err, callback)
                }
            }
        }
    }
}
