/*
 * Acknowledges an online order notification. It first shows a loader on the main thread, then
 * sends the request. In the callback it marks the order as POS-notified and sets every order
 * summary of that order to confirmed. It then hides the notification and the loader.
 */
package com.torsabex.quanticpos.views

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPIntegrationManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MPOrderScreenOnlineNotificationCoroutine(
    private val request: MPServiceRequest,
    private val anyParams: HashMap<String, Any>,
    private val screen: MPOrderScreen
) {
    suspend fun execute() {
        withContext(Dispatchers.Main) {
            QMessage.showLoader(localizedString(R.string.processing) + "...")
        }

        // The callback ignores both its arguments, so the updates and hiding run whatever the
        // response is; if anyParams holds no CBOrder under "cborder", only the hiding runs.
        MPIntegrationManager.sendCommonApiRequest(request) { _, _ ->
            (anyParams["cborder"] as? CBOrder)?.let {
                CouchbaseDBHelper.updateSelectedKeysForOrderDocument(hashMapOf(it.orderID to HashMap<String, Any?>().apply {
                    put("isPOSNotified", 1)
                }))

                // Summaries whose ID is missing, not a string or empty are skipped.
                for (item in CouchbaseDBHelper4.getOrderSummary(it.locationID, it.orderID, null, null)) {
                    (item["orderSummaryID"] as? String)?.let { id ->
                        if (id.isNotEmpty()) {
                            CouchbaseDBHelper4.updateOrderSummaryDocumentWithPartialData(id, hashMapOf("isConfirmed" to 2))
                        }
                    }
                }
            }
            screen.hideOnlineOrderNotification()
            QMessage.hideLoader()
        }
    }
}
