/*
 * Starts a card read on the transaction handler with the current read mode, the transaction and
 * the listener. If starting throws, it logs the error, releases the EMV helper, sets the three
 * ValorSDK layout ids to 0 and clears the three UI listeners. Only then is the listener's Fail
 * called with the exception text.
 */
package com.jalvonor.valorvp500sdk

import com.jalvonor.valorsdk.Listener.OnCardReadListener
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.TransactionInfo

import java.text.DecimalFormat

import kotlin.jvm.internal.Ref

class CardReadCoroutine(
    private val controller: CardTransactionHandler,
    private val readMode: Ref.IntRef,
    private val transaction: TransactionInfo,
    private val listener: OnCardReadListener
) {

    fun start() {
        try {
            // readMode.element is read at call time, so whatever value was put into the shared
            // IntRef before start() is the mode used.
            controller.startTransaction(readMode.element, transaction, listener)
        } catch (ex: Exception) {
            AppLogger().logDebug("startReadCard", ex.toString())
            ex.printStackTrace()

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
            listener.Fail("Read Card Exception $ex")
        }
    }
}
