package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.managers.MPBatchCloseManager
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTerminal

import java.util.ArrayList

/**
 * Every property has a default, so a report can be built empty and filled in step by step;
 * batchOptionType starts as CLOSE_BATCH and both flags as false. As a data class, equals, hashCode
 * and copy cover every field, including the mutable ones, so a changed field changes the hash.
 * copy() shares the same aryTrans list, gatewayObj and terminalObj with the original.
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
							var isSuccess : Boolean = false){}
