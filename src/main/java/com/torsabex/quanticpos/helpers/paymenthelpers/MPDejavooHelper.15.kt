package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.isValidUrl
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.retrofit.MPServiceRequest

import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.HttpException

object MPDejavooHelper {

    /**
     * Builds the error message, the error code and the JSON error details from an exception
     * raised by a Dejavoo request.
     */
    private fun parseErrorMessage(error: Exception): Triple<String, String?, String> {
        var outputString: String = ""
        var errorCode: String? = ""
        var calculateErrorFromString:String = ""
        var errorHashMap: MutableMap<String,Any?>? = null
        when (error) {
            is HttpException -> {
                MPUtility.getHashMapFromError(error)?.let { errorDictionary ->
                    errorHashMap = errorDictionary
                    var errorMessage: String? = null
                    if ((errorDictionary["errors"] as? List<*>)?.isNotEmpty() == true) {
                        // Only the first entry of "errors" is used. Its "message" wins over
                        // "field", and the result is "" when both are absent.
                        var individualError =
                            (errorDictionary["errors"] as List<Map<String, Any>>)[0]
                        errorMessage = individualError["message"] as? String
                        outputString = errorMessage ?: (individualError["field"] as? String) ?: ""
                        calculateErrorFromString =  outputString
                    }else if ((errorDictionary["GeneralResponse"] as? Map<*, *>) != null) {
                        val generalReponseDictionary = errorDictionary["GeneralResponse"] as Map<String, Any?>
                        errorMessage = generalReponseDictionary["DetailedMessage"] as? String
                        errorCode = generalReponseDictionary["StatusCode"] as? String
                        // ResultCode "1" selects the 1000-series table and any other ResultCode
                        // selects the 2000-series table. A StatusCode missing from the chosen
                        // table keeps DetailedMessage as the message.
                        if ((generalReponseDictionary["ResultCode"] as? String) == "1") {
                            when (errorCode) {
                                "1000" -> {
                                    errorMessage = "Terminal is busy."
                                }

                                "1001" -> {
                                    errorMessage = "Not Found."
                                }

                                "1002" -> {
                                    errorMessage = "Unsupported Service."
                                }

                                "1003" -> {
                                    errorMessage = "Not Supported."
                                }

                                "1004" -> {
                                    errorMessage = "Not Allowed."
                                }

                                "1005" -> {
                                    errorMessage = "Low Battery."
                                }

                                "1006" -> {
                                    errorMessage = "Internal Error."
                                }

                                "1007" -> {
                                    errorMessage = "Format Error."
                                }

                                "1008" -> {
                                    errorMessage = "Wrong Payment or Transaction Type."
                                }

                                "1009" -> {
                                    errorMessage = "Authentication Failed."
                                }

                                "1010" -> {
                                    errorMessage = "Missing Reference ID."
                                }

                                "1011" -> {
                                    errorMessage = "Duplicate Reference ID."
                                }

                                "1012" -> {
                                    errorMessage = "Cancelled."
                                }

                                "1013" -> {
                                    errorMessage = "Bad Request."
                                }

                                "1014" -> {
                                    errorMessage = "Communication Error."
                                }

                                "1015" -> {
                                    errorMessage = "Declined."
                                }

                                "1016" -> {
                                    errorMessage = "Payment Type Mismatch."
                                }

                                "1017" -> {
                                    errorMessage = "Incorrect Merchant ID."
                                }

                                "1018" -> {
                                    errorMessage = "PINpad Communication Error."
                                }

                                "1019" -> {
                                    errorMessage = "No Debit Keys Loaded."
                                }

                                "1020" -> {
                                    errorMessage = "No Open batch."
                                }

                                "1021" -> {
                                    errorMessage = "Pending SnF Transaction."
                                }

                                "1022" -> {
                                    errorMessage = "Untipped Transactions Remaining."
                                }

                                "1023" -> {
                                    errorMessage = "Open Tab."
                                }

                            }
                        } else {
                            when (errorCode) {
                                "2003" -> {
                                    errorMessage = "Register not found."
                                }

                                "2007" -> {
                                    errorMessage = "The Operation has timed out."
                                }

                                "2008" -> {
                                    errorMessage = "Terminal in use."
                                }

                                "2009" -> {
                                    errorMessage = "Transaction not found."
                                }

                                "2010" -> {
                                    errorMessage = "Communication error."
                                }

                                "2011" -> {
                                    errorMessage = "Terminal is not available."
                                }

                            }
                        }
                        // An empty DetailedMessage counts as missing. The fallback is the
                        // exception message, then "Failed".
                        outputString = if(!errorMessage.isNullOrEmpty()){
                            "$errorMessage"
                        } else{
                            error.message ?: "Failed"
                        }

                        calculateErrorFromString = outputString
                    } else if (errorDictionary["Message"] as? String != null) {
                        outputString = errorDictionary["Message"] as String
                        // An empty "Message" falls back to the exception message. "Failed" is used
                        // only when that message is null.
                        if (outputString.isEmpty() == true) {
                            outputString =
                                if (error.message != null) {
                                    error.message ?: ""
                                } else {
                                    "Failed"
                                }
                        }
                        calculateErrorFromString =  outputString
                    } else {
                        outputString = (error.message?:"Failed")
                        calculateErrorFromString =  outputString
                    }
                } ?: run {
                    // The error body could not be read as a map, so only the message slot gets the
                    // exception text. outputString stays empty and is not returned.
                    calculateErrorFromString =  error.message?: "Failed"
                }
            }

            is SocketTimeoutException -> {
                outputString = "Transaction cancelled due to timeout."
                // Timeouts and connectivity failures carry code "1012", which the ResultCode "1"
                // table maps to "Cancelled.", so callers see these failures as cancelled requests.
                errorCode = "1012"
                calculateErrorFromString = outputString
            }

            is UnknownHostException, is SocketException -> {
                outputString = "No internet connection. Please check your connection and try again."
                errorCode = "1012"
                calculateErrorFromString = outputString
            }

            else -> {
                outputString = error.message?:"Failed"
                calculateErrorFromString = outputString
            }

        }

        // The result is (message, code, JSON details). The details are the parsed error body when
        // there is one, and otherwise the exception converted by MPUtility.exceptionToMap. The
        // code stays "" on every path that never assigns it.
        return Triple(calculateErrorFromString, errorCode, (errorHashMap ?: MPUtility.exceptionToMap(error)).toJsonString())
    }

    /**
     * Returns `true` when [errorCodes] is non-empty and is none of the codes "2009", "1001"
     * or "422"; returns `false` otherwise.
     */
    private fun isInvalidTransaction(errorCodes: String?): Boolean{
        // "2009" (Transaction not found) and "1001" (Not Found) from the tables above, and "422",
        // never count as invalid. A null or empty code also returns false.
        return if (!errorCodes.isNullOrEmpty() && (errorCodes != "2009" && errorCodes != "1001" && errorCodes != "422")) {
            true
        } else false
    }

    /*
    * Extracts the error message and the error code from an SDK response, given either as a map
    * or as a JSONObject. The result is returned as (message, code).
    * */
    private fun getParsedSDKMessage(from: Any?): Pair<String?,String?> {
        // Both message and code default to "". In the map branch, a non-String "error_code" gives
        // a null code. In the JSONObject branch, the code passes through fromAnyToInt and becomes
        // "" when it cannot be converted.
        var strErrorMessage: String = ""
        var strErrorCode: String? = ""

        if (from is  Map<*, *> ){
            var errorInfo: Map<String, Any?>? = from as? Map<String, Any?>
            if(errorInfo!=null) {
                if(errorInfo["error_message"] is String) {
                    strErrorMessage = errorInfo["error_message"] as String
                }

                strErrorCode = errorInfo["error_code"] as? String
            }

        }else if (from is JSONObject){
            var errorInfo: HashMap<String, Any?>? = MPUtility.convertToHashMap(from)
            // The fields are read from under "nameValuePairs" of the converted map. When that key
            // is absent, both results stay "".
            var objectMap: Map<String, Any>? = errorInfo?.get("nameValuePairs") as? Map<String, Any>
            if(objectMap!=null) {
                strErrorMessage = (objectMap["error_message"] as? String).orEmpty()
                strErrorCode = fromAnyToInt(objectMap["error_code"])?.toString()?:""
            }
        }
        return Pair (strErrorMessage,strErrorCode)
    }

    /**
     * Returns "" for a non-map response or when "error_message" is missing or not a String.
     */
    fun getParsedMessage(response: Any): String{
        var value: String = ""
        if (response is  Map<*, *>){
            var errorInfo: Map<String, Any?>? = response as? Map<String, Any?>
            if(errorInfo!=null) {
                if(errorInfo["error_message"] is String) {
                    value = errorInfo["error_message"] as String
                }
            }

        }
        return value
    }

    /**
     * Reports false at once when the transaction has no gatewayID or no gateway matches it.
     * Otherwise the answer arrives later, from the open-batch API response.
     */
    private fun isBatchOpenForTransaction(transaction: CBTransaction?, completion: (Boolean) -> Unit) {
        // Check batch status logic here and call completion with the result
        if(!(transaction?.gatewayID.isNullOrEmpty()) && MPPaymentGatewayManager.getCurrentGatewayByID(
                transaction?.gatewayID!!) != null){
            val gateWayObject = MPPaymentGatewayManager.getCurrentGatewayByID(transaction?.gatewayID!!)!!
            getBatchStatusUsingAPI(gateWayObject, completion ={ result ->
                // The batch is open when the terminal's current batch number matches the transaction's batch
                val isBatchOpen: Boolean
                val batchObject = result?.get("iposhpresponse") as? Map<String, Any?>
                val batchNumber = batchObject?.get("batch_number") as? String

                isBatchOpen = (batchNumber == transaction?.batchID)

                // Call the completion block with the result
                completion(isBatchOpen)
            })
        } else {
            completion(false)
        }
    }

    fun getBatchStatusUsingAPI(
        gateway: CBPaymentGateway,
        completion: (HashMap<String, Any?>?) -> Unit,
    ) {
        var gatewayRequest: MPServiceRequest = MPDejavooHelper.createDejavooTransactGetOpenBatchRequest(gateway)
        // An empty apiURL yields an unconfigured request, which this check turns into
        // completion(null). That call runs synchronously on the caller's thread. Valid requests
        // complete from the payment thread pool.
        if (gatewayRequest.serviceURl.isValidUrl() == false) {
            completion(null)
            return
        }
        // A new scope is created for each call on MPUtility.threadPaymentPool, so nothing here
        // cancels earlier requests.
        CoroutineScope(MPUtility.threadPaymentPool).launch {
            getBatchStatusRequest(gatewayRequest) { response ->
                completion(response)
            }
        }
    }

    private fun createDejavooTransactGetOpenBatchRequest(
        gtObject: CBPaymentGateway?,
    ): MPServiceRequest {
        var requestObj = MPServiceRequest()

        var paramsMap = hashMapOf<String, Any>()
        if(gtObject != null) {
            var gateWayURL = gtObject!!.apiURL ?: ""
            // With no apiURL, the request is returned without a URL, headers or params.
            if(gateWayURL.isEmpty()){
                return requestObj
            }
            // The base gets a trailing slash so that "api/v2/" is joined directly after it.
            gateWayURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(gateWayURL)
            var serialNumber = gtObject.serialNumber
            requestObj.serviceURl = gateWayURL + "api/v2/"
            requestObj.pathUrl = "iposTransact"

            var merchantDictionary = hashMapOf<String, Any>()
            merchantDictionary["merchantId"] = serialNumber

            var transactionType = hashMapOf<String, Any>()
            // The open-batch query sends transactionType 9. The batch close request below sends 4
            // to the same "iposTransact" path.
            transactionType["transactionType"] = 9
            paramsMap["merchantAuthentication"] = merchantDictionary
            paramsMap["transactionRequest"] = transactionType

            requestObj.requestParams = paramsMap
            // Falls back to 60 when the gateway has no requestTimeOut. The same default is used by
            // both batch close builders.
            requestObj.timeoutInterval = gtObject.requestTimeOut ?: 60
            // The token header is sent as "" when apiSecretKey is null.
            requestObj.requestHeaders = hashMapOf("token" to (gtObject.apiSecretKey ?: ""), "Accept" to "application/json")
        }
        return requestObj
    }

    // Requests the open batch of the given gateway and passes the response map or the error to completion.
    fun getDejavooOpenBatch(gateway: CBPaymentGateway, completion: (Map<String, Any?>?, MPError?) -> Unit) {
        var batchCloseRequest: MPServiceRequest = MPDejavooHelper.createDejavooTransactGetOpenBatchRequest(gateway)
        var requestInfo = MPDeviceLogManager.createTransactionRequestLoging(gateway, batchCloseRequest)
        commonAPIPOSTRequestwithCallback(batchCloseRequest){ response, error ->

            MPDeviceLogManager.createTransactionResponseLoging(response, requestInfo, error = error)

            if(error == null) {

                // Extract response info if any.
                if (response is Map<*,*>) {
                    completion(response as Map<String, Any>, null)
                    return@commonAPIPOSTRequestwithCallback

                }
            } else {
                completion(null, error)

                return@commonAPIPOSTRequestwithCallback
            }

        }
    }

    /**
     * ## startBatchCloseRequest
     *
     * Sends a batch close request for the given [gateway]. When the response is approved,
     * a copy of the response map is passed to [completion]; otherwise the [MPError] of the
     * declined response or of the failed request is passed. The loader is hidden afterwards.
     *
     * @param gateway the payment gateway configuration containing the terminal serial
     *   number, the API key and the API endpoint.
     * @param completion callback invoked upon response or error with a nullable response map
     *   and an optional [MPError] describing any failure.
     */
    fun startBatchCloseRequest(gateway: CBPaymentGateway, completion: (Map<String, Any?>?, MPError?) -> Unit) {
            var batchCloseRequest: MPServiceRequest = createTransactBatchCloseRequest(gateway)
            var requestInfo = MPDeviceLogManager.createTransactionRequestLoging(gateway, batchCloseRequest)
            commonAPIPOSTRequestwithCallback(batchCloseRequest){ batchCloseResponse, error ->

                MPDeviceLogManager.createTransactionResponseLoging(batchCloseResponse, requestInfo, error = error)

                if ((error == null) && (batchCloseResponse is Map<*,*>)) {

                    // Response from Batch Close API
                    val responseStatus: Pair<Any?, Any?> =
                        MPDejavooHelper.isDejavooTransactionApproved((batchCloseResponse as Map<String, Any?>))
                    // isDejavooTransactionApproved yields (approved flag, MPError). The error is
                    // cast only when the flag is false.
                    if (responseStatus.first as Boolean) {
                        // The caller receives its own HashMap copy of the response map.
                        completion(HashMap(batchCloseResponse as Map<String, Any?>), null)
                    } else {
                        completion(null, (responseStatus.second as MPError))
                    }
                    // The loader is hidden after completion returns, on both the approved and the
                    // declined path.
                    QMessage.hideLoader()
                    return@commonAPIPOSTRequestwithCallback

                } else if (error != null) {
                    completion(null, error)
                    QMessage.hideLoader()
                    return@commonAPIPOSTRequestwithCallback
                }

            }

    }

    /**
     * ## createDejavooBatchCloseRequest
     *
     * Constructs a SPIn settle (batch close) [MPServiceRequest] for [paymentGate]. The gateway
     * URL, auth key, terminal serial number, ISV ID and timeout interval are taken from
     * [paymentGate]; [params] is not used.
     *
     * @return a configured [MPServiceRequest] ready for submission to the Dejavoo API.
     */
    private fun createDejavooBatchCloseRequest(paymentGate: CBPaymentGateway?, params: Map<String, Any>) : MPServiceRequest{
        val gatwayRequest = MPServiceRequest()

        val paramsMap = hashMapOf<String, Any>()
        if(paymentGate != null) {

            val gateWayURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.gateWayURL ?: "")
            val serialNumber = paymentGate.serialNumber
            gatwayRequest.serviceURl = gateWayURL + "/spin/v2/Payment"
            gatwayRequest.pathUrl = "Settle"

            paramsMap["Authkey"] = paymentGate.gatewayPassword
            paramsMap["CustomFields"] = mapOf<String, Any>()
            paramsMap["Tpn"] = serialNumber
            // A fresh UUID goes into every settle request, so a retry is never sent with a
            // previous ReferenceId (see code "1011", Duplicate Reference ID).
            paramsMap["ReferenceId"] = MPUtility.getUniqueUuid()
            paramsMap["GetReceipt"] = false
            paramsMap["SettlementType"] = "Close"

            // IsvId is sent only when isvNumber is non-null and non-empty.
            if (paymentGate.isvNumber?.isNullOrEmpty() == false) {
                paramsMap["IsvId"] = paymentGate.isvNumber.orEmpty()
            }

            gatwayRequest.requestParams = paramsMap
            gatwayRequest.timeoutInterval = paymentGate.requestTimeOut ?: 60
            gatwayRequest.requestHeaders = hashMapOf("Accept" to "application/json")
        }
        return gatwayRequest
    }

    private fun createTransactBatchCloseRequest(gatway: CBPaymentGateway?): MPServiceRequest{
        val requestTransactBatchClose = MPServiceRequest()
        var paramsMap = hashMapOf<String, Any>()
        if(gatway != null){
            val gateWayURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(gatway.apiURL ?: "")
            // A null serialNumber is sent as "" here. The open-batch builder passes serialNumber
            // unchanged.
            val serialNumber = gatway.serialNumber ?: ""
            requestTransactBatchClose.serviceURl = gateWayURL + "api/v2"
            requestTransactBatchClose.pathUrl = "iposTransact"
            var merchantDictionary = hashMapOf<String, Any>()
            merchantDictionary["merchantId"] = serialNumber
            // Every close request gets a new 20-character upper-cased random reference.
            merchantDictionary["transactionReferenceId"] = MPUtility.getRandomString(20).toUpper()

            var transactionType = hashMapOf<String, Any>()
            transactionType["transactionType"] = 4
            paramsMap["merchantAuthentication"] = merchantDictionary
            paramsMap["transactionRequest"] = transactionType
            requestTransactBatchClose.requestParams = paramsMap
            requestTransactBatchClose.timeoutInterval = gatway.requestTimeOut ?: 60
            requestTransactBatchClose.requestHeaders = hashMapOf("token" to gatway.apiSecretKey, "Accept" to "application/json")
        }
        return requestTransactBatchClose
    }

}
