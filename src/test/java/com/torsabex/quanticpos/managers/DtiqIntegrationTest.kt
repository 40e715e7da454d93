package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.MPIntegrationAction
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import dtiq.DtiqHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * With the location's DTIQ integration on, a clock-in at the PIN screen is queued as an integration
 * event, and uploaded to DTIQ with the token its client credentials get.
 */
@RunWith(RobolectricTestRunner::class)
class DtiqIntegrationTest {
    private val till = HarborTill()
    private val dtiq = DtiqHost(0, "harbor-pos", "harbor-dtiq-secret").apply { start() }

    @After
    fun stop() {
        till.stop()
        dtiq.stop()
    }

    private fun dtiqSetting(secret: String) = arrayOf("location:loc-harbor-1" to mapOf<String, Any>("enableDTIQ" to 1),
        "thirdPartyConfiguration:tpc-dtiq" to mapOf<String, Any>("docType" to "thirdPartyConfiguration", "locationID" to "loc-harbor-1",
            "key" to "dtiq", "apiUrl" to dtiq.baseURL(), "clientID" to "harbor-pos", "clientSecret" to secret))

    private fun clockIn() {
        till.tap("◷"); repeat(4) { till.tap("1") }
        till.tap("Clock in now")
    }

    @Test
    fun clockInIsUploadedToDtiq() {
        // No DTIQ session left by an earlier sign-in.
        MPIntegrationManager.setSessionInformation(null)
        till.signIn(*dtiqSetting("harbor-dtiq-secret"), pin = "")
        clockIn()
        till.await { dtiq.events.isNotEmpty() }
        val event = dtiq.events.first()
        assertEquals(MPIntegrationAction.CLOCKIN.rawValue, event["action"])
        assertEquals("emp-1", event["empID"])
        assertEquals("loc-harbor-1", event["locationID"])
    }

    @Test
    fun wrongClientSecretGetsNoTokenAndUploadsNothing() {
        MPIntegrationManager.setSessionInformation(null)
        till.signIn(*dtiqSetting("not-the-secret"), pin = "")
        clockIn()
        till.await { dtiq.refused.isNotEmpty() }
        assertTrue(dtiq.refused.all { it == "harbor-pos" })
        assertTrue(dtiq.events.isEmpty())
    }
}
