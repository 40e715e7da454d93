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

/**
 * Handles the terminal result of a tip added to an existing card payment, building a tip
 * transaction whose parent mirrors that original transaction.
 */
class LeftTipPaxListener(private val reqLog: HashMap<String, Any>?,
                         private val tipDM: MPTipDM,
                         private val transDetail: CBTransactionDetail,
                         private val olderTipExists: Boolean,
                         private val payRequest: MPPaymentRequestObject,
                         private val updatedOrder: CBOrder?,
                         private val cbTransaction: CBTransaction,
                         private val listener: TipPromptListener) : PaxGatewayListener {

    override fun onPaymentResponse(response: Any) {
        // Responses are logged only when a request log was given.
        if (reqLog != null) MPDeviceLogManager.createTransactionResponseLoging(response, reqLog)
    }

    override fun onPaxPaymentApproved(response: Any) {

        // Update transaction detail for Tip
        val pTransaction = MPTransactionObject()
        val tipObject = MPTransactionObject()
        tipObject.setForceTip(tipDM.isForceTip)
        tipObject.setCcTerminalModel(transDetail.ccTerminalModel ?: "")
        tipObject.setCcTerminalType(transDetail.ccTerminalType ?: "")
        // TIPEDIT replaces an earlier tip; the transaction type below stays TIPADD either way.
        if (!olderTipExists) {
            tipObject.setCurrentAction(MPTransactionAction.TIPADD)
        } else {
            tipObject.setCurrentAction(MPTransactionAction.TIPEDIT)
        }
        pTransaction.setCurrentPayment(payRequest.payment)
        pTransaction.setCurrentOrder(updatedOrder)
        pTransaction.setNoTip(payRequest.isNoTip())
        // Gateway name is matched ignoring case; an unknown name falls back to NONE.
        pTransaction.setGateway(MPPaymentGateway.values().firstOrNull { it.rawValue.toUpper() == cbTransaction.gateWay.toUpper() }
                ?: MPPaymentGateway.NONE)
        pTransaction.setTransaction(cbTransaction)
        pTransaction.setTransactionDetail(transDetail)
        pTransaction.setActualPaidAmount(transDetail.amount ?: 0.0)
        pTransaction.setPaymentType(cbTransaction.paymentType)
        pTransaction.setCurrentAmount(cbTransaction.actualPaidAmount ?: 0.0)
        pTransaction.setReferenceNumber(cbTransaction.referenceNumber)
        tipObject.setParentObject(pTransaction)
        tipObject.setPaymentType(pTransaction.getPaymentType())
        // Both tip amounts use the pre-tip amount, 0.0 when it is absent.
        tipObject.setCurrentAmount(payRequest.getPreTipAmount() ?: 0.0)
        tipObject.setActualPaidAmount(payRequest.getPreTipAmount() ?: 0.0)
        tipObject.setTransactionType(MPTransactionType.TIPADD)
        tipObject.setPreTipAmount(payRequest.getPreTipAmount())
        tipObject.setPreTipSurcharge(payRequest.getTipSurCharge())
        tipObject.setResponseObject(response)
        tipObject.setGateway(pTransaction.getGateway())
        tipObject.setCheckID(payRequest.payment?.checkID ?: "")
        tipObject.setNoTip(pTransaction.isNoTip())
        tipObject.setCurrentOrder(pTransaction.getCurrentOrder())
        tipObject.setCurrentPayment(pTransaction.getCurrentPayment())
        tipObject.setReferenceNumber(pTransaction.getReferenceNumber())
        // Built from tipObject, so it must follow the setters above; both objects share the same
        // document.
        val gateWayDoc = MPPaymentManager.getTransactionGatewayObjectFromModel(model = tipObject)
        tipObject.setGtWayObject(gateWayDoc)
        pTransaction.setGtWayObject(gateWayDoc)
        // Tip adjust is the inverse of isFromTipAdjustAfterPayment.
        if (payRequest.isFromTipAdjustAfterPayment) {
            tipObject.setTipAdjust(false)
        } else {
            tipObject.setTipAdjust(true)
        }
        val tipTransactionDM = MPPaymentManager.createATransactionDocument(document = tipObject)
        // Throws if payRequest.ctx is null.
        MPPaymentManager.handleCallbackAfterTipAddPayment(ctx = payRequest.ctx!!, tipTransactionDM = tipTransactionDM, listener = listener)
    }

    override fun onPaxCancelled() {
        // On cancel only a quick-charge order is removed; the listener is not told.
        if (MPAddOrderManager.getAddItemModel()?.isQuickCharge() == true)
            MPAddOrderManager.removeCurrentOrder()
    }

    override fun onError(response: BatchResponse) {
        // Batch errors reach the listener as a bare error, without the response.
        listener.onError()
    }

    override fun onCommError(response: PaymentResponse) {

    }
}
