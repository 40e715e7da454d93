/*
 * Turns a clear-screen reply map into a success flag for the caller.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.MPError
import kotlinx.coroutines.delay

suspend fun clearScreenCommandResultHandler(resultMap: HashMap<String, Any>?, callback: (Boolean, MPError?) -> Unit){
    // Waits one second before reporting. A null map leads to no callback at all.
    delay(1000)
    resultMap?.let {
        val ecrConnectResponseCode = it["ecrConnectResponseCode"]?.fromAnyToInt()
        // A missing or non-zero response code counts as a failure
        if(ecrConnectResponseCode == 0){
            callback(true, null)
        } else {
            callback(false, MPError("Failed to clear screen"))
        }
    }
}
