package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPConstants
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getCurrentGMTTimeUTCFormat
import com.torsabex.quanticpos.helpers.isValidUrl
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import java.util.Date
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object MPDejavooHelper{
    fun performDejavooPartialRefundRequest(
        model: MPTransactionObject,
        completion: (Boolean, String, MPTransactionObject) -> Unit
    ) {
        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
        // With the batch open, a refund may be issued only once and needs confirmation. With it
        // closed, the refund is sent straight away, with no duplicate check and no dialog.
        isBatchOpenForTransaction(
            model.parentObject?.transaction
        ) { isOpen ->
            if (isOpen) {
                var hasAlreadyRefund = false

                // A prior refund is a REFUND entry in this payment whose parentTransactionID
                // equals the parent transaction's ID.
                model.currentPayment?.transactionList?.firstOrNull {
                    it.transactionType == MPTransactionType.REFUND.rawValue &&
                            it.parentTransactionID == model.parentObject?.transaction?.transactionID
                }?.let {
                    hasAlreadyRefund = true
                }

                if (hasAlreadyRefund) {
                    QMessage.hideLoader()
                    // Completion fires before the prompt, so the caller is told of the failure
                    // even while the message is still on screen.
                    completion.invoke(false, "",  model)

                    QMessage.showErrorMessagePrompt("This transaction has already been refunded once. No further refunds can be issued.")
                    return@isBatchOpenForTransaction
                }

                // The loader from above stays up while the dialog shows. The negative path hides
                // it, and the positive path hides it once the gateway replies.
                MPDialogManager.showSmallConfirmationDialog(
                    "Yes",
                    "No",
                    "You can refund the amount only once for this transaction. Please confirm before proceeding.",
                    localizedString(R.string.refund),
                    object : CommonListeners {
                        override fun onPositiveButtonClick() {
                            createDejavooRefundRequest(model, completion)
                        }

                        override fun onNegativeButtonClick() {
                            QMessage.hideLoader()
                            completion.invoke(false, "", model)
                        }
                    }
                )
            } else {
                createDejavooRefundRequest(model, completion)
            }
        }
    }

    fun createDejavooVoidAuthRequest(
        model: MPTransactionObject,
        completion: (Boolean, String, MPTransactionObject) -> Unit
    ){
        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
        startVoidRequest(model) { result, error ->
            QMessage.hideLoader()
            if (error == null) {
                if (result is Map<*, *>) {
                    val resultData = HashMap(result)
                    MPExecutionManager.createDejavooTransactionDocument(
                        resultData,
                        model,
                        completion
                    )
                } else {
                    completion.invoke(false, "", model)
                }
            } else {
                QMessage.showErrorMessagePrompt(error.displayMessage.toCapsWords())
                completion.invoke(false, "", model)
            }
        }
    }

    private fun createDejavooRefundRequest(
        model: MPTransactionObject,
        completion: (Boolean, String, MPTransactionObject) -> Unit
    ) {
        startRefundRequest(model) { result, error ->
            if (error == null && result != null) {
                if (result is Map<*, *>) {
                    val resultData = HashMap(result)
                    MPExecutionManager.createDejavooTransactionDocument(
                        resultData,
                        model,
                        completion
                    )
                } else {
                    completion.invoke(false, "", model)
                }
            } else if (error != null) {
                QMessage.showErrorMessagePrompt(error.displayMessage)
                completion.invoke(false, "", model)
            } else {
                QMessage.showErrorMessagePrompt("Refund Failed.")
                completion.invoke(false, "", model)
            }
            // Runs after every branch, so the loader is hidden only once completion has been
            // called.
            QMessage.hideLoader()
        }
    }

    private fun startRefundRequest(
        model: MPTransactionObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        val serviceRequest = createDejavooTransactRefundRequest(model)
        val deviceRequestLogData =
            MPDeviceLogManager.createTransactionRequestLoging(model, serviceRequest)
        // The URL is set only when apiURL is non-empty, so a missing gateway setup fails here with
        // no network call and no saved device log.
        if (!isValidUrl(serviceRequest.serviceURl)) {
            completion(null, MPError("Gateway not setup"))
            return
        }
        // The request runs on the payment pool. The response is handled on the main thread, where
        // the prompts and callbacks touch the UI.
        CoroutineScope(MPUtility.threadPaymentPool).launch {
            parseMPServiceRequest(serviceRequest) { result, error ->
                CoroutineScope(MPUtility.mainThread).launch(CoroutineExceptionHandler { _, _ ->
                    completion(null, MPError("Gateway not responding"))
                }) {
                    // The timestamp is taken when the response arrives, not when the request is
                    // sent.
                    deviceRequestLogData[MPConstants.Device.requestTime] =
                        Date().getCurrentGMTTimeUTCFormat()
                    MPDeviceLogManager.saveDeviceLogDate(deviceRequestLogData)
                    if (error == null) {
                        if (result is Map<*, *>) {
                            val resultData = HashMap(result)
                            // The return code is compared as text, so both 0 and "0" pass, but a
                            // number parsed as 0.0 gives "0.0" and counts as a failure.
                            if (resultData[MPConstants.RequestParameter.returnCode]?.toString() == "0") {
                                completion(resultData, null)
                            } else {
                                completion(
                                    null,
                                    MPError(resultData[MPConstants.RequestParameter.message] as? String? ?: "Error")
                                )
                            }
                        } else {
                            // A non-map result is passed on as success, but the callers above
                            // treat it as a failed refund or void.
                            completion(result, null)
                        }
                    } else {
                        completion(null, error)
                    }

                }
            }
        }
    }

    private fun createDejavooTransactRefundRequest(model: MPTransactionObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val requestParams = HashMap<String, Any>()
        val gatewaySetting = model.gtWayObject
        gatewaySetting?.apiURL?.takeIf { it.isNotEmpty() }?.let { apiURL ->
            val baseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiURL)
            val merchantId = gatewaySetting.serialNumber ?: ""
            val total = model.currentAmount
            serviceRequest.serviceURl = "${baseURL}api/v2/"
            serviceRequest.pathUrl = "iposTransact"

            val merchantAuthentication = HashMap<String, Any>()
            merchantAuthentication["merchantId"] = merchantId
            // Each request gets a new 20-character upper-case reference, so a retry never reuses
            // one.
            merchantAuthentication["transactionReferenceId"] =
                MPUtility.getRandomString(20).toUpper()
            requestParams["merchantAuthentication"] = merchantAuthentication

            val transactionRequest = HashMap<String, Any>()
            transactionRequest["transactionType"] = 3   // Refund type
            // The amount is sent in cents. Rounding after the multiply absorbs floating error:
            // 12.34 * 100 can come out as 1233.999..., and roundToInt turns it into 1234.
            transactionRequest["amount"] =
                (total.roundTo2Decimal() * 100).roundToInt()
            // Refund and void both point at the original sale by its trace number. They send an
            // empty string when there is no parent transaction.
            transactionRequest["rrn"] =
                model.parentObject?.transaction?.traceNumber ?: ""
            requestParams["transactionRequest"] = transactionRequest

            serviceRequest.requestParams = requestParams
            val token = gatewaySetting.apiSecretKey ?: ""
            // Defaults to 60 when the gateway has no timeout configured.
            serviceRequest.timeoutInterval = gatewaySetting.requestTimeOut ?: 60
            serviceRequest.requestHeaders = hashMapOf<String, String>(
                "token" to token,
                "Accept" to "application/json"
            )
        }
        return serviceRequest
    }

    /**
     * Unlike createDejavooVoidAuthRequest, this shows no loader itself but hides the caller's
     * loader once the response is handled.
     */
    internal fun createDejavooVoidSaleRequest(
        model: MPTransactionObject,
        completion: (Boolean, String, MPTransactionObject) -> Unit
    ) {
        // A sale void needs both the payment's transactions and the parent transaction
        if (!model.isForReturn && (model.currentPayment?.transactionList == null || model.parentObject?.transaction == null)) {
            // Returns without calling completion or hiding the loader.
            return
        }
        startVoidRequest(model) { result, error ->
            if (error == null) {
                if (result is Map<*, *>) {
                    val resultData = HashMap(result)
                    MPExecutionManager.createDejavooTransactionDocument(
                        resultData,
                        model,
                        completion
                    )
                } else {
                    completion.invoke(false, "", model)
                }
            } else {
                QMessage.showErrorMessagePrompt(error.displayMessage)
                completion.invoke(false, "", model)
            }
            QMessage.hideLoader()
        }
    }

    private fun startVoidRequest(
        model: MPTransactionObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        val serviceRequest = createDejavooTransactVoidRequest(model)
        val deviceRequestLogData =
            MPDeviceLogManager.createTransactionRequestLoging(model, serviceRequest)
        if (!isValidUrl(serviceRequest.serviceURl)) {
            completion(null, MPError("Gateway not setup"))
            return
        }
        CoroutineScope(MPUtility.threadPaymentPool).launch {
            parseMPServiceRequest(serviceRequest) { result, error ->
                CoroutineScope(MPUtility.mainThread).launch(CoroutineExceptionHandler { _, _ ->
                    completion(null, MPError("Gateway not responding"))
                }) {
                    deviceRequestLogData[MPConstants.Device.requestTime] =
                        Date().getCurrentGMTTimeUTCFormat()
                    MPDeviceLogManager.saveDeviceLogDate(deviceRequestLogData)
                    if (error == null) {
                        if (result is Map<*, *>) {
                            val resultData = HashMap(result)
                            if (resultData[MPConstants.RequestParameter.returnCode]?.toString() == "0") {
                                completion(resultData, null)
                            } else {
                                // A missing or non-string message throws at this cast, and the
                                // handler above reports it as "Gateway not responding".
                                completion(null, MPError(resultData[MPConstants.RequestParameter.message] as String))
                            }
                        } else {
                            completion(result, null)
                        }
                    } else {
                        completion(null, error)
                    }
                }
            }
        }
    }

    private fun createDejavooTransactVoidRequest(model: MPTransactionObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val requestParams = HashMap<String, Any>()
        val gatewaySetting = model.gtWayObject
        gatewaySetting?.apiURL?.takeIf { it.isNotEmpty() }?.let { apiURL ->
            val baseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiURL)
            val merchantId = gatewaySetting.serialNumber ?: ""
            val total = model.currentAmount
            serviceRequest.serviceURl =
                baseURL + "api/v2"
            serviceRequest.pathUrl = "iposTransact"

            val merchantAuthentication = HashMap<String, Any>()
            merchantAuthentication["merchantId"] = merchantId
            merchantAuthentication["transactionReferenceId"] =
                MPUtility.getRandomString(20).toUpper()
            requestParams["merchantAuthentication"] = merchantAuthentication

            val transactionRequest = HashMap<String, Any>()
            transactionRequest["transactionType"] = 2   // Void type
            // For returns the tip is voided along with the amount: 20.00 plus a 3.00 tip is sent
            // as 2300.
            transactionRequest["amount"] =
                ((if (model.isForReturn) {
                    (total + model.totalTipAmount)
                } else {
                    total
                }).roundTo2Decimal() * 100).roundToInt()
            transactionRequest["rrn"] =
                model.parentObject?.transaction?.traceNumber ?: ""
            requestParams["transactionRequest"] = transactionRequest

            serviceRequest.requestParams = requestParams
            serviceRequest.timeoutInterval = gatewaySetting.requestTimeOut ?: 60
            serviceRequest.requestHeaders = hashMapOf(
                "token" to gatewaySetting.apiSecretKey,
                "Accept" to "application/json"
            )
        }
        return serviceRequest
    }
}
