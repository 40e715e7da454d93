/*
 * Sends a manual reversal request without a caller callback. The stored reply handler only waits
 * one second on the main thread, so no caller sees the reply map or error.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun manualReversalSender(request: MPServiceRequest){
    MPAMPSerialHelper.isTransactionResult = false
    MPAMPSerialHelper.currentRequest = request
    MPAMPSerialHelper.currentCallback = { map, err ->
        CoroutineScope(Dispatchers.Main).launch {
            manualReversalDelay()
        }
    }
    MPAMPSerialHelper.currentTime = MPUtility.getCurrentMilliSecond().toLong()
    MPAMPSerialHelper.ampserial?.sendData(MPAMPSerialHelper.currentRequest?.requestString)
}
