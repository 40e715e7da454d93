package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.getGreaterThanZero
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlin.math.roundToInt

object MPDejavooHelper {

    // Creates a Capture Request
    private fun doCodeToCreateCaptureTransaction(
        tipModel: MPTransactionObject,
        payReqObject: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        // The payment request takes its gateway and reference from the tip model before logging.
        // orgRefNum is empty when there is no parent transaction.
        payReqObject.gateway = tipModel.gtWayObject
        payReqObject.refID = tipModel.refID
        payReqObject.orgRefNum = tipModel?.parentObject?.transaction?.transactionRef ?: ""
        // Create Dejavoo Request

        var createRequest = this.createDejavooCaptureTransactRequest(tipModel, payReqObject)
        // The returned parameters pair the response log entry with this request log.
        val parameters = MPDeviceLogManager.createTransactionRequestLoging(
            payReqObject,
            createRequest.toJsonString()
        )

        commonAPIPOSTRequestwithCallback(createRequest) { response, error ->
            MPDeviceLogManager.createTransactionResponseLoging(response, parameters, null, error)

            if (error == null) {

                // Check Response Status
                if (response is Map<*, *>) {
                    val responseMap: Map<String, Any?> = response as Map<String, Any?>
                    val isTransactionApproved = this.isDejavooTransactionApproved(responseMap)
                    if (isTransactionApproved.first) {
                        // A tip adjust runs only when there is a positive pre-tip amount and the
                        // capture response carries an "rrn" string. In every other approved case
                        // the capture response is passed on unchanged, with no "TipAmount" key.
                        if (tipModel.preTipAmount.getGreaterThanZero()) {
                            if (responseMap["iposhpresponse"] is Map<*, *>) {
                                val responseObject =
                                    responseMap["iposhpresponse"] as Map<String, Any?>
                                if (responseObject["rrn"] is String) {

                                    // Create Transaction Object for tip Adjust Request
                                    val tipAmountRequestObject = MPTransactionObject()

                                    val parentObject = MPTransactionObject()
                                    val transObject =
                                        CBTransaction().getObjectFromDictonary(HashMap<String, Any>())
                                    // The tip adjust points at the captured transaction through
                                    // the rrn the capture response just returned, not the parent
                                    // transaction's own trace number.
                                    transObject.traceNumber =
                                        (responseMap["iposhpresponse"] as Map<String, Any?>)["rrn"] as String

                                    parentObject.transaction = transObject

                                    tipAmountRequestObject.parentObject = parentObject
                                    // Tip adjust amount is the pre-tip amount plus its surcharge
                                    val preTipSurcharge = tipModel.preTipSurcharge ?: 0.0
                                    // The adjust amount is the tip plus its surcharge. For
                                    // example, 5.00 + 0.20 gives 5.20. A missing surcharge counts
                                    // as 0.
                                    tipAmountRequestObject.currentAmount = tipModel.preTipAmount!! + preTipSurcharge
                                    tipAmountRequestObject.preTipSurcharge = preTipSurcharge

                                    // Transaction object Action
                                    tipAmountRequestObject.gtWayObject = tipModel.gtWayObject
                                    tipAmountRequestObject.currentAction = MPTransactionAction.TIPADD
                                    val tipAmountRequest =
                                        this.createDejavooTransactTipAdjustRequest(
                                            tipAmountRequestObject
                                        )


                                    // The tip adjust is logged against the tip model, not the
                                    // payment request.
                                    val adjustParameters = MPDeviceLogManager
                                        .createTransactionRequestLoging(
                                            tipModel,
                                            tipAmountRequest
                                        )

                                    // Now Send Tip Request And Check response
                                    commonAPIPOSTRequestwithCallback(
                                        tipAmountRequest
                                    ) { tipResponse, tipError ->
                                        MPDeviceLogManager.createTransactionResponseLoging(
                                            tipResponse,
                                            adjustParameters,
                                            null,
                                            tipError
                                        )
                                        if (tipError == null && tipResponse is Map<*, *>) {
                                            // Now get Tip Amount here
                                            if (isDejavooTransactionApproved(
                                                    tipResponse as Map<String, Any?>
                                                ).first
                                            ) {
                                                // The capture has already succeeded at this point,
                                                // so every tip branch still reports success. A copy
                                                // of the capture response is returned with a
                                                // "TipAmount" field added. HashMap copies only the
                                                // top level, so the nested map is copied with
                                                // toMutableMap before it is changed, and the
                                                // caller's response is left untouched.
                                                val originalResponse = HashMap(
                                                    response
                                                ).apply {
                                                    val iposhpresponse =
                                                        (this["iposhpresponse"] as? Map<String, Any?>)?.toMutableMap()
                                                    if (iposhpresponse != null) {
                                                        iposhpresponse["TipAmount"] =
                                                            tipModel.preTipAmount!! + preTipSurcharge
                                                        this["iposhpresponse"] = iposhpresponse
                                                    }
                                                }


                                                completion(
                                                    originalResponse,
                                                    null
                                                )
                                            } else {
                                                // The gateway declined the tip adjust, so
                                                // "TipAmount" is 0 while the capture itself stays
                                                // approved.
                                                val originalResponse = HashMap(
                                                    response
                                                ).apply {
                                                    val iposhpresponse =
                                                        (this["iposhpresponse"] as? Map<String, Any?>)?.toMutableMap()
                                                    if (iposhpresponse != null) {
                                                        iposhpresponse["TipAmount"] = 0
                                                        this["iposhpresponse"] = iposhpresponse
                                                    }
                                                }
                                                completion(
                                                    originalResponse,
                                                    null
                                                )
                                            }
                                        } else {
                                            // A transport error or a non-map tip response is
                                            // treated the same as a declined tip: 0 tip, capture
                                            // still reported.
                                            val originalResponse = HashMap(
                                                response
                                            ).apply {
                                                val iposhpresponse =
                                                    (this["iposhpresponse"] as? Map<String, Any?>)?.toMutableMap()
                                                if (iposhpresponse != null) {
                                                    iposhpresponse["TipAmount"] = 0
                                                    this["iposhpresponse"] = iposhpresponse
                                                }
                                            }
                                            completion(
                                                originalResponse,
                                                null
                                            )
                                        }
                                    }

                                } else {
                                    completion(response, null)
                                }
                            } else {
                                completion(response, null)
                            }
                        } else {
                            completion(response, null)
                        }
                    } else {
                        // The second value of the approval pair carries the gateway's own error. A
                        // generic error is used only when none was parsed.
                        if (isTransactionApproved.second != null)
                            completion(null, isTransactionApproved.second)
                        else
                            completion(null, MPError("Parsed Error Response"))
                    }
                } else
                    completion(null, MPError("Api Response Error."))

            } else {
                completion(null, error)
            }
        }
    }

    // Start Incremental Auth only for dejavoo
    fun startDejavooOnlyIncrementalAuthRequest(
        tipObject: MPTransactionObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        var transactionRequest = this.createDejavooIncrementalAuthTransactRequest(tipObject)
        val parameters =
            MPDeviceLogManager.createTransactionRequestLoging(tipObject, transactionRequest)

        // object for storing transaction request for incremental auth
        val requestObject = CBTransactionRequest().apply {
            docType = CBModelObjects.CB_DocType_TransactionRequest
            locationID = tipObject?.gtWayObject?.locationID ?: ""

            dateCreated = MPUtility.getCurrentMilliSecond()
            createdBy = MPEmployeeManager.getCurrentEmployeeID()
            requestID = MPUtility.getUniqueUuid()

            gateWay = tipObject.gateway.name
            payType = "incrementalAuth"
            transactionType = "incrementalAuth"

            orderID = tipObject?.currentOrder?.orderID ?: ""
            checkID = "incremental"

            appType = MPUtility.getAndroidAppType()
            amount = tipObject.currentAmount
            terminalID = MPTerminalManager.getTerminalID()
            progressStatus = 1
            // This gives a 14-character reference: "DL" followed by 12 random digits.
            referenceNumber = "DL".plus(MPUtility.generateRandomNumberWithDigits(12))
            this.status = 1
            deviceID = MPDeviceSettingManager.getInstalltionID()
            gatewayID = tipObject?.gtWayObject?.gatewayID ?: null

            // adding balance amount in order for incremental auth
            tipObject?.currentOrder?.checkList?.firstOrNull { it.checkID == tipObject.checkID }?.balanceAmount?.let {
                // balanceAmount is set only when the order has a check whose checkID matches.
                // Otherwise it keeps its default.
                balanceAmount = it
            }

            progressStatus = 1
        }

        // converting service request to hashmap for the request log
        MPUtility.convertToHashMap(transactionRequest)?.let { requestDictionary ->
            // saving transaction request logs and document
            createTransactionRequestLog(requestDictionary, requestObject)
            // The request document is saved before the network call, with progress status 1. It is
            // written only when the service request converts to a map.
            CouchbaseDBHelper.saveTransactionRequestDocument(requestObject)
        }

        commonAPIPOSTRequestwithCallback(transactionRequest) { response, error ->
            MPDeviceLogManager.createTransactionResponseLoging(response, parameters, null, error)

            if (error == null) {

                // Check Response Status
                if (response is Map<*, *>) {

                    val responseMap: Map<String, Any?> = response as Map<String, Any?>
                    val isTransactionApproved = this.isDejavooTransactionApproved(responseMap)
                    // Approved incremental auth responses are passed through unchanged.
                    if (isTransactionApproved.first)
                        completion(response, null)
                    else {
                        if (isTransactionApproved.second != null)
                            completion(null, isTransactionApproved.second)
                        else
                            completion(null, MPError("Parsed Error Response"))
                    }

                } else
                    completion(null, MPError("Api Response Error."))

            } else
                completion(null, error)
        }
    }

    // Creates a Dejavoo Request for capture the transaction
    private fun createDejavooCaptureTransactRequest(
        model: MPTransactionObject,
        payReq: MPPaymentRequestObject
    ): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val requestParamters: MutableMap<String, Any?> = HashMap()
        val gatewayObject = model.gtWayObject

        // A null gateway, or an empty apiURL below, returns a request with no URL, parameters or
        // headers.
        if (gatewayObject != null) {
            var apiURL = gatewayObject.apiURL ?: ""
            if (apiURL.isEmpty()) {
                return serviceRequest
            }

            // Append Slash and Create url
            apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiURL)
            val serialNumber = gatewayObject.serialNumber ?: ""
            // The base URL gets "api/v2" after its trailing slash, and "iposTransact" is the path.
            serviceRequest.serviceURl = apiURL + "api/v2"
            serviceRequest.pathUrl = "iposTransact"


            // The capture amount is the paid amount without the pre-tip and its surcharge, which
            // go in a separate tip adjust. For example, 54.00 paid minus a 5.00 tip minus 0.20 tip
            // surcharge gives 48.80. With hideCashCardPrompt 2 and credit surcharge on, a 1.50
            // surcharge also comes off, giving 47.30.
            var currentAmount =
                model.parentObject?.transaction?.paidAmount ?: 0.0
            currentAmount -= model.preTipAmount ?: 0.0
            currentAmount -= model.preTipSurcharge ?: 0.0

            if (gatewayObject.hideCashCardPrompt == 2 && MPCommonFunctions.enableCreditSurcharge == 1) {
                currentAmount -= payReq.surChargeAmount ?: 0.0
            }

            // A new 20-character reference id is generated for every request built.
            val merchantAuthentication = mapOf(
                "merchantId" to serialNumber,
                "transactionReferenceId" to MPUtility.getRandomString(20)
            )
            requestParamters["merchantAuthentication"] = merchantAuthentication

            val transactionRequest = mapOf(
                "transactionType" to 6,// 6 for capture transaction
                "amount" to (currentAmount.roundTo2Decimal() * 100).roundToInt(),
                "rrn" to (model.parentObject?.transaction?.traceNumber ?: ""),
                "applySteamSettingTipFeeTax" to (if (model?.currentOrder != null) {
                    val checkInfo =
                        MPAddOrderManager.getCheckFromOrder(model.currentOrder, model.checkID)

                    // This is "false" only when the check is found and has removeSurcharge 1. It
                    // is "true" when there is no order or no matching check.
                    if (checkInfo?.removeSurcharge == 1) "false" else "true"

                } else
                    "true")
            )
            requestParamters["transactionRequest"] = transactionRequest


            serviceRequest.requestParams = requestParamters

            val tk = gatewayObject.apiSecretKey ?: ""
            // The timeout falls back to 60 when the gateway sets none.
            serviceRequest.timeoutInterval = gatewayObject.requestTimeOut ?: 60

            val headers: MutableMap<String, String> = HashMap()
            headers["token"] = tk
            headers["Accept"] = "application/json"

            serviceRequest.requestHeaders = headers
        }

        return serviceRequest
    }

    // Use this method for Incremental Authorization Only
    private fun createDejavooIncrementalAuthTransactRequest(model: MPTransactionObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val requestParamters: MutableMap<String, Any?> = HashMap()
        val gatewayObject = model.gtWayObject

        if (gatewayObject != null) {
            var apiURL = gatewayObject.apiURL ?: ""
            if (apiURL.isEmpty()) {
                return serviceRequest
            }

            // Append Slash and Create url
            apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiURL)
            val serialNumber = gatewayObject.serialNumber ?: ""
            serviceRequest.serviceURl = apiURL + "api/v2"
            serviceRequest.pathUrl = "iposTransact"

            // The incremental amount starts from currentAmount rather than the parent's paid
            // amount, and it removes preSurcharge instead of the payment request surcharge. For
            // example, 60.00 - 5.00 - 0.20 - 1.50 = 53.30, sent as 5330.
            var currentAmount = model.currentAmount - (model.preTipAmount ?: 0.0)
            currentAmount -= model.preTipSurcharge ?: 0.0

            if (gatewayObject.hideCashCardPrompt == 2 && MPCommonFunctions.enableCreditSurcharge == 1) {
                currentAmount -= model.preSurcharge ?: 0.0
            }

            val merchantAuthentication = mapOf(
                "merchantId" to serialNumber,
                "transactionReferenceId" to MPUtility.getRandomString(20)
            )
            requestParamters["merchantAuthentication"] = merchantAuthentication

            val transactionRequest = mapOf(
                "transactionType" to 8,// 8 for incremental authorization
                "amount" to (currentAmount.roundTo2Decimal() * 100).roundToInt(),
                "rrn" to (model.parentObject?.transaction?.traceNumber ?: ""),
                "applySteamSettingTipFeeTax" to (if (model?.currentOrder != null) {
                    val checkInfo =
                        MPAddOrderManager.getCheckFromOrder(model.currentOrder, model.checkID)

                    if (checkInfo?.removeSurcharge == 1) "false" else "true"

                } else
                    "true")
            )
            requestParamters["transactionRequest"] = transactionRequest


            serviceRequest.requestParams = requestParamters

            // Unlike the capture request, a missing secret key leaves the token header null
            // instead of empty, which is why the header map allows nulls.
            val tk = gatewayObject.apiSecretKey
            serviceRequest.timeoutInterval = gatewayObject.requestTimeOut ?: 60

            val headers: MutableMap<String, String?> = HashMap()
            headers["token"] = tk
            headers["Accept"] = "application/json"

            serviceRequest.requestHeaders = headers
        }

        return serviceRequest
    }

}
