package com.torsabex.quanticpos.views.waitlist

import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPWaitListFragmentTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** A party added to the wait list is sent the table-ready SMS. */
    @Test
    fun partyIsAddedAndToldItsTableIsReady() {
        till.signIn("configuration:enableTableWaitingInSideMenu" to mapOf("docType" to "configuration", "configID" to "enableTableWaitingInSideMenu",
            "key" to "enableTableWaitingInSideMenu", "value" to "1", "status" to 1))
        till.sideMenu("Wait List")
        till.tap("+")
        val (phone, name, quoted) = till.fields()
        phone.setText("2025550177"); name.setText("Avery Lane"); quoted.setText("15")
        till.tap("4")
        till.tap("Add")
        till.tap("✉")
        till.tap("Send alert")
        till.await { till.office.outbox.any { it["to"] == "2025550177" } }
        val sms = till.office.outbox.single()["request"] as Map<*, *>
        assertEquals("Hi Avery Lane! We are ready to serve you at table#  - Harbor Cafe", sms["message"])
    }

    /** Two walk-in parties, their names typed in, count as two waiting customers. */
    @Test
    fun walkInPartiesAreCountedEach() {
        till.signIn("configuration:enableTableWaitingInSideMenu" to mapOf("docType" to "configuration", "configID" to "enableTableWaitingInSideMenu",
            "key" to "enableTableWaitingInSideMenu", "value" to "1", "status" to 1))
        till.sideMenu("Wait List")
        listOf(Triple("2025550177", "Avery Lane", "15"), Triple("2025550178", "Blake Moss", "20")).forEach { (phoneNo, typedName, minutes) ->
            till.tap("+")
            val (phone, name, quoted) = till.fields()
            phone.setText(phoneNo); name.setText(typedName); quoted.setText(minutes)
            till.tap("4")
            till.tap("Add")
        }
        till.await { "Blake Moss" in till.shown() }
        assertTrue(till.shown(), "|2|Waiting customer|" in till.shown())
    }
}
