/*
 * Emails the receipt for a check and order through the portal webservice, then reports the outcome
 * through main-thread hooks. It builds the query from the arguments and from MPLocationManager and
 * portal settings, and chooses the server URL. It swaps the shared API service to that URL and
 * sends with key, secret and token headers. A status of 1 with a non-empty message reaches
 * completionHandler, a status of 1 with an empty message gets its own hook, another status
 * triggers the failure hook, and an Error result goes to the error hook.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendReceiptOnEmail(
    checkID: String,
    customerID: String,
    orderID:String,
    email: String,
    completionHandler: (String) -> Unit
) {

    // The setup hook runs on the main thread and finishes before any request data is built or
    // sent.
    withContext(Dispatchers.Main){
        sendReceiptOnEmailSetup()
    }

    val queryMap: HashMap<String, Any> = HashMap()
    queryMap["checkID"] = checkID
    queryMap["orderID"] = orderID
    // A missing location object sends an empty time zone instead of leaving the key out.
    queryMap["timeZone"] = MPLocationManager.locationObject?.timezone ?: ""
    queryMap["dateFormat"] = "m-d-Y"
    queryMap["commChannel"] = MPLocationManager.commChannel
    queryMap["locationID"] = MPLocationManager.locationID
    queryMap["customerID"] = customerID
    queryMap["connID"] = MPCommonFunctions.getBucketNameForAPIConnection()
    queryMap["currency"] = MPLocationManager.currencySymbol
    queryMap["email"] = email
    queryMap["partnerID"] = MPCommonFunctions.getPortalAPIParterID()
    // Use the SSO POS API URL when present, otherwise fall back to the custom portal
    val serverURL = if (MPSSOManager.ssoAuthObject?.posApiURL.isNullOrEmpty()) {
        "${CBConstants.customPortalURL}index.php/webservice"
    } else {
        "${MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.ssoAuthObject?.posApiURL ?: "")}webservice"
    }
    // The shared service is replaced before the call, so sendEmailReceipt below goes to serverURL.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiService(serverURL)
    val (apiKey, apiSecret) = MPCommonFunctions.getPortalAPIAPIKeySecret()
    val headerMap = hashMapOf(
        "ApiKey" to apiKey,
        "ApiSecret" to apiSecret,
        "token" to Constants.TOKEN,
        "Content-Type" to "application/json"
    )

    val result= MPApiHelper.sendEmailReceipt(queryMap,headerMap)
    when(result){
        is UseCaseResult.Success<*>->{
            val resp = result.data as HashMap<*, *>
            if (resp.containsKey("status") && resp["status"] != null) {
                // The cast expects the status as a Double, so a value of 1.0 becomes 1 and counts
                // as success.
                val status = (resp["status"] as Double).toInt()
                if (status == 1) {
                    val message: String =
                        if (resp.containsKey("message") && !(resp["message"] as? String).isNullOrEmpty()) {
                            resp["message"].toString()
                        } else {
                            withContext(Dispatchers.Main){
                                emailReceiptSentWithoutMessage()
                            }
                            // Returning here skips completionHandler, so the caller hears nothing
                            // when the message is empty.
                            return
                        }
                    withContext(Dispatchers.Main){
                        sendReceiptOnEmailCompletion(completionHandler,message)
                    }
                } else {
                    withContext(Dispatchers.Main){
                        emailReceiptFailed()
                    }
                }
            }
        }
        is UseCaseResult.Error->{
            withContext(Dispatchers.Main){
                emailReceiptError(result)
            }
        }
    }
}
