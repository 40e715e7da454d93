/*
 * Sends one card transaction to a payment gateway by running a chain of steps. Each step returns
 * the next one, or null to stop. The first step picks a builder from the request's action or
 * payment data. The builder fills the shared serviceRequest field with an endpoint path, a gateway
 * URL and a one-element list of nested maps, then hands off to the send step. That step stores the
 * parsed reply in apiResponse or a failure in error, and the success and error steps write the
 * response log, decide approval and reset the payment screen on failure.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.firstdataapiflow

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPSyviviaEntryMethod
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.paymenthelpers.MPMagensaRequestObject
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.steps.Step
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlin.math.roundToInt
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * One instance holds the state of a single run: error, apiResponse, requestLog and serviceRequest
 * are written by the steps and never reset, so a second execute on the same instance starts with
 * the previous run's values.
 */
class MPSyviviaFirstDataApiFlow(val request: MPMagensaRequestObject) {

    /**
     * Holds the latest failure. Steps set it either before returning null, which ends the flow at
     * once, or before routing to API_ERROR, which also shows its message in a dialog.
     */
    var error: MPError? = null
    /**
     * First map of the parsed gateway reply. It is set only when the send succeeds and the body
     * parses into a list, and it stays null otherwise.
     */
    var apiResponse: HashMap<String, Any>? = null
    /**
     * Assigned only in performExecuteServiceRequest, just before the network call. performApiError
     * checks isInitialized because failures raised before sending reach it without a log, while
     * performApiSuccess is only reached after a send and reads it directly.
     */
    private lateinit var requestLog: HashMap<String, Any>
    /**
     * Hand-off between the builder steps and performExecuteServiceRequest. A builder that finds
     * nothing to build leaves it as it was, and a null value here becomes a request_failed error
     * in the send step.
     */
    private var serviceRequest: MPServiceRequest? = null


    // Runs the steps one after another until a step returns no next step.
    suspend fun execute(): Pair<HashMap<String, Any>?, MPError?> {
        // Every run enters here; CHECK_TRANSACTION_ACTION maps the request type to the first step
        // that does real work.
        var nextStep: Step? = Step.CHECK_TRANSACTION_ACTION
        while (nextStep != null) {
            showLogs("FirstDataFlowSteps", nextStep.name)
            nextStep = runStep(nextStep)
        }
        // A declined reply returns both a response map and an error. A failed send returns only an
        // error, and an approved reply normally returns a map with a null error.
        return Pair(apiResponse, error)
    }

    private suspend fun runStep(step: Step): Step? {

        var nextStep: Step? = null
        // Any step not listed here, such as EXIT_FLOW, falls to else and returns null,
        // which ends the loop in execute().
        when (step) {
            Step.CHECK_TRANSACTION_ACTION -> nextStep = performCheckTransactionAction()
            Step.PAYMENT -> nextStep = performPayment()
            Step.SALE_SWIPE -> nextStep = performSaleSwipe()
            Step.SALE_EMV -> nextStep = performSaleEmv()
            Step.TOKEN_RESALE -> nextStep = performTokenResale()
            Step.PARTIAL_REFUND -> nextStep = performPartialRefund()
            Step.FULL_REFUND -> nextStep = performFullRefund()
            Step.TAB_ADJUST -> nextStep = performTabAdjust()
            // TIP_ADJUST goes to the capture builder, not to performTipAdjust;
            // createCaptureRequest adds the original amount when the current action is TIPADD.
            Step.TIP_ADJUST -> nextStep = performCapture()
            Step.CAPTURE -> nextStep = performCapture()
            Step.VOID -> nextStep = performVoid()
            Step.EXECUTE_SERVICE_REQUEST -> nextStep = performExecuteServiceRequest()

            Step.API_SUCCESS -> nextStep = performApiSuccess()
            Step.API_ERROR -> nextStep = performApiError()
            else -> {
                //Do nothing
            }
        }
        return nextStep

    }

    /**
     * With increment auth, only the difference between the current amount and the tab amount is
     * sent, as a ProcessToken request with TransactionType 2 against the parent transaction's
     * token.
     */
    private fun performTabAdjust(): Step {

        // Without increment auth the tab adjust is sent as a capture request.
        if (!request.isIncrementAuth) return Step.CAPTURE

        // If transObject is null nothing is built, but the step still returns
        // EXECUTE_SERVICE_REQUEST, where a null serviceRequest turns into the request_failed
        // error.
        request.transObject?.let {
            val serviceRequest = MPServiceRequest()
            val gtWayObj = it.gtWayObject

            val customerCode = gtWayObj?.customerCode ?: ""
            val password = gtWayObj?.gatewayPassword ?: ""
            val userName = gtWayObj?.gatewayUser ?: ""

            val tabAdjustValue = it.tabAmount
            // Example: currentAmount 25.50 and tabAmount 20.00 give 5.50, which becomes "550". If
            // tabAmount were larger, the string would carry a minus sign.
            val tabTipsValue = it.currentAmount - tabAdjustValue
            // Amounts go out as whole cents in a string. roundToInt after the multiplication keeps
            // 0.29 * 100, which is 28.999… in floating point, at 29 instead of truncating it to
            // 28.
            val amount = (tabTipsValue.roundTo2Decimal() * 100).roundToInt().toString()
            val processorName = gtWayObj?.processorName ?: ""
            val tranRef = it.parentObject?.transaction?.transactionRef ?: ""

            val resultCallback = ArrayList<HashMap<String, Any?>>()

            val innerMap = HashMap<String, Any?>()

            val additionalRequestData: ArrayList<Any?> = ArrayList()
            innerMap["AdditionalRequestData"] = additionalRequestData

            val authentication = HashMap<String, Any?>()
            authentication["CustomerCode"] = customerCode
            authentication["Password"] = password
            authentication["Username"] = userName
            innerMap["Authentication"] = authentication

            innerMap["CustomerTransactionID"] = ""
            innerMap["Token"] = it.parentObject?.transactionDetail?.token ?: ""

            val transactionInput = HashMap<String, Any?>()
            transactionInput["Amount"] = amount
            transactionInput["ClientCertAsBase64String"] = ""
            transactionInput["ClientCertPassword"] = ""
            transactionInput["ProcessorName"] = processorName
            transactionInput["TransactionInputDetails"] = ArrayList<Any>()
            // Each builder sends a fixed TransactionType: 2 here, 4 for void, 3 for capture, 5 for
            // refund, and 1 or 2 for sales.
            transactionInput["TransactionType"] = 2
            transactionInput["ReferenceAuthCode"] = ""
            innerMap["TransactionInput"] = transactionInput


            // The request body is a list holding this single map; aryParams is the only payload
            // the send step passes to the gateway.
            resultCallback.add(innerMap)

            serviceRequest.pathUrl = "ProcessToken"
            serviceRequest.serviceURl = gtWayObj?.gateWayURL ?: ""
            // The cast only changes the static type. Because of type erasure it never fails at
            // runtime, and null values inside the maps are sent as they are.
            serviceRequest.aryParams = resultCallback as ArrayList<HashMap<String, Any>>
            // The service request's own credentials stay empty; the gateway credentials travel in
            // the Authentication map instead.
            serviceRequest.userName = ""
            serviceRequest.password = ""

            this.serviceRequest = serviceRequest
        }

        return Step.EXECUTE_SERVICE_REQUEST


    }

    /**
     * Voids the whole current amount with TransactionType 4 against the parent transaction's
     * token. It also attaches the stored response string of that transaction.
     */
    private fun performVoid(): Step? {
        request.transObject?.let {
            val serviceRequest = MPServiceRequest()
            val gtWayObj = it.gtWayObject

            val customerCode = gtWayObj?.customerCode ?: ""
            val password = gtWayObj?.gatewayPassword ?: ""
            val userName = gtWayObj?.gatewayUser ?: ""

            val tabAdjustValue = it.currentAmount
            val amount = (tabAdjustValue.roundTo2Decimal() * 100).roundToInt().toString()
            val processorName = gtWayObj?.processorName ?: ""
            val tranRef = it.parentObject?.transaction?.transactionRef ?: ""
            val payloadResponse = it.parentObject?.transactionDetail?.respString ?: ""


            val resultCallback = ArrayList<HashMap<String, Any?>>()
            val innerMap = HashMap<String, Any?>()

            // AdditionalRequestData is a list of key/value maps. Here it holds one entry named
            // PayloadResponse with the parent detail's respString, or an empty string when there
            // is none.
            val additionalRequestData = arrayListOf(hashMapOf("key" to "PayloadResponse", "value" to payloadResponse))
            innerMap["AdditionalRequestData"] = additionalRequestData

            innerMap["AdditionalRequestData"] = additionalRequestData
            innerMap["Token"] = it.parentObject?.transactionDetail?.token ?: ""

            val authentication = HashMap<String, Any?>()
            authentication["CustomerCode"] = customerCode
            authentication["Password"] = password
            authentication["Username"] = userName
            innerMap["Authentication"] = authentication

            innerMap["CustomerTransactionID"] = ""

            val transactionInput = HashMap<String, Any?>()
            transactionInput["Amount"] = amount
            transactionInput["ProcessorName"] = processorName
            transactionInput["TransactionInputDetails"] = ArrayList<Any>()
            transactionInput["TransactionType"] = 4
            innerMap["TransactionInput"] = transactionInput


            resultCallback.add(innerMap)

            serviceRequest.pathUrl = "ProcessToken"
            serviceRequest.serviceURl = gtWayObj?.gateWayURL ?: ""
            serviceRequest.aryParams = resultCallback as ArrayList<HashMap<String, Any>>
            serviceRequest.userName = ""
            serviceRequest.password = ""

            this.serviceRequest = serviceRequest


            return Step.EXECUTE_SERVICE_REQUEST
        }

        // Returning null ends the loop directly, so performApiError does not run: no dialog is
        // shown and the loader is not hidden by this flow.
        error = MPError("Request object not passed.")
        return null


    }

    /**
     * Shared by CAPTURE, TIP_ADJUST and by tab adjust without increment auth; the amount rule for
     * each case lives in createCaptureRequest.
     */
    private fun performCapture(): Step? {

        if (request.transObject != null) {
            serviceRequest = createCaptureRequest()
            return Step.EXECUTE_SERVICE_REQUEST
        }

        error = MPError("Request object not passed.")
        return null

    }

    /**
     * Builds a TIPADJUST request carrying only the tip in cents and the parent's magTransID, with
     * no Authentication map. Values here are not defaulted, so they can be null.
     */
    private fun performTipAdjust(): Step {

        request.transObject?.let {
            val serviceRequest = MPServiceRequest()
            val gtWayObj = it.gtWayObject

            val tabAdjustValue = it.tabAmount
            // Same tip calculation as performTabAdjust: the current amount minus the tab amount,
            // in cents.
            val tabTipsValue = it.currentAmount - tabAdjustValue
            val amount = (tabTipsValue.roundTo2Decimal() * 100).roundToInt().toString()
            val processorName = gtWayObj?.processorName
            val tranRef = it.parentObject?.transaction?.transactionRef
            val magTransID = it.parentObject?.transactionDetail?.magTransID

            val resultCallback = ArrayList<HashMap<String, Any?>>()
            val innerMap = HashMap<String, Any?>()

            innerMap["tipAmount"] = amount
            innerMap["referenceMagTranID"] = magTransID

            resultCallback.add(innerMap)

            serviceRequest.pathUrl = "TIPADJUST"
            serviceRequest.serviceURl = gtWayObj?.gateWayURL ?: ""
            serviceRequest.aryParams = resultCallback as ArrayList<HashMap<String, Any>>
            serviceRequest.userName = ""
            serviceRequest.password = ""

            this.serviceRequest = serviceRequest

        }

        return Step.EXECUTE_SERVICE_REQUEST

    }

    /**
     * Partial and full refunds share createRefundRequest, which always refunds currentAmount. The
     * two differ only in the amount the caller put on the transaction object.
     */
    private fun performPartialRefund(): Step? {
        if (request.transObject != null) {
            serviceRequest = createRefundRequest()
            return Step.EXECUTE_SERVICE_REQUEST
        }

        error = MPError("Request object not passed.")
        return null

    }

    private fun performFullRefund(): Step? {


        if (request.transObject != null) {
            serviceRequest = createRefundRequest()
            return Step.EXECUTE_SERVICE_REQUEST
        }

        error = MPError("Request object not passed.")
        return null
    }

    /**
     * Chooses a sale path in priority order. Card reader data comes first. Then comes a stored
     * token found through originalTransID, then a token from cbCardDetail. Otherwise the flow
     * fails.
     */
    private fun performPayment(): Step? {

        request.payReqObj?.let {

            if (it.syviViaData != null) {
                val entryMethod = it.syviViaData?.entryMethod

                // Any entry method other than the SWIPE raw value, including null, is treated as
                // EMV.
                if (entryMethod == MPSyviviaEntryMethod.SWIPE.rawValue)
                    return Step.SALE_SWIPE
                else
                    return Step.SALE_EMV
            } else if (it.originalTransID.isNotEmpty()) {

                // Looks up the earlier transaction at the current location. The return inside let
                // leaves performPayment with TOKEN_RESALE, after copying that record's token
                // (empty if it has none).
                CouchbaseDBHelper.getTransactionDetailForTransID(it.originalTransID, MPLocationManager.locationID)
                    ?.let {
                        request.payReqObj?.token = it.token ?: ""
                        return Step.TOKEN_RESALE
                    }
                // Reached only when the lookup finds no record; the null return ends the flow
                // without the error dialog.
                error = MPError("Syvivia data not passed.")
                return null
            } else if (request.payReqObj?.cbCardDetail != null) {
                request.payReqObj?.token = request.payReqObj?.cbCardDetail?.token ?: ""
                return Step.TOKEN_RESALE
            } else {
                error = MPError("Syvivia data not passed.")
                // EXIT_FLOW has no branch in runStep, so it ends the loop the same way null does.
                return Step.EXIT_FLOW
            }
        }

        error = MPError("Request object not passed.")
        return null

    }

    /**
     * Only reached from performPayment after payReqObj was checked. It sends the reader's arqc
     * data as encrypted input to ProcessData with PaymentMode 1.
     */
    private fun performSaleSwipe(): Step {

        request.payReqObj!!.let {
            val serviceRequest = MPServiceRequest()
            val gtWayObj = it.gateway

            val customerCode = gtWayObj?.customerCode ?: ""
            val password = gtWayObj?.gatewayPassword ?: ""
            val userName = gtWayObj?.gatewayUser ?: ""

            val track1 = request.payReqObj?.syviViaData?.encryptedTrack1 ?: ""
            val amount = (it.amount.roundTo2Decimal() * 100).roundToInt().toString()
            val processorName = gtWayObj?.processorName ?: ""
            // TransactionType is 1 only when transType equals "sale" after toLower; every other
            // value sends 2.
            val transType = if ((it.transType.toLower() == "sale")) 1 else 2

            val resultCallback = ArrayList<HashMap<String, Any?>>()
            val innerMap = HashMap<String, Any?>()

            val authentication = HashMap<String, Any?>()
            authentication["CustomerCode"] = customerCode
            authentication["Password"] = password
            authentication["Username"] = userName
            innerMap["Authentication"] = authentication

            val dataInput = HashMap<String, Any?>()
            val encryptionInfo = HashMap<String, Any?>()
            encryptionInfo["EncryptionType"] = ""
            encryptionInfo["KSN"] = ""
            encryptionInfo["NumberOfPaddedBytes"] = 0.toString()
            dataInput["EncryptionInfo"] = encryptionInfo
            dataInput["Data"] = it.syviViaData?.arqc
            dataInput["DataFormatType"] = 0
            dataInput["IsEncrypted"] = true
            dataInput["PaymentMode"] = 1
            innerMap["DataInput"] = dataInput

            val transactionInput = HashMap<String, Any?>()
            transactionInput["Amount"] = amount
            transactionInput["ProcessorName"] = processorName
            transactionInput["TransactionType"] = transType
            innerMap["TransactionInput"] = transactionInput

            resultCallback.add(innerMap)

            // Without a gateway the MPServiceRequest is still stored, just without path, URL or
            // params.
            gtWayObj?.let {
                serviceRequest?.pathUrl = "ProcessData"
                serviceRequest?.serviceURl = it.gateWayURL

                serviceRequest?.aryParams = resultCallback as ArrayList<HashMap<String, Any>>
            }
            this.serviceRequest = serviceRequest

        }

        return Step.EXECUTE_SERVICE_REQUEST

    }

    /**
     * Same payload as the swipe sale except PaymentMode 2, and it also clears the service
     * request's userName and password.
     */
    private fun performSaleEmv(): Step {

        request.payReqObj!!.let {
            val serviceRequest = MPServiceRequest()
            val gtWayObj = it.gateway

            val customerCode = gtWayObj?.customerCode ?: ""
            val password = gtWayObj?.gatewayPassword ?: ""
            val userName = gtWayObj?.gatewayUser ?: ""

            val track1 = request.payReqObj?.syviViaData?.encryptedTrack1 ?: ""
            var amount = (it.amount.roundTo2Decimal() * 100).roundToInt().toString().trim()
            // The round trip through toIntOrNull keeps the same digits. For example, 12.5 becomes
            // 1250.0 and then "1250"; a string that cannot be parsed is kept unchanged.
            amount = amount.toIntOrNull()?.toString() ?: amount
            val processorName = gtWayObj?.processorName ?: ""
            val transType = if ((it.transType.toLower() == "sale")) 1 else 2

            val resultCallback = ArrayList<HashMap<String, Any?>>()
            val innerMap = HashMap<String, Any?>()

            val authentication = HashMap<String, Any?>()
            authentication["CustomerCode"] = customerCode
            authentication["Password"] = password
            authentication["Username"] = userName
            innerMap["Authentication"] = authentication

            val dataInput = HashMap<String, Any?>()
            val encryptionInfo = HashMap<String, Any?>()
            encryptionInfo["EncryptionType"] = ""
            encryptionInfo["KSN"] = ""
            encryptionInfo["NumberOfPaddedBytes"] = 0.toString()
            dataInput["EncryptionInfo"] = encryptionInfo
            dataInput["Data"] = it.syviViaData?.arqc
            dataInput["DataFormatType"] = 0
            dataInput["IsEncrypted"] = true
            dataInput["PaymentMode"] = 2
            innerMap["DataInput"] = dataInput

            val transactionInput = HashMap<String, Any?>()
            transactionInput["Amount"] = amount
            transactionInput["ProcessorName"] = processorName
            transactionInput["TransactionType"] = transType
            innerMap["TransactionInput"] = transactionInput

            resultCallback.add(innerMap)

            gtWayObj?.let {
                serviceRequest?.pathUrl = "ProcessData"
                serviceRequest?.serviceURl = it.gateWayURL ?: ""

                serviceRequest?.aryParams = resultCallback as ArrayList<HashMap<String, Any>>
                serviceRequest?.userName = ""
                serviceRequest?.password = ""
            }
            this.serviceRequest = serviceRequest

        }

        return Step.EXECUTE_SERVICE_REQUEST

    }

    /**
     * Charges a stored card by token instead of card data, sending it to ProcessToken.
     * performPayment sets the token on payReqObj just before routing here.
     */
    private fun performTokenResale(): Step {

        request.payReqObj!!.let {
            val serviceRequest = MPServiceRequest()
            val gtWayObj = it.gateway

            val customerCode = gtWayObj?.customerCode ?: ""
            val password = gtWayObj?.gatewayPassword ?: ""
            val userName = gtWayObj?.gatewayUser ?: ""

            // An empty string when the stored record or card detail had no token.
            val token = it.token
            val amount = (it.amount.roundTo2Decimal() * 100).roundToInt().toString()
            val processorName = gtWayObj?.processorName ?: ""
            val transType = if ((it.transType.toLower() == "sale")) 1 else 2

            val resultCallback = ArrayList<HashMap<String, Any?>>()
            val innerMap = HashMap<String, Any?>()

            val authentication = HashMap<String, Any?>()
            authentication["CustomerCode"] = customerCode
            authentication["Password"] = password
            authentication["Username"] = userName
            innerMap["Authentication"] = authentication

            innerMap["Token"] = token

            val transactionInput = HashMap<String, Any?>()
            transactionInput["Amount"] = amount
            transactionInput["ProcessorName"] = processorName
            transactionInput["TransactionType"] = transType
            innerMap["TransactionInput"] = transactionInput

            resultCallback.add(innerMap)

            gtWayObj?.let {
                serviceRequest?.pathUrl = "ProcessToken"
                serviceRequest?.serviceURl = it.gateWayURL ?: ""

                serviceRequest?.aryParams = resultCallback as ArrayList<HashMap<String, Any>>
                serviceRequest?.userName = ""
                serviceRequest?.password = ""
            }
            this.serviceRequest = serviceRequest

        }

        return Step.EXECUTE_SERVICE_REQUEST

    }

    /**
     * Maps the requested action to its first step. TIPREFUND shares the partial refund path and
     * TIPADD becomes TIP_ADJUST.
     */
    private fun performCheckTransactionAction(): Step? {

        when (request.requestType) {
            MPTransactionAction.PAYMENT -> return Step.PAYMENT
            MPTransactionAction.PARTIALREFUND -> return Step.PARTIAL_REFUND
            MPTransactionAction.TIPREFUND -> return Step.PARTIAL_REFUND
            MPTransactionAction.FULLREFUND -> return Step.FULL_REFUND
            MPTransactionAction.TIPADD -> return Step.TIP_ADJUST
            MPTransactionAction.VOID_BALANCE -> return Step.VOID
            MPTransactionAction.TAB_ADJUST -> return Step.TAB_ADJUST
            else -> {
            }
        }


        // Any other action, including a null requestType, stops the flow here with no dialog,
        // since the null return skips performApiError.
        error = MPError("Request type not supported.")
        return null

    }

    /**
     * Refunds currentAmount in cents with TransactionType 5. The Token field gets the parent
     * detail's token, and the stored response string goes in PayloadResponse. The built request is
     * both stored in the field and returned.
     */
    private fun createRefundRequest(): MPServiceRequest {
        request.transObject!!.let {
            val serviceRequest = MPServiceRequest()
            val gtWayObj = it.gtWayObject

            val customerCode = gtWayObj?.customerCode ?: ""
            val password = gtWayObj?.gatewayPassword ?: ""
            val userName = gtWayObj?.gatewayUser ?: ""

            var amount = (it.currentAmount.roundTo2Decimal() * 100).roundToInt().toString().trim()
            amount = amount.toIntOrNull()?.toString() ?: amount


            val processorName = gtWayObj?.processorName ?: ""
            val tranRef = it.parentObject?.transactionDetail?.token ?: ""
            val payloadResponse = it.parentObject?.transactionDetail?.respString ?: ""


            val resultCallback = ArrayList<HashMap<String, Any?>>()
            val innerMap = HashMap<String, Any?>()

            val additionalRequestData = arrayListOf(hashMapOf("key" to "PayloadResponse", "value" to payloadResponse))
            innerMap["AdditionalRequestData"] = additionalRequestData

            val authentication = HashMap<String, Any?>()
            authentication["CustomerCode"] = customerCode
            authentication["Password"] = password
            authentication["Username"] = userName
            innerMap["Authentication"] = authentication

            innerMap["CustomerTransactionID"] = ""
            innerMap["Token"] = tranRef

            val transactionInput = HashMap<String, Any?>()
            transactionInput["Amount"] = amount
            transactionInput["ClientCertAsBase64String"] = ""
            transactionInput["ClientCertPassword"] = ""
            transactionInput["ProcessorName"] = processorName
            // TransactionInputDetails is an empty map here, so it serialises as an empty object.
            // The tab adjust and void builders send an empty list instead.
            transactionInput["TransactionInputDetails"] = HashMap<String, Any?>()
            transactionInput["TransactionType"] = 5
            innerMap["TransactionInput"] = transactionInput


            resultCallback.add(innerMap)

            serviceRequest.pathUrl = "ProcessToken"
            serviceRequest.serviceURl = gtWayObj?.gateWayURL ?: ""
            serviceRequest.aryParams = resultCallback as ArrayList<HashMap<String, Any>>
            serviceRequest.userName = ""
            serviceRequest.password = ""

            this.serviceRequest = serviceRequest


            return serviceRequest
        }
    }

    /**
     * Builds a TransactionType 3 request against the parent detail's token.
     */
    private fun createCaptureRequest(): MPServiceRequest {
        request.transObject!!.let {
            val serviceRequest = MPServiceRequest()
            val gtWayObj = it.gtWayObject

            val customerCode = gtWayObj?.customerCode ?: ""
            val password = gtWayObj?.gatewayPassword ?: ""
            val userName = gtWayObj?.gatewayUser ?: ""


            var currentAmount = it.currentAmount
            // For a tip add the captured total includes the original amount. For example, a 3.00
            // tip on a 20.00 sale gives 23.00, sent as "2300". A null origTransAmnt counts as 0.
            if (it.currentAction == MPTransactionAction.TIPADD) {
                currentAmount = currentAmount + (it.origTransAmnt ?: 0.0)
            }

            var amount = (currentAmount.roundTo2Decimal() * 100).roundToInt().toString().trim()
            amount = amount.toIntOrNull()?.toString() ?: amount

            val processorName = gtWayObj?.processorName ?: ""
            val tranRef = it.parentObject?.transactionDetail?.token ?: ""
            val payloadResponse = it.parentObject?.transactionDetail?.respString ?: ""


            val resultCallback = ArrayList<HashMap<String, Any?>>()
            val innerMap = HashMap<String, Any?>()

            val additionalRequestData = arrayListOf(hashMapOf("key" to "PayloadResponse", "value" to payloadResponse))
            innerMap["AdditionalRequestData"] = additionalRequestData

            val authentication = HashMap<String, Any?>()
            authentication["CustomerCode"] = customerCode
            authentication["Password"] = password
            authentication["Username"] = userName
            innerMap["Authentication"] = authentication

            innerMap["CustomerTransactionID"] = ""
            innerMap["Token"] = tranRef

            val transactionInput = HashMap<String, Any?>()
            transactionInput["Amount"] = amount
            transactionInput["ClientCertAsBase64String"] = ""
            transactionInput["ClientCertPassword"] = ""
            transactionInput["ProcessorName"] = processorName
            transactionInput["TransactionInputDetails"] = HashMap<String, Any?>()
            transactionInput["TransactionType"] = 3
            innerMap["TransactionInput"] = transactionInput


            resultCallback.add(innerMap)
            // Path, URL and params are set only when a gateway exists. This builder never touches
            // the service request's userName or password.
            gtWayObj?.let { gtWay ->
                serviceRequest?.pathUrl = "ProcessToken"
                serviceRequest?.serviceURl = gtWay.gateWayURL
                serviceRequest?.aryParams = resultCallback as ArrayList<HashMap<String, Any>>
            }


            return serviceRequest
        }
    }

    /**
     * Sends the stored request and turns the outcome into API_SUCCESS or API_ERROR. The request
     * log is created before the call so both outcome steps can pair the response with it.
     */
    private suspend fun performExecuteServiceRequest(): Step {

        val serviceRequest = this.serviceRequest

        if (serviceRequest == null) {
            val message = localizedString(R.string.request_failed)
            error = MPError(message)
            return Step.API_ERROR
        } else {
            requestLog = MPDeviceLogManager.createTransactionRequestLoging(request, serviceRequest)
            // MPApiHelper.apiService is a shared field, so the service built for this gateway URL
            // replaces the one every later MPApiHelper call uses.
            MPApiHelper.apiService = RetrofitUtil.createUnformattedApiService(serviceRequest.serviceURl)
            // When aryParams is null no call is made and result is null. The else branch then
            // routes to API_ERROR without setting error, so no dialog appears.
            val result = serviceRequest.aryParams?.let { MPApiHelper.magensaRequest(it, serviceRequest.pathUrl) }

            return when (result) {
                is UseCaseResult.Success -> {
                    // The success payload is read as a string and parsed into a list of maps. Only
                    // the first map is kept, and an empty list stores null.
                    val resultString = result.data as String
                    val resultArray = MPUtility.stringToArrayHashMap(resultString)
                    if (resultArray != null) {
                        apiResponse = resultArray.firstOrNull()
                    }
                    Step.API_SUCCESS
                }

                is UseCaseResult.Error -> {
                    // A null exception message becomes the text "null" through toString.
                    error = MPError(result.exception.message.toString())
                    Step.API_ERROR
                }

                else -> Step.API_ERROR
            }
        }
    }

    /**
     * Writes the response log if a request was logged. It then queues UI cleanup: it zeroes the
     * entered amount, refreshes the tendered amount, shows the error, clears dictReStock and hides
     * the loader.
     */
    private fun performApiError(): Step {

        // When a request log exists, the response log is written synchronously, before the UI
        // work below is queued.
        if (::requestLog.isInitialized) {
            MPDeviceLogManager.createTransactionResponseLoging(error, requestLog)
        }

        // launch returns immediately, so EXIT_FLOW is returned without waiting for the main-thread
        // block.
        MainScope().launch {
            MPPaymentManager.enteredAmount = 0.0
            MPPaymentManager.refreshPayScreenTenderedAmount()
            // The dialog is skipped when error or its displayMessage is null, but the rest of the
            // cleanup still runs.
            error?.displayMessage?.toCapsWords()?.let {
                MPDialogManager.showSmallMessageDialog(null,null,it,null,null)
            }
            MPPaymentManager.dictReStock = null
            QMessage.hideLoader()
        }
        return Step.EXIT_FLOW

    }

    /**
     * Approval needs IsTransactionApproved to be exactly true. A missing or non-boolean value
     * counts as a decline and goes to API_ERROR.
     */
    private fun performApiSuccess(): Step {

        try {
            MPDeviceLogManager.createTransactionResponseLoging(apiResponse, requestLog)

            // A null apiResponse, a missing TransactionOutput or a map of another type throws on
            // this cast. The catch below turns that into the Unknown Error message.
            val transactionOutput = apiResponse?.get("TransactionOutput") as LinkedTreeMap<String, Any?>


            if (transactionOutput["IsTransactionApproved"] == true) {
                return Step.EXIT_FLOW
            }
            else {
                // A decline uses the gateway's TransactionMessage when it is a string, and falls
                // back to the localized request_failed text otherwise.
                val errMsg = transactionOutput["TransactionMessage"] as? String
                error = MPError(errMsg ?: localizedString(R.string.request_failed))
                return Step.API_ERROR
            }
        } catch (e: Exception) {
            error = MPError("Unknown Error")
            return Step.API_ERROR
        }

    }



}
