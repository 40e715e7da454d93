package com.torsabex.quanticpos.cds

import com.google.gson.Gson
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPCDSManagerTest {

    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** What the customer display sends the POS over its socket: [body] with this terminal as the destination. */
    private fun fromCDS(body: Map<String, Any>) = MPSocketDataManager.handleTCPResponse(
        Gson().toJson(mapOf("bodyString" to Gson().toJson(body + ("destiTerminalID" to "term-1")))))

    /** A185: the receipt the customer asks for on the display, by e-mail or by text, is sent for the order on the POS. */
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
