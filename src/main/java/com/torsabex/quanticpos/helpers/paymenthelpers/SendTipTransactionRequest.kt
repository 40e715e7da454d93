/*
 * Sends a tip transaction through the serial helper and, when the reply carries connection code 0,
 * fetches the transaction result and hands it to tipTransactionResult on the main dispatcher. Any
 * other reply ends in a failure completion on the main dispatcher.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun sendTipTransactionRequest(
    requestUSB: MPServiceRequest, reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit) {
   MPAMPSerialHelper.sendAMPSerialPortCommonRequest(requestUSB) { response, error ->
        if (response != null) {
            // Only a code that converts to 0 counts as connected; for example 0 continues, while 3
            // or a missing key does not.
            val isECRSTAT = response["ecrConnectResponseCode"]?.let { fromAnyToInt(it) }.takeIf { it != null }?.equals(0) ?: false
            if (isECRSTAT) {
                MPAMPSerialHelper.getTransactionResult2(requestUSB) { transResult, transError ->
                    CoroutineScope(Dispatchers.Main).launch {
                        tipTransactionResult(transError, transResult, reqLogObject, completion)
                    }
                }
                // Returning here keeps the failure completion below from also running after a
                // connected reply.
                return@sendAMPSerialPortCommonRequest
            }
        }
        // A failed send or a non-zero connection code ends the tip as a failure.
        CoroutineScope(Dispatchers.Main).launch { completion(null, error ?: MPError("Failed.")) }
    }
}
