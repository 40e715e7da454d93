/*
 * Sends a check's receipt to a customer phone through the webservice API. The loader, snackbars
 * and callback all run on Dispatchers.Main, while the request runs on the caller's context. The
 * base URL is chosen and set on MPApiHelper before sendSMSReceipt is called. Only status 1 with a
 * non-empty String message reaches completionHandler, and that path leaves the loader showing.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MPExecutionManager.sendReceiptBySms(
    checkID: String,
    orderID: String,
    phone: String,
    completionHandler: (String) -> Unit,
) {
    // Switched to Main because callers may run this on a background dispatcher.
    withContext(Dispatchers.Main) {
        QMessage.showLoader("Sending receipt....")
    }

    val params = hashMapOf<String, Any>(
        "checkID" to checkID,
        "orderID" to orderID,
        "commChannel" to MPLocationManager.commChannel,
        "locationID" to MPLocationManager.locationID,
        "connID" to MPCommonFunctions.bucketNameForAPIConnection,
        "appID" to "YOUR_APP_ID",
        "appType" to MPUtility.androidAppType,
        "partnerID" to MPCommonFunctions.portalAPIParterID,
        "customerPhone" to phone
    )

    // Prefer the POS API URL from the SSO session, fall back to the custom portal URL
    val urlToCall = when {
        // A null SSO object or an empty posApiURL falls to the portal URL.
        !MPSSOManager.ssoAuthObject?.posApiURL.isNullOrEmpty() ->
            "${MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.ssoAuthObject?.posApiURL.orEmpty())}webservice"

        else -> "${CBConstants.customPortalURL}index.php/webservice"
    }

    // Points MPApiHelper at urlToCall before the request below.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiService(urlToCall)

    val result = MPApiHelper.sendSMSReceipt(params, MPSSOManager.getCommonApiHeader())
    when (result) {
        is UseCaseResult.Success -> {
            val responseHashMap = result.data as HashMap<String, Any>
            // When status is missing or null, no UI call is made and the loader stays shown.
            if (responseHashMap.containsKey("status") && responseHashMap["status"] != null) {
                val status = fromAnyToInt(responseHashMap["status"])
                if (status == 1) {
                    // A message that is empty or not a String skips the callback, and only the
                    // loader is hidden.
                    if (responseHashMap.containsKey("message") && !(responseHashMap["message"] as? String).isNullOrEmpty()) {
                        val message = responseHashMap["message"].toString()
                        withContext(Dispatchers.Main) {
                            completionHandler(message)
                        }
                        // Returns before hideLoader, so the loader is still up when
                        // completionHandler runs.
                        return
                    }
                    withContext(Dispatchers.Main) {
                        QMessage.hideLoader()
                    }
                } else withContext(Dispatchers.Main) {
                    QMessage.hideLoader()
                    QMessage.showSnackBar(responseHashMap["message"].toString())
                }
            }
        }

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                QMessage.hideLoader()
                QMessage.showSnackBar(result.exception.message.toString())
            }
        }

        else -> {
        }
    }
}
