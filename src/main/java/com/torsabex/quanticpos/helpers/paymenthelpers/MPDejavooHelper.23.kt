package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bellera.app.invokekozen.swipereader.common.MsrReader
import com.bellera.app.invokekozen.swipereader.listeners.SwipeResult
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.retrofit.MPServiceRequest

/**
 * Helpers that build Dejavoo SPIN v2 requests, run refunds and EBT balance checks, and read
 * gift-card swipes from the terminal.
 */
object MPDejavooHelper {

    /**
     * Returns an empty request when there is no gateway. Cart is added only when
     * params["cartData"] is a map.
     */
    private fun createDejavooShowCartRequest(paymentGate: CBPaymentGateway?, params: Map<String, Any?>): MPServiceRequest {
        val serviceReq = MPServiceRequest()
        val requestParams = hashMapOf<String, Any?>()
        if (paymentGate != null) {
            val baseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.getGateWayURL() ?: "")
            val registerId = paymentGate.getCcTerminalSN() ?: ""
            serviceReq.setServiceURl(baseURL + "spin/v2/Payment/")
            serviceReq.setPathUrl("Cart")
            requestParams.put("Authkey", paymentGate.getGatewayPassword())
            requestParams.put("RegisterId", registerId)
            val cartData = params.get("cartData") as? Map<*, *>
            if (cartData != null) {
                requestParams.put("Cart", cartData)
            }
            if (paymentGate.getIsvNumber().isNullOrEmpty() == false) {
                requestParams.put("IsvId", paymentGate.getIsvNumber())
            }
            serviceReq.setRequestParams(requestParams)
            // Falls back to 60 when the gateway has no timeout set.
            serviceReq.setTimeoutInterval((paymentGate.getRequestTimeOut() ?: 60).toLong())
            serviceReq.setRequestHeaders(hashMapOf("Accept" to "application/json"))
        }
        return serviceReq
    }

    /**
     * Runs a blind refund and loops on failure: each retry from the prompt calls this method again
     * with the same model and completion.
     */
    fun createDejavooBlindRefundRequest(model: MPTransactionObject, completion: (Boolean, String, MPTransactionObject) -> Unit) {
        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
        startBlindRefundRequest(model) { responseRef, mpErrorRef ->

            if (responseRef != null) {
                if (responseRef is Map<*, *>) {
                    MPExecutionManager.createDejavooTransactionDocument(HashMap<Any?, Any?>(responseRef), model, completion)
                } else {
                    completion(false, "", model)
                }
            } else if(mpErrorRef != null) {
                val abortModle = MPPaymentRequestObject()
                abortModle.gateway = model.gtWayObject
                abortModle.orderID = model.currentOrder?.orderID ?: ""
                abortModle.checkID = model.checkID
                // The abort call is made only for an API timeout (code 1012, type apitimeout),
                // before the retry prompt is shown.
                if (mpErrorRef.errorCode == "1012" && mpErrorRef.errorType == "apitimeout") {
                    callAbortTransactionAPI(abortModle)
                }
                MPCDSManager.showInternalCDSLoader(mpErrorRef.displayMessage)
                showRetryPrompt(mpErrorRef.displayMessage) { isRetry ->
                    if (isRetry) {
                        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
                        createDejavooBlindRefundRequest(model, completion)
                    } else {
                        MPCDSManager.hideInternalCDSLoader()
                        completion(false, "", model)
                    }
                }
            } else {
                QMessage.showErrorMessagePrompt("Refund Failed.")
                completion(false, "", model)
            }
            // This runs on every path, including right after the retry prompt is shown. The retry
            // branch shows the loader again itself when the user taps retry.
            QMessage.hideLoader()
        }
    }

    /**
     * The response is logged before it is parsed. A response that is not a map becomes "Api
     * Response Error." A response that is not approved and carries no parsed error becomes "Parsed
     * Error Response".
     */
    private fun startBlindRefundRequest(model: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {
        val dejavooPayloadRef = createDejavooBlindReturnRequest(model)
        val requestLog = MPDeviceLogManager.createTransactionRequestLoging(model, dejavooPayloadRef)
        commonAPIPOSTRequestwithCallback(dejavooPayloadRef) { responseRef, mpErrorRef ->
                MPDeviceLogManager.createTransactionResponseLoging(responseRef, requestLog, error = mpErrorRef)
                if (mpErrorRef == null) {
                    val resp = responseRef as? Map<String, Any?>
                    if (resp != null) {
                        val parsed = isDejavooTransactionApproved(resp)
                        if (parsed.first) {
                            completion(resp, null)
                        } else if (parsed.second != null) {
                            completion(null, parsed.second)
                        } else {
                            completion(null, MPError("Parsed Error Response"))
                        }
                    } else {
                        completion(null, MPError("Api Response Error."))
                    }
                } else {
                    completion(null, mpErrorRef)
                }
            }
    }

    /**
     * If the model has no gateway, the request is returned with no URL, params or headers.
     */
    private fun createDejavooBlindReturnRequest(model: MPTransactionObject): MPServiceRequest {
        val serv = MPServiceRequest()
        val params = hashMapOf<String, Any?>()
        model.gtWayObject?.let { gateWay ->
            serv.setTimeoutInterval((gateWay.getRequestTimeOut() ?: 30.0).toLong())
            val baseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(gateWay.getGateWayURL())
            val tpn = gateWay.getSerialNumber()
            val amount = model.getCurrentAmount()
            params.put("Authkey", gateWay.getGatewayPassword() ?: "")
            serv.setServiceURl("${baseURL}spin/v2/Payment/Return")
            val customFields: MutableMap<String, Any?> = hashMapOf()
            customFields.put("oID", model.currentOrder?.orderID ?: "")
            customFields.put("cID", model.checkID ?: "")
            customFields.put("oRefNum", model.currentOrder?.refNumber ?: "")
            params.put("CustomFields", customFields)
            params.put("Tpn", tpn)
            params.put("Amount", roundTo2Decimal(amount))
            // PaymentType defaults to Credit. Only an entryMethod of credit or debit, in any
            // letter case, changes it, so any other value is sent as Credit.
            params.put("PaymentType", "Credit")
            if (toLower(model.entryMethod) == "credit") {
                params.put("PaymentType", "Credit")
            } else if (toLower(model.entryMethod) == "debit") {
                params.put("PaymentType", "Debit")
            }
            // A new ReferenceId is generated on every build, so each refund retry goes out as a
            // separate request rather than a resend.
            params.put("ReferenceId", MPUtility.getUniqueUuid())
            params.put("PrintReceipt", "No")
            params.put("GetReceipt", "No")
            // Receipt printing is requested ("Both") only when getReaderPrinter() is exactly 1.
            // Otherwise it stays "No".
            gateWay.getReaderPrinter()?.let { readerPrinter ->
                if (readerPrinter == 1) {
                    params.put("PrintReceipt", "Both")
                }
            }
            params.put("CaptureSignature", false)
            params.put("GetExtendedData", true)
            if (gateWay.getIsvNumber().isNullOrEmpty() == false) {
                params.put("IsvId", gateWay.getIsvNumber())
            }
            serv.setRequestParams(params)
            serv.setRequestHeaders(hashMapOf("Accept" to "application/json"))
        }
        return serv
    }

// Check EBT Balance
    fun checkEBTBalance(ebtType: String, callback: (Boolean, Double, String) -> Unit) {
        val paymentRequest = MPPaymentRequestObject()
        paymentRequest.gateway = MPPaymentGatewayManager.getCreditPaymentGateway()
        paymentRequest.orderID = MPAddOrderManager.currentOrder?.orderID ?: ""
        paymentRequest.checkID = MPAddOrderManager.currentCheckID ?: ""
        paymentRequest.checkID = MPAddOrderManager.currentCheckID ?: ""
        paymentRequest.customFields = hashMapOf("ebtType" to ebtType )
        // P18 terminals go through the on-device SDK. Every other model uses the SPIN HTTP Balance
        // call.
        if (paymentRequest.gateway?.ccTerminalModel == "P18") {
            val sdkRequest = getDejavooSDKEBTBalanceRequest(paymentRequest)
            val requestLog = MPDeviceLogManager.createTransactionRequestLoging(paymentRequest, toJsonString(sdkRequest))
            QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
            MPCDSManager.showInternalCDSLoader("Please follow instructions on the reader")
            performCommonSDKTransaction(sdkRequest) { resultMap, err ->
                MPDeviceLogManager.createTransactionResponseLoging(resultMap, requestLog, error = err)
                // The SDK result is handled on the main looper after a 1.5 s delay, so the loader
                // and CDS calls in handleEBTSDKResult run on the main thread.
                Handler(Looper.getMainLooper()).postDelayed({
                    handleEBTSDKResult(err, resultMap, paymentRequest, callback)
                },
                    1500
                )
            }
        } else {
            val requestPayload = createDejavooEBTBalanceRequest(paymentRequest)
            val requestLog = MPDeviceLogManager.createTransactionRequestLoging(paymentRequest, requestPayload)
            QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
            MPCDSManager.showInternalCDSLoader("Please follow instructions on the reader")
            commonAPIPOSTRequestwithCallback(requestPayload) { responseAny, error ->
                MPDeviceLogManager.createTransactionResponseLoging(responseAny, requestLog, error = error)
                // The cast is done before the error check. A response that is not a mutable map
                // leaves res null.
                val res = responseAny as? MutableMap<String, Any?>
                if (error == null) {
                    if (res != null) {
                        val status = isDejavooTransactionApproved(res)
                        if (status.first) {
                            val balance = parseEBTBalanceResponse(res)
                            if (balance != null) {
                                MPCDSManager.hideInternalCDSLoader()
                                QMessage.hideLoader()
                                callback(true, balance, "")
                            } else {
                                MPCDSManager.hideInternalCDSLoader()
                                QMessage.hideLoader()
                                callback(false, 0.0, "Failed to read balance!")
                            }
                        } else {
                            val err = status.second ?: MPError("Parsed Error Response")
                            MPCDSManager.hideInternalCDSLoader()
                            QMessage.hideLoader()
                            callback(false, 0.0, err.displayMessage)
                        }
                    } else {
                        MPCDSManager.hideInternalCDSLoader()
                        QMessage.hideLoader()
                    }
                } else {
                    MPCDSManager.hideInternalCDSLoader()
                    QMessage.hideLoader()
                    QMessage.showErrorMessagePrompt(error.displayMessage ?: "Failed")
                }
            }
        }
    }


    /**
     * Does nothing unless there is no error and the response is non-null. Both loaders are hidden
     * on every branch inside the validation callback.
     */
    private fun handleEBTSDKResult(error: MPError?, response: Any?, request: MPPaymentRequestObject, callback: (Boolean, Double, String) -> Unit) {
        if (error == null && response != null) {
            validateSDKCommonResponse(request, response) { respMap, error ->
                if (error == null) {
                    val balance = parseEBTSDKBalanceResponse(HashMap<String, Any?>(respMap as Map<String, Any?>))
                    if (balance != null) {
                        MPCDSManager.hideInternalCDSLoader()
                        QMessage.hideLoader()
                        callback(true, balance, "")
                    } else {
                        MPCDSManager.hideInternalCDSLoader()
                        QMessage.hideLoader()
                        callback(false, 0.0, "Failed to read balance!")
                    }
                } else {
                    MPCDSManager.hideInternalCDSLoader()
                    QMessage.hideLoader()
                    callback(false, 0.0, error.displayMessage)
                }
            }
        }
    }


    /**
     * Reads one swipe with a 90-second reader timeout, the same value written to the request log.
     * Tapping try again or close sets isTimoutReached and stops the reader, so later reader
     * callbacks do not reach completion.
     */
    fun swipeDejavooGiftCardUsingSDK(ctx: Context, gtWay: CBPaymentGateway, completion: (track: String?, error: MPError?) -> Unit) {
        val msrWriter = MsrReader(ctx, 90)
        var isTimoutReached = false
        QMessage.showLoader(localizedString(R.string.please_swipe_your_card_on_terminal) + "...", object : MPLoaderView.LoaderListener {
            override fun onTryAgainTap() {
                isTimoutReached = true
                msrWriter.stop()
            }

            override fun onCloseTap() {
                isTimoutReached = true
                msrWriter.stop()
            }
        })
        changeransactionStatusApi(true)
        val requestLog = MPDeviceLogManager.createTransactionRequestLoging(gtWay, hashMapOf("timeOut" to 90))
        msrWriter.read(object : SwipeResult {
                override fun onSuccess(result: Any?) {
                    // The flag is checked before anything else, so a swipe that arrives after the
                    // user dismissed the loader is neither logged nor passed on.
                    if (isTimoutReached == true) {
                        return
                    }
                    QMessage.hideLoader()
                    MPDeviceLogManager.createTransactionResponseLoging(result, requestLog, error = null)
                    val trackData = parseGiftCard(result?.toString() ?: "")
                    if (trackData.first != null) {
                        completion(trackData.first, null)
                    } else {
                        completion(null, MPError(parseGiftCardError(result?.toString() ?: "")))
                    }
                }

                // Unlike onSuccess, failures are always logged and the loader is always hidden,
                // even after dismissal.
                override fun onFailure(error: Int, message: String) {
                    MPDeviceLogManager.createTransactionResponseLoging(error, requestLog, error = MPError(message))
                    QMessage.hideLoader()
                    if (isTimoutReached == true) {
                        return
                    }
                    // Reader error 21 is reported as "TimeOut". Any other code passes the reader's
                    // message through.
                    if (error == 21) {
                        completion(null, MPError("TimeOut"))
                    } else {
                        completion(null, MPError(message))
                    }
                }
            })
    }

    /**
     * Expects JSON whose responseCode is "00" and whose responseData is itself a JSON string.
     * track1 is used when non-empty; otherwise track2 is used. Any other shape returns (null,
     * null).
     */
    internal fun parseGiftCard(result: String): Pair<String?, String?> {
        val respMap = MPUtility.convertJsonStringToHashMap(result)
        if (respMap != null) {
            val responseCode = respMap["responseCode"] as? String
            if (responseCode == "00") {
                val track = respMap["responseData"] as? String
                if (track != null) {
                    val respData = MPUtility.convertJsonStringToHashMap(track)
                    if (respData != null) {
                        val firstTracData = respData["track1"] as? String
                        if (firstTracData.isNullOrEmpty() == false) {
                            val extractMapData = firstTracData.split("=")
                            // Exactly one "=" splits the track into the card part (with every "^"
                            // removed) and the rest. For example, "12^34=5678" gives ("1234",
                            // "5678"). No "=" or more than one gives (first part, null); for
                            // example, "1=2=3" gives ("1", null).
                            if (extractMapData.count() == 2) {
                                return Pair((extractMapData[0].replace("^", "")), extractMapData[1])
                            } else {
                                return Pair(extractMapData.firstOrNull()?.replace("^", ""), null)
                            }
                        } else {
                            val secondTracData = respData["track2"] as? String
                            if (secondTracData.isNullOrEmpty() == false) {
                                val extractMapData = secondTracData.split("=")
                                if (extractMapData.count() == 2) {
                                    return Pair((extractMapData[0].replace("^", "")), extractMapData[1])
                                } else {
                                    return Pair(extractMapData.firstOrNull()?.replace("^", ""), null)
                                }
                            }
                        }
                    }
                }
            }
        }
        return Pair(null, null)
    }

    /**
     * Returns responseMessage when it is a non-empty string. Otherwise it returns "Failed".
     */
    internal fun parseGiftCardError(result: String): String {
        val respMap = MPUtility.convertJsonStringToHashMap(result)
        if (respMap != null) {
            val msg = respMap["responseMessage"] as? String
            if (msg.isNullOrEmpty() == false) {
                return respMap["responseMessage"] as String
            }
        }
        return "Failed"
    }

    private fun createDejavooEBTBalanceRequest(payReq: MPPaymentRequestObject): MPServiceRequest {
        val servReq = MPServiceRequest()
        val reqParams = hashMapOf<String, Any?>()
        payReq.gateway?.let { dGateWay ->
            val baseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(dGateWay.getGateWayURL())
            val tpn = dGateWay.getSerialNumber()
            servReq.setServiceURl("${baseURL}spin/v2/Payment")
            servReq.setPathUrl("Balance")
            reqParams.put("Authkey", dGateWay.getGatewayPassword() ?: "")
            reqParams.put("Tpn", tpn)
            // This Credit value is always replaced by the EBT type below.
            reqParams.put("PaymentType", "Credit")
            val ebtType = payReq.customFields?.get("ebtType") as? String
            // EBT_Food is the default. Only an exact "ebtcash" selects EBT_Cash. The match is
            // case-sensitive, unlike entryMethod in the refund builder.
            reqParams.put("PaymentType", "EBT_Food")
            if (ebtType == "ebtfood") {
                reqParams.put("PaymentType", "EBT_Food")
            } else if (ebtType == "ebtcash") {
                reqParams.put("PaymentType", "EBT_Cash")
            }
            reqParams.put("ReferenceId", MPUtility.getUniqueUuid())
            reqParams.put("PrintReceipt", "No")
            reqParams.put("GetReceipt", "No")
            dGateWay.getReaderPrinter()?.let { readerPrinter ->
                if (readerPrinter == 1) {
                    reqParams.put("PrintReceipt", "Both")
                }
            }
            reqParams.put("CaptureSignature", false)
            reqParams.put("GetExtendedData", true)
            // IsvId is sent only when the gateway has a non-empty ISV number. The same rule
            // applies in the other builders.
            if (dGateWay.getIsvNumber().isNullOrEmpty() == false) {
                reqParams.put("IsvId", dGateWay.getIsvNumber())
            }
            servReq.setRequestParams(reqParams)
            servReq.setTimeoutInterval((dGateWay.getRequestTimeOut() ?: 60).toLong())
            servReq.setRequestHeaders(hashMapOf("Accept" to "application/json"))
        }
        return servReq
    }
}
