package com.torsabex.quanticpos.views.reservations

import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPReservationFragmentTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** A reservation made on a table from the side menu's Reservations is listed and its guest sent the confirmation SMS. */
    @Test
    fun reservationIsMadeAndConfirmed() {
        till.signIn("configuration:enableTableReservations" to mapOf("docType" to "configuration", "configID" to "enableTableReservations",
            "key" to "enableTableReservations", "value" to "1", "status" to 1))
        till.sideMenu("Reservations")
        till.tap("+")
        till.fields()[1].performClick()
        till.idle()
        till.tap("T2")
        val fields = till.fields()
        val (guests, phone, firstName) = fields.subList(3, 6)
        guests.setText("4"); firstName.setText("Dana"); phone.setText("2025550188")
        // The phone number is taken in (and the name fields cleared for a customer it may find) once typing pauses.
        till.await { firstName.text.isEmpty() }
        till.tap("Confirm reservation")
        till.await { till.dialogs().isEmpty() }
        assertTrue(till.shown(), Regex("""\|Table#\| T2\|[^|]*\|2025550188\|""").containsMatchIn(till.shown()))

        till.tap("✉")
        till.await { till.office.outbox.any { it["to"] == "2025550188" } }
        assertEquals(listOf("2025550188"), till.office.outbox.map { it["to"] })
    }
}
