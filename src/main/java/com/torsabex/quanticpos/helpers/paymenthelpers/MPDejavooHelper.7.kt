package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.removeAllSpaces
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.helpers.paymenthelpers.dejavoo.p17.MPP17PaymentHandler
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import java.util.Locale

/**
 * Dejavoo terminal helper that coordinates the payment flows of the supported readers.
 */
object MPDejavooHelper {

    /**
     * Performs a Dejavoo sale or pre-auth. Tap on phone, P18 and P17 USB readers use their own flows;
     * the others go through the local report and the Dejavoo API, with retry prompts, partial
     * reversals and timeout checks.
     */
    fun doCodeToCreatePreAuth(
        payReqObject: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        // A missing gateway or model compares as false, so such requests go on to the model checks
        // below.
        val isTapOnPhone = payReqObject.gateway?.ccTerminalModel.equals("tapOnPhone", ignoreCase = true)

        if (isTapOnPhone && !payReqObject.isFromResale) {
            // Tap & Pay on Phone
            val tapOnPhoneFeature = tapAndPayFeature()
            tapOnPhoneFeature.performTransaction(payReqObject, completion)
        } else {
            val modal = payReqObject.gateway?.ccTerminalModel?.toUpper()

            // P18 SDK Flow
            if (modal == "P18" && !payReqObject.isFromResale) {
                doCodeToCreateSDKPreAuth(payReqObject, completion)
            // P17 USB Flow
            } else if (payReqObject.gateway?.ccTerminalModel.equals("P17", ignoreCase = true) &&
                payReqObject.gateway?.networkType.equals("USB", ignoreCase = true) &&
                !payReqObject.isFromResale) {
                // The P17 handler is given the local report step to run with its own request and
                // callback.
                MPP17PaymentHandler.start(payReqObject, completion) { request, callback ->
                    this.startLocalReportForpayment(request, callback)
                }
            } else {
                // Local report first, then the Dejavoo API request
                startLocalReportForpayment(payReqObject) { responseObj, error ->
                    if (responseObj != null && error == null && responseObj is Map<*, *>) {
                        completion(responseObj, null)
                        QMessage.hideLoader()
                        MPCDSManager.hideInternalCDSLoader()
                    } else if (!error?.errorCode.isNullOrEmpty() && error?.errorCode != "2009" && error?.errorCode != "1001") {
                        QMessage.hideLoader()
                        MPCDSManager.showInternalCDSLoader(message = error?.displayMessage ?: "")
                        showRetryPrompt(error?.displayMessage ?: "") { isRetry ->
                            if (isRetry) {
                                // Each retry reruns the whole flow with the same payReqObject and
                                // completion, including the local report and a new request
                                // document.
                                doCodeToCreatePreAuth(payReqObject, completion)
                            } else {
                                MPCDSManager.hideInternalCDSLoader()
                                completion(null, error)
                            }
                        }
                    } else {
                        // Valid transaction initiation
                        var currentTransactionRequest: CBTransactionRequest? = null

                        // The transaction request document is built only when every identifier is
                        // present or the request initializes a tab. Otherwise
                        // currentTransactionRequest stays null, and every later log, status change
                        // and save in this method is skipped.
                        if ((payReqObject.orderID.isNotEmpty() && payReqObject.checkID.isNotEmpty() &&
                                payReqObject.transType.isNotEmpty() && payReqObject.locationID.isNotEmpty() &&
                                !payReqObject.gateway?.name.isNullOrEmpty() && payReqObject.payType.isNotEmpty()) ||
                            payReqObject.isTabInitializeRequest) {

                            val refNumber = MPUtility.getUniqueUuid()
                            currentTransactionRequest = CBTransactionRequest().getObjectFromDictonary(emptyMap()).apply {

                                locationID = payReqObject.locationID
                                gateWay = payReqObject.gateway?.name ?: ""
                                payType = payReqObject.payType
                                orderID = payReqObject.orderID
                                checkID = payReqObject.checkID
                                referenceNumber = refNumber
                                appType = MPUtility.androidAppType
                                // The gateway request records only the base charge. Charity
                                // round-up and surcharge are subtracted from the full amount and
                                // kept in their own fields. For example, 25.00 with a 0.40
                                // round-up and a 0.60 surcharge gives 24.00. A missing charity
                                // value counts as zero.
                                amount = ((payReqObject.amount - (payReqObject.charityRoundUp ?: 0.0)) - (payReqObject.charitySurcharge ?: 0.0)).roundTo2Decimal()
                                charityRoundUp = payReqObject.charityRoundUp
                                charitySurcharge = payReqObject.charitySurcharge
                                gatewayID = payReqObject.gateway?.gatewayID
                                terminalID = MPTerminalManager.getTerminalObject()?.terminalID
                                deviceID = MPDeviceSettingManager.getInstalltionID()
                                // This writes the new reference back onto the request object, so
                                // each retry replaces refID with a fresh value alongside a fresh
                                // request document.
                                payReqObject.refID = refNumber
                                balanceAmount = this@MPDejavooHelper.getCheckBalance(payReqObject.order, payReqObject.checkID)
                                docType = CBModelObjects.CB_DocType_TransactionRequest
                                dateCreated = MPUtility.getCurrentMilliSecond()
                                createdBy = MPEmployeeManager.getCurrentEmployeeID()
                                requestID = MPUtility.getUniqueUuid()
                                progressStatus = 1
                                status = 1
                                // The stored transactionType uses "pay" for a sale, while
                                // transType below uses "sale".
                                transactionType = if (payReqObject.isTabInitializeRequest) "auth" else "pay"
                            }
                        }

                        // transType is overwritten only after the check above, so the first
                        // attempt is judged on the caller's value. Retries of the same
                        // payReqObject always see "auth" or "sale" here.
                        payReqObject.transType = if (payReqObject.isTabInitializeRequest) "auth" else "sale"
                        currentTransactionRequest?.let { MPPaymentManager.createTransactionRequestDocument(it) }

                        // Generate Dejavoo request
                        var params = createDejavooPaymentRequest(payReqObject)

                        // Resale replaces the sale request with a transact request before it is
                        // logged and sent.
                        if (payReqObject.isFromResale) {
                            // Use the transact request for resale
                            params = createDejavooTransactPaymentRequest(payReqObject)
                        }

                        // Log the request
                        if (currentTransactionRequest != null) {
                            // The request log and the save happen only if params convert to a
                            // HashMap.
                            MPUtility.convertToHashMap(params)?.let { requestObj ->
                                createTransactionRequestLog(requestObj, currentTransactionRequest)
                                CouchbaseDBHelper.saveTransactionRequestDocument(currentTransactionRequest)
                            }
                        }

                        // Device logging
                        val deviceLogs = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, params)

                        // Show loader and call Dejavoo API
                        if (!payReqObject.isFromResale) {
                            QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
                        } else {
                            QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
                        }

                        MPCDSManager.showInternalCDSLoader("Please follow instructions on the reader")

                        commonAPIPOSTRequestwithCallback(params) { responseObj, error ->
                            MPDeviceLogManager.createTransactionResponseLoging(responseObj, deviceLogs, error = error)

                            if (error == null) {
                                if (responseObj is Map<*, *>) {
                                    val hasCharityRoundUp = (payReqObject.charityRoundUp ?: 0.0) > 0.0
                                    // A positive charity round-up is passed to the approval check
                                    // as isAnyTipSurcharge.
                                    val (status, errorObj) = isDejavooTransactionApproved(responseObj, isAnyTipSurcharge = hasCharityRoundUp)

                                    if (status) {
                                        // Successful transaction
                                        currentTransactionRequest?.let { transRequest ->
                                            transRequest.progressStatus = 2
                                            // The response is copied into a HashMap for the log,
                                            // and progressStatus 2 is set before the save.
                                            this.createTransactionResponseLog(HashMap(responseObj), transRequest, getParsedMessage(responseObj))
                                            CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                                        }

                                        // Handle resale tip adjustment
                                        if (payReqObject.isFromResale && (payReqObject.preTipAmount ?: 0.0) > 0.0) {
                                            val refID = (responseObj["iposhpresponse"] as? Map<*, *>)?.get("rrn") as? String
                                            if (refID != null) {
                                                val currentAmount = payReqObject.preTipAmount!!
                                                // refID is non-null only when iposhpresponse is a
                                                // map holding a String rrn, so these casts match
                                                // what the check above found.
                                                val refNumber = (responseObj["iposhpresponse"] as Map<*, *>)["rrn"] as String
                                                val requestObj = MPTransactionObject().also { transRequest ->
                                                    val transObj = MPTransactionObject().also { temp ->
                                                        temp.transaction = CBTransaction().getObjectFromDictonary(emptyMap()).apply {
                                                            this.traceNumber = refNumber
                                                        }
                                                    }
                                                    transRequest.parentObject = transObj
                                                    // The tip adjust sends the pre-tip plus the tip
                                                    // surcharge. For example, 5.00 and 0.15 send 5.15,
                                                    // and the same total is written as TipAmount on
                                                    // approval.
                                                    transRequest.currentAmount = currentAmount + (payReqObject.tipSurCharge ?: 0.0)
                                                    transRequest.preTipSurcharge = payReqObject.tipSurCharge ?: 0.0
                                                    transRequest.gtWayObject = payReqObject.gateway
                                                    transRequest.currentAction = MPTransactionAction.TIPADD
                                                }
                                                val finalParams = createDejavooTransactTipAdjustRequest(requestObj)
                                                val deviceLogs2 = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, finalParams)
                                                commonAPIPOSTRequestwithCallback(finalParams) { responseObj2, error2 ->
                                                    MPDeviceLogManager.createTransactionResponseLoging(responseObj2, deviceLogs2, error = error2)
                                                    // A failed or declined tip adjust still completes
                                                    // with the approved sale and no error; only
                                                    // TipAmount drops to 0.
                                                    if (error2 == null && responseObj2 != null && responseObj2 is Map<*, *> && isDejavooTransactionApproved(responseObj2).first) {
                                                        val transObj = HashMap(responseObj)
                                                        var response = (transObj["iposhpresponse"] as? Map<*, *>)?.toMutableMap()
                                                        response?.set("TipAmount", currentAmount + (payReqObject.tipSurCharge ?: 0.0))
                                                        if (response != null) {
                                                            transObj["iposhpresponse"] = response
                                                        }
                                                        completion(transObj, null)
                                                    } else {
                                                        val transObj = HashMap(responseObj)
                                                        var response = (transObj["iposhpresponse"] as? Map<*, *>)?.toMutableMap()
                                                        response?.set("TipAmount", 0)
                                                        if (response != null) {
                                                            transObj["iposhpresponse"] = response
                                                        }
                                                        completion(transObj, null)
                                                    }
                                                    QMessage.hideLoader()
                                                }
                                                // Returning here keeps the resale branch below from
                                                // calling completion a second time for the same
                                                // sale.
                                                return@commonAPIPOSTRequestwithCallback
                                            }
                                        }

                                        // A resale with a pre-tip reaches this point only when no
                                        // rrn came back, so the tip could not be adjusted.
                                        if (payReqObject.isFromResale) {
                                            if ((payReqObject.preTipAmount ?: 0.0) > 0.0) {
                                                // No reference number for the tip adjustment: tip reported as zero
                                                val transObj = responseObj.toMutableMap()
                                                var response = (transObj["iposhpresponse"] as? Map<*, *>)?.toMutableMap()
                                                response?.set("TipAmount", 0)
                                                if (response != null) {
                                                    transObj["iposhpresponse"] = response
                                                }
                                                completion(transObj, null)
                                                MPCDSManager.hideInternalCDSLoader()
                                                QMessage.hideLoader()
                                            } else {
                                                completion(responseObj, null)
                                                MPCDSManager.hideInternalCDSLoader()
                                                QMessage.hideLoader()
                                            }
                                        } else {
                                            completion(responseObj, null)
                                            MPCDSManager.hideInternalCDSLoader()
                                            QMessage.hideLoader()
                                        }
                                    } else if (errorObj?.errorCode == "1110") {
                                        // Partial reversal needed
                                        currentTransactionRequest?.let { transRequest ->
                                            this.createTransactionResponseLog(responseObj, transRequest, getParsedMessage(responseObj))
                                            // The partial response is logged and saved with
                                            // progressStatus 2 before the reversal starts, so the
                                            // document holds it even if the reversal fails.
                                            transRequest.progressStatus = 2
                                            CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                                        }

                                        // This map is built only for the reversal call. amount
                                        // stays unset when neither ApprovedAmnt nor totalAmount
                                        // can be read as a number.
                                        val requestObj = HashMap<String, Any>()
                                        payReqObject.gateway?.let { requestObj["gateway"] = CBPaymentGateway().getHashMapFromObject(it) }
                                        requestObj["orderID"] = payReqObject.orderID
                                        requestObj["checkID"] = payReqObject.checkID
                                        requestObj["partialResponse"] = responseObj

                                        (responseObj["ExtendedDataByApplication"] as? Map<*, *>)?.values?.firstOrNull()?.let { applicationData ->
                                            (applicationData as? Map<*, *>)?.get("ApprovedAmnt")?.let { approvedAmount ->
                                                if (approvedAmount is String) {
                                                    approvedAmount.toDoubleOrNull()?.let { requestObj["amount"] = it }
                                                }
                                            }
                                        }

                                        val iposhResponse = responseObj["iposhpresponse"] as? Map<*, *>
                                        if (iposhResponse != null) {
                                            // The rrn key is looked up as rrn, then RRN, then Rrn.
                                            // The top-level RRN is read only when iposhpresponse
                                            // is missing.
                                            if (iposhResponse["rrn"] is String) {
                                                requestObj["rrn"] = iposhResponse["rrn"] as String
                                            } else if (iposhResponse["RRN"] is String) {
                                                requestObj["rrn"] = iposhResponse["RRN"] as String
                                            } else if (iposhResponse["Rrn"] is String) {
                                                requestObj["rrn"] = iposhResponse["Rrn"] as String
                                            }
                                            // totalAmount is in cents and, when present, replaces
                                            // any ApprovedAmnt value set above: 1250 becomes 12.5.
                                            iposhResponse["totalAmount"].fromAnyToDouble()?.let { totalAmount ->
                                                requestObj["amount"] = totalAmount / 100
                                            }
                                        } else {
                                            if (responseObj["RRN"] is String) {
                                                requestObj["rrn"] = responseObj["RRN"] as String
                                            }
                                        }

                                        requestObj["displayMessage"] = errorObj?.displayMessage ?: "Declined."

                                        // Whatever the reversal returns, the flow ends in a retry
                                        // prompt. A null error becomes a generic MPError, so the
                                        // partially approved sale is never passed to completion as
                                        // a success.
                                        startReverseOrVoidRequest(requestObj) { response, error ->
                                            val errorObj = error ?: MPError("Parsed Error Response")
                                            QMessage.hideLoader()
                                            MPCDSManager.showInternalCDSLoader(message = errorObj.displayMessage ?: "Failed")
                                            showRetryPrompt(errorObj.displayMessage ?: "Failed") { isRetry ->
                                                if (isRetry) {
                                                    doCodeToCreatePreAuth(payReqObject, completion)
                                                } else {
                                                    // Timeouts and pending responses are not reported back
                                                    val isTimeout = errorObj.errorCode == "1012" &&
                                                        errorObj.displayMessage?.lowercase(Locale.ROOT)?.contains("timeout") == true
                                                    if (!isTimeout && errorObj.errorCode != "waitresponse") {
                                                        currentTransactionRequest?.let { transRequest ->
                                                            this.createTransactionResponseLog(HashMap(responseObj), transRequest, getParsedMessage(responseObj))
                                                            CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                                                        }
                                                        completion(null, errorObj)
                                                    }
                                                    MPCDSManager.hideInternalCDSLoader()
                                                }
                                            }
                                        }
                                    } else {
                                        val errorObj = errorObj ?: MPError("Parsed Error Response")
                                        // These decline and duplicate cases mark the request with
                                        // progressStatus 3; other failures keep the initial value
                                        // of 1. Spaces are removed from the message only for the
                                        // decline match.
                                        if (errorObj.errorCode == "1015" || (errorObj.errorCode == "1012" &&
                                                (errorObj.displayMessage?.removeAllSpaces()?.toLower()?.contains("DECLINE".toLower(), ignoreCase = true) == true ||
                                                    errorObj.displayMessage?.toLower()?.contains("duplicate transaction".toLower(), ignoreCase = true) == true))) {
                                            currentTransactionRequest?.let { transRequest ->
                                                transRequest.progressStatus = 3
                                                CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                                            }
                                        }

                                        // The request is saved again so the response log is stored
                                        // for every failure, not only the ones marked above.
                                        currentTransactionRequest?.let { transRequest ->
                                            this.createTransactionResponseLog(HashMap(responseObj), transRequest, getParsedMessage(responseObj))
                                            CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                                        }
                                        QMessage.hideLoader()
                                        MPCDSManager.showInternalCDSLoader(message = errorObj.displayMessage ?: "")
                                        showRetryPrompt(msg = errorObj.displayMessage ?: "") { isRetry ->
                                            if (isRetry) {
                                                doCodeToCreatePreAuth(payReqObject, completion)
                                            } else {
                                                // Timeouts and pending responses are not reported back
                                                val isTimeout = errorObj.errorCode == "1012" &&
                                                    errorObj.displayMessage?.lowercase(Locale.ROOT)?.contains("timeout") == true
                                                if (!isTimeout && errorObj.errorCode != "waitresponse") {
                                                    completion(null, errorObj)
                                                }
                                                MPCDSManager.hideInternalCDSLoader()
                                            }
                                        }
                                    }
                                } else {
                                    // An error-free response that is not a map is treated as a
                                    // failure with status 3, and no retry prompt is offered.
                                    currentTransactionRequest?.let { transRequest ->
                                        transRequest.progressStatus = 3
                                        this.createTransactionResponseLog(null, transRequest, "Api Response Error.")
                                        CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                                    }
                                    completion(null, MPError("Api Response Error."))
                                    MPCDSManager.hideInternalCDSLoader()
                                    QMessage.hideLoader()
                                }
                            } else {
                                // Request error
                                MPCDSManager.hideInternalCDSLoader()
                                QMessage.hideLoader()

                                // An API timeout does not settle the outcome, so the stored
                                // request is used to check the transaction status before anything
                                // is reported.
                                if (error.errorCode == "1012" && error.errorType == "apitimeout") {
                                    // Check transaction status on timeout
                                    currentTransactionRequest?.let { transRequest ->
                                        checkTransactionStatusWhenTimeout(payReqObject, transRequest) { isTransactionDeclinedSuccess, responseObj ->
                                            // Timeout Error Flow Actions
                                            if (payReqObject.payType == "cc") {
                                                // For cc payments the transaction is aborted and
                                                // retry is offered whatever the status check found.
                                                QMessage.hideLoader()
                                                callAbortTransactionAPI(payReqObject) {
                                                    MPCDSManager.showInternalCDSLoader(message = error.displayMessage)
                                                    showRetryPrompt(error.displayMessage ?: "") { isRetry ->
                                                        if (isRetry) {
                                                            doCodeToCreatePreAuth(payReqObject, completion)
                                                        }
                                                        else {
                                                            completion(responseObj, error)
                                                            MPCDSManager.hideInternalCDSLoader()
                                                        }
                                                    }
                                                }
                                            }
                                            else {
                                                if (isTransactionDeclinedSuccess) {
                                                    QMessage.hideLoader()
                                                    // With no response but a reference number on the
                                                    // error, a forced message is shown on the main
                                                    // thread and completion gets only the error. The
                                                    // request document is left unchanged.
                                                    if (responseObj == null && error?.referenceNumber != null) {
                                                        MPUtility.runInMainThread {
                                                            MPCDSManager.showInternalForceMessage {
                                                                completion(null, error)
                                                            }
                                                        }
                                                        return@checkTransactionStatusWhenTimeout
                                                    }

                                                    currentTransactionRequest?.let { transRequest ->
                                                        responseObj?.let { obj ->
                                                            this.createTransactionResponseLog(obj, transRequest, getParsedMessage(responseObj))
                                                        }
                                                        transRequest.progressStatus = 2
                                                        CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                                                    }

                                                    // completion receives both the looked-up response
                                                    // and the timeout error.
                                                    completion(responseObj, error)
                                                }
                                                else {
                                                    QMessage.hideLoader()
                                                    MPCDSManager.showInternalCDSLoader(message = error.displayMessage)
                                                    showRetryPrompt(error.displayMessage ?: "") { isRetry ->
                                                        if (isRetry) {
                                                            doCodeToCreatePreAuth(payReqObject, completion)
                                                        }
                                                        else {
                                                            completion(responseObj, error)
                                                            MPCDSManager.hideInternalCDSLoader()
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } ?: run {
                                        // Without a request document there is nothing to look up,
                                        // so the transaction is aborted and retry is offered at
                                        // once.
                                        QMessage.hideLoader()
                                        callAbortTransactionAPI(payReqObject) {
                                            MPCDSManager.showInternalCDSLoader(message = error.displayMessage)
                                            showRetryPrompt(error.displayMessage ?: "") { isRetry ->
                                                if (isRetry) {
                                                    doCodeToCreatePreAuth(payReqObject, completion)
                                                }
                                                else {
                                                    completion(responseObj, error)
                                                    MPCDSManager.hideInternalCDSLoader()
                                                }
                                            }
                                        }
                                    }
                                }
                                else if (error.errorCode == "1015" || (error.errorCode == "1012" &&
                                        (error.displayMessage?.removeAllSpaces()?.toLower()?.contains("DECLINE".toLower(), ignoreCase = true) == true ||
                                            error.displayMessage?.toLower()?.contains("duplicate transaction".toLower(), ignoreCase = true) == true))) {
                                    // Unlike the branch below, these declines save status 3
                                    // without a response log.
                                    currentTransactionRequest?.let { transRequest ->
                                        transRequest.progressStatus = 3
                                        CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                                    }
                                    MPCDSManager.showInternalCDSLoader(message = error.displayMessage)
                                    showRetryPrompt(error.displayMessage ?: "") { isRetry ->
                                        if (isRetry) {
                                            doCodeToCreatePreAuth(payReqObject, completion)
                                        }
                                        else {
                                            completion(responseObj, error)
                                            MPCDSManager.hideInternalCDSLoader()
                                        }
                                    }
                                }
                                else {
                                    currentTransactionRequest?.let { transRequest ->
                                        this.createTransactionResponseLog(responseObj, transRequest, error?.displayMessage ?: "")
                                        CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                                    }
                                    MPCDSManager.showInternalCDSLoader(message = error?.displayMessage)
                                    showRetryPrompt(error?.displayMessage ?: "") { isRetry ->
                                        if (isRetry) {
                                            doCodeToCreatePreAuth(payReqObject, completion)
                                        } else {
                                            completion(responseObj, error)
                                            MPCDSManager.hideInternalCDSLoader()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
