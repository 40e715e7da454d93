/*
 * Sends a clear-screen request and arranges for its reply to reach the caller as a Boolean on the
 * main thread, through the MPAMPSerialHelper fields that the other senders also overwrite.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun clearScreenCommandSender(request: MPServiceRequest, callback: (Boolean, MPError?) -> Unit){
    MPAMPSerialHelper.isTransactionResult = false
    MPAMPSerialHelper.currentRequest = request
    MPAMPSerialHelper.currentCallback = { map, err ->
        CoroutineScope(Dispatchers.Main).launch {
            // An error with no map, such as the timeout from onConnectedTimeoutHandler, fails at
            // once without the delay; anything else goes to the result handler.
            if (map == null && err != null) callback(false, err)
            else clearScreenCommandResultHandler(map, callback)
        }
    }
    MPAMPSerialHelper.currentTime = MPUtility.getCurrentMilliSecond().toLong()
    MPAMPSerialHelper.ampserial?.sendData(MPAMPSerialHelper.currentRequest?.requestString)
}
