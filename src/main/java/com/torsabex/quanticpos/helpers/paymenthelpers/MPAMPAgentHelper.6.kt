package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail

object MPAMPAgentHelper {

    /**
     * Strips tips and surcharges from the parsed response so detail.amount holds the base amount.
     * Returns (transaction object, detail), the reverse of the order parseAMPCCResponse gives.
     */
    fun getTransactionDetailFromAMPResponse(transObj: MPTransactionObject, transDet: CBTransactionDetail): Pair<MPTransactionObject, CBTransactionDetail> {
        // Parse response
        val transResult = parseAMPCCResponse(transDet, transObj.responseObject as? HashMap<String, Any>, transObj)
        val detail = transResult.first; val transObject = transResult.second
        when {
            transObject.transactionType == MPTransactionType.TIPADD -> {    // TIP ADD
                detail.cashRewardCharge = transObject.tipCashCharge
                if (transObject.preTipAmount != null) {
                    detail.amount = transObject.preTipAmount
                    // Prorates the processor surcharge so only the tip's share stays. Example:
                    // paid 100, tip 20, surcharge 3.60 gives 3.60 / 120 = 0.03, and 0.03 * 20 =
                    // 0.60.
                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                        if (!detail.surChargeFee.isNilOrZero() && detail.surChargeFee!! > 0) {
                            if ((transObject.parentObject?.transaction?.paidAmount?:0.0) > 0) {
                                val totalBillAmount = (transObject.parentObject?.transaction?.paidAmount?:0.0) + transObject.preTipAmount!!
                                val percenatge = detail.surChargeFee!! / totalBillAmount
                                detail.surChargeFee = (percenatge * transObject.preTipAmount!!).roundTo2Decimal()
                            }
                        }
                    } else {
                        // With processor surcharging off, the tip surcharge recorded before the
                        // request is used as is, even when null.
                        detail.surChargeFee = transObject.preTipSurcharge
                    }
                } else {
                    // With no pre-tip amount, the tip is the response amount minus the parent's
                    // paid amount. Example: 120 - 100 = 20.
                    detail.amount = if (!detail.surChargeFee.isNilOrZero() && detail.surChargeFee!! > 0) ((detail.amount?:0.0) - (transObject.parentObject!!.transaction!!.paidAmount?:0.0)).roundTo2Decimal() else (detail.amount?:0.0) - (transObject.parentObject?.transaction?.paidAmount?:0.0)
                }
            }
            transObject.transactionType == MPTransactionType.REFUND -> {   // REFUND
                detail.surChargeFee = transObject.preSurcharge
                if (transObject.currentAction == MPTransactionAction.PARTIALREFUND) {
                    detail.surChargeFee = transObject.preSurcharge?.roundTo2Decimal()
                    // A partial refund's response amount includes the surcharge, so the surcharge
                    // is taken out to leave the base refund.
                    detail.amount = (detail.amount?:0.0).minus(transObject.preSurcharge?:0.0).roundTo2Decimal()
                } else if (transObject.currentAction == MPTransactionAction.FULLREFUND && transObject.parentObject?.transaction?.transactionID != null &&
                        MPPaymentManager.getTipTransactions(transObject.currentPayment?.transactionList, transObject.parentObject?.transaction?.transactionID!!) != null) {
                    val tipTransactions = MPPaymentManager.getTipTransactions(transObject.currentPayment?.transactionList, transObject.parentObject?.transaction?.transactionID!!)
                    // Tip paid plus tip surcharge. Example: currentAmount 125, preSurcharge 3,
                    // tips 20 + 2 gives an amount of 100.
                    val totalTipAmount = (tipTransactions?.paidAmount ?: 0.0) + (tipTransactions?.surChargeFee ?: 0.0)
                    detail.amount = transObject.currentAmount.minus(transObject.preSurcharge?:0.0).minus(totalTipAmount)
                } else if (transObject.currentAction == MPTransactionAction.FULLREFUND && transObject.preSurcharge != null) {
                    detail.amount = transObject.currentAmount.minus(transObject.preSurcharge!!)
                } else {
                    detail.amount = transObject.currentAmount
                }
            }
            transObject.transactionType == MPTransactionType.TIPREFUND -> {   // TIP REFUND
                // A full tip refund takes the requested amount. Otherwise the tip surcharge is
                // taken out of the response amount.
                detail.amount = if (transObject.currentAction == MPTransactionAction.FULLREFUND) transObject.currentAmount else (detail.amount?:0.0).minus(transObject.preTipSurcharge?:0.0)
                detail.surChargeFee = transObject.preTipSurcharge
                detail.cashRewardCharge = transObject.parentObject?.transaction?.cashRewardCharge
            }
            transObject.transactionType == MPTransactionType.VOID_BALANCE -> {  // VOID BALANCE
                detail.surChargeFee = transObject.preSurcharge?.roundTo2Decimal()
                detail.amount = transObject.currentAmount
            }
            (transObject.transactionType == MPTransactionType.VOID_BALANCE && transObject.currentAction == MPTransactionAction.VOID_BALANCE) -> { // VOID BALANCE
                detail.amount = transObject.currentAmount
            }
            else -> {   // Other transaction types: add the tab amount
                // Any type not matched above adds tabAmount onto the response amount.
                detail.amount = (detail.amount?:0.0) + transObject.tabAmount
            }
        }
        // Values from the response win. The transaction object only fills blanks.
        if (detail.entryMethod.isNullOrEmpty()) detail.entryMethod = transObject.entryMethod
        if (detail.entryModeBitmap.isNullOrEmpty()) detail.entryModeBitmap = transObject.entryModeBitmap

        if (transObject.currentAction == MPTransactionAction.PAYMENT) {
            if ((MPCommonFunctions.enableCreditSurcharge == 1 || transObject.gtWayObject?.enableTipWindow == 1 || !transObject.preTipAmount.isNilOrZero()) &&
                    (!transObject.preTipAmount.isNilOrZero() || !transObject.preSurcharge.isNilOrZero() || transObject.isNoTip)) {
                // Leaves the base sale. Example: 125 - 3 surcharge - 2 tip surcharge - 20 tip =
                // 100.
                detail.amount = (detail.amount?:0.0) - (transObject.preSurcharge?:0.0) - (transObject.preTipSurcharge?:0.0)
                if (transObject.preTipAmount != null) detail.amount = detail.amount?.minus(transObject.preTipAmount!!)
                detail.surChargeFee = transObject.preSurcharge ?: 0.0
            } else if ((transObject.preSurcharge ?: 0.0) > 0) {
                var amountWithoutTip = detail.amount ?: 0.0
                if (transObject.preTipAmount != null) {
                    amountWithoutTip -= transObject.preTipAmount!!
                    if ((detail.surChargeFee ?: 0.0) > 0) {
                        // The tip's share of the response surcharge, measured against the amount
                        // before the tip is removed. Example: 3.60 / 120 * 20 = 0.60.
                        val tipSurcharge = ((detail.surChargeFee!! / (detail.amount ?: 0.0)) * transObject.preTipAmount!!).roundTo2Decimal()
                        detail.surChargeFee = ((detail.surChargeFee?:0.0) - tipSurcharge).roundTo2Decimal()
                    }
                }
                detail.amount = (amountWithoutTip - (transObject.preSurcharge ?: 0.0)).roundTo2Decimal()
                // The recorded pre-request surcharge always replaces the fee worked out above.
                detail.surChargeFee = transObject.preSurcharge ?: 0.0
            }
        }
        // Runs after the payment adjustment, so for a return the amount is always currentAmount
        // minus preSurcharge.
        if (transObject.transactionType == MPTransactionType.RETURN) {
            detail.surChargeFee = transObject.preSurcharge
            detail.amount = transObject.currentAmount.minus(transObject.preSurcharge?:0.0)
        }
        // Keeps the object's amounts in step with the net detail amount. A null amount becomes 0.
        transObject.currentAmount = detail.amount ?: 0.0
        transObject.actualPaidAmount = detail.amount ?: 0.0
        // Throws if currentOrder is null. The stored original detail is used only when
        // originalTransDID is non-empty and found. Otherwise the parent's detail is used.
        val originalTransDet = CouchbaseDBHelper.getTransactionDetailForTransID(transObject.originalTransDID, transObject.currentOrder!!.locationID)
        val transDet = if (transObject.originalTransDID.isNotEmpty() && originalTransDet != null) originalTransDet else if (transObject.parentObject?.transactionDetail != null) transObject.parentObject?.transactionDetail else null

        // Card and token fields are copied only where the response left them blank or zero.
        transDet?.let { tDet ->
            if (detail.account.isNullOrEmpty()) detail.account = tDet.account
            if (detail.authCode.isNullOrEmpty()) detail.authCode = tDet.authCode
            if (detail.cardHolderName.isNullOrEmpty()) detail.cardHolderName = tDet.cardHolderName
            if (detail.cardType.isNullOrEmpty()) detail.cardType = tDet.cardType
            if (detail.maskedCardNumber.isNullOrEmpty()) detail.maskedCardNumber = tDet.maskedCardNumber
            if (detail.merchantID.isNullOrEmpty()) detail.merchantID = tDet.merchantID
            if (detail.token.isNullOrEmpty()) detail.token = tDet.token
            if (detail.tokenExpiry.isNullOrEmpty()) detail.tokenExpiry = tDet.tokenExpiry
            if (detail.entryMethod.isNullOrEmpty()) detail.entryMethod = tDet.entryMethod
            if (detail.entryModeBitmap.isNullOrEmpty()) detail.entryModeBitmap = tDet.entryModeBitmap
            if (detail.giftBalance.isNilOrZero()) detail.giftBalance = tDet.giftBalance
            // expDate always mirrors cardExpDate when it is back-filled.
            if (detail.cardExpDate.isNullOrEmpty()) { detail.cardExpDate = tDet.cardExpDate; detail.expDate = detail.cardExpDate }
        }
        return Pair(transObject, detail)
    }

    // Perform refund code to refund a transaction
    fun performAMPRefundRequest(model: MPTransactionObject, completion: (isSuccess: Boolean, message: String, model: MPTransactionObject) -> Unit) {
        // The loader is hidden on every path before completion runs.
        QMessage.showLoader(localizedString(R.string.processing_refund))
        doCodeToRefundATransaction(model) { response, error ->
            QMessage.hideLoader()
            if (error == null) {
                // A response that is not a map counts as a failure with an empty message.
                val dict = response as? HashMap<String, Any>
                if (dict != null) {
                    MPExecutionManager.createAMPTransactionDocument(dict, model, completion)
                } else {
                    completion(false, "", model)
                }
            } else {
                // The error is shown here, so completion gets an empty message.
                MPDialogManager.showSmallMessageDialog(message = toCapsWords(error.displayMessage) ?: "")
                // Invoke callback completion block
                completion(false, "", model)
            }
        }
    }
}
