package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest

object MPPaidYetHelper {

    private fun createPaidYetTransactionDocument(resp: HashMap<String, Any?>, originalTransID: String) {
        val apiResponse = resp["apiResponse"]
        // requestModel is either a payment request or a transaction object. Whichever cast
        // succeeds supplies the gateway and the tip and surcharge fields.
        var gatewayID: String? = (resp["requestModel"] as? MPPaymentRequestObject)?.gateway?.gatewayID
        (resp["requestModel"] as? MPTransactionObject)?.let { gatewayID = it.gtWayObject?.gatewayID }

        val transaction = MPPaymentManager.createTransactionObject(originalTransID, gatewayID)
        transaction?.apply {
            (resp["requestModel"] as? MPPaymentRequestObject)?.let { payReq ->
                preTipAmount = payReq.preTipAmount
                preSurcharge = payReq.surChargeAmount
                preTipSurcharge = payReq.tipSurCharge
                isNoTip = payReq.isNoTip
            }
            (resp["requestModel"] as? MPTransactionObject)?.let { trans ->
                preTipAmount = trans.preTipAmount
                preSurcharge = trans.preSurcharge
                preTipSurcharge = trans.preTipSurcharge
                isNoTip = trans.isNoTip
            }
            paymentType = MPOrderPayType.CREDIT_CARD.rawValue
            gateway = MPPaymentGateway.PAIDYET
            tabAmount = 0.0
            responseObject = apiResponse
            currentAction = MPTransactionAction.PAYMENT
            originalTransDID = originalTransID
        }

        transaction?.let { trans ->
            val transactionDocument = MPPaymentManager.createATransactionDocument(trans)
            MPPaymentManager.paymentObject = transactionDocument.currentPayment

            val context = MPUtility.topActivity ?: MPGlobalCache.globalContext
            MPPaymentManager.handleCallBackAfterPayment(context, transactionDocument)

        } ?: run {
            // With no transaction, the pending restock is applied once and then cleared so it
            // cannot be applied again.
            MPPaymentManager.dictReStock?.let { dict ->
                MPAddOrderManager.markQuantityReStockWithItemID(dict)
            }
            MPPaymentManager.dictReStock = null
        }
        // The loader is hidden on both paths.
        QMessage.hideLoader()
    }


    fun paidYetManualPaymentOptionClicked(ctx: Context, payReqObj: MPPaymentRequestObject) {
        if(MPAddOrderManager.currentOrder == null){
            QMessage.showToast(localizedString(R.string.amount_cannot_be_paid))
            return
        }
        // A top amount of 0.0 means the full balance is paid. An amount above the balance is
        // clamped down to it, so entering 50 against a balance of 30 pays 30.
        MPPaymentManager.enteredAmount = MPPaymentManager.payScreenTopViewAmount
        if (MPPaymentManager.enteredAmount == 0.0) {
            MPPaymentManager.enteredAmount = MPPaymentManager.payScreenTopBalanceAmount
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        if ((MPPaymentManager.enteredAmount ?: 0.0) > MPPaymentManager.payScreenTopBalanceAmount) {
            MPPaymentManager.enteredAmount = MPPaymentManager.payScreenTopBalanceAmount
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        // Nothing proceeds when the balance itself is zero or negative.
        if ((MPPaymentManager.enteredAmount ?: 0.0) <= 0.0) return
        MPPaymentManager.promptToUseAuthorizedCardForBarTab { success, msg ->
            if (success) {
                MPPaymentManager.performTransactionByAlreadyAuthorizedTabCard()
            } else {
                MPPaymentManager.doRefundForBarTab(ctx) { isRefundDone ->
                    MPPaymentManager.dictReStock = null
                    val (isCartOk, message, restocked) = MPCommonFunctions().validateCartItems()
                    MPPaymentManager.dictReStock = restocked
                    var cartOk = isCartOk
                    // Invoiced orders, and stock already handled on add-to-cart, skip the stock
                    // check and drop the pending restock.
                    if (MPAddOrderManager.currentOrder?.isInvoiced == 1 || MPCommonFunctions.handleInventoryOnAddToCart == 1) {
                        MPPaymentManager.dictReStock = null
                        cartOk = true
                    }
                    if (cartOk) {
                        MPPaymentManager.barTabAdjustingAmount = 0.0
                        // Only manual entry starts a PaidYet sale. Other entry types do nothing
                        // here.
                        if (MPPaymentManager.creditCardEntryType == MPPaymentCreditEntryType.CREDIT_MANUAL) {
                            MPPaymentGatewayManager.getCurrentOnlineGatewayByType(MPPaymentGatewayType.CREDIT, MPPaymentGateway.PAIDYET.rawValue)?.let {
                                createPaidYetManualSaleRequest(ctx, payReqObj)
                            } ?: run {
                                QMessage.showToast(localizedString(R.string.web_gateway_not_setup))
                            }
                        }
                    } else {
                        message?.let {
                            MPAddOrderManager.inventoryErrorMessageForItem = message
                            QMessage.showToast(localizedString(R.string.some_items_are_not_available_in_stock))
                        }
                    }
                }
            }
        }
    }

    private fun createPaidYetManualSaleRequest(ctx: Context, payReqObj: MPPaymentRequestObject) {
        // barTabAdjustingAmount is reset to 0.0 just before this call, so amt equals enteredAmount
        // here. For example, entered 25.00 gives an amount of 25.00.
        var amt = (MPPaymentManager.enteredAmount ?: 0.0) - MPPaymentManager.barTabAdjustingAmount
        payReqObj.apply {
            amount = amt
            originalAmount = amt
        }
        // The tax-free recalculation changes only the surcharge basis, because amount and
        // originalAmount were already set from the full amt. It needs currentCheck to be non-null
        // whenever isNonCashWithoutTax is on.
        MPCommonFunctions.Companion.apply {
            if (isNonCashWithoutTax) {
                amt = getCalculatedAmountWithoutTax(MPAddOrderManager.currentCheck!!, amt)
            }
        }
        // Surcharge applies only to a SALE whose tenderType is not 9. Every other case submits
        // 0.0.
        val surChargeAmount = if (payReqObj.currentAction == MPSaleScreenAction.SALE && payReqObj.tenderType != 9)
            MPCommonFunctions.Companion.getSurchargeAmount(amt, gatewayID = payReqObj.gateway?.gatewayID)
        else 0.0
        MPPaymentManager.completionValidateSurch = null // Clear any previous
        // The completion clears itself first, so a stored handler runs at most once per
        // validation.
        MPPaymentManager.completionValidateSurch = { newPayReq, result ->
            MPPaymentManager.completionValidateSurch = null
            if (result) {
                newPayReq.surChargeAmount = surChargeAmount
                newPayReq.preTipAmount = newPayReq.preTipAmount ?: 0.0
                newPayReq.tipSurCharge = newPayReq.tipSurCharge ?: 0.0
                // The total adds both tips to the base amount and takes the surcharge from
                // payReqObj. For example, 20.00 + 3.00 tip + 0.09 tip surcharge + 0.60 surcharge =
                // 23.69, which is also the amount placed in the URL.
                newPayReq.amount = payReqObj.amount + (newPayReq.preTipAmount ?: 0.0) + (newPayReq.tipSurCharge ?: 0.0) + (payReqObj.surChargeAmount ?: 0.0)
                var transRequest: CBTransactionRequest? = null
                val orderID = payReqObj.orderID
                val checkID = payReqObj.checkID
                val transType = payReqObj.transType

                // An existing request for this order, check and gateway is reused, and its
                // transactionNumber becomes refID.
                transRequest = CouchbaseDBHelper.getTransactionRequestDocumentFromOrderID(orderID, checkID, payReqObj.gateway?.gatewayID ?: "", 1, payReqObj.payType, transType)
                transRequest?.progressStatus
                payReqObj.refID = transRequest?.transactionNumber ?: ""
                // A new request is built only when transType, locationID, gateway name and payType
                // are all non-empty. Otherwise transRequest stays null and refID is "".
                if (transRequest == null) {
                    if (transType.isNotEmpty() && payReqObj.locationID.isNotEmpty() && !payReqObj.gateway?.name.isNullOrEmpty() && payReqObj.payType.isNotEmpty()) {
                        transRequest = CBTransactionRequest()
                            .getObjectFromDictonary(hashMapOf())
                        transRequest?.apply {
                            docType = CBModelObjects.CB_DocType_TransactionRequest
                            locationID = payReqObj.locationID
                            dateCreated = MPUtility.currentMilliSecond
                            createdBy = MPEmployeeManager.getCurrentEmployeeID()
                            requestID = MPUtility.uniqueUuid
                            gateWay = payReqObj.gateway?.name ?: ""
                            payType = payReqObj.payType
                            transactionType = payReqObj.transType
                            this.orderID = payReqObj.orderID
                            this.checkID = payReqObj.checkID
                            appType = MPUtility.androidAppType
                            amount = payReqObj.amount
                            gatewayID = payReqObj.gateway?.gatewayID
                            terminalID = MPTerminalManager.terminalID
                            progressStatus = 1
                            // This random 10-character number becomes refID below.
                            transactionNumber = MPUtility.getRandomString(10)
                            status = 1
                            deviceID = MPDeviceSettingManager.getInstalltionID()
                        }
                    }
                }
                payReqObj.refID = transRequest?.transactionNumber ?: ""

                // Prepare connURL; a resale with a token is submitted directly instead
                var connURL = ""
                run buildURL@{
                    if (payReqObj.gateway?.appType == MPDocumentAppType.ONLINE.rawValue || payReqObj.gateway?.appType == MPDocumentAppType.CHARGE_WEB.rawValue) {
                        if (!payReqObj.token.isNullOrEmpty() && payReqObj.isFromResale) {
                            val jsonData = HashMap<String, Any>().apply {
                                put("mobile-jwt", hashMapOf("jwt" to payReqObj.token))
                            }
                            callPaidYetManualSaleRequest(payReqObj, transRequest, hashMapOf("payload" to jsonData))
                            return@buildURL
                        }
                    }
                    if (!payReqObj.gateway?.commChannel.isNullOrEmpty() && !payReqObj.gateway?.locationID.isNullOrEmpty()) {
                        val params = "commChannel=${payReqObj.gateway?.commChannel}&" +
                                "locationID=${payReqObj.gateway?.locationID}&" +
                                "osType=Android&amount=${newPayReq.amount.roundTo2Decimal()}&connID=${MPCommonFunctions.bucketNameForAPIConnection}"
                        // Base64.DEFAULT wraps lines every 76 characters. The newlines are removed
                        // next so the whole value stays inside one query parameter.
                        val stringEncodedB = Base64.encodeToString(params.toByteArray(), Base64.DEFAULT)
                        val cleanStr = stringEncodedB.replace("\n", "")
                        connURL = "${MPCommonFunctions.appendBaseURLSlashIfNotExist(CBConstants.servicesURL)}webviewpaidyet?param=$cleanStr"
                    }
                }

                if (connURL.isNotEmpty()) {
                    // The flag stays set while the dialog is open. Both the result callback and
                    // the cancel callback clear it.
                    MPPaxHelperManager.inTransactionMode = true
                    MPDialogManager.showPaidYetPaymentDialog(connURL, payReqObj, {
                        Handler(Looper.getMainLooper()).post {
                            @Suppress("UNCHECKED_CAST")
                            val jsonDic = it?.obj?.let { obj -> HashMap(obj as Map<String, Any>) }
                            // A null result sends nothing and leaves enteredAmount unchanged.
                            if (jsonDic != null) {
                                callPaidYetManualSaleRequest(payReqObj, transRequest, jsonDic)
                            }
                        }
                        // This runs before the posted block, so the flag is already cleared when
                        // the sale request is sent.
                        MPPaxHelperManager.inTransactionMode = false
                    }, {
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                        MPPaxHelperManager.inTransactionMode = false
                    })
                } else {
                    // This branch is also reached after a resale with a token was submitted
                    // directly, since that path leaves connURL empty. So the tendered amount is
                    // reset there too. It is also reached when the gateway lacks commChannel or
                    // locationID.
                    MPPaymentManager.enteredAmount = 0.0
                    MPPaymentManager.refreshPayScreenTenderedAmount()
                }
            }
        }
        // The surcharge was computed before this call and is captured by the completion. It is
        // applied only when validation reports success.
        MPPaymentManager.validateSurchargeAmount(payReqObj, MPPaymentManager.completionValidateSurch)
    }
}
