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

object MPAMPAgentHelper {

    private const val IpAddressAgent = "127.0.0.1"
    private const val PortAgent = "22222"
    private const val TransactionResultDelay = 2000
    var currentTime = 0L
    private const val delayAfterLastTransactionCall = 1000L
    var TIMEOUT = 120000
    var INTERVAL_TIME = 500L
    var stopCallingCaptureResult = false

    /**
     * A single-thread executor keeps all agent and USB calls launched here in order, one at a
     * time.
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

        var transactionRequest: CBTransactionRequest? = null

        transactionRequest =
            CouchbaseDBHelper.getTransactionRequestDocumentFromOrderID(
                payReqObject.orderID,
                payReqObject.checkID,
                payReqObject.gateway?.gatewayID ?: "",
                1, payReqObject.payType, payReqObject.transType
            )
        // Computed before a new document is made, so a freshly created request is never treated as
        // in progress. Only an existing document with progressStatus 1 sends its transactionNumber
        // as echo data.
        val isDataAlreadyInProcess = transactionRequest?.progressStatus == 1

        // A new document is built only when none was found and transType, locationID, gateway name
        // and payType are all non-empty.
        if (transactionRequest == null &&
            payReqObject.transType.isNotEmpty() &&
            payReqObject.locationID.isNotEmpty() &&
            payReqObject.gateway?.name.isNullOrEmpty().not() &&
            payReqObject.payType.isNotEmpty()
        ) {
            transactionRequest = CBTransactionRequest()
                .getObjectFromDictonary(hashMapOf()) as CBTransactionRequest
            transactionRequest.apply {
                docType = CBModelObjects.CB_DocType_TransactionRequest
                locationID = payReqObject.locationID
                dateCreated = MPUtility.getCurrentMilliSecond()
                createdBy = MPEmployeeManager.getCurrentEmployeeID()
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
                progressStatus = 1
                transactionNumber = MPUtility.getUniqueUuid()
                status = 1
                deviceID = MPDeviceSettingManager.getInstalltionID()
            }
        }

        // This overwrites the caller's transType only after the lookup and after the document is
        // built. Both of those used the original value, while the request sent from here on says
        // "auth" or "sale".
        payReqObject.transType = if (payReqObject.isTabInitializeRequest) "auth" else "sale"
        // refID is empty when no document was found and the required fields were missing, because
        // transactionRequest is still null then.
        payReqObject.refID = transactionRequest?.transactionNumber ?: ""

        if (payReqObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue) {
            // Echo data is sent only for a request already in progress. An empty string makes the
            // lookup report three nulls at once, which leads into the retry path below.
            getLastTransactionResultDetail(payReqObject, if (isDataAlreadyInProcess) transactionRequest?.transactionNumber ?: "" else "") { responseMap, errorResponse, requestLog ->
                val parseAndSend = {
                    parseCommonResponse(responseMap, completion, transactionRequest)
                }

                // A result was found for the earlier attempt, so it is logged and parsed and no
                // new request is started.
                if (responseMap != null) {
                    if (requestLog != null) {
                        MPDeviceLogManager.createTransactionResponseLoging(responseMap, requestLog, error = null)
                    }
                    parseAndSend()
                } else {
                    if (errorResponse != null && requestLog != null) {
                        transactionRequest?.apply {
                            CouchbaseDBHelper4.updateTransactionRequestDocumentWithPartialData(
                                requestID, hashMapOf("progressStatus" to 3,)
                            )
                            // The earlier attempt is marked with progressStatus 3 and a new
                            // transactionNumber is taken. The next request then carries a new
                            // refID rather than the echo data that was just looked up.
                            this.transactionNumber = MPUtility.getUniqueUuid()
                            payReqObject.refID = this.transactionNumber ?: ""
                        }
                        MPDeviceLogManager.createTransactionResponseLoging(
                            responseMap,
                            requestLog,
                            error = errorResponse
                        )
                    } else {
                        // This also runs when no lookup was made because the echo data was empty.
                        // A document found with any status is still marked 3 before the new
                        // request.
                        transactionRequest?.apply {
                            CouchbaseDBHelper4.updateTransactionRequestDocumentWithPartialData(
                                requestID, hashMapOf("progressStatus" to 3,)
                            )
                        }
                    }

                    // This runs on the single payment thread, so retries queue behind any other
                    // work launched on it.
                    CoroutineScope(threadPoolPax).launch {
                        doCodeToCreatePreAuthRetry(isDataAlreadyInProcess, payReqObject, transactionRequest, completion)
                    }
                }
            }
        } else if  (payReqObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {
            MPAMPSerialHelper.getAMPUSBLastTransactionResultDetail(
                payReqObject,
                if (isDataAlreadyInProcess) transactionRequest?.transactionNumber ?: "" else ""
            )
            { responseMap, errorResponse, requestLog ->
                val parseAndSend = {
                    parseCommonResponse(responseMap, completion, transactionRequest)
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

                    val usbRequest = MPAMPSerialHelper.createAMPUSBPreAuthRequest(payReqObject)
                    val reqLog =
                        MPDeviceLogManager.createTransactionRequestLoging(
                            payReqObject,
                            toJsonString(usbRequest)
                        )
                    // The request is recorded on the document and saved before it is sent. This
                    // happens only when the request converts to a map.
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

                    CoroutineScope(threadPoolPax).launch {
                        doCodeToCreatePreAuthUsb(isDataAlreadyInProcess, usbRequest, transactionRequest, reqLog, payReqObject, completion)
                    }
                }

            }
        }
    }

    private fun getLastTransactionResultDetail(
        payReqObject: MPPaymentRequestObject,
        userDefinedEchoData: String,
        function: (HashMap<String, Any>?, MPError?, HashMap<String, Any>?) -> Unit
    ) {

        // With no echo data there is nothing to look up, so the caller gets no response, no error
        // and no log.
        if (userDefinedEchoData.isEmpty()) {
            function(null, null, null)
            return
        }

        val request =
            MPServiceRequest()
                .apply { this.userDefinedData = userDefinedEchoData }
                .let { MPAMPAgentHelper.createAMPTransactionResultRequest(it) }

        val requestObject =
            MPDeviceLogManager.createTransactionRequestLoging(payReqObject, toJsonString(request))

        if (request.serviceURl.isEmpty()) return

        getTransactionResultFromAPi(request) { outObj ->
            CoroutineScope(threadPoolPax).launch {
                val (mapObj, errorObj) = outObj
                // Any response counts as an error unless the map is non-empty and ResponseCode is
                // "00". A null map therefore counts as an error too.
                val isResponseContainError =
                    (mapObj?.isEmpty() ?: true).or(mapObj?.get("ResponseCode") != "00")
                if (!isResponseContainError) {
                    function(mapObj, null, requestObject)
                } else if (errorObj != null && errorObj.status == 4 && !stopCallingCaptureResult) {
                    delay(delayAfterLastTransactionCall)
                    // Checked again after the delay so that a stop set during the wait takes
                    // effect before another request goes out.
                    if (!stopCallingCaptureResult) {
                        getLastTransactionResultDetail(
                            payReqObject,
                            userDefinedEchoData
                        ) { mapReturn, errorReturn, logRequest ->
                            Handler(Looper.getMainLooper()).post {
                                function(mapReturn, errorReturn, logRequest)
                            }
                        }
                    }
                } else {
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
        val request = createAMPManualReversalTransactionRequest(payRequestObject)
        // When there is no credit gateway the URL stays empty, and nothing is sent.
        if (request.serviceURl.isEmpty()) return
        CoroutineScope(threadPoolPax).launch {
            sendManualReversal(request)
        }
    }

    private fun createAMPLastTransactionResultRequest(
        userDefinedEchoData: String
    ): MPServiceRequest {
        val request = MPServiceRequest()
        val currentGateway =
            MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (currentGateway != null) {
            request.userDefinedData = userDefinedEchoData
            // The host comes from the gateway's terminal IP and the port is always PortAgent. A
            // trailing slash is appended when it is missing.
            val url = "http://" + currentGateway.ccTerminalIP + ":$PortAgent"
            request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(url)
            request.requestParams = hashMapOf(
                "cmdType" to "LastTransaction",
                "TerminalId" to currentGateway.serialNumber,
                "ReqPayload" to hashMapOf("UserDefinedEchoData" to userDefinedEchoData),
            )
            request.isLastTransaction = true
            // When the gateway sets no timeout, 60 is used.
            request.timeoutInterval = currentGateway.requestTimeOut ?: 60
            request.requestHeaders = hashMapOf("Content-Type" to "application/json")
        }
        return request
    }

    private fun createAMPManualReversalTransactionRequest(
        payRequestObject: MPPaymentRequestObject,
    ): MPServiceRequest {
        val request = MPServiceRequest()
        val currentGateway =
            MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (currentGateway != null) {
            request.userDefinedData = payRequestObject.refID
            val url = "http://" + currentGateway.ccTerminalIP + ":$PortAgent"
            request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(url)
            // The amount is rounded to two decimals before it is turned into a string.
            val amount = roundTo2Decimal(payRequestObject.amount).toString()
            // Any transType other than "auth" is reversed as SALE.
            val type = if (payRequestObject.transType == "auth") "PRE_AUTH" else "SALE"
            request.requestParams = hashMapOf(
                "cmdType" to "Reversal",
                "TerminalId" to currentGateway.serialNumber,
                "ReqPayload" to hashMapOf("UserDefinedEchoData" to request.userDefinedData,
                    "ReversedTransactionType" to type,
                    "BaseAmount" to amount),
            )
            request.timeoutInterval = currentGateway.requestTimeOut ?: 60
            request.requestHeaders = hashMapOf("Content-Type" to "application/json")
        }
        return request
    }

    fun doCodeToGetLastBatchDetail(
        gateway: CBPaymentGateway,
        completion: (Any?, MPError?) -> Unit,
    ) {
        val payrequestObject = MPPaymentRequestObject()
        payrequestObject.gateway =  gateway
        // Each batch query gets a fresh unique refID.
        payrequestObject.refID = MPUtility.getUniqueUuid()
        // Only WLAN and USB terminal types start a query.
        if (payrequestObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue) {
            CoroutineScope(threadPoolPax).launch {
                getLastBatchDetailWlan(gateway, payrequestObject, completion)
            }
        } else if (payrequestObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {
            val request = MPAMPSerialHelper.createAMPUSBLastBatchDetail(gateway)
            val reqLog =
                MPDeviceLogManager.createTransactionRequestLoging(payrequestObject, toJsonString(request))
            CoroutineScope(threadPoolPax).launch {
                getLastBatchDetailUsb(request, reqLog, completion)
            }
        }

    }
}
