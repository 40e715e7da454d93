package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import paidyethost.PaidYetHost

/** PaidYet (the PaidYet stand-in) as the terminal's credit gateway, from the pay screen. */
@RunWith(RobolectricTestRunner::class)
class MPPaidYetHelperTest {
    private val till = HarborTill()
    private var paidYet = PaidYetHost(0).start()

    @After
    fun stop() {
        till.stop()
        paidYet.stop()
    }

    private fun signInOnPaidYet(vararg edits: Pair<String, Map<String, Any>>) = till.signIn(*edits,
        "terminal:term-1" to mapOf("gatewayID" to "gw-paidyet-1", "gatewayIDList" to listOf("gw-paidyet-1")),
        "paymentGateway:gw-paidyet-1" to mapOf("gateWayURL" to "http://127.0.0.1:${paidYet.port}/"))

    /** Pays the Clam Chowder (7.83) by card; answers the order ID once the gateway's answer is stored. */
    private fun cardSale(): String {
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        return orderID
    }

    /** The pay screen's card sale on PaidYet; the gateway approving 5.00 of 7.83 leaves the rest due. */
    @Test
    fun cardSaleApprovedInPartLeavesTheRestDue() {
        paidYet.stop()
        paidYet = PaidYetHost(0, 5.0).start()
        signInOnPaidYet()
        val orderID = cardSale()
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(5.0, stored.paidAmount!!, 0.001)
        assertEquals(2.83, stored.balanceAmount!!, 0.001)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("paidYet", trans.gateWay)
    }

    /** A partial refund of a PaidYet card payment is refunded on the gateway against its sale. */
    @Test
    fun partialRefundOfAPaidYetPayment() {
        signInOnPaidYet()
        val orderID = cardSale()
        fun paid() = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!!
        till.tap("Refund"); till.tap("Partial refund")
        listOf("2", "0", "0").forEach { till.tap(it) }
        till.tap("Apply")
        till.await { paid() < 7.83 }
        assertEquals(5.83, paid(), 0.001)
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        val (sale, refund) = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!
        assertEquals("refund", refund.transactionType)
        assertEquals(sale.transactionID, refund.parentTransactionID)
        assertEquals(2.0, refund.paidAmount!!, 0.001)
    }

    /**
     * A full refund of a PaidYet payment still in the open batch, after a partial refund, voids the sale (and its
     * refund) on the gateway: what was left of the payment is refunded.
     */
    @Test
    fun fullRefundInTheOpenBatchVoidsTheSale() {
        signInOnPaidYet()
        val orderID = cardSale()
        fun paid() = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!!
        till.tap("Refund"); till.tap("Partial refund")
        listOf("2", "0", "0").forEach { till.tap(it) }
        till.tap("Apply")
        till.await { paid() < 7.83 }
        till.tap("Refund"); till.tap("Full refund")
        till.await { paid() < 5.83 }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(0.0, stored.paidAmount!!, 0.001)
        val void = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.last()
        assertEquals("refund", void.transactionType)
        assertEquals(5.83, void.paidAmount!!, 0.001)
    }
}
