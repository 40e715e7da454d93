package com.torsabex.quanticpos.helpers.paymenthelpers

import android.webkit.WebView
import android.widget.TextView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.views.servicearea.HarborFloor
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The terminal's TSYS gateway, reached from the pay screen, with its portal page on the back office's stand-in. */
@RunWith(RobolectricTestRunner::class)
class MPTSYSHelperTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** The pay screen's card sale on the TSYS page closes the check with the portal's approval and reference; a partial refund returns the amount asked. */
    @Test
    fun cardSaleOnThePortalPageAndItsRefund() {
        till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-tsys-1", "gatewayIDList" to listOf("gw-tsys-1")))
        till.tap("Food"); till.tap("Clam Chowder")
        till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        var web: WebView? = null
        till.await { web = till.dialogs().lastOrNull()?.window?.decorView?.find(WebView::class.java); web != null }

        MPAuthNetHelperTest.payOnPage(web!!, "tsyscharge", "5454545454545454")
        till.await { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.isClosed == 1 }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(1, stored.isClosed)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("tsys", trans.gateWay)
        assertEquals(7.83, trans.paidAmount!!, 0.001)
        assertEquals(till.office.hostedBatch.single()["transactionID"], trans.transactionRef)
        assertEquals(trans.transactionRef, trans.traceNumber)

        // the pay screen's partial Refund returns the amount asked on the portal, which answers the amount returned
        CBConstants.webServiceBaseURL = till.office.baseURL() + "/"
        till.tap("Refund"); till.tap("Partial refund")
        listOf("2", "0", "0").forEach { till.tap(it) }
        till.tap("Apply")
        till.await { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!! < 7.0 }
        val refund = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!![1]
        assertEquals("refund", refund.transactionType)
        assertEquals(trans.transactionID, refund.parentTransactionID)
        assertEquals(2.0, refund.paidAmount!!, 0.001)
        assertEquals(2.0, till.office.hostedBatch[1]["amount"] as Double, 0.001)
        assertEquals(refund.transactionRef, till.office.hostedBatch[1]["transactionID"])
    }

    /** On TSYS: the Tips list's tip on a portal sale is adjusted on the portal (the address set as CBConstants'). */
    @Test
    fun cardSaleIsTippedFromTheTipsList() {
        till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-tsys-1", "gatewayIDList" to listOf("gw-tsys-1")),
            "configuration:enableTipSection" to mapOf("docType" to "configuration", "configID" to "enableTipSection",
                "key" to "enableTipSection", "value" to "1", "status" to 1))
        CBConstants.webServiceBaseURL = till.office.baseURL() + "/"
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        var web: WebView? = null
        till.await { if ("No thanks" in till.shown()) till.tap("No thanks"); web = till.dialogs().lastOrNull()?.window?.decorView?.find(WebView::class.java); web != null }
        MPAuthNetHelperTest.payOnPage(web!!, "tsyscharge", "4111111111111111")
        till.await { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.isClosed == 1 }

        till.sideMenu("Tips")
        till.tap("Add tip")
        HarborFloor.find(till.dialogs().last().window!!.decorView, TextView::class.java).first { it.hint == "Credit tip" }.performClick()
        till.idle()
        listOf("2", "0", "0", "Apply").forEach { till.tap(it) }
        till.tap("Apply")
        till.await { "Edit tip" in till.shown() }
        val tip = CouchbaseDBHelper.getAllOrderNPaymentDocNotBatched(0).flatMap { it.payment.orEmpty() }.flatMap { it.transactionList.orEmpty() }
            .single { it.transactionType == MPTransactionType.TIPADD.rawValue || it.transactionType == MPTransactionType.TIPADJUST.rawValue }
        assertEquals(2.0, tip.paidAmount!!, 0.001)
        assertEquals("tsys", tip.gateWay)
        assertEquals(2.0, till.office.hostedBatch.single { it["type"] == "tip" }["amount"] as Double, 0.001)
    }
}
