package com.torsabex.quanticpos.views.pay

import android.view.View
import com.torsabex.mirefen.valorhost.ValorCloudHost
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.paymentsuccess.MPPaySuccessDialog
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.texts
import com.torsabex.quanticpos.views.home.MPOrderFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The order screen's jobs on the back office's seed, driven through the views as a user would:
 * PIN → order screen → items with modifiers → cash payment → receipt.
 */
@RunWith(RobolectricTestRunner::class)
class MPPayScreenViewTest {

    private val till = HarborTill()
    private var valor = ValorCloudHost(8089)
    private val screen get() = till.screen

    /** Signed in, with a Clam Chowder (7.83 taxed) on the pay screen. */
    @Before
    fun signIn() {
        valor.start()
        till.signIn()
        tap("Food"); tap("Clam Chowder")
        tap("PAY")
    }

    @After
    fun stop() {
        till.stop()
        valor.stop()
    }

    private fun tap(text: String, within: View? = null) = till.tap(text, within)
    private fun dialogs() = till.dialogs()

    /** A keypad key of the pay screen (the order screen's own keypad shares its digits). */
    private fun key(text: String) = tap(text, orderScreen().contentView!!.rightView)

    private fun orderScreen() = screen.getVisibleFragment() as MPOrderFragment

    /** The pay screen's card button sells on the terminal's Valor gateway; the answer is stored with the payment. */
    @Test
    fun cardSaleOnTheConfiguredGateway() {
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        tap("Card amount")
        till.await { dialogs().any { it is MPPaySuccessDialog } }
        assertTrue(dialogs().last() is MPPaySuccessDialog)

        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(1, stored.isClosed)
        assertEquals(7.83, stored.paidAmount!!, 0.001)
        val payment = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!
        val trans = payment.transactionList!!.single()
        assertEquals("valor", trans.gateWay)
        assertEquals(7.83, trans.paidAmount!!, 0.001)
        val detail = CouchbaseDBHelper.getTransactionDetailForTransID(trans.transactionID, "loc-harbor-1")!!
        assertEquals("gw-valor-1", detail.gatewayID)
        assertEquals(7.83, detail.amount!!, 0.001)
    }

    /** Partial approval: the terminal approving less than asked records only what it approved; the rest stays due. */
    @Test
    fun partlyApprovedCardSaleLeavesTheRestDue() {
        valor.stop()
        valor = ValorCloudHost(8089, 5.0).start()
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        tap("Card amount")
        till.await { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount != 0.0 }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(0, stored.isClosed)
        assertEquals(5.0, stored.paidAmount!!, 0.001)
        assertEquals(2.83, stored.balanceAmount!!, 0.001)
    }

    /** The pay screen's More lists the seed's own tenders; Check pays the balance and is stored under its name. */
    @Test
    fun userDefinedTenderPaysTheCheck() {
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        tap("More")
        assertTrue(dialogs().last().window!!.decorView.texts().endsWith("Check|House Account|"))
        tap("Check"); tap("Apply")
        assertTrue(dialogs().last() is MPPaySuccessDialog)

        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(1, stored.isClosed)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("udp-check", trans.userDefinedPayID)
        assertEquals("Check", trans.paymentTypeName)
        assertEquals(7.83, trans.paidAmount!!, 0.001)
    }

    /** The pay screen's 1/3 splits the check evenly; each share is tendered in turn until the check closes. */
    @Test
    fun checkSplitEvenlyIntoThree() {
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        tap("1/3")
        for (paid in listOf(2.61, 5.22, 7.83)) {
            tap("Cash amount")
            assertTrue(dialogs().last().window!!.decorView.texts().contains("Tendered: \$2.61"))
            tap("Yes")
            assertEquals(paid, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!!, 0.001)
        }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(1, stored.isClosed)
        assertEquals(3, CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.size)
    }

    /** The pay screen's Refund lists the paid transactions; a full refund of the cash tender puts its amount back due. */
    @Test
    fun paidTransactionIsRefunded() {
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        listOf("5", "0", "0").forEach { key(it) }
        // each key lays the keypad out again, its preset amounts ($10.00, …) standing once
        val pad = orderScreen().contentView!!.rightView.find(MPPayScreenNumPadView::class.java)!!
        assertEquals(1, pad.texts().split("|").count { it == "\$10.00" })
        tap("Cash amount"); tap("Yes")
        tap("Refund")
        assertTrue(dialogs().last().window!!.decorView.texts().contains("Refundable amount|\$5.00|"))
        tap("Full refund")

        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(0.0, stored.paidAmount!!, 0.001)
        assertEquals(7.83, stored.balanceAmount!!, 0.001)
        val (paid, refund) = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!
        assertEquals("refund", refund.transactionType)
        assertEquals(paid.transactionID, refund.parentTransactionID)
        assertEquals(5.0, refund.paidAmount!!, 0.001)
    }

    /** On the gateway: a card payment (approved in part) is refunded through Valor, and its amount is due again. */
    @Test
    fun cardPaymentIsRefundedOnTheGateway() {
        valor.stop()
        valor = ValorCloudHost(8089, 5.0).start()
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        tap("Card amount")
        fun paid() = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!!
        till.await { paid() != 0.0 }
        tap("Refund"); tap("Full refund")
        till.await { paid() == 0.0 }

        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(7.83, stored.balanceAmount!!, 0.001)
        val (sale, refund) = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!
        assertEquals("refund", refund.transactionType)
        assertEquals(sale.transactionID, refund.parentTransactionID)
        assertEquals("valor", refund.gateWay)
        assertEquals(5.0, refund.paidAmount!!, 0.001)
    }
}
