package com.torsabex.quanticpos.managers

import android.os.Build
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The PIN screen's refresh stores this device's details and its push token on the terminal it signed in as. */
@RunWith(RobolectricTestRunner::class)
class TerminalPushTokenTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    private fun installation(terminal: String) =
        CouchbaseHelper.getCouchbaseDatabase()!!.getDocument("terminal:$terminal")?.toMap()?.get("installationInfo") as? Map<*, *>

    @Test
    fun pinScreenStoresThePushTokenOnTheTerminal() {
        // The token the push service gave this device.
        Prefs(MPGlobalCache.globalContext).fcmToken = "push-token-7"
        till.signIn(pin = null)
        till.await { installation("term-1")?.get("pushToken") != null }
        val info = installation("term-1")!!
        assertEquals("push-token-7", info["pushToken"])
        assertEquals("push-token-7", info["fcmToken"])
        assertEquals("Android", info["brand"])
        assertEquals(Build.MODEL, info["model"])
        // The other terminal of the location keeps its own details.
        assertEquals(null, installation("term-2")?.get("pushToken"))
    }
}
