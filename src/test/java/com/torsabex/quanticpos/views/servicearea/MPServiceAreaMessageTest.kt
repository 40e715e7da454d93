package com.torsabex.quanticpos.views.servicearea

import android.content.Context
import android.net.wifi.WifiManager
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.incomingcalls.MPIncomingCallsDialog
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.managers.socketmanager.MPCallerSocketDataManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MPServiceAreaMessageTest {
    private val till = HarborTill()

    /** The takeout area, as the back office sets it up. */
    private val TAKEOUT = "serviceArea:sa-takeout" to mapOf<String, Any>("docType" to "serviceArea", "serviceAreaID" to "sa-takeout",
        "name" to "Takeout", "serviceAreaType" to 4, "sortingOrder" to 3, "locationID" to "loc-harbor-1", "terminalIDList" to listOf("term-1"),
        "status" to 1, "defaultTextMsg" to "Your order is ready")

    @After
    fun stop() = till.stop()

    /** In a takeout area's edit mode, the orders marked are told they are ready by SMS (the back office's outbox). */
    @Test
    fun markedTakeoutOrderIsToldItIsReady() {
        val now = System.currentTimeMillis().toDouble()
        till.signIn(TAKEOUT,
            "order:t-41" to mapOf("docType" to "order", "orderID" to "t-41", "orderNumber" to "41", "locationID" to "loc-harbor-1",
                "terminalID" to "term-1", "serviceAreaID" to "sa-takeout", "serviceAreaType" to 4, "isClosed" to 0, "status" to 1,
                "custPhoneNum" to "2025550141", "customerName" to "Robin", "dateCreated" to now),
            "order:t-42" to mapOf("docType" to "order", "orderID" to "t-42", "orderNumber" to "42", "locationID" to "loc-harbor-1",
                "terminalID" to "term-1", "serviceAreaID" to "sa-takeout", "serviceAreaType" to 4, "isClosed" to 0, "status" to 1,
                "custPhoneNum" to "2025550142", "customerName" to "Kim", "dateCreated" to now))
        till.sideMenu("Service Area")
        till.tap("Takeout")
        till.tap("✎")
        till.tap("#41")
        till.tap("Send message")
        till.tap("Send")
        till.await { till.office.outbox.any { it["to"] == "2025550141" } }
        // Only the order marked is told, with the area's message.
        assertEquals(listOf("2025550141"), till.office.outbox.map { it["to"] })
        assertEquals("Your order is ready", (till.office.outbox.single()["request"] as Map<*, *>)["msg"])
    }

    /** The takeout area's + takes the customer and the pickup time, and starts the order with them. */
    @Test
    fun takeoutOrderIsStartedForACustomer() {
        till.signIn(TAKEOUT)
        till.sideMenu("Service Area")
        till.tap("Takeout")
        till.tap("+")
        val (phone, first, last) = till.fields()
        first.setText("-"); phone.setText("2025550199")
        // The phone number is looked up once typing pauses, which clears the name fields for the customer it may find.
        till.await { first.text.isEmpty() }
        first.setText("Jamie"); last.setText("Fox")
        till.tap("Start order")
        till.tap("Lemonade"); till.tap("Done")
        val order = CouchbaseDBHelper.getOrderByOrderID(MPAddOrderManager.getCurrentOrder()!!.orderID, "loc-harbor-1")!!
        assertEquals(listOf("sa-takeout", "Jamie Fox", "2025550199"), listOf(order.serviceAreaID, order.customerName, order.custPhoneNum))
    }

    /**
     * With the phone optional: a customer the phone number found is no longer the order's once the number is
     * cleared and other names typed; the order gets its own customer, and the one found keeps their record.
     */
    @Test
    fun clearedPhoneLeavesTheCustomerItFound() {
        till.signIn(TAKEOUT, "configuration:makePhoneNumberOptionalOnServiceArea" to mapOf("docType" to "configuration",
                "configID" to "makePhoneNumberOptionalOnServiceArea", "key" to "makePhoneNumberOptionalOnServiceArea", "value" to "1", "status" to 1),
            "customer:cust-dana" to mapOf("docType" to "customer", "customerID" to "cust-dana", "firstName" to "Dana", "lastName" to "Reyes",
                "mobilePhone" to "2025550199", "locationID" to "loc-harbor-1", "status" to 1))
        till.sideMenu("Service Area")
        till.tap("Takeout")
        till.tap("+")
        val (phone, first, last) = till.fields()
        phone.setText("2025550199")
        till.await { first.text.toString() == "Dana" }
        phone.setText("")
        till.await { first.text.isEmpty() }
        first.setText("Jamie"); last.setText("Fox")
        till.tap("Start order")
        till.tap("Lemonade"); till.tap("Done")
        val order = CouchbaseDBHelper.getOrderByOrderID(MPAddOrderManager.getCurrentOrder()!!.orderID, "loc-harbor-1")!!
        assertEquals("Jamie Fox", order.customerName)
        assertNotEquals("cust-dana", order.customerID)
        assertEquals("Dana", CouchbaseDBHelper.getCustomerIfSaved("cust-dana")!!.firstName)
    }

    /**
     * A call from the network caller-ID box (played here on loopback) shows the caller; taken, it starts a takeout order.
     * One that ends unanswered leaves the incoming-call window.
     */
    @Test
    fun incomingCallStartsATakeoutOrder() {
        MPServiceAreaManager.callerIDCalls.clear()
        MPCallerSocketDataManager.setCallWindowOpen(false)
        till.signIn(TAKEOUT, "configuration:enableCallerIDIntegration" to mapOf("docType" to "configuration",
            "configID" to "enableCallerIDIntegration", "key" to "enableCallerIDIntegration", "value" to "1", "status" to 1))
        try {
            // The box sends each call's record to the app's caller-ID port until the app shows it.
            fun box(record: String, shown: Boolean) = till.await(30) {
                DatagramSocket().use { it.send(DatagramPacket(record.toByteArray(), record.length, InetAddress.getLoopbackAddress(), 3520)) }
                till.dialogs().any { it is MPIncomingCallsDialog } == shown
            }
            // A call that ends unanswered leaves the list, and the window with it.
            box("\$02 I S 0000 G A1 03/17 12:44 PM 2025550188   Kim Ray", true)
            // The timer's check for unanswered calls, on the timer's thread, leaves a call that still rings listed.
            thread { MPCallerSocketDataManager.hideIncomingCallWindowIfNotResponded() }.join()
            box("\$02 I E 0000 G A1 03/17 12:44 PM 2025550188   Kim Ray", false)
            box("\$01 I S 0000 G A1 03/17 12:45 PM 2025550177   Robin Park", true)
            assertTrue(till.shown(), till.shown().contains("Robin Park|2025550177|"))
            till.tap("✆"); till.tap("✕")
            till.sideMenu("Service Area")
            till.tap("Takeout")
            till.tap("+")
            till.tap("Start order")
            till.tap("Lemonade"); till.tap("Done")
            val order = CouchbaseDBHelper.getOrderByOrderID(MPAddOrderManager.getCurrentOrder()!!.orderID, "loc-harbor-1")!!
            assertEquals(listOf("sa-takeout", "Robin Park", "2025550177"), listOf(order.serviceAreaID, order.customerName, order.custPhoneNum))
        } finally {
            MPGlobalCache.globalContext.mpCallerIdSocketManger?.stopSocket()
        }
    }

    /** The caller-ID listener holds Wi-Fi's multicast lock while it listens, so the box's calls get through, and lets it go when stopped. */
    @Test
    fun callerIdListenerHoldsTheMulticastLock() {
        till.signIn(TAKEOUT, "configuration:enableCallerIDIntegration" to mapOf("docType" to "configuration",
            "configID" to "enableCallerIDIntegration", "key" to "enableCallerIDIntegration", "value" to "1", "status" to 1))
        val wifi = shadowOf(MPGlobalCache.globalContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)
        try {
            till.await { wifi.activeLockCount == 1 }
            assertEquals(1, wifi.activeLockCount)
        } finally {
            MPGlobalCache.globalContext.mpCallerIdSocketManger?.stopSocket()
        }
        assertEquals(0, wifi.activeLockCount)
    }
}
