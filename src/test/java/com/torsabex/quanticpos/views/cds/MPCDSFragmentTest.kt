package com.torsabex.quanticpos.views.cds

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Socket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class MPCDSFragmentTest {

    private val till = HarborTill()
    private var display: Socket? = null

    @After
    fun stop() {
        display?.close()
        MPCDSManager.disableCurrentTerminalAsTCPSocketServer("term-1")
        till.stop()
    }

    /**
     * Hardware → CDS makes this terminal the displays' socket server; a display that connects and
     * introduces itself is sent the cart as it changes.
     */
    @Test
    fun aConnectedDisplayIsSentTheCart() {
        // The till is on the shop's Wi-Fi.
        val network = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        till.signIn("configuration:enablePOSSocketServer" to mapOf("docType" to "configuration", "configID" to "enablePOSSocketServer",
            "key" to "enablePOSSocketServer", "value" to "1", "status" to 1))
        till.sideMenu("Hardware", "CDS")
        till.screen.window.decorView.find(MPSwitchCommon::class.java)!!.isChecked = true
        till.await { display = runCatching { Socket("127.0.0.1", 8088) }.getOrNull(); display != null }
        val lines = BufferedReader(InputStreamReader(display!!.getInputStream()))
        val meta = mapOf("actionType" to "metaResponse", "clientIP" to "127.0.0.1", "appType" to "cds")
        display!!.getOutputStream().write((Gson().toJson(mapOf("bodyString" to Gson().toJson(meta))) + "\r\n").toByteArray())
        till.idle()

        MPCommonFunctions.goToOrderScreen()
        till.tap("Drinks"); till.tap("Lemonade"); till.tap("No Ice"); till.tap("Done")
        display!!.soTimeout = 5_000
        var update = ""
        while (!update.contains("Lemonade")) update = lines.readLine()!!
        assertTrue(update, update.contains("orderUpdate"))
    }

    /** A refresh after another terminal became the displays' server turns the switch off and leaves that terminal the server. */
    @Test
    fun refreshAfterTheServerMovedLeavesItWhereItIs() {
        till.signIn()
        till.sideMenu("Hardware", "CDS")
        val view = till.screen.window.decorView.find(MPCDSFragmentView::class.java)!!
        val terminal = MPTerminalManager.getTerminalObject()!!
        terminal.socketServerIP = MPDeviceSettingManager.getIPAddress()
        view.refreshData()
        terminal.socketServerIP = "192.168.1.50"
        view.refreshData()
        assertEquals("192.168.1.50", terminal.socketServerIP)
        assertEquals(false, view.find(MPSwitchCommon::class.java)!!.isChecked)
    }

    /** What the customer display sends the POS over its socket: [body] with this terminal as the destination. */
    private fun fromCDS(body: Map<String, Any>) = MPSocketDataManager.handleTCPResponse(
        Gson().toJson(mapOf("bodyString" to Gson().toJson(body + ("destiTerminalID" to "term-1")))))

    /** The receipt the customer asks for on the display, by e-mail or by text, is sent for the order on the POS. */
    @Test
    fun aReceiptAskedForOnTheDisplayIsSent() {
        till.signIn()
        till.tap("Drinks"); till.tap("Lemonade"); till.tap("No Ice"); till.tap("Done")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.await { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1") != null }

        fromCDS(mapOf("actionType" to "receiptEmailRequest", "email" to "guest@example.com"))
        till.await { till.office.outbox.any { it["to"] == "guest@example.com" } }
        fromCDS(mapOf("actionType" to "receiptTextRequest", "phoneNumber" to "5551234567"))
        till.await { till.office.outbox.any { it["to"] == "5551234567" } }

        val sent = till.office.outbox.filter { it["to"] == "guest@example.com" || it["to"] == "5551234567" }
        assertEquals(listOf("email", "phone"), sent.map { it["channel"] })
        assertEquals(listOf(orderID, orderID), sent.map { (it["request"] as Map<*, *>)["orderID"] })
    }
}
