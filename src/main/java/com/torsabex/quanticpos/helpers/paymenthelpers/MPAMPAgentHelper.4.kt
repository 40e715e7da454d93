package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCardDetail
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.datamodels.MPPayModel

object MPAMPAgentHelper {

    fun  onAmpCreditPayment(payModel: MPPayModel) {
        if (payModel.ctx == null) {
            return
        }
        // Without a context the payment silently does nothing.
        val ctx: Context = payModel.ctx!!

        val payScreenTopViewAmount = MPPaymentManager.getPayScreenTopViewAmount()
        MPPaymentManager.enteredAmount = payScreenTopViewAmount
        // A zero top-view amount means paying the whole check balance.
        if (payScreenTopViewAmount == 0.0) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        // Clamp to the balance. Example: balance 25.00, entered 30.00, charged 25.00.
        if ((MPPaymentManager.enteredAmount ?: 0.0) > MPAddOrderManager.getCurrentCheckBalance()) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        // Nothing is prompted or charged when the balance is zero or negative.
        if ((MPPaymentManager.enteredAmount ?: 0.0) <= 0.0) {
            return
        }

        // Reusing the already authorized tab card skips the refund and the stock check below.
        MPPaymentManager.promptToUseAuthorizedCardForBarTab { isUseAlreadyAuthorizedTabCard, completion ->
            if (isUseAlreadyAuthorizedTabCard) {
                MPPaymentManager.performTransactionByAlreadyAuthorizedTabCard(payModel)
            } else {
                // The bar tab refund runs first, and the stock check and new auth only happen once
                // it completes.
                MPPaymentManager.doRefundForBarTab(ctx) { hasRefundTab ->
                    MPPaymentManager.dictReStock = null
                    val validateCartItemResult = MPCommonFunctions().validateCartItems()
                    var state = validateCartItemResult.first
                    val itemToAddInCart = validateCartItemResult.second
                    val restock = validateCartItemResult.third
                    if (restock != null) {
                        MPPaymentManager.dictReStock = restock
                    } else {
                        MPPaymentManager.dictReStock = null
                    }
                    val saleOnCreditInfoEnabled =
                        MPAddOrderManager.getCurrentOrder()?.isInvoiced() == 1
                    // Invoiced orders, and setups that handle inventory when items are added, skip
                    // the stock result and never restock.
                    if (saleOnCreditInfoEnabled || MPCommonFunctions.handleInventoryOnAddToCart == 1) {
                        MPPaymentManager.dictReStock = null
                        state = true
                    }

                    if (state == true) {
                        // Clear any bar tab adjustment before the new auth so it isn't added to
                        // this charge.
                        MPPaymentManager.barTabAdjustingAmount = 0.0
                        createAMPAuthRequest(payModel)
                    } else {
                        if (itemToAddInCart != null) {
                            MPAddOrderManager.setInventoryErrorMessageForItem(itemToAddInCart)
                            QMessage.showToast(localizedString(R.string.some_items_are_not_available_in_stock))
                        }
                    }
                }
            }
        }
    }


    private fun createAMPAuthRequest(payModel: MPPayModel)
    {
        if(payModel.ctx == null) return
        val ctx: Context = payModel.ctx!!
        val newPayRequestObj = MPPaymentRequestObject()

        newPayRequestObj.currentAction = payModel.currentAction
        newPayRequestObj.tenderType = payModel.tenderType
        var finalAmount = MPPaymentManager.enteredAmount ?: 0.0
        // Keeps the amount before any tax is taken out, so the charged total starts from it, while
        // surcharge is worked out from finalAmount, which may exclude tax.
        val finalAmountToSend = finalAmount
        newPayRequestObj.gateway = MPPaymentGatewayManager.creditPaymentGateway
        if (MPCommonFunctions.isNonCashWithoutTax()) {
            finalAmount = MPCommonFunctions.getCalculatedAmountWithoutTax(
                MPAddOrderManager.getCurrentCheck()!!,
                finalAmount
            )
        }
        var surchargeAmt = 0.0
        // Surcharge applies only to sales whose tender type isn't 9.
        if (payModel.currentAction == MPSaleScreenAction.SALE && payModel.tenderType != 9) {
            surchargeAmt = MPCommonFunctions.getSurchargeAmount(
                finalAmount,
                gatewayID = newPayRequestObj.gateway?.gatewayID
            )
        }

        newPayRequestObj.applySurcharge = payModel.applySurcharge
        newPayRequestObj.orderID = MPAddOrderManager.getCurrentOrder()?.orderID ?: ""
        newPayRequestObj.checkID = MPAddOrderManager.getCurrentCheck()?.checkID ?: ""

        var currentsCardDetail: CBCardDetail? = null
        if (payModel.customField != null) {
            (payModel.customField!!["cardDetail"] as? HashMap<String, Any>)?.let {
                currentsCardDetail = CBCardDetail().getObjectFromDictionary(it)
            }

        }
        if (payModel.type == MPPaymentGateway.PAYROC) {
            if (MPPaymentManager.creditCardEntryType == MPPaymentCreditEntryType.CREDIT_MANUAL) {
                payModel.origTransID.length
            }
        }

        var transactionDetail: CBTransactionDetail? = null
        transactionDetail =
            CouchbaseDBHelper.getTransactionDetailForTransID(
                payModel.origTransID,
                MPLocationManager.getLocationID()
            )
        // Look up the matching gateway type, from the original transaction or else from the card detail
        if (transactionDetail?.gatewayID != null && MPPaymentGatewayManager.getCurrentGatewayByID(
                transactionDetail.gatewayID!!
            ) != null
        ) {
            val currentGateway =
                MPPaymentGatewayManager.getCurrentGatewayByID(transactionDetail.gatewayID!!)
            for (paymentGateway in MPPaymentGateway.values()) {
                if (paymentGateway.rawValue == currentGateway?.name) {
                    break
                }
            }
        } else if (currentsCardDetail?.gatewayID != null) {
            val currentGateway =
                MPPaymentGatewayManager.getCurrentGatewayByID(currentsCardDetail?.gatewayID!!)
            if (currentGateway != null) {
                for (paymentGateway in MPPaymentGateway.values()) {
                    if (paymentGateway.rawValue == currentGateway.name) {
                        break
                    }
                }
            }
        }
        // Token and expiry come from the original transaction only when there is one; otherwise
        // they stay unset.
        if (payModel.origTransID.length > 0) {
            val currentTransactionDetail =
                CouchbaseDBHelper.getTransactionDetailForTransID(
                    payModel.origTransID,
                    MPLocationManager.getLocationID()
                )
            newPayRequestObj.token = currentTransactionDetail?.token ?: ""
            newPayRequestObj.expDate = currentTransactionDetail?.expDate ?: ""
            newPayRequestObj.originalTransID = payModel.origTransID
        }
        // The request's payType is read here before it is set to credit card below, so an EBT
        // entry type survives even though payType becomes credit card.
        if (newPayRequestObj.payType == MPOrderPayType.EBT.rawValue || payModel.payType == MPOrderPayType.EBT) {
            newPayRequestObj.entryType = MPPaymentCreditEntryType.EBT
        }
        newPayRequestObj.payType = MPOrderPayType.CREDIT_CARD.rawValue
        newPayRequestObj.totalAmountForTip = finalAmount

        val transactionObject = MPPaymentManager.createTransactionObject("") ?: MPTransactionObject()
        // The callback clears itself on entry, so each assignment runs at most once.
        MPPaymentManager.completionValidateSurch = null
        MPPaymentManager.completionValidateSurch = { newPayReq, isValid ->
            MPPaymentManager.completionValidateSurch = null
            if (isValid) {
                var totalAmount = finalAmountToSend

                if (MPCommonFunctions.isNonCashWithoutTax()) {
                    // The result is not applied to the charged amount
                    MPCommonFunctions.getCalculatedAmountWithoutTax(
                        MPAddOrderManager.getCurrentCheck()!!,
                        totalAmount
                    )
                }
                // Recomputed from finalAmount, which may exclude tax, not from totalAmount.
                surchargeAmt = 0.0
                if (payModel.currentAction == MPSaleScreenAction.SALE && payModel.tenderType != 9) {
                    surchargeAmt = MPCommonFunctions.getSurchargeAmount(
                        finalAmount,
                        gatewayID = newPayRequestObj.gateway?.gatewayID
                    )
                }

                newPayReq.orderID = MPAddOrderManager.getCurrentOrder()?.orderID ?: ""
                newPayReq.checkID = MPAddOrderManager.getCurrentCheck()?.checkID ?: ""

                newPayReq.surChargeAmount = surchargeAmt
                // With reward pay only the tip is added, and surcharge and tip surcharge are left
                // off the charge even though surChargeAmount is still set. Example: 20.00 with
                // surcharge 0.60, tip 3.00 and tip surcharge 0.09 gives 23.69, or 23.00 with
                // reward pay.
                if (MPCommonFunctions.isRewardPayEnabled()) {
                    totalAmount += newPayReq.preTipAmount ?: 0.0
                } else {
                    totalAmount += surchargeAmt
                    totalAmount += newPayReq.preTipAmount ?: 0.0
                    totalAmount += newPayReq.tipSurCharge ?: 0.0
                }
                // Null tip fields become 0.0 only after they were summed as 0.0 above.
                newPayReq.preTipAmount = newPayReq.preTipAmount ?: 0.0
                newPayReq.tipSurCharge = newPayReq.tipSurCharge ?: 0.0
                // Example: 23.689 is sent as 23.69.
                newPayReq.amount = roundTo2Decimal(totalAmount)

                QMessage.showLoader(localizedString(R.string.please_wait_while_paying))

                if (MPAddOrderManager.getAddItemModel()?.isQuickCharge() == true) {
                    MPAddOrderManager.getOrderNumberRefNumber()
                }
                MPAddOrderManager.refreshAllCalculation()

                val parentTransaction = MPTransactionObject()
                // The transaction object was built before validation and is shared with the
                // pre-auth callback.
                transactionObject.referenceNumber = newPayReq.refNumber
                transactionObject.parentObject = parentTransaction
                newPayReq.ctx = ctx
                newPayReq.locationID = MPLocationManager.getLocationID()
                newPayReq.payType = MPOrderPayType.CREDIT_CARD.rawValue
                newPayReq.transType = newPayReq.currentAction.name.toLower()

                doCodeToCreatePreAuth(newPayReq) { dic, error ->
                    createAMPAuthRequestCallback(
                        newPayReq,
                        ctx,
                        transactionObject,
                        dic,
                        error
                    )
                }
            }
        }
        // Nothing is charged unless the completion reports the surcharge as valid.
        MPPaymentManager.validateSurchargeAmount(
            newPayRequestObj,
            MPPaymentManager.completionValidateSurch
        )
    }

}
