/*
 * Holds one card batch report: its totals, counts, identifiers and result flags, plus links to the
 * gateway and terminal it came from. The primary constructor takes every general field, each with
 * an empty or zero default. A second constructor takes a report's Double values, converts the few
 * it shares with the primary fields, and stores the card-brand breakdown in body properties. The
 * functions and properties at the end give Java callers extra names for batchNum, message,
 * isProcessed and isSuccess.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.managers.MPBatchCloseManager
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTerminal

import java.util.ArrayList

/**
 * Only these primary-constructor properties take part in the generated equals, hashCode, toString,
 * copy and componentN functions. The brand totals declared in the body are left out, so two
 * reports that differ only there compare equal, and copy() returns them at 0.0.
 */
data class MPBatchReportDM (var batchCloseTime : Double = 0.0,
							var batchNum : String = "",
							var hostBatch : String? = "",
							var hostStat : String? = "",
							var aryTrans : ArrayList<MPBatchCloseManager.MPBatchEnqTransDM>? = null,
							var terminalID : String = "",
							var batchDisplayTxt : String = "",
							var creditAmount : Double = 0.0,
							var completionAmount : Double = 0.0,
							var completionCount : Int = 0,
							var penniesAmount : Double = 0.0,
							var penniesCount : Int = 0,
							var creditCount : Int = 0,
							var creditPurchaseCount : Int = 0,
							var debitAmount : Double = 0.0,
							var debitCount : Int = 0,
							var ebtAmount : Double = 0.0,
							var ebtCount : Int = 0,
							var giftAmount : Double = 0.0,
							var giftCount : Int = 0,
							var refundCount : Int = 0,
							var voidCount : Int = 0,
							var tipCount : Int = 0,
							var batchMode : Int = 0,
							var tipSurcharge : Double = 0.0,
							var totalAmount : Double = 0.0,
							var totalCreditDeposit : Double = 0.0,
							var totalNetDeposit : Double = 0.0,
							var chargeTotal : Double = 0.0,
							var totalRefund : Double = 0.0,
							var refundTotal : Double = 0.0,
							var totalVoid : Double = 0.0,
							var authAmount : Double = 0.0,
							var voidTotal : Double = 0.0,
							var totalSales : Double = 0.0,
							var totalSurcharge : Double = 0.0,
							var totalTip : Double = 0.0,
                            var totalBlindRefund : Double = 0.0,
							var totalTransactions : Int = 0,
							var mid : String = "",
							var message : String = "",
							var gatewayObj : CBPaymentGateway? = null,
							var terminalObj : CBTerminal? = null,
							var batchOptionType: MPBatchCloseManager.MPBatchOptionType = MPBatchCloseManager.MPBatchOptionType.CLOSE_BATCH,
							var fromDateString : String? = null,
							var toDateString : String? = null,
							var uniqueID : String = "",
							var isProcessed : Boolean = false,
							var isSuccess : Boolean = false,
							var invoiceNum : String = "",
							var transType : String = "",
							var cardType : String = "",
							var last4 : String = ""){
	/** The card-brand and entry-type totals of a PAX batch (only that report fills them). */
	var amexDebitCount = 0.0
	// In this class, only the secondary constructor assigns these body properties. Their counts
	// stay Doubles, unlike the Int counts of the primary constructor.
	var amexDebitAmount = 0.0
	var amexCreditCount = 0.0
	var dinerClubCreditCount = 0.0
	var dinerClubCreditAmount = 0.0
	var dinerClubDebitCount = 0.0
	var dinerClubDebitAmount = 0.0
	var discoverDebitCount = 0.0
	var discoverDebitAmount = 0.0
	var discoverCreditCount = 0.0
	var discoverCreditAmount = 0.0
	var saleCount = 0.0
	var saleAmount = 0.0
	var ecCount = 0.0
	var ecAmount = 0.0
	var jcbDebitCount = 0.0
	var jcbDebitAmount = 0.0
	var jcbCreditCount = 0.0
	var masterdebitCount = 0.0
	var masterDebitAmount = 0.0
	var masterCreditCount = 0.0
	var masterCreditAmount = 0.0
	var visaCount = 0.0
	var visaAmount = 0.0

	/**
	 * The PAX batch report as the batch-close code builds it: counts come as Doubles (stored in
	 * the Int counts whole) and the batch number as a Double (stored as its whole-number text).
	 */
	constructor(totalTransactions: Double, amexDebitCount: Double = 0.0, amexDebitAmount: Double = 0.0,
				amexCreditCount: Double = 0.0, dinerClubCreditCount: Double = 0.0, dinerClubCreditAmount: Double = 0.0,
				dinerClubDebitCount: Double = 0.0, dinerClubDebitAmount: Double = 0.0, discoverDebitCount: Double = 0.0,
				discoverDebitAmount: Double = 0.0, discoverCreditCount: Double = 0.0, discoverCreditAmount: Double = 0.0,
				ebtCount: Double = 0.0, ebtAmount: Double = 0.0, creditCount: Double = 0.0, creditAmount: Double = 0.0,
				debitCount: Double = 0.0, debitAmount: Double = 0.0, saleCount: Double = 0.0, saleAmount: Double = 0.0,
				ecCount: Double = 0.0, ecAmount: Double = 0.0, jcbDebitCount: Double = 0.0, jcbDebitAmount: Double = 0.0,
				jcbCreditCount: Double = 0.0, masterdebitCount: Double = 0.0, masterDebitAmount: Double = 0.0,
				masterCreditCount: Double = 0.0, masterCreditAmount: Double = 0.0, visaCount: Double = 0.0,
				visaAmount: Double = 0.0, batchNum: Double = 0.0) :
		this(batchNum = batchNum.toLong().toString(), creditAmount = creditAmount, creditCount = creditCount.toInt(),
			debitAmount = debitAmount, debitCount = debitCount.toInt(), ebtAmount = ebtAmount, ebtCount = ebtCount.toInt(),
			totalTransactions = totalTransactions.toInt()) {
		// The delegated primary constructor has already run at this point. Every field it was not
		// given holds its default. For example, batchNum 1234.0 became "1234" through toLong, and
		// a creditCount of 3.9 became 3, because toInt truncates toward zero. Only the credit,
		// debit and EBT pairs and totalTransactions reach primary fields; the rest are copied
		// below.
		this.amexDebitCount = amexDebitCount
		this.amexDebitAmount = amexDebitAmount
		this.amexCreditCount = amexCreditCount
		this.dinerClubCreditCount = dinerClubCreditCount
		this.dinerClubCreditAmount = dinerClubCreditAmount
		this.dinerClubDebitCount = dinerClubDebitCount
		this.dinerClubDebitAmount = dinerClubDebitAmount
		this.discoverDebitCount = discoverDebitCount
		this.discoverDebitAmount = discoverDebitAmount
		this.discoverCreditCount = discoverCreditCount
		this.discoverCreditAmount = discoverCreditAmount
		// saleCount and saleAmount are kept only in these fields. They do not feed totalSales or
		// totalAmount, which this constructor leaves at 0.0.
		this.saleCount = saleCount
		this.saleAmount = saleAmount
		this.ecCount = ecCount
		this.ecAmount = ecAmount
		this.jcbDebitCount = jcbDebitCount
		this.jcbDebitAmount = jcbDebitAmount
		this.jcbCreditCount = jcbCreditCount
		this.masterdebitCount = masterdebitCount
		this.masterDebitAmount = masterDebitAmount
		this.masterCreditCount = masterCreditCount
		this.masterCreditAmount = masterCreditAmount
		this.visaCount = visaCount
		this.visaAmount = visaAmount
	}

	// Call forms the batch-close code reads batchNum and message by.
	@JvmName("batchNumValue")
	fun getBatchNum(): String = batchNum
	// On the JVM the message property already produces a getMessage() getter, and so does batchNum
	// with getBatchNum(). Each function therefore needs another JVM name to avoid a signature
	// clash. Kotlin callers still write getMessage(), while Java callers see messageValue().
	@JvmName("messageValue")
	fun getMessage(): String = message

	/** isProcessed and isSuccess under the names the batch-close code uses. */
	var processed: Boolean
		// The isProcessed property already owns the JVM methods isProcessed() and
		// setProcessed(boolean). A default setter here would also be named setProcessed, so both
		// accessors are renamed.
		@JvmName("processedValue") get() = isProcessed
		@JvmName("setProcessedValue") set(value) { isProcessed = value }
	// These properties have no backing field. Reads and writes go straight to isSuccess, so the
	// two names can never disagree.
	var success: Boolean
		@JvmName("successValue") get() = isSuccess
		@JvmName("setSuccessValue") set(value) { isSuccess = value }
}
