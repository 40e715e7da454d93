/*
 * Turns the result of manual card entry into the card-read callback. On success, it merges the
 * entered card fields with the pending transaction's code, mode and amounts into a CardInfo. On
 * failure, it passes the error string on. Both paths then remove all presentations using
 * ValorSDK.context.
 */
package com.jalvonor.valorvp500sdk

import android.content.Context

import com.jalvonor.valorsdk.BasePresentation
import com.jalvonor.valorsdk.Listener.OnCardReadListener
import com.jalvonor.valorsdk.Listener.OnManualResult
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.CardInfo
import com.jalvonor.valorsdk.Vo.ManualCardInfo
import com.jalvonor.valorsdk.Vo.TransactionInfo

import java.text.DecimalFormat

class ManualCardResultHandler(private val transaction: TransactionInfo, private val cardReadListener: OnCardReadListener?) : OnManualResult {
    override fun onSuccess(info: ManualCardInfo) {
        val cardInfo = CardInfo()

        cardInfo.posEntryMode = 1
        cardInfo.pan = info!!.pan
        cardInfo.expiryDate = info.expiryDate
        cardInfo.cvv = info.cvv
        cardInfo.zipcode = info.zipCode
        cardInfo.address = info.address
        cardInfo.tranCode = transaction.tranCode
        cardInfo.tranMode = transaction.tranMode
        cardInfo.amount = transaction.amount
        cardInfo.cashBackAmount = transaction.cashBackAmount

        // Manually entered cards always require a signature.
        cardInfo.isSignMandatory = true

        // A null listener skips notification, but presentations are still removed afterwards.
        cardReadListener?.Success(cardInfo)
        DecimalFormat("#,##0.00")

        //Remove all presentations
        val context: Context? = ValorSDK.context
        try {
            // Failures while removing presentations are printed and not rethrown, so the callback
            // itself never fails at this step.
            BasePresentation.removeAllPresentations(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(err: String) {
        cardReadListener?.Fail(err)
        DecimalFormat("#,##0.00")
        //Remove all presentations
        val context: Context? = ValorSDK.context
        try {
            BasePresentation.removeAllPresentations(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
