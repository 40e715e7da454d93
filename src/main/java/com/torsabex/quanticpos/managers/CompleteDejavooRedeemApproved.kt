/*
 * Completes a gift-card redemption from the transaction detail. It fills the print object, writes
 * the approved amount into the caller's result map and records the payment through
 * MPPaymentManager. It then prints the receipt, runs the callback and hides the loader on the main
 * dispatcher, in that order.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.MPGiftCardOption
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun completeDejavooRedeemApproved(
    ctx: Context,
    mpGiftCardPrintObject: MPGiftCardPrintObject,
    transactionDetail: CBTransactionDetail,
    currentItemModel: MPAddItemModel,
    last4CardNumber: String?,
    resultMap: HashMap<String, Any>,
    transactionObject: MPTransactionObject,
    completionHandler: (MPGiftCardPrintObject) -> Unit
) {
    mpGiftCardPrintObject.balanceValue = transactionDetail.giftBalance ?: 0.0
    mpGiftCardPrintObject.requestedAmount = currentItemModel.amount
    mpGiftCardPrintObject.entryType = MPGiftCardManager.entryType
    mpGiftCardPrintObject.cardLastDigit = last4CardNumber ?: ""
    mpGiftCardPrintObject.cardType = MPGiftCardOption.REDEEM.rawValue
    // The caller's map is changed in place. A missing amount is stored as 0.0.
    resultMap["approvedAmount"] = transactionDetail.amount ?: 0.0

    // Each nullable field falls back to 0.0 or an empty string, so the map gets no nulls.
    val map = HashMap<String, Any>().apply {
        put("amount", transactionDetail.amount ?: 0.0)
        put("token", transactionDetail.maskedCardNumber ?: "")
        put("cardEntry", MPGiftCardManager.entryType)
        put("transactionID", transactionDetail.transactionID ?: "")
        put("approvedAmount", transactionDetail.amount ?: 0.0)
        put("TipAmount", transactionObject.preTipAmount ?: 0.0)
    }
    // amount is the approved amount, while applyAmount is the item's requested amount. On a
    // partial approval they differ, e.g. 30.0 and 50.0.
    MPPaymentManager.onGiftCardPayment(
        ctx = ctx,
        amount = transactionDetail.amount ?: 0.0,
        token = map,
        type = currentItemModel.giftCardType,
        tDetail = transactionDetail,
        transObj = transactionObject,
        balance = transactionDetail.amountDue,
        applyAmount = currentItemModel.amount
    )

    // Runs only after the payment call returns. The loader is hidden after the handler runs.
    withContext(Dispatchers.Main) {
        MPGiftCardManager.printGiftCardReceipt(ctx, mpGiftCardPrintObject)
        completionHandler(mpGiftCardPrintObject)
        QMessage.hideLoader()
    }
}
