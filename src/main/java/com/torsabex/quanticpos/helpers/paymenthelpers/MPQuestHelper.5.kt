package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getAmountDoubleDigitDecimal
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

object MPQuestHelper {

    /**
     * This dispatcher is shared by every call on this object and is never closed. The cached pool
     * reuses idle threads and creates new ones when all are busy.
     */
    private val threadPool: ExecutorCoroutineDispatcher = Executors.newCachedThreadPool().asCoroutineDispatcher()

    // Response handler of the pre-auth call: validates a successful response, otherwise marks the
    // transaction request as failed and starts the next attempt on the thread pool.
    private fun handlePreAuthResponse(
            payReqObj: MPPaymentRequestObject,
            transactionRequest: Ref.ObjectRef<CBTransactionRequest?>,
            completion: (Any?, MPError?) -> Unit,
            createToken: Boolean,
            response: Any?,
            error: MPError?,
            logData: HashMap<String, Any>?
    ) {
        if (response != null && error == null) {
            if (logData != null) {
                MPDeviceLogManager.createTransactionResponseLoging(response, logData, error = null)
            }
            payReqObj.isFetchTransaction = true
            // The cast is unchecked. A response that is not a Map throws ClassCastException here
            // instead of going to the retry path. The HashMap wrapper hands validateCommonResponse
            // a mutable copy.
            @Suppress("UNCHECKED_CAST")
            validateCommonResponse(payReqObj, HashMap(response as Map<String, Any>), { result, err ->
                completion(result, err)
            }, transactionRequest.element)
            // Returning here keeps the status update and retry below for failed responses only.
            return
        }
        if (error != null && logData != null) {
            val request = transactionRequest.element
            if (request != null) {
                // A failed attempt is marked with progress status 3, and a fresh 10-character
                // transaction number is copied into refID. The retry's request then carries a new
                // "invoice" value (set from refID when the request is built).
                CouchbaseDBHelper4.updateTransactionRequestDocumentWithPartialData(request.requestID, hashMapOf("progressStatus" to 3))
                request.transactionNumber = MPUtility.getRandomString(10)
                payReqObj.refID = request.transactionNumber ?: ""
            }
            MPDeviceLogManager.createTransactionResponseLoging(response, logData, error = error)
        } else {
            val request = transactionRequest.element
            if (request != null) {
                CouchbaseDBHelper4.updateTransactionRequestDocumentWithPartialData(request.requestID, hashMapOf("progressStatus" to 3))
            }
        }
        MPPaxHelperManager.isInTransactionMode = true
        // The retry runs on the cached pool, not the caller's thread, so completion may be invoked
        // off the main thread. isInTransactionMode is set first so it is already true when the
        // retry starts.
        CoroutineScope(threadPool).launch {
            doCodeToCreatePreAuth(createToken, payReqObj, transactionRequest.element, completion)
        }
    }

    private fun createQuestTransactionDocument(ctx: Context, transactionModel: MPTransactionObject?, resp: HashMap<String, Any>, originalTransID: String = "") {
        val apiResponse = resp["apiResponse"]
        if (transactionModel != null) {
            // "requestModel" may hold either type, and at most one of these casts succeeds. Only
            // the MPPaymentRequestObject form supplies cardDetail.
            val paymentRequest = resp["requestModel"] as? MPPaymentRequestObject
            if (paymentRequest != null) {
                transactionModel.preTipAmount = paymentRequest.preTipAmount
                transactionModel.preSurcharge = paymentRequest.surChargeAmount
                transactionModel.preTipSurcharge = paymentRequest.tipSurCharge
                transactionModel.isNoTip = paymentRequest.isNoTip
                transactionModel.cardDetail = paymentRequest.cbCardDetail
            }
            val requestTransaction = resp["requestModel"] as? MPTransactionObject
            if (requestTransaction != null) {
                transactionModel.preTipAmount = requestTransaction.preTipAmount
                transactionModel.preSurcharge = requestTransaction.preSurcharge
                transactionModel.preTipSurcharge = requestTransaction.preTipSurcharge
                transactionModel.isNoTip = requestTransaction.isNoTip
            }
            transactionModel.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
            transactionModel.gateway = MPPaymentGateway.QUEST
            transactionModel.tabAmount = 0.0
            transactionModel.responseObject = apiResponse
            transactionModel.currentAction = MPTransactionAction.PAYMENT
            transactionModel.originalTransDID = originalTransID
            val transaction = MPPaymentManager.createATransactionDocument(transactionModel)
            MPPaymentManager.paymentObject = transaction.currentPayment
            MPPaymentManager.handleCallBackAfterPayment(ctx, transaction)
        } else {
            val dictReStock = MPPaymentManager.dictReStock
            if (dictReStock != null) {
                MPAddOrderManager.markQuantityReStockWithItemID(dictReStock)
            }
            MPPaymentManager.dictReStock = null
        }
        QMessage.hideLoader()
    }

    private fun createQuestPreAuthRequest(request: MPPaymentRequestObject): MPServiceRequest {
        val reqObj = MPServiceRequest()
        request.gateway?.let { response ->
            val param = HashMap<String, Any>()
            // set url and endpoint
            val baseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(response.gateWayURL)
            var baseStr = baseUrl + "rest/v2/terminal/transactions"
            when {
                // A saved-card token switches to the non-terminal endpoint and sends the token as
                // "card".
                request.token.isNotEmpty() -> { // saved card
                    param["card"] = request.token
                    baseStr = baseUrl + "rest/v2/transactions"
                }
            }
            val amount = request.amount
            // This is the text after the last "/" of the gateway URL, so it is empty when the URL
            // ends with a slash.
            val pathStr = response.gateWayURL.substringAfterLast("/")
            val serviceUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseStr)
            val amountStr = request.amount.toString()
            // A token is requested unless the gateway disables tokens or tenderType is 2.
            if (request.gateway?.disableToken != 1 && request.tenderType != 2) {
                param["create-token"] = "true" // it will decide to saving card or tokenization
            }
            if (request.isTabInitializeRequest) {
                param["type"] = "auth" // type of pre auth
            } else {
                param["type"] = "sale"
                // The service fee is added only to sales with a saved-card token, and only when it
                // is positive.
                if (request.token.isNotEmpty()) {
                    val questServiceCharge = MPCommonFunctions.getRewardSurchargeAmount(amount, gatewayID = response.gatewayID)
                    if (questServiceCharge > 0.0) {
                        param["service-fee"] = questServiceCharge.roundTo2Decimal().getAmountDoubleDigitDecimal()
                    }
                }
            }
            param["invoice"] = request.refID
            // The amount is sent rounded to 2 decimals, while amountStr above keeps the unrounded
            // toString form.
            param["amount"] = request.amount.roundTo2Decimal().getAmountDoubleDigitDecimal()

            param["software-type"] = getSoftwareType()
            param["software-type-version"] = getSoftwareVersion()

            // The tip is sent here only when the processor does not apply the surcharge. It
            // includes the tip surcharge, for example 5.00 + 0.15 = 5.15.
            if (MPCommonFunctions.enableSurchargeOnProcessor != 1 && !request.preTipAmount.isNilOrZero) {
                val totalTip = ((request.preTipAmount ?: 0.0) + (request.tipSurCharge ?: 0.0)).roundTo2Decimal()
                param["tip-amount"] = totalTip.getAmountDoubleDigitDecimal()
            }
            reqObj.serviceURl = serviceUrl
            reqObj.requestParams = param
            reqObj.amountStr = amountStr
            reqObj.pathUrl = pathStr
            // Falls back to 60 when the gateway sets no timeout.
            reqObj.timeoutInterval = response.requestTimeOut ?: 60
            reqObj.requestHeaders = hashMapOf(
                    "Content-Type" to "application/json",
                    "Accept" to "application/json",
                    "api-key" to response.apiPublicKey
            )
        }
        // When the payment request has no gateway, the returned request is left empty.
        return reqObj
    }

    private fun createTransactionRequestLog(requsts: HashMap<String, Any>, transRequest: CBTransactionRequest) {
        if (transRequest.reqList == null) {
            transRequest.reqList = ArrayList()
        }
        // create transaction request log..
        transRequest.reqList?.add(requsts.toJsonString() ?: "")
    }

    fun questManualPaymentOptionClicked(ctx: Context, payReqObj: MPPaymentRequestObject) {
        if (MPAddOrderManager.currentOrder == null) {
            QMessage.showToast(localizedString(R.string.amount_cannot_be_paid))
            return
        }
        val payScreenTopViewAmount = MPPaymentManager.payScreenTopViewAmount
        MPPaymentManager.enteredAmount = payScreenTopViewAmount
        // A zero top amount means the full balance is charged.
        if (payScreenTopViewAmount == 0.0) {
            MPPaymentManager.enteredAmount = MPPaymentManager.payScreenTopBalanceAmount
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        // The amount is capped at the balance; for example, entered 50 with balance 40 becomes 40.
        if ((MPPaymentManager.enteredAmount ?: 0.0) > MPPaymentManager.payScreenTopBalanceAmount) {
            MPPaymentManager.enteredAmount = MPPaymentManager.payScreenTopBalanceAmount
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        // A non-positive amount stops silently with no message.
        if ((MPPaymentManager.enteredAmount ?: 0.0) <= 0.0) {
            return
        }
        MPPaymentManager.promptToUseAuthorizedCardForBarTab { useAuthorizedCard, _ ->
            if (useAuthorizedCard) {
                MPPaymentManager.performTransactionByAlreadyAuthorizedTabCard()
            } else {
                MPPaymentManager.doRefundForBarTab(ctx) { _ ->
                    MPPaymentManager.dictReStock = null
                    val validation = MPCommonFunctions().validateCartItems()
                    var isCartValid = validation.first
                    val unavailableItems = validation.second
                    val reStockItems = validation.third
                    if (reStockItems != null) {
                        MPPaymentManager.dictReStock = reStockItems
                    } else {
                        MPPaymentManager.dictReStock = null
                    }
                    val currentOrder: CBOrder? = MPAddOrderManager.currentOrder
                    val isInvoiced = currentOrder?.isInvoiced == 1
                    // Invoiced orders and inventory already handled at add-to-cart skip the stock
                    // check, and nothing is restocked.
                    if (isInvoiced || MPCommonFunctions.handleInventoryOnAddToCart == 1) {
                        MPPaymentManager.dictReStock = null
                        isCartValid = true
                    }
                    if (isCartValid) {
                        MPPaymentManager.barTabAdjustingAmount = 0.0
                        // Only manual card entry proceeds; other entry types do nothing here.
                        if (MPPaymentManager.creditCardEntryType == MPPaymentCreditEntryType.CREDIT_MANUAL) {
                            if (MPPaymentGatewayManager.getCurrentOnlineGatewayByType(MPPaymentGatewayType.CREDIT, MPPaymentGateway.QUEST.rawValue) != null) {
                                createQuestManualSaleRequest(ctx, payReqObj)
                            } else {
                                QMessage.showToast(localizedString(R.string.web_gateway_not_setup))
                            }
                        }
                    } else if (unavailableItems != null) {
                        MPAddOrderManager.setInventoryErrorMessageForItem(unavailableItems)
                        QMessage.showToast(localizedString(R.string.some_items_are_not_available_in_stock))
                    }
                }
            }
        }
    }
}
