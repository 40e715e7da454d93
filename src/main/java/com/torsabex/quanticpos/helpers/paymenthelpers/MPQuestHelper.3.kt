package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getAmountDoubleDigitDecimal
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch

// Quest gateway: manual sale flow that sends the payment request and builds the service request and its headers.
object MPQuestHelper {
    /**
     * Must be assigned before a manual sale starts; launching on an uninitialized lateinit
     * property throws.
     */
    private lateinit var threadPool: ExecutorCoroutineDispatcher

    private fun callQuestManualSaleRequest(payReq: MPPaymentRequestObject, transRequest: CBTransactionRequest, response: HashMap<String, Any?>) {
        QMessage.showLoader(localizedString(R.string.processing_transaction) + "...")
        startQuestManualPaymentRequest(response, payReq, transRequest, { result, error ->

            QMessage.hideLoader()
            // A result counts only when error is null; an error without displayMessage shows no
            // prompt.
            if (result != null && error==null){
                var data = hashMapOf<String, Any>("apiResponse" to result, "requestModel" to payReq)
                var activity = MPUtility.getTopActivity() ?: MPGlobalCache.globalContext
                // Falls back to a fresh object when the manager returns none.
                var object1 = MPPaymentManager.createTransactionObject("") ?: MPTransactionObject()
                object1.gtWayObject = payReq.gateway
                object1.gatewayID = payReq.gateway?.gatewayID
                object1.referenceNumber = payReq.refNumber
                object1.fromResale = true
                createQuestTransactionDocument(activity, object1, data)
            }
            else if(error?.displayMessage != null) {
                QMessage.showErrorMessagePrompt(error.displayMessage)
            }
        })

    }

    private fun startQuestManualPaymentRequest(params: HashMap<String, Any?>, payReq: MPPaymentRequestObject, transRequest: CBTransactionRequest, completion: (Any?, MPError?) -> Unit) {
        val payload = params["payload"] as? Map<*, *>
        if (payload != null && (payload["mobile-jwt"] as? Map<*, *>) != null
            && ((payload["mobile-jwt"] as Map<String, Any?>)["jwt"] as? String) != null) {
            var mobilePayload = payload["mobile-jwt"] as Map<String, Any?>
            var jwt = (payload["mobile-jwt"] as Map<String, Any?>)["jwt"] as String
            var cardBIN = mobilePayload["bin"]
            var lastFour = mobilePayload["last-four"]
            var cardType = mobilePayload["card-type"]
            var expDate = mobilePayload["exp-date"]
            var requestObject = createQuestManualPaymentRequest(payReq, hashMapOf("jwt" to jwt))
            // The request is logged before the URL check, so it is logged even when nothing is
            // sent.
            var transactionRequirmentLogging = MPDeviceLogManager.createTransactionRequestLoging(payReq, requestObject.requestParams.toJsonString())//gateway requirements logging
            if (requestObject.serviceURl.isEmpty()) {
                return
            } else {
                CoroutineScope(threadPool).launch {
                    sendQuetsManualPayment(requestObject, transRequest, payReq, transactionRequirmentLogging, completion, cardBIN as? String, lastFour as? String, cardType as? String, expDate as? String, jwt)
                }
                return
            }
        }
        // A missing payload, a missing mobile-jwt map or a non-string jwt all end here with the
        // same generic error.
        completion(null, MPError("Failed"))
    }

    private fun createQuestManualPaymentRequest(payReq: MPPaymentRequestObject, params: HashMap<String, Any?>):MPServiceRequest {
        val requestObject = MPServiceRequest()
        var requestParameters = hashMapOf<String,Any?>()
        payReq.gateway?.let { gateway ->
            var accessTokan = gateway.apiPublicKey
            var gateWayURL = gateway.gateWayURL
            requestObject.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(gateWayURL) +"rest/v2/mobile/transactions/sale"

            var totalAmount = payReq.amount?.let {
                // Credit surcharge wins when both flags are on; the processor surcharge applies
                // only if this branch is skipped.
                if (MPCommonFunctions.enableCreditSurcharge == 1 && gateway.surCharge != null ) {
                    var surchargeAmount = payReq.surChargeAmount ?: 0.0
                    var tipSurcharge = payReq.tipSurCharge ?: 0.0
                    // Nothing is sent when only the tip surcharge is positive, since the check is
                    // on surchargeAmount alone.
                    if (surchargeAmount > 0.0) {
                        requestParameters["service-fee"] = roundTo2Decimal(surchargeAmount + tipSurcharge).getAmountDoubleDigitDecimal()
                    }
                }
                else if (MPCommonFunctions.enableSurchargeOnProcessor == 1 && gateway.rewardObject?.status == 1) {
                    var totalSurcharge = 0.0
                    var tipSurcharge = 0.0
                    if(gateway.rewardObject?.valueType?.toUpper() == "AMT") {
                        totalSurcharge = roundTo2Decimal(gateway.rewardObject?.value ?: 0.0)
                    }
                    else if (gateway.rewardObject?.valueType?.toUpper() == "PCT") {
                        // Percent surcharge example: value 3 on amount 50.00 gives 1.50, and on
                        // preTipAmount 10.00 gives 0.30, so service-fee is 1.80.
                        totalSurcharge = roundTo2Decimal(((gateway.rewardObject?.value ?: 0.0) * it) / 100.0)
                        tipSurcharge =  roundTo2Decimal(((payReq.preTipAmount ?: 0.0) * (gateway.rewardObject?.value ?: 0.0)) / 100.0)
                    }
                    // Writes the tip surcharge back onto payReq; it stays 0 for an AMT flat fee.
                    payReq.tipSurCharge = tipSurcharge
                    totalSurcharge += tipSurcharge
                    if(totalSurcharge > 0.0){
                        requestParameters["service-fee"] = roundTo2Decimal(totalSurcharge).getAmountDoubleDigitDecimal()
                    }
                }
                if(!payReq.preTipAmount.isNilOrZero()){
                    requestParameters["tip-amount"] = roundTo2Decimal(payReq.preTipAmount ?: 0.0).getAmountDoubleDigitDecimal()
                }

                // "amount" is the rounded base amount only; tip and service fee go as separate
                // fields. A null payReq.amount leaves amount null and adds neither field.
                roundTo2Decimal(it).getAmountDoubleDigitDecimal()
            }
            requestParameters["amount"] = totalAmount
            requestParameters["type"] = "sale"
            requestParameters["software-type"] = getSoftwareType()
            requestParameters["software-type-version"] = getSoftwareVersion()
            requestParameters["software-version"] = getSoftwareVersion()
            requestObject.requestParams = requestParameters

            var headerParameters = hashMapOf<String,Any?>()
            headerParameters["Api-key"] = accessTokan
            headerParameters.put("Accept", "application/json" )
            requestObject.requestHeaders = hashMapOf("Api-key" to accessTokan)
            (params["jwt"] as? String)?.let {
                headerParameters["Mobilejwt"] = it
            }
            // Replaces the headers set just above, so the sent headers are Api-key, Accept and,
            // when a jwt is present, Mobilejwt.
            requestObject.requestHeaders = headerParameters
        }
        return requestObject
    }

}
