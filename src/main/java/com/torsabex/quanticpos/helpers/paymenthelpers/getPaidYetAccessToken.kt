/*
 * Runs the token request, then, on the main thread, inspects the nested "result" map of the
 * response. A "success" status copies that map, adds the gateway's merchant ID and saves it under
 * a preference key chosen by appType before the callback runs. Other responses and request errors
 * reach the callback as MPError values, and any other result kind produces no callback.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Requests a PaidYet access token, stores it in the preferences and reports the outcome on the main thread.
 */
suspend fun fetchPaidYetAccessToken(
    request: MPServiceRequest,
    paymentGateway: CBPaymentGateway?,
    completion: (Any?, MPError?) -> Unit
) {
    when (val result = MPApiHelper.createPaidYetTokenRequest(request)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                val map = result.data
                if (map["result"] is Map<*, *> && (map["result"] as Map<*, *>)["status"] == "success") {
                    val merchantID = paymentGateway?.merchantID
                    // Copying the entries lets merchantID be added without changing the response
                    // map, so the callback below gets the map without it.
                    val tokenMap = HashMap<String, Any?>(map["result"] as Map<String, Any?>)
                    // A null gateway or merchant ID is stored as an empty string.
                    tokenMap["merchantID"] = merchantID ?: ""
                    val preferences = Prefs.getInstance(MPGlobalCache.getGlobalContext())

                    // Save as web or pos based on the payment gateway appType
                    if (paymentGateway?.appType == MPDocumentAppType.ONLINE.rawValue)
                        preferences.saveSomeHashMap("token_paidyet_web", tokenMap)
                    else
                        preferences.saveSomeHashMap("token_paidyet", tokenMap)

                    completion(map["result"] as? Map<*, *>, null)
                } else if (map["result"] is Map<*, *> && (map["result"] as Map<*, *>)["status"] != "success" && map["message"] is String) {
                    completion(null, MPError(map["message"] as String))
                } else {
                    // This is reached when "result" is missing or not a map, or when "message" is
                    // not a string.
                    completion(null, MPError("Token Error"))
                }
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                // Unlike the other error branches, the first argument here is the exception rather
                // than null.
                completion(
                    result.exception,
                    MPError(MPPaidYetHelper.parseExceptionMessage(result.exception))
                )
            }
        }
        else -> {
            // An empty result is not reported
        }
    }
}
