package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPRewardTransType
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPGiftCardManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.datamodels.MPPayModel

object MPAMPAgentHelper {
    private fun createAmpAuthRequestCallback(
        requestModel: MPPaymentRequestObject,
        context: Context,
        transactionObject: MPTransactionObject,
        response: Any?,
        error: MPError?
    ) {
        // An error takes precedence, so the response is inspected only when no error came back.
        if (error == null) {
            if (response != null) {
                var dictAPIResponse: HashMap<String, Any?>
                // Only SALE and the two gift card actions act on the response; any other action is
                // ignored.
                when (requestModel.currentAction) {
                    MPSaleScreenAction.SALE -> {
                        // The raw response and the request model travel together under the keys
                        // "apiResponse" and "requestModel".
                        dictAPIResponse = hashMapOf(
                            "apiResponse" to response,
                            "requestModel" to requestModel
                        )

                        createAmpTransactionDocument(
                            context,
                            transactionObject,
                            dictAPIResponse,
                            originalTransID = requestModel.originalTransID
                        )
                    }

                    MPSaleScreenAction.SALE_GIFT_CARD_ISSUE -> {
                        val amount = transactionObject.currentAmount

                        MPGiftCardManager.issueGiftCard(
                            context,
                            MPAddItemModel().apply {
                                // The local amount is copied from the transaction first, so inside
                                // apply the right-hand side cannot resolve to the model's own
                                // amount.
                                this.amount = amount
                            }) { print, error ->
                            print?.let { pPrint->
                                when (pPrint.status) {
                                    -1 -> {// in case print error
                                        // A status of -1 voids the transaction instead of
                                        // recording it; every other status records it as paid.
                                        doCodeToVoidATransaction(transactionObject) { sender, voidError ->
                                            MPPaymentManager.handleCallbackAfterVoid(context)
                                            // This check reads currentOrder, so it has to stay
                                            // before removeCurrentOrder.
                                            if (MPAddOrderManager.currentOrder?.closeType == MPPaidOrderMark.VOIDED.rawValue) {
                                                MPDialogManager.showSmallMessageDialog(displayMessage = "Order Voided")
                                            }
                                            MPAddOrderManager.removeCurrentOrder()
                                            // The loader is hidden only after the void callback
                                            // and the order cleanup have run.
                                            QMessage.hideLoader()
                                        }
                                    }
                                    else -> {
                                        val tObj =
                                            MPPaymentManager.createATransactionDocument(transactionObject)
                                        MPPaymentManager.handleCallBackAfterPayment(
                                            context,
                                            tObj
                                        )
                                    }
                                }
                            }

                        }
                    }

                    MPSaleScreenAction.SALE_GIFT_CARD_RELOAD -> {
                        val amount = transactionObject.currentAmount

                        MPGiftCardManager.reloadGiftCard(
                            context,
                            MPAddItemModel().apply {
                                this.amount = amount
                            }
                        ) { dtGift, Error ->
                            dtGift?.let { ptGift ->
                                when (ptGift.status) {
                                    -1 -> {// in case reload error
                                        doCodeToVoidATransaction(transactionObject) { sender, voidError ->
                                            MPPaymentManager.handleCallbackAfterVoid(context)
                                            // This check reads currentOrder, so it has to stay
                                            // before removeCurrentOrder.
                                            if (MPAddOrderManager.currentOrder?.closeType == MPPaidOrderMark.VOIDED.rawValue) {
                                                MPDialogManager.showSmallMessageDialog(displayMessage = "Order Voided")
                                            }
                                            MPAddOrderManager.removeCurrentOrder()
                                            QMessage.hideLoader()
                                        }
                                    }
                                    else -> {
                                        val tObj =
                                            MPPaymentManager.createATransactionDocument(transactionObject)
                                        MPPaymentManager.handleCallBackAfterPayment(
                                            context,
                                            tObj
                                        )
                                    }
                                }
                            }

                        }
                    }
                    else -> {}
                }
            } else {
                val dictReStock = MPPaymentManager.dictReStock
                MPPaymentManager.dictReStock = null
            }
        } else {
            // On failure the entered amount is zeroed and the pay screen refreshed before the
            // message is shown, so the failed tender does not stay on screen.
            MPPaymentManager.enteredAmount = 0.0
            MPPaymentManager.refreshPayScreenTenderedAmount()

            MPDialogManager.showSmallMessageDialog(displayMessage = error.displayMessage)

            // Quantities held for this payment are restocked only on the error path.
            MPPaymentManager.dictReStock?.let {
                MPAddOrderManager.markQuantityReStockWithItemID(dictReStock = it)
            }
            // Clearing the map afterwards means a later payment cannot restock the same items
            // again.
            MPPaymentManager.dictReStock = null
        }
    }

    /**
     * The transaction object is filled from the current order, payment and gateway state before
     * any document is created from it.
     */
    private fun handleAMPSaleResponse(payModel: MPPayModel, mpTransactionObject: MPTransactionObject) {
        with(mpTransactionObject) {
            currentOrder = MPAddOrderManager.currentOrder
            currentPayment = MPPaymentManager.paymentObject
            // A missing check ID becomes an empty string.
            checkID = MPAddOrderManager.currentCheckID ?: ""
            currentAction = MPTransactionAction.PAYMENT
            transactionType = MPTransactionType.PAY
            // The payment type is derived from the tender type on the pay model.
            paymentType = MPPaxHelperManager.getPaymentTypeByTenderType(payModel.tenderType)

            gateway = MPPaymentGateway.AMP
            // The gateway object and its ID both come from the credit gateway, so if that gateway
            // is null, gatewayID is null as well.
            gtWayObject = MPPaymentGatewayManager.creditPaymentGateway
            gatewayID = MPPaymentGatewayManager.creditPaymentGateway?.gatewayID
            // The surcharge, tip and no-tip values are copied from the pay model onto the
            // transaction.
            preSurcharge = payModel.surcharge
            preTipAmount = payModel.tipAmount
            noTip = payModel.isNoTip
            preTipSurcharge = payModel.tipSurcharge
            transType = MPRewardTransType.SALE
        }

        val responseObject = mpTransactionObject.responseObject
        val surcharge = payModel.surcharge

        // This throws if the pay model has no context, and by then the transaction object has
        // already been filled.
        val ctx = payModel.ctx!!

        when (payModel.currentAction) {
            // A plain sale is recorded at once, with no gift card step.
            MPSaleScreenAction.SALE -> {
                val tObj = MPPaymentManager.createATransactionDocument(mpTransactionObject)
                MPPaymentManager.handleCallBackAfterPayment(ctx, tObj)
            }

            MPSaleScreenAction.SALE_GIFT_CARD_ISSUE -> {
                val amount = mpTransactionObject.currentAmount

                MPGiftCardManager.issueGiftCard(
                    ctx,
                    MPAddItemModel().apply {
                        this.amount = amount
                    }) { print, error ->
                    print?.let { pPrint->
                        when (pPrint.status) {
                            -1 -> {// in case print error
                                // A status of -1 voids the transaction; every other status records
                                // it as paid.
                                doCodeToVoidATransaction(mpTransactionObject) { sender, voidError ->
                                    MPPaymentManager.handleCallbackAfterVoid(ctx)
                                    if (MPAddOrderManager.currentOrder?.closeType == MPPaidOrderMark.VOIDED.rawValue) {
                                        MPDialogManager.showSmallMessageDialog(displayMessage = "Order Voided")
                                    }
                                    MPAddOrderManager.removeCurrentOrder()
                                    QMessage.hideLoader()
                                }
                            }
                            else -> {
                                val tObj =
                                    MPPaymentManager.createATransactionDocument(mpTransactionObject)
                                MPPaymentManager.handleCallBackAfterPayment(ctx, tObj)
                            }
                        }
                    }

                }
            }

            MPSaleScreenAction.SALE_GIFT_CARD_RELOAD -> {
                val amount = mpTransactionObject.currentAmount

                MPGiftCardManager.reloadGiftCard(
                    ctx,
                    MPAddItemModel().apply {
                        this.amount = amount
                    }
                ) { dtGift, Error ->
                    dtGift?.let { ptGift ->
                        when (ptGift.status) {
                            -1 -> {// in case reload error
                                // A status of -1 voids the transaction; every other status records
                                // it as paid.
                                doCodeToVoidATransaction(mpTransactionObject) { sender, voidError ->
                                    MPPaymentManager.handleCallbackAfterVoid(ctx)
                                    if (MPAddOrderManager.currentOrder?.closeType == MPPaidOrderMark.VOIDED.rawValue) {
                                        MPDialogManager.showSmallMessageDialog(displayMessage = "Order Voided")
                                    }
                                    MPAddOrderManager.removeCurrentOrder()
                                    QMessage.hideLoader()
                                }
                            }
                            else -> {
                                val tObj =
                                    MPPaymentManager.createATransactionDocument(mpTransactionObject)
                                MPPaymentManager.handleCallBackAfterPayment(ctx, tObj)
                            }
                        }
                    }

                }
            }
            else -> {}
        }
    }
}
