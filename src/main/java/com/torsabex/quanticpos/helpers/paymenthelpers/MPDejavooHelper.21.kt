package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.errorMessage
import com.torsabex.quanticpos.helpers.isValidUrl
import com.torsabex.quanticpos.helpers.join
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object MPDejavooHelper {

    var countapi = 0
    private var currentJob: Job? = null // Store the reference to the current job
    private fun commonAPIPOSTRequestwithCallback(
        rqst: MPServiceRequest,
        callbackDejavoo: (Any?, MPError?) -> Unit
    ) {

        if(!rqst.serviceURl.isValidUrl()) {
            callbackDejavoo(null, MPError("Gateway not setup."))
            return
        }
        showLogs("commonAPIPOSTRequestwithCallback", "APICOUNTSTARTED: ")
        currentJob = CoroutineScope(MPUtility.getThreadPaymentPool()).launch {
           try {
               val response = MPApiHelper.apiService.rawPOST(
                   rqst.serviceURl.join(rqst.pathUrl),
                   rqst.requestHeaders,
                   rqst.requestParams
               )
               if (response.isSuccessful) {
                   callbackDejavoo(response.body(), null)
               } else {
                   callbackDejavoo(null, MPError("Something went wrong, please try again later."))
               }
           }catch (e:Exception){
               e.printStackTrace()
                callbackDejavoo(null, MPError("Something went wrong, please try again later."))
           }
        }
    }

    fun createTransactionResponseLog(response: Any?, transRequest: CBTransactionRequest, message:String?)
    {
        var log = ""
        response?.toJsonString()?.let {
            log += "$it"
        }

        message?.let {
            log += "##customMessage = "+it
        }

        if(transRequest.respList == null) {
            transRequest.respList = arrayListOf()
        }
        transRequest.respList?.add(log)
    }

    private fun createTransactionRequestLog(requsts: HashMap<String, Any?>, transRequest: CBTransactionRequest)
    {
        if(transRequest.reqList == null) {
            transRequest.reqList = arrayListOf()
        }
        transRequest.reqList?.add(requsts.toJsonString().orEmpty())
    }

    fun showGiftCardSwipePromptOnReader(gtWay: CBPaymentGateway, ctx: Context, completion: (String?, MPError?) -> Unit) {
        if (gtWay.ccTerminalModel.toUpper() == "P18") {
            swipeDejavooGiftCardUsingSDK(ctx, gtWay, completion)
            return
        }
        QMessage.showLoader(localizedString(R.string.please_swipe_your_card_on_terminal) + "...")
        val reqesut = createDejavooGetMetisGiftCardRequest(gtWay, hashMapOf())
        val deviceLogRequest = MPDeviceLogManager.createTransactionRequestLoging(gtWay, reqesut)
        commonAPIPOSTRequestwithCallback(reqesut) { response, error ->
            MPDeviceLogManager.createTransactionResponseLoging(response, deviceLogRequest)
            QMessage.hideLoader()
            var message = "Failed"
            val data = response as? Map<String, Any?>
            if (error == null && data != null) {
                // Take the card number from track 1, then track 2, then the account field
                var handled = false
                val track1 = data["Track1"] as? String
                if (!track1.isNullOrEmpty()) {
                    val cardData = parseGiftCardData(track1)
                    if (!cardData.first.isNullOrEmpty() && !cardData.second.isNullOrEmpty()) {
                        completion(cardData.first, null)
                        handled = true
                    }
                }
                if (!handled) {
                    val track2 = data["Track2"] as? String
                    if (!track2.isNullOrEmpty()) {
                        val cardData = parseGiftCardData(track2)
                        if (!cardData.first.isNullOrEmpty() && !cardData.second.isNullOrEmpty()) {
                            completion(cardData.first, null)
                            handled = true
                        }
                    }
                }
                if (!handled) {
                    val account = data["Account"] as? String
                    if (!account.isNullOrEmpty()) {
                        completion(account, null)
                        handled = true
                    }
                }
                if (!handled) {
                    isDejavooTransactionApproved(data).second?.displayMessage?.let { message = it }
                    completion(null, MPError(message))
                }
            } else {
                error?.displayMessage?.let { message = it }
                completion(null, MPError(message))
            }
        }
    }

    fun showGiftCardSwipePromptOnReaderUsingDejavoo(gtWay: CBPaymentGateway, completion:(cardNumber: String?, accountNumber: String?, MPError?) -> Unit) {
        val reqesut = createDejavooGetMetisGiftCardRequest(gtWay, hashMapOf())
        val deviceLogRequest = MPDeviceLogManager.createTransactionRequestLoging(gtWay, reqesut)
        MPApiHelper.apiService = RetrofitUtil.createUnformattedApiServiceUnsafe(
            reqesut.serviceURl,
            reqesut.timeoutInterval,
            reqesut.timeoutInterval
        )
        CoroutineScope(MPUtility.getThreadPaymentPool()).launch {
            runCatching {
                val response = MPApiHelper.apiService.rawPOST(reqesut.serviceURl.join(reqesut.pathUrl), reqesut.requestHeaders, reqesut.requestParams )
                if (response.isSuccessful) {
                    QMessage.showLoader(localizedString(R.string.please_swipe_your_card_on_terminal) + "...")
                    MPDeviceLogManager.createTransactionResponseLoging(response.body(), deviceLogRequest)
                    QMessage.hideLoader()
                    if (response.code() == 200 && response.body() != null) {
                        val data = (response.body() as Map<String, Any?>)
                        if (data["Account"] != null) {
                            completion(null, data["Account"] as String?, null)
                        } else if (data["Result"] as String? == "1") {
                            completion(null, null, MPError(data["Message"] as String? ?: "Failed"))
                        } else {
                            completion(null, null,
                                       MPError(data["ExtendedStatus"] as String? ?: data["StatusMessage"] as String? ?: "Failed"))
                        }
                    } else {
                        completion(null, null, MPError("Failed, authentication or network issue."))
                    }
                } else {
                    QMessage.hideLoader()
                    completion(null, null, MPError(response.errorBody()?.string()?.errorMessage() ?: "Failed"))
                }
            }.onFailure {
                QMessage.hideLoader()
                completion(null, null, MPError("Request error: ${it.message}"))
            }
        }
    } 

    internal fun parseGiftCardData(mData: String): Pair<String?, String?> {
        val trackDataList = mData.split("=")
        return if (trackDataList.size == 2) {
            val cardNumber = trackDataList[ 0 ].replace("^", "")
            val expiryDate = trackDataList[ 1 ]
            Pair(cardNumber, expiryDate)
        }
        else {
            val cardNumber = mData.split("=").firstOrNull()?.replace("^", "")
            Pair(cardNumber, null)
        }
    }

    private fun createDejavooGetMetisGiftCardRequest(paymentGate: CBPaymentGateway?, params: HashMap<String, Any?>): MPServiceRequest {
        val request = MPServiceRequest()
        val requestParams: MutableMap<String, Any?> = HashMap()
        if (paymentGate != null) {
            request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.gateWayURL ?: "")+ "/spin/v2/Payment"
            request.pathUrl = "GetCard"
            requestParams["Prompt"] = "Swipe or Enter Card"
            requestParams["Timeout"] = paymentGate.requestTimeOut ?: 60
            requestParams["Tpn"] = paymentGate.serialNumber
            requestParams["RegisterId"] = paymentGate.ccTerminalSN
            requestParams["Authkey"] = paymentGate.gatewayPassword

            //Custom Params
            val blPairs: MutableMap<String, Any?> = HashMap()
            (params["orderID"] as? String)?.let{  blPairs["oID"] = it  }
            requestParams["CustomFields"] = blPairs

           if(paymentGate.isvNumber.orEmpty().isNotEmpty()) {
               requestParams["IsvId"] = paymentGate.isvNumber
           }
            request.requestParams = requestParams
            request.timeoutInterval = (paymentGate.requestTimeOut ?: 60).toLong()
            request.requestHeaders = hashMapOf("token" to paymentGate.apiSecretKey, "Accept" to "application/json")
        }
        return request
    }

    fun createDejavooCancelRequest(paymentGate: CBPaymentGateway?): MPServiceRequest {
        val request = MPServiceRequest()
        val requestParams: MutableMap<String, Any?> = HashMap()
        if (paymentGate != null) {
            val tpn = paymentGate.serialNumber
            request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.gateWayURL)+"spin/v2/Payment/AbortTransaction"
            requestParams["Tpn"] = tpn
            requestParams["Authkey"] = paymentGate.gatewayPassword
            if(paymentGate.isvNumber.orEmpty().isNotEmpty()) {
                requestParams["IsvId"] = paymentGate.isvNumber
            }
            request.requestParams = requestParams
            request.requestHeaders = hashMapOf("Accept" to "application/json")
        }
        return request
    }

    fun createDejavooGiftLocalRequest(payReq: MPPaymentRequestObject): MPServiceRequest {
        val request = MPServiceRequest()
        val requestParams: MutableMap<String, Any?> = HashMap()
        val paymentGate = payReq.gateway
        if (paymentGate != null) {
            val tpn = paymentGate.serialNumber
            request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.gateWayURL)+"spin/v2/Payment/Status"
            val UniqueId = if(payReq.refID.isBlank()) MPUtility.uniqueUuid else payReq.refID
            requestParams["ReferenceId"] = UniqueId
            requestParams["Tpn"] = tpn
            requestParams["Authkey"] = paymentGate.gatewayPassword
            requestParams["PaymentType"] = "Gift"
            if(paymentGate.isvNumber.orEmpty().isNotEmpty()) {
                requestParams["IsvId"] = paymentGate.isvNumber
            }
            request.requestParams = requestParams
            request.requestHeaders = hashMapOf("Accept" to "application/json")
        }
        return request
    }

    fun createDejavooGiftCardBalanceCheckRequest(paymentGate: CBPaymentGateway?, model: MPAddItemModel,
                                                 params: Map<String, Any>): MPServiceRequest {
        val request = MPServiceRequest()
        val requestParams: MutableMap<String, Any?> = HashMap()
        if (paymentGate != null) {
            val tpn = paymentGate.serialNumber
            val registerID = paymentGate.ccTerminalSN
            request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.gateWayURL)
            request.pathUrl = "spin/v2/Gift/Inquire"
            val UniqueId = if(model.uniqueID.isNullOrBlank()) MPUtility.uniqueUuid else model.uniqueID
            requestParams["ReferenceId"] = UniqueId
            requestParams["GetReceipt"] = "No"
            requestParams["PrintReceipt"] = "No"
            requestParams["InvoiceNumber"] = ""
            requestParams["GetExtendedData"] = true
            requestParams["Tpn"] = tpn
            requestParams["Authkey"] = paymentGate.gatewayPassword
            if(paymentGate.isvNumber.orEmpty().isNotEmpty()) {
                requestParams["IsvId"] = paymentGate.isvNumber
            }
            //Custom Params
            val blPairs: MutableMap<String, Any?> = HashMap()
            blPairs["oId"] = model.orderID
            blPairs["cID"] = model.checkID
            requestParams["CustomFields"] = blPairs

            request.requestParams = requestParams
            request.requestHeaders = hashMapOf("Accept" to "application/json")
        }
        return request
    }

    private fun baseGiftRequest(
        paymentGate: CBPaymentGateway?,
        model: MPAddItemModel,
        endpointPath: String,
        extendParams: MutableMap<String, Any?>.() -> Unit = {}
    ): MPServiceRequest {
        val request = MPServiceRequest()
        val requestParams: MutableMap<String, Any?> = HashMap()
        if (paymentGate != null) {
            val tpn = paymentGate.serialNumber
            val registerID = paymentGate.ccTerminalSN
            request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.gateWayURL)
            request.pathUrl = endpointPath
            val uniqueId = if (model.uniqueID.isNullOrBlank()) MPUtility.uniqueUuid else model.uniqueID
            requestParams["ReferenceId"] = uniqueId
            requestParams["GetReceipt"] = "No"
            requestParams["PrintReceipt"] = "No"
            requestParams["InvoiceNumber"] = ""
            requestParams["GetExtendedData"] = true
            requestParams["Tpn"] = tpn
            requestParams["Authkey"] = paymentGate.gatewayPassword
            if (paymentGate.isvNumber.orEmpty().isNotEmpty()) {
                requestParams["IsvId"] = paymentGate.isvNumber
            }
            requestParams["CustomFields"] = hashMapOf("oId" to model.orderID, "cID" to model.checkID)
            requestParams.extendParams() // Add extra fields if needed (like amount)
            request.requestParams = requestParams
            request.timeoutInterval = 300L
            request.requestHeaders = hashMapOf("Accept" to "application/json")
        }
        return request
    }

    private fun baseGiftRequest(
        paymentGate: CBPaymentGateway?,
        model: MPTransactionObject,
        endpointPath: String,
        extendParams: MutableMap<String, Any?>.() -> Unit = {}
    ): MPServiceRequest {
        val request = MPServiceRequest()
        val requestParams: MutableMap<String, Any?> = HashMap()
        if (paymentGate != null) {
            val tpn = paymentGate.serialNumber
            val registerID = paymentGate.ccTerminalSN
            request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.gateWayURL)
            request.pathUrl = endpointPath
            val uniqueId = if (model.refID.isNullOrBlank()) MPUtility.uniqueUuid else model.refID
            requestParams["ReferenceId"] = uniqueId
            requestParams["GetReceipt"] = "No"
            requestParams["PrintReceipt"] = "No"
            requestParams["InvoiceNumber"] = ""
            requestParams["GetExtendedData"] = true
            requestParams["Tpn"] = tpn
            requestParams["Authkey"] = paymentGate.gatewayPassword
            val currentOrder = model.currentOrder
            requestParams["CustomFields"] = hashMapOf("oId" to currentOrder?.orderID, "cID" to model.checkID)
            requestParams.extendParams() // Add extra fields if needed (like amount)
            request.requestParams = requestParams
            request.timeoutInterval = 300L
            request.requestHeaders = hashMapOf("Accept" to "application/json")
        }
        return request
    }

    fun createDejavooGiftCardReloadRequest(paymentGateway: CBPaymentGateway?,
                                           model: MPAddItemModel,
                                           params: Map<String, Any>
    ): MPServiceRequest = baseGiftRequest(paymentGateway, model, "spin/v2/Gift/Reload") {
        this["Amount"] = model.amount.roundTo2Decimal()
    }

    fun createDejavooGiftCardRedeemRequest(paymentGateway: CBPaymentGateway?,
                                           model: MPAddItemModel, params: Map<String, Any>
    ): MPServiceRequest = baseGiftRequest(paymentGateway, model, "spin/v2/Gift/Redeem") {
        this["Amount"] = model.amount.roundTo2Decimal()
    }

}
