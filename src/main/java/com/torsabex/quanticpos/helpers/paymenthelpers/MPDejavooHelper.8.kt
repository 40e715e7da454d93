package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import org.json.JSONObject

// Handles Dejavoo payment flows.
object MPDejavooHelper {

    // Handles the result of a pre-auth attempt: saves it on success, otherwise aborts the
    // transaction and offers a retry.
    private fun doCodeToCreatePreAuthLambda68(transRequest: CBTransactionRequest?, function: (Any?, MPError?) -> Unit, payReq: MPPaymentRequestObject, error: MPError, response: Any?, result: Any?, abortError: MPError?) {
        if (result != null) {
            // transRequest must be non-null on both paths; a successful result moves it to
            // progressStatus 2 before the caller is told.
            transRequest!!.progressStatus = 2
            CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
            function(result, null)
            MPCDSManager.INSTANCE.hideInternalCDSLoader()
            QMessage.hideLoader()
        } else {
            callAbortTransactionAPI(payReq){ isDone ->
                QMessage.hideLoader()
                MPCDSManager.INSTANCE.showInternalCDSLoader(error.displayMessage)
                showRetryPrompt(error.displayMessage){ isRetry ->
                    if (isRetry) {
                        // A retry restarts the whole pre-auth with the same request and callback,
                        // so the callback is called once, by the last attempt.
                        doCodeToCreatePreAuth(payReq, function)
                    } else {
                        // Error code 1012 leaves progressStatus as it was; any other declined
                        // outcome sets it to 3 before saving.
                        if (error.errorCode != "1012") {
                            transRequest!!.progressStatus = 3
                        }
                        CouchbaseDBHelper.saveTransactionRequestDocument(transRequest!!)
                        function(response, error)
                        MPCDSManager.INSTANCE.hideInternalCDSLoader()
                    }
                }
            }
        }
    }

    fun getCheckBalance(order: CBOrder?, checkID: String) : Double? {
        // Returns 0.00 when the order, its check list, the matching check or its balance is
        // missing, so the result is never null.
        return order?.checkList?.firstOrNull { it.checkID == checkID }?.balanceAmount ?: 0.00
    }
    private fun doCodeToCreateSDKPreAuth(
        payReqObject: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        var transRequest: CBTransactionRequest?
        transRequest = CouchbaseDBHelper.getTransactionRequestDocumentFromOrderID(
            payReqObject.orderID,
            payReqObject.checkID,
            payReqObject.gateway?.gatewayID ?: "",
            1,
            payReqObject.payType,
            payReqObject.transType
        )
        // True only for an earlier request still at progressStatus 1 with a reference number. Such
        // a request goes to the local report first instead of straight to a new sale.
        val findResult = transRequest?.progressStatus == 1 && transRequest.referenceNumber?.isNotEmpty() == true
        payReqObject.refID = transRequest?.referenceNumber ?: ""

        // If no Transaction Request exists and TransType, LocationID, gateway name and PayType are valid, create a new Transaction Request Object
        if (transRequest == null) {
            // If any of these fields is empty, transRequest stays null and the sale still runs,
            // but every save below is skipped.
            if (payReqObject.transType.isNotEmpty() && payReqObject.locationID.isNotEmpty() && (payReqObject.gateway?.name?.isNotEmpty() == true) && payReqObject.payType.isNotEmpty()) {
                transRequest = CBTransactionRequest().getObjectFromDictonary(HashMap()) as CBTransactionRequest
                transRequest.docType = CBModelObjects.CB_DocType_TransactionRequest
                transRequest.locationID = payReqObject.locationID
                transRequest.dateCreated = MPUtility.getCurrentMilliSecond()
                transRequest.createdBy = MPEmployeeManager.getCurrentEmployeeID()
                transRequest.requestID = MPUtility.getUniqueUuid()
                transRequest.gateWay = payReqObject.gateway?.name ?: ""
                transRequest.payType = payReqObject.payType
                transRequest.transactionType = payReqObject.transType
                transRequest.orderID = payReqObject.orderID
                transRequest.checkID = payReqObject.checkID
                transRequest.appType = MPUtility.getAndroidAppType()
                // The stored amount excludes both charity parts, e.g. amount 25.50 with round-up
                // 0.50 and surcharge 1.00 gives 24.00.
                transRequest.amount =
                    roundTo2Decimal((payReqObject.amount - (payReqObject.charityRoundUp ?: 0.00)) - (payReqObject.charitySurcharge
                        ?: 0.00))
                transRequest.charityRoundUp = payReqObject.charityRoundUp
                transRequest.charitySurcharge = payReqObject.charitySurcharge
                transRequest.gatewayID = payReqObject.gateway?.gatewayID
                transRequest.terminalID = MPTerminalManager.getTerminalID()
                transRequest.progressStatus = 1
                // The reference number is "DL" followed by 12 random digits, 14 characters in all.
                transRequest.referenceNumber = "DL" + MPUtility.generateRandomNumberWithDigits(12)
                transRequest.status = 1
                transRequest.deviceID = MPDeviceSettingManager.getInstalltionID()
            }
        }

        // The document lookup above used the caller's transType, and a new document keeps it; only
        // the request sent to the reader is switched to PreAuth or SALE.
        if (payReqObject.isTabInitializeRequest) {
            payReqObject.transType = "PreAuth"
        } else {
            payReqObject.transType = "SALE"
        }

        // Set again because transRequest may have just been created with a new reference number;
        // the sale request built next carries it.
        payReqObject.refID = transRequest?.referenceNumber ?: ""
        showLogs("getLastTransactionDetail", "1")
        val saleRequest = getDejavooSDKSaleRequest(payReqObject)
        val saleReqLog = MPDeviceLogManager.createTransactionRequestLoging(
            payReqObject,
            saleRequest.toJsonString()
        )
        // The sale request is logged and the document saved before the reader is called, so an
        // interrupted sale can later be found at progressStatus 1 with its reference number.
        if (transRequest != null) {
            MPUtility.convertToHashMap(saleRequest)?.let {
                createTransactionRequestLog(
                    it,
                    transRequest
                )
                CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
            }
        }
        val localReportRequest = getDejavooSDKLocalReportRequest(payReqObject)
        if (findResult) {
            transRequest?.progressStatus = 1
            // When a request is resumed, the local report request is appended to reqList, which is
            // created on first use.
            if (transRequest?.reqList == null) transRequest?.reqList = arrayListOf()
            transRequest?.reqList?.add(localReportRequest.toJsonString() ?: "")
            if (transRequest != null)
                CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
        }
        QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
        MPCDSManager.INSTANCE.showInternalCDSLoader("Please follow instructions on the reader")

        performSDKLocalReport(
            findResult,
            localReportRequest
        ) { localReportResponse, localReportError ->
            if (findResult) {
                val reportReqLog = MPDeviceLogManager.createTransactionRequestLoging(
                    payReqObject,
                    localReportRequest.toJsonString()
                )
                MPDeviceLogManager.createTransactionResponseLoging(
                    localReportError,
                    reportReqLog,
                    mpError = null
                )
                // A report error leaves the request at progressStatus 1 and records the error in
                // respList.
                if (localReportError != null) {
                    if (transRequest?.respList == null) transRequest?.respList = arrayListOf()
                    transRequest?.progressStatus = 1
                    transRequest?.respList?.add(localReportError.toJsonString() ?: "")
                    if (transRequest != null)
                        CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                } else if (localReportResponse != null) {
                    validateSDKCommonResponse(
                        payReqObject,
                        localReportResponse
                    ) { error, err ->
                        if (err == null) {
                            MPDeviceLogManager.createTransactionResponseLoging(
                                error,
                                reportReqLog,
                                mpError = null
                            )
                            MPPaxHelperManager.setInTransactionMode(false)
                            //success response
                            if (transRequest != null) {
                                transRequest.progressStatus = 2

                                val reportStatus = getParsedSDKMessage(localReportResponse).first
                                createTransactionResponseLog(error, transRequest, reportStatus)
                                CouchbaseDBHelper.saveTransactionRequestDocument(
                                    transRequest
                                )
                            }
                            completion(localReportResponse, err)
                        } else {
                            // This branch and the next save the same state; only this one shows
                            // the error message in a dialog.
                            if (err.displayMessage.isNotEmpty() == true) {
                                if (transRequest != null) {
                                    transRequest.progressStatus = 1

                                    val reportStatus = getParsedSDKMessage(localReportResponse).first
                                    createTransactionResponseLog(
                                        error,
                                        transRequest,
                                        reportStatus
                                    )
                                    CouchbaseDBHelper.saveTransactionRequestDocument(
                                        transRequest
                                    )
                                }

                                MPDeviceLogManager.createTransactionResponseLoging(
                                    localReportResponse,
                                    reportReqLog,
                                    mpError = err
                                )
                                MPDialogManager.showSmallMessageDialog(
                                    message = err.displayMessage ?: ""
                                )
                            } else {
                                if (transRequest != null) {
                                    transRequest.progressStatus = 1

                                    val reportStatus = getParsedSDKMessage(localReportResponse).first
                                    createTransactionResponseLog(
                                        error,
                                        transRequest,
                                        reportStatus
                                    )
                                    CouchbaseDBHelper.saveTransactionRequestDocument(
                                        transRequest
                                    )
                                }
                                MPDeviceLogManager.createTransactionResponseLoging(
                                    error,
                                    reportReqLog,
                                    mpError = err
                                )
                            }

                        }
                        MPCDSManager.INSTANCE.hideInternalCDSLoader()
                        QMessage.hideLoader()
                    }
                    // Returning here skips the sale only when the local report produced a
                    // response; a report error or an empty report falls through to a new sale
                    // below.
                    return@performSDKLocalReport
                }
            }
            // Run the sale on the reader
            performSaleTransaction(saleRequest) { error, err ->
                android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                    // In these callbacks `error` holds the reader response and `err` the MPError;
                    // a response counts only when no MPError came back.
                    if (err == null && error != null){
                        validateSDKCommonResponse(
                            payReqObject,
                            error
                        ) { subError, subErr ->
                            doCodeToCreateSDKPreAuthLambda91(
                                saleReqLog,
                                transRequest,
                                payReqObject,
                                completion,
                                error,
                                subError,
                                subErr
                            )
                        }

                    } else {
                        if (err != null && err.displayMessage.isNotEmpty() == true) {
                            if (transRequest != null) {
                                // Error code 21 marks the request failed only when its message
                                // contains "Cancelled" (any case); otherwise progressStatus stays
                                // 1, so the next attempt finds it and checks the local report
                                // before selling again.
                                if (err.errorCode == "21") {
                                    if (err.displayMessage.orEmpty()
                                            .contains("Cancelled", true)
                                    ) {
                                        transRequest.progressStatus = 3
                                    }
                                } else {
                                    transRequest.progressStatus = 3
                                }
                                // The new status is saved only when a response exists and converts
                                // to a map; otherwise the change stays in memory only.
                                if (error != null) {
                                    MPUtility.convertToHashMap(error)?.let {
                                        createTransactionResponseLog(
                                            HashMap(it),
                                            transRequest!!,
                                            getParsedSDKMessage(error).first
                                        )
                                        CouchbaseDBHelper.saveTransactionRequestDocument(
                                            transRequest
                                        )
                                    }
                                }


                            }
                            MPDeviceLogManager.createTransactionResponseLoging(
                                error,
                                saleReqLog,
                                mpError = err
                            )
                            MPDialogManager.showSmallMessageDialog(
                                message = err.displayMessage ?: ""
                            )
                        } else {
                            // Reached with a missing response and no MPError, or an MPError with
                            // an empty message; only a generic "Failed." toast is shown.
                            if (transRequest != null) {
                                if (err?.errorCode == "21") {
                                    if (err?.displayMessage.orEmpty()
                                            .contains("Cancelled", true)
                                    ) {
                                        transRequest.progressStatus = 3
                                    }
                                } else {
                                    transRequest.progressStatus = 3
                                }
                                if (error != null) {
                                    MPUtility.convertToHashMap(error)?.let {
                                        createTransactionResponseLog(
                                            HashMap(it),
                                            transRequest!!,
                                            getParsedSDKMessage(error).first
                                        )
                                        CouchbaseDBHelper.saveTransactionRequestDocument(
                                            transRequest!!
                                        )
                                    }
                                }
                            }
                            MPDeviceLogManager.createTransactionResponseLoging(
                                error,
                                saleReqLog,
                                mpError = MPError("Failed.")
                            )
                            QMessage.showToast("Failed.")
                        }
                        MPCDSManager.INSTANCE.hideInternalCDSLoader()
                        QMessage.hideLoader()
                    }
                }, 1500)
            }
        }
    }

}
