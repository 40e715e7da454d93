package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject

// Builds the transaction document from a Dejavoo response and hands it on to the payment flow.
object MPDejavooHelper {
    private fun createDejavooTransactionDocument(
        ctx: Context,
        transactionModel: MPTransactionObject?,
        resp: HashMap<String, Any?>,
        originalTransID: String?
    ) {
        val apiResponse = resp["apiResponse"]

        if (transactionModel != null) {
            var transactionObject: MPTransactionObject? = null
            val paymentRequestObj = resp["requestModel"] as? MPPaymentRequestObject
            if (paymentRequestObj != null) {
                transactionModel.preTipAmount = paymentRequestObj.preTipAmount
                transactionModel.preSurcharge = paymentRequestObj.surChargeAmount
                transactionModel.preTipSurcharge = paymentRequestObj.tipSurCharge
                transactionModel.charityRoundUp = paymentRequestObj.charityRoundUp
                transactionModel.charitySurcharge = paymentRequestObj.charitySurcharge
                // Round-up counts as allowed only when strictly positive. A null round-up is
                // treated as 0.0, so 0.0 and null both give false.
                transactionModel.isCharityRoundUpAllowed =
                    (paymentRequestObj.charityRoundUp ?: 0.0) > 0.0
                transactionModel.isNoTip = paymentRequestObj.isNoTip
                transactionModel.cardDetail = paymentRequestObj.cbCardDetail
                // Take over the request's gateway when it differs from the transaction's
                if (paymentRequestObj.gateway?.gatewayID != transactionModel.gtWayObject?.gatewayID && paymentRequestObj.gateway != null) {
                    transactionModel.gtWayObject = paymentRequestObj.gateway
                    // The parent carries the same gateway, keeping parent and child in step.
                    transactionModel.parentObject?.gtWayObject = paymentRequestObj.gateway
                }
            }

            // requestModel holds a single value, so at most one of the two copy blocks runs:
            // either the payment-request fields or the transaction-object fields.
            if (resp["requestModel"] is MPTransactionObject) {
                transactionObject = resp["requestModel"] as? MPTransactionObject
            }

            if (transactionObject != null) {
                transactionModel.preTipAmount = transactionObject.preTipAmount
                transactionModel.preSurcharge = transactionObject.preSurcharge
                transactionModel.preTipSurcharge = transactionObject.preTipSurcharge
                transactionModel.isNoTip = transactionObject.isNoTip
            }
            // An empty payment type defaults to credit card. Any other non-empty type, such as
            // cash, is kept unchanged.
            transactionModel.paymentType =
                if (transactionModel.paymentType.isEmpty() || transactionModel.paymentType == MPOrderPayType.CREDIT_CARD.rawValue) {
                    MPOrderPayType.CREDIT_CARD.rawValue
                } else {
                    transactionModel.paymentType
                }

            transactionModel.gateway = MPPaymentGateway.DEJAVOO
            transactionModel.tabAmount = 0.0
            transactionModel.responseObject = apiResponse
            transactionModel.currentAction = MPTransactionAction.PAYMENT
            transactionModel.originalTransDID = originalTransID
            // Every field above must be set before the document is built from this model.
            val document = MPPaymentManager.createATransactionDocument(transactionModel)
            MPPaymentManager.setPaymentObject(document.currentPayment)
            MPPaymentManager.handleCallBackAfterPayment(ctx, document)
        } else {
            // With no transaction model, the held restock items are released, and the map is
            // cleared so a later call cannot restock them twice.
            val dictReStock = MPPaymentManager.dictReStock
            if (dictReStock != null) {
                MPAddOrderManager.markQuantityReStockWithItemID(dictReStock)
            }
            MPPaymentManager.dictReStock = null
        }
        // Runs on both branches, so the loader always closes.
        QMessage.hideLoader()
    }
}
