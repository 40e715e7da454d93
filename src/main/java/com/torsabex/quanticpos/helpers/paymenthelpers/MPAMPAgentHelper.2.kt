package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPCCGatewayTerminalType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext

class MPAMPAgentHelper {

    /// This class provides functions to create MPServiceRequest object to run
    /// terminal different request like batch, pre-auth, capture, refund etc

    companion object {
        private val threadPoolPax: ExecutorCoroutineDispatcher = newFixedThreadPoolContext(100, "threadPoolPax")
    }

    fun createAMPLastBatchDetail(gtWay: CBPaymentGateway? = null) : MPServiceRequest {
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

            val bodyData = hashMapOf(
                "cmdType" to "LastSettlementReport",
                "TerminalId" to it.serialNumber,
                "ReqPayload" to reqPayload)

            val headers = hashMapOf("Content-Type" to "application/json")
            request.requestHeaders = headers
            request.requestParams = bodyData

        }
        return request
    }

    private fun createAMPAllBatchDetail(gtWay: CBPaymentGateway? = null) : MPServiceRequest {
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

            val bodyData = hashMapOf(
                "cmdType" to "BatchTerminalDetail",
                "TerminalId" to it.serialNumber,
                "ReqPayload" to reqPayload)

            val headers = hashMapOf("Content-Type" to "application/json")
            request.requestHeaders = headers
            request.requestParams = bodyData

        }
        return request
    }

    private fun createAMPAllOpenPreAuthDetail(gtWay: CBPaymentGateway? = null) : MPServiceRequest {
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

            val bodyData = hashMapOf(
                "cmdType" to "OpenPreAuthReport",
                "TerminalId" to it.serialNumber,
                "ReqPayload" to reqPayload)

            val headers = hashMapOf("Content-Type" to "application/json")
            request.requestHeaders = headers
            request.requestParams = bodyData

        }
        return request
    }

    // returns Pre Auth Service Request
    fun createAMPPreAuthRequest(request : MPPaymentRequestObject) : MPServiceRequest {
        val serviceRequest = MPServiceRequest()

        val gateway = MPPaymentGatewayManager.getCurrentGatewayByType(
            MPPaymentGatewayType.CREDIT)

        gateway?.let {

            val isAutoPrintEnable = if (it.readerPrinter == 1) "true" else "false"

            var uuid = request.refID
            if (uuid.isEmpty()) {
                uuid = MPUtility.getUniqueUuid()
            }

            serviceRequest.userDefinedData = uuid

            val amountStr = request.amount.roundTo2Decimal().toString()

            // create url with Pax IP
            var urlPAX = "http://" + it.ccTerminalIP + ":22222"

            val baseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(urlPAX)

            serviceRequest.serviceURl = baseUrl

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

                val tokenData = hashMapOf(
                    "TokenData" to request.token,
                    "CardBrand" to request.cardType,
                    "ExpDate" to request.expDate)

                val additionalToken = hashMapOf("Token" to tokenData)
                reqPayload.put("AdditionalData", additionalToken)
            }

            val bodyData = hashMapOf(
                "cmdType" to auth,
                "TerminalId" to it.serialNumber,
                "ReqPayload" to reqPayload)

            val headers = hashMapOf("Content-Type" to "application/json")
            serviceRequest.requestHeaders = headers
            serviceRequest.requestParams = bodyData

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

        val request = MPPaymentRequestObject()
        request.gateway = tipModel.gtWayObject
        request.refID = tipModel.refID

        if (request.gateway?.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue) {

            CoroutineScope(threadPoolPax).launch {
                runWlanCaptureTransaction(tipModel, request, completion)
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
                runUsbCaptureTransaction(captureRequest, deviceLogs, completion)
            }
        }
        else {
            QMessage.showToast(localizedString(R.string.ccterminal_model_not_supported_in_payment_gatewat))
        }
    }

    fun createAMPCaptureRequest(request: MPTransactionObject) : MPServiceRequest {

        val serviceRequest = MPServiceRequest()

        val gateway = request.gtWayObject

        gateway?.let {
            val isAutoPrintEnable = if (it.readerPrinter == 1) "true" else "false"
            val aprrovalCode = request.parentObject?.transaction?.transactionRef ?: ""

            val uuid = MPUtility.getUniqueUuid()
            serviceRequest.userDefinedData = uuid

            val paidAmount = request.parentObject?.transaction?.paidAmount ?: 0.0
            val amountStr = paidAmount.roundTo2Decimal().toString()
            serviceRequest.timeoutInterval = 100L

            // create pax url
            var urlPAX = "http://" + it.ccTerminalIP + ":22222"
            val baseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(urlPAX)
            serviceRequest.timeoutInterval = 100L
            serviceRequest.serviceURl = baseUrl

            val headers = hashMapOf("Content-Type" to "application/json")

            val reqPayload = hashMapOf(
                "AutoPrint" to isAutoPrintEnable,
                "UserDefinedEchoData" to uuid,
                "BaseAmount" to amountStr,
                "CompletionNumber" to aprrovalCode,
                "CompletionType" to "REFERENCE_NUMBER")

            val bodyData = hashMapOf(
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
        request.gateway = model.gtWayObject
        request.refID = model.refID

        if (request.gateway?.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue) {
            CoroutineScope(threadPoolPax).launch {
                runWlanRefundTransaction(model, request, completion)
            }
        }
        else if (request.gateway?.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {
            val refundRequest = MPAMPSerialHelper.createAMPUSBRefundRequest(model)

            val jsonRequest = toJsonString((refundRequest))
            val deviceLogs = MPDeviceLogManager.createTransactionRequestLoging(
                request,
                jsonRequest)

            request.refID = refundRequest.userDefinedData
            CoroutineScope(threadPoolPax).launch {
                runUsbRefundTransaction(refundRequest, deviceLogs, request, completion)
            }
        }
    }

    // creates AMP refund request for card
    fun createAMPRefundRequest(request: MPTransactionObject) : MPServiceRequest {

        var gateway = request.gtWayObject
        if (gateway  == null) {
            gateway = MPPaymentGatewayManager.getCurrentGatewayByType(
                MPPaymentGatewayType.CREDIT)
        }

        val serviceRequest = MPServiceRequest()

        gateway?.let {
            val isAutoPrintEnable = if (it.readerPrinter == 1) "true" else "false"

            val uuid = MPUtility.getUniqueUuid()
            serviceRequest.userDefinedData = uuid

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
                val tokenData = hashMapOf(
                    "TokenData" to token,
                    "CardBrand" to cardType,
                    "ExpDate" to expDate)

                val additionalToken = hashMapOf("Token" to tokenData)
                reqPayload.put("AdditionalData", additionalToken)
            }

            val responseTransType = request.parentObject?.transactionDetail?.responseTransType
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

            val headers = hashMapOf("Content-Type" to "application/json")

            val bodyData = hashMapOf(
                "cmdType" to auth,
                "TerminalId" to it.serialNumber,
                "ReqPayload" to reqPayload)

            serviceRequest.requestHeaders = headers
            serviceRequest.requestParams = bodyData

        }
        return serviceRequest
    }

}
