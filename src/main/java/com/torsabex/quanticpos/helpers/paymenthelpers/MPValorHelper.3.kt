package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPGiftCardManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCardDetail
import com.torsabex.quanticpos.model.datamodels.MPPayModel

object MPValorHelper {


    /**
     * Records a manual Valor payment from resp, which holds "apiResponse" and "requestModel". With
     * no transaction model, any pending restock is applied and then cleared instead. The loader is
     * hidden in both cases.
     */
    private fun createValorManualTransactionDocument(ctx: Context, transactionModel: MPTransactionObject?, resp: HashMap<String, Any?>, originalTransID: String?) {
        val apiResponse = resp["apiResponse"]
        if (transactionModel != null) {
            val requestPayment = resp["requestModel"] as? MPPaymentRequestObject?
            if (requestPayment != null) {
                transactionModel.preTipAmount = requestPayment.preTipAmount
                transactionModel.preSurcharge = requestPayment.surChargeAmount
                transactionModel.preTipSurcharge = requestPayment.tipSurCharge
                transactionModel.isNoTip = requestPayment.isNoTip
                transactionModel.cardDetail = requestPayment.cbCardDetail
            }
            // Values from a request that is a transaction object are written after those from a
            // payment request object, so they take precedence. Card detail is copied only from a
            // payment request object.
            val requestTransaction = resp["requestModel"] as? MPTransactionObject?

            if (requestTransaction != null) {
                transactionModel.preTipAmount = requestTransaction.preTipAmount
                transactionModel.preSurcharge = requestTransaction.preSurcharge
                transactionModel.preTipSurcharge = requestTransaction.preTipSurcharge
                transactionModel.isNoTip = requestTransaction.isNoTip
            }
            // An empty payment type, or one already equal to CREDIT_CARD, becomes CREDIT_CARD. Any
            // other non-empty type is kept.
            if (transactionModel.paymentType.count() > 0 && transactionModel.paymentType != MPOrderPayType.CREDIT_CARD.rawValue) {
                transactionModel.paymentType =transactionModel.paymentType
            } else {
                transactionModel.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
            }
            transactionModel.gateway = MPPaymentGateway.VALOR
            transactionModel.tabAmount = 0.0
            transactionModel.responseObject = apiResponse
            transactionModel.currentAction = MPTransactionAction.PAYMENT
            transactionModel.originalTransDID = originalTransID

            // paymentObject is set from the created document before the callback runs, so the
            // callback sees this payment.
            val createdTransaction = MPPaymentManager.createATransactionDocument(transactionModel)
            MPPaymentManager.paymentObject = createdTransaction.currentPayment
            MPPaymentManager.handleCallBackAfterPayment(ctx, createdTransaction)
        }else {
            MPPaymentManager.dictReStock?.let {
                MPAddOrderManager.markQuantityReStockWithItemID(it)
            }
            MPPaymentManager.dictReStock = null
        }
        QMessage.hideLoader()
    }



    /**
     * Builds the Valor auth request and validates the surcharge. On success it sends the pre-auth
     * and hands the response to the flow for the current action. Returns without doing anything
     * when the pay model has no context.
     */
    private fun createValorAuthRequest(payModel: MPPayModel, payReqOb: MPPaymentRequestObject) {
        val ctx = payModel.ctx?:return
        payReqOb.currentAction = payModel.currentAction
        payReqOb.tenderType = payModel.tenderType
        // A null entered amount is treated as zero.
        val enteredValue = MPPaymentManager.enteredAmount ?: 0.0
        var surcharge = 0.0
        payReqOb.gateway = MPPaymentGatewayManager.getCreditPaymentGateway()

        // The surcharge base excludes tax only in non-cash-without-tax mode. That path requires a
        // current check, and the !! throws without one.
        val calculatedAmountWithoutTax = if (MPCommonFunctions.isNonCashWithoutTax()) {
            val currentCheck = MPAddOrderManager.currentCheck!!
            MPCommonFunctions.getCalculatedAmountWithoutTax(currentCheck, enteredValue)
        } else {
            enteredValue
        }
        // A surcharge is computed only for SALE with a tender type other than 9. Every other case
        // keeps zero.
        if (payModel.currentAction == MPSaleScreenAction.SALE && payModel.tenderType != 9) {
            surcharge = MPCommonFunctions.getSurchargeAmount(calculatedAmountWithoutTax, gatewayID = payReqOb.gateway?.gatewayID)
        }
        payReqOb.applySurcharge = payModel.applySurcharge
        payReqOb.orderID = MPAddOrderManager.getCurrentOrder()?.orderID ?: ""
        payReqOb.checkID = (MPAddOrderManager.currentCheck?.checkID ?: "")


        var cardDetail: CBCardDetail? = null

        MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)

        payModel.customField?.also {
            cardDetail = (it["cardDetail"] as? HashMap<Any, Any?>)?.let { map -> CBCardDetail().getObjectFromDictionary(map) }

        }
        var gatewayType: MPPaymentGateway? = null

        if (payModel.type == MPPaymentGateway.PAYROC && MPPaymentManager.getCreditCardEntryType() == MPPaymentCreditEntryType.CREDIT_MANUAL) {
            payModel.origTransID.length
        }

        // The original transaction is looked up only when origTransID is non-empty. A failed
        // lookup leaves it null, and the gateway type then falls back to the stored card.
        val originalTransactionDetail = if (payModel.origTransID.isNullOrEmpty()) null else CouchbaseDBHelper.getTransactionDetailForTransID(payModel.origTransID, MPLocationManager.getLocationID())
        // Resolve the gateway type from the original transaction, or else from the stored card
        if (originalTransactionDetail?.gatewayID != null && MPPaymentGatewayManager.getCurrentGatewayByID(originalTransactionDetail.gatewayID!!) != null) {
            val currentGatewayByID = MPPaymentGatewayManager.getCurrentGatewayByID(originalTransactionDetail.gatewayID!!)!!
            gatewayType = MPPaymentGateway.values().firstOrNull { it.rawValue == currentGatewayByID.name }
        } else if (cardDetail?.gatewayID != null) {
            val currentGatewayByID = MPPaymentGatewayManager.getCurrentGatewayByID(cardDetail?.gatewayID!!)
            gatewayType = currentGatewayByID?.let { gateway -> MPPaymentGateway.values().firstOrNull { it.rawValue == gateway.name } }
        }
        // Reusing the original transaction's token and expiry date lets the request charge it
        // again. Both become empty strings when the transaction is not found.
        if (payModel.origTransID.isNotEmpty()) {
            val transactionDetail = CouchbaseDBHelper.getTransactionDetailForTransID(payModel.origTransID, MPLocationManager.getLocationID())
            payReqOb.token = transactionDetail?.token ?: ""
            payReqOb.expDate = transactionDetail?.expDate ?: ""
            payReqOb.originalTransID = payModel.origTransID
        }

        // This EBT check must stay above the next line, which overwrites payReqOb.payType with
        // CREDIT_CARD.
        if (payReqOb.payType == MPOrderPayType.EBT.rawValue || payModel.payType == MPOrderPayType.EBT) {
            payReqOb.entryType = MPPaymentCreditEntryType.EBT
        }

        payReqOb.payType = MPOrderPayType.CREDIT_CARD.rawValue
        payReqOb.totalAmountForTip = calculatedAmountWithoutTax

        MPPaymentManager.validateSurchargeAmount(payReqOb) { newPayReq, valid ->
            if (valid) {
                // EBT carries no surcharge. The local surcharge is also zeroed because it feeds
                // the request and the total below.
                if (newPayReq.payTypeOrder == MPOrderPayType.EBT) {
                    payModel.tipSurcharge = 0.0
                    payModel.surcharge =  0.0
                    newPayReq.tipSurCharge = 0.0
                    newPayReq.surChargeAmount = 0.0
                    newPayReq.tipSurCharge =  0.0
                    newPayReq.surChargeAmount =  0.0
                    surcharge = 0.0
                }
                payModel.noTip = newPayReq.isNoTip
                payModel.tipAmount = newPayReq.preTipAmount ?: 0.0
                payModel.tipSurcharge = newPayReq.tipSurCharge ?: 0.0
                // The locally computed surcharge replaces any surcharge value on the validated
                // request.
                newPayReq.surChargeAmount = (surcharge)

                // Example: entered 100.00, surcharge 3.00, tip 15.00, tip surcharge 0.45 give
                // 118.45. With reward pay enabled, both surcharges are left out, giving 115.00.
                var totalAmount = enteredValue + surcharge + payModel.tipAmount + (payModel.tipSurcharge)
                if (MPCommonFunctions.isRewardPayEnabled()) {
                    totalAmount = enteredValue + payModel.tipAmount
                }
                newPayReq.amount = totalAmount.roundTo2Decimal()
                newPayReq.preTipAmount = newPayReq.preTipAmount ?: 0.0
                newPayReq.tipSurCharge = newPayReq.tipSurCharge ?: 0.0
                // Only a payment that is not a resale gets a loader with ValorAuthLoaderListener.
                if (!newPayReq.isFromResale) {
                    QMessage.showLoader(localizedString(R.string.please_wait_while_paying), ValorAuthLoaderListener(payReqOb))
                } else {
                    QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
                }
                if (MPAddOrderManager.getAddItemModel()?.isQuickCharge == true) {
                    MPAddOrderManager.getOrderNumberRefNumber()
                }

                MPAddOrderManager.refreshAllCalculation()
                val parentTransaction = MPTransactionObject()
                // Falls back to an empty transaction object when none can be created, so the
                // reference number and parent are always set.
                val transaction = (MPPaymentManager.createTransactionObject("") ?: MPTransactionObject()).apply {
                    referenceNumber = newPayReq.refNumber
                    this.parentObject = parentTransaction
                }

                payModel.surcharge = surcharge
                payModel.ctx = ctx
                newPayReq.locationID = MPLocationManager.getLocationID()
                newPayReq.payType = MPOrderPayType.CREDIT_CARD.rawValue
                newPayReq.transType = payModel.currentAction.name.toLower()


                // On error, the tendered amount resets to zero, the message is shown, and any
                // pending restock is applied and cleared. A null response with no error clears the
                // restock without applying it.
                doCodeToCreatePreAuth(newPayReq) { resp, error ->
                    if (error == null) {
                        if (resp != null) {
                            when (payModel.currentAction) {
                                MPSaleScreenAction.SALE -> {
                                    val hashMap =
                                            hashMapOf<String, Any?>("apiResponse" to resp, "requestModel" to newPayReq)
                                    createValorTransactionDocument(ctx, transaction, hashMap, newPayReq.originalTransID)
                                }
                                MPSaleScreenAction.SALE_GIFT_CARD_ISSUE -> {

                                    // The transaction document is created only when the gift card
                                    // result status is not -1.
                                    MPGiftCardManager.issueGiftCard(ctx,MPAddItemModel().apply { amount = transaction.currentAmount }){ print, _ ->
                                        if(print.status != -1) {
                                            val docObject = MPPaymentManager.createATransactionDocument(transaction)
                                            MPPaymentManager.handleCallBackAfterPayment(ctx, docObject)
                                        }
                                    }

                                }
                                MPSaleScreenAction.SALE_GIFT_CARD_RELOAD -> {
                                    MPGiftCardManager.reloadGiftCard(ctx,MPAddItemModel().apply { amount = transaction.currentAmount }){ print, _ ->
                                        if(print.status != -1) {
                                            val docObject = MPPaymentManager.createATransactionDocument(transaction)
                                            MPPaymentManager.handleCallBackAfterPayment(ctx, docObject)
                                        }
                                    }

                                }

                                else -> {/*Do nothing*/
                                }
                            }
                        } else {
                            MPPaymentManager.dictReStock
                            MPPaymentManager.dictReStock = null
                        }
                    } else {
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                        MPDialogManager.showSmallMessageDialog(message = error.displayMessage)
                        MPPaymentManager.dictReStock?.let { MPAddOrderManager.markQuantityReStockWithItemID(it) }
                        MPPaymentManager.dictReStock = null
                    }
                }
            }

        }

    }

}
