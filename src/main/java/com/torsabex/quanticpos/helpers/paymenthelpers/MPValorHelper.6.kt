package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.mirefen.valorsdk.api.ValorSdk
import com.torsabex.mirefen.valorsdk.api.ValorSdkFactory
import com.torsabex.mirefen.valorsdk.model.MPError
import com.torsabex.mirefen.valorsdk.model.SdkConfig
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.utils.mapper.convertToSdkGateway
import com.torsabex.quanticpos.utils.mapper.convertToSdkRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object MPValorHelper {

    private suspend fun performValorTokenSale(
        payReqObject: MPPaymentRequestObject,
        transRequest: CBTransactionRequest?,
        completion: (model: Any?, error: MPError?) -> Unit,
        valorSdk: ValorSdk
    ) {
        MPPaxHelperManager.setInTransactionMode(true)
        val gateway = MPPaymentGatewayManager.getCurrentOnlineGatewayByType(MPPaymentGatewayType.CREDIT)
        if (gateway == null) {
            // Transaction mode is switched off again before this early return.
            MPPaxHelperManager.setInTransactionMode(false)
            completion(null, MPError(localizedString(R.string.payment_gateway_is_not_assigned_with_this_terminal)))
            return
        }
        // These assignments are skipped when payReqObject.gateway is null. The credentials come
        // from the current online credit gateway.
        payReqObject.gateway?.apiSecretKey = gateway.apiSecretKey
        payReqObject.gateway?.apiKey = gateway.apiKey
        payReqObject.gateway?.ccTerminalSN = gateway.ccTerminalSN
        val request = payReqObject.convertToSdkRequest()

        transRequest?.let {
            // The request is logged and saved only if it converts to a map.
            val req: HashMap<String, Any>? = MPUtility.convertToHashMap(request)
            if (req != null) {
                this.createTransactionRequestLog(req, it)
                CouchbaseDBHelper.saveTransactionRequestDocument(it)
            }
        }
        val requestLoging = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request.toJsonString())
        val enableConsumerChoice = MPCommonFunctions.enableConsumerChoice
        valorSdk.tokenPaymentMerchantApi(request, MPCommonFunctions().country, enableConsumerChoice) { response, err ->
            if (err == null) {
                MPDeviceLogManager.createTransactionResponseLoging(response, requestLoging, error = err)
                transRequest?.let {
                    // progressStatus is set to 2 only on a successful response. The error path
                    // leaves it unchanged.
                    it.progressStatus = 2
                    this.createTransactionResponseLog(response, it, this.getParsedMessage(response))
                    CouchbaseDBHelper.saveTransactionRequestDocument(it)
                }
                // The tip-add follow-up runs only for a resale with a positive pre-tip amount and
                // a transaction reference in the response. TXN_ID is read first and txnid is the
                // fallback.
                if (payReqObject.isFromResale && ((payReqObject.preTipAmount ?: 0.0) > 0.0) && (response?.get("TXN_ID") as? String != null || response?.get("txnid") as? String != null)) {
                    // The non-null assertion relies on the positive preTipAmount check in the
                    // condition above.
                    val valorTipAmount = payReqObject.preTipAmount!!
                    val tipSurCharge = payReqObject.tipSurCharge ?: 0.0
                    val transactionRef = response?.get("TXN_ID") as? String ?: response?.get("txnid") as? String

                    // Create MPTransactionObjectModel and CBTransaction objects
                    val model = MPTransactionObject()
                    val parentObject = MPTransactionObject()
                    // The parent transaction is built from an empty map, and only its traceNumber
                    // is set to the sale's reference.
                    val transaction = CBTransaction().getObjectFromDictonary(emptyMap())
                    transaction.traceNumber = transactionRef
                    parentObject.transaction = transaction
                    model.parentObject = parentObject
                    // The tip-add amount includes the surcharge, e.g. a tip of 5.00 with a
                    // surcharge of 0.25 gives 5.25.
                    model.currentAmount = valorTipAmount + tipSurCharge
                    model.preTipSurcharge  = tipSurCharge
                    model.gtWayObject = payReqObject.gateway
                    model.currentAction = MPTransactionAction.TIPADD
                    val gatewayRequest1 = payReqObject.gateway.convertToSdkGateway()
                    val requestLoging1 = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, gatewayRequest1)
                    // The completion is passed on to the tip-add call, so it is not invoked here
                    // and the loader stays visible.
                    CoroutineScope(Dispatchers.IO).launch {
                        performValorTokenSaleTipAdd(
                            valorSdk,
                            gatewayRequest1,
                            transactionRef,
                            model,
                            requestLoging1,
                            response,
                            valorTipAmount,
                            tipSurCharge,
                            completion
                        )
                    }
                } else {
                    QMessage.hideLoader()
                    CoroutineScope(Dispatchers.Main).launch {
                        completion(response, err)
                    }
                }
            } else {
                // On a failed sale the completion is not called here. The error goes to
                // reportTokenSaleError on the main thread instead.
                QMessage.hideLoader()
                transRequest?.let {
                    this.createTransactionResponseLog(response, it, this.getParsedMessage(response))
                    CouchbaseDBHelper.saveTransactionRequestDocument(it)
                }
                MPDeviceLogManager.createTransactionResponseLoging(response, requestLoging, error = err)
                CoroutineScope(Dispatchers.Main).launch {
                    reportTokenSaleError(err)
                }
            }
        }
    }

    /**
     * Response codes 00, 10, VH, VT and VI map to fixed text. Otherwise respText is used when it
     * is non-empty, then hostAuthRespTxt, then an empty string. The codes are compared as strings,
     * so a numeric value never matches, and any non-map response yields an empty string.
     */
    internal fun getParsedMessage(response: Any?): String {
        var message = ""
        if (response is Map<*, *>) {
            if (response["responseCode"] == "00") {
                message = "Success"
            } else if (response["responseCode"] == "10") {
                message = "Partial Approved Transaction"
            } else if (response["responseCode"] == "VH") {
                message = "hsm host failed"
            } else if (response["responseCode"] == "VT") {
                message = "hsm invalid data"
            } else if (response["responseCode"] == "VI") {
                message = "hsm invalid format"
            } else if (!(response["respText"] as? String).isNullOrEmpty()) {
                message = response["respText"] as? String ?: ""
            } else {
                message = response["hostAuthRespTxt"] as? String ?: ""
            }
        }
        return message
    }

    private fun getEntryMode(entryMode: Int): String {
        var val1 = ""
        when (entryMode) {
            1 -> {
                val1 = "MANUAL_CP"
            }

            2 -> {
                val1 = "MANUAL_CNP"
            }

            3 -> {
                val1 = "Swipe"
            }

            4 -> {
                val1 = "CHIP"
            }

            // Entry modes 5 and 6 both map to TAP. Any other value gives an empty string.
            5,6 -> {
                val1 = "TAP"
            }

            else -> {
                val1 = "".replace("_", " ")
            }
        }
        return val1
    }
    /**
     * All three refund entry points behave the same way. The kind of refund is decided later from
     * currentAction and currentOrder.adjustedAmount.
     */
    fun performValorPartialRefundRequest(
        model: MPTransactionObject,
        completion: (success: Boolean, error: String, model: MPTransactionObject) -> Unit
    ) {
        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
        this.performValorAPIRefundRequest(model, completion)
    }

    fun performValorTipRefundRequest(
        model: MPTransactionObject,
        completion: (success: Boolean, error: String, model: MPTransactionObject) -> Unit
    ) {
        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
        this.performValorAPIRefundRequest(model, completion)
    }

    fun performValortFullRefundRequest(
        model: MPTransactionObject,
        completion: (success: Boolean, error: String, model: MPTransactionObject) -> Unit
    ) {
        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
        this.performValorAPIRefundRequest(model, completion)
    }

    private fun performValorAPIRefundRequest(model: MPTransactionObject, completion: (success: Boolean, error: String, model: MPTransactionObject) -> Unit) {
        this.doCodeToRefundAPITransaction(model) { response, err ->
            QMessage.hideLoader()
            if (err == null) {
                // Only a HashMap response creates a document. Any other type completes as a
                // failure with an empty message.
                val responseMap = response as? HashMap<String, Any>
                if (responseMap != null) {
                    MPExecutionManager.createValorTransactionDocument(responseMap, model, completion)
                } else {
                    completion(false, "", model)
                }
            } else {
                MPDialogManager.showSmallMessageDialog(message = err.displayMessage.toCapsWords() ?: "")
                completion(false, "", model)
            }
        }
    }

    private fun doCodeToRefundAPITransaction(model: MPTransactionObject, completion: (model: Any?, error: MPError?) -> Unit) {
        MPPaxHelperManager.setInTransactionMode(true)
        val objectToProcess = MPPaymentRequestObject().apply {
            gateway = model.gtWayObject
            // An existing refID is reused, so a retry keeps the same reference. A new UUID is
            // generated only when it is empty.
            refID = model.refID.takeIf { it.isNotEmpty() } ?: MPUtility.getUniqueUuid()
            amount = model.currentAmount
            orgRefNum = if (model.currentAction == MPTransactionAction.TIPREFUND) {
                // For a tip refund, the original reference comes from the PAY transaction whose
                // transactionID matches the parent's parentTransactionID. If no transaction
                // matches, it is an empty string.
                val transaction = model.parentObject?.currentPayment?.transactionList?.firstOrNull { transaction ->
                    transaction.transactionType == MPTransactionType.PAY.rawValue && model.parentObject?.transaction?.parentTransactionID == transaction.transactionID
                }
                transaction?.transactionRef ?: ""
            } else {
                model.parentObject?.transaction?.transactionRef ?: ""
            }
            // Card token, type and expiry are sent only when batchStatus is true.
            if (model.batchStatus) {
                token = model.parentObject?.transaction?.token ?: ""
                cardType = model.parentObject?.transaction?.cardType ?: ""
                expDate = model.parentObject?.transaction?.expDate ?: ""
            }
            authCode = model.parentObject?.transaction?.authCode ?: ""
        }
        val time = objectToProcess.gateway?.gateWayURL
        // Configure SDK
        val config = SdkConfig(
            endpoint = time,
            endpointRouter = objectToProcess.gateway?.gateWayURL,
            connectionTimeOutSeconds = 60,
            gatewayResponseTimeOutSeconds = (objectToProcess.gateway?.requestTimeOut?.toLong() ?: 300L),
            socketResponseTimeOutSeconds = (objectToProcess.gateway?.requestTimeOut?.toLong() ?: 300L)
        )
        val valorSdk = ValorSdkFactory.create(
            _validator = true,
            config = config,
            _isDebug = true
        )
        val gatewayRequest = objectToProcess.gateway?.convertToSdkGateway()
        // An adjustedAmount that is null, zero or negative counts as not a full refund.
        // refundTransactionApi therefore receives true in that case.
        val fullRefund = (model.currentOrder?.adjustedAmount ?: 0.0) > 0.0
        CoroutineScope(Dispatchers.IO).launch {
            refundTransactionApi(gatewayRequest, valorSdk, objectToProcess, model, !fullRefund, completion)
        }
    }

    /**
     * reqList is created on first use. Each call appends one JSON entry, and a null conversion is
     * stored as an empty string.
     */
    private fun createTransactionRequestLog(requsts: HashMap<String, Any>, transRequest: CBTransactionRequest) {
        if (transRequest.reqList == null) {
            transRequest.reqList = arrayListOf()
        }
        transRequest.reqList?.add(requsts.toJsonString() ?: "")
    }

}
