package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

object MPPaidYetHelper {
    /**
     * This fixed pool of 50 threads runs every charge, token and fetch request from this helper.
     */
    private val threadPool: ExecutorCoroutineDispatcher = Executors.newFixedThreadPool(50).asCoroutineDispatcher()
    /**
     * Milliseconds. It is shared by every gateway and stays 0 until a gateway with a positive
     * requestTimeOut is used.
     */
    var TIMEOUT = 0

    private fun startPaymentRequestCallback(paymentRequest: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit,
                                            data: Any?, error: MPError?) {
        if (error == null) {
            startLocalReportForpayment(paymentRequest) { _data, _error ->
                //checking if order need to be charged
                if (_error == null && _data != null && _data is HashMap<*, *>) {
                    completion.invoke(_data, null)
                } else if (_error?.errorCode == "6") {
                    completion.invoke(null, _error)
                } else {
                    //not found in local report... send request to online payment system
                    val pRequest: CBTransactionRequest? = CouchbaseDBHelper.getTransactionRequest(
                        paymentRequest.orderID,
                        paymentRequest.checkID,
                        "pay",
                        paymentRequest.gateway?.name ?: "",
                        1,
                        paymentRequest.payType,
                        paymentRequest.locationID)
                    // An existing transaction request document for this order and check is marked
                    // progressStatus 3, with a "not foundd" entry, before a new charge is started.
                    if (paymentRequest.gateway?.name != null && pRequest != null) {
                        if (paymentRequest.gateway != null) {
                            if (pRequest.respList == null) {
                                pRequest.respList = ArrayList()
                            }
                            pRequest.respList?.add("not foundd")
                            pRequest.progressStatus = 3
                            CouchbaseDBHelper.saveTransactionRequestDocument(pRequest)
                        }
                    }
                    var reqDoc: CBTransactionRequest? = null
                    if (paymentRequest.orderID.isNotEmpty() && paymentRequest.checkID.isNotEmpty() &&
                            paymentRequest.locationID?.isNotEmpty() == true && paymentRequest.gateway?.name?.isNotEmpty() == true &&
                            paymentRequest.payType.isNotEmpty() && paymentRequest.transType.isNotEmpty() || paymentRequest.isTabInitializeRequest) {
                        val randomRefID = MPUtility.getRandomString(6)
                        //create transaction request document for PaidYet while creating paidyet charge request.. we send request to couch or else.
                        reqDoc = CBTransactionRequest().getObjectFromDictonary(HashMap())
                        reqDoc.locationID = paymentRequest.locationID
                        reqDoc.gateWay = paymentRequest.gateway?.name ?: ""
                        reqDoc.payType = paymentRequest.payType
                        reqDoc.transactionType = "pay"
                        reqDoc.orderID = paymentRequest.orderID
                        reqDoc.checkID = paymentRequest.checkID
                        reqDoc.referenceNumber = randomRefID
                        reqDoc.appType = MPUtility.androidAppType
                        reqDoc.amount = paymentRequest.amount
                        reqDoc.gatewayID = paymentRequest.gateway?.gatewayID
                        reqDoc.terminalID = MPTerminalManager.getTerminalObject()?.terminalID
                        reqDoc.deviceID = MPDeviceSettingManager.getInstalltionID()
                        // The same six-character reference goes on the document and on the
                        // request. It is sent as "invoice" and is the path used by the local
                        // report lookup, so the two must stay equal.
                        paymentRequest.refID = randomRefID
                        reqDoc.balanceAmount = paymentRequest.currentBalAmount
                    }
                    // This runs after the document check above, so that check sees the incoming
                    // transType. It must run before createPaidYetPaymentRequest, which sends
                    // "sale" only when transType is "sale" and "auth" otherwise.
                    if (paymentRequest.isTabInitializeRequest) {
                        paymentRequest.transType = "auth"
                    } else {
                        paymentRequest.transType = "sale"
                    }
                    if (reqDoc != null) {
                        MPPaymentManager.createTransactionRequestDocument(reqDoc)
                    }
                    val servicerequest: MPServiceRequest = createPaidYetPaymentRequest(paymentRequest)
                    val loginrequestParms: HashMap<String, Any> = MPDeviceLogManager.createTransactionRequestLoging(paymentRequest, servicerequest)
                    // The API service is built from this request's URL and timeout before the work
                    // moves onto the pool.
                    MPApiHelper.setApiService(RetrofitUtil.createBaseApiServiceWithoutEndSlash(servicerequest.serviceURl, servicerequest.timeoutInterval, servicerequest.timeoutInterval))
                    CoroutineScope(threadPool).launch {
                        runPaymentRequest(servicerequest, loginrequestParms, paymentRequest, reqDoc, completion)
                    }
                }
            }
        } else {
            // A token error ends the flow here, and the loader is hidden only after the completion
            // has run.
            completion.invoke(null, error)
            QMessage.hideLoader()
        }
    }

    private fun createPaidYetPaymentRequest(payReq: MPPaymentRequestObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val paRequest: HashMap<String, Any?> = HashMap()
        // A null gateway returns an empty request with no URL, headers or parameters.
        if (payReq.gateway != null) {
            var apiUrl = payReq.gateway?.gateWayURL ?: ""
            if ((payReq.gateway?.appType == MPDocumentAppType.ONLINE.rawValue || payReq.gateway?.appType == MPDocumentAppType.CHARGE_WEB.rawValue)) {
                if (payReq.gateway?.apiURL?.isNotEmpty() == true) {
                    apiUrl = payReq.gateway?.apiURL ?: ""
                }
            }
            apiUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiUrl)
            // Gives the base URL with a trailing slash, then "v3/device/<serial>/", with
            // "transaction" as the path.
            val completeURL = apiUrl + "v3/device/" + (payReq.gateway?.serialNumber
                    ?: "") + "/"
            serviceRequest.serviceURl = completeURL
            serviceRequest.pathUrl = "transaction"
            if ((payReq.gateway?.requestTimeOut ?: 0) > 0) {
                // Seconds to milliseconds, truncating any fraction: 30 becomes 30000 and 2.5
                // becomes 2000. A zero or missing timeout leaves the shared value from an earlier
                // gateway in place.
                TIMEOUT = ((payReq.gateway?.requestTimeOut ?: 0.0).toInt()) * 1000
            }
            val context = MPGlobalCache.globalContext
            val prefix = Prefs.getInstance(context)
            val tokenWebObj = prefix.getSomeHashMapValue("token_paidyet_web")
            val tokenObj = prefix.getSomeHashMapValue("token_paidyet")
            val header = HashMap<String, String>()
            if ((payReq.gateway?.appType == MPDocumentAppType.ONLINE.rawValue ||
                            payReq.gateway?.appType == MPDocumentAppType.CHARGE_WEB.rawValue) &&
                    tokenWebObj != null && !(tokenWebObj.get("token") as? String).isNullOrEmpty()) {
                header["Authorization"] = "Bearer " + tokenWebObj.get("token")
            } else if (tokenObj != null && !(tokenObj.get("token") as? String).isNullOrEmpty()) {
                header["Authorization"] = "Bearer " + tokenObj.get("token")
            }
            header["Accept"] = "application/json"
            serviceRequest.requestHeaders = header
            val amount = payReq.amount
            if (payReq.transType == "sale") {
                paRequest["type"] = "sale"
            } else {
                paRequest["type"] = "auth"
                // Only auth requests carry a lodging block, with a duration of 1.
                paRequest["lodging"] = hashMapOf("duration" to 1)
            }
            // oRefNum comes from refNumber, which is a different value from refID sent as
            // "invoice". The fields are sent in the order oID, cID, oRefNum.
            val oRefNumDic = hashMapOf("key" to "oRefNum", "value" to payReq.refNumber)
            val oIDDic = hashMapOf("key" to "oID", "value" to payReq.orderID)
            val invoiceDic = hashMapOf("key" to "cID", "value" to payReq.checkID)
            val customfieldArr: ArrayList<Any?> = ArrayList()
            customfieldArr.add(oIDDic)
            customfieldArr.add(invoiceDic)
            customfieldArr.add(oRefNumDic)
            paRequest["invoice"] = payReq.refID
            paRequest["amount"] = amount.roundTo2Decimal()
            paRequest["custom_fields"] = customfieldArr
            serviceRequest.requestParams = paRequest

        }
        return serviceRequest
    }

    private fun createPaidYetLocalReport(payReq: MPPaymentRequestObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        if (payReq.gateway != null) {
            var apiUrl = payReq.gateway?.gateWayURL ?: ""
            if (payReq.gateway?.appType == MPDocumentAppType.ONLINE.rawValue ||
                    payReq.gateway?.appType == MPDocumentAppType.CHARGE_WEB.rawValue) {
                if (payReq.gateway?.apiURL?.isNotEmpty() == true) {
                    apiUrl = payReq.gateway?.apiURL ?: ""
                }
            }
            apiUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiUrl)
            // The report URL ends in "transaction/" and the path is refID, so the lookup is keyed
            // by the reference sent as "invoice".
            val completeURL = apiUrl + "v3/device/" + (payReq.gateway?.serialNumber
                    ?: "") + "/transaction/"
            serviceRequest.serviceURl = completeURL
            serviceRequest.pathUrl = payReq.refID
            val context = MPGlobalCache.globalContext
            val prefix = Prefs.getInstance(context)
            val tokenWebObj = prefix.getSomeHashMapValue("token_paidyet_web")
            val tokenObj = prefix.getSomeHashMapValue("token_paidyet")
            val header = HashMap<String, String>()
            if ((payReq.gateway?.appType == MPDocumentAppType.ONLINE.rawValue ||
                            payReq.gateway?.appType == MPDocumentAppType.CHARGE_WEB.rawValue) &&
                    tokenWebObj != null && !(tokenWebObj.get("token") as? String).isNullOrEmpty()) {
                header["Authorization"] = "Bearer " + tokenWebObj.get("token")
            } else if (tokenObj != null && !(tokenObj.get("token") as? String).isNullOrEmpty()) {
                header["Authorization"] = "Bearer " + tokenObj.get("token")
            }
            header["Accept"] = "application/json"
            serviceRequest.requestHeaders = header
        }
        return serviceRequest
    }

    //region  PaidYet Token Request
    private fun getPaidYetAccessToken(paymentGatweway: CBPaymentGateway?, completion: (Any?, MPError?) -> Unit) {
        //first we check in local storage... if token exist in local we use this... if token does not exist in localstorage... we send request to get online token.
        val context = MPGlobalCache.globalContext
        val prefix = Prefs.getInstance(context)
        val tokenWebObj = prefix.getSomeHashMapValue("token_paidyet_web")
        val tokenObj = prefix.getSomeHashMapValue("token_paidyet")
        // A null gateway skips both cached tokens and goes straight to a login request.
        if (paymentGatweway?.appType == MPDocumentAppType.ONLINE.rawValue && tokenWebObj != null && tokenWebObj.get("exp").fromAnyToDouble() != null) {
            //we check if token is expire or token for same merchant
            val tokenExp = (tokenWebObj.get("exp").fromAnyToDouble() ?: 0.0).toLong() * 1000
            // A cached token is reused only if it has not expired and its stored merchantID equals
            // the gateway's non-empty merchantID. Otherwise a new login request is sent.
            if (tokenExp > MPUtility.currentMilliSecond && paymentGatweway.merchantID?.isNotEmpty() == true && paymentGatweway.merchantID == tokenWebObj["merchantID"] as? String) {
                completion.invoke(tokenWebObj, null)
                return
            }
        }
        // Every app type other than ONLINE, CHARGE_WEB included, is checked against the
        // token_paidyet entry here. The request builders send the web token for CHARGE_WEB when
        // one is stored.
        if (paymentGatweway != null && paymentGatweway.appType != MPDocumentAppType.ONLINE.rawValue && tokenObj != null) {
            //we check if token is expire or token for same merchant
            val tokenExp = (tokenObj.get("exp").fromAnyToDouble() ?: 0.0).toLong() * 1000
            if (tokenExp > MPUtility.currentMilliSecond && paymentGatweway.merchantID?.isNotEmpty() == true && paymentGatweway.merchantID == tokenObj["merchantID"] as? String) {
                completion.invoke(tokenObj, null)
                return
            }
        }
        // token not exist.... send request to online server
        val reqToken = createPaidYetTokenRequest(paymentGatweway)
        MPApiHelper.setApiService(RetrofitUtil.createBaseApiServiceWithoutEndSlash(reqToken.serviceURl,
                reqToken.timeoutInterval, reqToken.timeoutInterval))
        CoroutineScope(threadPool).launch {
            fetchPaidYetAccessToken(reqToken, paymentGatweway, completion)
        }
    }

    /**
     * A null gateway gives an empty request with no URL or key.
     */
    private fun createPaidYetTokenRequest(gtWay: CBPaymentGateway?): MPServiceRequest {
        val request = MPServiceRequest()
        if (gtWay != null) {
            var apiUrl = gtWay.gateWayURL
            val loignUrl = "login"
            val paRequest: HashMap<String, Any?> = HashMap()
            //key
            paRequest["key"] = gtWay.apiSecretKey
            if (gtWay.appType == MPDocumentAppType.ONLINE.rawValue || gtWay.appType == MPDocumentAppType.CHARGE_WEB.rawValue) {
                if (gtWay.apiURL?.isNotEmpty() == true) {
                    apiUrl = gtWay.apiURL
                }
                if (gtWay.apiKey?.isNotEmpty() == true) {
                    paRequest["key"] = gtWay.apiKey!!
                }
            }
            apiUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiUrl)
            apiUrl += "v3/"
            request.pathUrl = loignUrl
            request.serviceURl = apiUrl
            paRequest["merchant_id"] = gtWay.merchantID ?: ""
            request.requestParams = paRequest
            val header = HashMap<String, String>()
            header["Accept"] = "application/json"
            request.requestHeaders = header
            return request
        }
        return request
    }

    //endregion
    /*:
 ## paidyet Fetch Request
 */

    internal fun startPaidYetFetchRequest(requestParms: HashMap<String, Any?>, completion: (Any?, MPError?) -> Unit) {
        val paymentgateway: CBPaymentGateway? = requestParms.get("paymentGateway") as? CBPaymentGateway
        val refID = requestParms.get("refID") as? String
        // Both a gateway and a refID are needed. Without them the call fails at once with error
        // code "3" and no token request is made.
        if(paymentgateway != null && refID != null) {
            getPaidYetAccessToken(paymentGatweway = paymentgateway, completion={ data, error ->
                startPaidYetFetchRequestCallback(paymentgateway, refID, completion,
                        requestParms, data, error)
            })
        } else {
            var mError = MPError("Gateway is required.")
            mError.errorCode = "3"
            completion.invoke(null, mError)
        }
    }

    private fun startPaidYetFetchRequestCallback(paymentgateway: CBPaymentGateway, refID: String, completion: (Any?, MPError?) -> Unit,
                                                 requestParms: HashMap<String, Any?>, data: Any?, error: MPError?) {
        if (error == null) {
            val servicerequest: MPServiceRequest = createPaidYetFetchTransaction(paymentgateway, refID)
            val loginrequestParms: HashMap<String, Any> = MPDeviceLogManager.createTransactionRequestLoging(paymentgateway, servicerequest)
            MPApiHelper.setApiService(RetrofitUtil.createUnformattedApiService(servicerequest.serviceURl,
                    servicerequest.timeoutInterval, servicerequest.timeoutInterval))
            CoroutineScope(threadPool).launch {
                fetchPaidYetTransaction(servicerequest, loginrequestParms, requestParms, completion)
            }
        } else {
            completion.invoke(null, error)
        }
    }
}
