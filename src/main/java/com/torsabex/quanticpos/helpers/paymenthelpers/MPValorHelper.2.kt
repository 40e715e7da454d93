package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import android.util.Base64
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBCardDetail
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.datamodels.MPPayModel

object MPValorHelper {

    fun doCodeToCreatePreAuth(
        payReqObject: MPPaymentRequestObject,
        completion: (result: Any?, error: MPError?) -> Unit
    ) {
        // A token request passes a blank CBCardDetail. A follow-up on an earlier transaction
        // (original ID and trans type both set) reads the card stored for that transaction.
        // Otherwise the card already on the request is used.
        val cardDetail =
            if (payReqObject.tokenRequest) CBCardDetail() else if (payReqObject.originalTransID.isNotEmpty() && payReqObject.transType.type.isNotEmpty()) {
                CouchbaseDBHelper.getCardDetailForTrans(payReqObject.originalTransID)
            } else {
                payReqObject.cbCardDetail
            }
        MPValorManager.createAuthCode(payReqObject, cardDetail, completion)
    }

    private fun createValorAuthRequest(payModel: MPPayModel, payReqObject: MPPaymentRequestObject) {

        // Both amount and originalAmount hold the net before surcharges. Example: entered 50 with
        // a bar-tab adjustment of 10 gives 40. Callers reset barTabAdjustingAmount to 0 first, so
        // on those paths nothing is subtracted.
        var enteredAmt = MPPaymentManager.enteredAmount ?: 0.0
        enteredAmt -= MPPaymentManager.barTabAdjustingAmount
        payReqObject.amount = enteredAmt
        payReqObject.originalAmount = enteredAmt

        MPPaymentManager.validateSurchargeAmount(payReqObject) { payReq, isSuccess ->
            if (isSuccess) {
                // Total = amount + preTip + tipSurCharge + surChargeAmount. Example: 40 + 5 + 0.15
                // + 1.20 = 46.35.
                val surchargeAmt = (payReq.tipSurCharge ?: 0.0) + (payReq.surChargeAmount ?: 0.0)
                val totalSale = payReq.amount + (payReq.preTipAmount ?: 0.0) + surchargeAmt
                payReq.amount = totalSale
                if (payReqObject.gateway?.commChannel != null) {
                    if (payReqObject.gateway?.locationID != null) {
                        val connID = MPCommonFunctions.bucketNameForAPIConnection
                        val commChannel = payReqObject.gateway?.commChannel
                        val urlStr =
                            "commChannel=${commChannel}&locationID=${payReqObject.gateway?.locationID}&osType=Android&connID=$connID"
                        var transType = ""

                        // Entry types other than present-card and manual leave transType empty. A
                        // present-card entry with manually typed digits counts as a manual sale.
                        when (MPPaymentManager.creditCardEntryType) {
                            MPPaymentCreditEntryType.CREDIT_PRESENT_CARD -> {
                                transType =
                                    if (MPStarConexManager.manualEntryDigit.isNotEmpty()) MPTransType.CREDIT_SALE_MANUAL.type else MPTransType.CREDIT_SALE_READER.type
                            }
                            MPPaymentCreditEntryType.CREDIT_MANUAL -> {
                                transType = MPTransType.CREDIT_SALE_MANUAL.type
                            }
                            else -> {

                            }
                        }

                        // The amount sent excludes preTip and tipSurCharge but still includes
                        // surChargeAmount; tipAmount carries those two. Example: 46.35 total, 5.00
                        // tip, 0.15 tip surcharge gives amount=41.2 and tipAmount=5.15. The values
                        // are not rounded on this path.
                        val amt =
                            "&transType=$transType&amount=${payReq.amount - (payReq.preTipAmount ?: 0.0) - (payReq.tipSurCharge ?: 0.0)}&tipAmount=${(payReq.preTipAmount ?: 0.0) + (payReq.tipSurCharge ?: 0.0)}"
                        // Base64.DEFAULT breaks lines every 76 characters, so newlines are
                        // stripped to keep the param on one line. Only the query string is
                        // encoded, not the base URL.
                        val apiURL =
                            MPCommonFunctions.appendBaseURLSlashIfNotExist(CBConstants.servicesURL) + "webviewvalor?param=${
                                Base64.encodeToString(
                                    (urlStr + amt).toByteArray(Charsets.UTF_8),
                                    Base64.DEFAULT
                                ).replace("\n", "")
                            }"

                        // Set before the dialog opens. Both dialog callbacks clear it, so every
                        // exit from the dialog leaves transaction mode.
                        MPPaxHelperManager.inTransactionMode = true

                        MPDialogManager.showValorPaymentDialog(apiURL, payReqObject, { message ->
                            message?.obj?.let { obj ->
                                payModel.ctx?.let { ctx ->
                                    callValorAuth(
                                        ctx,
                                        payReqObject,
                                        HashMap<String, Any>(obj)
                                    )
                                }
                            }
                            // Cleared even when the message carries no obj and no auth is
                            // attempted.
                            MPPaxHelperManager.inTransactionMode = false
                        }, {
                            // The second callback also clears the entered amount and refreshes the
                            // pay screen, as the early exits below do.
                            MPPaymentManager.enteredAmount = 0.0
                            MPPaymentManager.refreshPayScreenTenderedAmount()
                            MPPaxHelperManager.inTransactionMode = false
                        })


                    } else {
                        // With no location ID, no commChannel, or a failed surcharge check, no
                        // dialog is shown and the entered amount is reset.
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                    }
                } else {
                    MPPaymentManager.enteredAmount = 0.0
                    MPPaymentManager.refreshPayScreenTenderedAmount()
                }
            } else {
                MPPaymentManager.enteredAmount = 0.0
                MPPaymentManager.refreshPayScreenTenderedAmount()
            }
        }
    }

    private fun callValorAuth(
        ctx: Context,
        payReqObject: MPPaymentRequestObject,
        responseDict: HashMap<String, Any>
    ) {

        // If a "data" map is present, the token is always overwritten, with an empty string when
        // no token string is found. Without "data", the existing token is kept.
        if (payReqObject.tokenRequest) {
            val cardData = responseDict["data"] as? Map<String, Any?>
            cardData?.let {
                payReqObject.token = it["token"] as? String ?: ""
            }
        }

        QMessage.showLoader(localizedString(R.string.processing_transaction) + "...")
        doCodeToCreatePreAuth(payReqObject) { result, error ->
            if (error == null) {
                val toSend = HashMap<String, Any>()
                result.let {
                    toSend["apiResponse"] = it as Any
                    toSend["requestModel"] = payReqObject
                    payReqObject.apiResponse = it
                }
                QMessage.dismissLoader()
                val transactionModel = MPPaymentManager.createTransactionObject(
                    "",
                    payReqObject.gateway?.gatewayID
                )

                // Sales go on to the capture check. Pre-auths only clear the progress dialog and,
                // when not on a tab, clear the cart after a delay. ctx must be a MainActivity, or
                // the cast throws.
                when (payReqObject.transType) {
                    MPTransType.CREDIT_SALE_READER, MPTransType.CREDIT_SALE_MANUAL -> {
                        validateIfPreAuthCaptureRequired(
                            responseDict,
                            payReqObject,
                            ctx
                        )
                    }
                    MPTransType.CREDIT_PRE_AUTH_MANUAL, MPTransType.CREDIT_PRE_AUTH_OFFLINE -> {
                        MPAddOrderManager.addOrderProgressDialog = null
                        if (payReqObject.tabID.isEmpty()) {
                            qDelay(DEFAULT_TIME_FRAME){
                                ViewManager.sharedInstance.doWhenCartItemIsDeleted()
                                (ctx as MainActivity).removeAppSideBarView()
                            }
                        }
                    }
                    else -> {
                        // Do nothing
                    }
                }
            } else if (error.displayMessage != null) {
                // An error without a display message shows nothing.
                QMessage.showToast(error.displayMessage)
            }
        }
    }

    /**
     * Runs only when the gateway has an ID. The pre-auth is saved against originalTransID and
     * request amount.
     */
    private fun validateIfPreAuthCaptureRequired(
        responseDict: HashMap<String, Any>,
        rq: MPPaymentRequestObject,
        ctx: Context
    ) {
        val detail = rq.cbCardDetail
        if (rq.gateway?.gatewayID != null) {
            val transactionID = rq.originalTransID

            TabWebSocManager.savePreAuth(
                "",
                rq.amount, "",
                transactionID,
                "",
                detail, ""
            ) { trans, error ->
                var isODSale = false
                if (ODMain.sharedInstance.isFromBillScan == true) {
                    isODSale = true
                }
                MPAddOrderManager.addOrderProgressDialog = null
                // With a POS response and a card detail, the accept/decline popup decides the
                // outcome. If a pre-auth was requested, the status is left as saved. Otherwise the
                // transaction is marked complete. Both are saved as proctored. With a POS response
                // but no card detail, nothing further happens.
                trans?.posResponse?.let { posResp ->
                    if (detail != null) {
                        val msgDic = convertFirebaseObjectToHashMap(posResp)
                        MPPaymentManager.showAcceptOrDeclinePopup(
                            msgDic,
                            rq, isODSale
                        ) {pm ->
                            if (pm.preAuthRequested) {
                                (ctx as MainActivity).removeAppSideBarView()
                                trans.isProctoredAuthTransaction = 1
                                TabWebSocManager.saveTransaction(trans)
                            } else {
                                trans.status = CBStatus.complete.name
                                trans.isProctoredAuthTransaction = 1
                                TabWebSocManager.saveTransaction(trans)

                            }
                        }
                    }
                } ?: run {
                    // With no POS response, or no transaction at all, the entered amount is reset.
                    // Any transaction is saved with the request's proctored flag.
                    MPPaymentManager.enteredAmount = 0.0
                    MPPaymentManager.refreshPayScreenTenderedAmount()
                    trans?.let {
                        it.isProctoredAuthTransaction = rq.isProctoredTransaction
                        TabWebSocManager.saveTransaction(it)
                    }
                }
            }
        }
    }

    private fun validateIfValorManualTipAdjustRequired(
        responseDict: Map<String, Any?>,
        rq: MPPaymentRequestObject,
        ctx: Context
    ) {
        // Packs the response, the request and the new transaction model under the keys the
        // document builder reads, keyed by originalTransID.
        val transModel = MPPaymentManager.createTransactionObject(rq.originalTransID, rq.gateway?.gatewayID)
        createValorManualTransactionDocument(ctx, transModel, hashMapOf(
            "apiResponse" to responseDict,
            "requestModel" to rq,
            "transModel" to transModel
        ), rq.originalTransID)

    }

    /**
     * The entered amount falls back to the check balance when zero and is capped at it. Example:
     * balance 30 with top view 0 or 45 gives 30. Nothing happens unless the result is above zero.
     */
    fun onValorCreditPayment(payModel: MPPayModel, payReqObject: MPPaymentRequestObject) {
        payModel.ctx?.let { ctx ->
            MPPaymentManager.apply {
                enteredAmount = payScreenTopViewAmount
                if (enteredAmount == 0.0) {
                    enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
                    updatePayScreenTenderedAmount()
                }
                if ((enteredAmount ?: 0.0) > MPAddOrderManager.getCurrentCheckBalance()) {
                    enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
                    updatePayScreenTenderedAmount()
                }
                if ((enteredAmount ?: 0.0) > 0.0) {
                    val detail =
                        CouchbaseDBHelper.getTransactionDetailForTransID(
                            payModel.origTransID,
                            MPLocationManager.getLocationID()
                        )
                    var cbCardDetail: CBCardDetail? = null
                    var isFromResale: Boolean? = null
                    // cardDetail is used only when it is a HashMap. isFromResale overrides the
                    // request only when it is a Boolean.
                    payModel.customField?.get("cardDetail")?.let { rawCardDetail ->
                        cbCardDetail = (rawCardDetail as? HashMap<String, Any>)?.let {
                            CBCardDetail().getObjectFromDictionary(it)
                        }

                    }
                    payModel.customField?.get("isFromResale")?.let { rawIsFromResale ->
                        isFromResale = rawIsFromResale as? Boolean
                    }
                    isFromResale?.let {
                        payReqObject.fromResale = it
                    }
                    payReqObject.cbCardDetail = cbCardDetail
                    // With an original transaction, token, expiry and card type come from its
                    // stored detail, or empty strings if none is found. Otherwise they come from
                    // the custom-field card, if one was parsed.
                    if (payModel.origTransID.isNotEmpty()) {
                        payReqObject.token = detail?.token ?: ""
                        payReqObject.expDate = detail?.expDate ?: ""
                        payReqObject.cardType = detail?.cardType ?: ""
                        payReqObject.originalTransID = payModel.origTransID
                    } else {
                        payReqObject.cbCardDetail?.let { cbCardDetail ->
                            payReqObject.token = cbCardDetail.token ?: ""
                            payReqObject.expDate = cbCardDetail.cardExpDate ?: ""
                            payReqObject.cardType = cbCardDetail.cardType ?: ""
                        }
                    }
                    // An already authorized tab card is charged directly. Otherwise the bar tab is
                    // refunded first, and stock is validated before a new auth.
                    promptToUseAuthorizedCardForBarTab { onSuccess: Boolean, _: CBTransactionDetail? ->
                        if (onSuccess) {
                            performTransactionByAlreadyAuthorizedTabCard(payModel)
                        } else {
                            doRefundForBarTab(ctx) { isReStock: Boolean ->
                                MPPaymentManager.dictReStock = null
                                val (isValid, message, jsonObject) = MPCommonFunctions().validateCartItems()

                                if (jsonObject != null) {
                                    MPPaymentManager.dictReStock = jsonObject
                                }

                                var isCartItemStockAvailable = isValid
                                var shouldReturn = false
                                // Invoiced orders, or inventory handled at add-to-cart, skip the
                                // stock check and drop the restock dictionary.
                                if (MPAddOrderManager.getCurrentOrder()?.isInvoiced == 1 || MPCommonFunctions.handleInventoryOnAddToCart == 1) {
                                    MPPaymentManager.dictReStock = null
                                    isCartItemStockAvailable = true
                                }
                                shouldReturn = !isCartItemStockAvailable
                                // Out of stock stops the payment. The toast appears only when
                                // validation returned a message.
                                if (shouldReturn) {
                                    message?.let { msg ->
                                        MPAddOrderManager.setInventoryErrorMessageForItem(
                                            msg
                                        )
                                        QMessage.showToast(localizedString(R.string.some_items_are_not_available_in_stock))
                                    }

                                    return@doRefundForBarTab
                                }

                                // Reset so the auth request subtracts nothing from the entered
                                // amount.
                                MPPaymentManager.barTabAdjustingAmount = 0.0
                                createValorAuthRequest(payModel, payReqObject)
                            }
                        }
                    }
                }
            }
        }
    }

    fun valorManualPaymentOptionClicked(
        ctx: Context,
        payReqObj: MPPaymentRequestObject
    ) {

        // Proceeds only when a current order exists.
        if (MPAddOrderManager.getCurrentOrder()?.let {
                true
            } ?: false) {


            MPPaymentManager.apply {
                // This path uses the pay-screen balance, not the check balance, as both fallback
                // and cap. Example: balance 20 with an entry of 0 or 25 gives 20.
                enteredAmount = payScreenTopViewAmount

                if (enteredAmount == 0.0) {
                    enteredAmount = 0.00.plus(payScreenTopBalanceAmount)
                    updatePayScreenTenderedAmount()
                }

                if ((enteredAmount ?: 0.0) > payScreenTopBalanceAmount) {
                    enteredAmount = 0.00.plus(payScreenTopBalanceAmount)
                    updatePayScreenTenderedAmount()
                }

                if ((enteredAmount ?: 0.0) > 0.0) {
                    promptToUseAuthorizedCardForBarTab { onSuccess: Boolean, _: CBTransactionDetail? ->
                        if (onSuccess) {
                            performTransactionByAlreadyAuthorizedTabCard()
                        } else {
                            doRefundForBarTab(ctx) { z: Boolean ->
                                MPPaymentManager.dictReStock = null
                                val (isValid, message, jsonObject) = MPCommonFunctions().validateCartItems()

                                if (jsonObject != null) {
                                    MPPaymentManager.dictReStock = jsonObject
                                }

                                var isCartItemStockAvailable = isValid
                                var shouldReturn = false
                                if (MPAddOrderManager.getCurrentOrder()?.isInvoiced == 1 || MPCommonFunctions.handleInventoryOnAddToCart == 1) {
                                    MPPaymentManager.dictReStock = null
                                    isCartItemStockAvailable = true
                                }
                                shouldReturn = !isCartItemStockAvailable
                                if (shouldReturn) {
                                    message?.let { msg ->
                                        MPAddOrderManager.setInventoryErrorMessageForItem(
                                            msg
                                        )
                                        QMessage.showToast(localizedString(R.string.some_items_are_not_available_in_stock))
                                    }

                                    return@doRefundForBarTab
                                }

                                MPPaymentManager.barTabAdjustingAmount = 0.0

                                // After the refund, only manual entry with an online Valor credit
                                // gateway leads to a sale. Other entry types do nothing further.
                                if (MPPaymentManager.creditCardEntryType ==
                                    MPPaymentCreditEntryType.CREDIT_MANUAL
                                ) {
                                    if (MPPaymentGatewayManager.getCurrentOnlineGatewayByType(
                                            MPPaymentGatewayType.CREDIT,
                                            MPPaymentGateway.VALOR.rawValue
                                        ) != null
                                    ) {
                                        createValorManualSaleRequest(ctx, payReqObj)
                                    } else {
                                        QMessage.showToast(localizedString(R.string.web_gateway_not_setup))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            QMessage.showToast(localizedString(R.string.amount_cannot_be_paid))
        }
    }


    private fun createValorManualSaleRequest(
        ctx: Context,
        payReqObj: MPPaymentRequestObject
    ) {

        var enteredAmt = MPPaymentManager.enteredAmount ?: 0.0
        enteredAmt -= MPPaymentManager.barTabAdjustingAmount
        payReqObj.amount = enteredAmt
        payReqObj.originalAmount = enteredAmt

        MPPaymentManager.validateSurchargeAmount(payReqObj) { payReq, success ->

            if (success) {
                val surchargeAmt = (payReq.tipSurCharge ?: 0.0) + (payReq.surChargeAmount ?: 0.0)

                val totalSale = payReq.amount + ((payReq.preTipAmount ?: 0.0) + surchargeAmt)
                payReq.amount = totalSale

                if (payReqObj.gateway?.commChannel != null) {
                    if (payReqObj.gateway?.locationID != null) {
                        val commChannel = payReqObj.gateway?.commChannel
                        val locationID = payReqObj.gateway?.locationID

                        val deviceID = MPCommonFunctions.bucketNameForAPIConnection
                        // The tip and tip surcharge are split out as in the reader path, but both
                        // are rounded to 2 decimals. tipAmount is sent only when above zero.
                        // Example: 46.35 total with 5.15 tip sends amount=41.2&tipAmount=5.15.
                        val tmpAmount = (payReq.amount - (payReq.preTipAmount ?: 0.0)) - (payReq.tipSurCharge ?: 0.0)

                        val tmpTipAmount = (payReq.preTipAmount ?: 0.0) + (payReq.tipSurCharge ?: 0.0)

                        var apiURL =
                            "commChannel=${commChannel}&locationID=${locationID}&osType=Android&connID=${deviceID}&amount=${roundTo2Decimal(tmpAmount)}"

                        if (tmpTipAmount > 0.0) {
                            apiURL += "&tipAmount=${roundTo2Decimal(tmpTipAmount)}"
                        }
                        val base64Encoded = Base64.encodeToString(
                            apiURL.toByteArray(Charsets.UTF_8),
                            Base64.DEFAULT
                        )
                            .replace("\n", "")

                        apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(CBConstants.servicesURL)
                        apiURL = "${apiURL}webviewvalor?param=${base64Encoded}"

                        MPPaxHelperManager.inTransactionMode = true

                        MPDialogManager.showValorPaymentDialog(apiURL, payReqObj, { message ->
                            message?.obj?.let { obj ->
                                callValorManualSaleRequest(payReqObj, HashMap<String, Any>(obj), ctx)
                            }
                            MPPaxHelperManager.inTransactionMode = false
                        }, {
                            MPPaymentManager.enteredAmount = 0.0
                            MPPaymentManager.refreshPayScreenTenderedAmount()
                            MPPaxHelperManager.inTransactionMode = false
                        })


                    } else {
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                    }
                } else {
                    MPPaymentManager.enteredAmount = 0.0
                    MPPaymentManager.refreshPayScreenTenderedAmount()
                }
            } else {
                MPPaymentManager.enteredAmount = 0.0
                MPPaymentManager.refreshPayScreenTenderedAmount()
                return@validateSurchargeAmount
            }
        }


    }

    private fun callValorManualSaleRequest(
        payReqObj: MPPaymentRequestObject,
        responseDict: HashMap<String, Any>,
        ctx: Context
    ) {
        // A response with a "data" map sets tokenRequest to true. That makes doCodeToCreatePreAuth
        // pass a blank CBCardDetail instead of the request's card, so the returned token is what
        // identifies the card.
        val cardData =
            (responseDict["data"] as? Map<String, Any?>)
        cardData?.let {
            payReqObj.token = cardData["token"] as? String ?: ""
            payReqObj.tokenRequest = true
            payReqObj.fromResale = true
        }

        QMessage.showLoader(localizedString(R.string.processing_transaction) + "...")
        doCodeToCreatePreAuth(payReqObj) { authCode, error ->
            if (error == null && authCode != null) {
                val toSend = hashMapOf<String, Any>().apply {
                    authCode.let { code ->
                        this["apiResponse"] = code
                        this["requestModel"] = payReqObj
                    }
                }
                // The transaction is built against originalTransID, which this path does not set.
                val transactionModel = MPPaymentManager.createTransactionObject(
                    payReqObj.originalTransID,
                    payReqObj.gateway?.gatewayID
                )
                createValorManualTransactionDocument(
                    ctx,
                    transactionModel,
                    toSend
                )

            } else if (error?.displayMessage != null) {
                QMessage.showToast(error.displayMessage)
                return@doCodeToCreatePreAuth
            }
        }
    }

}
