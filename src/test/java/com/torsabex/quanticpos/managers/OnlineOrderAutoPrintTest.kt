package com.torsabex.quanticpos.managers

import com.epson.epos2.printer.Printer
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A web order put on the back office prints by itself on the terminal's online-order printer. */
@RunWith(RobolectricTestRunner::class)
class OnlineOrderAutoPrintTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** An order with one check and, as its own document, the check's item. */
    private fun order(id: String, externalID: String?) = arrayOf("order:$id" to mapOf("docType" to "order", "orderID" to id,
        "locationID" to "loc-harbor-1", "serviceAreaID" to "sa-counter", "orderNumber" to "W-$id", "customerName" to "Jamie Lee",
        "dateCreated" to System.currentTimeMillis().toDouble(), "checkList" to listOf(mapOf("checkID" to "$id-c1", "orderID" to id))) +
        (externalID?.let { mapOf("externalID" to it) } ?: emptyMap()),
        "cart:$id-1" to mapOf("docType" to "cart", "cartID" to "$id-1", "orderID" to id, "checkID" to "$id-c1",
            "locationID" to "loc-harbor-1", "name" to "Clam Chowder", "quantity" to 2.0, "isClosed" to 0))

    private fun stored(id: String) = CouchbaseDBHelper.getOrderByOrderID(id, "loc-harbor-1")!!

    /** The web order goes to the kitchen printer once; an order taken at the counter (no external ID) does not. */
    @Test
    fun onlineOrderIsPrintedByItself() {
        val printed = Printer.SENT.size
        till.signIn("terminal:term-1" to mapOf("enableOnlinePrinting" to 1, "onlinePeripheralID" to "per-kitchen-1"),
            *order("ord-web-2", "web-1002"), *order("ord-pos-2", null))
        till.await(60) { stored("ord-web-2").isAllSentToKitchen == 1 }
        till.awaitPrinted(printed + 1)
        assertEquals(1, stored("ord-web-2").isAllSentToKitchen)
        assertEquals(1, stored("ord-web-2").checkList!![0].cartList!![0].sentToKitchen)
        assertNotEquals(1, stored("ord-pos-2").checkList!![0].cartList!![0].sentToKitchen)
    }
}
