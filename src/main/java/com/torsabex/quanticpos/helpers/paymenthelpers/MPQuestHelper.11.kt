package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.getAmountDoubleDigitDecimal
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPBatchCloseManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch

object MPQuestHelper {

    /**
     * This must be initialized before any method that launches on it, or the launch throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var threadPool : ExecutorCoroutineDispatcher


    private fun doCodeToCreateCaptureTransaction(tipModel: MPTransactionObject, payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit) {
        // The gateway and refID are copied onto the payment request before the capture is
        // launched.
        payReqObject.gateway = tipModel.gtWayObject
        payReqObject.refID = tipModel.refID
        // The scope is not kept, so nothing here cancels the launched work.
        CoroutineScope(threadPool).launch {
            captureTransactionCoroutine(tipModel, payReqObject, completion)
        }
    }

    private fun createQuestCaptureRequest(request: MPTransactionObject, newPayReqObject: MPPaymentRequestObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        // Without a gateway the request comes back with no URL, params or headers.
        val gtWayObject = request.gtWayObject ?: return serviceRequest
        var url = MPCommonFunctions.appendBaseURLSlashIfNotExist(gtWayObject.gateWayURL)
        url += "rest/v2/transactions"
        url = MPCommonFunctions.appendBaseURLSlashIfNotExist(url)
        // Captures the base amount without the pre-tip and its surcharge, which are sent
        // separately as tip-amount. For example, 25.00 - (3.00 + 0.10) = 21.90.
        val amount = newPayReqObject.amount - ((request.preTipAmount ?: 0.0) + (request.preTipSurcharge ?: 0.0))
        val amountStr = getAmountDoubleDigitDecimal(roundTo2Decimal(amount))
        val transactionObj = HashMap<String, Any>()
        transactionObj["type"] = "capture"
        transactionObj["amount"] = amountStr
        // With no parent transaction reference the capture is sent with an empty id.
        val transID = request.parentObject?.transaction?.transactionRef ?: ""
        transactionObj["id"] = transID

        transactionObj["software-type"] = getSoftwareType()
        // The condition reads the new payment request, but the sent value combines the stored
        // transaction's pre-tip and pre-tip surcharge.
        if (!newPayReqObject.preTipAmount.isNilOrZero) {
            transactionObj["tip-amount"] = getAmountDoubleDigitDecimal(roundTo2Decimal((request.preTipAmount ?: 0.0) + (request.preTipSurcharge ?: 0.0)))
        }
        // A service fee is added only when processor surcharging is on and the gateway's reward
        // object has status 1. AMT sends the flat value, PCT sends a computed fee, and any other
        // type sends none.
        if (MPCommonFunctions.enableSurchargeOnProcessor == 1 && gtWayObject.rewardObject?.status == 1) {
            var totalAmountWithPercentage = 0.0
            if (gtWayObject.rewardObject?.valueType?.toUpper() == "AMT") {
                totalAmountWithPercentage = roundTo2Decimal(gtWayObject.rewardObject?.value ?: 0.0)
            } else if (gtWayObject.rewardObject?.valueType?.toUpper() == "PCT") {
                // The percentage applies to the base amount and to the pre-tip separately, and
                // each part is rounded before adding. For example, with 3 percent: 21.90 gives
                // 0.657, rounded to 0.66, and 3.00 gives 0.09, so the fee is 0.75. The pre-tip
                // surcharge carries no fee.
                var deductFeeAmt = roundTo2Decimal(amount * (gtWayObject.rewardObject?.value ?: 0.0) / 100)
                val preTipFee = roundTo2Decimal((request.preTipAmount ?: 0.0) * (gtWayObject.rewardObject?.value ?: 0.0) / 100)
                deductFeeAmt += preTipFee
                totalAmountWithPercentage = deductFeeAmt
            }
            // A zero or negative fee leaves the service-fee key out entirely.
            if (totalAmountWithPercentage > 0.0) {
                transactionObj["service-fee"] = getAmountDoubleDigitDecimal(roundTo2Decimal(totalAmountWithPercentage))
            }
        }

        transactionObj["software-type-version"] = MPDeviceSettingManager.getBuildVersionName()

        serviceRequest.serviceURl = url
        serviceRequest.requestParams = transactionObj
        serviceRequest.amountStr = amountStr
        serviceRequest.timeoutInterval = gtWayObject.requestTimeOut ?: 60
        serviceRequest.requestHeaders = hashMapOf("Content-Type" to "application/json",
                "Accept" to "application/json",
                "api-key" to gtWayObject.apiPublicKey)

        return serviceRequest
    }

    fun sendQuestBatchCloseRequest(callback: (Any?, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch {
            sendQuestBatchCloseRequestCoroutine(callback)
        }
    }

    private fun getBatchCloseRequest(): MPServiceRequest {
        val mServiceRequest = MPServiceRequest()
        // This uses the current CREDIT gateway, while getBatchDetailRequest looks one up by ID.
        val gatWayObject = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (gatWayObject != null) {
            var endPoint = MPCommonFunctions.appendBaseURLSlashIfNotExist(gatWayObject.gateWayURL)
            endPoint += "rest/v2/batches/"
            mServiceRequest.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(endPoint)
            mServiceRequest.timeoutInterval = gatWayObject.requestTimeOut ?: 60
            mServiceRequest.requestHeaders = hashMapOf("api-key" to gatWayObject.apiPublicKey,
                    "Accept" to "application/json")
        }
        return mServiceRequest
    }

    private fun getSingleTransactionRequest(payReqObject: MPPaymentRequestObject, id: String, invoiceID: String): MPServiceRequest {
        val mServiceRequest = MPServiceRequest()

        val gateWay = payReqObject.gateway
        if (gateWay != null) {
            var endPoint = MPCommonFunctions.appendBaseURLSlashIfNotExist(gateWay.gateWayURL)
            endPoint += "rest/v2/transactions"
            val params = HashMap<String, Any>()

            // An invoice lookup takes precedence over an id lookup. When both are empty the query
            // has no params.
            if (invoiceID.isNotEmpty()) {
                params["invoice"] = invoiceID
            } else if (id.isNotEmpty()) {
                params["id"] = id
            }

            mServiceRequest.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(endPoint)
            mServiceRequest.requestParams = params
            mServiceRequest.timeoutInterval = gateWay.requestTimeOut ?: 60
            mServiceRequest.requestHeaders = hashMapOf("api-key" to gateWay.apiPublicKey,
                    "Accept" to "application/json")
        }

        return mServiceRequest
    }

    fun sendQuestBatchDetailRequest(request: MPServiceRequest, callback: (Any?, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch {
            getBatchDetailRequestCoroutine(request, callback)
        }
    }

    // Reports true unless the gateway still has an open batch with the given ID.
    private fun checkBatchClosedOrNot(batchID: String, gatewayID: String, callback: (Boolean) -> Unit) {
        val request = getBatchDetailRequest(gatewayID)
        // This check runs in the background, so no loader is shown.
        request.showLoader = false
        sendQuestBatchDetailRequest(request) { resp, error ->
            var success = error?.errorCode == "404"
            val respMap = resp as? Map<*, *>
            val batchMap = respMap?.get("batch") as? Map<*, *>
            if (batchMap != null) {
                val batchNumber = (batchMap["id"] as? String)?.toLongOrNull()
                val cbatchNumber = batchID.toLongOrNull()
                val isOpen = (batchMap["status"] as? String) == "OPEN"
                // IDs are compared as numbers, so "007" matches "7". An ID that does not parse
                // counts as closed.
                success = !isOpen || batchNumber == null || cbatchNumber == null || batchNumber != cbatchNumber
            }
            if (success) {
                callback(true)
            } else {
                callback(false)
            }
        }
    }

    fun getBatchDetailRequest(gatewayID: String): MPServiceRequest {
        val mServiceRequest = MPServiceRequest()
        val gatWayObject = MPPaymentGatewayManager.getGatewayByID(gatewayID)
        if (gatWayObject != null) {
            var endPoint = MPCommonFunctions.appendBaseURLSlashIfNotExist(gatWayObject.gateWayURL)
            endPoint += "rest/v2/batches/"
            mServiceRequest.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(endPoint)
            mServiceRequest.timeoutInterval = gatWayObject.requestTimeOut ?: 60
            mServiceRequest.requestHeaders = hashMapOf("api-key" to gatWayObject.apiPublicKey,
                    "Accept" to "application/json")
        }
        return mServiceRequest
    }

    fun parseQuestBatchResponse(resp: Map<String, Any>): MPBatchReportDM {
        val batchReportModel = MPBatchReportDM()
        // The close time is when the response is parsed, not a time reported by the gateway.
        batchReportModel.batchCloseTime = MPUtility.getCurrentMilliSecond()

        val enqTransObj = MPBatchCloseManager.MPBatchEnqTransDM()

        val batchDic = resp["batch"] as? Map<*, *>
        if (batchDic != null) {
            val creditTotal = fromAnyToDouble(batchDic["sales-total"])
            if (creditTotal != null) {
                enqTransObj.transAmount = creditTotal
                batchReportModel.chargeTotal = creditTotal
            }

            val totalDeposit = fromAnyToDouble(batchDic["net-amount"])
            if (totalDeposit != null) {
                batchReportModel.totalNetDeposit = totalDeposit
            }

            // A missing id becomes the string "null".
            batchReportModel.batchNum = batchDic["id"].toString()

            val creditCount = fromAnyToInt(batchDic["total-count"])
            if (creditCount != null) {
                batchReportModel.creditCount = creditCount
                // total-count fills both the credit count and the purchase count.
                batchReportModel.creditPurchaseCount = creditCount
            }

            val refundTotal = fromAnyToDouble(batchDic["refund-total"])
            if (refundTotal != null) {
                batchReportModel.refundTotal = refundTotal
            }

            val refundCount = fromAnyToInt(batchDic["refund-count"])
            if (refundCount != null) {
                batchReportModel.refundCount = refundCount
            }

            val mid = batchDic["merchant-id"] as? String
            if (mid != null) {
                batchReportModel.mid = mid
            }

            // success is set only when a batch object is present. Fields missing from it keep the
            // model's defaults.
            batchReportModel.success = true
        }

        return batchReportModel
    }

    private fun getTransactionByID(payReqObject: MPPaymentRequestObject, refID: String, completion: (Any?, MPError?, HashMap<String, Any>?) -> Unit) {
        // An empty refID completes at once with all nulls, on the caller's thread, and sends no
        // request.
        if (refID.isEmpty()) {
            completion(null, null, null)
            return
        }
        CoroutineScope(threadPool).launch {
            getTransactionByIDCoroutine(payReqObject, refID, completion)
        }
    }

    private fun getSoftwareType(): String {
        return "Mirefen"
    }

    private fun getSoftwareVersion(): String {
        return "1"
    }

    private fun saveFileLog(mData: Any?) {
    }

}
