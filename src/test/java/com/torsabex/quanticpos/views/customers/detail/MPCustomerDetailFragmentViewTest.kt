package com.torsabex.quanticpos.views.customers.detail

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
class MPCustomerDetailFragmentViewTest {
    private val till = HarborTill()

    @After
    fun stop() {
        // The Pay set the order manager's service area from this test's database; the next sign-in has its own.
        MPAddOrderManager.currentServiceArea = null
        till.stop()
    }

    /**
     * A check paid with the House Account tender is charged to the customer on the order; her detail panel's
     * Pay starts an order for the balance, and paying it in cash clears the balance.
     */
    @Test
    fun houseAccountIsChargedAndPaid() {
        till.signIn("configuration:enableCustomerHouseAccount" to mapOf("docType" to "configuration", "configID" to "enableCustomerHouseAccount",
            "key" to "enableCustomerHouseAccount", "value" to "1", "status" to 1))
        till.tap("Food"); till.tap("Clam Chowder")
        till.tap("👤")
        assertTrue(till.shown(), till.shown().contains("Search Customer"))
        till.tap("+")
        val fields = till.fields().associateBy { it.hint.toString() }
        fields.getValue("First name*").setText("dana")
        fields.getValue("Last name").setText("reyes")
        fields.getValue("Phone number*").setText("5551234567")
        fields.getValue("Email address").setText("dana@example.com")
        till.tap("Add")
        val customerID = CouchbaseDBHelper.fetchCustomerIfSavedByEmailOrPhone("", "5551234567")!!.customerID
        fun balance() = CouchbaseDBHelper.getCustomerIfSaved(customerID)!!.redeemedCredit ?: 0.0

        till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("More"); till.tap("House Account"); till.tap("Apply")
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(1, stored.isClosed)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals(1, trans.isHouseAccount)
        assertEquals(7.83, balance(), 0.001)

        till.dialogs().forEach { it.dismiss() }
        till.sideMenu("Customer")
        till.tap("Dana Reyes")
        assertTrue(till.shown(), till.shown().contains("House account balance:|\$7.83|"))
        till.tap("Pay")
        assertEquals(7.83, MPAddOrderManager.getCurrentCheck()!!.total, 0.001)
        till.tap("PAY"); till.tap("Cash amount"); till.tap("Yes")
        assertEquals(0.0, balance(), 0.001)
    }
}
