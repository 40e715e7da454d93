package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import android.util.Base64
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject

object MPDejavooHelper {

    // Manual option clicked
    fun dejavooManualPaymentOptionClicked(ctx: Context, payReqObj: MPPaymentRequestObject) {
        if (MPAddOrderManager.currentOrder == null) {
            QMessage.showToast(localizedString(R.string.amount_cannot_be_paid))
            return
        }

        MPPaymentManager.enteredAmount = MPPaymentManager.payScreenTopViewAmount

        // A zero entry means the full balance is paid.
        if (MPPaymentManager.enteredAmount == 0.0) {
            MPPaymentManager.enteredAmount = MPPaymentManager.payScreenTopBalanceAmount
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        // The payment is capped at the remaining balance.
        if ((MPPaymentManager.enteredAmount ?: 0.0) > MPPaymentManager.payScreenTopBalanceAmount) {
            MPPaymentManager.enteredAmount = MPPaymentManager.payScreenTopBalanceAmount
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        // Nothing is charged when the balance, and so the amount, is zero or negative.
        if ((MPPaymentManager.enteredAmount ?: 0.0) <= 0) return

        // need to check whether to use authorized card or transact again
        MPPaymentManager.promptToUseAuthorizedCardForBarTab { status, payModel ->
            if (status) {
                // if true, manager will handle everything
                MPPaymentManager.performTransactionByAlreadyAuthorizedTabCard()
            }
            else {
                MPPaymentManager.doRefundForBarTab(ctx) { status ->
                    MPPaymentManager.dictReStock = null
                    var allowPay = false
                    val result = MPCommonFunctions().validateCartItems()
                    allowPay = result.first
                    val stockErrorMsg = result.second
                    val reStockDict = result.third

                    if (reStockDict != null) {
                        MPPaymentManager.dictReStock = reStockDict
                    }
                    else MPPaymentManager.dictReStock = null

                    // Skip the stock check for invoiced orders or when inventory is handled on add to cart
                    if ((MPAddOrderManager.currentOrder?.isInvoiced ?: 0) == 1 || MPCommonFunctions.handleInventoryOnAddToCart == 1) {
                        MPPaymentManager.dictReStock = null
                        allowPay = true
                    }

                    if (allowPay) {
                        // pay process starts
                        MPPaymentManager.barTabAdjustingAmount = 0.0
                        // Only manual credit entry goes on to the Dejavoo request. Other entry
                        // types do nothing here.
                        if (MPPaymentManager.creditCardEntryType == MPPaymentCreditEntryType.CREDIT_MANUAL) {
                            // The manual sale needs an online Dejavoo credit gateway. Otherwise
                            // the user only gets a toast.
                            if (MPPaymentGatewayManager.getCurrentOnlineGatewayByType(MPPaymentGatewayType.CREDIT, MPPaymentGateway.DEJAVOO.rawValue) != null) {
                                // Create Dejavoo manual sale request
                                createDejavooManualSaleRequest(ctx, payReqObj)
                            }
                            else {
                                QMessage.showToast(localizedString(R.string.web_gateway_not_setup))
                            }
                        }
                    }
                    else {
                        // When stock validation fails without a message, payment is silently
                        // refused.
                        if (stockErrorMsg != null) {
                            MPAddOrderManager.setInventoryErrorMessageForItem(stockErrorMsg)
                            QMessage.showToast(localizedString(R.string.some_items_are_not_available_in_stock))
                        }
                    }
                }
            }
        }
    }

    private fun createDejavooManualSaleRequest(ctx: Context, payReqObj: MPPaymentRequestObject) {
        // Set Original Amount for Manual
        val orderEnteredAmount = (MPPaymentManager.enteredAmount ?: 0.0) - MPPaymentManager.barTabAdjustingAmount
        // barTabAdjustingAmount is reset to 0.0 before this call, so on this path both amounts
        // equal the entered amount, rounded to 2 decimals.
        payReqObj.amount = roundTo2Decimal(orderEnteredAmount)
        payReqObj.originalAmount = roundTo2Decimal(orderEnteredAmount)

        MPPaymentManager.validateSurchargeAmount(payReqObj) { updatedPayReq, status ->
            if (status) {
                // here actual entered amount is surcharge inclusive amount plus tip amount
                updatedPayReq.amount = updatedPayReq.amount + ((updatedPayReq.preTipAmount ?: 0.0) + ((updatedPayReq.tipSurCharge ?: 0.0) + (updatedPayReq.surChargeAmount ?: 0.0)))

                // Without a comm channel or location ID no URL can be built, so the tendered
                // amount is cleared and the sale stops.
                if (payReqObj.gateway?.commChannel == null || payReqObj.gateway?.locationID == null) {
                    MPPaymentManager.enteredAmount = 0.0
                    MPPaymentManager.refreshPayScreenTenderedAmount()
                    return@validateSurchargeAmount
                }
                
                // now after getting surcharge amount and adjusting entered amount with it, we will show manual web option for entering card details for manual sale
                // <generate url>
                var requestParams = ""
                val deviceID = MPCommonFunctions.bucketNameForAPIConnection
                // The amount sent excludes the tip and its surcharge, which travel separately.
                // With amount 10.00, preTip 2.00, tipSurCharge 0.06 and surCharge 0.30, the
                // updated amount is 12.36, finalAmount is 10.30 and finalTipOnly is 2.06.
                val finalAmount = updatedPayReq.amount - (updatedPayReq.preTipAmount ?: 0.0) - (updatedPayReq.tipSurCharge ?: 0.0)
                val finalTipOnly = (updatedPayReq.preTipAmount ?: 0.0) + (updatedPayReq.tipSurCharge ?: 0.0)
                
                val tipAmountFormatted = roundTo2Decimal(finalTipOnly)
                val amountFormatted = roundTo2Decimal(finalAmount)

                requestParams = "commChannel=${payReqObj.gateway?.commChannel}&locationID=${payReqObj.gateway?.locationID}&osType=Android&connID=${deviceID}&amount=$amountFormatted"
                // The tipAmount parameter is added only when there is a positive tip, so a zero
                // tip leaves it out.
                if (finalTipOnly > 0) {
                    requestParams = "commChannel=${payReqObj.gateway?.commChannel}&locationID=${payReqObj.gateway?.locationID}&osType=Android&connID=${deviceID}&amount=$amountFormatted&tipAmount=$tipAmountFormatted"
                }

                val requestData = requestParams.toByteArray(Charsets.UTF_8)
                var base64Data = Base64.encodeToString(requestData, Base64.DEFAULT)
                // Base64.DEFAULT breaks its output into lines, so the newlines are removed to keep
                // the whole parameter on one line in the query string.
                base64Data = base64Data.replace("\n", "")

                val baseurl = MPCommonFunctions.appendBaseURLSlashIfNotExist(CBConstants.servicesURL)
                val dejavooUrl = "${baseurl}webviewdejavoo?param=$base64Data"
                // </generate url>
                
                MPPaxHelperManager.inTransactionMode = true
                MPDialogManager.showDejavooPaymentDialog(dejavooUrl, payReqObj, { dialogManager ->
                    if (dialogManager?.obj != null) {
                        if (MPCommonFunctions().isMyDevice()) {
                            showLogs("manualresponse", dialogManager.obj?.toJsonString() ?: "")
                        }
                        // Record the transaction after the manual payment is processed
                        validateIfDejavooManualTipAdjustRequired(dialogManager.obj!!, updatedPayReq, ctx)
                    }
                    // Transaction mode is cleared whether or not the dialog returned a response.
                    MPPaxHelperManager.inTransactionMode = false
                }) {
                    // when request gets cancelled then set entered amount to 0
                    MPPaymentManager.enteredAmount = 0.0
                    MPPaymentManager.refreshPayScreenTenderedAmount()
                    // The cancel path must also clear transaction mode, or it would stay set after
                    // a cancelled sale.
                    MPPaxHelperManager.inTransactionMode = false
                }
            }
            else {
                // A failed surcharge validation resets the tendered amount, as a cancel does.
                MPPaymentManager.enteredAmount = 0.0
                MPPaymentManager.refreshPayScreenTenderedAmount()
            }
        }
    }

    private fun validateIfDejavooManualTipAdjustRequired(responseDict: Map<String, Any>, rq: MPPaymentRequestObject, ctx: Context) {
        // Build the transaction object and save the Dejavoo transaction document
        val transactionModel = MPPaymentManager.createTransactionObject(rq.originalTransID, rq.gateway?.gatewayID)
        // The raw API response, the request with its surcharge and tip and the new transaction
        // model are passed together to build the transaction document.
        val resp = hashMapOf<String, Any>()
        resp["apiResponse"] = responseDict
        resp["requestModel"] = rq
        resp["transModel"] = transactionModel
        createDejavooTransactionDocument(ctx, transactionModel, resp, rq.originalTransID)
    }

}
