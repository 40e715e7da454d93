/*
 * Asks the transaction handler to prompt for a PIN, using the transaction, the value 1, the
 * transaction's pinPan and the callback held in the shared ObjectRef. Any exception logs the
 * error, releases the EMV helper, resets the ValorSDK layout ids to 0 and clears the UI listeners.
 * The listener's Fail is then called with the exception text.
 */
package com.jalvonor.valorvp500sdk

import com.jalvonor.valorsdk.Listener.OnlinePinListener
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.TransactionInfo

import java.text.DecimalFormat

import kotlin.jvm.internal.Ref

class OnlinePinCoroutine(
    private val controller: CardTransactionHandler,
    private val transaction: TransactionInfo?,
    private val pinCallbackRef: Ref.ObjectRef<TransactionCallback>,
    private val listener: OnlinePinListener
) {

    fun start() {
        try {
            // transaction!! throws on a null transaction, and the catch below turns that into a
            // Fail call. Past that point the non-null transaction can be used for pinPan.
            controller.promptPin(
                transaction!!, 1,
                transaction.pinPan, pinCallbackRef.element
            )
        } catch (ex: Exception) {
            AppLogger().logDebug("GetOnline_PIN", ex.toString())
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
            listener.Fail("GetOnlinePIN Exception $ex")
        }
    }
}
