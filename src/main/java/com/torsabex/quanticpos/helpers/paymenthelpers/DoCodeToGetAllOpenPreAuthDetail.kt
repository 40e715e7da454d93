/*
 * Sends a serial request to the terminal and reads the connect response code from the reply. When
 * that code is 0, it fetches the transaction result and passes it to handleOpenPreAuthDetail.
 * Otherwise, completion gets the connection reply and the serial error as they are. Both branches
 * switch to the main dispatcher before running any callback.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun doCodeToGetAllOpenPreAuthDetail(
    request: MPServiceRequest,
    reqLogObject: HashMap<String, Any?>,
    completion: (Any?, MPError?) -> Unit
) {
    MPAMPSerialHelper.sendAMPSerialPortCommonRequest(request) { resultMap, serialError ->
        // Only ask for the transaction result once the terminal reports a successful connection
        val isConnected = resultMap?.get("ecrConnectResponseCode")?.fromAnyToInt() == 0
        if (isConnected) {
            MPAMPSerialHelper.getTransactionResult2(request) { responseObject, error ->
                CoroutineScope(Dispatchers.Main).launch {
                    // The error comes first here, in reverse order from the callback's (result,
                    // error) pair, and this call runs on the main thread.
                    handleOpenPreAuthDetail(error, responseObject, reqLogObject, completion)
                }
            }
        } else {
            // This branch handles a null map, a missing code, or any code other than 0, so
            // completion may receive a null resultMap.
            CoroutineScope(Dispatchers.Main).launch {
                completion(resultMap, serialError)
            }
        }
    }
}
