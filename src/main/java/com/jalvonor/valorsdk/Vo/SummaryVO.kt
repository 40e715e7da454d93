/*
 * Holds one batch's settlement summary as mutable nullable properties, mostly count and amount
 * pairs per transaction category, plus batch identifiers, open and close times and a nested list.
 * It has no behaviour, so callers fill and read fields directly, and Serializable lets the whole
 * object go through Java serialization.
 */
package com.jalvonor.valorsdk.Vo

import java.io.Serializable

/**
 * Every property starts null except newbatch, so a reader must treat an unset total as absent
 * rather than zero. Counts and amounts are strings, so any arithmetic needs parsing by the caller.
 */
class SummaryVO : Serializable {

    /**
     * Properties marked internal are visible only inside this module, so outside callers see just
     * the public fields.
     */
    internal var epiID: String? = null
    internal var clerkLabel: String? = null
    internal var batchesId: String? = null
    internal var clerkId: String? = null
    internal var clerkName: String? = null
    var withdrawlCount: String? = null
    var withdrawlAmt: String? = null
    var refundCount: String? = null
    var refundAmt: String? = null
    var voidCount: String? = null
    var voidAmt: String? = null
    var saleCount: String? = null
    var saleAmt: String? = null
    internal var authCount: String? = null
    internal var authAmount: String? = null
    var tipCount: String? = null
    var tipAmt: String? = null
    var ticketCount: String? = null
    var ticketAmt: String? = null
    var cashBackCount: String? = null
    var cashBackAmt: String? = null
    internal var ebtCashCount: String? = null
    internal var ebtCashAmt: String? = null
    internal var ebtFoodCount: String? = null
    internal var ebtFoodAmt: String? = null
    internal var ebtVoucherCount: String? = null
    internal var ebtVoucherAmt: String? = null
    internal var totGiftCount: String? = null
    internal var totGiftAmt: String? = null
    internal var totOtherCount: String? = null
    internal var totOtherAmt: String? = null
    internal var cityTaxCount: String? = null
    var cityTaxAmt: String? = null
    internal var stateTaxCount: String? = null
    var stateTaxAmt: String? = null
    var cashSaleCount: String? = null
    var cashSaleAmt: String? = null
    var cashRefundCount: String? = null
    var cashRefundAmt: String? = null

    var giftSaleCount: String? = null
    var giftSaleAmount: String? = null
    var giftAddValCount: String? = null
    var giftAddValAmount: String? = null
    var giftTipCount: String? = null
    var giftTipAmount: String? = null
    internal var feeCount: String? = null
    internal var feeAmt: String? = null

    internal var totCreditCount: String? = null
    internal var totCreditAmt: String? = null
    internal var totDebitCount: String? = null
    internal var totDebitAmt: String? = null

    var dashBatchCount: String? = null

    internal var dashVolume: String? = null
    internal var dashTip: String? = null
    internal var dashRefund: String? = null
    var dashTax: String? = null
    var dashNonCash: String? = null
    var netAmount: String? = null
    var closedBatchId: String? = null
    var closedBatchNo: String? = null
    /**
     * The only numeric field defaults to 0 instead of null, so an untouched object still reports a
     * value here.
     */
    var newbatch: Int? = 0
    var batch: String? = null

    /**
     * Both times are plain strings, and no format is enforced here.
     */
    var batchOpenAt: String? = null
    var batchClosedAt: String? = null

    /**
     * Serializing this object also writes this list, so the list and its elements must be
     * serializable at runtime, or writeObject throws NotSerializableException.
     */
    var issSummaryVoList: List<IssSummaryVO>? = null
    internal var totVoucherCount: String? = null
    internal var totVoucherAmt: String? = null
    internal var totEbtCashCount: String? = null
    internal var totEbtCashAmt: String? = null
    internal var totEbtFoodCount: String? = null
    internal var totEbtFoodAmt: String? = null

    internal var merchantFeeCount: String? = null
    internal var merchantFeeAmt: String? = null
    internal var surchargeCount: String? = null
    internal var surchargeAmt: String? = null
    internal var taxCount: String? = null
    internal var taxAmt: String? = null

}
