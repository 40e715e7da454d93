package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.mirefen.valorsdk.api.ValorSdk
import com.torsabex.mirefen.valorsdk.api.ValorSdkFactory
import com.torsabex.mirefen.valorsdk.model.MPError
import com.torsabex.mirefen.valorsdk.model.PaymentRequestObject
import com.torsabex.mirefen.valorsdk.model.SdkConfig
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.utils.mapper.convertToSdkGateway
import com.torsabex.quanticpos.utils.mapper.convertToSdkRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object MPValorHelper {

    fun callAbortTransactionAPI(payReq: MPPaymentRequestObject, transRequest: CBTransactionRequest?) {
        val sdkRequest: PaymentRequestObject = convertToSdkRequest(payReq)
        val requestLog = MPDeviceLogManager.createTransactionRequestLoging(payReq, sdkRequest)
        var abortRequest: CBTransactionRequest? = transRequest
        // With no request passed in, the stored "pay" request for this order, check and gateway
        // name is looked up. If none is found, nothing is logged or updated, but the cancel is
        // still sent.
        if (abortRequest == null) {
            abortRequest = CouchbaseDBHelper.getTransactionRequest(
                payReq.orderID,
                payReq.checkID,
                "pay",
                payReq.gateway?.name ?: "",
                1,
                payReq.payType,
                payReq.locationID
            )
        }
        // The request is logged and saved before the cancel call, so a record exists even if the
        // callback never runs.
        abortRequest?.let { request ->
            MPUtility.convertToHashMap(sdkRequest)?.let {
                createTransactionRequestLog(it, request)
                CouchbaseDBHelper.saveTransactionRequestDocument(request)
            }
        }
        val sdkGateway = convertToSdkGateway(payReq.gateway)
        val sdkConfig = SdkConfig(
            baseUrl = sdkGateway.gateWayURL,
            baseWsUrl = sdkGateway.gateWayURL,
            connectTimeoutSeconds = 60,
            writeTimeoutSeconds = (payReq.gateway?.requestTimeOut ?: 300).toLong(),
            readTimeoutSeconds = (payReq.gateway?.requestTimeOut ?: 300).toLong()
        )
        val valorSdk: ValorSdk = ValorSdkFactory.create(enableLogging = true, config = sdkConfig, trustAllCertsForDev = false)

        CoroutineScope(Dispatchers.IO).launch {
            valorSdk.cancelTransaction(sdkRequest) { response, error ->
                MPDeviceLogManager.createTransactionResponseLoging(response, requestLog, error = error)
                // The request is set to 2 after any cancel response, whether or not error is set.
                abortRequest?.let { request ->
                    request.progressStatus = 2
                    CouchbaseDBHelper.saveTransactionRequestDocument(request)
                }
            }
        }
    }

    private fun createValorTransactionDocument(
        ctx: Context,
        transactionModel: MPTransactionObject?,
        resp: HashMap<String, Any?>,
        originalTransID: String = ""
    ) {
        val apiResponse = resp["apiResponse"]
        if (transactionModel != null) {
            // The request model may be either a payment request or a transaction object
            (resp["requestModel"] as? MPPaymentRequestObject)?.let { requestModel ->
                transactionModel.preTipAmount = requestModel.preTipAmount
                // On a payment request the surcharge field is surChargeAmount. If requestModel is
                // neither type, the pre-tip values on transactionModel keep what they had.
                transactionModel.preSurcharge = requestModel.surChargeAmount
                transactionModel.preTipSurcharge = requestModel.tipSurCharge
                transactionModel.isNoTip = requestModel.isNoTip
            }
            (resp["requestModel"] as? MPTransactionObject)?.let { requestModel ->
                transactionModel.preTipAmount = requestModel.preTipAmount
                transactionModel.preSurcharge = requestModel.preSurcharge
                transactionModel.preTipSurcharge = requestModel.preTipSurcharge
                transactionModel.isNoTip = requestModel.isNoTip
            }
            transactionModel.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
            transactionModel.gateway = MPPaymentGateway.VALOR
            transactionModel.tabAmount = 0.0
            transactionModel.responseObject = apiResponse
            transactionModel.currentAction = MPTransactionAction.PAYMENT
            transactionModel.originalTransDID = originalTransID
            val transactionObject = MPPaymentManager.createATransactionDocument(transactionModel)
            MPPaymentManager.paymentObject = transactionObject.currentPayment
            // The document is created on the calling thread. Completion handling is posted to
            // Main, so hideLoader below can run before it.
            CoroutineScope(Dispatchers.Main).launch {
                MPPaymentManager.handleTransactionCompleted(ctx, transactionObject)
            }
        } else {
            // With no transaction model, any held restock items are restocked. The map is then
            // cleared so the same items are not restocked twice.
            MPPaymentManager.dictReStock?.let {
                MPAddOrderManager.markQuantityReStockWithItemID(it)
            }
            MPPaymentManager.dictReStock = null
        }
        QMessage.hideLoader()
    }

    fun doCodeToCreatePreAuth(
        payReqObject: MPPaymentRequestObject,
        completion: (response: Any?, error: MPError?) -> Unit
    ) {
        // With no gateway, this returns before transaction mode is set and without invoking
        // completion.
        val paymentGateway = payReqObject.gateway ?: return
        MPPaxHelperManager.setInTransactionMode(true)
        val sdkConfig = SdkConfig(
            baseUrl = paymentGateway.gateWayURL,
            baseWsUrl = paymentGateway.gateWayURL,
            connectTimeoutSeconds = 60,
            writeTimeoutSeconds = (paymentGateway.requestTimeOut ?: 300).toLong(),
            readTimeoutSeconds = (paymentGateway.requestTimeOut ?: 300).toLong()
        )
        val valorSdk: ValorSdk = ValorSdkFactory.create(enableLogging = true, config = sdkConfig, trustAllCertsForDev = false)

        var transRequest: CBTransactionRequest? = null
        var localAdjust = false
        transRequest = CouchbaseDBHelper.getTransactionRequestDocumentFromOrderID(
            payReqObject.orderID,
            payReqObject.checkID,
            paymentGateway.gatewayID ?: "",
            1,
            payReqObject.payType,
            payReqObject.transType
        )
        // A stored request still at progressStatus 1 has not yet been marked done by a response.
        // It is reused below, together with its transactionNumber, and no new document is created.
        if (transRequest?.progressStatus == 1) {
            localAdjust = true
        }
        if (transRequest == null) {
            transRequest = CBTransactionRequest().apply {
                docType = CBModelObjects.CB_DocType_TransactionRequest
                locationID = payReqObject.locationID
                dateCreated = MPUtility.getCurrentMilliSecond()
                createdBy = MPEmployeeManager.getCurrentEmployeeID()
                requestID = MPUtility.getUniqueUuid()
                gateWay = paymentGateway.name ?: ""
                payType = payReqObject.payType
                transactionType = payReqObject.transType
                orderID = payReqObject.orderID
                checkID = payReqObject.checkID
                appType = MPUtility.getAndroidAppType()
                amount = payReqObject.amount
                gatewayID = paymentGateway.gatewayID
                terminalID = MPTerminalManager.getTerminalID()
                progressStatus = 1
                transactionNumber = MPUtility.getUniqueUuid()
                status = 1
                deviceID = MPDeviceSettingManager.getInstalltionID()
            }
        }
        payReqObject.transType = if (payReqObject.isTabInitializeRequest) "PreAuth" else "SALE"
        // refID carries the stored request's transactionNumber. A reused document therefore sends
        // the same reference again. If transactionNumber is null, refID is an empty string.
        payReqObject.refID = transRequest.transactionNumber ?: ""
        val request: PaymentRequestObject = convertToSdkRequest(payReqObject)
        val sdkObj: PaymentRequestObject? = if (localAdjust) request else null
        val logCopy = transRequest
        // The request is saved with progressStatus 1 before any network call. If no response ever
        // arrives, it stays at 1 and a later lookup can find it.
        MPUtility.convertToHashMap(request)?.let {
            createTransactionRequestLog(it, logCopy)
            CouchbaseDBHelper.saveTransactionRequestDocument(logCopy)
        }

        CoroutineScope(Dispatchers.IO).launch {
            performSaleTransaction(payReqObject, valorSdk, completion, transRequest, sdkObj ?: request)
        }
    }

    suspend fun performSaleTransaction(
        payReqObject: MPPaymentRequestObject,
        valorSdk: ValorSdk,
        completion: (response: Any?, error: MPError?) -> Unit,
        transRequest: CBTransactionRequest?,
        request: PaymentRequestObject
    ) {
        MPPaxHelperManager.setInTransactionMode(true)
        if (payReqObject.isFromResale) {
            performValorTokenSale(payReqObject, transRequest, completion, valorSdk)
            return
        }

        valorSdk.paymentPublish(
            requestObject = request,
            enableConsumerChoice = MPCommonFunctions.enableConsumerChoice,
            completion = { result, error ->
                val requestLog = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request.toJsonString())
                MPDeviceLogManager.createTransactionResponseLoging(result, requestLog, error = error)

                if (error == null) {
                    val transType = (result as? Map<*, *>)?.get("TRAN_TYPE") as? String
                    // The safe-call equals returns false for a null TRAN_TYPE. For a cash result
                    // only the loader is hidden: completion is not invoked and the stored request
                    // stays at progressStatus 1.
                    if (transType.equals("CASH", ignoreCase = true)) {
                        CoroutineScope(Dispatchers.Main).launch {
                            QMessage.hideLoader()
                        }
                        return@paymentPublish
                    }
                    // The stored request is marked 2 and saved with the parsed response before
                    // completion runs on Main.
                    transRequest?.let { req ->
                        req.progressStatus = 2
                        val message = getParsedMessage(result)
                        createTransactionResponseLog(result, req, message)
                        CouchbaseDBHelper.saveTransactionRequestDocument(req)
                    }
                    CoroutineScope(Dispatchers.Main).launch {
                        completion(result, null)
                    }
                } else {
                    // On error the stored request is not updated, so it keeps progressStatus 1.
                    CoroutineScope(Dispatchers.Main).launch {
                        QMessage.hideLoader()
                        completion(result, error)
                    }
                }
            }
        )
    }

    fun tipAdjustTransaction(payRequestObject: MPPaymentRequestObject, tipListener: TipPromptListener) {
        QMessage.showLoader("Please wait while adding tip...")
        val paymentObj = MPTransactionObject()
        val tipObj = MPTransactionObject()
        tipObj.ccTerminalModel = payRequestObject.transDetail?.ccTerminalModel ?: ""
        tipObj.ccTerminalType = payRequestObject.transDetail?.ccTerminalType ?: ""
        // TIPEDIT replaces an earlier tip, and TIPADD is used when none exists.
        tipObj.currentAction = if (!payRequestObject.olderTipExists) {
            MPTransactionAction.TIPADD
        } else {
            MPTransactionAction.TIPEDIT
        }

        paymentObj.currentPayment = payRequestObject.payment
        paymentObj.currentOrder = payRequestObject.order
        paymentObj.isNoTip = payRequestObject.isNoTip

        var gateway: MPPaymentGateway? = null
        for (value in MPPaymentGateway.values()) {
            if (value.rawValue.toUpper() == payRequestObject.trans?.gateWay?.toUpper()) {
                gateway = value
                break
            }
        }
        paymentObj.gateway = gateway ?: MPPaymentGateway.NONE

        paymentObj.transaction = payRequestObject.trans
        paymentObj.transactionDetail = payRequestObject.transDetail
        paymentObj.actualPaidAmount = payRequestObject.transDetail?.amount ?: 0.0
        paymentObj.paymentType = payRequestObject.trans?.paymentType ?: ""
        paymentObj.currentAmount = payRequestObject.trans?.actualPaidAmount ?: 0.0
        paymentObj.referenceNumber = payRequestObject.trans?.referenceNumber ?: ""

        tipObj.parentObject = paymentObj
        tipObj.paymentType = paymentObj.paymentType
        // Both amounts are the pre-tip amount, or 0.0 when it is null.
        tipObj.currentAmount = payRequestObject.preTipAmount ?: 0.0
        tipObj.actualPaidAmount = payRequestObject.preTipAmount ?: 0.0
        tipObj.transactionType = MPTransactionType.TIPADD
        tipObj.preTipAmount = payRequestObject.preTipAmount
        tipObj.preTipSurcharge = payRequestObject.tipSurCharge
        tipObj.gateway = paymentObj.gateway
        tipObj.checkID = payRequestObject.payment?.checkID ?: ""
        tipObj.isNoTip = paymentObj.isNoTip
        tipObj.currentOrder = paymentObj.currentOrder
        tipObj.currentPayment = paymentObj.currentPayment
        tipObj.referenceNumber = paymentObj.referenceNumber

        val gtWayObject = MPPaymentManager.getTransactionGatewayObjectFromModel(tipObj)
        tipObj.gtWayObject = gtWayObject
        tipObj.parentObject?.gtWayObject = gtWayObject
        tipObj.isTipAdjust = true
        // The top activity is used only if it is an MPBaseScreen. Otherwise the global context is
        // used.
        val context: Context = MPUtility.getTopActivity() as? MPBaseScreen
            ?: MPGlobalCache.globalContext
        tipObj.gtWayObject = gtWayObject
        tipObj.gatewayID = gtWayObject?.gatewayID
        tipObj.gateway = MPPaymentGateway.VALOR
        // This may be null if no gateway object was found.
        payRequestObject.gateway = gtWayObject
        doCodeToCreateTipTransaction(tipObj, payRequestObject) { response, error ->
            QMessage.hideLoader()
            if (error == null) {
                // A success with no response is handled like a failure for stock: held items are
                // restocked and the map is cleared.
                if (response != null) {
                    tipObj.responseObject = response
                    handleAdjustResponse(
                        paymentContext = context,
                        transactionPayObj = tipObj,
                        tipListener = tipListener
                    )
                } else {
                    MPPaymentManager.dictReStock?.let {
                        MPAddOrderManager.markQuantityReStockWithItemID(it)
                    }
                    MPPaymentManager.dictReStock = null
                }

            } else {
                // The entered amount is reset and the pay screen refreshed before the error dialog
                // is shown.
                MPPaymentManager.enteredAmount = 0.0
                MPPaymentManager.refreshPayScreenTenderedAmount()
                val alertMessage = error.displayMessage
                MPDialogManager.showSmallMessageDialog(message = alertMessage)
                MPPaymentManager.dictReStock?.let {
                    MPAddOrderManager.markQuantityReStockWithItemID(it)
                }
                MPPaymentManager.dictReStock = null
            }
        }
    }

}
