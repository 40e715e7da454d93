package com.torsabex.quanticpos.helpers.paymenthelpers

import com.pax.poslink.PosLink
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.helpers.MPUtility
import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * State of the PAX terminal connection that the app shares: whether a transaction is running on
 * the terminal (the app then stays out of the PIN lock when it comes back to the foreground), the
 * POSLink session of that transaction, its listener, and the single thread that talks to the
 * terminal.
 */
object MPPaxHelperManager {

    @Volatile
    var inTransactionMode: Boolean = false
        @JvmName("inTransactionModeValue") get
        @JvmName("assignInTransactionMode") set

    fun isInTransactionMode(): Boolean = inTransactionMode

    /** The same flag, for the callers that read and set it as a property. */
    var isInTransactionMode: Boolean
        @JvmName("isInTransactionModeValue") get() = inTransactionMode
        @JvmName("assignIsInTransactionMode") set(value) {
            inTransactionMode = value
        }

    fun setInTransactionMode(value: Boolean) {
        inTransactionMode = value
    }

    /** The POSLink session of the running request; null when none runs. */
    var currentPOSLink: PosLink? = null
        @JvmName("currentPOSLinkValue") get
        @JvmName("assignCurrentPOSLink") set

    fun setCurrentPOSLink(posLink: PosLink?) {
        currentPOSLink = posLink
    }

    var paxListner: PaxGatewayListener? = null
        @JvmName("paxListnerValue") get
        @JvmName("assignPaxListner") set

    fun setPaxListner(listener: PaxGatewayListener?) {
        paxListner = listener
    }

    /** How many times the batch close was tried in a row. */
    var callBatchCloseCount: Int = 0

    /** The terminal answers one request at a time, so every call to it runs on this thread. */
    val threadPoolPax: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /** Asks the terminal to cancel the running request, if any. */
    fun cancelCurrentRequest() {
        try {
            currentPOSLink?.CancelTrans()
        } catch (e: Exception) {
        }
    }

    /** The app runs on a PAX device whose own terminal takes the payments and shows the customer screens. */
    fun isRunningOnDirectPaxAndPaxCDS(): Boolean = MPUtility.isRunningOnDirectPax() && MPUtility.isRunningOnPax()

    /** The value of <key>value</key> in the terminal's ExtData; empty when absent. */
    fun getExtValueForExtData(extData: String?, key: String): String {
        val data = extData ?: return ""
        val start = data.indexOf("<$key>")
        val end = data.indexOf("</$key>")
        if (start < 0 || end < start) return ""
        return data.substring(start + key.length + 2, end)
    }
}
