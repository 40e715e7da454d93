package com.torsabex.quanticpos.socket

import android.content.Intent
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPMqttHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDocLockManager
import com.torsabex.quanticpos.socket.socketconn.MonitoringService
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * The MQTT link after sign-in: the PIN screen's refresh asks the back office for the device's broker credentials,
 * starts the monitor service, which connects over TLS to the broker and subscribes to the location's topic.
 */
@RunWith(RobolectricTestRunner::class)
class MQTTConnectionTest {
    private val till = HarborTill()
    private var broker = HarborBroker()
    private var service: ServiceController<MonitoringService>? = null

    @Before
    fun setUp() {
        // No credentials or link left by an earlier test; the portal's MQTT APIs are the back office's.
        MPGlobalCache.globalContext.msgHandler?.end()
        MPGlobalCache.globalContext.msgHandler = null
        MPMqttHelper.socketCred = null
        Constants.mqttURL = till.office.baseURL() + "/"
    }

    @After
    fun tearDown() {
        // The link's stop runs on the main thread: its client disconnects and closes, so it doesn't reconnect later.
        service?.destroy()
        till.idle()
        till.stop()
        broker.stop()
    }

    /** Plays Android's part: creates and starts the monitor service the app asked for. */
    private fun startMonitorService() {
        val app = shadowOf(MPGlobalCache.globalContext)
        var started: Intent? = null
        till.await { generateSequence { app.nextStartedService }.forEach { if (it.component?.className == MonitoringService::class.java.name) started = it }; started != null }
        service = Robolectric.buildService(MonitoringService::class.java, started).create().startCommand(0, 1)
    }

    /** Signs in and waits until the app's link has subscribed to the location's topic. */
    private fun connect(vararg edits: Pair<String, Map<String, Any>>) {
        broker.start()
        till.signIn(*edits)
        startMonitorService()
        till.await { broker.subscriptions.any { it.second == LOCATION_TOPIC } }
        assertTrue(broker.subscriptions.toString(), broker.subscriptions.any { it.first.startsWith("MQTT-") && it.second == LOCATION_TOPIC })
    }

    @Test
    fun signInConnectsToTheBrokerAndPublishesLogs() {
        connect()
        assertTrue(MPMqttHelper.isConnected())

        MPCommonFunctions().saveMyLogsMqttServer("drawer opened")
        val topic = Constants.TOPIC_PREFIX + MPUtility.getSerialNoFromDevice() + "/log"
        till.await { broker.published.contains(topic to "drawer opened") }
        assertTrue(broker.published.toString(), broker.published.contains(topic to "drawer opened"))
    }

    /** A broker that no longer takes the seed's password refuses the link: nothing is subscribed. */
    @Test
    fun aRefusedPasswordLeavesTheLinkDown() {
        broker = HarborBroker(password = "changed-on-the-broker").start()
        till.signIn()
        startMonitorService()
        till.await { broker.refused.isNotEmpty() }
        assertTrue(broker.refused.first().startsWith("MQTT-"))
        assertFalse(MPMqttHelper.isConnected())
        assertTrue(broker.subscriptions.isEmpty())
    }

    /** Actions another terminal or the back office publishes on the location's topic. */
    @Test
    fun actionsOnTheLocationTopicReachTheApp() {
        connect()
        val now = System.currentTimeMillis()
        // An order opened on the bar terminal is locked here; a lock sent a minute ago is stale and ignored.
        broker.publish(LOCATION_TOPIC, lock("ord-bar-1", now))
        broker.publish(LOCATION_TOPIC, lock("ord-bar-2", now - 60_000))
        var answer: Pair<Boolean, String?>? = null
        till.await { MPDocLockManager.isTemporaryOrderLockOpen("ord-bar-1", "orderlock") { open, text -> answer = open to text }; answer?.first == false }
        assertEquals(false to "This order is locked by Sam Rivera on Bar Terminal.", answer)
        MPDocLockManager.isTemporaryOrderLockOpen("ord-bar-2", "orderlock") { open, text -> answer = open to text }
        assertEquals(true to "", answer)

        // The back office asks for the device's logs: the entries kept on the device are uploaded.
        broker.publish(LOCATION_TOPIC, """{"actionType":"uploaddevicelog"}""")
        till.await { till.office.deviceLogs.isNotEmpty() }
        assertEquals("uploadDeviceLog", till.office.deviceLogs.firstOrNull()?.get("service"))
    }

    /** The order sent to the kitchen reaches its kitchen display's topic. */
    @Test
    fun sentOrderIsPublishedToItsKitchenDisplay() {
        connect("kdsLocation:loc-harbor-1" to mapOf("docType" to "kdsLocation", "locationID" to "loc-harbor-1",
            "stationList" to listOf(mapOf("kdsID" to "kds-grill", "saList" to listOf("sa-counter")), mapOf("kdsID" to "kds-bar", "saList" to listOf("sa-bar")))))
        till.tap("Food"); till.tap("Harbor Burger"); till.tap("Cheese"); till.tap("Done")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID!!
        till.tap("Send")
        till.await { broker.published.any { it.first.endsWith("/kds/kds-grill") } }
        val (topic, text) = broker.published.single { "/kds/" in it.first }
        assertEquals("harborcafe_loc1/kds/kds-grill", topic)
        assertTrue(text, text.contains("\"orderID\":\"$orderID\""))
    }

    /** With order locking on, an order started here is locked on the other terminals; one open there is refused or taken over here. */
    @Test
    fun ordersAreLockedAcrossTerminals() {
        connect("configuration:cfg-enableOrderLock" to mapOf("docType" to "configuration", "configID" to "cfg-enableOrderLock",
            "key" to "enableOrderLock", "value" to "1", "status" to 1))
        till.tap("Food"); till.tap("Clam Chowder")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID!!
        till.await { broker.published.any { it.first == LOCATION_TOPIC && orderID in it.second } }
        val sent = broker.published.single { it.first == LOCATION_TOPIC && orderID in it.second }.second
        assertTrue(sent, sent.contains("\"actionType\":\"orderlock\"") && sent.contains("\"lockedOn\":\"term-1\""))

        broker.publish(LOCATION_TOPIC, lock("ord-bar-1", System.currentTimeMillis()))
        var opened: Boolean? = null
        till.await { MPDocLockManager.isTemporaryOrderLockOpen("ord-bar-1", "orderlock") { open, _ -> opened = open }; opened == false }
        for ((button, expected) in listOf("Cancel" to false, "Continue" to true)) {
            opened = null
            MPDocLockManager.isOrderLockOpen("ord-bar-1") { open, _ -> opened = open }
            till.idle()
            assertTrue(till.shown(), till.shown().contains("This order is locked by Sam Rivera on Bar Terminal."))
            till.tap(button)
            assertEquals(expected, opened)
        }
    }

    companion object {
        const val LOCATION_TOPIC = "Location<<loc-harbor-1"

        fun lock(orderID: String, at: Long) = """{"actionType":"orderlock","trigeredAt":$at,"payload":{"$orderID":{"orderlock":
            {"trigeredAt":$at,"lockedOn":"term-2","lockedBy":"Sam Rivera","lockedOnName":"Bar Terminal"}}}}"""
    }
}
