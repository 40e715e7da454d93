package com.torsabex.quanticpos.views.orders

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The side menu's Orders, transferring orders to another server, on the back office's seed. */
@RunWith(RobolectricTestRunner::class)
class MPOrderTransferTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** The manager's sent order, selected in the orders list's transfer mode, goes to Sam, who is to receive the sale. */
    @Test
    fun selectedOrdersAreTransferredToAnotherServer() {
        // Sam is at work (clocked in as a server): only servers on the clock can take a sale.
        till.signIn("timeManagement:te-sam" to mapOf("docType" to "timeManagement", "timeID" to "te-sam", "empID" to "emp-2", "roleID" to "role-server",
            "locationID" to "loc-harbor-1", "status" to "clockIn", "clockIn" to System.currentTimeMillis().toDouble() - 3_600_000.0))
        till.tap("Drinks"); till.tap("Harbor Ale")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Send")
        till.sideMenu("Orders")
        till.tap("Transfer order")
        till.tap("Select all"); till.tap("Select Server")
        till.tap("Sam Lee")
        val order = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals("emp-2", order.saleReceivingEmp)
    }
}
