package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.greaterThanZero
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCardDetail
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail

// Maps Dejavoo response data onto transaction details and transaction objects.
class MPDejavooHelper {

    /**
     * Codes "8" and "11" both map to IncrementalAuth. Any other value, including an empty string,
     * gives "NotParsed".
     */
    private fun getTransactionTypeStringForTransact(value: String): String {
        return when (value) {
            "1" -> "Sale"
            "2" -> "Void"
            "3" -> "Refund"
            "4" -> "Settle"
            "5" -> "PreAuth"
            "6" -> "Completion"
            "7" -> "TipAdjust"
            "8", "11" -> "IncrementalAuth"
            "9" -> "OpenBatch"
            "10" -> "ACHSale"
            else -> "NotParsed"
        }
    }

    /**
     * Parses the Dejavoo response into the detail, then sets amount and surcharge by transaction
     * type and action, then fills empty card fields. The two objects returned are the ones the
     * parser produced.
     */
    fun getTransactionDetailDejavooResponse(
        transObj: MPTransactionObject,
        transDet: CBTransactionDetail
    ): Pair<MPTransactionObject, CBTransactionDetail> {
        val dejavooResponse = transObj.responseObject
        val dejavooResult =
            parseDejavooResponse(
                transDet,
                dejavooResponse as? Map<String, Any>,
                transObj
            )
        // These shadow the parameter, and everything below works on the parsed results.
        val transDet = dejavooResult.first
        val transObject = dejavooResult.second
        // Empty when the response is not a map or has no string responseType, so every
        // "transactLocalReport" check below fails.
        val isFromTransactLocal =
            (dejavooResponse as? Map<*, *>)?.get("responseType") as? String ?: ""

        if (transObject.transactionType == MPTransactionType.TIPADD) {
            // A tip transaction carries the tip's own cash reward charge.
            transDet.cashRewardCharge = transObject.tipCashCharge
            transObject.preTipAmount?.let { tipAmount ->
                if (transObject.isTipAdjust) {
                    // A tip adjust keeps the pre-tip amount and pre-tip surcharge unchanged.
                    transDet.amount = tipAmount.roundTo2Decimal()
                    transDet.surChargeFee = transObject.preTipSurcharge
                } else {
                    // The transact API labels the response tipAdjust, except a local report, which
                    // is labelled SALE.
                    if (transDet.apiType == "transact") {
                        transDet.responseTransType = "tipAdjust"
                        if (isFromTransactLocal == "transactLocalReport") {
                            transDet.responseTransType = "SALE"
                        }
                    }
                    transDet.amount = tipAmount.roundTo2Decimal()
                    val isTransaction: Boolean =
                        (transDet.apiType == "transact")
                    // The surcharge is prorated to the tip's share of the parent's paid amount plus the tip
                    if (transDet.surChargeFee.greaterThanZero && !isTransaction) {
                        if (MPCommonFunctions.enableCreditSurcharge == 1 &&
                            transObject.gtWayObject?.surCharge?.status == 1
                        ) {
                            // A nil or zero tip surcharge setting means the tip carries no
                            // surcharge at all.
                            if (transObject.gtWayObject?.surCharge?.getTipSurchargeValue()
                                    .isNilOrZero()
                            ) transDet.surChargeFee = 0.0
                            else {
                                // Worked example: surcharge 3.00, parent paid 90.00, tip 10.00
                                // gives 3.00 / 100.00 * 10.00 = 0.30 charged to the tip.
                                val oldAmount =
                                    transObject.parentObject?.transaction?.paidAmount ?: 0.0
                                val totalAmount = oldAmount + tipAmount
                                transDet.surChargeFee =
                                    ((transDet.surChargeFee ?: 0.0) / totalAmount * tipAmount)
                                        .roundTo2Decimal()
                                        .roundTo2Decimal()
                            }
                        } else if (MPCommonFunctions.isRewardPayEnabled(transObject.gtWayObject)) {
                            if (transObject.gtWayObject?.rewardObject?.getTipSurchargeValue()
                                    .isNilOrZero()
                            ) transDet.surChargeFee = 0.0
                            else {
                                val oldAmount =
                                    transObject.parentObject?.transaction?.paidAmount ?: 0.0
                                val totalAmount = oldAmount + tipAmount
                                transDet.surChargeFee =
                                    ((transDet.surChargeFee ?: 0.0) / totalAmount * tipAmount)
                                        .roundTo2Decimal()
                                        .roundTo2Decimal()
                            }
                        }
                    } else {
                        // With credit surcharge active and no local report surcharge, the stored
                        // pre-tip surcharge is split out of the tip. For example, a tip of 10.30
                        // with preTipSurcharge 0.30 is recorded as amount 10.00 and surcharge
                        // 0.30.
                        if (MPCommonFunctions.enableCreditSurcharge == 1 &&
                            transObject.gtWayObject?.surCharge?.status == 1
                        ) {
                            if (isFromTransactLocal == "transactLocalReport" && transDet.surChargeFee.greaterThanZero) {
                                val oldAmount =
                                    transObject.parentObject?.transaction?.paidAmount ?: 0.0
                                val totalAmount = oldAmount + tipAmount
                                transDet.surChargeFee =
                                    (transDet.surChargeFee!! / totalAmount * tipAmount).roundTo2Decimal()
                                transDet.amount = tipAmount.roundTo2Decimal()
                            } else {
                                val surcharge: Double =
                                    transObject.preTipSurcharge ?: 0.0
                                transDet.surChargeFee = surcharge.roundTo2Decimal()
                                transDet.amount = (tipAmount - surcharge).roundTo2Decimal()
                            }
                        } else if (MPCommonFunctions.isRewardPayEnabled(transObject.gtWayObject) &&
                            isFromTransactLocal == "transactLocalReport" &&
                            transDet.surChargeFee.greaterThanZero
                        ) {
                            val oldAmount =
                                transObject.parentObject?.transaction?.paidAmount ?: 0.0
                            val totalAmount = oldAmount + tipAmount
                            transDet.surChargeFee =
                                (transDet.surChargeFee!! / totalAmount * tipAmount).roundTo2Decimal()
                        }
                    }
                }
            }
        } else if (transObject.transactionType == MPTransactionType.REFUND) {
            transDet.surChargeFee = transObject.preSurcharge
            // A partial refund takes the parent surcharge off the refunded amount.
            if (transObject.currentAction == MPTransactionAction.PARTIALREFUND) {
                transDet.surChargeFee = transObject.preSurcharge?.roundTo2Decimal()
                transDet.amount =
                    ((transDet.amount ?: 0.0) - (transObject.preSurcharge ?: 0.0)).roundTo2Decimal()
            } else if (transObject.currentAction == MPTransactionAction.FULLREFUND &&
                transObject.parentObject?.transaction?.transactionID != null &&
                MPPaymentManager.getTipTransactions(
                    transObject.currentPayment?.transactionList,
                    (transObject.parentObject?.transaction?.transactionID)!!
                ) != null
            ) {
                transObject.run {
                    val tipTransaction = MPPaymentManager.getTipTransactions(
                        currentPayment?.transactionList,
                        parentObject?.transaction?.transactionID!!
                    )
                    // A full refund of a payment that has a tip leaves out the parent surcharge
                    // and the whole tip with its surcharge. For example, 115.00 - 3.00 - (10.00 +
                    // 0.30) = 101.70.
                    transDet.amount =
                        currentAmount - (preSurcharge ?: 0.0) - ((tipTransaction?.paidAmount
                            ?: 0.0) + (tipTransaction?.surChargeFee ?: 0.0))
                }
            } else if (transObject.currentAction == MPTransactionAction.FULLREFUND &&
                transObject.preSurcharge != null
            ) {
                transDet.amount =
                    transObject.currentAmount - (transObject.preSurcharge)!!
            } else {
                transDet.amount = transObject.currentAmount
            }
        } else if (transObject.transactionType == MPTransactionType.TIPREFUND) {
            // A tip refund that is not full takes the tip surcharge off the response amount. A
            // full one uses the requested amount.
            if (transObject.currentAction != MPTransactionAction.FULLREFUND) {
                transDet.amount =
                    (transDet.amount ?: 0.0) - (transObject.preTipSurcharge ?: 0.0)
            } else transDet.amount = transObject.currentAmount
            transDet.surChargeFee = transObject.preTipSurcharge
            transDet.cashRewardCharge = transObject.parentObject?.transaction?.cashRewardCharge
        } else if (transObject.transactionType == MPTransactionType.VOID_BALANCE) {
            transDet.surChargeFee = transObject.preSurcharge?.roundTo2Decimal()
            transDet.amount = transObject.currentAmount
        } else if (transObject.transactionType == MPTransactionType.VOID_BALANCE && transObject.currentAction == MPTransactionAction.VOID_BALANCE) {
            transDet.amount = transObject.currentAmount
        } else {
            // Other transaction types add the tab amount to the amount from the response.
            transDet.amount = (transDet.amount ?: 0.0) + transObject.tabAmount
        }

        // Filled before the payment branches because they test entryMethod for "manual".
        if (transDet.entryMethod.isNullOrEmpty()) {
            transDet.entryMethod = transObject.entryMethod
        }
        if (transDet.entryModeBitmap.isNullOrEmpty()) {
            transDet.entryModeBitmap = transObject.entryModeBitmap
        }

        if (transObject.currentAction == MPTransactionAction.PAYMENT) {
            if (!transDet.surChargeFee.isNilOrZero()) {
                if (MPCommonFunctions.enableCreditSurcharge == 1 &&
                    transObject.gtWayObject?.surCharge?.status == 1
                ) {
                    if (transDet.apiType != "transact") {
                        val totalAmount = transDet.amount ?: 0.0
                        val totalSurcharge = transDet.surChargeFee!!
                        val tipAmount = transObject.preTipAmount ?: 0.0
                        if (tipAmount > 0.0) {
                            // Removes the tip's prorated share of the surcharge unless tips are
                            // not surcharged. For example, amount 100.00, tip 20.00 and surcharge
                            // 3.60 give tipValue 0.60, which leaves 3.00 on the payment.
                            val tipValue =
                                (totalSurcharge / (totalAmount + transObject.preTipAmount!!) * transObject.preTipAmount!!)
                                    .roundTo2Decimal()
                            transDet.surChargeFee =
                                (totalSurcharge - (if (transObject.gtWayObject?.surCharge?.getTipSurchargeValue()
                                        .isNilOrZero()
                                ) 0.0
                                else tipValue)).roundTo2Decimal()
                        }
                    } else {
                        // For the transact API, only a local report response gets the tip share
                        // removed, and the tip comes from the response detail rather than
                        // preTipAmount.
                        if (isFromTransactLocal == "transactLocalReport" && transDet.surChargeFee.greaterThanZero) {
                            val totalAmount = transDet.amount ?: 0.0
                            val totalSurcharge = transDet.surChargeFee!!
                            if (transDet.tipAmount.greaterThanZero) {
                                val tipValue =
                                    (totalSurcharge / ((totalAmount + transDet.tipAmount!!)) * (transDet.tipAmount!!))
                                        .roundTo2Decimal()
                                transDet.surChargeFee =
                                    (totalSurcharge - (if (transObject.gtWayObject?.surCharge?.getTipSurchargeValue()
                                            .isNilOrZero()
                                    ) 0.0
                                    else tipValue)).roundTo2Decimal()
                            }
                        }
                    }
                } else if (MPCommonFunctions.isRewardPayEnabled(transObject.gtWayObject)) {
                    val totalAmount = transDet.amount ?: 0.0
                    val totalSurcharge = transDet.surChargeFee!!
                    val tipAmount = transObject.preTipAmount ?: 0.0

                    if (tipAmount > 0.0) {
                        val tipValue =
                            (totalSurcharge / (totalAmount + transObject.preTipAmount!!) * transObject.preTipAmount!!)
                                .roundTo2Decimal()
                        transDet.surChargeFee =
                            (totalSurcharge - (if (transObject.gtWayObject?.rewardObject?.getTipSurchargeValue()
                                    .isNilOrZero()
                            ) 0.0
                            else tipValue)).roundTo2Decimal()
                    }
                }
            } else {
                // The response reported no surcharge, so the stored pre-surcharge is recorded and
                // taken off the amount.
                if (MPCommonFunctions.enableCreditSurcharge == 1) {
                    if (transObject.gtWayObject?.surCharge?.status == 1) {
                        transDet.surChargeFee =
                            (transObject.preSurcharge ?: 0.0)
                        transDet.amount =
                            ((transDet.amount ?: 0.0) - (transObject.preSurcharge ?: 0.0)).roundTo2Decimal()
                    }
                }
            }
        } else if (transObject.run { currentAction == MPTransactionAction.PAYMENT && !preTipAmount.isNilOrZero() }) {
            if (MPCommonFunctions.enableSurchargeOnProcessor == 1
                && !transDet.surChargeFee.isNilOrZero()
            ) {
                var surcharge = transDet.surChargeFee ?: 0.0
                var amount = transDet.amount ?: 0.0
                transObject.preTipAmount?.let { amount -= it }
                if (transDet.entryMethod == "manual" || transDet.responseTransType == "CAPTURE" || transObject.isFromResale
                ) {
                    surcharge -= transObject.preTipSurcharge ?: 0.0
                }
                transDet.surChargeFee = surcharge
                transDet.amount = amount
            } else {
                val surcharge = transObject.preSurcharge ?: 0.0
                var amount = (transDet.amount ?: 0.0) - surcharge
                if (MPCommonFunctions.enableConsumerChoice &&
                    transObject.gtWayObject?.hideCashCardPrompt == 2
                ) {
                    amount = transDet.amount ?: 0.0
                }
                if (transDet.entryMethod == "manual" || transDet.responseTransType == "CAPTURE" || transObject.isFromResale
                ) {
                    amount = transDet.amount ?: 0.0
                    transObject.preTipAmount?.let { amount -= it }
                }
                transDet.surChargeFee = surcharge
                transDet.amount = amount
            }
        } else if (transObject.currentAction == MPTransactionAction.PAYMENT && MPCommonFunctions.enableSurchargeOnProcessor == 1) {
            transDet.surChargeFee = transDet.surChargeFee ?: 0.0
            transDet.amount = transDet.amount
        } else if (transObject.currentAction == MPTransactionAction.PAYMENT) {
            transDet.surChargeFee =
                (transObject.preSurcharge ?: 0.0)
            transDet.amount =
                ((transDet.amount
                    ?: 0.0).let {
                    if (transDet.entryMethod == "manual" || transDet.responseTransType == "CAPTURE" || transObject.isFromResale
                    ) it else it.minus(transObject.preSurcharge ?: 0.0)
                }).let {
                    if (MPCommonFunctions.enableConsumerChoice && transObject.gtWayObject?.hideCashCardPrompt == 2) transDet.amount ?: 0.0 else it
                }
        }


        // A return is recomputed from the requested amount less the parent surcharge, whatever was
        // set above.
        if (transObject.transactionType == MPTransactionType.RETURN) {
            transDet.surChargeFee = transObject.preSurcharge
            transDet.amount = transObject.currentAmount - (transObject.preSurcharge ?: 0.0)
        } else if (transObject.currentAction == MPTransactionAction.VOID_BALANCE) {
            val surcharge = transObject.preSurcharge ?: 0.0
            transObject.currentAmount =
                (transDet.amount ?: 0.0) - surcharge
            transObject.actualPaidAmount =
                (transDet.amount ?: 0.0) - surcharge
        } else {
            transObject.currentAmount = transDet.amount ?: 0.0
            transObject.actualPaidAmount = transDet.amount ?: 0.0
        }
        // Whatever branch ran above, both end equal to transDet.amount, or 0.0 when it is null.
        transObject.currentAmount = transDet.amount ?: 0.0
        transObject.actualPaidAmount = transDet.amount ?: 0.0

        // currentOrder must be set, or the !! throws before the lookup runs.
        var transaction: CBTransactionDetail? =
            CouchbaseDBHelper.getTransactionDetailForTransID(
                transObject.originalTransDID,
                transObject.currentOrder!!.locationID
            )
        // The parent's stored detail is used when there is no original ID or no record was found
        // for it.
        if (transObject.originalTransDID.isEmpty() || transaction == null) {
            transaction = transObject.parentObject?.transactionDetail
        }
        // Only empty fields are filled, so values from the response always win over stored ones.
        if (transaction != null) {
            if (transDet.account.isNullOrEmpty()) {
                transDet.account = transaction.account
            }
            if (transDet.authCode.isNullOrEmpty()) {
                transDet.authCode = transaction.authCode
            }
            if (transDet.cardHolderName.isNullOrEmpty()) {
                transDet.cardHolderName = transaction.cardHolderName
            }
            if (transDet.cardType.isNullOrEmpty())
                transDet.cardType = transaction.cardType
            if (transDet.maskedCardNumber.isNullOrEmpty()) {
                transDet.maskedCardNumber = transaction.maskedCardNumber
            }
            if (transDet.merchantID.isNullOrEmpty()) {
                transDet.merchantID = transaction.merchantID
            }
            if (transDet.token.isNullOrEmpty()) {
                transDet.token = transaction.token
            }
            if (transDet.tokenExpiry.isNullOrEmpty()) {
                transDet.tokenExpiry = transaction.tokenExpiry
            }
            if (transDet.entryMethod.isNullOrEmpty()) {
                transDet.entryMethod = transaction.entryMethod
            }
            // A zero gift balance counts as missing and is replaced by the stored balance.
            if (transDet.giftBalance.isNilOrZero()) {
                transDet.giftBalance = transaction.giftBalance
            }
            if (transDet.cardExpDate.isNullOrEmpty()) {
                // Both expiry fields take the stored card expiry.
                transDet.cardExpDate = transaction.cardExpDate
                transDet.expDate = transaction.cardExpDate
            }
        } else  {
            // With no earlier transaction, fewer fields come from the card detail, and its
            // lastFour fills the masked card number.
            val cardDetail: CBCardDetail? = transObject.cardDetail
            if (cardDetail != null) {
                if (transDet.cardExpDate.isNullOrEmpty()) {
                    transDet.cardExpDate = cardDetail.cardExpDate
                    transDet.expDate = cardDetail.cardExpDate
                }
                if (transDet.cardType.isNullOrEmpty()) {
                    transDet.cardType = cardDetail.cardType
                }
                if (transDet.token.isNullOrEmpty()) {
                    transDet.token = cardDetail.token
                }
                if (transDet.cardHolderName.isNullOrEmpty()) {
                    transDet.cardHolderName = cardDetail.holderName
                }
                if (transDet.maskedCardNumber.isNullOrEmpty()) {
                    transDet.maskedCardNumber = cardDetail.lastFour
                }
            }
        }

        return Pair(transObject, transDet)
    }
}
