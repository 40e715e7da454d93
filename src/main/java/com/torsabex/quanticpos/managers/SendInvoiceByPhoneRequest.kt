/*
 * Sends an order's invoice to a customer phone number through the portal API and reports the
 * outcome on the main thread. UI preparation runs on Main first. The request body is then built
 * from location, app and partner settings, a base URL is chosen, and the API service is rebuilt
 * for it. The response goes to the message, no-message, failure or error handler depending on its
 * status and message fields.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun sendInvoiceByPhoneRequest(
    orderID: String,
    phoneNo: String,
    completionHandler: (String, Int) -> Unit
) {
    withContext(Dispatchers.Main) {
        prepareInvoiceSend()
    }

    val jsonObject = HashMap<String, Any>()
    jsonObject["commChannel"] = MPLocationManager.commChannel
    jsonObject["locationID"] = MPLocationManager.locationID
    jsonObject["orderID"] = orderID
    jsonObject["appType"] = MPUtility.getPosAppType()
    jsonObject["type"] = "invoice"
    jsonObject["customerphone"] = phoneNo
    jsonObject["partnerID"] = MPCommonFunctions.getPortalAPIParterID()
    jsonObject["connID"] = MPCommonFunctions.getBucketNameForAPIConnection()

    // The SSO posApiURL is preferred and given a trailing slash; otherwise the custom portal URL
    // plus "index.php/" is used.
    var portalUrl = MPSSOManager.getSSOAuthObject()?.posApiURL
    if (!portalUrl.isNullOrEmpty()) {
        portalUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.getSSOAuthObject()?.posApiURL!!)
    } else {
        portalUrl = CBConstants.getCustomPortalURL() + "index.php/"
    }

    // MPApiHelper.apiService is reassigned on each call, so later requests through MPApiHelper use
    // this base URL.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiService(portalUrl)

    val headers = MPSSOManager.getCommonApiHeader()
    val result = MPApiHelper.sendInvoiceByPhoneNo(jsonObject, headers)

    when (result) {
        is UseCaseResult.Success -> {
            val responseMap = result.data

            // Without a status in the response nothing is reported
            if (responseMap.containsKey("status") && responseMap["status"] != null) {
                // Requires status to be a Double. For example, 1.0 becomes 1, the only value
                // treated as success.
                val status = (responseMap["status"] as Double).toInt()

                if (status == 1) {
                    // A message that is missing, empty or not a String goes to the no-message
                    // handler.
                    if (responseMap.containsKey("message") && !(responseMap["message"] as? String).isNullOrEmpty()) {
                        val message = responseMap["message"].toString()

                        withContext(Dispatchers.Main) {
                            handleInvoiceMessage(message, completionHandler, status)
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            handleInvoiceWithoutMessage()
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        // Any other status, for example 0, goes to the failure handler.
                        handleInvoiceFailure()
                    }
                }
            }
        }

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                handleInvoiceError(result)
            }
        }

        else -> {
            // Do nothing
        }
    }
}
