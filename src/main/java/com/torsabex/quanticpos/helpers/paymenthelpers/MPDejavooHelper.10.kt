package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.isValidUrl
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

object MPDejavooHelper {

    private var currentJob: Job? = null


    private const val DEJAVOO_APPLICATION_TYPE = "DVPAYLITE"

    private fun getDejavooSDKSaleRequest(payReq: MPPaymentRequestObject): JSONObject {
        val dejavooRequest = JSONObject()
        // Only the exact string "PreAuth" produces PRE_AUTH. Any other transType is sent as SALE.
        if (payReq.transType == "PreAuth") {
            dejavooRequest.put("type", "PRE_AUTH")
        } else {
            dejavooRequest.put("type", "SALE")
        }

        // A debit selection takes precedence over EBT.
        if (payReq.isDebitSelected) {
            dejavooRequest.put("paymentType", "DEBIT")
        } else if (payReq.payTypeOrder == MPOrderPayType.EBT) {
            if (payReq.customFields?.get("ebtType") == "ebtfood") {
                dejavooRequest.put("paymentType", "EBT_FOOD")
            } else if (payReq.customFields?.get("ebtType") == "ebtcash") {
                dejavooRequest.put("paymentType", "EBT_CASH")
            } else {
                // EBT with a missing or unrecognized ebtType is sent as EBT_FOOD.
                dejavooRequest.put("paymentType", "EBT_FOOD")
            }
        } else {
            dejavooRequest.put("paymentType", "CREDIT")
        }
        var tipAmount = payReq.tipSurCharge ?: 0.0
        // The base amount excludes both the pre-authorized tip and the tip surcharge, which travel
        // in "tip". For example, 25.00 - 3.00 - 2.00 = 20.00.
        var amount = payReq.amount - (payReq.preTipAmount ?: 0.0) - tipAmount
        // With consumer choice and hideCashCardPrompt == 2, surcharge and charity also come out of
        // the amount. Zeroing tipAmount keeps the tip out of the "tip" field as well, because it
        // was already taken from the amount above.
        if (MPCommonFunctions.enableConsumerChoice && payReq.gateway?.hideCashCardPrompt == 2) {
            amount -= (payReq.surChargeAmount ?: 0.0)

            amount -= (payReq.charitySurcharge ?: 0.0)
            tipAmount = 0.0
        }

        dejavooRequest.put(
            "amount",
            amount.roundTo2Decimal().toString()
        )
        dejavooRequest.put("applicationType", DEJAVOO_APPLICATION_TYPE)
        dejavooRequest.put("refId", payReq.refID)
        dejavooRequest.put("isTxnStatusScreenRequired", "No")
        dejavooRequest.put("receiptType", "")
        // Card token fields are included only when a token is present.
        if (payReq.token.isNotEmpty()) {
            dejavooRequest.put("IPosToken", payReq.token)
            dejavooRequest.put("card_type", payReq.cardType)
            dejavooRequest.put("expDate", payReq.expDate)
        }

        val tipAmountPreAuthorized = payReq.preTipAmount ?: 0.0
        // "tip" is sent only when a tip was pre-authorized, and then it includes the tip
        // surcharge. For example, 3.00 + 2.00 = 5.00.
        if (tipAmountPreAuthorized > 0.0) {
            dejavooRequest.put(
                "tip",
                (tipAmountPreAuthorized + tipAmount).roundTo2Decimal()
            )
        } else {
            // An explicit zero tip and tipLine is sent only when there is no pre-authorized tip
            // and the request is marked no-tip.
            if (payReq.isNoTip) {
                dejavooRequest.put("tip", 0)
                dejavooRequest.put("tipLine", 0)
            }
        }

        if (!payReq.gateway?.isvNumber.isNullOrEmpty()) {
            dejavooRequest.put("IsvId", payReq.gateway?.isvNumber ?: "")
        }

        return dejavooRequest
    }

    /**
     * The callback receives true for retry and false for cancel. Tapping outside the dialog or
     * choosing the alternative option never invokes it.
     */
    fun showRetryPrompt(msg: String, callback: (isRetry: Boolean) -> Unit) {
        val message = msg
        val title = localizedString(R.string.Error)
        val btnTextPositive = localizedString(R.string.retry)
        val btnTextNegative = localizedString(R.string.cancel)
        MPDialogManager.showSmallConfirmationDialog(
            btnTextPositive,
            btnTextNegative, message, title, object : CommonListeners {
                override fun onConfirmationOkClicked() {
                    callback(true)
                }

                override fun onConfirmationCancelled() {
                    callback(false)
                }

                override fun onDialogClickedAnywhere(didTapOutsideListener: Boolean) {
                }

                override fun onOptionAlternativeClicked() {
                }
            }
        )
    }

    /**
     *  Create Pay Payment Request
     */

    private fun createDejavooPaymentRequest(payReq: MPPaymentRequestObject): MPServiceRequest {
        val paymentRequest = MPServiceRequest()
        val requestDict = HashMap<String, Any?>()
        // With no gateway, an empty request with no URL is returned.
        payReq.gateway?.let { gateway ->
            val baseUrl =
                MPCommonFunctions.appendBaseURLSlashIfNotExist(
                    gateway.gateWayURL
                )
            val tpnNumber = gateway.serialNumber
            var amount = payReq.amount
            val preTipAmount = payReq.preTipAmount ?: 0.0
            var tipAmount: Double = payReq.tipSurCharge ?: 0.0
            val surChargeAmount = payReq.surChargeAmount ?: 0.0
            paymentRequest.serviceURl = "${baseUrl}spin/v2/Payment"
            // Only the exact lowercase "sale" maps to Sale. Every other transType is sent as Auth.
            paymentRequest.pathUrl = if (payReq.transType == "sale") "Sale" else "Auth"
            val dejavooAuthKey = gateway.gatewayPassword ?: ""
            // A missing gateway password is sent as an empty Authkey.
            requestDict["Authkey"] = dejavooAuthKey

            val customFields = HashMap<String, Any?>()
            customFields["oID"] = payReq.orderID
            customFields["cID"] = payReq.checkID
            customFields["oRefNum"] = payReq.refNumber
            if (payReq.removeSurcharge == 1) {
                customFields["FeeRemoved"] = true
            }
            requestDict["CustomFields"] = customFields
            requestDict["Tpn"] = tpnNumber
            // Unlike the SDK request, this subtracts surcharge, charity and tip from the full
            // amount but keeps the pre-authorized tip. For example, 25.00 - 1.00 - 0.50 - 2.00 =
            // 21.50. Tip is then zeroed so it is not added back into TipAmount.
            if ((gateway.hideCashCardPrompt == 2 && MPCommonFunctions.enableConsumerChoice) || (gateway.hideCashCardPrompt == 2 && MPCommonFunctions.enableCreditSurcharge == 1)) {
                amount = amount - surChargeAmount - (payReq.charitySurcharge ?: 0.0) - tipAmount
                tipAmount = 0.0
            }

            requestDict["Amount"] = amount.roundTo2Decimal()
            // TipAmount is sent only when a tip was pre-authorized.
            if (preTipAmount > 0.0) {
                requestDict["TipAmount"] = (preTipAmount + tipAmount).roundTo2Decimal()
            }

            var entryType =
                if (payReq.entryType == MPPaymentCreditEntryType.NONE) MPPaymentCreditEntryType.CREDIT else payReq.entryType
            // Credit is the default, and it remains in place for entry types other than CREDIT and
            // DEBIT.
            requestDict["PaymentType"] = "Credit"

            if (entryType == MPPaymentCreditEntryType.CREDIT) {
                requestDict["PaymentType"] = "Credit"
            } else if (entryType == MPPaymentCreditEntryType.DEBIT) {
                requestDict["PaymentType"] = "Debit"
            }
            val ebtType = payReq.customFields?.get("ebtType") as? String
            // EBT overrides the debit or credit choice. It falls back to EBT_Food when ebtType is
            // missing or unrecognized.
            if (payReq.payType == MPOrderPayType.EBT.rawValue) {
                requestDict["PaymentType"] = "EBT_Food"
                if (ebtType == "ebtfood") {
                    requestDict["PaymentType"] = "EBT_Food"
                } else if (ebtType == "ebtcash") {
                    requestDict["PaymentType"] = "EBT_Cash"
                }
            }

            requestDict["ReferenceId"] = payReq.refID
            requestDict["PrintReceipt"] = "No"
            requestDict["GetReceipt"] = "No"
            // readerPrinter == 1 switches receipt printing from "No" to "Both".
            if (gateway.readerPrinter == 1) {
                requestDict["PrintReceipt"] = "Both"
            }
            requestDict["CaptureSignature"] = false
            requestDict["GetExtendedData"] = true
            if (!gateway.isvNumber.isNullOrEmpty()) {
                requestDict["IsvId"] = gateway.isvNumber
            }

            paymentRequest.requestParams = requestDict
            // The timeout defaults to 60 when the gateway has none set.
            paymentRequest.timeoutInterval = gateway.requestTimeOut ?: 60

            paymentRequest.requestHeaders = hashMapOf("Accept" to "application/json")
        }
        return paymentRequest
    }

    /**
     *  Start Dejavoo gateway v2 api Payment Request local resource
     */

    private fun startLocalReportForpayment(
        payReqObject: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        // Incomplete requests and resale requests are rejected before anything is saved or sent.
        if (payReqObject.orderID.isEmpty() || payReqObject.checkID.isEmpty() || payReqObject.transType.isEmpty() ||
            payReqObject.locationID.isEmpty() || payReqObject.gateway?.name.isNullOrEmpty() || payReqObject.payType.isEmpty() || payReqObject.isFromResale
        ) {
            completion(null, MPError(localizedString(R.string.unknown_error)))
            return
        }
        // Tab initialization requests are looked up under "auth", and all others under "pay".
        val transactionRequestTag = if (payReqObject.isTabInitializeRequest) "auth" else "pay"
        val request = CouchbaseDBHelper.getTransactionRequest(
            payReqObject.orderID,
            payReqObject.checkID,
            transactionRequestTag,
            payReqObject.gateway?.name ?: "",
            1,
            payReqObject.payType,
            payReqObject.locationID
        )
        if (request == null || payReqObject.gateway == null) {
            completion(null, MPError(localizedString(R.string.unknown_error)))
            return
        }
        // The stored reference number replaces refID so the request matches the transaction
        // already saved locally.
        payReqObject.refID = request.referenceNumber
        var serviceRequest = createDejavooPaymentLocalRequest(payReqObject)
        // If the stored request went through a different gateway that still exists, the status
        // request is built for that gateway instead of the current one.
        if (request.gatewayID != null && request.gatewayID != payReqObject.gateway?.gatewayID) {
            val gateway = MPPaymentGatewayManager.getCurrentGatewayByID(request.gatewayID!!)
            if (gateway != null) {
                serviceRequest = createTransactStatusRequest(payReqObject, gateway)
            }
        }

        val logRequest = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, serviceRequest)
        // An invalid URL aborts the request before any loader is shown.
        if (!serviceRequest.serviceURl.isValidUrl()) {
            completion(null, MPError("Gateway not setup"))
            return
        } else {
            // The request log and the request document are saved only when the service request
            // converts to a map.
            val requestHashMap = MPUtility.convertToHashMap(serviceRequest)
            if (requestHashMap != null) {
                createTransactionRequestLog(requestHashMap, request)
                CouchbaseDBHelper.saveTransactionRequestDocument(request)
            }
        }
        if (!payReqObject.isFromResale) {
            QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
        } else {
            QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
        }
        MPCDSManager.showInternalCDSLoader("Please follow instructions on the reader")
        // currentJob always holds the most recent payment job. Any earlier reference is
        // overwritten without being cancelled here.
        currentJob = CoroutineScope(MPUtility.threadPaymentPool).launch {
            commonAPIPOSTRequestwithCallback(serviceRequest) { result, error ->
                MPDeviceLogManager.createTransactionResponseLoging(
                    result,
                    logRequest,
                    null,
                    error
                )
                // Check if payment is completed
                if (result != null && result is Map<*, *>) {
                    val isApproved = isDejavooTransactionApproved(result)
                    if (isApproved.first) {
                        completion(result, null)
                    } else {
                        if (isApproved.second != null) {
                            // Timeout errors are passed through even when they carry no display
                            // message.
                            if (isApproved.second?.isTimeOutResponse == true) {
                                completion(result, isApproved.second)
                            } else if (isApproved.second?.displayMessage.isNullOrEmpty().not()) {
                                completion(result, isApproved.second)
                            } else {
                                completion(result, MPError("Parsed Error Response"))
                            }
                        } else {
                            completion(result, MPError("Api Response Error."))
                        }
                    }
                } else {
                    completion(result, MPError(error?.displayMessage ?: "Api Response Error."))
                }
                // Loaders are hidden after completion runs, for every outcome.
                QMessage.hideLoader()
                MPCDSManager.hideInternalCDSLoader()
            }
        }

    }

    private fun checkTransactionStatusWhenTimeout(
        payReqObject: MPPaymentRequestObject,
        previousRequest: CBTransactionRequest?,
        completion: (Any?, MPError?) -> Unit
    ) {
        // A status check needs the request saved by the original payment attempt.
        if (previousRequest == null) {
            completion(null, MPError("No local report id saved"))
            return
        }
        if (payReqObject.orderID.isEmpty() || payReqObject.checkID.isEmpty() || payReqObject.transType.isEmpty() ||
            payReqObject.locationID.isEmpty() || payReqObject.gateway?.name.isNullOrEmpty() || payReqObject.payType.isEmpty() || payReqObject.isFromResale) {
            completion(null, MPError(localizedString(R.string.unknown_error)))
            return
        }

        if (payReqObject.gateway == null) {
            completion(null, MPError(localizedString(R.string.unknown_error)))
            return
        }
        // Reusing the earlier reference number points the status lookup at the same transaction.
        payReqObject.refID = previousRequest.referenceNumber
        val serviceRequest = createDejavooPaymentLocalRequest(payReqObject)

        val logRequest = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, serviceRequest)

        if (!serviceRequest.serviceURl.isValidUrl()) {
            completion(null, MPError("Gateway not setup"))
            return
        }

        QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
        MPCDSManager.showInternalCDSLoader("Please follow instructions on the reader")
        currentJob = CoroutineScope(MPUtility.threadPaymentPool).launch {
            commonAPIPOSTRequestwithCallback(serviceRequest) { result, error ->
                MPDeviceLogManager.createTransactionResponseLoging(result, logRequest, payReqObject, error
                )
                var isTimeOutError = false
                if (result != null && result is Map<*, *>) {
                    val isApproved = isDejavooTransactionApproved(result, isTimeOutSynced = true)
                    if (isApproved.second?.isTimeOutResponse == true) {
                        isTimeOutError = true
                    }
                    // When the transaction is approved, the error passed here is expected to be
                    // null, so a result with no error means success.
                    completion(result, isApproved.second)

                } else {

                    // With no map result, an isTimeOutError flag, an apiMResponse of "-1" or an
                    // errorCode of "500" are all treated as a timeout.
                    isTimeOutError =
                        (error?.isTimeOutError == true || error?.apiMResponse == "-1" || error?.errorCode == "500")

                    completion(
                        result,
                        MPError(
                            error?.displayMessage ?: localizedString(R.string.unknown_error),
                            isTimeoutError = isTimeOutError
                        )
                    )
                }
                QMessage.hideLoader()
                MPCDSManager.hideInternalCDSLoader()
            }
        }
    }

    internal fun startReverseOrVoidRequest(paramRequest: Map<String, Any?>, completion: (Any?, MPError?) -> Unit) {
        val serviceRequest = createDejavooTransactReverseOrVoidRequest(paramRequest)
        val request = MPDeviceLogManager.createTransactionRequestLoging(paramRequest, serviceRequest)
        // This method shows no loader, but it still hides the shared loaders once the response is
        // handled.
        commonAPIPOSTRequestwithCallback(serviceRequest) { result, error ->
            MPDeviceLogManager.createTransactionResponseLoging(result, request, null, error)
            if (result != null && result is Map<*, *>) {
                val isApproved = isDejavooTransactionApproved(result)
                if (isApproved.first) {
                    // Even when the void or reverse is approved, a non-empty caller-supplied
                    // displayMessage is reported as an error with a null result.
                    if (paramRequest["displayMessage"] as? String != null && (paramRequest["displayMessage"] as? String)?.isNotEmpty() == true) {
                        completion(null, MPError(paramRequest["displayMessage"] as String))
                    } else {
                        completion(result, null)
                    }
                } else {
                    if (isApproved.second?.displayMessage.isNullOrEmpty().not()) {
                        completion(result, isApproved.second)
                    } else {
                        completion(result, MPError("Parsed Error Response"))
                    }
                }
            } else {
                if (error?.displayMessage.isNullOrEmpty().not(
                    )
                ) {
                    completion(result, error)
                } else {
                    completion(result, MPError("Api Response Error."))
                }
            }
            QMessage.hideLoader()
            MPCDSManager.hideInternalCDSLoader()
        }
    }


}
