package com.torsabex.quanticpos.views.cart

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPCartListHeaderViewTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** The cart header's server name lists the servers clocked in; the one picked takes the order's sale and tip. */
    @Test
    fun theServerPickedInTheHeaderTakesTheOrder() {
        val now = System.currentTimeMillis().toDouble()
        till.signIn("timeManagement:te-sam" to mapOf("docType" to "timeManagement", "timeID" to "te-sam", "empID" to "emp-2",
            "roleID" to "role-server", "locationID" to "loc-harbor-1", "status" to "clockIn", "clockIn" to now))
        till.tap("Food"); till.tap("Clam Chowder")
        till.tap("Maya")
        // Only Sam is clocked in.
        assertTrue(till.shown(), till.shown().startsWith("Sam Lee|Server|✕|Select employee|"))
        till.tap("Sam Lee")
        val order = CouchbaseDBHelper.getOrderByOrderID(MPAddOrderManager.getCurrentOrder()!!.orderID, "loc-harbor-1")!!
        assertEquals("emp-2", order.saleReceivingEmp)
        assertEquals("Sam Lee", order.saleEmpName)
        assertEquals("emp-2", order.tipReceivingEmp)
    }
}
