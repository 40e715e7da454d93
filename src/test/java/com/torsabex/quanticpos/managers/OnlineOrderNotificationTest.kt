package com.torsabex.quanticpos.managers

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An online order put on the back office is announced after sign-in and marked as notified, once. */
@RunWith(RobolectricTestRunner::class)
class OnlineOrderNotificationTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    private fun setting(key: String, value: String) =
        "configuration:cfg-$key" to mapOf("docType" to "configuration", "configID" to "cfg-$key", "key" to key, "value" to value, "status" to 1)

    private fun order(id: String, externalID: String?) = "order:$id" to mapOf("docType" to "order", "orderID" to id,
        "locationID" to "loc-harbor-1", "serviceAreaID" to "sa-counter", "orderNumber" to "W-17", "customerName" to "Jamie Lee",
        "dateCreated" to System.currentTimeMillis().toDouble()) + (externalID?.let { mapOf("externalID" to it) } ?: emptyMap())

    private fun texts() = shadowOf(MPGlobalCache.globalContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        .allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }

    private fun notified(id: String) = CouchbaseHelper.getCouchbaseDatabase()!!.getDocument("order:$id")?.toMap()?.get("isPOSNotified")

    @Test
    fun onlineOrderIsAnnouncedAndMarkedNotified() {
        // A web order and one taken at the counter (no external ID), which is no online order.
        till.signIn(setting("enableOnlineOrderNotify", "1"), order("ord-web-1", "web-1001"), order("ord-pos-1", null))
        till.await { texts().isNotEmpty() && notified("ord-web-1") != null }
        assertEquals(listOf("You have got 1 New online order."), texts())
        assertEquals(1L, (notified("ord-web-1") as Number).toLong())
        assertEquals(null, notified("ord-pos-1"))

        // The next check finds nothing new: no second notice for the same order.
        assertEquals(emptyList<String>(), CouchbaseDBHelper.getAllOnlineOrders("loc-harbor-1", 0).map { it.orderID })
    }
}
