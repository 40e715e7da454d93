package com.torsabex.quanticpos.helpers.paymenthelpers

import com.bellera.app.top.uilayer.sdk.ToPService
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.join
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import org.json.JSONObject

/**
 * Tap on Phone session and requests: registers the device for the gateway's TPN with the
 * card-present service and keeps the session that MPDejavooTapAndPayHelper checks before a sale.
 */
object MPDejavooTapAndPayManager {

    private const val DEJAVOO_SESSION_INFO = "DEJAVOO_SESSION_INFO"

    // The session is stored with the registration time; its length comes from the service (ms).
    fun registerDejavooTerminalSession(gateway: CBPaymentGateway, service: ToPService, prefs: Prefs) {
        service.registerDevice(gateway.serialNumber, gateway.merchantID, object : ToPService.OnRegisterListener {
            override fun onRegisterSuccess(result: JSONObject) {
                prefs.setSomeHashMapValue(
                    DEJAVOO_SESSION_INFO, hashMapOf(
                        "session_key" to result.optString("session_key"),
                        "auth_token" to result.optString("ecomAuthToken"),
                        "session_created_timestamp" to System.currentTimeMillis(),
                        "session_expiry_in_ millseconds" to (result.optString("session_expire_time").toLongOrNull() ?: 0L)
                    )
                )
            }

            override fun onRegisterError(result: JSONObject) {
                showLogs("Dejavoo", "registerDevice failed: $result")
            }

            override fun onProcess(result: String) {
                showLogs("Dejavoo", result)
            }
        })
    }

    // Posts the request to the gateway; the callback gets the answer's body or the error.
    suspend fun performPostRequest(rqst: MPServiceRequest, callbackDejavoo: (Any?, MPError?) -> Unit) {
        try {
            val response = MPApiHelper.apiService.rawPOST(rqst.serviceURl.join(rqst.pathUrl), rqst.requestHeaders, rqst.requestParams)
            if (response.isSuccessful) {
                callbackDejavoo(response.body(), null)
            } else {
                callbackDejavoo(null, MPError("Something went wrong, please try again later."))
            }
        } catch (e: Exception) {
            callbackDejavoo(null, MPError("Something went wrong, please try again later."))
        }
    }
}
