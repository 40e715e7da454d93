/*
 * Runs one polling step for the capture result. A map without ecrConnectResponseCode that passes
 * the USB validity check is delivered, and the loader is hidden. Otherwise, once TIMEOUT has
 * passed since MPAMPSerialHelper.currentTime, the callback gets a "1002" timeout error. If neither
 * applies and polling has not been stopped, it waits INTERVAL_TIME and calls the next poll.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.delay

internal suspend fun pollCaptureResult(
    resultMap: HashMap<String, Any>?,
    callback: (HashMap<String, Any>?, MPError?) -> Unit,
    request: MPServiceRequest
) {
    // Maps that carry ecrConnectResponseCode skip the validity check and keep polling.
    if (resultMap != null && resultMap["ecrConnectResponseCode"] == null) {
        val validResponse = MPAMPSerialHelper.isUSBTransactionResultValid(resultMap)
        if (validResponse) {
            callback(HashMap(resultMap), null)
            QMessage.hideLoader()
            return
        }
    }

    val currentTime = MPUtility.getCurrentMilliSecond().toLong()
    // startCaptureResult sets currentTime. For example, with a start of 10000 and TIMEOUT 30000, a
    // poll at 40000 times out, because the difference equals TIMEOUT.
    if (currentTime - MPAMPSerialHelper.currentTime >= MPAMPSerialHelper.TIMEOUT) {
        MPAMPSerialHelper.isTransactionResult = false
        val timeOutError = MPError(localizedString(R.string.transaction_time_out))
        timeOutError.errorCode = "1002"
        return callback(null, timeOutError)
    }

    // When this flag is set, polling ends without any callback.
    if (MPAMPSerialHelper.stopCallingCaptureResult) {
        return
    }
    delay(MPAMPSerialHelper.INTERVAL_TIME)
    MPAMPSerialHelper.getGetCaptureResultInInterval(request, callback)
}
