/*
 * Receives PIN entry outcomes as a TransactionCallback and passes them on to the
 * OnlinePinListener. onMessage, onEnd and onData each release the EMV helper and reset the
 * ValorSDK layout ids and UI listeners before telling the listener. An exception during the reset
 * is only logged and does not stop the listener call. Errors reach Fail with their message, onEnd
 * reports "User Cancel" as a failure, and onData passes the PIN block and KSN to Success.
 */
package com.jalvonor.valorvp500sdk

import com.jalvonor.valorsdk.Listener.OnlinePinListener
import com.jalvonor.valorsdk.ValorSDK

import java.text.DecimalFormat

class OnlinePinHandler(
    private val controller: CardTransactionHandler,
    private val listener: OnlinePinListener
) : TransactionCallback {

    override fun onMessage(err: String) {
        CardTransactionHandler.releaseEmvHelper(controller)

        val df = DecimalFormat("#,##0.00")
        try {
            ValorSDK.merchantFaceLay = 0
            ValorSDK.customerFaceLay = 0
            ValorSDK.pinpadLay = 0

            ValorSDK.merchantUIListener = null
            ValorSDK.customerUIListener = null
            ValorSDK.pinpadUIListener = null
        } catch (ex2: Exception) {
            AppLogger().logDebug("initializeCustomLayout", ex2.toString())
        }
        listener.Fail(err)
    }

    override fun onEnd() {
        CardTransactionHandler.releaseEmvHelper(controller)

        val df = DecimalFormat("#,##0.00")
        try {
            ValorSDK.merchantFaceLay = 0
            ValorSDK.customerFaceLay = 0
            ValorSDK.pinpadLay = 0

            ValorSDK.merchantUIListener = null
            ValorSDK.customerUIListener = null
            ValorSDK.pinpadUIListener = null
        } catch (ex2: Exception) {
            AppLogger().logDebug("initializeCustomLayout", ex2.toString())
        }
        listener.Fail("User Cancel")
    }

    /**
     * Starting needs no cleanup and calls no listener.
     */
    override fun onStart() {}

    /**
     * The extra bytes are ignored; only pinBlock and pinKsn reach the listener.
     */
    override fun onData(pinBlock: String, pinKsn: String, extra: ByteArray?) {
        CardTransactionHandler.releaseEmvHelper(controller)

        val df = DecimalFormat("#,##0.00")
        try {
            ValorSDK.merchantFaceLay = 0
            ValorSDK.customerFaceLay = 0
            ValorSDK.pinpadLay = 0

            ValorSDK.merchantUIListener = null
            ValorSDK.customerUIListener = null
            ValorSDK.pinpadUIListener = null
        } catch (ex2: Exception) {
            AppLogger().logDebug("initializeCustomLayout", ex2.toString())
        }
        listener.Success(pinBlock, pinKsn)
    }
}
