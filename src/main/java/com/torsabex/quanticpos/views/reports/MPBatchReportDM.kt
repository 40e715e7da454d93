/*
 * Holds one batch report as a single mutable record: money totals and per-type counts, batch and
 * terminal identifiers, the enquired transaction list, gateway and terminal objects, an optional
 * date range and two status flags. Every property has a default (zero, empty, null, false or
 * CLOSE_BATCH), so an instance can be built empty and filled in step by step.
 */
package com.torsabex.quanticpos.views.reports

import com.torsabex.quanticpos.managers.MPBatchCloseManager
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTerminal

/**
 * As a data class, equals, hashCode and copy use every property; copy is shallow, so copies share
 * aryTrans, gatewayObj and terminalObj, and changing a var after using the instance as a hash key
 * breaks lookups.
 */
data class MPBatchReportDM(
    var batchCloseTime: Double = 0.0,
    var batchNum: String = "",
    var terminalID: String = "",
    var batchDisplayTxt: String = "",
    var invoiceNum: String = "",
    var transType: String = "",
    var creditAmount: Double = 0.0,
    var creditCount: Int = 0,
    var creditPurchaseCount: Int = 0,
    var debitAmount: Double = 0.0,
    var debitCount: Int = 0,
    var ebtAmount: Double = 0.0,
    var ebtCount: Int = 0,
    var giftAmount: Double = 0.0,
    var giftCount: Int = 0,
    var refundCount: Int = 0,
    var penniesAmount: Double = 0.0,
    var penniesCount: Int = 0,
    var completionAmount: Double = 0.0,
    var completionCount: Int = 0,
    var voidCount: Int = 0,
    var tipCount: Int = 0,
    var tipSurcharge: Double = 0.0,
    var totalAmount: Double = 0.0,
    var totalCreditDeposit: Double = 0.0,
    var totalNetDeposit: Double = 0.0,
    var chargeTotal: Double = 0.0,
    var totalRefund: Double = 0.0,
    var refundTotal: Double = 0.0,
    var totalVoid: Double = 0.0,
    var voidTotal: Double = 0.0,
    var totalSales: Double = 0.0,
    var totalSurcharge: Double = 0.0,
    var totalTip: Double = 0.0,
    var totalBlindRefund: Double = 0.0,
    var totalTransactions: Int = 0,
    var mid: String = "",
    var message: String = "",
    var cardType: String = "",
    var last4: String = "",
    var batchMode: Int = 0,
    var aryTrans: ArrayList<MPBatchCloseManager.MPBatchEnqTransDM>? = null,
    var gatewayObj: CBPaymentGateway? = null,
    var terminalObj: CBTerminal? = null,
    var batchOptionType: MPBatchCloseManager.MPBatchOptionType = MPBatchCloseManager.MPBatchOptionType.CLOSE_BATCH,
    var fromDateString: String? = null,
    var toDateString: String? = null,
    var isProcessed: Boolean = false,
    var isSuccess: Boolean = false
)
