/*
 * Builds JSON commands for a card terminal reached through a serial adapter and sends them. The
 * commands cover sales, pre-auths, refunds, voids, tip adjusts, captures, reversals, batch
 * reports, settlement, screen clears and survey or signature capture. Each create function first
 * needs a gateway, then tags the request with a UserDefinedEchoData value and stores the
 * serialized command map in requestString. The echo data is a fresh UUID or the caller's refID or
 * echo data. The call functions launch the follow-up work on one shared single-thread dispatcher,
 * so payment steps never run in parallel. Sending keeps the request and callback in object-level
 * state, and isUSBTransactionResultValid uses that stored request to decide whether a reply
 * belongs to it.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers


import com.telmero.serialadapter.SerialAdapter
import com.misalia.serialAdapter.model.AMPSerialPort
import com.fazecast.jSerialComm.SerialPort
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPServiceRequest

import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Keeps connection state and in-flight request state in singleton fields, so all callers share one
 * serial adapter, one current request and one current callback; a second send replaces the first
 * one's state.
 */
object MPAMPSerialHelper {

    /**
     * A single-thread executor wrapped as a coroutine dispatcher. Every coroutine this object
     * launches runs on this one named thread, so the result, capture and batch steps run one at a
     * time in launch order instead of racing each other over the shared fields below.
     */
    internal val threadPoolPax: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor { r -> Thread(r, "my-payment-thread") }.asCoroutineDispatcher()
    /**
     * Non-null once connectAndRegisterAMPSerialPort has created it; from then on, later connect
     * calls take the reconnect branch instead of building a new adapter.
     */
    private var ampserialPort: AMPSerialPort? = null
    internal var ampserial: SerialAdapter? = null
    /**
     * Used only to build the service URL of pre-auth and sale requests.
     */
    private const val IpAddressAgent = "127.0.0.1"
    /**
     * Serves both as the name passed to SerialPort.getCommPort and as the port in the pre-auth
     * service URL.
     */
    private const val PortAgent = "22222"
    var isConnected: Boolean = false

    internal var TIMEOUT = 60000
    internal var INTERVAL_TIME: Long = 500
    private var BATCH_TIMEOUT = 60000
    internal var currentTime: Long = 0
    /**
     * Replaced on every sendAMPSerialPortCommonRequest, so only the most recent request's callback
     * is held.
     */
    internal var currentCallback: ((HashMap<String, Any>?, MPError?) -> Unit)? = null
    /**
     * Set to true by getAMPUSBLastTransactionResultDetail before it sends its result query.
     */
    internal var isTransactionResult: Boolean = false

    var reconnectAndSendData: Boolean = false
    /**
     * Echo data on this request is what isUSBTransactionResultValid compares replies against, so
     * it must be set before the matching send.
     */
    internal var currentRequest: MPServiceRequest? = null
    var stopCallingCaptureResult: Boolean = false


    /**
     * A new adapter is built only when the object is neither connected nor holding a port. When a
     * port already exists, the call turns into an asynchronous reconnect. When isConnected is true
     * and no port is held, the call does nothing.
     */
    internal fun connectAndRegisterAMPSerialPort() {
        if (!isConnected && ampserialPort == null) {
            try {
                ampserial = SerialAdapter()
                ampserialPort = AMPSerialPort(SerialPort.getCommPort(PortAgent))
                // If connect or registerListener throws, ampserialPort has already been assigned
                // on the line above, so the next call to this function goes to the reconnect
                // branch rather than retrying the full setup.
                ampserial?.connect(MPGlobalCache.globalContext, "115200,8,0,1", 100000)
                // Incoming data is handled by the registered MPAMPSerialDataListener, not by this
                // function, which returns without waiting for a reply.
                ampserial?.registerListener(MPAMPSerialDataListener())
            } catch (e: Exception) {
                isConnected = false
            }
        } else if (ampserialPort != null) {
            reConnectAmpSerial()
        }
    }

    /**
     * The parameter shadows the public reconnectAndSendData property; only the argument is passed
     * on, and the property is left unchanged.
     */
    fun reConnectAmpSerial(reconnectAndSendData: Boolean = false) {
        CoroutineScope(threadPoolPax).launch {
            reconnectAmpSerial(reconnectAndSendData)
        }
    }

    /**
     * Stores the request and a wrapper around the callback before sending, so a reply that arrives
     * on the listener can be matched and delivered. If ampserial is null, sendData is skipped
     * through the safe call, but the stored state and the transaction-mode reset still take
     * effect.
     */
    fun sendAMPSerialPortCommonRequest(request: MPServiceRequest, callback: (map: HashMap<String, Any>?, error: MPError?) -> Unit) {
        currentRequest = request
        currentCallback = { map, error ->
            callback(map, error)
        }

        // Records the send time in milliseconds; the value is overwritten on each send.
        currentTime = MPUtility.getCurrentMilliSecond().toLong()
        ampserial?.sendData(currentRequest?.requestString)
        // Clears transaction mode as soon as the data is handed to the adapter, not when the reply
        // arrives.
        MPPaxHelperManager.inTransactionMode = false

    }


    /**
     * Builds the result query so that it reuses transRequestService's echo data. A
     * CBTransactionRequest, if given, is logged and saved before the query starts, and nothing is
     * logged when it is null or the request cannot be converted to a map. The check itself then
     * runs on the payment thread and reports through callback.
     */
    fun getTransactionResult2(transRequestService: MPServiceRequest, transRequest: CBTransactionRequest? = null, callback: (HashMap<String, Any>?, MPError?) -> Unit) {
        val request = createAMPUSBTransactionResultRequest(transRequestService)
        transRequest?.let {
            MPUtility.convertToHashMap(request)?.let {
                MPAMPAgentHelper.createTransactionRequestLog(it, transRequest)
                CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
            }
        }
        CoroutineScope(threadPoolPax).launch {
            getTransactionResultChecked(request, callback)
        }
    }

    /**
     * Returns at once; the polling runs as a coroutine on the payment thread and reports only
     * through callback.
     */
    internal fun getTransactionResultInInterval(request: MPServiceRequest, callback: (map: HashMap<String, Any>?, error: MPError?) -> Unit) {
        CoroutineScope(threadPoolPax).launch {
            pollTransactionResult(request, callback)
        }
    }

    /**
     * The try covers only the launch call. The catch resets transaction mode and reports a generic
     * failure through the callback.
     */
    internal fun getTransactionResultFromAPi(request: MPServiceRequest, callback: (map: HashMap<String, Any>?, error: MPError?) -> Unit) {
        try {
            CoroutineScope(threadPoolPax).launch {
                sendTransactionRequest(request, callback)
            }
        } catch (e: Exception) {
            MPPaxHelperManager.inTransactionMode = false
            callback(null, MPError("Failed"))
        }
    }


    /**
     * Queries the terminal for the result of the transaction tagged with userEchoData. Empty echo
     * data ends at once with three nulls and sends nothing. Otherwise the third completion
     * argument is the request log, which is built before sending so it reaches every outcome.
     */
    fun getAMPUSBLastTransactionResultDetail(payReqObject: MPPaymentRequestObject, userEchoData: String, completion: (HashMap<String, Any>?, MPError?, HashMap<String, Any>?) -> Unit) {
        if (userEchoData.isEmpty()) {
            completion(null, null, null)
            return
        }
        val request = MPServiceRequest()
        // The echo data is set on the input so createAMPUSBTransactionResultRequest reuses it
        // rather than drawing a new UUID.
        request.userDefinedData = userEchoData
        val request2 = MPAMPSerialHelper.createAMPUSBTransactionResultRequest(transRequest = request)
        val logReq = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request2.toJsonString())
        MPAMPSerialHelper.isTransactionResult = true

        // A null result reaches the caller with the error and the request log.
        MPAMPSerialHelper.getTransactionResultFromAPi(request2, callback = { resultDic, error ->

            if (resultDic != null) {
                // A parsed response is passed on only when it is a map and the raw result's echo
                // data matches currentRequest. With echo "A" in the reply and currentRequest
                // holding "B", the caller receives null along with the parser's error.
                MPAMPAgentHelper.parseCommonResponse(resultDic, completion = { response, error ->
                    if (response is HashMap<*, *> && isUSBTransactionResultValid(resultDic)) {
                        completion(response as HashMap<String, Any>, error, logReq)
                    } else {
                        completion(null, error, logReq)
                    }
                }, null)
            } else {
                completion(null, error, logReq)
            }
        })
    }

    /**
     * Empty echo data completes with three nulls at once. Otherwise the request and its log are
     * built on the calling thread and the query runs on the payment thread, with casts restoring
     * the map types expected by completion.
     */
    fun getAMPUSBLastTransaction(payReqObject: MPPaymentRequestObject, userEchoData: String, completion: ((HashMap<String, Any>?, MPError?, HashMap<String, Any>?) -> Unit)) {

        if (userEchoData.isEmpty()) {
            completion(null, null, null)
            return
        }
        val request = createAMPUSBLastTransactionResultRequest(userEchoData)
        val logReq = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request.toJsonString())
        CoroutineScope(threadPoolPax).launch {
            startAMPUSBLastTransaction(request, userEchoData, { r, e, l -> completion(r as HashMap<String, Any>?, e, l as HashMap<String, Any>?) }, logReq as HashMap<String, Any?>)
        }
    }

    /**
     * With no current credit gateway, this returns a bare MPServiceRequest whose echo data and
     * requestString are never set. Otherwise the echo data is used as given. The timeout is the
     * gateway's requestTimeOut, so 90 gives 90L, and 60 when that field is null.
     */
    internal fun createAMPUSBLastTransactionResultRequest(userDefinedEchoData: String): MPServiceRequest {
        val request = MPServiceRequest()
        MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)?.let { gatewayObj ->
            request.userDefinedData = userDefinedEchoData
            val requestParams: HashMap<String, Any?> = hashMapOf(Pair("UserDefinedEchoData", userDefinedEchoData))
            val params: HashMap<String, Any?> = hashMapOf(Pair("EndPoint", "TRANSACTION"), Pair("cmdType", "LastTransaction"), Pair("ReqPayload", requestParams))
            request.requestParams = params as HashMap<String, Any>
            request.isLastTransaction = true
            request.timeoutInterval = if (gatewayObj.requestTimeOut != null) gatewayObj.requestTimeOut!!.toLong() else 60
            request.requestHeaders = hashMapOf(Pair("Content-Type", "application/json"))
            // A null serialization becomes an empty string, so requestString is never null here.
            request.requestString = params.toJsonString() ?: ""
        }
        return request

    }

    // A result belongs to the current request only when its echo data matches.
    internal fun isUSBTransactionResultValid(resultMap: Map<String, Any?>): Boolean {
        // A missing or non-string UserDefinedEchoData is read as "" and yields false, as does a
        // null currentRequest, because null never equals a non-empty string. For example, reply
        // echo "x1" with stored echo "x1" gives true.
        var isValidResult = false
        (resultMap["UserDefinedEchoData"] as? String ?: "").let {
            isValidResult = if (!it.isNullOrEmpty()) {
                currentRequest?.userDefinedData == it
            } else {
                false
            }
        }
        return isValidResult
    }

    /**
     * AutoPrint is "true" only when readerPrinter is exactly 1, and "false" when it is null or any
     * other value. Echo data comes from transRequest, or a new UUID if it is blank, so a result
     * query can be tied to the transaction it asks about. No timeout or headers are set here.
     */
    private fun createAMPUSBTransactionResultRequest(transRequest: MPServiceRequest?): MPServiceRequest {
        val request = MPServiceRequest()
        MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)?.let { gatewayObj ->
            val autoPrint = if (gatewayObj.readerPrinter != null && gatewayObj.readerPrinter == 1) "true" else "false"
            var userDefinedEchoData = ""
            userDefinedEchoData = transRequest?.userDefinedData ?: ""
            if (userDefinedEchoData.isEmpty()) {
                userDefinedEchoData = MPUtility.getUniqueUuid()
            }
            request.userDefinedData =userDefinedEchoData
            val requestParams: HashMap<String, Any?> = hashMapOf(Pair("AutoPrint", autoPrint), Pair("UserDefinedEchoData", userDefinedEchoData))
            val params: HashMap<String, Any?> = hashMapOf(Pair("Endpoint", "TRANSACTION"), Pair("cmdType", "GetTransactionResult"), Pair("ReqPayload", requestParams))
            request.requestString = params.toJsonString() ?: ""
        }
        return request
    }


    /**
     * Builds the sale or pre-auth command and points serviceURl at the local agent address.
     */
    fun createAMPUSBPreAuthRequest(request: MPPaymentRequestObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)?.let { gatewayObj ->
            val autoPrint = if (gatewayObj.readerPrinter != null && gatewayObj.readerPrinter == 1) "true" else "false"
            // A blank refID is replaced by a new UUID, which becomes the echo data the reply is
            // matched on.
            val refID = if (request.refID.isEmpty()) MPUtility.getUniqueUuid() else request.refID
            serviceRequest.userDefinedData =refID
            // An amount of 12.345 becomes the string produced by roundTo2Decimal, so the payload
            // carries the amount as text rather than as a number.
            val baseAmount = request.amount.roundTo2Decimal().toString()
            serviceRequest.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist("http://$IpAddressAgent:$PortAgent")
            var requestParams: HashMap<String, Any?> = hashMapOf(Pair("AutoPrint", autoPrint), Pair("UserDefinedEchoData", refID), Pair("CardEntryMethod", "AUTO"), Pair("BaseAmount", baseAmount))
            // The command defaults to Purchase, and EBT entry switches it to Ebt with food-stamp
            // sale fields. After that, transType "auth" sets it to PreAuth regardless. So an EBT
            // auth is sent as PreAuth with the EbtType and EbtSubType fields still in the payload.
            var cmdType = "Purchase"
            if (request.entryType == MPPaymentCreditEntryType.EBT) {
                cmdType = "Ebt"
                requestParams["EbtType"] = "FOOD_STAMP"
                requestParams["EbtSubType"] = "SALE"
            }
            if (request.transType == "auth") cmdType = "PreAuth"
            // Token data is attached only when both the token and the original transaction id are
            // non-empty.
            if (!request.token.isNullOrEmpty() && !request.originalTransID.isNullOrEmpty()) {
                val tokenParams: HashMap<String, Any?> = hashMapOf(Pair("TokenData", request.token), Pair("CardBrand", request.cardType), Pair("ExpDate", request.expDate))
                val additionalParam: HashMap<String, Any?> = hashMapOf(Pair("Token", tokenParams))
                requestParams["AdditionalData"] = additionalParam
            }
            val params: HashMap<String, Any?> = hashMapOf(Pair("Endpoint", "TRANSACTION"), Pair("cmdType", cmdType), Pair("TerminalId", gatewayObj.serialNumber), Pair("ReqPayload", requestParams))
            serviceRequest.requestString = params.toJsonString() ?: ""
        }
        return serviceRequest
    }

    /**
     * Uses only the transaction's own gateway, with no fallback lookup; when gtWayObject is null
     * the returned request is empty.
     */
    fun createAMPUSBTipAdjustRequest(request: MPTransactionObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        request.gtWayObject?.let { gatewayObj ->
            val autoPrint = if (gatewayObj.readerPrinter != null && gatewayObj.readerPrinter == 1) "true" else "false"
            // The invoice number of the parent transaction identifies the transaction to adjust;
            // when it is missing, an empty AdjustNumber is sent.
            val transactionNumber = request.parentObject?.transactionDetail?.invoiceNumber ?: ""
            val uuid = MPUtility.getUniqueUuid()
            serviceRequest.userDefinedData = uuid
            // The base is the pre-tip amount plus the tip surcharge, with null counted as 0.0. For
            // example, 20.0 and 0.6 give 20.6 before rounding.
            val baseAmount = ((request.preTipAmount ?: 0.0) + (request.preTipSurcharge ?: 0.0)).roundTo2Decimal().toString()
            serviceRequest.timeoutInterval = 100L
            val requestParams: HashMap<String, Any?> = hashMapOf(Pair("AutoPrint", autoPrint), Pair("UserDefinedEchoData", uuid), Pair("BaseAmount", baseAmount), Pair("AdjustNumber", transactionNumber), Pair("AdjustCategoryType", "INVOICE_NUMBER"), Pair("AdjustAmountType", "TIP"))
            var params: HashMap<String, Any?> = hashMapOf(Pair("EndPoint", "TRANSACTION"), Pair("cmdType", "TransactionAdjust"), Pair("TerminalId", gatewayObj.serialNumber), Pair("ReqPayload", requestParams))
            serviceRequest.requestString = params.toJsonString() ?: ""
        }
        return serviceRequest
    }


    /**
     * The transaction's gateway is preferred, and the current credit gateway is the fallback. The
     * refund amount is currentAmount, rounded to two decimals.
     */
    fun createAMPUSBRefundRequest(request: MPTransactionObject): MPServiceRequest {
        val gtWayObject = request.gtWayObject ?: MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        val serviceRequest = MPServiceRequest()
        gtWayObject?.let { gatewayObj ->
            val autoPrint = if (gatewayObj.readerPrinter != null && gatewayObj.readerPrinter == 1) "true" else "false"
            val uuid = MPUtility.getUniqueUuid()
            serviceRequest.userDefinedData = uuid
            val baseAmount = (request.currentAmount).roundTo2Decimal().toString()
            serviceRequest.timeoutInterval = 100
            val token = request.parentObject?.transactionDetail?.token ?: ""
            val expDate = request.parentObject?.transactionDetail?.expDate ?: ""
            val cardType = request.parentObject?.transactionDetail?.cardType ?: ""
            var requestParams: HashMap<String, Any?> = hashMapOf(Pair("AutoPrint", autoPrint), Pair("UserDefinedEchoData", uuid), Pair("BaseAmount", baseAmount), Pair("CardEntryMethod", "AUTO"))

            // Unlike the pre-auth builder, either a token or an expiry date alone is enough to
            // attach the Token block. Empty strings stand in for whichever values are missing.
            if (!token.isNullOrEmpty() || !expDate.isNullOrEmpty()) {
                val tokenParams: HashMap<String, Any?> = hashMapOf(Pair("TokenData", token), Pair("CardBrand", cardType), Pair("ExpDate", expDate))
                val additionalParam: HashMap<String, Any?> = hashMapOf(Pair("Token", tokenParams))
                requestParams["AdditionalData"] = additionalParam
            }

            var cmdType = "Refund"
            request.parentObject?.transactionDetail?.responseTransType?.let {
                if (!it.isNullOrEmpty()) {
                    // The response type is compared in lower case, so "EBT" or "Ebt" both switch
                    // the command to an EBT food-stamp refund.
                    if (it.toLower() == "ebt") {
                        cmdType = "Ebt"
                        requestParams["EbtType"] = "FOOD_STAMP"
                        requestParams["EbtSubType"] = "REFUND"
                    }
                }
            }
            var params: HashMap<String, Any?> = hashMapOf(Pair("EndPoint", "TRANSACTION"), Pair("cmdType", cmdType), Pair("TerminalId", gatewayObj.serialNumber), Pair("ReqPayload", requestParams))
            serviceRequest.requestHeaders = hashMapOf(Pair("Content-Type", "application/json"))
            serviceRequest.requestParams = params as HashMap<String, Any>
            serviceRequest.requestString = params.toJsonString() ?: ""
        }
        return serviceRequest
    }


    /**
     * Voids by invoice number, using the transaction's gateway or, failing that, the current
     * credit gateway. Only params is serialized into requestString.
     */
    fun createAMPUSBVoidRequest(model: MPTransactionObject): MPServiceRequest {

        val gatewayObj = model.gtWayObject ?: MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        val serviceRequest = MPServiceRequest()
        gatewayObj?.let {
            val sourceSerial = it.sourceSerial ?: ""
            val authCode = it.gatewayPassword ?: ""
            val autoPrint = if (it.readerPrinter != null && it.readerPrinter == 1) "true" else "false"
            var uuid = ""
            if (uuid.isEmpty()) uuid = MPUtility.getUniqueUuid()
            serviceRequest.userDefinedData = uuid

            val transactionNumber = model.parentObject?.transactionDetail?.invoiceNumber ?: ""
            // Numeric invoice numbers are normalized through Int, so "00123" is sent as "123".
            // Non-numeric values such as "A-7" are kept as they are, as is an empty string.
            val invoiceNumber = (transactionNumber)?.toIntOrNull()?.toString() ?: transactionNumber

            var payLoad = hashMapOf<String, Any?>(Pair("targetTerminal", it.serialNumber), Pair("sourceSerial", sourceSerial), Pair("authCode", authCode))
            var reqParams: HashMap<String, Any?> = hashMapOf(Pair("AutoPrint", autoPrint), Pair("UserDefinedEchoData", uuid), Pair("VoidType", "INVOICE_NUMBER"), Pair("VoidNumber", invoiceNumber))
            val params = hashMapOf<String, Any?>(Pair("EndPoint", "TRANSACTION"), Pair("cmdType", "Void"), Pair("TerminalId", it.serialNumber), Pair("ReqPayload", reqParams))
            payLoad["payload"] = params
            serviceRequest.requestHeaders = hashMapOf(Pair("Content-Type", "application/json"))
            serviceRequest.requestParams = params as HashMap<String, Any>
            serviceRequest.requestString = params.toJsonString() ?: ""
        }
        return serviceRequest
    }

    /**
     * Completes a prior pre-auth by its reference number, using the paid amount, or 0.0 when the
     * parent transaction is missing, as BaseAmount. Like tip adjust, it has no gateway fallback.
     */
    fun createAMPUSBCaptureRequest(request: MPTransactionObject): MPServiceRequest {

        val serviceRequest = MPServiceRequest()
        request.gtWayObject?.let { gatewayObj ->
            val autoPrint = if (gatewayObj.readerPrinter != null && gatewayObj.readerPrinter == 1) "true" else "false"
            val transactionRefNumber = request.parentObject?.transaction?.transactionRef ?: ""
            val uuid = MPUtility.getUniqueUuid()
            serviceRequest.userDefinedData = uuid
            val baseAmount = (request.parentObject?.transaction?.paidAmount ?: 0.0).roundTo2Decimal().toString()
            serviceRequest.timeoutInterval = 100
            val requestParams: HashMap<String, Any?> = hashMapOf(Pair("AutoPrint", autoPrint), Pair("UserDefinedEchoData", uuid), Pair("BaseAmount", baseAmount), Pair("CompletionNumber", transactionRefNumber), Pair("CompletionType", "REFERENCE_NUMBER"))
            val params: HashMap<String, Any?> = hashMapOf(Pair("EndPoint", "TRANSACTION"), Pair("cmdType", "Completion"), Pair("TerminalId", gatewayObj.serialNumber), Pair("ReqPayload", requestParams))
            serviceRequest.requestHeaders = hashMapOf(Pair("Content-Type", "application/json"))
            serviceRequest.requestParams = params as HashMap<String, Any>
            serviceRequest.requestString = params.toJsonString() ?: ""
        }
        return serviceRequest
    }

    /**
     * This and the three builders below share one shape: gateway or current credit gateway, a
     * fresh UUID as echo data, AUTO entry, and headers plus params. They differ only in cmdType.
     */
    fun createAMPUSBLastBatchDetail(gtWay: CBPaymentGateway?): MPServiceRequest {
        val gatewayObj = gtWay ?: MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        val serviceRequest = MPServiceRequest()
        gatewayObj?.let {
            val autoPrint = if (gatewayObj.readerPrinter != null && gatewayObj.readerPrinter == 1) "true" else "false"
            var uuid = ""
            if (uuid.isEmpty()) uuid = MPUtility.getUniqueUuid()
            serviceRequest.userDefinedData = uuid
            val requestParams: HashMap<String, Any?> = hashMapOf(Pair("AutoPrint", autoPrint), Pair("UserDefinedEchoData", uuid), Pair("CardEntryMethod", "AUTO"))
            val params: HashMap<String, Any?> = hashMapOf(Pair("EndPoint", "TRANSACTION"), Pair("cmdType", "LastSettlementReport"), Pair("TerminalId", gatewayObj.serialNumber), Pair("ReqPayload", requestParams))
            serviceRequest.requestHeaders = hashMapOf(Pair("Content-Type", "application/json"))
            serviceRequest.requestParams = params as HashMap<String, Any>
            serviceRequest.requestString = params.toJsonString() ?: ""
        }

        return serviceRequest
    }

    /**
     * Sends the BatchTerminalDetail command; reached through doCodeToGetAllBatchDetail.
     */
    private fun createAMPUSBAllBatchDetail(gtWay: CBPaymentGateway?): MPServiceRequest {
        val gatewayObj = gtWay ?: MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        val serviceRequest = MPServiceRequest()
        gatewayObj?.let {
            val autoPrint = if (gatewayObj.readerPrinter != null && gatewayObj.readerPrinter == 1) "true" else "false"
            var uuid = ""
            if (uuid.isEmpty()) uuid = MPUtility.getUniqueUuid()
            serviceRequest.userDefinedData = uuid
            val requestParams: HashMap<String, Any?> = hashMapOf(Pair("AutoPrint", autoPrint), Pair("UserDefinedEchoData", uuid), Pair("CardEntryMethod", "AUTO"))
            val params: HashMap<String, Any?> = hashMapOf(Pair("EndPoint", "TRANSACTION"), Pair("cmdType", "BatchTerminalDetail"), Pair("TerminalId", gatewayObj.serialNumber), Pair("ReqPayload", requestParams))
            serviceRequest.requestHeaders = hashMapOf(Pair("Content-Type", "application/json"))
            serviceRequest.requestParams = params as HashMap<String, Any>
            serviceRequest.requestString = params.toJsonString() ?: ""
        }

        return serviceRequest
    }

    /**
     * Sends the OpenPreAuthReport command; reached through doCodeToGetAllOpenPreAuthDetail.
     */
    private fun createAMPUSBAllOpenPreAuthDetail(gtWay: CBPaymentGateway?): MPServiceRequest {
        val gatewayObj = gtWay ?: MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        val serviceRequest = MPServiceRequest()
        gatewayObj?.let {
            val autoPrint = if (gatewayObj.readerPrinter != null && gatewayObj.readerPrinter == 1) "true" else "false"
            var uuid = ""
            if (uuid.isEmpty()) uuid = MPUtility.getUniqueUuid()
            serviceRequest.userDefinedData = uuid
            val requestParams: HashMap<String, Any?> = hashMapOf(Pair("AutoPrint", autoPrint), Pair("UserDefinedEchoData", uuid), Pair("CardEntryMethod", "AUTO"))
            val params: HashMap<String, Any?> = hashMapOf(Pair("EndPoint", "TRANSACTION"), Pair("cmdType", "OpenPreAuthReport"), Pair("TerminalId", gatewayObj.serialNumber), Pair("ReqPayload", requestParams))
            serviceRequest.requestHeaders = hashMapOf(Pair("Content-Type", "application/json"))
            serviceRequest.requestParams = params as HashMap<String, Any>
            serviceRequest.requestString = params.toJsonString() ?: ""
        }

        return serviceRequest
    }

    /**
     * Sends the Settlement command for the given or current credit gateway.
     */
    fun createAMPUSBBatchCloseRequest(gtWay: CBPaymentGateway?): MPServiceRequest {
        val gatewayObj = gtWay ?: MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        val serviceRequest = MPServiceRequest()
        gatewayObj?.let {
            val autoPrint = if (gatewayObj.readerPrinter != null && gatewayObj.readerPrinter == 1) "true" else "false"
            var uuid = ""
            if (uuid.isEmpty()) uuid = MPUtility.getUniqueUuid()
            serviceRequest.userDefinedData = uuid
            val requestParams: HashMap<String, Any?> = hashMapOf(Pair("AutoPrint", autoPrint), Pair("UserDefinedEchoData", uuid), Pair("CardEntryMethod", "AUTO"))
            val params: HashMap<String, Any?> = hashMapOf(Pair("EndPoint", "TRANSACTION"), Pair("cmdType", "Settlement"), Pair("TerminalId", gatewayObj.serialNumber), Pair("ReqPayload", requestParams))
            serviceRequest.requestHeaders = hashMapOf(Pair("Content-Type", "application/json"))
            serviceRequest.requestParams = params as HashMap<String, Any>
            serviceRequest.requestString = params.toJsonString() ?: ""
        }

        return serviceRequest
    }


    /**
     * Fire-and-forget: there is no callback, so the caller learns nothing about the reversal's
     * outcome from this function.
     */
    fun callManualReversalTransaction(payRequestObject: MPPaymentRequestObject) {

        val request = createAMPUSBManualReversalTransactionRequest(payRequestObject)
        CoroutineScope(threadPoolPax).launch {
            manualReversalSender(request)
        }
    }

    /**
     * Echo data is the payment's own refID, so the reversal carries the same tag as the
     * transaction it reverses. transType "auth" maps to PRE_AUTH, and any other value maps to
     * SALE.
     */
    private fun createAMPUSBManualReversalTransactionRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest {
        val request = MPServiceRequest()
        MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)?.let { gatewayObj ->
            request.userDefinedData = payRequestObject.refID
            val baseAmount = payRequestObject.amount.roundTo2Decimal().toString()
            val reversedType = if (payRequestObject.transType == "auth") "PRE_AUTH" else "SALE"
            val requestParams: HashMap<String, Any?> = hashMapOf(Pair("UserDefinedEchoData", request.userDefinedData), Pair("ReversedTransactionType", reversedType), Pair("BaseAmount", baseAmount))
            val params: HashMap<String, Any?> = hashMapOf(Pair("cmdType", "Reversal"), Pair("TerminalId", gatewayObj.serialNumber), Pair("ReqPayload", requestParams))
            request.requestParams = params as HashMap<String, Any>
            request.timeoutInterval = if (gatewayObj.requestTimeOut != null) gatewayObj.requestTimeOut!!.toLong() else 60
            request.requestString = params.toJsonString()
        }
        return request
    }


    /**
     * Clears the terminal display first and starts the survey capture only after a successful
     * clear. On failure, the user sees a toast and the loader is hidden, and callback is not
     * called on that path.
     */
    fun callCaptureSurveyCommand(payRequestObject: MPPaymentRequestObject, callback: (HashMap<String, Any>?, MPError?) -> Unit) {
        callClearScreenCommand(payRequestObject) { status, error ->
            if (status) {
                CoroutineScope(threadPoolPax).launch {
                    captureSurveyCommandStarter(payRequestObject, callback)
                }
            } else {
                val errorMessage = error?.displayMessage ?: "Failed to clear screen"
                QMessage.showToast(errorMessage)
                QMessage.hideLoader()
            }
        }
    }

    internal fun callCaptureResultCommand(payRequestObject: MPPaymentRequestObject, completion: (map: HashMap<String, Any>?, error: MPError?) -> Unit) {
        CoroutineScope(threadPoolPax).launch {
            CaptureResultCommandBlock(payRequestObject, completion)
        }
    }


    /**
     * Although declared suspend, it only launches the polling and returns without waiting for it.
     */
    internal suspend fun getGetCaptureResultInInterval(request: MPServiceRequest, callback: (map: HashMap<String, Any>?, error: MPError?) -> Unit) {
        CoroutineScope(threadPoolPax).launch {
            captureResultInInterval(request, callback)
        }
    }


    /**
     * The try covers only the launch. The catch resets transaction mode and reports a generic
     * failure. The callback adapter casts the result map back to the declared type.
     */
    internal fun getGetCaptureResultFromAPi(request: MPServiceRequest, callback: (map: HashMap<String, Any>?, error: MPError?) -> Unit) {
        try {

            CoroutineScope(threadPoolPax).launch {
                startCaptureResult(request) { m, e -> callback(m as HashMap<String, Any>?, e) }
            }
        } catch (e: Exception) {
            MPPaxHelperManager.inTransactionMode = false
            callback(null, MPError("Failed"))
        }
    }


    /**
     * The gateway is looked up in order: the payment's own gateway, then the cached credit
     * gateway, then a lookup. Echo data is the payment's refID, which the survey and signature
     * builders overwrite with their new UUID. The result query therefore matches the capture only
     * if it is built afterwards from the same payment object.
     */
    internal fun createAMPCaptureResultScreenRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest {

        val gatewayObj = payRequestObject.gateway ?: MPPaymentGatewayManager.creditPaymentGateway ?: MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        val request = MPServiceRequest()
        gatewayObj?.let {
            request.userDefinedData = payRequestObject.refID
            val param: HashMap<String, Any?> = hashMapOf(Pair("UserDefinedEchoData", request.userDefinedData))
            val params: HashMap<String, Any?> = hashMapOf(Pair("EndPoint", "CAPTURE"), Pair("cmdType", "GetCaptureResult"), Pair("TerminalId", gatewayObj.serialNumber), Pair("ReqPayload", param))
            request.requestHeaders = hashMapOf(Pair("Content-Type", "application/json"))
            request.requestString = params.toJsonString() ?: ""
        }

        return request
    }


    /**
     * Builds the clear-display request on the calling thread and reports success or failure as a
     * Boolean through callback from the payment thread.
     */
    fun callClearScreenCommand(payRequestObject: MPPaymentRequestObject, callback: (Boolean, MPError?) -> Unit) {
        val request = createAMPClearScreenRequest(payRequestObject)
        CoroutineScope(threadPoolPax).launch {
            clearScreenCommandSender(request, callback)
        }
    }

    /**
     * Uses the same three-step gateway lookup as the capture builders; the echo data is a fresh
     * UUID, and refID is left unchanged.
     */
    private fun createAMPClearScreenRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest {
        val gatewayObj = payRequestObject.gateway ?: MPPaymentGatewayManager.creditPaymentGateway ?: MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        val request = MPServiceRequest()
        gatewayObj?.let {
            var uuid = ""
            if (uuid.isEmpty()) uuid = MPUtility.getUniqueUuid()
            request.userDefinedData = uuid
            val param: HashMap<String, Any?> = hashMapOf(Pair("UserDefinedEchoData", request.userDefinedData))
            val params: HashMap<String, Any?> = hashMapOf(Pair("EndPoint", "DISPLAY"), Pair("cmdType", "ClearDisplayText"), Pair("TerminalId", gatewayObj.serialNumber), Pair("ReqPayload", param))
            request.requestHeaders = hashMapOf(Pair("Content-Type", "application/json"))
            request.requestString = params.toJsonString() ?: ""
        }
        return request
    }

    /**
     * Writes the new echo UUID back into payRequestObject.refID, so a later
     * createAMPCaptureResultScreenRequest on the same object asks for this survey's result. The
     * survey content is sent as the payment's htmlStr under SurveyData.
     */
    internal fun createAMPCaptureSurveyScreenRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest {
        val gatewayObj = payRequestObject.gateway ?: MPPaymentGatewayManager.creditPaymentGateway ?: MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        val request = MPServiceRequest()
        gatewayObj?.let {
            val resultUuid = if ("".isEmpty()) MPUtility.getUniqueUuid() else ""
            request.userDefinedData = resultUuid
            payRequestObject.refID = resultUuid
            val htmlStr = payRequestObject.htmlStr

            val param: HashMap<String, Any?> = hashMapOf(Pair("UserDefinedEchoData", resultUuid), Pair("SurveyData", htmlStr))
            val params: HashMap<String, Any?> = hashMapOf(Pair("EndPoint", "CAPTURE"), Pair("cmdType", "CaptureSurvey"), Pair("TerminalId", gatewayObj.serialNumber), Pair("ReqPayload", param))
            request.requestHeaders = hashMapOf(Pair("Content-Type", "application/json"))
            request.requestString = params.toJsonString() ?: ""
        }
        return request
    }

    /**
     * Same order as the survey flow: clear the screen first, then capture the signature on the
     * payment thread. A failed clear shows a toast, hides the loader and does not call callback.
     */
    fun callCaptureSignatureCommand(payRequestObject: MPPaymentRequestObject, callback: (HashMap<String, Any>?, MPError?) -> Unit) {
        callClearScreenCommand(payRequestObject) { status, error ->
            if (status) {
                CoroutineScope(threadPoolPax).launch {
                    SignatureCommandLaunchBlock(payRequestObject, callback)
                }
            } else {
                val errorMessage = error?.displayMessage ?: "Failed to clear screen"
                QMessage.showToast(errorMessage)
                QMessage.hideLoader()
            }
        }
    }

    /**
     * Like the survey builder, it stores its new echo UUID in payRequestObject.refID so that the
     * follow-up capture-result request can match the signature.
     */
    internal fun createAMPCaptureSignatureRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest {
        val gatewayObj = payRequestObject.gateway ?: MPPaymentGatewayManager.creditPaymentGateway ?: MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        val request = MPServiceRequest()
        gatewayObj?.let {
            val resultUuid = if ("".isEmpty()) MPUtility.getUniqueUuid() else ""
            request.userDefinedData = resultUuid
            payRequestObject.refID = resultUuid
            val param: HashMap<String, Any?> = hashMapOf(Pair("UserDefinedEchoData", resultUuid))
            val params: HashMap<String, Any?> = hashMapOf(Pair("EndPoint", "CAPTURE"), Pair("cmdType", "CaptureSignature"), Pair("TerminalId", gatewayObj.serialNumber), Pair("ReqPayload", param))
            request.requestHeaders = hashMapOf(Pair("Content-Type", "application/json"))
            request.requestString = params.toJsonString() ?: ""
        }
        return request
    }


    /**
     * The payment request object exists only to build the request log, and its refID is a separate
     * UUID from the echo data in the batch request.
     */
    fun doCodeToGetAllBatchDetail(gateway: CBPaymentGateway, completion: (Any?, MPError?) -> Unit) {
        val paymentRequest = MPPaymentRequestObject()
        paymentRequest.gateway = gateway
        paymentRequest.refID = MPUtility.getUniqueUuid()
        val request = createAMPUSBAllBatchDetail(gateway)
        val logReq = MPDeviceLogManager.createTransactionRequestLoging(paymentRequest, request.toJsonString())
        CoroutineScope(threadPoolPax).launch {
            batchDetailRequest(request, logReq, completion)
        }

    }

    /**
     * Builds the open pre-auth report request and its log on the caller's thread, then hands both
     * to the package-level function on the payment thread.
     */
    fun doCodeToGetAllOpenPreAuthDetail(gateway: CBPaymentGateway, completion: (Any?, MPError?) -> Unit) {

        val paymentRequest = MPPaymentRequestObject()
        paymentRequest.gateway = gateway
        paymentRequest.refID = MPUtility.getUniqueUuid()
        val request = createAMPUSBAllOpenPreAuthDetail(gateway)
        val logReq = MPDeviceLogManager.createTransactionRequestLoging(paymentRequest, request.toJsonString())

        CoroutineScope(threadPoolPax).launch {
            // The fully qualified name selects the package-level function of the same name instead
            // of this member.
            com.torsabex.quanticpos.helpers.paymenthelpers.doCodeToGetAllOpenPreAuthDetail(request, logReq as HashMap<String, Any?>, completion)
        }
    }


}
