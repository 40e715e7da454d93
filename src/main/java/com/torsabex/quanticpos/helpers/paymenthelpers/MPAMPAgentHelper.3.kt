package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPCCGatewayTerminalType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

// Handles AMP terminal requests: void, transaction status, batch close, response parsing,
// and request/response logs.
object MPAMPAgentHelper {

    /**
     * One fixed pool of 10 threads runs all void and batch work, so the terminal I/O never blocks
     * the caller.
     */
    private val threadPoolPax: ExecutorCoroutineDispatcher =
        Executors.newFixedThreadPool(10).asCoroutineDispatcher()

    fun doCodeToVoidATransaction(
        model: MPTransactionObject,
        completion: (Any?, MPError) -> Unit
    ) {
        val transRequestObject = MPPaymentRequestObject().apply {
            gateway = model.gtWayObject
            refID = model.refID
        }
        QMessage.showLoader("Voiding transaction...")
        // A null gateway or a terminal type other than WLAN or USB matches no branch, so nothing
        // is launched and completion is not called.
        when (transRequestObject.gateway?.ccTerminalType) {
            MPCCGatewayTerminalType.WLAN.rawValue -> {
                CoroutineScope(threadPoolPax).launch {
                    voidATransactionWlan(model, transRequestObject, completion)
                }
            }

            MPCCGatewayTerminalType.USB.rawValue -> {
                val request = MPAMPSerialHelper.createAMPUSBVoidRequest(model)
                // The request log is built on the caller's thread before the USB call is
                // dispatched.
                val serviceRequestLog =
                    MPDeviceLogManager.createTransactionRequestLoging(
                        transRequestObject,
                        request.toJsonString()
                    )
                CoroutineScope(threadPoolPax).launch {
                    voidATransactionUsb(request, serviceRequestLog, completion)
                }
            }
        }
    }

    internal fun createAMPVoidRequest(model: MPTransactionObject): MPServiceRequest {
        // Falls back to the current CREDIT gateway. If both are null, an empty request with no URL
        // or params is returned.
        val currentGateway = model.gtWayObject ?: MPPaymentGatewayManager.getCurrentGatewayByType(
            MPPaymentGatewayType.CREDIT
        )
        val request = MPServiceRequest()
        currentGateway?.also { gateway ->

            val autoPrintBoolStr =
                if (gateway.readerPrinter == 1)
                    "true"
                else
                    "false"

            // The echo data is always a freshly generated UUID
            val myuuid = "".takeIf { it.isNotEmpty() } ?: MPUtility.getUniqueUuid()

            // The same UUID goes in the payload as UserDefinedEchoData, so a response can be tied
            // to this request.
            request.userDefinedData = myuuid

            // A numeric invoice number is normalised through Int, e.g. "00123" becomes "123".
            // Non-numeric or out-of-range text is sent unchanged, and null is sent as "".
            val invoiceNumber = (model.parentObject?.transactionDetail?.invoiceNumber ?: "").toIntOrNull()
                ?.toString() ?: model.parentObject?.transactionDetail?.invoiceNumber.orEmpty()

            val serviceURLl = MPCommonFunctions.appendBaseURLSlashIfNotExist("http://${gateway.ccTerminalIP}:22222")
            request.serviceURl = serviceURLl

            val requestParams = hashMapOf<String, Any>(
                "AutoPrint" to autoPrintBoolStr,
                "UserDefinedEchoData" to myuuid,
                "VoidType" to "INVOICE_NUMBER",
                "VoidNumber" to invoiceNumber
            )

            val requestDict = hashMapOf<String, Any?>().apply {
                put("EndPoint", "TRANSACTION")
                put("cmdType", "Void")
                put("TerminalId", gateway.serialNumber)
                put("ReqPayload", requestParams)
            }

            request.requestHeaders = hashMapOf("Content-Type" to "application/json")
            request.requestParams = requestDict
        }
        return request
    }

    private fun createAMPTransactionStatusCommand(request: MPTransactionObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        // Without a gateway or a non-empty command ID, the request is returned with no URL set.
        if (request.gtWayObject != null) {
            if (request.ampCommandID?.isNotEmpty() == true) {
                // Falls back to 60 when the gateway has no requestTimeOut.
                serviceRequest.timeoutInterval =
                    request.gtWayObject?.requestTimeOut ?: 60
                val ipAddress = request.gtWayObject?.ccTerminalIP
                val baseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist("http://$ipAddress:22222")
                val tid = request.gtWayObject?.serialNumber ?: ""
                val gatewayPassword = request.gtWayObject?.gatewayPassword ?: ""
                // Command ID, serial number and password are joined with no separator, e.g. "abc"
                // + "T1" + "pw" gives ".../command/status/lp/abcT1pw". A missing serial or
                // password adds nothing.
                val requestBody = request.ampCommandID + tid + gatewayPassword
                serviceRequest.serviceURl = "${baseUrl}command/status/lp/$requestBody"
            }
        }
        return serviceRequest
    }

    fun doCodeToCloseBatch(
        gateway: CBPaymentGateway,
        completion: (Any?, MPError) -> Unit
    ) {
        val transRequestObject = MPPaymentRequestObject().apply {
            this.gateway = gateway
            // A batch close has no transaction to reference, so each call gets a fresh refID.
            refID = MPUtility.getUniqueUuid()
        }
        when (transRequestObject.gateway?.ccTerminalType) {
            MPCCGatewayTerminalType.WLAN.rawValue -> {
                CoroutineScope(threadPoolPax).launch {
                    closeBatchWlan(gateway, transRequestObject, completion)
                }
            }

            MPCCGatewayTerminalType.USB.rawValue -> {
                val request = MPAMPSerialHelper.createAMPUSBBatchCloseRequest(
                    gateway,
                )

                val serviceRequestLog =
                    MPDeviceLogManager.createTransactionRequestLoging(
                        transRequestObject,
                        request.toJsonString()
                    )

                CoroutineScope(threadPoolPax).launch {
                    closeBatchUsb(request, serviceRequestLog, completion)
                }
            }
        }
    }

    internal fun createAMPBatchCloseRequest(gtWay: CBPaymentGateway?): MPServiceRequest {
        // Falls back to the current CREDIT gateway. If both are null, an empty request with no URL
        // or params is returned.
        val currentGateway = gtWay ?: MPPaymentGatewayManager.getCurrentGatewayByType(
            MPPaymentGatewayType.CREDIT
        )
        val request = MPServiceRequest()
        currentGateway?.also { gateway ->
            val autoPrintBoolStr =
                if (gateway.readerPrinter == 1)
                    "true"
                else
                    "false"

            val myuuid = "".takeIf { it.isNotEmpty() } ?: MPUtility.getUniqueUuid()
            request.userDefinedData = myuuid

            val serviceURLl = MPCommonFunctions.appendBaseURLSlashIfNotExist("http://${gateway.ccTerminalIP}:22222")
            request.serviceURl = serviceURLl.toString()

            val requestParams = hashMapOf<String, Any>(
                "AutoPrint" to autoPrintBoolStr,
                "UserDefinedEchoData" to myuuid,
                "CardEntryMethod" to "AUTO",
            )

            val requestDict = hashMapOf<String, Any?>().apply {
                put("cmdType", "Settlement")
                put("TerminalId", gateway.serialNumber)
                put("ReqPayload", requestParams)
            }

            request.requestHeaders = hashMapOf("Content-Type" to "application/json")
            request.requestParams = requestDict
        }
        return request
    }

    fun parseAMPCCResponse(
        detail: CBTransactionDetail,
        dict: HashMap<String, Any>?,
        transObject: MPTransactionObject
    ): Pair<CBTransactionDetail, MPTransactionObject> {
        // Only String values are copied. A missing key, a value of another type, or a null dict
        // leaves the existing detail fields as they were.
        dict?.also { respDict ->
            if (respDict["response_authcode_key"] is String) {
                detail.authCode = respDict["response_authcode_key"] as String
            }
            if (respDict["response_pan_key"] is String) {
                val pan = respDict["response_pan_key"] as String
                // Only the last four digits are kept, and only when the PAN has at least four
                // characters.
                if (pan.length > 3) {
                    detail.maskedCardNumber = pan.takeLast(4)
                }
            }

            if (respDict["response_issuername"] is String)
                detail.cardType = respDict["response_issuername"] as String
            // The echo data sent in the request comes back here and becomes the transaction
            // number.
            if (respDict["response_user_defined_echo_data"] is String)
                detail.transactionNumber = respDict["response_user_defined_echo_data"] as String
            if (respDict["response_transref_key"] is String)
                detail.transactionRef = respDict["response_transref_key"] as String
            if (respDict["response_token_data"] is String)
                detail.token = respDict["response_token_data"] as String
            if (respDict["response_resultcode_key"] is String)
                detail.responseCode = respDict["response_resultcode_key"] as String
            if (respDict["response_aid_key"] is String)
                detail.aid = respDict["response_aid_key"] as String
            if (respDict["response_invoicenum_key"] is String)
                detail.invoiceNumber = respDict["response_invoicenum_key"] as String
            if (respDict["response_text_key"] is String)
                detail.respString = respDict["response_text_key"] as String
            if (respDict["response_card_holder_name_key"] is String)
                detail.cardHolderName = (respDict["response_card_holder_name_key"] as String).trim()
            if (respDict["response_entrymode_key"] is String)
                detail.entryMethod = respDict["response_entrymode_key"] as String
            if (respDict["response_batch_key"] is String)
                detail.batchID = respDict["response_batch_key"] as String
            if (respDict["response_expirydate_key"] is String) {
                // The same expiry value fills both expDate and cardExpDate.
                respDict["response_expirydate_key"].also { expDate ->
                    detail.expDate = expDate.toString()
                    detail.cardExpDate = expDate.toString()
                }
            }
            if (respDict["response_trace_key"] is String)
                detail.traceNumber = respDict["response_trace_key"] as String
            if (respDict["response_mid_key"] is String)
                detail.merchantID = respDict["response_mid_key"] as String
            // The total arrives in cents and must parse as an Int, e.g. "1250" becomes 12.5;
            // non-integer text leaves amount unchanged. For a tip add or edit on a TIPADD
            // transaction, amount takes preTipAmount instead, which still holds its value from
            // before this response because the tip key is read further down.
            if (respDict["response_totalamt_key"] is String) {
                ((respDict["response_totalamt_key"] as String).toIntOrNull())?.toDouble()
                    ?.div(100)?.also { amount ->
                        detail.amount =
                            if ((transObject.currentAction == MPTransactionAction.PAYMENT) && transObject.transactionType == MPTransactionType.PAY) {
                                amount
                            } else if (((transObject.currentAction == MPTransactionAction.TIPADD) || (transObject.currentAction == MPTransactionAction.TIPEDIT)) && transObject.transactionType == MPTransactionType.TIPADD) {
                                transObject.preTipAmount
                            } else {
                                amount
                            }
                    }
            }

            if (respDict["response_baseamt_key"] is String) {
                respDict["response_baseamt_key"].also { baseamt ->
                }

            }

            if (respDict["response_reversal_amt_key"] is String) {
                respDict["response_reversal_amt_key"].also { reversalamt ->
                }

            }

            // Tip arrives in cents, e.g. "150" becomes 1.5, and replaces preTipAmount on the
            // transaction object for later calls.
            if (respDict["response_tipamt_key"] is String) {
                (respDict["response_tipamt_key"] as String).fromAnyToDouble()?.also { tipAmt ->
                    transObject.preTipAmount = tipAmt.div(100).roundTo2Decimal()
                }

            }

            if (respDict["response_clerkid_key"] is String)
                detail.clerkID = respDict["response_clerkid_key"] as String
        }
        return Pair(detail, transObject)
    }

    fun createTransactionRequestLog(
        requsts: HashMap<String, Any>,
        transRequest: CBTransactionRequest
    ) {
        // The list is created on first use. A request that serialises to null is logged as an
        // empty string.
        if (transRequest.reqList == null) {
            transRequest.reqList = ArrayList()
        }

        val jsonData = requsts.toJsonString() ?: ""
        transRequest.reqList?.add(jsonData)
    }

    fun createTransactionResponseLog(
        response: HashMap<String, Any>?,
        transRequest: CBTransactionRequest,
        message: String?
    ) {
        // A null response with a message logs only "##customMessage = ..."; if both are null, an
        // empty entry is still added.
        var jsonData = ""
        if (response != null) {
            response.toJsonString()?.also {
                jsonData += it
            }
        }

        message?.also {
            jsonData += "##customMessage = $it"
        }

        if (transRequest.respList == null) {
            transRequest.respList = ArrayList()
        }

        transRequest.respList?.add(jsonData)
    }
}
