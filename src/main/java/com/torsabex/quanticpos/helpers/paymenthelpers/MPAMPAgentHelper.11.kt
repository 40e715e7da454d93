package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Handles payment terminal commands through the AMP agent.
 */
object MPAMPAgentHelper {
    /**
     * This value is in milliseconds, 2 * 60 * 1000 = 120000. It is a var because gateway timeouts
     * larger than it replace it.
     */
    private var TIMEOUT = 2 * 60 * 1000  // 2 mins
    /**
     * The cached pool creates threads on demand and reuses idle ones. Each launch below uses a new
     * CoroutineScope whose job is not kept, so nothing here cancels the work once started.
     */
    private val threadPoolPax: ExecutorCoroutineDispatcher = Executors.newCachedThreadPool().asCoroutineDispatcher()

    private fun getTransactionResult(
        transRequestObject: MPServiceRequest,
        transRequest: CBTransactionRequest? = null,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
        val request = createAMPTransactionResultRequest(transRequestObject)
        // The request log is stored only when a transaction document is supplied and the request
        // converts to a map. It is saved before the result call is launched.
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
        callback(null, MPError("Unable to perform operation. Please try after some time."))
    }

    /*
    * Once we call to execute PAX Terminal operation
    * Then we call API for result
    * */
    private suspend fun getTransactionResultInInterval(
        request: MPServiceRequest,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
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
        callback(null, MPError("Unable to perform operation. Please try after some time."))
    }

    private fun getTransactionResultFromAPi(
        request: MPServiceRequest,
        callback: (Pair<HashMap<String, Any>?, MPError?>) -> Unit
    ) {
        CoroutineScope(threadPoolPax).launch { getTransactionResultFromApiTask(request, callback) }
    }

    private fun getTransactionResultFromApiTask(
        request: MPServiceRequest,
        callback: (Pair<HashMap<String, Any>?, MPError?>) -> Unit
    ) {
        callback(Pair(null, MPError("Unable to perform operation. Please try after some time.")))
    }

    /*
    * If the UserDefinedEchoData returned is the same as provided by us in request
    * then we are considering the result to be correct
    * otherwise, it is not valid
    * */
    private fun isTransactionResultValid(
        request: MPServiceRequest,
        resultMap: Map<String, Any>
    ): Boolean {
        // A missing or empty echo is never treated as a match, even when the request's own
        // userDefinedData is also empty. For example, a request sent "abc" and a result echoing
        // "abc" is valid, while a result echoing "" or nothing is not.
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

        // With no CREDIT gateway configured, the request is returned with none of its fields set.
        MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)?.let { gateway ->
            if ((gateway.requestTimeOut ?: 0) > TIMEOUT)
                TIMEOUT = gateway.requestTimeOut ?: TIMEOUT

            // The terminal payload expects the strings "true" or "false" here, not booleans. Only
            // readerPrinter == 1 enables auto-print.
            val autoPrint = if (gateway.readerPrinter == 1) "true" else "false"

            // The caller's userDefinedData is reused so that the echo in the result can be matched
            // against the original operation. A new UUID is used only when none was supplied.
            var refID = initalRequest.userDefinedData
            if (refID.isEmpty()) {
                refID = MPUtility.uniqueUuid
            }
            request.userDefinedData = refID

            // The terminal is addressed directly by its IP on port 22222, and the base URL is
            // given a trailing slash if it lacks one.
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
            request.isLastTransaction = initalRequest.isLastTransaction
            // This falls back to 60 when the gateway defines no timeout.
            request.timeoutInterval = gateway.requestTimeOut ?: 60
            request.requestHeaders = hashMapOf(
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
        CoroutineScope(threadPoolPax).launch { callClearScreenCommandTask(payRequestObject, callback) }
    }

    private fun callClearScreenCommandTask(
        payRequestObject: MPPaymentRequestObject,
        callback: (Boolean, MPError?) -> Unit
    ) {
        callback(false, MPError("Unable to perform operation. Please try after some time."))
    }

    private fun createAMPClearScreenRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest {
        // Gateway lookup order is the gateway set on the payment request, then the manager's
        // credit gateway, then the current CREDIT gateway. If all are null, an empty request is
        // returned.
        var gateway = payRequestObject.gateway
        if (gateway == null) gateway = MPPaymentGatewayManager.creditPaymentGateway
        if (gateway == null) gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)

        val request = MPServiceRequest()
        gateway?.let { mGateway ->
            var refId = ""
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
            request.requestHeaders = hashMapOf(
                "Content-Type" to "application/json"
            )
            request.requestParams = param
        }
        return request
    }

    // endregion

    // region Capture Commands

    private fun callCaptureResultCommand(
        payRequestObject: MPPaymentRequestObject,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
        CoroutineScope(threadPoolPax).launch { callCaptureResultCommandTask(payRequestObject, callback) }
    }

    private fun callCaptureResultCommandTask(
        payRequestObject: MPPaymentRequestObject,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
        callback(null, MPError("Unable to perform operation. Please try after some time."))
    }

    private fun createAMPCaptureResultScreenRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest {
        // Gateway lookup order is the request's own gateway, then the credit gateway, then the
        // current CREDIT gateway.
        var gateway = payRequestObject.gateway
        if (gateway == null) gateway = MPPaymentGatewayManager.creditPaymentGateway
        if (gateway == null) gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)

        val request = MPServiceRequest()
        gateway?.let { mGateway ->

            if ((mGateway.requestTimeOut ?: 0) > TIMEOUT)
                // timeoutInterval is set here only when the gateway timeout exceeds TIMEOUT.
                // Otherwise it keeps whatever MPServiceRequest starts with.
                request.timeoutInterval = mGateway.requestTimeOut ?: TIMEOUT

            // The echo data reuses the refID stored when the capture command was created, tying
            // this result query to that command.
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
            request.requestHeaders = hashMapOf(
                "Content-Type" to "application/json"
            )
            request.requestParams = param
        }
        return request
    }

    fun callCaptureSurveyCommand(
        payRequestObject: MPPaymentRequestObject,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
        // The screen is cleared before the survey is shown. On failure the callback is never
        // invoked, so the caller only sees the toast and the hidden loader.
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
        val request = createAMPCaptureSurveyScreenRequest(payRequestObject)
        CoroutineScope(threadPoolPax).launch {
            getGetCaptureResultInInterval(request, callback)
        }
    }

    private fun createAMPCaptureSurveyScreenRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest {
        var gateway = payRequestObject.gateway
        // The same gateway fallback order applies as in the other request builders.
        if (gateway == null) gateway = MPPaymentGatewayManager.creditPaymentGateway
        if (gateway == null) gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)

        val request = MPServiceRequest()
        gateway?.let { mGateway ->
            var refId = ""
            if (refId.isEmpty()) refId = MPUtility.uniqueUuid
            request.userDefinedData = refId
            // The generated ID is written back into payRequestObject so that
            // createAMPCaptureResultScreenRequest can echo the same refID when asking for this
            // capture's result.
            payRequestObject.refID = refId
            request.serviceURl =
                MPCommonFunctions.appendBaseURLSlashIfNotExist("http://" + mGateway.ccTerminalIP + ":22222")
            // The survey content is sent as-is in the SurveyData field alongside the echo ID.
            val surveyData = payRequestObject.htmlStr
            val reqPayload = hashMapOf("UserDefinedEchoData" to refId, "SurveyData" to surveyData)
            val param = hashMapOf(
                "EndPoint" to "CAPTURE",
                "cmdType" to "CaptureSurvey",
                "TerminalId" to mGateway.serialNumber,
                "ReqPayload" to reqPayload
            )
            request.requestHeaders = hashMapOf(
                "Content-Type" to "application/json"
            )
            request.requestParams = param
        }
        return request
    }

    private fun createAMPCaptureSignatureRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest {
        var gateway = payRequestObject.gateway
        // The same gateway fallback order applies. If no gateway is found, payRequestObject.refID
        // is left unchanged.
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
            request.requestHeaders = hashMapOf(
                "Content-Type" to "application/json"
            )
            request.requestParams = param
        }
        return request
    }

    fun callCaptureSignatureCommand(
        payRequestObject: MPPaymentRequestObject,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
        // The screen is cleared before the signature is captured. If clearing fails, the callback
        // is not invoked; only a toast is shown and the loader is hidden.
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
    private suspend fun getGetCaptureResultInInterval(
        request: MPServiceRequest,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
        // The result query runs in its own launched coroutine, so this function returns before the
        // callback fires.
        CoroutineScope(threadPoolPax).launch { getGetCaptureResultInIntervalTask(request, callback) }
    }

    private suspend fun getGetCaptureResultInIntervalTask(
        request: MPServiceRequest,
        callback: (HashMap<String, Any>?, MPError?) -> Unit
    ) {
        val pair = getGetCaptureResultFromAPi(request)
        callback(pair.first, pair.second)
    }

    private suspend fun getGetCaptureResultFromAPi(request: MPServiceRequest): Pair<HashMap<String, Any>?, MPError?> {
        // This reconfigures the MPApiHelper service with this request's terminal URL before every
        // call. The same timeoutInterval is passed for all three timeout arguments.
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
                // The type argument is erased at runtime, so this cast does not check that the
                // data really is a HashMap<String, Any>.
                val mResult = result as UseCaseResult.Success<HashMap<String, Any>>
                return Pair(mResult.data, null)
            }
            is UseCaseResult.Error -> {
                return Pair(null, MPError(result.exception.localizedMessage))
            }
            is UseCaseResult.Empty -> {
            }
        }
        // An Empty result reaches here, so the caller receives neither data nor error.
        return Pair(null, null)
    }
    // endregion

    // region Batch Report Command
    fun doCodeToGetAllBatchDetail(
        gateway: CBPaymentGateway,
        completion: (Any?, MPError?) -> Unit
    ) {
        val request = MPPaymentRequestObject()
        request.gateway = gateway
        // A new UUID is assigned for this batch request's reference.
        request.refID = MPUtility.uniqueUuid

        val amPServiceRequest = createAMPAllBatchDetail(gateway)

        // An empty service URL means no request could be built, and the method returns without
        // ever calling completion.
        if (amPServiceRequest.serviceURl.isEmpty()) {
            return
        }

        CoroutineScope(threadPoolPax).launch {
            doCodeToGetAllBatchDetailTask(request, amPServiceRequest, completion)
        }
    }

    private fun doCodeToGetAllBatchDetailTask(
        request: MPPaymentRequestObject,
        amPServiceRequest: MPServiceRequest,
        completion: (Any?, MPError?) -> Unit
    ) {
        completion(null, MPError("Unable to perform operation. Please try after some time."))
    }

    fun doCodeToGetAllOpenPreAuthDetail(
        gateway: CBPaymentGateway,
        completion: (Any?, MPError?) -> Unit
    ) {
        val request = MPPaymentRequestObject()
        request.gateway = gateway
        request.refID = MPUtility.uniqueUuid

        val amPServiceRequest = createAMPAllOpenPreAuthDetail(gateway)

        // An empty service URL returns early here as well, so completion is not called.
        if (amPServiceRequest.serviceURl.isEmpty()) {
            return
        }

        CoroutineScope(threadPoolPax).launch {
            doCodeToGetAllOpenPreAuthDetailTask(request, amPServiceRequest, completion)
        }
    }

    private fun doCodeToGetAllOpenPreAuthDetailTask(
        request: MPPaymentRequestObject,
        amPServiceRequest: MPServiceRequest,
        completion: (Any?, MPError?) -> Unit
    ) {
        completion(null, MPError("Unable to perform operation. Please try after some time."))
    }

    private fun saveFileLog(mData: Any) {
    }
    // endregion

    fun getDummyResponseForAMP(request: MPPaymentRequestObject): HashMap<String, Any>? {
        return null
    }
}
