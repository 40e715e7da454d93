package com.torsabex.quanticpos.socket

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager
import com.torsabex.quanticpos.socket.tcpsocket.MPTCPDataManager
import com.torsabex.quanticpos.socket.tcpsocket.MPTCPSocketManger
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Socket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The terminal's TCP socket server (port 8088) pairs with an APIO client on the shop's network. */
@RunWith(RobolectricTestRunner::class)
class MPTCPSocketServerTest {
    private val till = HarborTill()
    private var client: Socket? = null

    @After
    fun stop() {
        client?.close()
        MPCDSManager.disableCurrentTerminalAsTCPSocketServer("term-1")
        till.stop()
    }

    @Test
    fun anApioClientIsPairedAndSeenConnected() {
        val network = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        till.signIn("configuration:enablePOSSocketServer" to mapOf("docType" to "configuration", "configID" to "enablePOSSocketServer",
            "key" to "enablePOSSocketServer", "value" to "1", "status" to 1))
        till.sideMenu("Hardware", "CDS")
        till.screen.window.decorView.find(MPSwitchCommon::class.java)!!.isChecked = true
        till.await { client = runCatching { Socket("127.0.0.1", 8088) }.getOrNull(); client != null }
        client!!.soTimeout = 20_000
        // The server answers a new client with its pairing: this terminal and its location.
        val pairing = BufferedReader(InputStreamReader(client!!.getInputStream())).readLine()
        assertTrue(pairing, pairing.contains("term-1") && pairing.contains("loc-harbor-1"))

        val meta = mapOf("actionType" to "metaResponse", "clientIP" to "127.0.0.1", "appType" to "apio")
        client!!.getOutputStream().write((Gson().toJson(mapOf("bodyString" to Gson().toJson(meta))) + "\r\n").toByteArray())
        till.await { MPTCPDataManager.getClientIPFromAppType(MPSocketDataManager.MPSocketClientAppType.APIO) == "127.0.0.1" }
        assertEquals("127.0.0.1", MPTCPDataManager.getClientIPFromAppType(MPSocketDataManager.MPSocketClientAppType.APIO))
        assertTrue(MPTCPSocketManger.isApioConncted())
    }

    /** An APIO client that hangs up is let go: the terminal no longer counts it as connected. */
    @Test
    fun anApioClientThatHangsUpIsNoLongerSeenConnected() {
        anApioClientIsPairedAndSeenConnected()
        client!!.close()
        till.await { !MPTCPSocketManger.isApioConncted() }
        assertFalse(MPTCPSocketManger.isApioConncted())
    }
}
