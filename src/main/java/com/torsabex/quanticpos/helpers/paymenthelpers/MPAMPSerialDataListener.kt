/*
 * Turns serial adapter callbacks into state on MPAMPSerialHelper and user feedback. Incoming JSON
 * is parsed on the main thread and handed to the helper's currentCallback. A send result either
 * triggers a read or, on a disconnect code, clears the pending request and shows an error. On
 * connect, the pending request is resent after INTERVAL_TIME unless TIMEOUT has passed since
 * currentTime.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.os.Handler
import android.os.Looper
import com.telmero.serialadapter.SerialAdapter
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MPAMPSerialDataListener internal constructor() : SerialAdapter.DataListener {
    override fun onDataReceived(data: SerialAdapter.ExchangeData?) {
        // Both flags are set before parsing, so they change even when the data is null or isn't
        // valid JSON.
        MPPaxHelperManager.isInTransactionMode = true
        MPAMPSerialHelper.isConnected = true
        CoroutineScope(Dispatchers.Main).launch {
            data?.data?.let {
                val resul = MPUtility.convertJsonStringToHashMap(it)
                // The callback gets a copy of the parsed map rather than r itself.
                resul?.let { r ->
                    MPAMPSerialHelper.currentCallback?.invoke(HashMap(r), null)
                }
            }
        }
    }

    override fun onDataSentResult(result: Int) {
        // -2: the POS side is gone, -3: the terminal side is gone
        when (result) {
            -2 -> {
                Handler(Looper.getMainLooper()).post {
                    QMessage.hideLoader()
                    QMessage.showErrorMessagePrompt("POS is disconnected. Please connect/reopen the application on the POS")
                    MPAMPSerialHelper.currentTime = 0
                    MPAMPSerialHelper.currentRequest = null
                }
                // isConnected is cleared at once, outside the posted block, while the -3 branch
                // leaves it as it was.
                MPAMPSerialHelper.isConnected = false
            }

            -3 -> {
                Handler(Looper.getMainLooper()).post {
                    QMessage.hideLoader()
                    QMessage.showErrorMessagePrompt("Terminal is disconnected. Please connect/reboot the terminal.")
                    MPAMPSerialHelper.currentTime = 0
                    MPAMPSerialHelper.currentRequest = null
                }

            }
            else -> {
                MPAMPSerialHelper.isConnected = true
                // Any other result counts as a successful send, so the reply is read next.
                MPAMPSerialHelper.ampserial?.receiveData()
            }
        }
    }

    override fun onConnected() {
        // A resend needs reconnecting enabled, a non-empty request string and isConnected still
        // false; otherwise only a debug toast appears.
        if (MPAMPSerialHelper.reconnectAndSendData && !MPAMPSerialHelper.currentRequest?.requestString.isNullOrEmpty() && !MPAMPSerialHelper.isConnected) {
            CoroutineScope(MPAMPSerialHelper.threadPoolPax).launch {
                // For example, if TIMEOUT is 30000 and currentTime is 10000, a connect at 45000
                // gives 35000, which is at least 30000, so the request is dropped.
                if (MPUtility.currentMilliSecond - MPAMPSerialHelper.currentTime >= MPAMPSerialHelper.TIMEOUT) {
                    // The pending request is too old to be resent
                    withContext(Dispatchers.Main) {
                        QMessage.hideLoader()
                        MPAMPSerialHelper.currentTime = 0
                        MPAMPSerialHelper.currentRequest = null
                    }
                } else {
                    // The request is read again after the delay, and nothing is sent if it was
                    // cleared during the wait.
                    delay(MPAMPSerialHelper.INTERVAL_TIME)
                    MPAMPSerialHelper.currentRequest?.requestString?.let { MPAMPSerialHelper.ampserial?.sendData(it) }
                }
            }
        } else {
            Handler(Looper.getMainLooper()).post { QMessage.showDebugToast("Invalid Request!") }
        }
    }
}
