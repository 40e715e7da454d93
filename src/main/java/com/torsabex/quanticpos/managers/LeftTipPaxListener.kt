/*
 * Handles the PAX terminal's callbacks for a tip added to a card transaction that has already been
 * paid. When the tip is approved, it builds a parent MPTransactionObject from the original payment
 * and transaction, and a tip object linked to that parent through parentObject. MPPaymentManager
 * then turns the tip object into a gateway object and a transaction document, and passes that
 * document on to the TipPromptListener. Responses are logged only when a request log was supplied,
 * and errors are reported through the listener.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.datamodels.MPTipDM
import com.pax.poslink.BatchResponse
import com.pax.poslink.PaymentResponse

class LeftTipPaxListener(private val reqLog: HashMap<String, Any>?,
                         private val tipDM: MPTipDM,
                         private val transDetail: CBTransactionDetail,
                         private val olderTipExists: Boolean,
                         private val payRequest: MPPaymentRequestObject,
                         private val updatedOrder: CBOrder?,
                         private val cbTransaction: CBTransaction,
                         private val listener: TipPromptListener) : PaxGatewayListener {

    /**
     * The raw response is logged against reqLog; without a request log this callback does nothing.
     */
    override fun onPaymentResponse(response: Any?) {
        if (reqLog != null) MPDeviceLogManager.createTransactionResponseLoging(response, reqLog)
    }

    override fun onPaxPaymentApproved(response: Any) {

        // Update transaction detail for Tip
        val pTransaction = MPTransactionObject()
        // pTransaction describes the original payment, and tipObject describes the tip that is
        // stacked on top of it.
        val tipObject = MPTransactionObject()
        tipObject.forceTip = tipDM.isForceTip
        tipObject.ccTerminalModel = transDetail.ccTerminalModel ?: ""
        tipObject.ccTerminalType = transDetail.ccTerminalType ?: ""
        // With no earlier tip, the tip is added; otherwise the existing tip is edited.
        if (!olderTipExists) {
            tipObject.currentAction = MPTransactionAction.TIPADD
        } else {
            tipObject.currentAction = MPTransactionAction.TIPEDIT
        }
        pTransaction.currentPayment = payRequest.payment
        pTransaction.currentOrder = updatedOrder
        pTransaction.noTip = payRequest.isNoTip
        // The gateway is matched case-insensitively on rawValue, so "pax" and "PAX" both match;
        // any unmatched name becomes NONE.
        pTransaction.gateway = MPPaymentGateway.values().firstOrNull { it.rawValue.toUpper() == cbTransaction.gateWay.toUpper() }
                ?: MPPaymentGateway.NONE
        pTransaction.transaction = cbTransaction
        pTransaction.transactionDetail = transDetail
        pTransaction.actualPaidAmount = transDetail.amount ?: 0.0
        pTransaction.paymentType = cbTransaction.paymentType
        pTransaction.currentAmount = cbTransaction.actualPaidAmount ?: 0.0
        pTransaction.referenceNumber = cbTransaction.referenceNumber
        tipObject.parentObject = pTransaction
        tipObject.paymentType = pTransaction.paymentType
        // The tip object's current and paid amounts both take the pre-tip amount, or 0.0 when that
        // amount is missing.
        tipObject.currentAmount = payRequest.preTipAmount ?: 0.0
        tipObject.actualPaidAmount = payRequest.preTipAmount ?: 0.0
        tipObject.transactionType = MPTransactionType.TIPADD
        tipObject.preTipAmount = payRequest.preTipAmount
        tipObject.preTipSurcharge = payRequest.tipSurCharge
        tipObject.responseObject = response
        tipObject.gateway = pTransaction.gateway
        tipObject.checkID = payRequest.payment?.checkID ?: ""
        tipObject.noTip = pTransaction.isNoTip
        tipObject.currentOrder = pTransaction.currentOrder
        tipObject.currentPayment = pTransaction.currentPayment
        tipObject.referenceNumber = pTransaction.referenceNumber
        // The same gateway object is stored on both the tip and its parent, so both refer to one
        // gateway record.
        val gateWayDoc = MPPaymentManager.getTransactionGatewayObjectFromModel(model = tipObject)
        tipObject.gtWayObject = gateWayDoc
        pTransaction.gtWayObject = gateWayDoc
        // The tip is marked as an adjustment only when the request did not come from the
        // tip-adjust-after-payment flow.
        if (payRequest.isFromTipAdjustAfterPayment) {
            tipObject.tipAdjust = false
        } else {
            tipObject.tipAdjust = true
        }
        val tipTransactionDM = MPPaymentManager.createATransactionDocument(transObject = tipObject)
        // payRequest.ctx is force-unwrapped, so a request without a context throws here before the
        // listener is called.
        MPPaymentManager.handleCallbackAfterTipAddPayment(ctx = payRequest.ctx!!, model = tipTransactionDM, tipListener = listener)
    }

    override fun onPaxCancelled() {
        // A cancel removes the current order only in a quick-charge flow; otherwise the order is
        // left as it is.
        if (MPAddOrderManager.getAddItemModel()?.isQuickCharge == true)
            MPAddOrderManager.removeCurrentOrder()
    }

    /**
     * Batch errors and communication errors both reach the listener as a plain onError, without
     * the response.
     */
    override fun onError(response: BatchResponse?) {
        listener.onError()
    }

    override fun onCommError(response: PaymentResponse) {
        listener.onError()
    }
}
