package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail

class MPQuestHelper {
    /**
     * Turns a Quest response into the transaction detail and adjusts amounts,
     * surcharges and card details for the kind of transaction.
     */
    fun getTransactionDetailFromQuestResponse(transObj: MPTransactionObject, transDet: CBTransactionDetail): Pair<MPTransactionObject, CBTransactionDetail> {
        var tranDetail: CBTransactionDetail? = null
        // A response object that is not a HashMap is passed on as null.
        val (transactionDetail, quickTransObj) = this.parseQuestCCResponse(transDet, transObj.responseObject as? HashMap<String, Any>?, transObj)
        when (quickTransObj.transactionType) {
            MPTransactionType.TIPADD -> {
                transactionDetail.cashRewardCharge = quickTransObj.tipCashCharge
                if (quickTransObj.preTipAmount != null) {
                    transactionDetail.amount = quickTransObj.preTipAmount
                    // With processor surcharging on and a positive reported surcharge, a parent
                    // that has already been paid gets no surcharge on the tip adjustment.
                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1 && !transactionDetail.surChargeFee.isNilOrZero() && (transactionDetail.surChargeFee ?: 0.0) > 0.0) {
                        if ((quickTransObj.parentObject?.transaction?.paidAmount
                                ?: 0.0) > 0.0) {
                            transactionDetail.surChargeFee = 0.0
                        } else {
                            transactionDetail.surChargeFee = quickTransObj.preTipSurcharge
                        }
                    } else {
                        transactionDetail.surChargeFee = quickTransObj.preTipSurcharge
                    }
                }
            }

            MPTransactionType.REFUND -> {
                transactionDetail.surChargeFee = quickTransObj.preSurcharge
                if (quickTransObj.currentAction == MPTransactionAction.PARTIALREFUND) {
                    transactionDetail.surChargeFee = quickTransObj.preSurcharge?.roundTo2Decimal()
                    // Partial refund: the amount excludes the prior surcharge. Example: 50.00 -
                    // 1.50 = 48.50, rounded to 2 decimals.
                    val amount = transactionDetail.amount ?: 0.0
                    transactionDetail.amount = (amount - (quickTransObj.preSurcharge
                            ?: 0.0)).roundTo2Decimal()
                } else {
                    if (quickTransObj.currentAction == MPTransactionAction.FULLREFUND) {
                        // Full refund with tip transactions: the tips' paid amount and surcharge
                        // come off as well. Example: 100.00 - 3.00 - (10.00 + 0.30) = 86.70, not
                        // rounded.
                        val result = quickTransObj.parentObject?.transaction?.transactionID?.let {
                            MPPaymentManager.getTipTransactions(quickTransObj.currentPayment?.transactionList, it)
                        }
                        if (result != null) {
                            val paidAmount: Double = result.paidAmount ?: 0.0
                            val surChargeFee: Double = result.surChargeFee ?: 0.0
                            val totalTipAmount = paidAmount + surChargeFee
                            transactionDetail.amount = quickTransObj.currentAmount - (quickTransObj.preSurcharge
                                    ?: 0.0) - totalTipAmount
                        } else if (quickTransObj.preSurcharge != null) {
                            transactionDetail.amount = quickTransObj.currentAmount - quickTransObj.preSurcharge!!
                        } else {
                            transactionDetail.amount = quickTransObj.currentAmount
                        }
                    } else {
                        transactionDetail.amount = quickTransObj.currentAmount
                    }
                }
            }

            MPTransactionType.TIPREFUND -> {
                // Anything but a full tip refund removes the tip surcharge from the reported
                // amount. A full tip refund uses currentAmount as is.
                if (quickTransObj.currentAction != MPTransactionAction.FULLREFUND) {
                    val amount = transactionDetail.amount ?: 0.0
                    transactionDetail.amount = amount - (quickTransObj.preTipSurcharge
                            ?: 0.0)
                } else {
                    transactionDetail.amount = quickTransObj.currentAmount
                }
                transactionDetail.surChargeFee = quickTransObj.preTipSurcharge
                transactionDetail.cashRewardCharge = quickTransObj.parentObject?.transaction?.cashRewardCharge
            }

            MPTransactionType.VOID_BALANCE -> {
                transactionDetail.surChargeFee = quickTransObj.preSurcharge?.roundTo2Decimal()
                transactionDetail.amount = quickTransObj.currentAmount
            }

            else -> {
                // Other types add the tab amount to the reported amount, and a null amount counts
                // as 0.0.
                transactionDetail.amount =
                    (transactionDetail.amount ?: 0.0) + quickTransObj.tabAmount
            }
        }
        // Entry method and bitmap are filled in here, before the "manual" checks below read
        // entryMethod. Moving this after them would change which branch a payment takes.
        if (transactionDetail.entryMethod.isNullOrEmpty()) {
            transactionDetail.entryMethod = quickTransObj.entryMethod
        }
        if (transactionDetail.entryModeBitmap.isNullOrEmpty()) {
            transactionDetail.entryModeBitmap = quickTransObj.entryModeBitmap
        }
        // Payment where the response carried no surcharge but one was applied beforehand. The
        // surcharge and the full tip come out of the approved amount. Example: amount 113.00,
        // preSurcharge 3.00, preTipAmount 10.00 gives 100.00, and surChargeFee becomes 3.00.
        if (quickTransObj.currentAction == MPTransactionAction.PAYMENT && transactionDetail.surChargeFee.isNilOrZero() && (quickTransObj.preSurcharge ?: 0.0) > 0.0) {
            transactionDetail.amount = (transactionDetail.amount
                    ?: 0.0) - quickTransObj.preSurcharge!!
            if (quickTransObj.preTipAmount != null) {
                transactionDetail.amount = transactionDetail.amount!! - (quickTransObj.preTipAmount
                        ?: 0.0)
                // The amount above was already reduced by the original preTipAmount. Only
                // afterwards is preTipAmount itself reduced by preTipSurcharge, and only for
                // card-present, non-CAPTURE, non-resale payments.
                if (transactionDetail.entryMethod != "manual" && transactionDetail.responseTransType != "CAPTURE" && !quickTransObj.isFromResale) {
                    val tipAmount = (quickTransObj.preTipAmount ?: 0.0) - (quickTransObj.preTipSurcharge ?: 0.0)
                    quickTransObj.preTipAmount = tipAmount
                }
            }
            transactionDetail.surChargeFee = quickTransObj.preSurcharge
        } else if (quickTransObj.currentAction == MPTransactionAction.PAYMENT && !quickTransObj.preTipAmount.isNilOrZero()) {
            if (MPCommonFunctions.enableSurchargeOnProcessor == 1 && !transactionDetail.surChargeFee.isNilOrZero()) {
                var surChargeFee = transactionDetail.surChargeFee ?: 0.0
                var approvedAmount = transactionDetail.amount ?: 0.0

                if (quickTransObj.preTipAmount != null) {
                    approvedAmount -= quickTransObj.preTipAmount ?: 0.0
                }

                // For manual, CAPTURE or resale payments, the tip's surcharge is taken out of the
                // reported surcharge. Otherwise the reported surcharge is kept as is.
                if (transactionDetail.entryMethod == "manual" || transactionDetail.responseTransType == "CAPTURE" || quickTransObj.isFromResale) {
                    surChargeFee -= (quickTransObj.preTipSurcharge ?: 0.0)
                }
                transactionDetail.surChargeFee = surChargeFee
                transactionDetail.amount = approvedAmount
            } else {
                var surChargeFee = quickTransObj.preSurcharge ?: 0.0
                var approvedAmount = (transactionDetail.amount
                    ?: 0.0) - surChargeFee
                if (quickTransObj.preTipAmount != null) {
                    approvedAmount = (approvedAmount - (quickTransObj.preTipAmount
                            ?: 0.0)) - (quickTransObj.preTipSurcharge ?: 0.0)

                    if ((transactionDetail.surChargeFee
                            ?: 0.0) > 0.0
                    ) {
                        transactionDetail.surChargeFee = quickTransObj.preSurcharge
                    }
                }

                // For manual, CAPTURE or resale payments, this replaces the amount worked out
                // above with the response amount less the tip only. The surcharge and tip
                // surcharge are not subtracted, while surChargeFee is still set from preSurcharge.
                if (transactionDetail.entryMethod == "manual" || transactionDetail.responseTransType == "CAPTURE" || quickTransObj.isFromResale) {
                    approvedAmount = transactionDetail.amount ?: 0.0
                    if (quickTransObj.preTipAmount != null) {
                        approvedAmount -= quickTransObj.preTipAmount ?: 0.0
                    }
                }
                transactionDetail.surChargeFee = surChargeFee
                transactionDetail.amount = approvedAmount
            }
        } else if (quickTransObj.currentAction == MPTransactionAction.PAYMENT && MPCommonFunctions.enableSurchargeOnProcessor == 1) {
            // The amount stays as reported. Only a null surcharge is normalised to 0.0.
            val amount = transactionDetail.surChargeFee ?: 0.0
            transactionDetail.amount = transactionDetail.amount
            transactionDetail.surChargeFee = amount
        } else if (quickTransObj.currentAction == MPTransactionAction.PAYMENT) {
            val surChargeFee = quickTransObj.preSurcharge ?: 0.0
            var approvedAmount = (transactionDetail.amount
                ?: 0.0) - surChargeFee
            if (transactionDetail.entryMethod == "manual" || transactionDetail.responseTransType == "CAPTURE" || quickTransObj.isFromResale) {
                approvedAmount = transactionDetail.amount ?: 0.0
            }
            transactionDetail.amount = approvedAmount
            transactionDetail.surChargeFee = surChargeFee
        }
        // This keys on transactionType, not currentAction, so it runs after the payment branches
        // and overrides any amount or surcharge they set.
        if (quickTransObj.transactionType == MPTransactionType.RETURN) {
            transactionDetail.surChargeFee = quickTransObj.preSurcharge
            transactionDetail.amount =
                quickTransObj.currentAmount - (quickTransObj.preSurcharge ?: 0.0)
        }
        // Both fields take the final amount, and a null amount becomes 0.0.
        quickTransObj.currentAmount = transactionDetail.amount ?: 0.0
        quickTransObj.actualPaidAmount = transactionDetail.amount ?: 0.0

        // The lookup runs even when originalTransDID is empty, and it throws if currentOrder is
        // null.
        val oldTransDetail = CouchbaseDBHelper.getTransactionDetailForTransID(
            transID = quickTransObj.originalTransDID,
            locID = quickTransObj.currentOrder!!.locationID
        )
        // A record found for an empty ID is ignored, so the parent's detail is used instead.
        if (quickTransObj.originalTransDID.isNotEmpty() && oldTransDetail != null) {
            tranDetail = oldTransDetail
        } else if (quickTransObj.parentObject?.transactionDetail != null) {
            tranDetail = quickTransObj.parentObject?.transactionDetail
        }
        // Only empty fields are back-filled, so values from the new response always win over the
        // earlier transaction's.
        if (tranDetail != null) {
            if (transactionDetail.account.isNullOrEmpty()) {
                transactionDetail.account = tranDetail!!.account
            }
            if (transactionDetail.authCode.isNullOrEmpty()) {
                transactionDetail.authCode = tranDetail!!.authCode
            }
            if (transactionDetail.cardHolderName.isNullOrEmpty()) {
                transactionDetail.cardHolderName = tranDetail!!.cardHolderName
            }
            if (transactionDetail.cardType.isNullOrEmpty()) {
                transactionDetail.cardType = tranDetail!!.cardType
            }
            if (transactionDetail.maskedCardNumber.isNullOrEmpty()) {
                transactionDetail.maskedCardNumber = tranDetail!!.maskedCardNumber
            }
            if (transactionDetail.merchantID.isNullOrEmpty()) {
                transactionDetail.merchantID = tranDetail!!.merchantID
            }
            if (transactionDetail.token.isNullOrEmpty()) {
                transactionDetail.token = tranDetail!!.token
            }
            if (transactionDetail.tokenExpiry.isNullOrEmpty()) {
                transactionDetail.tokenExpiry = tranDetail!!.tokenExpiry
            }
            if (transactionDetail.entryMethod.isNullOrEmpty()) {
                transactionDetail.entryMethod = tranDetail!!.entryMethod
            }
            if (transactionDetail.entryModeBitmap.isNullOrEmpty()) {
                transactionDetail.entryModeBitmap = tranDetail!!.entryModeBitmap
            }
            if (transactionDetail.giftBalance.isNilOrZero()) {
                transactionDetail.giftBalance = tranDetail!!.giftBalance
            }
            // expDate is copied only when cardExpDate was empty, so both end up equal.
            if (transactionDetail.cardExpDate.isNullOrEmpty()) {
                transactionDetail.cardExpDate = tranDetail!!.cardExpDate
                transactionDetail.expDate = transactionDetail.cardExpDate
            }
        } else if (quickTransObj.cardDetail != null) {
            quickTransObj.cardDetail?.let { cardDetail ->
                if (transactionDetail.cardExpDate.isNullOrEmpty()) {
                    transactionDetail.cardExpDate = cardDetail.cardExpDate
                    transactionDetail.expDate = cardDetail.cardExpDate
                }
                if (transactionDetail.cardType.isNullOrEmpty()) {
                    transactionDetail.cardType = cardDetail.cardType
                }
                if (transactionDetail.token.isNullOrEmpty()) {
                    transactionDetail.token = cardDetail.token
                }
                if (transactionDetail.maskedCardNumber.isNullOrEmpty()) {
                    transactionDetail.maskedCardNumber = cardDetail.lastFour
                }
            }
        }
        return Pair(quickTransObj, transactionDetail)
    }
}
