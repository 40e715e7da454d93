package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlin.math.roundToInt

/**
 * The abort request and response are both logged, and the callback runs only after the response
 * entry is written.
 */
object MPDejavooHelper {

    /**
     * The callback always reports true, whatever the response, so the payment cycle completes.
     */
    private fun callAbortTransactionAPI(
        payReq: MPPaymentRequestObject,
        callback: ((Boolean) -> Unit)? = null
    ) {
        val request = createDejavooAbortRequest(payReq)

        // The log entry returned here is passed to the response log so the response is recorded
        // against this request.
        val card = MPDeviceLogManager.createTransactionRequestLoging(payReq, request)

        commonAPIPOSTRequestwithCallback(request) { response, error ->
            MPDeviceLogManager.createTransactionResponseLoging(
                response,
                card,
                error = error
            )

            // The approval check only ends the callback early; both branches report the same
            // result.
            if (response is Map<*, *>) {
                val transactResponse = isDejavooTransactionApproved(
                    response as Map<String, Any?>
                )
                if (transactResponse.first) {
                    callback?.invoke(true)
                    return@commonAPIPOSTRequestwithCallback
                }
            }
            callback?.invoke(true)
        }
    }

    private fun createDejavooAbortRequest(payReq: MPPaymentRequestObject): MPServiceRequest {
        val request = MPServiceRequest()

        val params = HashMap<String, Any?>()
        val gateway = payReq.gateway

        // With no gateway, the request goes out empty, with no URL, parameters or headers.
        gateway?.let {
            request.serviceURl =
                MPCommonFunctions.appendBaseURLSlashIfNotExist(gateway.gateWayURL) + "spin/v2/Payment"
            request.pathUrl = "AbortTransaction"

            params["Authkey"] = gateway.gatewayPassword ?: ""

            val customField = java.util.HashMap<String, Any?>()
            customField["oID"] = payReq.orderID
            customField["cID"] = payReq.checkID
            customField["oRefNum"] = payReq.refNumber

            params["CustomFields"] = customField

            params["Tpn"] = gateway.serialNumber
            // A new UUID is generated for each abort, so it never reuses the payment's reference
            // ID.
            params["ReferenceId"] = MPUtility.getUniqueUuid()

            // IsvId is sent only when the gateway has one; otherwise the key is left out.
            if (!gateway.isvNumber.isNullOrEmpty())
                params["IsvId"] = gateway.isvNumber

            request.requestParams = params

            request.timeoutInterval = gateway.requestTimeOut ?: 60

            request.requestHeaders =
                hashMapOf(
                    "Accept" to "application/json"
                )
        }
        return request
    }


    internal fun createDejavooTransactTipAdjustRequest(model: MPTransactionObject): MPServiceRequest {

        val req = MPServiceRequest()
        val reqDict = HashMap<String, Any?>()
        model.gtWayObject?.let {
            val url = it.apiURL ?: ""
            // An empty API URL returns a request with nothing set.
            if (url.isEmpty()) return req

            val apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(url)
            val serialNo = it.serialNumber ?: ""
            val amount = model.currentAmount

            req.serviceURl = "${apiURL}api/v2"
            req.pathUrl = "iposTransact"


            val merchantAuth = linkedMapOf<String, Any?>()
            merchantAuth["merchantId"] = serialNo
            // Each tip adjust gets a new random 20-character reference ID.
            merchantAuth["transactionReferenceId"] = MPUtility.getRandomString(20)

            reqDict["merchantAuthentication"] = merchantAuth

            // Gift payments identify the card by its stored token, and other payments by the trace
            // number as rrn.
            if (model.parentObject?.transaction?.paymentType == MPOrderPayType.GIFT.rawValue) {
                val tRequest = LinkedHashMap<String, Any?>()
                tRequest["transactionType"] = 12
                // The amount is sent as an integer in hundredths. roundToInt avoids float
                // truncation: 0.29 * 100 is 28.999…, which rounds to 29, not 28.
                tRequest["amount"] = (amount.roundTo2Decimal() * 100).roundToInt()

                val cardToken = model.parentObject?.transaction?.token
                tRequest["cardToken"] = cardToken
                reqDict["transactionRequest"] = tRequest

            } else {
                val tRequest = LinkedHashMap<String, Any?>()
                tRequest["transactionType"] = 7
                tRequest["amount"] = (amount.roundTo2Decimal() * 100).roundToInt()

                val paymentResponse =
                    model.parentObject?.transaction?.traceNumber ?: ""
                tRequest["rrn"] = paymentResponse
                reqDict["transactionRequest"] = tRequest

            }


            req.requestParams = reqDict

            val apiKey = it.apiSecretKey ?: ""

            req.timeoutInterval = it.requestTimeOut ?: 60

            req.requestHeaders =
                hashMapOf(
                    "token" to apiKey,
                    "Accept" to "application/json"
                )

        }
        return req
    }

    /**
     * create reverse or void request params
     */
    private fun createDejavooTransactReverseOrVoidRequest(paramRequest: Map<String, Any?>): MPServiceRequest {

        val req = MPServiceRequest()

        val reqDict = HashMap<String, Any?>()
        (paramRequest["gateway"] as? Map<*, *>)?.let {
            // If "gateway" is missing or is not a map, the returned request has nothing set.
            CBPaymentGateway().getObjectFromDictonary(it)
        }?.let {
            val timeOut = it.requestTimeOut ?: 60
            req.timeoutInterval = timeOut

            val baseURL = it.apiURL
            // The timeout is already set by this point, so an empty URL returns a request carrying
            // only the timeout.
            if (baseURL.isEmpty()) return req

            val apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseURL)
            val tpn = it.serialNumber

            req.serviceURl = "${apiURL}api/v2"
            req.pathUrl = "iposTransact"

            val merchantAuth = linkedMapOf<String, Any?>()
            merchantAuth["merchantId"] = tpn
            merchantAuth["transactionReferenceId"] = MPUtility.getRandomString(20)

            reqDict["merchantAuthentication"] = merchantAuth

            // A missing rrn is sent as an empty string, and a missing or unparsable amount is sent
            // as 0.
            val refNum = paramRequest["rrn"] as? String ?: ""
            val amount = paramRequest["amount"].fromAnyToDouble() ?: 0.0

            reqDict["merchantAuthentication"] = merchantAuth

            val transactionRequest = HashMap<String, Any?>()
            transactionRequest["transactionType"] = 2
            transactionRequest["amount"] = (amount.roundTo2Decimal() * 100).roundToInt()
            transactionRequest["rrn"] = refNum

            reqDict["transactionRequest"] = transactionRequest

            req.requestParams = reqDict

            req.requestHeaders =
                hashMapOf(
                    "token" to (it.apiSecretKey ?: ""),
                    "Accept" to "application/json"
                )

        }
        return req
    }

    /**
     * overrideGateway, when given, replaces model.gateway. The status lookup uses the payment's
     * own refID, so it finds the same transaction. With neither gateway, the request is returned
     * empty.
     */
    private fun createTransactStatusRequest(model: MPPaymentRequestObject, overrideGateway: CBPaymentGateway? = null): MPServiceRequest {
        val req = MPServiceRequest()

        val reqDict = HashMap<String, Any?>()
        val gateWay = model.gateway
        // The block returns Unit, never null, so the fallback runs only when overrideGateway is
        // null.
        overrideGateway?.let {
            val gtway =  overrideGateway
            gtway.let {

                val baseURL = gtway.apiURL ?: ""
                val apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseURL)
                val tpn = gtway.serialNumber ?: ""

                req.serviceURl = "${apiURL}api/v1"
                req.pathUrl = "iposTransactStatus"

                val merchantAuth = HashMap<String, Any?>()
                merchantAuth["merchantId"] = tpn
                merchantAuth["transactionReferenceId"] = model.refID

                reqDict["merchantAuthentication"] = merchantAuth

                req.requestParams = reqDict

                req.timeoutInterval = gtway.requestTimeOut ?: 60

                req.requestHeaders =
                    hashMapOf(
                        "token" to gtway.apiSecretKey,
                        "Accept" to "application/json"
                    )
            }
        }?: run {
            gateWay?.let {
                val baseURL = gateWay.apiURL ?: ""
                val apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseURL)
                val tpn = gateWay.serialNumber ?: ""

                req.serviceURl = "${apiURL}api/v1"
                req.pathUrl = "iposTransactStatus"

                val merchantAuth = HashMap<String, Any?>()
                merchantAuth["merchantId"] = tpn
                merchantAuth["transactionReferenceId"] = model.refID

                reqDict["merchantAuthentication"] = merchantAuth

                req.requestParams = reqDict

                req.timeoutInterval = gateWay.requestTimeOut ?: 60

                req.requestHeaders =
                    hashMapOf(
                        "token" to gateWay.apiSecretKey,
                        "Accept" to "application/json"
                    )
            }

        }

        return req
    }

    /**
     * This posts to the SPIN "Status" path with the payment's refID. It reads that payment's state
     * rather than starting a new one.
     */
    private fun createDejavooPaymentLocalRequest(payReq: MPPaymentRequestObject): MPServiceRequest {

        val request = MPServiceRequest()

        val params = HashMap<String, Any?>()

        payReq.gateway?.let {
            val tpn = it.serialNumber ?: ""
            val baseURL =  it.gateWayURL ?: ""
            var apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseURL)
            val refID = payReq.refID

            request.serviceURl = "${apiURL}spin/v2/Payment"

            params["Authkey"] = it.gatewayPassword ?: ""
            params["Tpn"] = tpn
            params["ReferenceId"] = refID

            request.pathUrl = "Status"

            // An entry type of NONE falls back to Credit. Any type other than CREDIT or DEBIT also
            // stays "Credit".
            var entryType = MPPaymentCreditEntryType.CREDIT
            params["PaymentType"] = "Credit"
            if (payReq.entryType != MPPaymentCreditEntryType.NONE) {
                entryType = payReq.entryType
            }

            if (entryType == MPPaymentCreditEntryType.CREDIT) {
                params["PaymentType"] = "Credit"
            } else if (entryType == MPPaymentCreditEntryType.DEBIT) {
                params["PaymentType"] = "Debit"
            }

            val ebtType = payReq.customFields?.get("ebtType") as? String

            // For EBT, the payment type overrides the card type. A missing or unrecognised ebtType
            // defaults to EBT_Food.
            if (payReq.payType == MPOrderPayType.EBT.rawValue) {
                params["PaymentType"] = "EBT_Food"
                if (ebtType == "ebtfood") {
                    params["PaymentType"] = "EBT_Food"
                } else if (ebtType == "ebtcash") {
                    params["PaymentType"] = "EBT_Cash"
                }
            }

            if (!it.isvNumber.isNullOrEmpty())
                params["IsvId"] = it.isvNumber

            request.timeoutInterval = it.requestTimeOut ?: 60

            request.requestParams = params

            request.requestHeaders =
                hashMapOf(
                    "Accept" to "application/json"
                )
        }
        return request
    }


}
