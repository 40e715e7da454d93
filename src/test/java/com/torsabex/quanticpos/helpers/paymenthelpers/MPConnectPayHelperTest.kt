package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.home.MPOrderFragment
import connectpay.ConnectPayHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The pay screen's ConnectPay (student ID) on the location's ConnectPay gateway, served by its stand-in. */
@RunWith(RobolectricTestRunner::class)
class MPConnectPayHelperTest {
    private val till = HarborTill()
    private val host = ConnectPayHost().start()

    @After
    fun stop() {
        till.stop()
        host.stop()
    }

    /** Signs in with ConnectPay on the pay screen, orders a chowder and redeems it from the student [account] (the [keys] typed on the pad first); gives the order's ID. */
    private fun redeem(account: String, vararg keys: String): String {
        till.signIn("configuration:positionOfConnectPayOnPay" to mapOf("docType" to "configuration", "configID" to "positionOfConnectPayOnPay",
                "key" to "positionOfConnectPayOnPay", "value" to "16", "status" to 1),
            // the location's ConnectPay gateway, at the stand-in
            "paymentGateway:gw-connectpay-1" to mapOf("docType" to "paymentGateway", "gatewayID" to "gw-connectpay-1", "name" to "connectPay",
                "gatewayType" to "connectPay", "processorName" to "Harbor Campus Card", "gateWayURL" to "http://127.0.0.1:${host.port}",
                "gatewayUser" to "harbor-connectpay", "gatewayPassword" to "Connect#2024", "locationID" to "loc-harbor-1", "status" to 1))
        till.tap("Food"); till.tap("Clam Chowder")
        till.tap("PAY")
        keys.forEach { key(it) }
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        redeemAgain(account)
        return orderID
    }

    private fun redeemAgain(account: String) {
        till.tap("ConnectPay")
        till.fields().single().setText(account)
        till.tap("Submit")
        till.tap("Proceed")
    }

    /** A key of the pay screen's pad. */
    private fun key(text: String) = till.tap(text, (till.screen.getVisibleFragment() as MPOrderFragment).contentView!!.rightView)

    @Test
    fun studentIdPaysTheCheck() {
        val orderID = redeem("S1001")
        till.await { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.isClosed == 1 }

        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(1, stored.isClosed)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals(7.83, trans.paidAmount!!, 0.001)
        // the account was charged: its balance now shows 25.00 less the check
        till.dialogs().forEach { it.dismiss() }
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY"); till.tap("ConnectPay")
        till.fields().single().setText("S1001")
        till.tap("Submit")
        assertTrue(till.shown(), till.shown().contains("\$17.17"))
    }

    /** 2.00 typed is redeemed; with the pad cleared (C), the next redeem takes the 5.83 due, not 2.00 again. */
    @Test
    fun clearedPadRedeemsTheBalanceDue() {
        val orderID = redeem("S1001", "2", "0", "0")
        fun paid() = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!!
        till.await { paid() > 0.0 }
        assertEquals(2.0, paid(), 0.001)
        key("C")
        redeemAgain("S1001")
        till.await { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.isClosed == 1 }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(listOf(2.0, 5.83), CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!
            .transactionList!!.map { it.paidAmount })
    }

    /** An account holding less than the check is refused by the service; the check stays due. */
    @Test
    fun studentIdWithTooLittleIsRefused() {
        val orderID = redeem("S1002")
        till.await { till.shown().contains("Insufficient balance") }
        assertTrue(till.shown(), till.shown().contains("Insufficient balance"))
        assertEquals(0, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.isClosed)
    }
}
