package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.getGreaterThanZero
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail

class MPValorHelper {

    fun getTransactionDetailValorResponse(
        transObj: MPTransactionObject,
        transDet: CBTransactionDetail
    ): Pair<MPTransactionObject, CBTransactionDetail> {

        val paymentObjectCurrent = transObj.responseObject
        var isObject = paymentObjectCurrent is java.util.HashMap<*,*>

        // The response is parsed as a map only when it is a HashMap, and null is passed otherwise.
        val pairObjects = parseValorResponse(transDet, transObj, if (isObject) paymentObjectCurrent as java.util.HashMap<String, Any> else null)

        var transactionDetail: CBTransactionDetail = pairObjects.first
        var currentTransactionObj: MPTransactionObject = pairObjects.second

        if(currentTransactionObj.transactionType == MPTransactionType.TIPADD){

            transactionDetail.cashRewardCharge =  currentTransactionObj.tipCashCharge
            currentTransactionObj.preTipAmount?.let {
                var amount = it.toDouble()
                // A tip adjust keeps the surcharge computed before the tip rather than prorating
                // it.
                if(currentTransactionObj.isTipAdjust){
                    transactionDetail.amount = amount.roundTo2Decimal()
                    transactionDetail.surChargeFee = currentTransactionObj.preTipSurcharge
                } else {
                    transactionDetail.amount = amount.roundTo2Decimal()
                    // Prorating applies only when the tip was not already included (isTipIncluded
                    // != 1) and a surcharge exists.
                    if (transactionDetail.surChargeFee.getGreaterThanZero() && currentTransactionObj.isTipIncluded != 1){
                        // Prorate the surcharge over the parent's paid amount plus the tip
                        var surchargeProrated = false
                        if (MPCommonFunctions.enableCreditSurcharge ==  1) {
                            val ccSurchargeObject = currentTransactionObj.gtWayObject
                            var isCreditSurchargeEnable = ccSurchargeObject?.surCharge?.status
                            var enableCreditSurcharge = ((ccSurchargeObject != null) && (ccSurchargeObject.surCharge != null) && (isCreditSurchargeEnable != null) && (isCreditSurchargeEnable == 1))
                            if(enableCreditSurcharge){
                                var totalAmount: Double = 0.0
                                currentTransactionObj.parentObject?.transaction?.let {
                                    totalAmount += (it.paidAmount ?: 0.0)
                                }
                                totalAmount += amount

                                // The surcharge is prorated to the tip's share of parent paid
                                // amount plus tip. For example, a fee of 3.00 with parent paid
                                // 97.00 and tip 3.00 gives 3.00 / 100.00 * 3.00 = 0.09.
                                transactionDetail.surChargeFee = (((transactionDetail.surChargeFee ?: 0.0) / totalAmount) * amount).roundTo2Decimal().roundTo2Decimal()
                                // This flag stops the reward-pay branch below from prorating the
                                // already-prorated fee a second time.
                                surchargeProrated = true
                            }
                        }

                        if (!surchargeProrated && MPCommonFunctions.isRewardPayEnabled(currentTransactionObj.gtWayObject)) {
                            var totalAmount: Double = 0.0
                            currentTransactionObj.parentObject?.transaction?.let {
                                totalAmount += (it.paidAmount ?: 0.0)
                            }
                            totalAmount += amount

                            transactionDetail.surChargeFee = (((transactionDetail.surChargeFee ?: 0.0) / totalAmount) * amount).roundTo2Decimal().roundTo2Decimal()
                        }
                    } else {
                        if (MPCommonFunctions.enableCreditSurcharge == 1) {
                            val ccSurchargeObject = currentTransactionObj.gtWayObject
                            var isCreditSurchargeEnable = ccSurchargeObject?.surCharge?.status
                            var enableCreditSurcharge = ((ccSurchargeObject != null) && (ccSurchargeObject.surCharge != null) && (isCreditSurchargeEnable != null) && (isCreditSurchargeEnable == 1))
                            if (enableCreditSurcharge){
                                transactionDetail.surChargeFee = (currentTransactionObj.preTipSurcharge ?: 0.0).roundTo2Decimal()

                                // The pre-tip amount includes the tip surcharge, so the surcharge
                                // is split out. For example, 10.30 with 0.30 surcharge leaves
                                // 10.00.
                                transactionDetail.amount = (amount - (currentTransactionObj.preTipSurcharge ?: 0.0)).roundTo2Decimal()
                            } else {
                                MPCommonFunctions.isRewardPayEnabled(currentTransactionObj.gtWayObject)
                            }
                        } else {
                            MPCommonFunctions.isRewardPayEnabled(currentTransactionObj.gtWayObject)
                        }
                    }
                }
            }
        }else if(currentTransactionObj.transactionType == MPTransactionType.REFUND){
            // Every refund branch starts from the original surcharge; only the partial refund
            // rounds it.
            transactionDetail.surChargeFee = currentTransactionObj.preSurcharge
            if (currentTransactionObj.currentAction == MPTransactionAction.PARTIALREFUND){
                transactionDetail.surChargeFee = currentTransactionObj.preSurcharge?.roundTo2Decimal()
                // A partial refund stores the amount net of the original surcharge.
                transactionDetail.amount = ( (transactionDetail.amount ?: 0.0) - (currentTransactionObj.preSurcharge ?: 0.0)).roundTo2Decimal()

            } else if (currentTransactionObj.currentAction == MPTransactionAction.FULLREFUND
                && currentTransactionObj.parentObject?.transaction?.transactionID != null
                && MPPaymentManager.getTipTransactions(currentTransactionObj.currentPayment?.transactionList, currentTransactionObj.parentObject?.transaction?.transactionID!!) != null) {
                // The full refund excludes the surcharge and the tip together with the tip's
                // surcharge. For example, 113.30 - 3.00 - (10.00 + 0.30) = 100.00.
                val tipTransactionDetail = MPPaymentManager.getTipTransactions(currentTransactionObj.currentPayment?.transactionList, currentTransactionObj.parentObject?.transaction?.transactionID!!)
                var tipAmount = (tipTransactionDetail?.paidAmount ?: 0.0) + (tipTransactionDetail?.surChargeFee ?: 0.0)
                transactionDetail.amount = (currentTransactionObj.currentAmount - (currentTransactionObj.preSurcharge?.toDouble() ?: 0.0)) - tipAmount

            } else if (currentTransactionObj.currentAction == MPTransactionAction.FULLREFUND && (currentTransactionObj.preSurcharge != null)) {
                transactionDetail.amount = currentTransactionObj.currentAmount - currentTransactionObj.preSurcharge!!
            } else {
                transactionDetail.amount = currentTransactionObj.currentAmount
            }
        }else if(currentTransactionObj.transactionType == MPTransactionType.TIPREFUND){
            // A partial tip refund excludes the tip surcharge, while a full one takes the current
            // amount as is.
            if (currentTransactionObj.currentAction != MPTransactionAction.FULLREFUND) {

                transactionDetail.amount = (transactionDetail.amount ?: 0.0) - (currentTransactionObj.preTipSurcharge ?: 0.0)

            } else {
                transactionDetail.amount = currentTransactionObj.currentAmount
            }
            transactionDetail.surChargeFee = currentTransactionObj.preTipSurcharge
            // The cash reward charge of a tip refund comes from the parent transaction.
            transactionDetail.cashRewardCharge = currentTransactionObj.parentObject?.transaction?.cashRewardCharge

        }else if(currentTransactionObj.transactionType== MPTransactionType.VOID_BALANCE){

            transactionDetail.surChargeFee = currentTransactionObj.preSurcharge?.roundTo2Decimal()

            transactionDetail.amount = ( currentTransactionObj.currentAmount )

        }else if( currentTransactionObj.transactionType == MPTransactionType.VOID_BALANCE && currentTransactionObj.currentAction == MPTransactionAction.VOID_BALANCE ){
            transactionDetail.amount = currentTransactionObj.currentAmount
        }
        else {
            // Other transaction types add the tab amount to the parsed amount, with a missing
            // amount counted as 0.
            transactionDetail.amount = (transactionDetail.amount ?: 0.0) +  currentTransactionObj.tabAmount
        }

        // The entry method must be filled before the PAYMENT block, which tests it for "manual".
        if (transactionDetail.entryMethod.isNullOrEmpty()) {
            transactionDetail.entryMethod = currentTransactionObj.entryMethod
        }
        if (transactionDetail.entryModeBitmap.isNullOrEmpty()) {
            transactionDetail.entryModeBitmap = currentTransactionObj.entryModeBitmap
        }

        // Elvis binds tighter than the comparison, so this reads (preSurcharge ?: 0.0) > 0.0. That
        // makes preSurcharge non-null inside, so the !! on it here cannot throw.
        if (currentTransactionObj.currentAction == MPTransactionAction.PAYMENT && transactionDetail.surChargeFee.isNilOrZero() && (currentTransactionObj.preSurcharge ?: 0.0 > 0.0) ) {
            // The processor reported no surcharge, so the precomputed one and the tip are taken
            // off the gross amount. For example, 110.00 - 3.00 - 10.00 = 97.00.
            var netAmount = (transactionDetail.amount ?: 0.0) - currentTransactionObj.preSurcharge!!
            currentTransactionObj.preTipAmount?.let {
                var amount = it.toDouble()
                netAmount -= amount
                if (transactionDetail.entryMethod != "manual" && transactionDetail.responseTransType != "CAPTURE" && !currentTransactionObj.isFromResale) {
                    // Outside manual, CAPTURE and resale, the stored tip loses its own surcharge.
                    // For example, 10.30 - 0.30 = 10.00.
                    currentTransactionObj.preTipAmount = amount - (currentTransactionObj.preTipSurcharge ?: 0.0)
                }
            }
            transactionDetail.amount = netAmount
            transactionDetail.surChargeFee = currentTransactionObj.preSurcharge!!

        } else if (currentTransactionObj.currentAction == MPTransactionAction.PAYMENT && !currentTransactionObj.preTipAmount.isNilOrZero()) {
            // With surcharge on the processor, the reported fee is kept and only the tip leaves
            // the amount. Manual, CAPTURE and resale also drop the tip surcharge from the fee.
            if (MPCommonFunctions.enableSurchargeOnProcessor == 1 && !transactionDetail.surChargeFee.isNilOrZero()) {
                var surCharge = transactionDetail.surChargeFee ?: 0.0
                var amount = transactionDetail.amount ?: 0.0
                currentTransactionObj.preTipAmount?.let {
                    amount = amount - it.toDouble()
                }
                if (transactionDetail.entryMethod == "manual" || transactionDetail.responseTransType == "CAPTURE" || currentTransactionObj.isFromResale) {
                    surCharge -= (currentTransactionObj.preTipSurcharge?.toDouble() ?: 0.0)
                }
                transactionDetail.surChargeFee = surCharge
                transactionDetail.amount = amount
            } else {
                var surcharge = currentTransactionObj.preSurcharge ?: 0.0
                var amount = (transactionDetail.amount ?: 0.0) - surcharge
                currentTransactionObj.preTipAmount?.let {
                    amount = amount - it.toDouble()
                    amount = amount - (currentTransactionObj.preTipSurcharge ?: 0.0)

                    if ((transactionDetail.surChargeFee ?: 0.0) > 0.0) {
                        transactionDetail.surChargeFee = currentTransactionObj.preSurcharge
                    }
                }
                // Manual, CAPTURE and resale discard the result above, keeping the surcharge
                // inside the amount and removing only the tip.
                if (transactionDetail.entryMethod == "manual" || transactionDetail.responseTransType == "CAPTURE" || currentTransactionObj.isFromResale) {
                    amount = transactionDetail.amount ?: 0.0
                    currentTransactionObj.preTipAmount?.let {
                        amount -= (it.toDouble())

                    }
                }
                transactionDetail.surChargeFee = surcharge
                transactionDetail.amount = amount
            }

        } else if (currentTransactionObj.currentAction == MPTransactionAction.PAYMENT && MPCommonFunctions.enableSurchargeOnProcessor == 1) {
            var surCharge = transactionDetail.surChargeFee ?: 0.0
            var amount = transactionDetail.amount

            transactionDetail.amount = amount
            transactionDetail.surChargeFee = surCharge
        } else if (currentTransactionObj.currentAction == MPTransactionAction.PAYMENT) {
            var surcharge = currentTransactionObj.preSurcharge ?: 0.0
            var amount = (transactionDetail.amount ?: 0.0) - surcharge

            // Manual, CAPTURE and resale keep the gross amount, while the surcharge is still
            // recorded separately.
            if (transactionDetail.entryMethod == "manual" || transactionDetail.responseTransType == "CAPTURE" || currentTransactionObj.isFromResale) {
                amount = transactionDetail.amount ?: 0.0
            }
            transactionDetail.amount = amount
            transactionDetail.surChargeFee = surcharge
        }

        // RETURN runs after the PAYMENT block, so its amount and surcharge replace anything set
        // there.
        if (currentTransactionObj.transactionType == MPTransactionType.RETURN)
        {
            transactionDetail.surChargeFee = currentTransactionObj.preSurcharge
            transactionDetail.amount = currentTransactionObj.currentAmount - (currentTransactionObj.preSurcharge ?: 0.0)
        }

        // This write-back must come after every adjustment above, so that the transaction object
        // carries the final net amount.
        currentTransactionObj.currentAmount = transactionDetail.amount ?: 0.0
        currentTransactionObj.actualPaidAmount = transactionDetail.amount ?: 0.0
        showLogs("transDetaildd", transactionDetail.amount.toString())

        val txnDetail =
            CouchbaseDBHelper.getTransactionDetailForTransID(currentTransactionObj.originalTransDID, currentTransactionObj.currentOrder!!.locationID)
        var prevTransDetail: CBTransactionDetail? = null
        // Card fields come from the stored detail of the original transaction first, then from the
        // parent's detail, and only then from cardDetail.
        if ((!currentTransactionObj.originalTransDID.isNullOrEmpty()) && (txnDetail != null)) {
            prevTransDetail = txnDetail
        } else {

            if (currentTransactionObj.parentObject?.transactionDetail != null) {
                prevTransDetail = currentTransactionObj.parentObject?.transactionDetail
            }
        }

        if (prevTransDetail != null) {
            if (transactionDetail.account.isNullOrEmpty()) {
                transactionDetail.account = prevTransDetail.account
            }
            if (transactionDetail.authCode.isNullOrEmpty()) {
                transactionDetail.authCode = prevTransDetail.authCode
            }
            if (transactionDetail.cardHolderName.isNullOrEmpty()) {
                transactionDetail.cardHolderName = prevTransDetail.cardHolderName
            }
            if (transactionDetail.cardType.isNullOrEmpty()) {
                transactionDetail.cardType = prevTransDetail.cardType
            }
            if (transactionDetail.maskedCardNumber.isNullOrEmpty()) {
                transactionDetail.maskedCardNumber = prevTransDetail.maskedCardNumber
            }
            // merchantID, tokenExpiry and entryModeBitmap are refilled only when they are an empty
            // string, never when null.
            if (transactionDetail.merchantID?.isEmpty() == true) {
                transactionDetail.merchantID = prevTransDetail.merchantID
            }
            if (transactionDetail.token.isNullOrEmpty()) {
                transactionDetail.token = prevTransDetail.token
            }
            if (transactionDetail.tokenExpiry?.isEmpty() == true) {
                transactionDetail.tokenExpiry = prevTransDetail.tokenExpiry
            }
            if (transactionDetail.entryMethod.isNullOrEmpty()) {
                transactionDetail.entryMethod = prevTransDetail.entryMethod
            }
            if (transactionDetail.entryModeBitmap?.isEmpty() == true) {
                transactionDetail.entryModeBitmap = prevTransDetail.entryModeBitmap
            }

            if (transactionDetail.giftBalance.isNilOrZero()) {
                transactionDetail.giftBalance = prevTransDetail.giftBalance
            }
            if (transactionDetail.cardExpDate.isNullOrEmpty()) {
                transactionDetail.cardExpDate = prevTransDetail.cardExpDate
                // expDate is kept equal to cardExpDate whenever the latter is filled here.
                transactionDetail.expDate = transactionDetail.cardExpDate
            }
        }else {
            val cardDetailObject = currentTransactionObj.cardDetail
            if(cardDetailObject != null){
                if (transactionDetail.cardExpDate.isNullOrEmpty()) {
                    transactionDetail.cardExpDate = cardDetailObject.cardExpDate
                    transactionDetail.expDate = cardDetailObject.cardExpDate
                }
                if (transactionDetail.cardType.isNullOrEmpty()) {
                    transactionDetail.cardType = cardDetailObject.cardType
                }
                if (transactionDetail.token.isNullOrEmpty()) {
                    transactionDetail.token = cardDetailObject.token
                }
                if (transactionDetail.cardHolderName.isNullOrEmpty()) {
                    transactionDetail.cardHolderName = cardDetailObject.holderName
                }
                if (transactionDetail.maskedCardNumber.isNullOrEmpty()) {
                    // Only the last four digits are available from cardDetail, so they stand in
                    // for the masked number.
                    transactionDetail.maskedCardNumber = cardDetailObject.lastFour
                }
            }
        }

        return Pair(currentTransactionObj, transactionDetail)
    }
}
