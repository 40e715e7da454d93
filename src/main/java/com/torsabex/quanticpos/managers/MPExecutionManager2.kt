package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.CBConfigKeys
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import com.torsabex.quanticpos.managers.performOfflineTransactions as performOfflineTransactionsTask
import com.torsabex.quanticpos.managers.sendOrderNotificationForPayload as sendOrderNotificationTask

/**
 * The background jobs that helpers/MPTimerManager runs on its ticks, and the order notification that
 * the void/comp dialog sends.
 */
object MPExecutionManager2 {

    /** Held while one run of performOfflineTransactions sends the stored transactions. */
    val offlineTxnMutex = Mutex()

    /** Sends the card transactions stored offline (the piece returns when another run holds the lock). */
    fun performOfflineTransactions() {
        CoroutineScope(Dispatchers.IO).launch { performOfflineTransactionsTask() }
    }

    /**
     * With autoMarkPickedUpAfterPay set to N minutes, the closed take-out orders that were closed at least
     * N minutes ago and are not picked up yet are marked picked up (2, as the service area screen writes it).
     */
    fun executeMarkingTakeoutOrderPickedup() {
        val minutes = MPConfigurationManager.getConfigurationIntValueForKey(CBConfigKeys.keyAutoMarkPickedUpAfterPay, 0)
        if (minutes <= 0) return
        CoroutineScope(Dispatchers.IO).launch {
            val due = MPUtility.getCurrentMilliSecond() - minutes * 60_000.0
            MPServiceAreaManager.getAllServiceArea()
                ?.filter { it.serviceAreaType == MPServiceAreaType.TAKEOUT.rawValue }
                ?.forEach { area ->
                    CouchbaseDBHelper.getAllOrderNPaymentDocForTakeout(area.serviceAreaID, "", 0, Int.MAX_VALUE)
                        .filter { it.isClosed() == 1 && it.isPickedUp() == 0 && (it.dateClosed ?: it.dateModified ?: 0.0) <= due }
                        .forEach {
                            CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(it.orderID, hashMapOf("isPickedUp" to 2), true)
                        }
                }
        }
    }

    /** Posts the void/comp payload of the current order to the portal's order notification API. */
    fun sendOrderNotificationForPayload(payload: HashMap<String, Any?>) {
        val request = MPServiceRequest()
        request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.newAPIURL) + "apis"
        request.pathUrl = "ordernotification"
        val (key, secret) = MPCommonFunctions.getPortalAPIAPIKeySecret()
        request.requestHeaders = hashMapOf<String, Any>("token" to Constants.TOKEN, "ApiKey" to key, "ApiSecret" to secret)
        val params = HashMap<String, Any>()
        payload.forEach { (k, v) -> if (v != null) params[k] = v }
        params["connID"] = MPCommonFunctions.getBucketNameForAPIConnection()
        params["locationID"] = MPLocationManager.locationID
        request.requestParams = params
        CoroutineScope(Dispatchers.IO).launch { sendOrderNotificationTask(request) }
    }
}
