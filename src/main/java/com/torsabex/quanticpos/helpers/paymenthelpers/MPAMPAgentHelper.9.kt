package com.torsabex.quanticpos.helpers.paymenthelpers

import android.graphics.Bitmap
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Builds the AMP tip-adjust and image-print service requests and runs image printing on a background pool.
class MPAMPAgentHelper {
    internal fun createAMPTipAdjustRequest(request: MPTransactionObject): MPServiceRequest {

        val serviceRequest = MPServiceRequest()
        // With no gateway object the request goes back empty, with no URL or params.
        val gateWayInfo = request.gtWayObject ?: return serviceRequest
        // Only readerPrinter == 1 turns AutoPrint on; any other value sends "false".
        val autoPrint = if (gateWayInfo.readerPrinter == 1) "true" else "false"
        // Null tip or surcharge counts as 0.0, so 2.50 tip plus 0.75 surcharge sends BaseAmount
        // "3.25".
        val amountToBeAdjusted =
            (request.preTipAmount ?: 0.0).plus(request.preSurcharge ?: 0.0).roundTo2Decimal()
                .toString()
        // A missing invoice number is sent as an empty AdjustNumber.
        val invoiceNumber = request.parentObject?.transactionDetail?.invoiceNumber ?: ""
        // The same id is set as userDefinedData and as UserDefinedEchoData in the payload.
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

        serviceRequest.requestParams = hashMapOf(
            "EndPoint" to "TRANSACTION",
            "cmdType" to "TransactionAdjust",
            "TerminalId" to gateWayInfo.serialNumber,
            "ReqPayload" to reqPayload
        )
        return serviceRequest
    }

    companion object {
        /**
         * Must be assigned before doCodeToPrintImage runs; reading it unassigned throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var threadPoolPax: ExecutorCoroutineDispatcher
    }

    /**
     * Every branch sets isAPICalledSuccessfully to true, including a null response, so completion
     * runs after one request whatever the host returns.
     */
    fun doCodeToPrintImage(bitmap: Bitmap, completion: () -> Unit) {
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
    internal fun createAMPPrintRequest(bitmap: Bitmap): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        // Uses the current CREDIT gateway, not a caller-supplied one; with none, an empty request
        // is returned.
        val getGTWInfo = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT) ?: return serviceRequest

        var bitMap = bitmap
        // Quality 30 of 100 keeps the base64 PrintData smaller.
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

        serviceRequest.requestHeaders = hashMapOf(
            "Content-Type" to "application/json"
        )

        serviceRequest.requestParams = hashMapOf(
            "cmdType" to "PrintImage",
            "TerminalId" to getGTWInfo.serialNumber,
            "ReqPayload" to reqPayload
        )
        return serviceRequest
    }
}
