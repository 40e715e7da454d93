package com.jalvonor.valorvp500sdk

import com.jalvonor.valorsdk.Constants.Paymentmode

/**
 * The transaction codes and entry modes by the names TranBitMapper uses. Codes that Trancode
 * defines come from TransactionConstants. Trancode has no code for the others, so no input
 * carries them: each gets its own negative value, which keeps its field list apart.
 */
object Transaction_constants {
    val sale = TransactionConstants.sale
    val refund = TransactionConstants.returnTxn
    val voidTran = TransactionConstants.voidTxn
    val ticket = TransactionConstants.ticket
    val tipAdjustment = TransactionConstants.tipAdjustment
    val reversal = TransactionConstants.reversal
    val balanceInquiry = TransactionConstants.balanceEnquiry
    val withdrawal = TransactionConstants.withdrawal
    val batchUpload = TransactionConstants.batchUpload
    val settlement = TransactionConstants.settlement
    val ebtVoucherSale = TransactionConstants.ebtVoucherSale
    val ebtVoucherReturn = TransactionConstants.ebtVoucherReturn
    val ebtBalance = TransactionConstants.ebtBalance
    val giftActivation = TransactionConstants.giftActivation
    val giftAddValue = TransactionConstants.giftAddVal
    val fetchTxn = TransactionConstants.fetchTxn
    val fetchBaRpt = TransactionConstants.fetchBaRpt
    val fetchDeRpt = TransactionConstants.fetchDeRpt
    val cashTran = TransactionConstants.cashTran
    val giftCard = TransactionConstants.giftCard
    val swipe = Paymentmode().SWIPE
    val tap = Paymentmode().CLESS_EMV

    const val manualSale = -1
    const val cashAdvance = -2
    const val ebtPurchase = -3
    const val giftReload = -4
    const val checkVersion = -5
    const val recharge = -6
    const val cashierId = -7
    const val preAuthIncrement = -8
    const val preAuthComplete = -9
    const val batchReport = -10
    const val ebtVoid = -11
}
