package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Invoice-sending calls share one flow: show a loader, build params, pick the base URL, call the
 * API, then report the result on the main thread.
 */
object MPExecutionManager {

    /**
     * Sends the invoice for orderID by phone. completionHandler runs on the main thread, and only
     * when status is 1 and message is a non-empty String.
     */
    suspend fun sendInvoiceByPhone(
        orderID: String,
        countryCode: String,
        mobileNumber: String,
        completionHandler: (String, Int) -> Unit
    ) {
        // UI calls go through Dispatchers.Main because this suspend function may be called from a
        // background dispatcher.
        withContext(Dispatchers.Main){
            QMessage.showLoader("Sending invoice....")
        }
        val params = HashMap<String, Any?>()
        params["commChannel"] =  MPLocationManager.commChannel
        params["locationID"] = MPLocationManager.locationID
        params["orderID"] =  orderID
        params["type"] = "invoice"
        params["number"] = mobileNumber
        params["countryCode"] = countryCode
        params["partnerID"] =  MPCommonFunctions.portalAPIParterID
        params["connID"] =  MPCommonFunctions.bucketNameForAPIConnection

        // A non-empty posApiURL from the SSO object takes precedence over the portal URL with
        // "index.php/" appended.
        var baseURL =  CBConstants.customPortalURL + "index.php/";
        if(!MPSSOManager.ssoAuthObject?.posApiURL.isNullOrEmpty()){
            baseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.ssoAuthObject?.posApiURL!!)
        }
        // The shared apiService is rebuilt before each call, so the request goes to the base URL
        // chosen just above.
        MPApiHelper.apiService = RetrofitUtil.createBaseApiService(baseURL)
        val apiResponse =  MPApiHelper.sendInvoiceByPhoneID(params, MPSSOManager.commonApiHeader)
        when (apiResponse) {
            is UseCaseResult.Success -> {
                val dataMap = apiResponse.data
                // If status is absent or null, none of the branches below run.
                if (dataMap.containsKey("status") && dataMap["status"] != null) {
                    // status is read as a Double and truncated, so 1.0 becomes 1.
                    var iStatus = (dataMap["status"] as Double).toInt()
                    if(iStatus == 1){
                        //found status and its success
                        if(dataMap.containsKey("message")){
                            val message = dataMap["message"]
                            if(message is String && message.isNotEmpty()){
                                withContext(Dispatchers.Main){
                                    QMessage.showToast(message);
                                    completionHandler(message, iStatus)
                                }
                                // The return skips the hideLoader call below; only the toast and
                                // the handler run on this path.
                                return
                            }
                        }
                        // no usable message in the response
                        withContext(Dispatchers.Main){
                            QMessage.hideLoader()
                        }
                    } else {
                        withContext(Dispatchers.Main){
                            QMessage.hideLoader()
                        }
                    }
                }
            }
            is UseCaseResult.Error -> {
                withContext(Dispatchers.Main){
                    QMessage.hideLoader()
                    // toString() turns a null exception message into the text "null".
                    QMessage.showSnackBar(apiResponse.exception.message.toString())
                }
            }
            else -> {}
        }

    }

    /**
     * Same flow as sendInvoiceByPhone, but it sends emailID in place of number and countryCode.
     */
    suspend fun sendInvoiceByEmail(
        orderID: String,
        emailID: String,
        completionHandler: (String, Int) -> Unit
    ) {
        withContext(Dispatchers.Main){
            QMessage.showLoader("Sending invoice....")
        }
        val params = HashMap<String, Any?>()
        params["commChannel"] =  MPLocationManager.commChannel
        params["locationID"] = MPLocationManager.locationID
        params["orderID"] =  orderID
        params["type"] = "invoice"
        params["emailID"] = emailID
        params["partnerID"] =  MPCommonFunctions.portalAPIParterID
        params["connID"] =  MPCommonFunctions.bucketNameForAPIConnection

        var baseURL =  CBConstants.customPortalURL + "index.php/";
        if(!MPSSOManager.ssoAuthObject?.posApiURL.isNullOrEmpty()){
            baseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.ssoAuthObject?.posApiURL!!)
        }
        MPApiHelper.apiService = RetrofitUtil.createBaseApiService(baseURL)
        val apiResponse =  MPApiHelper.sendInvoiceByEmailID(params, MPSSOManager.commonApiHeader)
        when (apiResponse) {
            is UseCaseResult.Success -> {
                val dataMap = apiResponse.data
                if (dataMap.containsKey("status") && dataMap["status"] != null) {
                    var iStatus = (dataMap["status"] as Double).toInt()
                    if(iStatus == 1){
                        //found status and its success
                        if(dataMap.containsKey("message")){
                            val message = dataMap["message"]
                            if(message is String && message.isNotEmpty()){
                                withContext(Dispatchers.Main){
                                    QMessage.showToast(message);
                                    completionHandler(message, iStatus)
                                }
                                return
                            }
                        }
                        // no usable message in the response
                        withContext(Dispatchers.Main){
                            QMessage.hideLoader()
                        }
                    } else {
                        withContext(Dispatchers.Main){
                            QMessage.hideLoader()
                        }
                    }

                }
            }
            is UseCaseResult.Error -> {
                withContext(Dispatchers.Main){
                    QMessage.hideLoader()
                    QMessage.showSnackBar(apiResponse.exception.message.toString())
                }
            }
            else -> {}
        }

    }
}
