/*
 * Holds sales report totals as mutable fields with no logic of its own; every amount starts at 0.0
 * and every count at 0, so any value never set reads as zero.
 */
package com.torsabex.quanticpos.model.datamodels

class MPSalesReportDM {
    var totalCash: Double = 0.0
    var totalCredit: Double = 0.0
    var totalVoid: Double = 0.0
    var netSaleAmount: Double = 0.0
    var batchTotal: Double = 0.0
    var totalBlindRefund: Double = 0.0
    var totalAmount: Double = 0.0
    var totalRefund: Double = 0.0
    var totalTax: Double = 0.0
    var totalTip: Double = 0.0
    var totalSurcharge: Double = 0.0
    var totalTipSurcharge: Double = 0.0
    var transactionCount:Int = 0
    var refundCount: Int = 0
    var totalGiftCard: Double = 0.0
    var totalGiftCardRedeem: Double = 0.0
    var giftCardCount:Int = 0
}
