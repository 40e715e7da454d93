package com.torsabex.quanticpos.helpers.paymenthelpers

import android.os.Handler
import android.os.Looper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.MPCCGatewayTerminalType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.model.MPTransactionObject
import kotlinx.coroutines.newFixedThreadPoolContext
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import android.content.Context
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.cbmodels.CBCardDetail
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPRewardTransType
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPGiftCardManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.toUpper
import kotlin.math.abs
import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.utils.xmltojsonlib.XmlToJson
import android.graphics.Bitmap
import java.util.HashMap
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlin.jvm.internal.Ref

/**
 * Singleton whose vars are process-wide, so a value such as TIMEOUT raised during one request
 * stays in effect for every later request from any caller.
 */
object MPAMPAgentHelper {

    private const val IpAddressAgent = "127.0.0.1"
    /**
     * Agent port used by createAMPLastTransactionResultRequest and
     * createAMPManualReversalTransactionRequest; the other request builders write the same
     * ":22222" inline, so a port change has to be made in both places.
     */
    private const val PortAgent = "22222"
    private const val TransactionResultDelay = 2000
    /**
     * Start time in milliseconds of the current result poll, stamped by getTransactionResultTask;
     * it is one shared value, so starting a second poll restamps it for the first as well.
     */
    var currentTime = 0L
    /**
     * Wait in milliseconds before each retry of the pending-result lookup in
     * getLastTransactionResultDetail.
     */
    private const val delayAfterLastTransactionCall = 1000L
    /**
     * Ceiling compared against gateway.requestTimeOut: createAMPTransactionResultRequest raises it
     * when the gateway's value is larger and never lowers it, and
     * createAMPCaptureResultScreenRequest only sets a request timeout when the gateway's value
     * exceeds it.
     */
    var TIMEOUT = 120000
    var INTERVAL_TIME = 500L
    /**
     * Read before and after each retry delay in getLastTransactionResultDetail. When it is already
     * true, a status-4 error goes straight to the caller; when it turns true during the delay, no
     * retry is made and that lookup's callback is not invoked at all.
     */
    var stopCallingCaptureResult = false

    /**
     * Single-thread dispatcher with a named thread; every launch in this object uses it, so
     * terminal calls queue one behind the other instead of running in parallel, and code inside
     * these launches runs off the main thread.
     */
    private val threadPoolPax: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "my-amp-payment-thread")
    }.asCoroutineDispatcher()

    /*
     * Looks up the result of a request still in progress before a new pre-auth or sale is sent.
     */
    fun doCodeToCreatePreAuth(
        payReqObject: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit
    ) {

        // Looks up an existing request document for this order, check, gateway, pay type and
        // transaction type; the transType used here is still the caller's value, before it is
        // rewritten further down.
        var transactionRequest: CBTransactionRequest? = null

        transactionRequest =
            CouchbaseDBHelper.getTransactionRequestDocumentFromOrderID(
                payReqObject.orderID,
                payReqObject.checkID,
                payReqObject.gateway?.gatewayID ?: "",
                1, payReqObject.payType, payReqObject.transType
            )
        // Only a found document with progressStatus 1 counts as in process; with no document found
        // this is false and no earlier result is looked up.
        val isDataAlreadyInProcess = transactionRequest?.progressStatus == 1

        // A new document is built only when none was found and transType, locationID, gateway name
        // and payType are all non-empty; otherwise transactionRequest stays null, refID ends up
        // empty, and createAMPPreAuthRequest falls back to a fresh UUID as echo data.
        if (transactionRequest == null &&
            payReqObject.transType.isNotEmpty() &&
            payReqObject.locationID.isNotEmpty() &&
            payReqObject.gateway?.name.isNullOrEmpty().not() &&
            payReqObject.payType.isNotEmpty()
        ) {
            // Built in memory only; the USB branch below saves it before sending, and on the WLAN
            // branch it is handed on to runPreAuthRequest.
            transactionRequest = CBTransactionRequest()
                .getObjectFromDictonary(hashMapOf()) as CBTransactionRequest
            transactionRequest.apply {
                docType = CBModelObjects.CB_DocType_TransactionRequest
                locationID = payReqObject.locationID
                dateCreated = MPUtility.getCurrentMilliSecond()
                createdBy = MPEmployeeManager.getCurrentEmployeeID()
                // requestID and transactionNumber are two separate UUIDs: requestID keys the
                // partial database updates below, while transactionNumber becomes the echo data
                // sent to the terminal.
                requestID = MPUtility.getUniqueUuid()
                gateWay = payReqObject.gateway?.name ?: ""
                payType = payReqObject.payType
                transactionType = payReqObject.transType
                orderID = payReqObject.orderID
                checkID = payReqObject.checkID
                appType = MPUtility.androidAppType
                amount = payReqObject.amount
                gatewayID = payReqObject.gateway?.gatewayID
                terminalID = MPTerminalManager.getTerminalID()
                // Marks the new document with the in-process value that the lookup above tests
                // for.
                progressStatus = 1
                transactionNumber = MPUtility.getUniqueUuid()
                status = 1
                deviceID = MPDeviceSettingManager.getInstalltionID()
            }
        }

        // The transaction type is rewritten only after the lookup: a tab-initialize request always
        // goes out as "auth" and every other request as "sale", which createAMPPreAuthRequest
        // turns into PreAuth or Purchase.
        payReqObject.transType = if (payReqObject.isTabInitializeRequest) "auth" else "sale"
        // The document's transactionNumber is the echo data the terminal returns with its result,
        // which is how a later lookup or isTransactionResultValid ties a result back to this
        // request; with no document it is empty.
        payReqObject.refID = transactionRequest?.transactionNumber ?: ""

        if (payReqObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue) {
            // Passes the pending document's transactionNumber only when it is in process; an empty
            // string makes getLastTransactionResultDetail answer at once with three nulls, so the
            // flow goes straight to sending a new request.
            getLastTransactionResultDetail(payReqObject, if (isDataAlreadyInProcess) transactionRequest?.transactionNumber ?: "" else "") { responseMap, errorResponse, requestLog ->
                val parseAndSend = {
                    parseCommonResponse(responseMap!!, completion, transactionRequest)
                }

                // Any map returned for the earlier request, including one whose ResponseCode is
                // not "00", is parsed and reported instead of sending a new transaction;
                // parseCommonResponse then decides whether it counts as approved.
                if (responseMap != null) {
                    if (requestLog != null) {
                        MPDeviceLogManager.createTransactionResponseLoging(responseMap, requestLog, error = null)
                    }
                    parseAndSend()
                } else {
                    // The lookup of the earlier request failed: the old document is marked 3 in
                    // the database, and the in-memory document and payReqObject get a new
                    // transactionNumber, so the next terminal request carries different echo data
                    // from the looked-up one.
                    if (errorResponse != null && requestLog != null) {
                        transactionRequest?.apply {
                            CouchbaseDBHelper4.updateTransactionRequestDocumentWithPartialData(
                                requestID, hashMapOf("progressStatus" to 3,)
                            )
                            // Only the in-memory copy gets the new number here; the partial update
                            // just above writes progressStatus alone.
                            this.transactionNumber = MPUtility.getUniqueUuid()
                            payReqObject.refID = this.transactionNumber ?: ""
                        }
                        MPDeviceLogManager.createTransactionResponseLoging(
                            responseMap,
                            requestLog,
                            error = errorResponse
                        )
                    } else {
                        // This branch also runs when no lookup was made (empty echo data), so
                        // progressStatus 3 is written by requestID for whatever document is in
                        // hand, including one just built above.
                        transactionRequest?.apply {
                            CouchbaseDBHelper4.updateTransactionRequestDocumentWithPartialData(
                                requestID, hashMapOf("progressStatus" to 3,)
                            )
                        }
                    }

                    // The new request is sent from threadPoolPax; the document travels in a
                    // Ref.ObjectRef, a mutable holder whose element the callee can read or
                    // replace.
                    CoroutineScope(threadPoolPax).launch {
                        runPreAuthRequest(isDataAlreadyInProcess, payReqObject, Ref.ObjectRef<CBTransactionRequest?>().apply { element = transactionRequest }, completion)
                    }
                }
            }
        } else if  (payReqObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {
            // USB terminals follow the same pattern through MPAMPSerialHelper, with the same
            // echo-data rule and the same handling of each callback outcome.
            MPAMPSerialHelper.getAMPUSBLastTransactionResultDetail(
                payReqObject,
                if (isDataAlreadyInProcess) transactionRequest?.transactionNumber ?: "" else ""
            )
            { responseMap, errorResponse, requestLog ->
                val parseAndSend = {
                    parseCommonResponse(responseMap!!, completion, transactionRequest)
                }

                if (responseMap != null) {
                    if (requestLog != null) {
                        MPDeviceLogManager.createTransactionResponseLoging(responseMap, requestLog, error = null)
                    }
                    parseAndSend()
                } else {
                    if (errorResponse != null && requestLog != null) {
                        transactionRequest?.apply {
                            CouchbaseDBHelper4.updateTransactionRequestDocumentWithPartialData(
                                requestID, hashMapOf(
                                    "progressStatus" to 3,
                                )
                            )
                            this.transactionNumber = MPUtility.getUniqueUuid()
                            payReqObject.refID = this.transactionNumber ?: ""
                        }
                        MPDeviceLogManager.createTransactionResponseLoging(
                            responseMap,
                            requestLog,
                            error = errorResponse
                        )
                    } else {
                        transactionRequest?.apply {
                            CouchbaseDBHelper4.updateTransactionRequestDocumentWithPartialData(
                                requestID, hashMapOf(
                                    "progressStatus" to 3,
                                )
                            )
                        }
                    }

                    // Built after the refID reset above, so a resend after a failed lookup carries
                    // the new transactionNumber.
                    val usbRequest = MPAMPSerialHelper.createAMPUSBPreAuthRequest(payReqObject)
                    val reqLog =
                        MPDeviceLogManager.createTransactionRequestLoging(
                            payReqObject,
                            toJsonString(usbRequest)
                        )
                    // The USB request JSON is appended to the document's reqList and the document
                    // saved before the command is sent; with a null document nothing is stored,
                    // and a request that MPUtility.convertToHashMap cannot turn into a map is
                    // neither logged nor saved.
                    transactionRequest?.let {
                        val map = MPUtility.convertToHashMap(usbRequest)
                        if (map != null) {
                            createTransactionRequestLog(
                                map,
                                it
                            )
                            CouchbaseDBHelper.saveTransactionRequestDocument(it)
                        }
                    }

                    // Runs on threadPoolPax with the prepared USB request, its device log and the
                    // wrapped document.
                    CoroutineScope(threadPoolPax).launch {
                        runSerialPreAuthRequest(isDataAlreadyInProcess, usbRequest, Ref.ObjectRef<CBTransactionRequest?>().apply { element = transactionRequest }, reqLog, payReqObject, completion)
                    }
                }

            }
        }
    }

    /**
     * Asks the agent, by echo data, for the result of an earlier request; the callback receives
     * the result map, an error and the device log of the lookup request.
     */
    private fun getLastTransactionResultDetail(
        payReqObject: MPPaymentRequestObject,
        userDefinedEchoData: String,
        function: (HashMap<String, Any>?, MPError?, HashMap<String, Any>?) -> Unit
    ) {

        // Empty echo data means nothing is pending; doCodeToCreatePreAuth treats this all-null
        // answer as the cue to send a fresh request, and it is delivered on the caller's own
        // thread.
        if (userDefinedEchoData.isEmpty()) {
            function(null, null, null)
            return
        }

        // Wraps the echo data in a GetTransactionResult command through
        // createAMPTransactionResultRequest, which copies userDefinedData into
        // UserDefinedEchoData.
        val request =
            MPServiceRequest()
                .apply { this.userDefinedData = userDefinedEchoData }
                .let { MPAMPAgentHelper.createAMPTransactionResultRequest(it) }

        val requestObject =
            MPDeviceLogManager.createTransactionRequestLoging(payReqObject, toJsonString(request))

        // No credit gateway leaves the URL empty; the method then returns without invoking
        // function, so the caller's flow goes no further.
        if (request.serviceURl.isEmpty()) return

        // The fetch answers on threadPoolPax and the answer is handled in another launch there,
        // which is what lets the retry delay below suspend.
        getTransactionResultFromAPi(request) { outObj ->
            CoroutineScope(threadPoolPax).launch {
                val (mapObj, errorObj) = outObj
                // Counts as an error when the map is null or empty or its ResponseCode is anything
                // but "00"; for example {"ResponseCode":"00"} passes and {"ResponseCode":"01"}
                // does not.
                val isResponseContainError =
                    (mapObj?.isEmpty() ?: true).or(mapObj?.get("ResponseCode") != "00")
                if (!isResponseContainError) {
                    function(mapObj, null, requestObject)
                } else if (errorObj != null && errorObj.status == 4 && !stopCallingCaptureResult) {
                    // Only an MPError with status 4 is retried, and only while
                    // stopCallingCaptureResult is false; the one-second delay suspends, leaving
                    // the dispatcher thread free for other queued work.
                    delay(delayAfterLastTransactionCall)
                    // Checked again after the wait so a stop requested during the delay prevents
                    // the retry; in that case function is not called.
                    if (!stopCallingCaptureResult) {
                        getLastTransactionResultDetail(
                            payReqObject,
                            userDefinedEchoData
                        ) { mapReturn, errorReturn, logRequest ->
                            Handler(Looper.getMainLooper()).post {
                                // A retried result is delivered on the main looper, while a
                                // first-try result is delivered on the threadPoolPax thread, so
                                // the callback has to cope with either thread.
                                function(mapReturn, errorReturn, logRequest)
                            }
                        }
                    }
                } else {
                    // Any other outcome passes the map and the error together; errorObj is null
                    // when the fetch itself succeeded but ResponseCode was not "00", so callers
                    // see the raw answer.
                    function(mapObj, errorObj, requestObject)
                }
            }
        }
    }

    /*
     * Sends a manual reversal for the given payment request.
     */
    internal fun callManualReversalTransaction(
        payRequestObject: MPPaymentRequestObject,
    ) {
        // Builds the Reversal command from the request's refID, amount and transType; with no
        // credit gateway the URL is empty and nothing is sent.
        val request = createAMPManualReversalTransactionRequest(payRequestObject)
        if (request.serviceURl.isEmpty()) return
        // The reversal runs on threadPoolPax and reports nothing back to the caller of this
        // method.
        CoroutineScope(threadPoolPax).launch {
            manualReversalTransaction(request)
        }
    }

    /**
     * Builds a LastTransaction command on the current credit gateway; with no gateway the request
     * comes back empty.
     */
    private fun createAMPLastTransactionResultRequest(
        userDefinedEchoData: String
    ): MPServiceRequest {
        val request = MPServiceRequest()
        val currentGateway =
            MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (currentGateway != null) {
            request.userDefinedData = userDefinedEchoData
            val url = "http://" + currentGateway.ccTerminalIP + ":$PortAgent"
            request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(url)
            request.requestParams = hashMapOf(
                "cmdType" to "LastTransaction",
                "TerminalId" to currentGateway.serialNumber,
                "ReqPayload" to hashMapOf("UserDefinedEchoData" to userDefinedEchoData),
            )
            // Flags the request so that createAMPTransactionResultRequest carries
            // isLastTransaction onto a result request built from it.
            request.isLastTransaction = true
            // Falls back to 60 when the gateway has no requestTimeOut.
            request.timeoutInterval = (currentGateway.requestTimeOut ?: 60).toLong()
            request.requestHeaders = hashMapOf<String, Any>("Content-Type" to "application/json")
        }
        return request
    }

    internal fun createAMPManualReversalTransactionRequest(
        payRequestObject: MPPaymentRequestObject,
    ): MPServiceRequest {
        val request = MPServiceRequest()
        val currentGateway =
            MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (currentGateway != null) {
            // The reversal's echo data is the payment request's refID, which for a request that
            // went through doCodeToCreatePreAuth is the document's transactionNumber.
            request.userDefinedData = payRequestObject.refID
            val url = "http://" + currentGateway.ccTerminalIP + ":$PortAgent"
            request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(url)
            // Rounded with roundTo2Decimal and printed with Double.toString, so 12.5 is sent as
            // "12.5" and 10.0 as "10.0".
            val amount = roundTo2Decimal(payRequestObject.amount).toString()
            // Only transType "auth" reverses as PRE_AUTH; any other value, "sale" or empty,
            // reverses as SALE.
            val type = if (payRequestObject.transType == "auth") "PRE_AUTH" else "SALE"
            request.requestParams = hashMapOf(
                "cmdType" to "Reversal",
                "TerminalId" to currentGateway.serialNumber,
                "ReqPayload" to hashMapOf("UserDefinedEchoData" to request.userDefinedData,
                    "ReversedTransactionType" to type,
                    "BaseAmount" to amount),
            )
            request.timeoutInterval = (currentGateway.requestTimeOut ?: 60).toLong()
            request.requestHeaders = hashMapOf<String, Any>("Content-Type" to "application/json")
        }
        return request
    }

    fun doCodeToGetLastBatchDetail(
        gateway: CBPaymentGateway,
        completion: (Any?, MPError?) -> Unit,
    ) {
        // A fresh refID is used only for routing and logging; WLAN hands off to the package-level
        // doCodeToGetLastBatchDetail, USB builds a serial request, and any other ccTerminalType
        // neither sends nor calls completion.
        val payrequestObject = MPPaymentRequestObject()
        payrequestObject.gateway =  gateway
        payrequestObject.refID = MPUtility.getUniqueUuid()
        if (payrequestObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue) {
            CoroutineScope(threadPoolPax).launch {
                com.torsabex.quanticpos.helpers.paymenthelpers.doCodeToGetLastBatchDetail(gateway, payrequestObject, completion)
            }
        } else if (payrequestObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {
            val request = MPAMPSerialHelper.createAMPUSBLastBatchDetail(gateway)
            val reqLog =
                MPDeviceLogManager.createTransactionRequestLoging(payrequestObject, toJsonString(request))
            CoroutineScope(threadPoolPax).launch {
                // The device log is cast to HashMap<String, Any?> for
                // doCodeToGetLastBatchDetailSerial.
                doCodeToGetLastBatchDetailSerial(request, reqLog as HashMap<String, Any?>, completion)
            }
        }

    }

    /**
     * Builds a LastSettlementReport command; gtWay falls back to the current credit gateway, and
     * with neither the request has an empty serviceURl and no params.
     */
    fun createAMPLastBatchDetail(gtWay: CBPaymentGateway? = null) : MPServiceRequest {
        var gateway = gtWay
        if (gateway == null) {
            gateway = MPPaymentGatewayManager.getCurrentGatewayByType(
                MPPaymentGatewayType.CREDIT)
        }

        val request = MPServiceRequest()
        gateway?.let {

            // readerPrinter 1 turns agent auto-printing on; any other value, null included, sends
            // "false".
            val isAutoPrintEnable = if (it.readerPrinter == 1) "true" else "false"

            // By default this is empty
            var uuid = ""
            // uuid starts empty, so the echo data is always a new UUID.
            if (uuid.isEmpty()) {
                uuid = MPUtility.getUniqueUuid()
            }

            request.userDefinedData = uuid

            // create url with Pax IP
            var urlPAX = "http://" + it.ccTerminalIP + ":22222"

            val baseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(urlPAX)

            request.serviceURl = baseUrl.toString()

            val reqPayload = hashMapOf(
                "AutoPrint" to isAutoPrintEnable,
                "UserDefinedEchoData" to uuid,
                "CardEntryMethod" to "AUTO")

            val bodyData = hashMapOf<String, Any>(
                "cmdType" to "LastSettlementReport",
                "TerminalId" to it.serialNumber,
                "ReqPayload" to reqPayload)

            // No timeoutInterval is set for this report, unlike the transaction commands.
            val headers = hashMapOf<String, Any>("Content-Type" to "application/json")
            request.requestHeaders = headers
            request.requestParams = bodyData

        }
        return request
    }

    /**
     * Same shape as createAMPLastBatchDetail but with cmdType BatchTerminalDetail;
     * doCodeToGetAllBatchDetail returns early when its serviceURl is empty.
     */
    internal fun createAMPAllBatchDetail(gtWay: CBPaymentGateway? = null) : MPServiceRequest {
        var gateway = gtWay
        if (gateway == null) {
            gateway = MPPaymentGatewayManager.getCurrentGatewayByType(
                MPPaymentGatewayType.CREDIT)
        }

        val request = MPServiceRequest()
        gateway?.let {

            val isAutoPrintEnable = if (it.readerPrinter == 1) "true" else "false"

            // By default this is empty
            var uuid = ""
            if (uuid.isEmpty()) {
                uuid = MPUtility.getUniqueUuid()
            }

            request.userDefinedData = uuid

            // create url with Pax IP
            var urlPAX = "http://" + it.ccTerminalIP + ":22222"

            val baseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(urlPAX)

            request.serviceURl = baseUrl.toString()

            val reqPayload = hashMapOf(
                "AutoPrint" to isAutoPrintEnable,
                "UserDefinedEchoData" to uuid,
                "CardEntryMethod" to "AUTO")

            val bodyData = hashMapOf<String, Any>(
                "cmdType" to "BatchTerminalDetail",
                "TerminalId" to it.serialNumber,
                "ReqPayload" to reqPayload)

            val headers = hashMapOf<String, Any>("Content-Type" to "application/json")
            request.requestHeaders = headers
            request.requestParams = bodyData

        }
        return request
    }

    /**
     * Same shape again with cmdType OpenPreAuthReport, used by doCodeToGetAllOpenPreAuthDetail.
     */
    internal fun createAMPAllOpenPreAuthDetail(gtWay: CBPaymentGateway? = null) : MPServiceRequest {
        var gateway = gtWay
        if (gateway == null) {
            gateway = MPPaymentGatewayManager.getCurrentGatewayByType(
                MPPaymentGatewayType.CREDIT)
        }

        val request = MPServiceRequest()
        gateway?.let {

            val isAutoPrintEnable = if (it.readerPrinter == 1) "true" else "false"

            // By default this is empty
            var uuid = ""
            if (uuid.isEmpty()) {
                uuid = MPUtility.getUniqueUuid()
            }

            request.userDefinedData = uuid

            // create url with Pax IP
            var urlPAX = "http://" + it.ccTerminalIP + ":22222"

            val baseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(urlPAX)

            request.serviceURl = baseUrl.toString()

            val reqPayload = hashMapOf(
                "AutoPrint" to isAutoPrintEnable,
                "UserDefinedEchoData" to uuid,
                "CardEntryMethod" to "AUTO")

            val bodyData = hashMapOf<String, Any>(
                "cmdType" to "OpenPreAuthReport",
                "TerminalId" to it.serialNumber,
                "ReqPayload" to reqPayload)

            val headers = hashMapOf<String, Any>("Content-Type" to "application/json")
            request.requestHeaders = headers
            request.requestParams = bodyData

        }
        return request
    }

    // returns Pre Auth Service Request
    fun createAMPPreAuthRequest(request : MPPaymentRequestObject) : MPServiceRequest {
        // Builds the Purchase, PreAuth or Ebt command; it reads the current credit gateway, not
        // request.gateway, and with none the request is left empty.
        val serviceRequest = MPServiceRequest()

        val gateway = MPPaymentGatewayManager.getCurrentGatewayByType(
            MPPaymentGatewayType.CREDIT)

        gateway?.let {

            val isAutoPrintEnable = if (it.readerPrinter == 1) "true" else "false"

            // The echo data is the payment's refID, normally the request document's
            // transactionNumber; only an empty refID gets a fresh UUID.
            var uuid = request.refID
            if (uuid.isEmpty()) {
                uuid = MPUtility.getUniqueUuid()
            }

            serviceRequest.userDefinedData = uuid

            // Two-decimal rounding then Double.toString, so 25.5 goes out as "25.5".
            val amountStr = request.amount.roundTo2Decimal().toString()

            // create url with Pax IP
            var urlPAX = "http://" + it.ccTerminalIP + ":22222"

            val baseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(urlPAX)

            serviceRequest.serviceURl = baseUrl

            // cmdType is chosen in order: Purchase by default, Ebt for an EBT entry type, then
            // PreAuth whenever transType is "auth"; a PreAuth on an EBT entry keeps the EbtType
            // and EbtSubType keys added below.
            var auth = "Purchase"
            val reqPayload = hashMapOf<String, Any?>(
                "AutoPrint" to isAutoPrintEnable,
                "UserDefinedEchoData" to uuid,
                "CardEntryMethod" to "AUTO",
                "BaseAmount" to amountStr)

            if (request.entryType == MPPaymentCreditEntryType.EBT) {
                auth = "Ebt"
                reqPayload.put("EbtType", "FOOD_STAMP")
                reqPayload.put("EbtSubType", "SALE")
            }
            if (request.transType == "auth") {
                auth = "PreAuth"
            }

            // Send additional token data if available
            if (request.token.count() > 0 && request.originalTransID.count() > 0) {

                // Token data is attached only when both the token and the original transaction ID
                // are non-empty, which createAMPAuthRequest sets only when a payment reuses an
                // earlier transaction's card.
                val tokenData = hashMapOf(
                    "TokenData" to request.token,
                    "CardBrand" to request.cardType,
                    "ExpDate" to request.expDate)

                val additionalToken = hashMapOf("Token" to tokenData)
                reqPayload.put("AdditionalData", additionalToken)
            }

            val bodyData = hashMapOf<String, Any>(
                "cmdType" to auth,
                "TerminalId" to it.serialNumber,
                "ReqPayload" to reqPayload)

            val headers = hashMapOf<String, Any>("Content-Type" to "application/json")
            serviceRequest.requestHeaders = headers
            serviceRequest.requestParams = bodyData

            // Timeout falls back to 60 when the gateway has none.
            val requestTimeOut = it.requestTimeOut
            if (requestTimeOut != null) {
                serviceRequest.timeoutInterval = requestTimeOut.toLong()
            }
            else {
                serviceRequest.timeoutInterval = 60L
            }

        }

        return serviceRequest
    }

    /**
     * Maps agent result codes to display text, keeping the code in parentheses; for example
     * "-1002" gives "Timeout.(-1002)" and an unlisted "-9" gives "Failed.(-9)".
     */
    fun getErrorMessageFromResponseCode(resultCode: String) : String {
        val errMessage : String = when (resultCode) {
            "-1001" -> "Transaction cancelled.($resultCode)"
            "-1002" -> "Timeout.($resultCode)"
            "-1003" -> "Invalid input.($resultCode)"
            "-1005" -> "Record not found.($resultCode)"
            "-1006" -> "Transaction not allowed.($resultCode)"
            "-2001" -> "Key exchange is not successful.($resultCode)"
            "-2002" -> "Parameter download is not successful.($resultCode)"
            "-2003" -> "EMV download is not successful.($resultCode)"
            else -> "Failed.($resultCode)"
        }
        return errMessage
    }

    //// This function creates a capture request and runs the capture
    //// transaction on the terminal
    fun doCodeToCreateCaptureTransaction (
        tipModel: MPTransactionObject,
        completion: (Any?, MPError?) -> Unit) {

        // Only gateway and refID are set, enough to route the capture and to label its device log.
        val request = MPPaymentRequestObject()
        request.gateway = tipModel.gtWayObject
        request.refID = tipModel.refID

        // WLAN captures go to the package-level doCodeToCreateCaptureTransaction; USB captures are
        // built by MPAMPSerialHelper from tipModel and logged before sending.
        if (request.gateway?.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue) {

            CoroutineScope(threadPoolPax).launch {
                com.torsabex.quanticpos.helpers.paymenthelpers.doCodeToCreateCaptureTransaction(tipModel, request, completion)
            }
        }
        else if (request.gateway?.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {
            // get capture request to send to gateway API.
            val captureRequest = MPAMPSerialHelper.createAMPUSBCaptureRequest(tipModel)

            val jsonRequest = toJsonString(captureRequest)
            var deviceLogs = MPDeviceLogManager.createTransactionRequestLoging(
                request,
                jsonRequest)

            CoroutineScope(threadPoolPax).launch {
                sendCaptureTransactionRequest(captureRequest, deviceLogs, completion)
            }
        }
        else {
            // Other terminal types show a toast only; completion is not called on this branch.
            QMessage.showToast(localizedString(R.string.ccterminal_model_not_supported_in_payment_gatewat))
        }
    }

    fun createAMPCaptureRequest(request: MPTransactionObject) : MPServiceRequest {

        val serviceRequest = MPServiceRequest()

        // Uses only the model's own gateway; with none the request stays empty.
        val gateway = request.gtWayObject

        gateway?.let {
            val isAutoPrintEnable = if (it.readerPrinter == 1) "true" else "false"
            // CompletionNumber is the parent transaction's transactionRef, sent with
            // CompletionType REFERENCE_NUMBER; an absent ref is sent as "".
            val aprrovalCode = request.parentObject?.transaction?.transactionRef ?: ""

            val uuid = MPUtility.getUniqueUuid()
            serviceRequest.userDefinedData = uuid

            // The captured amount is the parent's paidAmount, which
            // createAMPAlreadyAuthorizedRequest sets to base, tip and surcharges before it starts
            // the capture.
            val paidAmount = request.parentObject?.transaction?.paidAmount ?: 0.0
            val amountStr = paidAmount.roundTo2Decimal().toString()
            // Fixed timeout of 100, set again below; the gateway's requestTimeOut is not consulted
            // for captures.
            serviceRequest.timeoutInterval = 100L

            // create pax url
            var urlPAX = "http://" + it.ccTerminalIP + ":22222"
            val baseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(urlPAX)
            serviceRequest.timeoutInterval = 100L
            serviceRequest.serviceURl = baseUrl

            val headers = hashMapOf<String, Any>("Content-Type" to "application/json")

            val reqPayload = hashMapOf(
                "AutoPrint" to isAutoPrintEnable,
                "UserDefinedEchoData" to uuid,
                "BaseAmount" to amountStr,
                "CompletionNumber" to aprrovalCode,
                "CompletionType" to "REFERENCE_NUMBER")

            val bodyData = hashMapOf<String, Any>(
                "cmdType" to "Completion",
                "TerminalId" to it.serialNumber,
                "ReqPayload" to reqPayload)

            serviceRequest.requestHeaders = headers
            serviceRequest.requestParams = bodyData
        }
        return serviceRequest
    }

    //// This function creates a refund request and runs the refund
    //// transaction on the terminal
    private fun doCodeToRefundATransaction(
        model: MPTransactionObject,
        completion: (Any?, MPError?) -> Unit) {

        // Create payment request object
        val request = MPPaymentRequestObject()
        // The request object carries the gateway for routing and the model's refID for the device
        // log.
        request.gateway = model.gtWayObject
        request.refID = model.refID

        if (request.gateway?.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue) {
            CoroutineScope(threadPoolPax).launch {
                refundAmpTransaction(model, request, completion)
            }
        }
        else if (request.gateway?.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {
            // USB refunds take their request from MPAMPSerialHelper; the device log is written
            // while refID still holds the model's value.
            val refundRequest = MPAMPSerialHelper.createAMPUSBRefundRequest(model)

            val jsonRequest = toJsonString((refundRequest))
            val deviceLogs = MPDeviceLogManager.createTransactionRequestLoging(
                request,
                jsonRequest)

            // refID is then set to the serial request's userDefinedData before the request object
            // is handed to sendAMPSerialRefundRequest.
            request.refID = refundRequest.userDefinedData
            CoroutineScope(threadPoolPax).launch {
                sendAMPSerialRefundRequest(refundRequest, deviceLogs, request, completion)
            }
        }
    }

    // creates AMP refund request for card
    fun createAMPRefundRequest(request: MPTransactionObject) : MPServiceRequest {

        // Refunds use the model's gateway, or the current credit gateway when the model has none.
        var gateway = request.gtWayObject
        if (gateway  == null) {
            gateway = MPPaymentGatewayManager.getCurrentGatewayByType(
                MPPaymentGatewayType.CREDIT)
        }

        val serviceRequest = MPServiceRequest()

        gateway?.let {
            val isAutoPrintEnable = if (it.readerPrinter == 1) "true" else "false"

            // Each refund gets a new UUID as echo data.
            val uuid = MPUtility.getUniqueUuid()
            serviceRequest.userDefinedData = uuid

            // currentAmount is sent after rounding, so a partial refund sends only its own amount,
            // not the parent's.
            val amountStr = request.currentAmount.roundTo2Decimal().toString()

            // create pax url
            var urlPAX = "http://" + it.ccTerminalIP + ":22222"

            val baseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(urlPAX)

            serviceRequest.timeoutInterval = 100L
            serviceRequest.serviceURl = baseUrl

            val token = request.parentObject?.transactionDetail?.token ?: ""

            val expDate = request.parentObject?.transactionDetail?.expDate ?: ""

            val cardType = request.parentObject?.transactionDetail?.cardType ?: ""

            var auth = "Refund"
            val reqPayload = hashMapOf<String, Any?>(
                "AutoPrint" to isAutoPrintEnable,
                "UserDefinedEchoData" to uuid,
                "BaseAmount" to amountStr,
                "CardEntryMethod" to "AUTO")

            // Send additional token data if available
            if (token.count() > 0 || expDate.count() > 0) {
                // Here either a token or an expiry date is enough to attach token data, unlike
                // createAMPPreAuthRequest, which needs both a token and an original transaction
                // ID; an absent field goes out as "".
                val tokenData = hashMapOf(
                    "TokenData" to token,
                    "CardBrand" to cardType,
                    "ExpDate" to expDate)

                val additionalToken = hashMapOf("Token" to tokenData)
                reqPayload.put("AdditionalData", additionalToken)
            }

            val responseTransType = request.parentObject?.transactionDetail?.responseTransType
            // An EBT original is detected from its responseTransType in lower case, so "EBT" and
            // "ebt" both switch the command to Ebt with EbtSubType REFUND.
            if (responseTransType.isNullOrEmpty() == false) {
                val lowerTransType = request.parentObject?.transactionDetail?.responseTransType?.let { transType ->
                    toLower(transType)
                }
                if (lowerTransType == "ebt") {
                    auth ="Ebt"
                    reqPayload.put("EbtType", "FOOD_STAMP")
                    reqPayload.put("EbtSubType", "REFUND")
                }
            }

            val headers = hashMapOf<String, Any>("Content-Type" to "application/json")

            val bodyData = hashMapOf<String, Any>(
                "cmdType" to auth,
                "TerminalId" to it.serialNumber,
                "ReqPayload" to reqPayload)

            serviceRequest.requestHeaders = headers
            serviceRequest.requestParams = bodyData

        }
        return serviceRequest
    }

    fun doCodeToVoidATransaction(
        model: MPTransactionObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        // Only gateway and refID are set, for routing and for the device log.
        val transRequestObject = MPPaymentRequestObject().apply {
            gateway = model.gtWayObject
            refID = model.refID
        }
        // The loader is shown before dispatch; only WLAN and USB gateways are dispatched, so for
        // any other ccTerminalType completion is not called.
        QMessage.showLoader("Voiding transaction...")
        when (transRequestObject.gateway?.ccTerminalType) {
            MPCCGatewayTerminalType.WLAN.rawValue -> {
                CoroutineScope(threadPoolPax).launch {
                    sendVoidTransaction(model, transRequestObject, completion)
                }
            }

            MPCCGatewayTerminalType.USB.rawValue -> {
                // USB voids are built by MPAMPSerialHelper from the model and logged before the
                // launch.
                val request = MPAMPSerialHelper.createAMPUSBVoidRequest(model)
                val serviceRequestLog =
                    MPDeviceLogManager.createTransactionRequestLoging(
                        transRequestObject,
                        request.toJsonString()
                    )
                CoroutineScope(threadPoolPax).launch {
                    sendSerialVoidTransaction(request, serviceRequestLog as HashMap<String, Any?>, completion)
                }
            }
        }
    }

    internal fun createAMPVoidRequest(model: MPTransactionObject): MPServiceRequest {
        // Falls back to the current credit gateway when the model carries none; with neither the
        // request stays empty.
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

            request.userDefinedData = myuuid

            // The invoice number is normalized through Int: "000082" becomes "82", while a value
            // that is not a whole number, such as "A12", is sent unchanged and an absent one as
            // "".
            val invoiceNumber = (model.parentObject?.transactionDetail?.invoiceNumber ?: "").toIntOrNull()
                ?.toString() ?: model.parentObject?.transactionDetail?.invoiceNumber.orEmpty()

            val serviceURLl = MPCommonFunctions.appendBaseURLSlashIfNotExist("http://${gateway.ccTerminalIP}:22222")
            request.serviceURl = serviceURLl

            // Voids are addressed by VoidType INVOICE_NUMBER, with the normalized invoice number
            // as VoidNumber.
            val requestParams = hashMapOf<String, Any>(
                "AutoPrint" to autoPrintBoolStr,
                "UserDefinedEchoData" to myuuid,
                "VoidType" to "INVOICE_NUMBER",
                "VoidNumber" to invoiceNumber
            )

            // The body also names the TRANSACTION endpoint; it is built as HashMap<String, Any?>
            // and cast to HashMap<String, Any> for requestParams.
            val requestDict = hashMapOf<String, Any?>().apply {
                put("EndPoint", "TRANSACTION")
                put("cmdType", "Void")
                put("TerminalId", gateway.serialNumber)
                put("ReqPayload", requestParams)
            }

            request.requestHeaders = hashMapOf<String, Any>("Content-Type" to "application/json")
            request.requestParams = requestDict as HashMap<String, Any>
        }
        return request
    }

    private fun createAMPTransactionStatusCommand(request: MPTransactionObject): MPServiceRequest {
        // Builds a status URL with no body; the URL is set only when the model has a gateway and a
        // non-empty ampCommandID, so otherwise serviceURl stays empty.
        val serviceRequest = MPServiceRequest()
        if (request.gtWayObject != null) {
            if (request.ampCommandID?.isNotEmpty() == true) {
                serviceRequest.timeoutInterval =
                    (request.gtWayObject?.requestTimeOut ?: 60).toLong()
                val ipAddress = request.gtWayObject?.ccTerminalIP
                val baseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist("http://$ipAddress:22222")
                val tid = request.gtWayObject?.serialNumber ?: ""
                val gatewayPassword = request.gtWayObject?.gatewayPassword ?: ""
                // ampCommandID, serial number and gatewayPassword are joined with no separator, so
                // ID "C1" and serial "S9" give a path starting "command/status/lp/C1S9" followed
                // by the password.
                val requestBody = request.ampCommandID + tid + gatewayPassword
                serviceRequest.serviceURl = "${baseUrl}command/status/lp/$requestBody"
            }
        }
        return serviceRequest
    }

    fun doCodeToCloseBatch(
        gateway: CBPaymentGateway,
        completion: (Any?, MPError?) -> Unit
    ) {
        // A fresh refID labels the device log; WLAN goes to closeBatch, USB to the package-level
        // doCodeToCloseBatch with a serial request, and other types send nothing.
        val transRequestObject = MPPaymentRequestObject().apply {
            this.gateway = gateway
            refID = MPUtility.getUniqueUuid()
        }
        when (transRequestObject.gateway?.ccTerminalType) {
            MPCCGatewayTerminalType.WLAN.rawValue -> {
                CoroutineScope(threadPoolPax).launch {
                    closeBatch(gateway, transRequestObject, completion)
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
                    com.torsabex.quanticpos.helpers.paymenthelpers.doCodeToCloseBatch(request, serviceRequestLog, completion)
                }
            }
        }
    }

    internal fun createAMPBatchCloseRequest(gtWay: CBPaymentGateway?): MPServiceRequest {
        // Settlement command on the given gateway or the current credit gateway;
        // parseCommonResponse treats result code "-1007" with a CmdType of settlement as an empty
        // batch.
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

            // takeIf on an empty string always yields null, so the echo data is a new UUID.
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

            request.requestHeaders = hashMapOf<String, Any>("Content-Type" to "application/json")
            request.requestParams = requestDict as HashMap<String, Any>
        }
        return request
    }

    fun parseAMPCCResponse(
        detail: CBTransactionDetail,
        dict: HashMap<String, Any>?,
        transObject: MPTransactionObject
    ): Pair<CBTransactionDetail, MPTransactionObject> {
        // Copies only String-valued keys from the agent payload onto detail; an absent key or a
        // value of another type leaves the field as it was. Both arguments are changed in place
        // and returned as the same instances.
        dict?.also { respDict ->
            if (respDict["response_authcode_key"] is String) {
                detail.authCode = respDict["response_authcode_key"] as String
            }
            if (respDict["response_pan_key"] is String) {
                // Keeps the last four characters when the PAN has at least four, so
                // "374245*****1006" stores "1006"; shorter values are ignored.
                val pan = respDict["response_pan_key"] as String
                if (pan.length > 3) {
                    detail.maskedCardNumber = pan.takeLast(4)
                }
            }

            if (respDict["response_issuername"] is String)
                detail.cardType = respDict["response_issuername"] as String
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
                // The card holder name is trimmed, so trailing padding from the terminal is
                // dropped.
                detail.cardHolderName = (respDict["response_card_holder_name_key"] as String).trim()
            if (respDict["response_entrymode_key"] is String)
                detail.entryMethod = respDict["response_entrymode_key"] as String
            if (respDict["response_batch_key"] is String)
                detail.batchID = respDict["response_batch_key"] as String
            // The expiry string fills both expDate and cardExpDate.
            if (respDict["response_expirydate_key"] is String) {
                respDict["response_expirydate_key"].also { expDate ->
                    detail.expDate = expDate.toString()
                    detail.cardExpDate = expDate.toString()
                }
            }
            if (respDict["response_trace_key"] is String)
                detail.traceNumber = respDict["response_trace_key"] as String
            if (respDict["response_mid_key"] is String)
                detail.merchantID = respDict["response_mid_key"] as String
            // The total is in cents and must parse as an Int: "1089" becomes 10.89, while "10.89"
            // fails toIntOrNull and leaves detail.amount unchanged.
            if (respDict["response_totalamt_key"] is String) {
                ((respDict["response_totalamt_key"] as String).toIntOrNull())?.toDouble()
                    ?.div(100)?.also { amount ->
                        detail.amount =
                            if ((transObject.currentAction == MPTransactionAction.PAYMENT) && transObject.transactionType == MPTransactionType.PAY) {
                                amount
                            } else if (((transObject.currentAction == MPTransactionAction.TIPADD) || (transObject.currentAction == MPTransactionAction.TIPEDIT)) && transObject.transactionType == MPTransactionType.TIPADD) {
                                // For a tip add or tip edit the amount is the tip already on
                                // transObject.preTipAmount, read before the tip key below is
                                // parsed, not the terminal total.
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

            // The tip is in cents: "250" gives preTipAmount 2.5, stored on transObject rather than
            // on detail.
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
        requsts: Map<String, Any?>,
        transRequest: CBTransactionRequest
    ) {
        // reqList is created on first use; each call appends one JSON string, and a map that
        // toJsonString cannot serialize is stored as an empty string.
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
        // Each entry is the response JSON followed by "##customMessage = " and the message when
        // one is given: a response {"a":1} with message "0000" stores {"a":1}##customMessage =
        // 0000, and a null response with a message stores only the suffix.
        var jsonData = ""
        if (response != null) {
            response.toJsonString()?.also {
                jsonData += it
            }
        }

        message?.also {
            jsonData += "##customMessage = $it"
        }

        // respList is created on first use; an entry is appended even when response and message
        // are both null, as an empty string.
        if (transRequest.respList == null) {
            transRequest.respList = ArrayList()
        }

        transRequest.respList?.add(jsonData)
    }

    fun  onAmpCreditPayment(payModel: MPPayModel) {
        // Without a context nothing happens.
        if (payModel.ctx == null) {
            return
        }
        val ctx: Context = payModel.ctx!!

        // The amount to charge starts from the pay screen's top-view amount and is then clamped to
        // the check balance.
        val payScreenTopViewAmount = MPPaymentManager.getPayScreenTopViewAmount()
        MPPaymentManager.enteredAmount = payScreenTopViewAmount
        // A zero top-view amount means charging the whole balance, and the tendered figure on
        // screen is refreshed.
        if (payScreenTopViewAmount == 0.0) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        // An amount above the balance is cut down to it: balance 40.00 and entered 55.00 leaves
        // 40.00.
        if ((MPPaymentManager.enteredAmount ?: 0.0) > MPAddOrderManager.getCurrentCheckBalance()) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        // Nothing is charged when the result is zero or less, for example when the balance is
        // already 0.
        if ((MPPaymentManager.enteredAmount ?: 0.0) <= 0.0) {
            return
        }

        // The cashier first chooses whether to charge a card already authorized on a bar tab;
        // declining refunds the tab before the new card flow starts.
        MPPaymentManager.promptToUseAuthorizedCardForBarTab { isUseAlreadyAuthorizedTabCard, completion ->
            if (isUseAlreadyAuthorizedTabCard) {
                MPPaymentManager.performTransactionByAlreadyAuthorizedTabCard(payModel)
            } else {
                MPPaymentManager.doRefundForBarTab(ctx) { hasRefundTab ->
                    MPPaymentManager.dictReStock = null
                    // validateCartItems returns whether the cart passes stock checks, an item that
                    // failed and quantities to restock; the restock map is kept in
                    // MPPaymentManager.dictReStock so the failure paths later can put stock back.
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
                    // the stock result: the check passes and nothing is held for restock.
                    if (saleOnCreditInfoEnabled || MPCommonFunctions.handleInventoryOnAddToCart == 1) {
                        MPPaymentManager.dictReStock = null
                        state = true
                    }

                    // Only a passing check starts the card request; otherwise the failed item gets
                    // an inventory error and a toast is shown.
                    if (state == true) {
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
        // Without a context no request is made.
        if(payModel.ctx == null) return
        val ctx: Context = payModel.ctx!!
        val newPayRequestObj = MPPaymentRequestObject()

        newPayRequestObj.currentAction = payModel.currentAction
        newPayRequestObj.tenderType = payModel.tenderType
        // finalAmountToSend keeps the entered amount; finalAmount may become the tax-free figure
        // and is used only as the surcharge base and for totalAmountForTip.
        var finalAmount = MPPaymentManager.enteredAmount ?: 0.0
        val finalAmountToSend = finalAmount
        newPayRequestObj.gateway = MPPaymentGatewayManager.creditPaymentGateway
        // With non-cash-without-tax on, the surcharge base drops to the tax-free amount: entered
        // 100.00 with a tax-free figure of 92.00 gives a surcharge on 92.00, while the charge
        // still starts from 100.00.
        if (MPCommonFunctions.isNonCashWithoutTax()) {
            finalAmount = MPCommonFunctions.getCalculatedAmountWithoutTax(
                MPAddOrderManager.getCurrentCheck()!!,
                finalAmount
            )
        }
        var surchargeAmt = 0.0
        // A surcharge applies only to plain sales with a tenderType other than 9.
        if (payModel.currentAction == MPSaleScreenAction.SALE && payModel.tenderType != 9) {
            surchargeAmt = MPCommonFunctions.getSurchargeAmount(
                finalAmount,
                gatewayID = newPayRequestObj.gateway?.gatewayID
            )
        }

        newPayRequestObj.applySurcharge = payModel.applySurcharge
        newPayRequestObj.orderID = MPAddOrderManager.getCurrentOrder()?.orderID ?: ""
        newPayRequestObj.checkID = MPAddOrderManager.getCurrentCheck()?.checkID ?: ""

        // Card detail, when present, comes from the "cardDetail" map in payModel's customField.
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
        // Reusing an earlier transaction copies its stored token and expiry date and records
        // origTransID, which lets createAMPPreAuthRequest attach token data.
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
        // EBT is detected before payType is overwritten on the next line, from either the new
        // object's payType or the payModel's.
        if (newPayRequestObj.payType == MPOrderPayType.EBT.rawValue || payModel.payType == MPOrderPayType.EBT) {
            newPayRequestObj.entryType = MPPaymentCreditEntryType.EBT
        }
        newPayRequestObj.payType = MPOrderPayType.CREDIT_CARD.rawValue
        // The tip base is the possibly tax-free amount, not the amount charged.
        newPayRequestObj.totalAmountForTip = finalAmount

        // A blank transaction object is created up front and later passed to
        // createAmpAuthRequestCallback together with the terminal's answer.
        val transactionObject = MPPaymentManager.createTransactionObject("") ?: MPTransactionObject()
        // The validation callback is held in MPPaymentManager and clears that shared field when it
        // is first called.
        MPPaymentManager.completionValidateSurch = null
        MPPaymentManager.completionValidateSurch = { newPayReq, isValid ->
            MPPaymentManager.completionValidateSurch = null
            if (isValid) {
                // The charge total starts from the entered amount kept before any tax adjustment.
                var totalAmount = finalAmountToSend

                if (MPCommonFunctions.isNonCashWithoutTax()) {
                    // The result is not applied to the charged amount
                    MPCommonFunctions.getCalculatedAmountWithoutTax(
                        MPAddOrderManager.getCurrentCheck()!!,
                        totalAmount
                    )
                }
                // The surcharge is worked out again on the same base, now inside the callback.
                surchargeAmt = 0.0
                if (payModel.currentAction == MPSaleScreenAction.SALE && payModel.tenderType != 9) {
                    surchargeAmt = MPCommonFunctions.getSurchargeAmount(
                        finalAmount,
                        gatewayID = newPayRequestObj.gateway?.gatewayID
                    )
                }

                // Order and check IDs are read again inside the callback, so the values current at
                // validation time are sent.
                newPayReq.orderID = MPAddOrderManager.getCurrentOrder()?.orderID ?: ""
                newPayReq.checkID = MPAddOrderManager.getCurrentCheck()?.checkID ?: ""

                newPayReq.surChargeAmount = surchargeAmt
                // With reward pay only the tip is added; otherwise surcharge, tip and tip
                // surcharge all are: 100.00 + 3.00 + 15.00 + 0.45 = 118.45, against 115.00 with
                // reward pay.
                if (MPCommonFunctions.isRewardPayEnabled()) {
                    totalAmount += newPayReq.preTipAmount ?: 0.0
                } else {
                    totalAmount += surchargeAmt
                    totalAmount += newPayReq.preTipAmount ?: 0.0
                    totalAmount += newPayReq.tipSurCharge ?: 0.0
                }
                // Null tip values are stored as 0.0 so the steps that copy them onto the
                // transaction object get numbers.
                newPayReq.preTipAmount = newPayReq.preTipAmount ?: 0.0
                newPayReq.tipSurCharge = newPayReq.tipSurCharge ?: 0.0
                // The terminal is asked for the two-decimal total.
                newPayReq.amount = roundTo2Decimal(totalAmount)

                QMessage.showLoader(localizedString(R.string.please_wait_while_paying))

                if (MPAddOrderManager.getAddItemModel()?.isQuickCharge == true) {
                    MPAddOrderManager.getOrderNumberRefNumber()
                }
                // All order calculations are refreshed before the terminal request starts.
                MPAddOrderManager.refreshAllCalculation()

                val parentTransaction = MPTransactionObject()
                transactionObject.referenceNumber = newPayReq.refNumber
                transactionObject.parentObject = parentTransaction
                newPayReq.ctx = ctx
                newPayReq.locationID = MPLocationManager.getLocationID()
                newPayReq.payType = MPOrderPayType.CREDIT_CARD.rawValue
                // transType is the action name in lower case, such as "sale";
                // doCodeToCreatePreAuth looks up a pending request with it and then replaces it
                // with "auth" or "sale".
                newPayReq.transType = newPayReq.currentAction.name.toLower()

                doCodeToCreatePreAuth(newPayReq) { dic, error ->
                    createAmpAuthRequestCallback(
                        newPayReq,
                        ctx,
                        transactionObject,
                        dic,
                        error
                    )
                }
            }
        }
        // Starts the surcharge validation, which decides whether the closure above runs; until it
        // calls back no terminal request is made.
        MPPaymentManager.validateSurchargeAmount(
            newPayRequestObj,
            MPPaymentManager.completionValidateSurch
        )
    }

    private fun createAmpAuthRequestCallback(
        requestModel: MPPaymentRequestObject,
        context: Context,
        transactionObject: MPTransactionObject,
        response: Any?,
        error: MPError?
    ) {
        // Success with a response is handled per sale action; success without a response restocks;
        // an error resets the tendered amount, shows the message and restocks.
        if (error == null) {
            if (response != null) {
                var dictAPIResponse: HashMap<String, Any?>
                when (requestModel.currentAction) {
                    // A plain sale passes the raw response and the request model, from which
                    // createAmpTransactionDocument copies tip, surcharge and no-tip values.
                    MPSaleScreenAction.SALE -> {
                        dictAPIResponse = hashMapOf(
                            "apiResponse" to response,
                            "requestModel" to requestModel
                        )

                        createAmpTransactionDocument(
                            context,
                            transactionObject,
                            dictAPIResponse,
                            originalTransID = requestModel.originalTransID
                        )
                    }

                    // Gift card issue after the card charge: a print status of -1 voids the card
                    // transaction and removes the order, any other status records the payment, and
                    // a null result from issueGiftCard does neither.
                    MPSaleScreenAction.SALE_GIFT_CARD_ISSUE -> {
                        val amount = transactionObject.currentAmount

                        MPGiftCardManager.issueGiftCard(
                            context,
                            MPAddItemModel().apply {
                                this.amount = amount
                            }) { print, error ->
                            print?.let { pPrint->
                                when (pPrint.status) {
                                    -1 -> {// in case print error
                                        // After the void, the void handler runs, a dialog is shown
                                        // when the order closed as voided, the order is removed
                                        // and the loader hidden, in that order.
                                        doCodeToVoidATransaction(transactionObject) { sender, voidError ->
                                            MPPaymentManager.handleCallbackAfterVoid(context)
                                            if (MPAddOrderManager.currentOrder?.closeType == MPPaidOrderMark.VOIDED.rawValue) {
                                                MPDialogManager.showSmallMessageDialog(displayMessage = "Order Voided")
                                            }
                                            MPAddOrderManager.removeCurrentOrder()
                                            QMessage.hideLoader()
                                        }
                                    }
                                    else -> {
                                        val tObj =
                                            MPPaymentManager.createATransactionDocument(transactionObject)
                                        MPPaymentManager.handleCallBackAfterPayment(
                                            context,
                                            tObj
                                        )
                                    }
                                }
                            }

                        }
                    }

                    // Reload follows the same rule as issue: status -1 voids the charge, anything
                    // else records it.
                    MPSaleScreenAction.SALE_GIFT_CARD_RELOAD -> {
                        val amount = transactionObject.currentAmount

                        MPGiftCardManager.reloadGiftCard(
                            context,
                            MPAddItemModel().apply {
                                this.amount = amount
                            }
                        ) { dtGift, Error ->
                            dtGift?.let { ptGift ->
                                when (ptGift.status) {
                                    -1 -> {// in case reload error
                                        doCodeToVoidATransaction(transactionObject) { sender, voidError ->
                                            MPPaymentManager.handleCallbackAfterVoid(context)
                                            if (MPAddOrderManager.currentOrder?.closeType == MPPaidOrderMark.VOIDED.rawValue) {
                                                MPDialogManager.showSmallMessageDialog(displayMessage = "Order Voided")
                                            }
                                            MPAddOrderManager.removeCurrentOrder()
                                            QMessage.hideLoader()
                                        }
                                    }
                                    else -> {
                                        val tObj =
                                            MPPaymentManager.createATransactionDocument(transactionObject)
                                        MPPaymentManager.handleCallBackAfterPayment(
                                            context,
                                            tObj
                                        )
                                    }
                                }
                            }

                        }
                    }
                    else -> {}
                }
            } else {
                // Success without a response: quantities held for this payment are put back and
                // the hold is cleared.
                val dictReStock = MPPaymentManager.dictReStock
                dictReStock?.let {
                    MPAddOrderManager.markQuantityReStockWithItemID(dictReStock = it)
                }
                MPPaymentManager.dictReStock = null
            }
        } else {
            // The failure resets the entered amount to 0 before refreshing the tendered figure.
            MPPaymentManager.enteredAmount = 0.0
            MPPaymentManager.refreshPayScreenTenderedAmount()

            MPDialogManager.showSmallMessageDialog(displayMessage = error.displayMessage)

            // Quantities held for this payment are restocked on this failure path.
            MPPaymentManager.dictReStock?.let {
                MPAddOrderManager.markQuantityReStockWithItemID(dictReStock = it)
            }
            MPPaymentManager.dictReStock = null
        }
    }

    private fun handleAMPSaleResponse(payModel: MPPayModel, mpTransactionObject: MPTransactionObject) {
        // Fills the transaction object for a sale from the current order, payment and credit
        // gateway, then records it or handles the gift card step with the same rules as
        // createAmpAuthRequestCallback.
        with(mpTransactionObject) {
            currentOrder = MPAddOrderManager.currentOrder
            currentPayment = MPPaymentManager.paymentObject
            checkID = MPAddOrderManager.currentCheckID ?: ""
            currentAction = MPTransactionAction.PAYMENT
            transactionType = MPTransactionType.PAY
            paymentType = MPPaxHelperManager.getPaymentTypeByTenderType(payModel.tenderType)

            gateway = MPPaymentGateway.AMP
            gtWayObject = MPPaymentGatewayManager.creditPaymentGateway
            gatewayID = MPPaymentGatewayManager.creditPaymentGateway?.gatewayID
            preSurcharge = payModel.surcharge
            preTipAmount = payModel.tipAmount
            noTip = payModel.isNoTip
            preTipSurcharge = payModel.tipSurcharge
            transType = MPRewardTransType.SALE
        }

        val responseObject = mpTransactionObject.responseObject
        val surcharge = payModel.surcharge

        // payModel.ctx must be non-null; the !! throws otherwise.
        val ctx = payModel.ctx!!

        when (payModel.currentAction) {
            MPSaleScreenAction.SALE -> {
                val tObj = MPPaymentManager.createATransactionDocument(mpTransactionObject)
                MPPaymentManager.handleCallBackAfterPayment(ctx, tObj)
            }

            MPSaleScreenAction.SALE_GIFT_CARD_ISSUE -> {
                val amount = mpTransactionObject.currentAmount

                MPGiftCardManager.issueGiftCard(
                    ctx,
                    MPAddItemModel().apply {
                        this.amount = amount
                    }) { print, error ->
                    print?.let { pPrint->
                        when (pPrint.status) {
                            -1 -> {// in case print error
                                doCodeToVoidATransaction(mpTransactionObject) { sender, voidError ->
                                    MPPaymentManager.handleCallbackAfterVoid(ctx)
                                    if (MPAddOrderManager.currentOrder?.closeType == MPPaidOrderMark.VOIDED.rawValue) {
                                        MPDialogManager.showSmallMessageDialog(displayMessage = "Order Voided")
                                    }
                                    MPAddOrderManager.removeCurrentOrder()
                                    QMessage.hideLoader()
                                }
                            }
                            else -> {
                                val tObj =
                                    MPPaymentManager.createATransactionDocument(mpTransactionObject)
                                MPPaymentManager.handleCallBackAfterPayment(ctx, tObj)
                            }
                        }
                    }

                }
            }

            MPSaleScreenAction.SALE_GIFT_CARD_RELOAD -> {
                val amount = mpTransactionObject.currentAmount

                MPGiftCardManager.reloadGiftCard(
                    ctx,
                    MPAddItemModel().apply {
                        this.amount = amount
                    }
                ) { dtGift, Error ->
                    dtGift?.let { ptGift ->
                        when (ptGift.status) {
                            -1 -> {// in case reload error
                                doCodeToVoidATransaction(mpTransactionObject) { sender, voidError ->
                                    MPPaymentManager.handleCallbackAfterVoid(ctx)
                                    if (MPAddOrderManager.currentOrder?.closeType == MPPaidOrderMark.VOIDED.rawValue) {
                                        MPDialogManager.showSmallMessageDialog(displayMessage = "Order Voided")
                                    }
                                    MPAddOrderManager.removeCurrentOrder()
                                    QMessage.hideLoader()
                                }
                            }
                            else -> {
                                val tObj =
                                    MPPaymentManager.createATransactionDocument(mpTransactionObject)
                                MPPaymentManager.handleCallBackAfterPayment(ctx, tObj)
                            }
                        }
                    }

                }
            }
            else -> {}
        }
    }

    fun getTransactionDetailFromAMPResponse(transObj: MPTransactionObject, transDet: CBTransactionDetail): Pair<MPTransactionObject, CBTransactionDetail> {
        // Parse response
        val transResult = parseAMPCCResponse(transDet, transObj.responseObject as? HashMap<String, Any>, transObj)
        // parseAMPCCResponse returns (detail, transObject); this method returns them in the
        // opposite order, (transObject, detail).
        val detail = transResult.first; val transObject = transResult.second
        // The transaction type picks how detail.amount is derived from the terminal total and the
        // pre* values; the conditions are tested in order and only the first match applies.
        when {
            transObject.transactionType == MPTransactionType.TIPADD -> {    // TIP ADD
                detail.cashRewardCharge = transObject.tipCashCharge
                // For a tip add with a known tip, the recorded amount is the tip itself.
                if (transObject.preTipAmount != null) {
                    detail.amount = transObject.preTipAmount
                    // With the surcharge charged by the processor, a positive fee is prorated onto
                    // the tip by its share of bill plus tip: fee 3.45, paid 100.00 and tip 15.00
                    // give 3.45 / 115.00 × 15.00 = 0.45.
                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                        if (!detail.surChargeFee.isNilOrZero() && detail.surChargeFee!! > 0) {
                            if ((transObject.parentObject?.transaction?.paidAmount?:0.0) > 0) {
                                val totalBillAmount = (transObject.parentObject?.transaction?.paidAmount?:0.0) + transObject.preTipAmount!!
                                val percenatge = detail.surChargeFee!! / totalBillAmount
                                detail.surChargeFee = (percenatge * transObject.preTipAmount!!).roundTo2Decimal()
                            }
                        }
                    } else {
                        // Otherwise the fee is the tip surcharge worked out in the app.
                        detail.surChargeFee = transObject.preTipSurcharge
                    }
                } else {
                    // Without a known tip, the tip is the terminal total minus the parent's paid
                    // amount, e.g. 115.00 − 100.00 = 15.00; it is rounded only when a positive fee
                    // exists, and then parentObject and its transaction must be non-null for the
                    // !!.
                    detail.amount = if (!detail.surChargeFee.isNilOrZero() && detail.surChargeFee!! > 0) ((detail.amount?:0.0) - (transObject.parentObject!!.transaction!!.paidAmount?:0.0)).roundTo2Decimal() else (detail.amount?:0.0) - (transObject.parentObject?.transaction?.paidAmount?:0.0)
                }
            }
            transObject.transactionType == MPTransactionType.REFUND -> {   // REFUND
                detail.surChargeFee = transObject.preSurcharge
                // Partial refund: the terminal amount less the surcharge, e.g. 53.00 − 3.00 =
                // 50.00.
                if (transObject.currentAction == MPTransactionAction.PARTIALREFUND) {
                    detail.surChargeFee = transObject.preSurcharge?.roundTo2Decimal()
                    detail.amount = (detail.amount?:0.0).minus(transObject.preSurcharge?:0.0).roundTo2Decimal()
                } else if (transObject.currentAction == MPTransactionAction.FULLREFUND && transObject.parentObject?.transaction?.transactionID != null &&
                        MPPaymentManager.getTipTransactions(transObject.currentPayment?.transactionList, transObject.parentObject?.transaction?.transactionID!!) != null) {
                    // Full refund of a tipped sale: the tip and its surcharge come off as well,
                    // e.g. 118.45 − 3.00 − (15.00 + 0.45) = 100.00.
                    val tipTransactions = MPPaymentManager.getTipTransactions(transObject.currentPayment?.transactionList, transObject.parentObject?.transaction?.transactionID!!)
                    val totalTipAmount = (tipTransactions?.paidAmount ?: 0.0) + (tipTransactions?.surChargeFee ?: 0.0)
                    detail.amount = transObject.currentAmount.minus(transObject.preSurcharge?:0.0).minus(totalTipAmount)
                } else if (transObject.currentAction == MPTransactionAction.FULLREFUND && transObject.preSurcharge != null) {
                    // Full refund without tip transactions: only the surcharge is removed; with no
                    // surcharge the whole currentAmount is kept.
                    detail.amount = transObject.currentAmount.minus(transObject.preSurcharge!!)
                } else {
                    detail.amount = transObject.currentAmount
                }
            }
            transObject.transactionType == MPTransactionType.TIPREFUND -> {   // TIP REFUND
                // Tip refund: a full refund keeps currentAmount, a partial one subtracts the tip
                // surcharge from the terminal amount.
                detail.amount = if (transObject.currentAction == MPTransactionAction.FULLREFUND) transObject.currentAmount else (detail.amount?:0.0).minus(transObject.preTipSurcharge?:0.0)
                detail.surChargeFee = transObject.preTipSurcharge
                detail.cashRewardCharge = transObject.parentObject?.transaction?.cashRewardCharge
            }
            transObject.transactionType == MPTransactionType.VOID_BALANCE -> {  // VOID BALANCE
                detail.surChargeFee = transObject.preSurcharge?.roundTo2Decimal()
                detail.amount = transObject.currentAmount
            }
            (transObject.transactionType == MPTransactionType.VOID_BALANCE && transObject.currentAction == MPTransactionAction.VOID_BALANCE) -> { // VOID BALANCE
                detail.amount = transObject.currentAmount
            }
            else -> {   // Other transaction types: add the tab amount
                // Other types, sales included, add tabAmount, which createAmpTransactionDocument
                // sets to 0.
                detail.amount = (detail.amount?:0.0) + transObject.tabAmount
            }
        }
        // Entry method and bitmap fall back to the values already on the transaction object.
        if (detail.entryMethod.isNullOrEmpty()) detail.entryMethod = transObject.entryMethod
        if (detail.entryModeBitmap.isNullOrEmpty()) detail.entryModeBitmap = transObject.entryModeBitmap

        if (transObject.currentAction == MPTransactionAction.PAYMENT) {
            // For payments with surcharge or tip settings in play, the terminal total is split
            // back into parts: 118.45 − 3.00 surcharge − 0.45 tip surcharge − 15.00 tip = 100.00,
            // and the fee becomes preSurcharge.
            if ((MPCommonFunctions.enableCreditSurcharge == 1 || transObject.gtWayObject?.enableTipWindow == 1 || !transObject.preTipAmount.isNilOrZero()) &&
                    (!transObject.preTipAmount.isNilOrZero() || !transObject.preSurcharge.isNilOrZero() || transObject.isNoTip)) {
                detail.amount = (detail.amount?:0.0) - (transObject.preSurcharge?:0.0) - (transObject.preTipSurcharge?:0.0)
                if (transObject.preTipAmount != null) detail.amount = detail.amount?.minus(transObject.preTipAmount!!)
                detail.surChargeFee = transObject.preSurcharge ?: 0.0
            } else if ((transObject.preSurcharge ?: 0.0) > 0) {
                // Otherwise, with only a surcharge, tip and surcharge are removed and the result
                // rounded: 103.00 − 0 − 3.00 = 100.00; the fee then becomes preSurcharge.
                var amountWithoutTip = detail.amount ?: 0.0
                if (transObject.preTipAmount != null) {
                    amountWithoutTip -= transObject.preTipAmount!!
                    if ((detail.surChargeFee ?: 0.0) > 0) {
                        val tipSurcharge = ((detail.surChargeFee!! / (detail.amount ?: 0.0)) * transObject.preTipAmount!!).roundTo2Decimal()
                        detail.surChargeFee = ((detail.surChargeFee?:0.0) - tipSurcharge).roundTo2Decimal()
                    }
                }
                detail.amount = (amountWithoutTip - (transObject.preSurcharge ?: 0.0)).roundTo2Decimal()
                detail.surChargeFee = transObject.preSurcharge ?: 0.0
            }
        }
        // Returns record currentAmount less the surcharge, whatever the terminal total was.
        if (transObject.transactionType == MPTransactionType.RETURN) {
            detail.surChargeFee = transObject.preSurcharge
            detail.amount = transObject.currentAmount.minus(transObject.preSurcharge?:0.0)
        }
        // The net amount is written back so the transaction object and the detail agree.
        transObject.currentAmount = detail.amount ?: 0.0
        transObject.actualPaidAmount = detail.amount ?: 0.0
        // A bar tab's authorisation comes before its order: the location's own ID serves then. The
        // stored original detail is used only when originalTransDID is non-empty and found.
        // Otherwise the parent's detail is used.
        val originalTransDet = CouchbaseDBHelper.getTransactionDetailForTransID(transObject.originalTransDID,
            transObject.currentOrder?.locationID ?: MPLocationManager.getLocationID())
        val transDet = if (transObject.originalTransDID.isNotEmpty() && originalTransDet != null) originalTransDet else if (transObject.parentObject?.transactionDetail != null) transObject.parentObject?.transactionDetail else null

        // Backfills only empty fields of the new detail from the original or parent detail, so
        // values the terminal returned always win; an empty cardExpDate also resets expDate to the
        // copied value.
        transDet?.let { tDet ->
            if (detail.account.isNullOrEmpty()) detail.account = tDet.account
            if (detail.authCode.isNullOrEmpty()) detail.authCode = tDet.authCode
            if (detail.cardHolderName.isNullOrEmpty()) detail.cardHolderName = tDet.cardHolderName
            if (detail.cardType.isNullOrEmpty()) detail.cardType = tDet.cardType
            if (detail.maskedCardNumber.isNullOrEmpty()) detail.maskedCardNumber = tDet.maskedCardNumber
            if (detail.merchantID.isNullOrEmpty()) detail.merchantID = tDet.merchantID
            if (detail.token.isNullOrEmpty()) detail.token = tDet.token
            if (detail.tokenExpiry.isNullOrEmpty()) detail.tokenExpiry = tDet.tokenExpiry
            if (detail.entryMethod.isNullOrEmpty()) detail.entryMethod = tDet.entryMethod
            if (detail.entryModeBitmap.isNullOrEmpty()) detail.entryModeBitmap = tDet.entryModeBitmap
            if (detail.giftBalance.isNilOrZero()) detail.giftBalance = tDet.giftBalance
            if (detail.cardExpDate.isNullOrEmpty()) { detail.cardExpDate = tDet.cardExpDate; detail.expDate = detail.cardExpDate }
        }
        return Pair(transObject, detail)
    }

    // Perform refund code to refund a transaction
    fun performAMPRefundRequest(model: MPTransactionObject, completion: (isSuccess: Boolean, message: String, model: MPTransactionObject) -> Unit) {
        // Shows the loader, runs the refund, and hides the loader before any result handling.
        QMessage.showLoader(localizedString(R.string.processing_refund))
        doCodeToRefundATransaction(model) { response, error ->
            QMessage.hideLoader()
            if (error == null) {
                // A map response goes to MPExecutionManager.createAMPTransactionDocument, which
                // receives completion; any other response reports failure with an empty message.
                val dict = response as? HashMap<String, Any>
                if (dict != null) {
                    MPExecutionManager.createAMPTransactionDocument(dict, model, completion)
                } else {
                    completion(false, "", model)
                }
            } else {
                // Errors are shown in capitalized words and then reported as failure with an empty
                // message.
                MPDialogManager.showSmallMessageDialog(message = toCapsWords(error.displayMessage) ?: "")
                // Invoke callback completion block
                completion(false, "", model)
            }
        }
    }

    /***
     * Capture an already authorized transaction
     */
    fun createAMPAlreadyAuthorizedRequest(model: MPTransactionObject, payModel: MPPayModel?) {

        //Amount

        var amount = abs(model.currentAmount)

        // The request starts with the parent's paid amount; after validation that is replaced by
        // the full capture total.
        val requestObj: MPPaymentRequestObject = MPPaymentRequestObject().apply {

            this.modelObject = model
            this.amount = model.parentObject?.transaction?.paidAmount ?: 0.0
            this.gateway = model.gtWayObject
            this.applySurcharge = payModel?.applySurcharge ?: true
            this.originalTransID = model.originalTransDID
            this.orderID = MPAddOrderManager.currentOrder?.orderID ?: ""
            this.checkID = MPAddOrderManager.currentCheck?.checkID ?: ""

        }
        // amount is only the surcharge base: the absolute current amount, made tax-free when
        // non-cash-without-tax is on.
        if (MPCommonFunctions.isNonCashWithoutTax())
            amount = MPCommonFunctions.getCalculatedAmountWithoutTax(MPAddOrderManager.currentCheck!!, amount)

        // A surcharge applies only with a payModel for a plain sale whose tenderType is not 9;
        // otherwise it is 0.0.
        val surchargeAmount = if (payModel != null && payModel.currentAction == MPSaleScreenAction.SALE && payModel.tenderType != 9) {
            requestObj.gateway.let {
                MPCommonFunctions.getSurchargeAmount(amount, false, it?.gatewayID)
            }
        } else
            0.0

        MPPaymentManager.completionValidateSurch = null
        // Validation closure, stored in MPPaymentManager and cleared from there on its first call.
        MPPaymentManager.completionValidateSurch = { newPayReqObject, result ->
            val isValid = result as Boolean
            MPPaymentManager.completionValidateSurch = null

            if (isValid) {
                //Set The Tip & Other Details
                payModel?.noTip = newPayReqObject.isNoTip
                // Tip choices from validation are copied back onto payModel when one was given.
                payModel?.tipAmount = newPayReqObject.preTipAmount ?: 0.0
                payModel?.tipSurcharge = newPayReqObject.tipSurCharge ?: 0.0

                newPayReqObject.surChargeAmount = surchargeAmount

                val totalTipSurcharge = (newPayReqObject.tipSurCharge ?: 0.0) + (newPayReqObject.surChargeAmount ?: 0.0)

                // The parent's paidAmount becomes the capture total: base 100.00 + tip 15.00 + tip
                // surcharge 0.45 + surcharge 3.00 = 118.45. It has to be set before the capture
                // starts because createAMPCaptureRequest reads it for BaseAmount.
                model.parentObject?.transaction?.paidAmount = (newPayReqObject.amount + (newPayReqObject.preTipAmount ?: 0.0) + totalTipSurcharge)

                requestObj.amount = roundTo2Decimal(model.parentObject?.transaction?.paidAmount ?: 0.0)

                QMessage.showLoader(localizedString(R.string.please_wait_while_paying))

                // The pre* values are stored on the model, which is also passed as requestModel
                // below, so createAmpTransactionDocument copies them back from the same object.
                model.preSurcharge = newPayReqObject.surChargeAmount
                model.preTipSurcharge = newPayReqObject.tipSurCharge ?: 0.0
                model.preTipAmount = newPayReqObject.preTipAmount ?: 0.0
                model.noTip = newPayReqObject.isNoTip
                model.referenceNumber = newPayReqObject.refNumber

                doCodeToCreateCaptureTransaction(model) { response, error ->

                    //Create Transaction Document on Success

                    if (error == null) {

                        if (response != null) {
                            val dictResponse: HashMap<String, Any> = hashMapOf("apiResponse" to response, "requestModel" to model)
                            // Falls back to the global context.
                            val ctx: Context = payModel?.ctx ?: MPGlobalCache.globalContext
                            createAmpTransactionDocument(ctx, model, dictResponse, model.originalTransDID)
                        } else {
                            //Restock
                            MPPaymentManager.dictReStock?.let {
                                MPAddOrderManager.markQuantityReStockWithItemID(it)
                            }
                            MPPaymentManager.dictReStock = null
                        }
                    } else {
                        // A failed capture resets the entered amount, shows the error and restocks
                        // held quantities.
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                        MPDialogManager.showSmallMessageDialog(message = error.displayMessage)

                        //Restock
                        MPPaymentManager.dictReStock?.let {
                            MPAddOrderManager.markQuantityReStockWithItemID(it)
                        }

                        MPPaymentManager.dictReStock = null

                    }

                }

            }//Validation Passed

        }//End Of Validation Of Surcharge
        MPPaymentManager.validateSurchargeAmount(requestObj, MPPaymentManager.completionValidateSurch)
    }

    fun createAmpTransactionDocument(ctx: Context, transactionModel: MPTransactionObject?, resp: Map<String, Any?>, originalTransID: String = "") {

        //Create
        val response = resp["apiResponse"]
        // Expects resp to hold "apiResponse" and "requestModel"; the request model may be an
        // MPPaymentRequestObject or an MPTransactionObject, each with its own field names for the
        // same tip and surcharge values.
        if (transactionModel != null) {

            (resp["requestModel"] as? MPPaymentRequestObject)?.let {
                transactionModel.preTipAmount = it.preTipAmount
                transactionModel.preSurcharge = it.surChargeAmount
                transactionModel.preTipSurcharge = it.tipSurCharge
                transactionModel.noTip = it.isNoTip
            }
            (resp["requestModel"] as? MPTransactionObject)?.let {
                transactionModel.preTipAmount = it.preTipAmount
                transactionModel.preSurcharge = it.preSurcharge
                transactionModel.preTipSurcharge = it.preTipSurcharge
                transactionModel.noTip = it.isNoTip
            }
            // The model is marked as a credit-card AMP payment with no tab amount, holding the raw
            // response, before the document is created.
            transactionModel.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
            transactionModel.gateway = MPPaymentGateway.AMP
            transactionModel.tabAmount = 0.0
            transactionModel.responseObject = response
            transactionModel.currentAction = MPTransactionAction.PAYMENT
            transactionModel.originalTransDID = originalTransID

            val dictResponse = MPPaymentManager.createATransactionDocument(transactionModel)

            // The current payment is replaced with the one on the created document before the
            // after-payment handler runs.
            MPPaymentManager.paymentObject = dictResponse.currentPayment

            MPPaymentManager.handleCallBackAfterPayment(ctx, dictResponse)
        } else {
            //Restock
            MPPaymentManager.dictReStock?.let {
                MPAddOrderManager.markQuantityReStockWithItemID(it)
            }
            MPPaymentManager.dictReStock = null
        }
        // The loader is hidden on both branches.
        QMessage.hideLoader()

    }

    /***
     * Make a tip adjust transaction
     */
    fun tipAdjustTransaction(payRequestObject: MPPaymentRequestObject, tipListener: TipPromptListener) {

        // Builds a parent transaction from the payment request and a TIPADD child carrying the
        // tip, then adjusts the tip on the terminal.
        QMessage.showLoader("Please wait while adding tip...")
        val parentTrans = MPTransactionObject()
        val tipObject = MPTransactionObject()
        tipObject.forceTip = parentTrans.forceTip
        tipObject.ccTerminalModel = payRequestObject?.transDetail?.ccTerminalModel ?: ""
        tipObject.ccTerminalType = payRequestObject?.transDetail?.ccTerminalType ?: ""
        // A request that already has a tip is recorded as TIPEDIT, otherwise TIPADD; the
        // transaction type is TIPADD either way.
        if (!payRequestObject.olderTipExists) {
            tipObject.currentAction = MPTransactionAction.TIPADD
        } else {
            tipObject.currentAction = MPTransactionAction.TIPEDIT
        }

        parentTrans.currentPayment = payRequestObject.payment
        parentTrans.currentOrder = payRequestObject.order
        parentTrans.noTip = payRequestObject.isNoTip
        // The gateway enum is matched by rawValue after upper-casing both sides; no match gives
        // NONE.
        parentTrans.gateway = MPPaymentGateway.values().firstOrNull { it.rawValue.toUpper() == payRequestObject.trans?.gateWay?.toUpper() }
                ?: MPPaymentGateway.NONE
        parentTrans.transaction = payRequestObject.trans
        parentTrans.transactionDetail = payRequestObject.transDetail
        parentTrans.actualPaidAmount = payRequestObject.transDetail?.amount ?: 0.0

        parentTrans.paymentType = payRequestObject.trans?.paymentType ?: ""
        parentTrans.currentAmount = payRequestObject.trans?.actualPaidAmount ?: 0.0
        parentTrans.referenceNumber = payRequestObject.trans?.referenceNumber ?: ""

        tipObject.parentObject = parentTrans
        tipObject.paymentType = parentTrans.paymentType
        // The tip transaction's amounts are the tip alone; the tip surcharge goes in
        // preTipSurcharge and is added to it by createAMPTipAdjustRequest.
        tipObject.currentAmount = payRequestObject.preTipAmount ?: 0.0
        tipObject.actualPaidAmount = payRequestObject.preTipAmount ?: 0.0
        tipObject.transactionType = MPTransactionType.TIPADD
        tipObject.preTipAmount = payRequestObject.preTipAmount
        tipObject.preTipSurcharge = payRequestObject.tipSurCharge
        tipObject.gateway = parentTrans.gateway
        tipObject.checkID = payRequestObject?.payment?.checkID ?: ""
        tipObject.noTip = parentTrans.noTip
        tipObject.currentOrder = parentTrans.currentOrder
        tipObject.currentPayment = parentTrans.currentPayment
        tipObject.referenceNumber = parentTrans.referenceNumber

        // The gateway object resolved from the tip model is set on the tip, its parent and
        // payRequestObject; doCodeToCreateTipTransaction routes on payRequestObject's.
        val gateWayFromModel = MPPaymentManager.getTransactionGatewayObjectFromModel(tipObject)
        tipObject.gtWayObject = gateWayFromModel
        tipObject.parentObject?.gtWayObject = gateWayFromModel
        tipObject.tipAdjust = true

        //UI
        val topActivity = MPUtility.getTopActivity()
        // UI context: the top activity when it is an MPBaseScreen, otherwise the global context.
        val contx = if (topActivity is MPBaseScreen) topActivity else MPGlobalCache.globalContext

        tipObject.gtWayObject = gateWayFromModel
        tipObject.gatewayID = gateWayFromModel?.gatewayID
        // gateway is set to AMP after the copy from the parent, whatever the parent held.
        tipObject.gateway = MPPaymentGateway.AMP
        payRequestObject.gateway = gateWayFromModel
        doCodeToCreateTipTransaction(tipObject, payRequestObject) { response, error ->
            QMessage.hideLoader()
            if (error == null) {

                if (response != null) {
                    tipObject.responseObject = response
                    // The raw response is kept on the tip object before its transaction document
                    // is created.
                    handleAdjustResponse(contx as Context, tipObject, tipListener)
                } else {
                    MPPaymentManager.dictReStock?.let {
                        MPAddOrderManager.markQuantityReStockWithItemID(it)
                    }
                    MPPaymentManager.dictReStock = null

                }

            } else {
                MPPaymentManager.enteredAmount = 0.0
                MPPaymentManager.refreshPayScreenTenderedAmount()
                MPDialogManager.showSmallMessageDialog(message = error.displayMessage)

                //Restock
                MPPaymentManager.dictReStock?.let {
                    MPAddOrderManager.markQuantityReStockWithItemID(it)
                }

                MPPaymentManager.dictReStock = null

            }

        }
    }

    private fun handleAdjustResponse(contx: Context, model: MPTransactionObject, tipListener: TipPromptListener) {

        // Creates the tip transaction document and lets MPPaymentManager notify the tip listener.
        val dictResponse = MPPaymentManager.createATransactionDocument(model)
        MPPaymentManager.handleCallbackAfterTipAddPayment(contx, dictResponse, tipListener)
    }

    /***
     * Helper To Create the Tip Transaction Over WLAN or USB
     */
    private fun doCodeToCreateTipTransaction(tipModel: MPTransactionObject, payRequestObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit) {

        // Routes on payRequestObject.gateway; only WLAN and USB are dispatched, so for other types
        // completion is not called.
        if (payRequestObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue) {

            CoroutineScope(threadPoolPax).launch {
                sendTipAdjustment(tipModel, payRequestObject, completion)
            }

        } else if (payRequestObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {

            // The USB tip adjust is built by MPAMPSerialHelper and logged before sending.
            val dictRequest = MPAMPSerialHelper.createAMPUSBTipAdjustRequest(tipModel)
            val dictLog = MPDeviceLogManager.createTransactionRequestLoging(payRequestObject, dictRequest.toJsonString())
            CoroutineScope(threadPoolPax).launch {
                sendTipTransactionRequest(dictRequest, dictLog, completion)
            }
        }

    }

    /**
     * Turns an agent answer into completion(map, null) on approval or completion(null, error);
     * when previousRequest is given, most branches stamp its progressStatus, append the answer to
     * respList and save it. With isBatch, result code "0000" is accepted whatever the response
     * code.
     */
    fun parseCommonResponse(resultMap: HashMap<String, Any>,
                                     completion: (cbResponse: Any?, error: MPError?) -> Unit,
                                     previousRequest: CBTransactionRequest?,
                                     isBatch: Boolean = false) {

        // Two answer shapes are handled: a wrapped one with TransactionStatus "RESULT_OK" and the
        // data under Payload, and a flat one with the response keys at top level; any other or
        // non-String TransactionStatus takes the flat path.
        if (resultMap["TransactionStatus"] as? String == "RESULT_OK") {

            // Payload must be a Gson LinkedTreeMap; any other map type or no payload yields "Api
            // Response Error.".
            val dataMap = resultMap["Payload"] as? LinkedTreeMap<String, Any?>

            if (dataMap != null) {

                if (dataMap["response_resultcode_key"] as? String != null) {

                    val responseResultCodeKey = dataMap["response_resultcode_key"] as String
                    val responseCodeKey = dataMap["response_code_key"] as? String

                    // With a response code present, approval needs result code "0000" and, unless
                    // isBatch, a response code from the fixed list below.
                    if (responseCodeKey != null) {

                        if ((responseResultCodeKey == "0000") && (isBatch || (responseCodeKey == "00" || responseCodeKey == "08" || responseCodeKey == "10" || responseCodeKey == "11" ||
                                    responseCodeKey == "T0" || responseCodeKey == "GB" || responseCodeKey == "K0" || responseCodeKey == "85" || responseCodeKey == "000"))) {

                            if (previousRequest != null) {

                                // Approval marks the document 2 and logs the result code before
                                // completion runs.
                                previousRequest.progressStatus = 2
                                createTransactionResponseLog(resultMap,previousRequest,responseResultCodeKey)
                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                            }

                            // Completion gets a HashMap copy of the payload, not the whole wrapped
                            // answer; the flat path passes resultMap itself.
                            completion(HashMap(dataMap), null)

                        } else if (responseResultCodeKey == "-1007" && (resultMap["CmdType"] as? String != null) && (resultMap["CmdType"] as String).toLower() == "settlement") {

                            // An empty batch on settlement is marked 3 and reported with the
                            // localized empty-batch message and errorCode "-1007".
                            if (previousRequest != null) {
                                previousRequest.progressStatus = 3
                                createTransactionResponseLog(resultMap,previousRequest,localizedString(R.string.batch_is_empty_please_try_to_get_last_batch))
                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                            }

                            completion(null, MPError(localizedString(R.string.batch_is_empty_please_try_to_get_last_batch)).also {
                                it.errorCode = responseResultCodeKey
                            })

                        } else if (responseResultCodeKey == "0000" && responseCodeKey == "DQ") { // Duplicated Batches

                            if (previousRequest != null) {
                                previousRequest.progressStatus = 3
                                createTransactionResponseLog(resultMap,previousRequest,localizedString(R.string.duplicate_batch))
                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                            }

                            completion(null, MPError(localizedString(R.string.duplicate_batch)).also {
                                it.errorCode = responseResultCodeKey
                            })

                        }else if (responseResultCodeKey == "0000" && responseCodeKey == "RB") { // Duplicated Rejected

                            if (previousRequest != null) {
                                previousRequest.progressStatus = 3
                                createTransactionResponseLog(resultMap,previousRequest,localizedString(R.string.duplicate_rejected))
                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                            }

                            completion(null, MPError(localizedString(R.string.duplicate_rejected)).also {
                                it.errorCode = responseResultCodeKey
                            })

                        } else {

                            // Remaining declines look for XML data in response_xmldata_key; these
                            // branches leave previousRequest as it is.
                            val str = dataMap["response_xmldata_key"] as? String

                            if (!str.isNullOrEmpty()) {
                                val extDataHashMap = parseAmpExtData(dataMap["response_xmldata_key"] as String)

                                if (extDataHashMap != null) {
                                    // For a settlement XML answer the message is BatchRespText1
                                    // and BatchRespText2, each preceded by a space, so "A" and "B"
                                    // give " A B"; any other XML command, unparsable XML or no XML
                                    // reports "Failed".
                                    if ((extDataHashMap["XMLCmdType"] as? String) != null && (extDataHashMap["XMLCmdType"] as String).toLower() == "SETTLEMENT".toLower()) {

                                        var messageInfo = ""
                                        messageInfo += if (!(extDataHashMap["BatchRespText1"] as? String).isNullOrEmpty()) {
                                            " " + extDataHashMap["BatchRespText1"] as String
                                        } else {
                                            ""
                                        }
                                        messageInfo += if (!(extDataHashMap["BatchRespText2"] as? String).isNullOrEmpty()) {
                                            " " + extDataHashMap["BatchRespText2"] as String
                                        } else {
                                            ""
                                        }

                                        completion(null, MPError(messageInfo))

                                    } else {
                                        completion(null, MPError("Failed"))
                                    }

                                } else {
                                    completion(null, MPError("Failed"))
                                }
                            } else {
                                completion(null, MPError("Failed"))
                            }
                        }

                    } else if (responseResultCodeKey == "0000" && isBatch) {
                        // With no response code, isBatch and "0000" still count as success.
                        if (previousRequest != null) {
                            previousRequest.progressStatus = 2
                            createTransactionResponseLog(resultMap,previousRequest,responseResultCodeKey)
                            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                        }

                        completion(HashMap(dataMap), null)

                    } else if (responseResultCodeKey == "-1007" && (resultMap["CmdType"] as? String != null) && (resultMap["CmdType"] as String).toLower() == "settlement")
                        // Here the empty-batch error is reported without updating previousRequest.
                        completion(null, MPError(localizedString(R.string.batch_is_empty_please_try_to_get_last_batch)).also {
                            it.errorCode = responseResultCodeKey
                        })
                    else if (responseResultCodeKey == "-1008") {
                        // "-1008" reports open bar tabs, without updating previousRequest.
                        completion(null, MPError(localizedString(R.string.you_have_some_bar_tabs_open)).also {
                            it.errorCode = responseResultCodeKey
                        })
                    } else if (responseResultCodeKey == "-1002" && !isBatch) {
                        // A timeout outside batch mode marks the document 3; its log message is
                        // read from the top level of resultMap.
                        if (previousRequest != null) {
                            previousRequest.progressStatus = 3
                            createTransactionResponseLog(resultMap,previousRequest,resultMap["response_text_key"] as? String)
                            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                        }
                        completion(null, MPError("Timeout.($responseResultCodeKey)").also {
                            it.errorCode = responseResultCodeKey
                        })

                    } else if (responseResultCodeKey == "-1001" && !isBatch) {
                        // Cancellation logs and saves the document but leaves its progressStatus
                        // as it was; the message carries the code in parentheses.
                        if (previousRequest != null) {
                            createTransactionResponseLog(resultMap,previousRequest,resultMap["response_text_key"] as? String)
                            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                        }
                        completion(
                            null,
                            MPError(localizedString(R.string.transaction_cancelled) + "($responseResultCodeKey)").also {
                                it.errorCode  = responseResultCodeKey
                            }
                        )
                    } else if (!(resultMap["response_text_key"] as? String).isNullOrEmpty()) {

                        // Otherwise text at the top level of resultMap takes precedence over text
                        // in the payload; without either, getErrorMessageFromResponseCode supplies
                        // the message.
                        if (previousRequest != null) {
                            previousRequest.progressStatus = 3
                            createTransactionResponseLog(resultMap,previousRequest,resultMap["response_text_key"] as String)
                            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                        }
                        completion(null, MPError(resultMap["response_text_key"] as String))

                    } else if (!(dataMap["response_text_key"] as? String).isNullOrEmpty()) {
                        if (previousRequest != null) {
                            previousRequest.progressStatus = 3
                            createTransactionResponseLog(resultMap,previousRequest,dataMap["response_text_key"] as? String)
                            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                        }
                        completion(null, MPError(dataMap["response_text_key"] as String))

                    } else {
                        val errorMessage = getErrorMessageFromResponseCode(responseResultCodeKey)

                        if (previousRequest != null) {
                            previousRequest.progressStatus = 3
                            createTransactionResponseLog(resultMap,previousRequest,responseResultCodeKey)
                            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)

                        }
                        completion(null, MPError(errorMessage))
                    }

                } else {

                    // A payload without response_resultcode_key is an API error and marks the
                    // document 3.
                    if (previousRequest != null) {
                        previousRequest.progressStatus = 3
                        createTransactionResponseLog(resultMap,previousRequest,"Api Response Error.")
                        CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                    }

                    completion(null, MPError("Api Response Error."))
                }
            } else {
                if (previousRequest != null) {
                    previousRequest.progressStatus = 3
                    createTransactionResponseLog(resultMap,previousRequest,"Api Response Error.")
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                }
                completion(null, MPError("Api Response Error."))
            }
        } else {

            // Flat shape: the same approval rule, applied to top-level keys.
            if (resultMap["response_resultcode_key"] as? String != null) {

                val responseResultCodeKey = resultMap["response_resultcode_key"] as String
                val responseCodeKey = resultMap["response_code_key"] as? String

                if ((responseResultCodeKey == "0000") && (isBatch || (responseCodeKey == "00" || responseCodeKey == "08" || responseCodeKey == "10" || responseCodeKey == "11" ||
                            responseCodeKey == "T0" || responseCodeKey == "GB" || responseCodeKey == "K0" || responseCodeKey == "85" || responseCodeKey == "000"))) {
                    if (previousRequest != null) {
                        previousRequest.progressStatus = 2
                        createTransactionResponseLog(resultMap,previousRequest,responseResultCodeKey)
                        CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                    }

                    completion(resultMap, null)
                } else if (responseResultCodeKey == "-1007" && (resultMap["CmdType"] as? String != null) && (resultMap["CmdType"] as String).toLower() == "settlement") {
                    if (previousRequest != null) {
                        previousRequest.progressStatus = 3
                        createTransactionResponseLog(resultMap,previousRequest,localizedString(R.string.batch_is_empty_please_try_to_get_last_batch))
                        CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                    }
                    completion(null, MPError(localizedString(R.string.batch_is_empty_please_try_to_get_last_batch)).also {
                        it.errorCode = responseResultCodeKey
                    })

                } else if (responseResultCodeKey == "-1008") {

                    // Flat "-1008" and "-1001" leave previousRequest untouched, and the flat
                    // cancel message has no code suffix, unlike the wrapped one.
                    completion(null, MPError(localizedString(R.string.you_have_some_bar_tabs_open)).also {
                        it.errorCode = responseResultCodeKey
                    })

                } else if (responseResultCodeKey == "-1001") {
                    completion(
                        null,
                        MPError(localizedString(R.string.transaction_cancelled)).also {
                            it.errorCode  = responseResultCodeKey
                        }
                    )
                } else if (!(resultMap["response_text_key"] as? String).isNullOrEmpty()) {
                    if (previousRequest != null) {
                        previousRequest.progressStatus = 3
                        createTransactionResponseLog(resultMap,previousRequest,resultMap["response_text_key"] as String)
                        CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                    }
                    completion(null, MPError(resultMap["response_text_key"] as String))

                } else {
                    // On the flat path the looked-up message, not the raw code, goes into the log
                    // entry.
                    val errorMessage = getErrorMessageFromResponseCode(responseResultCodeKey)
                    if (previousRequest != null) {
                        previousRequest.progressStatus = 3
                        createTransactionResponseLog(resultMap,previousRequest,errorMessage)
                        CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                    }
                    completion(null, MPError(errorMessage))
                }
            } else {
                // No result code at all is an API error.
                if (previousRequest != null) {
                    previousRequest.progressStatus = 3
                    createTransactionResponseLog(resultMap,previousRequest,"Api Response Error.")
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                }
                completion(null, MPError("Api Response Error."))
            }
        }
    }

    internal fun parseAmpExtData(extString: String): LinkedTreeMap<String, Any?>? {
        // Converts the agent's XML extra data into the XMLReceipt map inside XMLResponse, with
        // XMLResponse's XMLCmdType copied into it. Empty input, a conversion that yields no map,
        // or no XMLResponse or XMLReceipt returns null.
        var args: LinkedTreeMap<String, Any?>? = null
        if (extString.isNotEmpty()) {
            val xmlToJson = XmlToJson.Builder(extString).build()
            val convertedJson = xmlToJson.toString()

            val allHashMap = MPUtility.getStringToHashMap(convertedJson)
            if (allHashMap != null) {

                val xmlResponse = allHashMap["XMLResponse"] as? LinkedTreeMap<String, Any?>
                if (xmlResponse != null) {

                    val xmResp = xmlResponse["XMLReceipt"] as? LinkedTreeMap<String, Any?>
                    if (xmResp != null) {

                        args = xmResp

                        val cmdType = xmlResponse["XMLCmdType"] as? String

                        //Now add cmdType in
                        if (cmdType != null) {
                            // The receipt map itself is changed, so XMLCmdType sits beside the
                            // receipt fields for parseCommonResponse to read.
                            args["XMLCmdType"] = cmdType
                        }
                    }
                }
            }
        }

        return args
    }

    internal fun createAMPTipAdjustRequest(request: MPTransactionObject): MPServiceRequest {

        val serviceRequest = MPServiceRequest()
        // Uses the model's gateway only; with none an empty request is returned.
        val gateWayInfo = request.gtWayObject ?: return serviceRequest
        val autoPrint = if (gateWayInfo.readerPrinter == 1) "true" else "false"
        // The adjusted amount is tip plus tip surcharge, rounded: 15.00 + 0.45 gives "15.45".
        val amountToBeAdjusted =
            (request.preTipAmount ?: 0.0).plus(request.preTipSurcharge ?: 0.0).roundTo2Decimal()
                .toString()
        // The parent's invoice number is sent as stored, without the Int normalization used for
        // voids.
        val invoiceNumber = request.parentObject?.transactionDetail?.invoiceNumber ?: ""
        val uniqueIdEcho = MPUtility.uniqueUuid
        serviceRequest.userDefinedData = uniqueIdEcho
        serviceRequest.timeoutInterval = 100
        var baseURL = "http://" + gateWayInfo.ccTerminalIP
        baseURL += ":22222"
        baseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseURL)
        serviceRequest.serviceURl = baseURL

        val reqPayload = hashMapOf(
            "AutoPrint" to autoPrint,
            "UserDefinedEchoData" to uniqueIdEcho,
            "BaseAmount" to amountToBeAdjusted,
            "AdjustNumber" to invoiceNumber,
            "AdjustCategoryType" to "INVOICE_NUMBER",
            "AdjustAmountType" to "TIP"
        )

        // Adjusts by invoice number on the TRANSACTION endpoint with adjust type TIP.
        serviceRequest.requestParams = hashMapOf(
            "EndPoint" to "TRANSACTION",
            "cmdType" to "TransactionAdjust",
            "TerminalId" to gateWayInfo.serialNumber,
            "ReqPayload" to reqPayload
        )
        return serviceRequest
    }

    fun doCodeToPrintImage(bitmap: Bitmap, completion: () -> Unit) {
        // Runs on threadPoolPax; every branch of the result check, including no answer at all,
        // yields true, so completion runs after the first send whatever the agent returned.
        CoroutineScope(threadPoolPax).launch {
            var isAPICalledSuccessfully = false
            do {
                isAPICalledSuccessfully = createAMPPrintRequest(bitmap).callServiceAndFetchData<MPAMPCommonResponse>()?.let { ampCommonResponse ->
                    println("add test name: "+ampCommonResponse)
                    if (
                        ampCommonResponse.message?.lowercase() == "Success".lowercase() ||
                        ampCommonResponse.message.isNullOrEmpty()
                    ) {
                        true
                    } else {
                        true
                    }
                } ?:run{
                    true // if no response received from Host.
                }
                if (isAPICalledSuccessfully.not()) {
                    delay(1000L)
                    println("add test")
                }
            } while (isAPICalledSuccessfully.not())
            completion.invoke()
        }
    }

    /** Sends the request to the agent's PRINT endpoint and reads the answer as T; null when no answer came. */
    private suspend inline fun <reified T> MPServiceRequest.callServiceAndFetchData(): T? {
        if (serviceURl.isEmpty()) return null
        // Replaces the shared MPApiHelper service with one built for this URL, using
        // timeoutInterval for both timeouts, before each call.
        MPApiHelper.setApiService(RetrofitUtil.createBaseApiServiceWithoutEndSlash(serviceURl, timeoutInterval, timeoutInterval))
        // Anything other than UseCaseResult.Success gives null.
        val result = MPApiHelper.createAMPPrintRequest(requestParams) as? UseCaseResult.Success ?: return null
        // Converts the result data to T by writing it to JSON and reading it back with Gson; the
        // reified T supplies the class.
        return com.google.gson.Gson().let { it.fromJson(it.toJson(result.data), T::class.java) }
    }

    internal fun createAMPPrintRequest(bitmap: Bitmap): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        // No credit gateway returns an empty request, which callServiceAndFetchData turns into
        // null without sending.
        val getGTWInfo = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT) ?: return serviceRequest

        var bitMap = bitmap
        // The bitmap is compressed at quality 30 and sent as Base64 in PrintData.
        bitMap = MPUtility.compressBitmapByQuality(bitMap, 30)
        val base64String = MPUtility.encodeImage(bitMap)

        var baseURL = "http://" + getGTWInfo.ccTerminalIP
        baseURL += ":22222"
        baseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseURL)
        serviceRequest.serviceURl = baseURL

        val printParams = hashMapOf(
            "PaperSize" to "Small"
        )

        val connection = hashMapOf(
            "ConnectType" to "Terminal",
            "VendorId" to "19267",
            "ProductId" to "14384"
        )

        val reqPayload = hashMapOf(
            "PrintData" to base64String,
            "PrintParam" to printParams,
            "Connection" to connection
        )

        serviceRequest.requestHeaders = hashMapOf<String, Any>(
            "Content-Type" to "application/json"
        )

        serviceRequest.requestParams = hashMapOf(
            "cmdType" to "PrintImage",
            "TerminalId" to getGTWInfo.serialNumber,
            "ReqPayload" to reqPayload
        )
        return serviceRequest
    }

    // Builds a canned approved response for testing; the total is the given amount in cents.
    fun getTestResponse(amount: Double): HashMap<String, Any> {
        // Only response_totalamt_key depends on amount, as Math.round(amount * 100), so 10.89
        // gives "1089"; ${'$'} writes a literal dollar sign inside the raw string.
        val responseString =
            """
            {
               "response_emv_auth_amt_key":"000000000001",
               "response_query_response":"",
               "response_emv_iac_default_key":"0000000000",
               "response_header5_key":"",
               "response_emv_cvm_key":"1F0202",
               "response_emv_tac_online_key":"C400000000",
               "response_merch_add2_key":"CA",
               "response_emv_capk_index_key":"",
               "response_resultcode_key":"0000",
               "response_demo_mode_key":"N",
               "response_amt_due_key":"",
               "response_cvm_key":"SIGN",
               "response_aid_key":"A000000025010402",
               "response_iad_key":"06020103A02000",
               "response_emv_hosttimestamp_key":"",
               "response_emv_settledate_key":"",
               "response_jsonrcpt_key":"{\n\t\"layout\":\t{\n\t\t\"format\":\t\"condensed\",\n\t\t\"fontmaxchars\":\t[{\n\t\t\t\t\"regular\":\t34\n\t\t\t}, {\n\t\t\t\t\"emphasis\":\t24\n\t\t\t}, {\n\t\t\t\t\"detail\":\t42\n\t\t\t}]\n\t},\n\t\"lines\":\t[{\n\t\t\t\"1\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"2\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"3\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"size\":\t\"emphasis\",\n\t\t\t\t\t\"font\":\t\"bold\",\n\t\t\t\t\t\"txt\":\t\"Completion\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"4\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"5\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"l\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt\":\t\"Credit Card\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"6\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"r\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt\":\t\"AMEX\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"7\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt1\":\t\"American Express\",\n\t\t\t\t\t\"txt2\":\t\"***********1006\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"8\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Entry Mode:\",\n\t\t\t\t\t\"txt2\":\t\"Contactless\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"9\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Entry Legend:\",\n\t\t\t\t\t\"txt2\":\t\"Chip Read\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"10\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"11\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Invoice #:\",\n\t\t\t\t\t\"txt2\":\t\"000082\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"12\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Store #:\",\n\t\t\t\t\t\"txt2\":\t\"5999\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"13\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Trace #:\",\n\t\t\t\t\t\"txt2\":\t\"000095\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"14\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Batch #:\",\n\t\t\t\t\t\"txt2\":\t\"007\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"15\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"16\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"emphasis\",\n\t\t\t\t\t\"font\":\t\"bold\",\n\t\t\t\t\t\"txt1\":\t\"Amount\",\n\t\t\t\t\t\"txt2\":\t\"USD $ 10.89\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"17\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"bold\",\n\t\t\t\t\t\"txt1\":\t\"Tip:\",\n\t\t\t\t\t\"txt2\":\t\"__________\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"18\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"bold\",\n\t\t\t\t\t\"txt1\":\t\"Total:\",\n\t\t\t\t\t\"txt2\":\t\"__________\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"19\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"size\":\t\"emphasis\",\n\t\t\t\t\t\"font\":\t\"bold\",\n\t\t\t\t\t\"txt\":\t\"APPROVED\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"20\":\t[{\n\t\t\t\t\t\"type\":\t\"nextline\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"21\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Response:\",\n\t\t\t\t\t\"txt2\":\t\"APPROVAL AXS249\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"22\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Response Code:\",\n\t\t\t\t\t\"txt2\":\t\"00\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"23\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Auth Code:\",\n\t\t\t\t\t\"txt2\":\t\"AXS249\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"24\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"CVM:\",\n\t\t\t\t\t\"txt2\":\t\"SIGN\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"25\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Transaction Ref (RRN):\",\n\t\t\t\t\t\"txt2\":\t\"217510501031\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"26\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Transaction ID:\",\n\t\t\t\t\t\"txt2\":\t\"000000321000250\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"27\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"28\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"l\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt\":\t\"EMV Details\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"29\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt1\":\t\"AID\",\n\t\t\t\t\t\"txt2\":\t\"A000000025010402\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"30\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt1\":\t\"TVR\",\n\t\t\t\t\t\"txt2\":\t\"8000008000\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"31\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt1\":\t\"IAD\",\n\t\t\t\t\t\"txt2\":\t\"06020103A02000\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"32\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt1\":\t\"TSI\",\n\t\t\t\t\t\"txt2\":\t\"6800\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"33\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt1\":\t\"ARC\",\n\t\t\t\t\t\"txt2\":\t\"00\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"34\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt1\":\t\"AC\",\n\t\t\t\t\t\"txt2\":\t\"ABD9B42AF73D9AF0\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"35\":\t[{\n\t\t\t\t\t\"type\":\t\"nextline\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"36\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"37\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"38\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"font\":\t\"bold\",\n\t\t\t\t\t\"txt\":\t\"No Signature Required\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"39\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"40\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"41\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"42\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt\":\t\"MERCHANT COPY\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"43\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}]\n}",
               "response_expirydate_key":"1224",
               "response_noncashfee_key":"",
               "response_emv_usage_ctrl_key":"3D00",
               "response_header2_key":"",
               "response_reversal_amt_key":"",
               "response_trace_key":"000095",
               "response_currency_code_name_key":"",
               "response_emv_tvr_key":"8000008000",
               "response_footer2_key":"",
               "response_batch_key":"7",
               "response_authcode_key":"AXS249",
               "response_discount_amt_key":"",
               "response_tsi_key":"6800",
               "response_card_holder_name_key":"UAT USA/Test Card 12      ",
               "response_track2_key":"374245*****1006\u003d****702**************",
               "response_tvr_key":"8000008000",
               "response_tablenum_key":"",
               "response_mid_key":"887000002726",
               "response_lane_id":"",
               "response_cashbkamt_key":"",
               "response_clerkid_key":"",
               "response_storenum_key":"5999",
               "response_currency_exponent_key":"2",
               "response_tipamt_key":"",
               "response_hosttimestamp_key":"",
               "response_merch_name_key":"SAMPLE MERCHANT",
               "response_gatewaytransid":"",
               "response_time_key":"062808",
               "response_approved_amt_key":"",
               "response_surchargeamt_key":"",
               "response_invoicenum_key":"000082",
               "response_currency_key":"${'$'}",
               "response_emv_unpred_num_key":"7D5D3312",
               "response_header6_key":"",
               "response_transname_key":"COMPLETION",
               "response_header4_key":"",
               "response_header1_key":"",
               "response_baseamt_key":"1089",
               "response_localdate_key":"062422",
               "response_transid_key":"000000321000250",
               "response_cardlabel_key":"CREDIT",
               "response_emv_iac_denial_key":"B078DC9800",
               "response_totalamt_key":"${Math.round(amount * 100).toInt()}",
               "response_emv_panseqnum_key":"00",
               "response_footer5_key":"",
               "response_pan_key":"374245*****1006",
               "response_issuername":"AMEX",
               "response_emv_app_transdata":"0093",
               "response_transref_key":"217510501031",
               "response_footer1_key":"",
               "response_emv_iad_key":"06020103A02000",
               "response_emv_transdate_key":"220624",
               "response_ebt_voucher_serial":"",
               "response_text_plain_key":"",
               "response_emv_termcode_key":"0840",
               "response_emv_atc_key":"0093",
               "response_emv_applabel_key":"AMERICAN EXPRESS",
               "response_merch_add1_key":"SAMPLE CITY",
               "response_emv_iac_online_key":"B050DC9800",
               "response_emv_networkid_key":"",
               "response_emv_tac_default_key":"DC50840000",
               "response_app_version_key":"AMP POS v02.02.039s_TYSta02.01.001",
               "response_emv_ac_key":"ABD9B42AF73D9AF0",
               "response_user_defined_echo_data":"95F21597-9688-41FC-B2D3-D623BE9E05F8",
               "response_cust_serv_phone_key":"NONE",
               "response_sequencenum_key":"0095",
               "response_tagvalue_key":"",
               "response_entrymode_key":"Contactless",
               "response_clerkname_key":"",
               "response_text_key":"APPROVAL AXS249",
               "response_header3_key":"",
               "response_ebt_voucher_code":"",
               "response_emv_cid_key":"80",
               "response_bypassed_surchargeamt_key":"",
               "response_footer4_key":"",
               "response_code_key":"00",
               "response_footer3_key":"",
               "response_token_data":"",
               "response_localtime_key":"032730",
               "response_emv_transtype_key":"00",
               "response_cashbackfee_key":"",
               "response_food_stamp_id":"",
               "response_emv_aip_key":"1C80",
               "response_emv_app_pan_key":"374245*****1006",
               "response_emv_oth_amt_key":"000000000000",
               "response_arc_key":"00",
               "response_emv_currencycode_key":"0840",
               "response_emv_tac_denial_key":"0000000000",
               "response_xmldata_key":"",
               "response_entry_legend":"Chip Read",
               "response_bankresponsecode":"",
               "response_tid_key":"71134104",
               "response_footer6_key":"",
               "response_date_key":"062422"
            }
            """.trimIndent()
        // Only real line breaks are stripped; the \n sequences inside response_jsonrcpt_key are
        // backslash-n text in the raw string and stay as JSON escapes.
        return HashMap(MPUtility.getStringToHashMap(responseString.replace("\n", "")))
    }

    internal fun getTransactionResult(
        transRequestObject: MPServiceRequest,
        transRequest: CBTransactionRequest? = null,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
        // The result command reuses the original request's echo data, so the agent reports on that
        // transaction.
        val request = createAMPTransactionResultRequest(transRequestObject)
        // With a document, the result request is appended to its reqList and the document saved
        // before polling; a request that cannot be turned into a map is neither logged nor saved.
        if (transRequest != null) {
            MPUtility.convertToHashMap(request)?.let {
                createTransactionRequestLog(it, transRequest)
                CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
            }
        }
        CoroutineScope(threadPoolPax).launch { getTransactionResultTask(request, callback) }
    }

    private suspend fun getTransactionResultTask(
        request: MPServiceRequest,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
        // The poll's TIMEOUT counts from here.
        currentTime = MPUtility.getCurrentMilliSecond().toLong()
        getTransactionResultInInterval(request, callback)
    }

    /*
    * Once we call to execute PAX Terminal operation
    * Then we call API for result
    * */
    internal suspend fun getTransactionResultInInterval(
        request: MPServiceRequest,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
        // One fetch, then the answer and the original request go to pollTransactionResult in a new
        // launch on threadPoolPax.
        getTransactionResultFromAPi(request) { pair ->
            CoroutineScope(threadPoolPax).launch {
                getTransactionResultInIntervalTask(
                    pair,
                    request,
                    callback
                )
            }
        }
    }

    private suspend fun getTransactionResultInIntervalTask(
        pair: Pair<HashMap<String, Any>?, MPError?>,
        request: MPServiceRequest,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
        pollTransactionResult(pair, request, callback)
    }

    private fun getTransactionResultFromAPi(
        request: MPServiceRequest,
        callback: (Pair<HashMap<String, Any>?, MPError?>) -> Unit
    ) {
        // The fetch runs in its own launch; the callback gets (map, null) or (null, error).
        CoroutineScope(threadPoolPax).launch { getTransactionResultFromApiTask(request, callback) }
    }

    private suspend fun getTransactionResultFromApiTask(
        request: MPServiceRequest,
        callback: (Pair<HashMap<String, Any>?, MPError?>) -> Unit
    ) {
        // The result command goes to the agent's TRANSACTION endpoint like the transaction itself.
        MPApiHelper.setApiService(RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl, request.timeoutInterval, request.timeoutInterval))
        // Success yields a HashMap copy of the data; an error keeps the exception's message or
        // "Failed"; any other result is "Failed".
        when (val result = MPApiHelper.createAMPPreAuthRequest(request.requestParams)) {
            is UseCaseResult.Success -> callback(Pair(HashMap(result.data), null))
            is UseCaseResult.Error -> callback(Pair(null, MPError(result.exception.message ?: "Failed")))
            else -> callback(Pair(null, MPError("Failed")))
        }
    }

    /*
    * If the UserDefinedEchoData returned is the same as provided by us in request
    * then we are considering the result to be correct
    * otherwise, it is not valid
    * */
    internal fun isTransactionResultValid(
        request: MPServiceRequest,
        resultMap: Map<String, Any>
    ): Boolean {
        // Valid only when the returned echo value is non-empty and equal to the one sent: sent
        // "ab12" and returned "ab12" is valid, and an absent or empty returned value is always
        // invalid.
        val userDefReturnData = resultMap["UserDefinedEchoData"] as? String
        if (!userDefReturnData.isNullOrEmpty()) {
            return request.userDefinedData == userDefReturnData
        }
        return false
    }

    private fun createAMPTransactionResultRequest(
        initalRequest: MPServiceRequest
    ): MPServiceRequest {
        val request = MPServiceRequest()

        MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)?.let { gateway ->
            if ((gateway.requestTimeOut ?: 0) > TIMEOUT)
                // TIMEOUT only ever grows: a gateway requestTimeOut of 180000 against 120000
                // raises it, one of 60 leaves it.
                TIMEOUT = gateway.requestTimeOut ?: TIMEOUT

            val autoPrint = if (gateway.readerPrinter == 1) "true" else "false"

            // Echo data is copied from the initial request, or a fresh UUID when that has none.
            var refID = initalRequest.userDefinedData
            if (refID.isEmpty()) {
                refID = MPUtility.uniqueUuid
            }
            request.userDefinedData = refID

            request.serviceURl =
                MPCommonFunctions.appendBaseURLSlashIfNotExist("http://" + gateway.ccTerminalIP + ":22222")

            val reqPayload = hashMapOf(
                "AutoPrint" to autoPrint,
                "UserDefinedEchoData" to "$refID"
            )

            request.requestParams = hashMapOf(
                "cmdType" to "GetTransactionResult",
                "TerminalId" to gateway.serialNumber,
                "ReqPayload" to reqPayload
            )
            // isLastTransaction is carried over, and the timeout comes from the gateway with 60 by
            // default.
            request.isLastTransaction = initalRequest.isLastTransaction
            request.timeoutInterval = (gateway.requestTimeOut ?: 60).toLong()
            request.requestHeaders = hashMapOf<String, Any>(
                "Content-Type" to "application/json"
            )
        }

        return request
    }

    // region Utilities Commands
    fun callClearScreenCommand(
        payRequestObject: MPPaymentRequestObject,
        callback: (Boolean, MPError?) -> Unit
    ) {
        // Clears the terminal display on threadPoolPax; the callback receives a success flag and
        // an error.
        CoroutineScope(threadPoolPax).launch { callClearScreenCommandTask(payRequestObject, callback) }
    }

    private suspend fun callClearScreenCommandTask(
        payRequestObject: MPPaymentRequestObject,
        callback: (Boolean, MPError?) -> Unit
    ) {
        clearScreenCommand(payRequestObject, callback)
    }

    internal fun createAMPClearScreenRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest {
        // The gateway falls back from the request's own to
        // MPPaymentGatewayManager.creditPaymentGateway and then to the current credit gateway;
        // with none the request is empty.
        var gateway = payRequestObject.gateway
        if (gateway == null) gateway = MPPaymentGatewayManager.creditPaymentGateway
        if (gateway == null) gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)

        val request = MPServiceRequest()
        gateway?.let { mGateway ->
            var refId = ""
            // refId starts empty, so the echo data is always a fresh UUID.
            if (refId.isEmpty()) refId = MPUtility.uniqueUuid
            request.userDefinedData = refId
            request.serviceURl =
                MPCommonFunctions.appendBaseURLSlashIfNotExist("http://" + mGateway.ccTerminalIP + ":22222")
            val reqPayload = hashMapOf("UserDefinedEchoData" to "$refId")
            val param = hashMapOf(
                "EndPoint" to "DISPLAY",
                "cmdType" to "ClearDisplayText",
                "TerminalId" to mGateway.serialNumber,
                "ReqPayload" to reqPayload
            )
            request.requestHeaders = hashMapOf<String, Any>(
                "Content-Type" to "application/json"
            )
            request.requestParams = param as HashMap<String, Any>
        }
        return request
    }

    // endregion

    // region Capture Commands

    internal fun callCaptureResultCommand(
        payRequestObject: MPPaymentRequestObject,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
        CoroutineScope(threadPoolPax).launch { callCaptureResultCommandTask(payRequestObject, callback) }
    }

    private suspend fun callCaptureResultCommandTask(
        payRequestObject: MPPaymentRequestObject,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
        captureResultCoroutine(payRequestObject, callback)
    }

    internal fun createAMPCaptureResultScreenRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest {
        // Same gateway fallback chain as the other capture builders.
        var gateway = payRequestObject.gateway
        if (gateway == null) gateway = MPPaymentGatewayManager.creditPaymentGateway
        if (gateway == null) gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)

        val request = MPServiceRequest()
        gateway?.let { mGateway ->

            if ((mGateway.requestTimeOut ?: 0) > TIMEOUT)
                // A timeout is set only when the gateway's requestTimeOut is above TIMEOUT;
                // otherwise the request keeps MPServiceRequest's own value.
                request.timeoutInterval = (mGateway.requestTimeOut ?: TIMEOUT).toLong()

            // The echo data is payRequestObject.refID, which the survey and signature builders
            // overwrite with their own echo value, so a result request built afterwards asks for
            // that capture.
            request.userDefinedData = payRequestObject.refID
            request.serviceURl =
                MPCommonFunctions.appendBaseURLSlashIfNotExist("http://" + mGateway.ccTerminalIP + ":22222")
            val reqPayload = hashMapOf("UserDefinedEchoData" to "${request.userDefinedData}")
            val param = hashMapOf(
                "EndPoint" to "CAPTURE",
                "cmdType" to "GetCaptureResult",
                "TerminalId" to mGateway.serialNumber,
                "ReqPayload" to reqPayload
            )
            request.requestHeaders = hashMapOf<String, Any>(
                "Content-Type" to "application/json"
            )
            request.requestParams = param as HashMap<String, Any>
        }
        return request
    }

    fun callCaptureSurveyCommand(
        payRequestObject: MPPaymentRequestObject,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
        // The display is cleared first; on failure a toast is shown, the loader hidden, and
        // callback is not called.
        callClearScreenCommand(payRequestObject, { success, error ->
            if (success) {
                CoroutineScope(threadPoolPax).launch {
                    callCaptureSurveyCommandTask(payRequestObject, callback)
                }
            } else {
                QMessage.showToast(error?.displayMessage ?: "Failed to clear screen")
                QMessage.hideLoader()
            }
        })
    }

    private fun callCaptureSurveyCommandTask(
        payRequestObject: MPPaymentRequestObject,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
        // Building the survey request also writes its echo value into payRequestObject.refID.
        val request = createAMPCaptureSurveyScreenRequest(payRequestObject)
        CoroutineScope(threadPoolPax).launch {
            // The CaptureSurvey command itself is sent once and its answer handed to callback.
            getGetCaptureResultInInterval(request, callback)
        }
    }

    internal fun createAMPCaptureSurveyScreenRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest {
        var gateway = payRequestObject.gateway
        if (gateway == null) gateway = MPPaymentGatewayManager.creditPaymentGateway
        if (gateway == null) gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)

        val request = MPServiceRequest()
        gateway?.let { mGateway ->
            var refId = ""
            if (refId.isEmpty()) refId = MPUtility.uniqueUuid
            request.userDefinedData = refId
            // The echo value is written back to payRequestObject so later capture-result requests
            // use it.
            payRequestObject.refID = refId
            request.serviceURl =
                MPCommonFunctions.appendBaseURLSlashIfNotExist("http://" + mGateway.ccTerminalIP + ":22222")
            // SurveyData is the request's htmlStr.
            val surveyData = payRequestObject.htmlStr
            val reqPayload = hashMapOf("UserDefinedEchoData" to refId, "SurveyData" to surveyData)
            val param = hashMapOf(
                "EndPoint" to "CAPTURE",
                "cmdType" to "CaptureSurvey",
                "TerminalId" to mGateway.serialNumber,
                "ReqPayload" to reqPayload
            )
            request.requestHeaders = hashMapOf<String, Any>(
                "Content-Type" to "application/json"
            )
            request.requestParams = param as HashMap<String, Any>
        }
        return request
    }

    internal fun createAMPCaptureSignatureRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest {
        var gateway = payRequestObject.gateway
        if (gateway == null) gateway = MPPaymentGatewayManager.creditPaymentGateway
        if (gateway == null) gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)

        val request = MPServiceRequest()
        gateway?.let { mGateway ->
            var refId = ""
            if (refId.isEmpty()) refId = MPUtility.uniqueUuid
            request.userDefinedData = refId
            payRequestObject.refID = refId
            request.serviceURl =
                MPCommonFunctions.appendBaseURLSlashIfNotExist("http://" + mGateway.ccTerminalIP + ":22222")
            val reqPayload = hashMapOf("UserDefinedEchoData" to "$refId")
            val param = hashMapOf(
                "EndPoint" to "CAPTURE",
                "cmdType" to "CaptureSignature",
                "TerminalId" to mGateway.serialNumber,
                "ReqPayload" to reqPayload
            )
            request.requestHeaders = hashMapOf<String, Any>(
                "Content-Type" to "application/json"
            )
            request.requestParams = param as HashMap<String, Any>
        }
        return request
    }

    fun callCaptureSignatureCommand(
        payRequestObject: MPPaymentRequestObject,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
        // Same clear-then-capture order as callCaptureSurveyCommand, for a signature.
        callClearScreenCommand(payRequestObject, { success, error ->
            if (success) {
                CoroutineScope(threadPoolPax).launch {
                    callCaptureSignatureCommandTask(payRequestObject, callback)
                }
            } else {
                QMessage.showToast(error?.displayMessage ?: "Failed to clear screen")
                QMessage.hideLoader()
            }
        })
    }

    private fun callCaptureSignatureCommandTask(
        payRequestObject: MPPaymentRequestObject,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
        val request = createAMPCaptureSignatureRequest(payRequestObject)
        CoroutineScope(threadPoolPax).launch {
            getGetCaptureResultInInterval(request, callback)
        }
    }

    /*
    * Once we call to execute PAX Terminal operation
    * Then we call API for result
    * */
    internal suspend fun getGetCaptureResultInInterval(
        request: MPServiceRequest,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
        // Returns at once; the send and the callback happen in a new launch on threadPoolPax.
        CoroutineScope(threadPoolPax).launch { getGetCaptureResultInIntervalTask(request, callback) }
    }

    private suspend fun getGetCaptureResultInIntervalTask(
        request: MPServiceRequest,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
        val pair = getGetCaptureResultFromAPi(request)
        // callback runs on the threadPoolPax thread with a map or an error, or with both null for
        // an empty result.
        callback(pair.first, pair.second)
    }

    internal suspend fun getGetCaptureResultFromAPi(request: MPServiceRequest): Pair<HashMap<String, Any>?, MPError?> {
        // Passes timeoutInterval for all three timeouts of the capture service.
        MPApiHelper.setApiService(
            RetrofitUtil.createBaseApiServiceWithoutEndSlash(
                request.serviceURl,
                request.timeoutInterval,
                request.timeoutInterval,
                request.timeoutInterval
            )
        )
        val result = MPApiHelper.createAMPResultCaptureRequest(request.requestParams)
        when (result) {
            is UseCaseResult.Success -> {
                // The success data is cast unchecked to HashMap<String, Any>.
                val mResult = result as UseCaseResult.Success<HashMap<String, Any>>
                return Pair(mResult.data, null)
            }
            is UseCaseResult.Error -> {
                // Errors use the exception's localizedMessage.
                return Pair(null, MPError(result.exception.localizedMessage))
            }
            is UseCaseResult.Empty -> {
            }
            else -> {}
        }
        // Empty or unrecognized results return (null, null).
        return Pair(null, null)
    }

    // endregion

    // region Batch Report Command
    fun doCodeToGetAllBatchDetail(
        gateway: CBPaymentGateway,
        completion: (Any?, MPError?) -> Unit
    ) {
        // refID is a fresh UUID for the batch report; with no usable gateway the URL is empty and
        // the method returns without calling completion.
        val request = MPPaymentRequestObject()
        request.gateway = gateway
        request.refID = MPUtility.uniqueUuid

        val amPServiceRequest = createAMPAllBatchDetail(gateway)

        if (amPServiceRequest.serviceURl.isEmpty()) {
            return
        }

        CoroutineScope(threadPoolPax).launch {
            doCodeToGetAllBatchDetailTask(request, amPServiceRequest, completion)
        }
    }

    private suspend fun doCodeToGetAllBatchDetailTask(
        request: MPPaymentRequestObject,
        amPServiceRequest: MPServiceRequest,
        completion: (Any?, MPError?) -> Unit
    ) {
        com.torsabex.quanticpos.helpers.paymenthelpers.doCodeToGetAllBatchDetail(request, amPServiceRequest, completion)
    }

    fun doCodeToGetAllOpenPreAuthDetail(
        gateway: CBPaymentGateway,
        completion: (Any?, MPError?) -> Unit
    ) {
        val request = MPPaymentRequestObject()
        request.gateway = gateway
        request.refID = MPUtility.uniqueUuid

        // Same flow for the open pre-auth report: an empty URL returns without completion,
        // otherwise runAllOpenPreAuthDetail runs on threadPoolPax.
        val amPServiceRequest = createAMPAllOpenPreAuthDetail(gateway)

        if (amPServiceRequest.serviceURl.isEmpty()) {
            return
        }

        CoroutineScope(threadPoolPax).launch {
            doCodeToGetAllOpenPreAuthDetailTask(request, amPServiceRequest, completion)
        }
    }

    private suspend fun doCodeToGetAllOpenPreAuthDetailTask(
        request: MPPaymentRequestObject,
        amPServiceRequest: MPServiceRequest,
        completion: (Any?, MPError?) -> Unit
    ) {
        runAllOpenPreAuthDetail(request, amPServiceRequest, completion)
    }

    internal fun saveFileLog(mData: Any) {
    }

    // endregion

    fun getDummyResponseForAMP(request: MPPaymentRequestObject): HashMap<String, Any>? {
        return null
    }
}
