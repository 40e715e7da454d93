package com.torsabex.quanticpos.managers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The timer's reachability check writes a device log entry each time the network goes down or comes back, once. */
@RunWith(RobolectricTestRunner::class)
class MPReachabilityTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    private fun networkEntries() = MPCBSocketManager.getAllDeviceLogEntry().orEmpty()
        .map { it["acTy"] }.filter { it == "networkDown" || it == "networkUp" }

    @Test
    fun networkChangesAreLogged() {
        till.signIn(pin = null)
        val manager = MPGlobalCache.globalContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        fun internet(on: Boolean) = shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { if (on) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // The check's last state is the network as it is now, whatever an earlier check saw.
        internet(true)
        MPReachability.checkNetworkStatus()
        val before = networkEntries()

        internet(false)
        MPReachability.checkNetworkStatus()
        MPReachability.checkNetworkStatus()
        internet(true)
        MPReachability.checkNetworkStatus()

        assertEquals(before + listOf("networkDown", "networkUp"), networkEntries())
    }
}
