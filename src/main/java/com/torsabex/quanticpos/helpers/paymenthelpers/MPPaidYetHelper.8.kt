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

class MPPaidYetHelper {

    /**
     * Builds the transaction detail from the Paid-Yet response held by [transObj]. Amounts and
     * surcharges are adjusted by transaction type and action, and missing card data is taken
     * from the original or the parent transaction detail.
     */
    fun getTransactionDetailFromPaidYetResponse(
        transObj: MPTransactionObject,
        transDet: CBTransactionDetail
    ): Pair<MPTransactionObject, CBTransactionDetail> {
        // A response that is not a map reaches the parser as null rather than failing the cast.
        @Suppress("UNCHECKED_CAST")
        val (value, transObject) = parsePaidYetResponse(
            transDet,
            transObj.responseObject as? Map<String, Any>,
            transObj
        )

        // Process transaction type
        when (transObject.transactionType) {
            // In this branch, amount and surcharge are overwritten only when a pre-tip amount was
            // recorded. Cash reward is always copied.
            MPTransactionType.TIPADD -> {
                value.cashRewardCharge = transObject.tipCashCharge
                if (transObject.preTipAmount != null) {
                    value.amount = transObject.preTipAmount
                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1 &&
                        !isNilOrZero(value.surChargeFee) && value.surChargeFee!! > 0){
                        // If the parent has already been paid and the processor adds the
                        // surcharge, the surcharge is cleared, so it is not counted a second time.
                        val T_Amount = transObject.parentObject?.transaction?.paidAmount ?: 0.0
                        if (T_Amount > 0){
                            value.surChargeFee = 0.0
                        }else{
                            value.surChargeFee = transObject.preTipSurcharge
                        }
                    }else{
                        value.surChargeFee = transObject.preTipSurcharge
                    }
                }
            }

            MPTransactionType.REFUND -> {
                value.surChargeFee = transObject.preSurcharge
                if (transObject.currentAction == MPTransactionAction.PARTIALREFUND) {
                    value.surChargeFee = transObject.preSurcharge?.roundTo2Decimal()
                    // A partial refund records the amount without the surcharge. For example,
                    // 53.00 refunded with a 3.00 surcharge becomes 50.00.
                    value.amount = ((value.amount ?: 0.0) - (transObject.preSurcharge ?: 0.0)).roundTo2Decimal()
                } else if (transObject.currentAction == MPTransactionAction.FULLREFUND &&
                    transObject.parentObject?.transaction?.transactionID != null &&
                    MPPaymentManager.getTipTransactions(
                        transObject.currentPayment?.transactionList,
                        transObject.parentObject?.transaction?.transactionID!!
                    ) != null
                ) {
                    // The lookup is repeated here because the condition above only tested it for
                    // null.
                    val tipTrs = MPPaymentManager.getTipTransactions(
                        transObject.currentPayment?.transactionList,
                        transObject.parentObject?.transaction?.transactionID!!
                    )
                    // The tip's paid amount and its surcharge are excluded together. For example,
                    // 118.00 - (15.00 + 0.45) - 3.00 = 99.55.
                    val tTamount = (tipTrs?.paidAmount ?: 0.0) +
                            (tipTrs?.surChargeFee ?: 0.0)
                    value.amount = transObject.currentAmount - tTamount - (transObject.preSurcharge
                        ?: 0.0)
                } else if (transObject.currentAction == MPTransactionAction.FULLREFUND &&
                    transObject.preSurcharge != null
                ) {
                    value.amount = transObject.currentAmount - transObject.preSurcharge!!
                } else {
                    value.amount = transObject.currentAmount
                }
            }

            MPTransactionType.TIPREFUND -> {
                if (transObject.currentAction == MPTransactionAction.FULLREFUND) {
                    value.amount = transObject.currentAmount
                } else {
                    // A partial tip refund removes only the tip surcharge from the response
                    // amount.
                    value.amount = (value.amount ?: 0.0) - (transObject.preTipSurcharge ?: 0.0)
                }
                value.surChargeFee = transObject.preTipSurcharge
                value.cashRewardCharge = transObject.parentObject?.transaction?.cashRewardCharge
            }

            MPTransactionType.VOID_BALANCE -> {
                value.surChargeFee = transObject.preSurcharge?.roundTo2Decimal()
                value.amount = transObject.currentAmount
            }

            MPTransactionType.VOID_BALANCE -> {
                if (transObject.currentAction == MPTransactionAction.VOID_BALANCE) {
                    value.amount = transObject.currentAmount
                }
            }

            else -> {
                // All other types add the tab amount to the response amount, with a missing amount
                // counted as 0.
                value.amount = (value.amount ?: 0.0) + transObject.tabAmount
            }
        }

        // Apply card-related data if not already set
        if (value.entryMethod.isNullOrEmpty())
            value.entryMethod = transObject.entryMethod
        if (value.entryModeBitmap.isNullOrEmpty())
            value.entryModeBitmap = transObject.entryModeBitmap

        // These branches are checked in order. A positive pre-surcharge with no surcharge in the
        // response takes priority over the pre-tip handling.
        if (transObject.currentAction == MPTransactionAction.PAYMENT &&
            isNilOrZero(value.surChargeFee) &&
            (transObject.preSurcharge ?: 0.0) > 0
        ) {
            // For example, 105.00 - 3.00 - 0.50 = 101.50, and a 10.00 pre-tip amount leaves 91.50.
            val nAmount = (value.amount ?: 0.0) - transObject.preSurcharge!! - (transObject.preTipSurcharge
                ?: 0.0)
            value.amount = transObject.preTipAmount?.let { nAmount - it } ?: nAmount
            value.surChargeFee = transObject.preSurcharge!!
        } else if (transObject.currentAction == MPTransactionAction.PAYMENT &&
            !isNilOrZero(transObject.preTipAmount)
        ) {

            if (MPCommonFunctions.enableSurchargeOnProcessor == 1){
                if (!isNilOrZero(value.surChargeFee)){
                    var tempCharge = value.surChargeFee ?: 0.0
                    val tempAmount = (value.amount ?: 0.00) - (transObject.preTipAmount ?: 0.00)

                    // For manual, CAPTURE or resale payments, the tip surcharge is taken out of
                    // the surcharge instead of out of the amount.
                    if (value.entryMethod == "manual" || value.responseTransType == "CAPTURE" ||
                        transObject.isFromResale){
                        tempCharge -= (transObject.preTipSurcharge ?: 0.0)
                    }
                    value.surChargeFee = tempCharge
                    value.amount = tempAmount
                }else{
                    val tempCharge = transObject.preSurcharge ?: 0.0
                    var tempAmount = (value.amount ?: 0.0) - tempCharge
                    tempAmount -= (transObject.preTipAmount ?: 0.0)
                    tempAmount -= (transObject.preTipSurcharge ?: 0.0)
                    if ((value.surChargeFee ?: 0.0) > 0) value.surChargeFee = transObject.preSurcharge
                    // For manual, CAPTURE or resale payments, only the tip is removed from the
                    // amount. For example, 120.00 becomes 105.00 instead of 120.00 - 3.00 - 15.00
                    // - 0.45 = 101.55.
                    if (value.entryMethod == "manual" || value.responseTransType == "CAPTURE" ||
                        transObject.isFromResale
                    ) {
                        tempAmount = (value.amount ?: 0.00) - (transObject.preTipAmount
                            ?: 0.00)
                    }
                    value.surChargeFee = tempCharge
                    value.amount = tempAmount
                }
            }else{
                val tempCharge = transObject.preSurcharge ?: 0.0
                var tempAmount = (value.amount ?: 0.0) - tempCharge
                tempAmount -= (transObject.preTipAmount ?: 0.0)
                tempAmount -= (transObject.preTipSurcharge ?: 0.0)
                if ((value.surChargeFee ?: 0.0) > 0) value.surChargeFee = transObject.preSurcharge
                if (value.entryMethod == "manual" || value.responseTransType == "CAPTURE" ||
                    transObject.isFromResale
                ) {
                    tempAmount = (value.amount ?: 0.00) - (transObject.preTipAmount ?: 0.00)
                }
                value.surChargeFee = tempCharge
                value.amount = tempAmount
            }

        } else if (transObject.currentAction == MPTransactionAction.PAYMENT &&
            MPCommonFunctions.enableSurchargeOnProcessor == 1
        ) {
            val tempCharge = value.surChargeFee ?: 0.00
            value.amount = value.amount
            value.surChargeFee = tempCharge

        } else if (transObject.currentAction == MPTransactionAction.PAYMENT) {

            // The surcharge is removed from the amount unless the payment is manual, CAPTURE or
            // resale.
            val tempCharge = transObject.preSurcharge ?: 0.0
            var tempAmount = (value.amount ?: 0.0) - tempCharge
            if (value.entryMethod == "manual" || value.responseTransType == "CAPTURE" ||
                transObject.isFromResale) {
                tempAmount = (value.amount ?: 0.0)
            }
            value.amount = tempAmount
            value.surChargeFee = tempCharge
        }

        // Final processing based on the transaction type
        if (transObject.transactionType == MPTransactionType.RETURN) {
            value.surChargeFee = transObject.preSurcharge
            value.amount = transObject.currentAmount - (transObject.preSurcharge ?: 0.0)
        }

        // Both totals take the final net amount, and a missing amount becomes 0.
        transObject.currentAmount = value.amount ?: 0.00
        transObject.actualPaidAmount = value.amount ?: 0.00

        // Existing TransDetail of the original transaction if there is one, else the parent's
        var fallbackTransDetail: CBTransactionDetail? = null

        // The lookup runs even when originalTransDID is empty. Its result is used only when the ID
        // is non-empty.
        val originalTransDetail = CouchbaseDBHelper.getTransactionDetailForTransID(
            transObject.originalTransDID, transObject.currentOrder!!.locationID
        )
        // The original transaction's stored detail is preferred over the parent's detail.
        if (transObject.originalTransDID.isNotEmpty() && originalTransDetail != null) {
            fallbackTransDetail = originalTransDetail
        } else if (transObject.parentObject?.transactionDetail != null) {
            fallbackTransDetail = transObject.parentObject?.transactionDetail
        }

        // Populate with fallback data
        if (fallbackTransDetail != null) {
            if (value.account.isNullOrEmpty()) value.account = fallbackTransDetail.account
            if (value.authCode.isNullOrEmpty()) value.authCode = fallbackTransDetail.authCode
            if (value.cardHolderName.isNullOrEmpty()) value.cardHolderName =
                fallbackTransDetail.cardHolderName
            if (value.cardType.isNullOrEmpty()) value.cardType = fallbackTransDetail.cardType
            if (value.maskedCardNumber.isNullOrEmpty()) value.maskedCardNumber =
                fallbackTransDetail.maskedCardNumber
            if (value.merchantID.isNullOrEmpty()) value.merchantID =
                fallbackTransDetail.merchantID
            if (value.token.isNullOrEmpty()) value.token = fallbackTransDetail.token
            if (value.tokenExpiry.isNullOrEmpty()) value.tokenExpiry =
                fallbackTransDetail.tokenExpiry
            if (value.entryMethod.isNullOrEmpty()) value.entryMethod =
                fallbackTransDetail.entryMethod
            if (value.entryModeBitmap.isNullOrEmpty()) value.entryModeBitmap =
                fallbackTransDetail.entryModeBitmap
            if (isNilOrZero(value.giftBalance)) value.giftBalance =
                fallbackTransDetail.giftBalance
            // expDate is mirrored only when the card expiry comes from the fallback.
            if (value.cardExpDate.isNullOrEmpty()) {
                value.cardExpDate = fallbackTransDetail.cardExpDate
                value.expDate = value.cardExpDate
            }
        }

        return Pair(transObject, value)
    }
}
