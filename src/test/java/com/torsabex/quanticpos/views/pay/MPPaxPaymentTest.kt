package com.torsabex.quanticpos.views.pay

import androidx.test.core.app.ApplicationProvider
import android.widget.TextView
import com.pax.poslink.BatchResponse
import com.pax.poslink.CommSetting
import com.pax.poslink.PaymentRequest
import com.pax.poslink.ReportRequest
import com.pax.poslink.PosLink
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.texts
import com.torsabex.quanticpos.views.servicearea.HarborFloor
import com.torsabex.quanticpos.views.servicearea.orders.MPServiceAreaOrderItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

/** The PAX terminal (the POSLink stand-in) as the terminal's credit gateway: card sale and batch close. */
@RunWith(RobolectricTestRunner::class)
class MPPaxPaymentTest {
    private val till = HarborTill()
    private val limit = PosLink.APPROVAL_LIMIT

    @After
    fun stop() {
        PosLink.APPROVAL_LIMIT = limit
        till.stop()
    }

    private fun signInOnPax() = till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-pax-1", "gatewayIDList" to listOf("gw-pax-1")))

    /** Pays the Clam Chowder (7.83) by card; answers the order ID once the terminal's answer is stored. */
    private fun cardSale(): String {
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        return orderID
    }

    /** The pay screen's card sale on PAX; the terminal approving 5.00 of 7.83 leaves the rest due. */
    @Test
    fun cardSaleApprovedInPartLeavesTheRestDue() {
        PosLink.APPROVAL_LIMIT = 500
        signInOnPax()
        val orderID = cardSale()
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(0, stored.isClosed)
        assertEquals(5.0, stored.paidAmount!!, 0.001)
        assertEquals(2.83, stored.balanceAmount!!, 0.001)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("pax", trans.gateWay)
        assertEquals(5.0, trans.paidAmount!!, 0.001)
    }

    /** With auto-capture the terminal authorises the card first; the app captures the authorisation with a post-auth. */
    @Test
    fun autoCaptureAuthorisesThenCapturesWithAPostAuth() {
        till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-pax-1", "gatewayIDList" to listOf("gw-pax-1")),
            "paymentGateway:gw-pax-1" to mapOf("autoCapture" to 1))
        val orderID = cardSale()
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(7.83, stored.paidAmount!!, 0.001)
        val answers = CBQuery.rows(CBQuery.where("transactionRequest", "orderID" to orderID)).single().second["respList"] as List<*>
        assertEquals(listOf("transType=3", "transType=4"), answers.map { it.toString().substringBefore(" ") }.distinct())
    }

    /** On a PAX E-series with pay-only, Pay Now asks cash or card on the terminal's screen; the customer's card goes to the sale. */
    @Test
    fun payNowAsksCashOrCardOnTheTerminal() {
        ShadowBuild.setManufacturer("PAX"); ShadowBuild.setModel("E700")
        PosLink.CUSTOMER.clear()
        PosLink.CUSTOMER.add("2")
        till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-pax-1", "gatewayIDList" to listOf("gw-pax-1")),
            "configuration:enablePayOnly" to mapOf("docType" to "configuration", "configID" to "enablePayOnly",
                "key" to "enablePayOnly", "value" to "1", "status" to 1))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("PAY NOW")
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        assertTrue(PosLink.CUSTOMER.isEmpty())
        assertEquals(7.83, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!!, 0.001)
    }

    /** A tip added from the Tips list to a PAX card payment is adjusted on the terminal and recorded on the payment. */
    @Test
    fun tipFromTheTipsListIsAdjustedOnThePax() {
        till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-pax-1", "gatewayIDList" to listOf("gw-pax-1")),
            "configuration:enableTipSection" to mapOf("docType" to "configuration", "configID" to "enableTipSection",
                "key" to "enableTipSection", "value" to "1", "status" to 1))
        val orderID = cardSale()
        till.dialogs().forEach { it.dismiss() }
        till.sideMenu("Tips")
        till.tap("Add tip")
        HarborFloor.find(till.dialogs().last().window!!.decorView, TextView::class.java).first { it.hint == "Credit tip" }.performClick()
        till.idle()
        listOf("1", "5", "0", "Apply").forEach { till.tap(it) }
        till.tap("Apply")
        till.await { "Edit tip" in till.shown() }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        val tip = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!
            .single { it.transactionType == MPTransactionType.TIPADD.rawValue }
        assertEquals("pax", tip.gateWay)
        assertEquals(1.5, tip.paidAmount!!, 0.001)
        // The terminal's own record of the sale now carries the tip.
        val detail = CouchbaseDBHelper.getTransactionDetailForOrderID(orderID, "loc-harbor-1").first { it.transactionNumber != null }
        val report = ReportRequest().apply { TransType = ReportRequest.TRANS_LOCALDETAILREPORT; ECRRefNum = detail.transactionNumber!! }
        val link = PosLink(ApplicationProvider.getApplicationContext()).apply { SetCommSetting(CommSetting()); ReportRequest = report }
        link.ProcessTrans()
        assertEquals("933", link.ReportResponse.ApprovedAmount)
    }

    /** A bar tab whose card was authorised on PAX merged into another tab: its authorisation is voided on the terminal first. */
    @Test
    fun mergedBarTabHasItsAuthorisationVoidedOnThePax() {
        till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-pax-1", "gatewayIDList" to listOf("gw-pax-1")),
            "paymentGateway:gw-pax-1" to mapOf("authAmount" to 50.0))
        val tabs = (1..2).map {
            till.sideMenu("Service Area")
            till.tap("Bar"); till.tap("+"); till.tap("Credit card")
            till.await { "PAY" in till.shown() && CBQuery.rows(CBQuery.where("transactionDetail", "forBarTab" to 1)).size == it }
            till.tap("Food"); till.tap("Clam Chowder")
            MPAddOrderManager.getCurrentOrder()!!
        }
        val auth = CouchbaseDBHelper.getTransactionDetailForTransID(tabs[0].tabTransactionID!!, "loc-harbor-1")!!
        till.sideMenu("Service Area")
        till.tap("Bar")
        till.await { HarborFloor.find(till.screen.window.decorView, MPServiceAreaOrderItemView::class.java).size == 2 }
        fun options(tab: Int) {
            HarborFloor.find(till.screen.window.decorView, MPServiceAreaOrderItemView::class.java).first { "#${tabs[tab].orderNumber}" in HarborTill.run { it.texts() } }.performLongClick()
            till.idle()
        }
        // The tab to merge into is named first: the merge offers named tabs only.
        options(1); till.fields().first().setText("Tab 2"); till.tap("Done")
        options(0); till.tap("Merge")
        till.tap("Tab 2  (#${tabs[1].orderNumber})")
        till.await { CouchbaseDBHelper.getOrderByOrderID(tabs[0].orderID, "loc-harbor-1") == null }
        assertEquals(null, CouchbaseDBHelper.getOrderByOrderID(tabs[0].orderID, "loc-harbor-1"))
        // The terminal's open batch no longer holds the authorisation: voiding it again finds nothing.
        val void = PaymentRequest().apply { TransType = PaymentRequest.TRANS_VOID; OrigRefNum = auth.transactionRef!! }
        val link = PosLink(ApplicationProvider.getApplicationContext()).apply { SetCommSetting(CommSetting()); PaymentRequest = void }
        link.ProcessTrans()
        assertEquals(PosLink.RESULT_NOT_FOUND, link.PaymentResponse.ResultCode)
    }

    /** Batch Operations' Close Batch closes the PAX batch; the close is stored and its message shown. */
    @Test
    fun closeBatchClosesThePaxBatch() {
        // The terminal keeps its batch across sign-ins: an earlier test's sales are closed first.
        var closed = false
        MPPaxHelperManager.startBatchClose(ApplicationProvider.getApplicationContext(), MPPaymentRequestObject(), MPPaxHelperManager.batchRequest,
            object : PaxGatewayListener { override fun onPaxBatchCloseApproved(response: BatchResponse) { closed = true } })
        till.await { closed }
        signInOnPax()
        cardSale()
        till.dialogs().forEach { it.dismiss() }
        till.sideMenu("POS Operations", "Batch Operations")
        till.tap("Close Batch")
        till.await { till.dialogs().any { it.window!!.decorView.texts().contains("BATCH CLOSED") } }
        assertTrue(till.shown(), till.shown().contains("BATCH CLOSED"))
        val close = CBQuery.rows(CBQuery.where("batchClose")).single().second
        assertEquals("BATCH CLOSED", close["message"])
        assertEquals(7.83, (close["creditAmount"] as Number).toDouble(), 0.001)
    }

    /** A partial refund of a PAX card payment (approved for 5.00 of 7.83) is returned on the terminal. */
    @Test
    fun partialRefundOfAPaxPayment() {
        PosLink.APPROVAL_LIMIT = 500
        signInOnPax()
        val orderID = cardSale()
        fun paid() = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!!
        till.tap("Refund"); till.tap("Partial refund")
        listOf("2", "0", "0").forEach { till.tap(it) }
        till.tap("Apply")
        till.await { paid() < 5.0 }
        assertEquals(3.0, paid(), 0.001)
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        val (sale, refund) = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!
        assertEquals("refund", refund.transactionType)
        assertEquals(sale.transactionID, refund.parentTransactionID)
        assertEquals("pax", refund.gateWay)
        assertEquals(2.0, refund.paidAmount!!, 0.001)
    }
}
