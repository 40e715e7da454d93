package com.torsabex.quanticpos.views.batch

import android.widget.TextView
import com.torsabex.mirefen.valorhost.ValorCloudHost
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.dialogs.webviewreport.MPWebViewReportDialog
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.texts
import com.torsabex.quanticpos.views.home.MPOrderFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MPBatchFragmentTest {
    private val till = HarborTill()
    private var valor = ValorCloudHost(0).start()

    @After
    fun stop() {
        till.stop()
        valor.stop()
    }

    /** Batch Operations totals the card payments not yet batched, a cash sale adding nothing. */
    @Test
    fun batchTotalsTheCardPayments() {
        val now = System.currentTimeMillis().toDouble()
        till.signIn("configuration:showBatchDetailReport" to mapOf("docType" to "configuration", "configID" to "showBatchDetailReport",
                "key" to "showBatchDetailReport", "value" to "1", "status" to 1),
            // A card sale taken on this terminal earlier in the shift.
            "order:o-card-1" to mapOf("docType" to "order", "orderID" to "o-card-1", "orderNumber" to "7", "locationID" to "loc-harbor-1",
                "terminalID" to "term-1", "isClosed" to 1, "status" to 1, "dateCreated" to now),
            "payment:p-card-1" to mapOf("docType" to "payment", "paymentID" to "p-card-1", "orderID" to "o-card-1", "locationID" to "loc-harbor-1",
                "terminalID" to "term-1", "dateCreated" to now, "transactionList" to listOf(mapOf("transactionID" to "t-card-1",
                    "paymentType" to "creditCard", "transactionType" to "pay", "actualPaidAmount" to 24.5, "surChargeFee" to 0.5))))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        listOf("1", "0", "0", "0").forEach { till.tap(it, (till.screen.getVisibleFragment() as MPOrderFragment).contentView!!.rightView) }
        till.tap("Cash amount"); till.tap("Yes")
        till.dialogs().forEach { it.dismiss() }
        till.sideMenu("POS Operations", "Batch Operations")
        till.await { till.dialogs().isEmpty() }
        // 24.50 charged plus its 0.50 surcharge; the cash sale is no part of the card batch.
        assertTrue(till.shown(), till.shown().startsWith("☰|Batch Operations|Maya Ortiz|≡|Total|\$25.00|Close Batch|"))
    }

    /** Close Batch settles the Valor batch, stores and shows the close, says "Batch Closed"; a second tap closes nothing. */
    @Test
    fun closeBatchSettlesTheValorBatch() {
        till.signIn("paymentGateway:gw-valor-1" to mapOf("gateWayURL" to "http://127.0.0.1:${valor.port}"))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        val db = CouchbaseHelper.getCouchbaseDatabase()!!
        till.await { db.getDocument("order:$orderID")?.getInt("isClosed") == 1 }
        till.dialogs().forEach { it.dismiss() }
        till.sideMenu("POS Operations", "Batch Operations")
        till.tap("Close Batch")
        till.await { till.dialogs().any { d -> d.window!!.decorView.texts().contains("Batch Closed") } }
        assertTrue(till.shown(), till.shown().contains("Batch Closed"))

        val close = CBQuery.rows(CBQuery.where("batchClose")).single().second
        assertEquals("1", close["batchNum"])
        assertEquals(1, (close["totalTransactions"] as Number).toInt())
        assertEquals(1, (close["batchCloseType"] as Number).toInt())
        // A second tap does not close again.
        till.dialogs().forEach { it.dismiss() }
        till.tap("Close Batch")
        till.await { ShadowToast.getLatestToast() != null }
        assertEquals("Batch already closed", ShadowToast.getLatestToast().view!!.find(TextView::class.java)!!.text.toString())
    }

    /** Close enquiry on Valor reports the open batch: the card sale as its credit, total and net deposit. */
    @Test
    fun closeEnquiryReportsTheOpenValorBatch() {
        till.signIn("paymentGateway:gw-valor-1" to mapOf("gateWayURL" to "http://127.0.0.1:${valor.port}"))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        till.await { CouchbaseHelper.getCouchbaseDatabase()!!.getDocument("order:$orderID")?.getInt("isClosed") == 1 }
        till.dialogs().forEach { it.dismiss() }
        till.sideMenu("POS Operations", "Batch Operations")
        till.tap("Close enquiry")
        till.await { till.dialogs().lastOrNull() is MPWebViewReportDialog }
        val report = MPWebViewReportDialog::class.java.getDeclaredField("reportBitmap").apply { isAccessible = true }.get(till.dialogs().last()) as MPImageObject
        val rows = report.imageDataList.joinToString("") { "${it.leftText}|${it.rightText}|" }
        assertTrue(rows, rows.contains("Credit (1)|\$7.83|"))
        assertTrue(rows, rows.contains("Transactions|1|Total|\$7.83|Net Deposit|\$7.83|"))
    }

    /** A partial refund of a Valor card payment (approved for 5.00 of 7.83) is booked on the gateway against the sale. */
    @Test
    fun partialRefundOfAValorPayment() {
        valor.stop()
        valor = ValorCloudHost(0, 5.0).start()
        till.signIn("paymentGateway:gw-valor-1" to mapOf("gateWayURL" to "http://127.0.0.1:${valor.port}"))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        fun paid() = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!!
        till.await { paid() > 0.0 }
        till.tap("Refund"); till.tap("Partial refund")
        listOf("2", "0", "0").forEach { till.tap(it) }
        till.tap("Apply")
        till.await { paid() < 5.0 }
        assertEquals(3.0, paid(), 0.001)
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        val (sale, refund) = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!
        assertEquals("refund", refund.transactionType)
        assertEquals(sale.transactionID, refund.parentTransactionID)
        assertEquals(2.0, refund.paidAmount!!, 0.001)
        // The gateway booked a refund of its own, not a void of the sale.
        assertTrue(refund.transactionRef != sale.transactionRef)
    }
}
