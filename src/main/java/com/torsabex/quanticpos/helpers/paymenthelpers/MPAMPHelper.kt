package com.torsabex.quanticpos.helpers.paymenthelpers

import android.graphics.Bitmap
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import com.torsabex.quanticpos.helpers.paymenthelpers.doCodeToAMPCloudVoidATransaction as ampCloudVoidATransaction

/**
 * The AMP terminal reached through the cloud (terminal type CLOUD). The cloud takes the same
 * commands as the terminal's agent (cmdType, TerminalId, ReqPayload) at the gateway's gateWayURL,
 * the agent's endpoint (TRANSACTION, CAPTURE, DISPLAY) as the path, and answers with a command id
 * whose status is then polled at command/status/lp/<commandId><terminal id><password>.
 */
object MPAMPHelper {

    var TIMEOUT = 120000
    var INTERVAL_TIME = 500L
    var currentTime = 0L
    var stopCallingCaptureResult = false

    private val threadPool: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "my-amp-cloud-thread")
    }.asCoroutineDispatcher()

    // region requests

    /** The agent's request sent to the cloud instead: the gateway's URL, the endpoint as the path. */
    private fun toCloud(request: MPServiceRequest, gtWay: CBPaymentGateway?, endPoint: String): MPServiceRequest {
        val gateway = gtWay ?: MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT) ?: return request
        request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(gateway.gateWayURL)
        request.pathUrl = endPoint
        request.timeoutInterval = (gateway.requestTimeOut ?: 60).toLong()
        request.requestParams.remove("EndPoint")
        return request
    }

    private fun statusCommand(gtWay: CBPaymentGateway?, commandID: String): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val gateway = gtWay ?: return serviceRequest
        if (commandID.isEmpty()) return serviceRequest
        serviceRequest.timeoutInterval = (gateway.requestTimeOut ?: 60).toLong()
        val baseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(gateway.gateWayURL)
        serviceRequest.serviceURl = "${baseUrl}command/status/lp/$commandID${gateway.serialNumber}${gateway.gatewayPassword}"
        return serviceRequest
    }

    fun createAMPPreAuthCloudRequest(request: MPPaymentRequestObject): MPServiceRequest =
        toCloud(MPAMPAgentHelper.createAMPPreAuthRequest(request), request.gateway, "TRANSACTION")

    fun createAMPTipAdjustRequest(request: MPTransactionObject): MPServiceRequest =
        toCloud(MPAMPAgentHelper.createAMPTipAdjustRequest(request), request.gtWayObject, "TRANSACTION")

    fun createAMPCloudCaptureRequest(request: MPTransactionObject): MPServiceRequest =
        toCloud(MPAMPAgentHelper.createAMPCaptureRequest(request), request.gtWayObject, "TRANSACTION")

    fun createAMPCloudRefundRequest(request: MPTransactionObject): MPServiceRequest =
        toCloud(MPAMPAgentHelper.createAMPRefundRequest(request), request.gtWayObject, "TRANSACTION")

    fun createAMPCloudVoidRequest(model: MPTransactionObject): MPServiceRequest =
        toCloud(MPAMPAgentHelper.createAMPVoidRequest(model), model.gtWayObject, "TRANSACTION")

    fun createAMPCloudBatchCloseRequest(gateway: CBPaymentGateway?): MPServiceRequest =
        toCloud(MPAMPAgentHelper.createAMPBatchCloseRequest(gateway), gateway, "TRANSACTION")

    fun createAMPLastBatchDetail(gateway: CBPaymentGateway?): MPServiceRequest =
        toCloud(MPAMPAgentHelper.createAMPLastBatchDetail(gateway), gateway, "TRANSACTION")

    fun createAMPAllBatchDetail(gateway: CBPaymentGateway?): MPServiceRequest =
        toCloud(MPAMPAgentHelper.createAMPAllBatchDetail(gateway), gateway, "TRANSACTION")

    fun createAMPAllOpenPreAuthDetail(gateway: CBPaymentGateway?): MPServiceRequest =
        toCloud(MPAMPAgentHelper.createAMPAllOpenPreAuthDetail(gateway), gateway, "TRANSACTION")

    fun createAMPClearScreenRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest =
        toCloud(MPAMPAgentHelper.createAMPClearScreenRequest(payRequestObject), payRequestObject.gateway, "DISPLAY")

    fun createAMPCaptureSurveyScreenRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest =
        toCloud(MPAMPAgentHelper.createAMPCaptureSurveyScreenRequest(payRequestObject), payRequestObject.gateway, "CAPTURE")

    fun createAMPCaptureSignatureRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest =
        toCloud(MPAMPAgentHelper.createAMPCaptureSignatureRequest(payRequestObject), payRequestObject.gateway, "CAPTURE")

    fun createAMPCaptureResultScreenRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest =
        toCloud(MPAMPAgentHelper.createAMPCaptureResultScreenRequest(payRequestObject), payRequestObject.gateway, "CAPTURE")

    fun createAMPPrintRequest(bitmap: Bitmap): MPServiceRequest =
        toCloud(MPAMPAgentHelper.createAMPPrintRequest(bitmap), null, "PRINT")

    private fun createAMPManualReversalRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest =
        toCloud(MPAMPAgentHelper.createAMPManualReversalTransactionRequest(payRequestObject), payRequestObject.gateway, "TRANSACTION")

    /** Clears the commands the cloud still holds for the terminal. */
    fun createAMPFlushRequest(gateway: CBPaymentGateway): MPServiceRequest {
        val request = MPServiceRequest()
        request.userDefinedData = MPUtility.getUniqueUuid()
        request.requestParams = hashMapOf(
            "cmdType" to "Flush",
            "TerminalId" to gateway.serialNumber,
            "ReqPayload" to hashMapOf("UserDefinedEchoData" to request.userDefinedData)
        )
        request.requestHeaders = hashMapOf("Content-Type" to "application/json")
        return toCloud(request, gateway, "TRANSACTION")
    }

    fun createAMPTransactionStatusCommand(model: MPTransactionObject): MPServiceRequest =
        statusCommand(model.gtWayObject, model.ampCommandID)

    fun createAMPCloudPreAuthStatusCommand(payReqObject: MPPaymentRequestObject): MPServiceRequest =
        statusCommand(payReqObject.gateway, payReqObject.ampCommandID)

    // endregion

    // region responses

    /** The cloud sends the command id as a number or as text. */
    fun parseCommandID(value: Any?): String? = when (value) {
        is Number -> value.toLong().toString()
        is String -> value
        else -> null
    }

    fun getErrorMessageFromResponseCode(resultCode: String): String =
        MPAMPAgentHelper.getErrorMessageFromResponseCode(resultCode)

    /**
     * The terminal's payload is approved with result code "0000" and one of the approval codes
     * (a batch needs only "0000"). Otherwise the message tells why; an empty message means the
     * caller looks the code up. The third value, on a refusal, is that error with the result code.
     */
    fun validateApprovedTransactionCode(payload: Map<String, Any?>, response: Map<String, Any?>?, isBatch: Boolean = false): Triple<Boolean, String, MPError?> {
        val resultCode = payload["response_resultcode_key"] as? String
        val responseCode = payload["response_code_key"] as? String
        val approvedCodes = listOf("00", "08", "10", "11", "T0", "GB", "K0", "85", "000")
        if (resultCode == "0000" && (isBatch || responseCode in approvedCodes)) return Triple(true, "", null)
        val message = when {
            resultCode == "0000" && responseCode == "DQ" -> localizedString(R.string.duplicate_batch)
            resultCode == "0000" && responseCode == "RB" -> localizedString(R.string.duplicate_rejected)
            resultCode == "-1007" -> localizedString(R.string.batch_is_empty_please_try_to_get_last_batch)
            resultCode == "-1008" -> localizedString(R.string.you_have_some_bar_tabs_open)
            resultCode == "-1001" -> localizedString(R.string.transaction_cancelled) + "($resultCode)"
            !(response?.get("response_text_key") as? String).isNullOrEmpty() -> (response?.get("response_text_key") as String)
            !(payload["response_text_key"] as? String).isNullOrEmpty() -> (payload["response_text_key"] as String)
            else -> ""
        }
        return Triple(false, message, MPError(message).also { it.errorCode = resultCode ?: "" })
    }

    fun isTransactionResultValid(request: MPServiceRequest, resultMap: Map<String, Any?>): Boolean {
        val echo = resultMap["UserDefinedEchoData"] as? String
        return !echo.isNullOrEmpty() && request.userDefinedData == echo
    }

    fun createTransactionRequestLog(request: Map<String, Any?>, transRequest: CBTransactionRequest) =
        MPAMPAgentHelper.createTransactionRequestLog(request, transRequest)

    fun createTransactionResponseLog(response: Any?, transRequest: CBTransactionRequest?, message: String?) {
        val request = transRequest ?: return
        val jsonData = (response?.toJsonString() ?: "") + (message?.let { "##customMessage = $it" } ?: "")
        if (request.respList == null) request.respList = ArrayList()
        request.respList?.add(jsonData)
    }

    /** The batch report in the terminal's XML: the fields of XMLReceipt under their report names. */
    fun parseAMPBatchReport(xmlString: String): MPBatchReportDM? {
        val receipt = MPAMPAgentHelper.parseAmpExtData(xmlString) ?: return null
        return try {
            GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
                .fromJson(receipt.toJsonString(), MPBatchReportDM::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private fun errorFrom(exception: Exception): MPError {
        val body = if (exception is HttpException) MPUtility.getHashMapFromError(exception) else null
        val message = (body?.get("message") as? String)?.takeIf { it.isNotEmpty() } ?: exception.message ?: ""
        return MPError(message)
    }

    // endregion

    // region calls

    fun doCodeToExecuteAMPTrransactionStatusCall(model: MPTransactionObject, onSuccess: (Any?, MPError?) -> Unit) =
        doCodeToExecuteAMPTrransactionStatusCall(model, onSuccess, false)

    fun doCodeToExecuteAMPTrransactionStatusCall(model: MPTransactionObject, onSuccess: (Any?, MPError?) -> Unit, isCloseBatchTrx: Boolean) {
        CoroutineScope(threadPool).launch {
            com.torsabex.quanticpos.helpers.paymenthelpers.doCodeToExecuteAMPTrransactionStatusCall(model, isCloseBatchTrx, onSuccess)
        }
    }

    fun doCodeToExecuteAMPCloudPreAuthStatusCall(payReqObject: MPPaymentRequestObject, requestLog: HashMap<String, Any>, completion: (Any?, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch {
            com.torsabex.quanticpos.helpers.paymenthelpers.doCodeToExecuteAMPCloudPreAuthStatusCall(payReqObject, requestLog, completion)
        }
    }

    /** The status of a capture command: its payload once the terminal answered, else none yet. */
    suspend fun doCodeToExecuteAMPCaptureStatusCall(model: MPTransactionObject): Pair<HashMap<String, Any?>?, MPError?> {
        val command = createAMPTransactionStatusCommand(model)
        if (command.serviceURl.isEmpty()) return Pair(null, MPError("Api Response Error."))
        MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(command.serviceURl, command.timeoutInterval, command.timeoutInterval)
        return when (val response = MPApiHelper.createAMPCloudTransactionStatusCommand()) {
            is UseCaseResult.Success -> {
                val result = response.data["result"] as? LinkedTreeMap<*, *>
                val status = result?.get("status") as? String
                val payload = (result?.get("responseData") as? LinkedTreeMap<*, *>)?.get("Payload") as? Map<*, *>
                if ((status == "RECEIVED_RESPONSE" || status == "DONE") && payload != null) {
                    Pair(HashMap(payload.entries.associate { it.key.toString() to it.value }), null)
                } else Pair(null, null)
            }
            is UseCaseResult.Error -> Pair(null, errorFrom(response.exception))
            else -> Pair(null, null)
        }
    }

    suspend fun getGetCaptureResultFromAPi(request: MPServiceRequest): Pair<HashMap<String, Any?>?, MPError?> {
        MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl, request.timeoutInterval, request.timeoutInterval)
        return when (val response = MPApiHelper.createAMPCloudCommonRequest(request.requestParams, request.pathUrl)) {
            is UseCaseResult.Success -> Pair(HashMap<String, Any?>(response.data), null)
            is UseCaseResult.Error -> Pair(null, errorFrom(response.exception))
            else -> Pair(null, MPError("Api Response Error."))
        }
    }

    fun doCodeToCreateAMPCloudPreAuth(payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit) {
        // The request document of this order and check, if one is in progress, keeps the logs.
        val transRequest = Ref.ObjectRef<CBTransactionRequest?>()
        transRequest.element = CouchbaseDBHelper.getTransactionRequestDocumentFromOrderID(
            payReqObject.orderID, payReqObject.checkID, payReqObject.gateway?.gatewayID ?: "",
            1, payReqObject.payType, payReqObject.transType
        )
        CoroutineScope(threadPool).launch { ampCloudPreAuth(payReqObject, transRequest, completion) }
    }

    fun doCodeToAMPCloudVoidATransaction(model: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch { ampCloudVoidATransaction(model, completion) }
    }

    fun doCodeToCreateAMPCloudCaptureTransaction(model: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch { doCodeToCreateAMPCloudCaptureTransactionWork(model, completion) }
    }

    fun doCodeToAMPCloudCloseBatch(gateway: CBPaymentGateway?, completion: (Any?, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch { ampCloudCloseBatch(gateway, completion) }
    }

    fun doCodeToFlushAMP(gateway: CBPaymentGateway, completion: (Any?, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch { flushAMPCode(gateway, completion) }
    }

    fun callManualReversalTransaction(payRequestObject: MPPaymentRequestObject) {
        val request = createAMPManualReversalRequest(payRequestObject)
        if (request.serviceURl.isEmpty()) return
        val reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(payRequestObject, request.toJsonString())
        CoroutineScope(threadPool).launch { runManualReversalTransaction(request, payRequestObject, reqLogObject) }
    }

    fun doCodeToGetLastBatchDetail(gateway: CBPaymentGateway, completion: (Any?, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch { runLastBatchDetail(gateway, completion) }
    }

    fun doCodeToGetAllBatchDetail(gateway: CBPaymentGateway, completion: (Any?, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch { requestAllBatchDetail(gateway, completion) }
    }

    fun doCodeToGetAllOpenPreAuthDetail(gateway: CBPaymentGateway, completion: (Any?, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch { requestAllOpenPreAuthDetail(gateway, completion) }
    }

    fun callClearScreenCommand(payRequestObject: MPPaymentRequestObject, callback: (Boolean, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch { clearScreenCommandRunner(payRequestObject, callback) }
    }

    fun callCaptureSurveyCommand(payRequestObject: MPPaymentRequestObject, callback: (HashMap<String, Any>?, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch { captureSurveyCommandRunner(payRequestObject, callback) }
    }

    fun callCaptureSignatureCommand(payRequestObject: MPPaymentRequestObject, callback: (HashMap<String, Any>?, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch { captureSignatureCommand(payRequestObject, callback) }
    }

    fun callCaptureResultCommand(payRequestObject: MPPaymentRequestObject, callback: (HashMap<String, Any?>?, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch { callCaptureResult(payRequestObject, callback) }
    }

    /** A batch close on an APIO terminal, through the gateway's URL like its other requests. */
    fun sendAMPBatchRequestForApio(gateway: CBPaymentGateway, completion: (Any?, MPError?) -> Unit) =
        sendApioRequest(gateway, "batchClose", completion)

    fun sendAMPLastBatchDetailRequestForApio(gateway: CBPaymentGateway, completion: (Any?, MPError?) -> Unit) =
        sendApioRequest(gateway, "lastBatch", completion)

    private fun sendApioRequest(gateway: CBPaymentGateway, transType: String, completion: (Any?, MPError?) -> Unit) {
        val request = MPServiceRequest()
        request.requestParams = hashMapOf(
            "transType" to transType,
            "transactionRequest" to MPUtility.getUniqueUuid(),
            "commChannel" to MPLocationManager.commChannel,
            "locationID" to MPLocationManager.locationID,
            "terminalID" to MPTerminalManager.terminalID,
            "serialNumber" to gateway.serialNumber
        )
        request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(gateway.gateWayURL.substringBeforeLast("/"))
        request.pathUrl = gateway.gateWayURL.substringAfterLast("/")
        request.requestHeaders = MPSSOManager.commonApiHeader
        CoroutineScope(threadPool).launch {
            MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(request.serviceURl))
            val result = MPApiHelper.requestToTipAdjustMQTT(request)
            withContext(Dispatchers.Main) {
                when (result) {
                    is UseCaseResult.Success -> completion(result.data, null)
                    is UseCaseResult.Error -> completion(null, errorFrom(result.exception))
                    else -> completion(null, MPError("general error"))
                }
            }
        }
    }

    // endregion
}
