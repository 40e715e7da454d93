package com.torsabex.quanticpos.helpers.paymenthelpers

import com.jalvonor.valorsdk.Constants.Trancode
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.mirefen.valorhost.ValorCloudHost
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class MPValorHelperTest {

    /**
     * A bar tab started in the Bar with a card on Valor: the card is pre-authorised for the gateway's tab amount;
     * the tab's check is then paid by capturing that authorisation.
     */
    @Test
    fun barTabIsPreAuthorisedOnValor() {
        val till = HarborTill()
        val valor = ValorCloudHost(0).apply { start() }
        try {
            till.signIn("paymentGateway:gw-valor-1" to mapOf("authAmount" to 50.0, "gateWayURL" to "http://127.0.0.1:${valor.port}"))
            till.sideMenu("Service Area")
            till.tap("Bar"); till.tap("+"); till.tap("Credit card")
            till.await { "PAY" in till.shown() && CBQuery.rows(CBQuery.where("transactionDetail", "forBarTab" to 1)).isNotEmpty() }
            val auth = CBQuery.rows(CBQuery.where("transactionDetail", "forBarTab" to 1)).single().second
            assertEquals(50.0, (auth["amount"] as Number).toDouble(), 0.001)
            assertEquals("gw-valor-1", auth["gatewayID"])
            assertEquals(auth["transactionID"], (MPAddOrderManager.preOrder ?: MPAddOrderManager.getCurrentOrder())!!.tabTransactionID)
            till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
            val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
            till.tap("Card amount")
            till.tap("Yes")
            till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
            val order = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
            assertEquals(7.98, order.paidAmount!!, 0.001)
            // The gateway captured the check's amount (the capture sends it in hundredths); its answer is the detail.
            val paid = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", order.checkList!![0].checkID)!!.transactionList!!.single()
            assertEquals(7.98, CouchbaseDBHelper.getTransactionDetailForTransID(paid.transactionID, "loc-harbor-1")!!.amount!!, 0.001)
        } finally {
            till.stop()
            valor.stop()
        }
    }

    private fun row(type: String, code: String, amount: Long, tip: Long = 0, voided: Int = 0) =
        mapOf<String, Any?>(
            "txn_type" to type, "response_code" to code, "amount" to amount, "tip_amount" to tip,
            "txamount" to amount + tip, "is_voided" to voided, "batch_no" to 21
        )

    /** A card sale: the terminal's answer (cents) becomes the transaction detail; a tip add keeps the pre-tip amount. */
    @Test
    fun saleAnswerFillsTheTransactionDetail() {
        fun answer() = mutableMapOf<String, Any?>(
            "error_no" to "S00", "error_code" to "00", "AMOUNT" to 1000, "tipAmount" to 200,
            "SURCHARGE_AMOUNT" to 35, "rrn" to "R1", "desc" to "APPROVAL"
        )
        val sale = MPTransactionObject().apply {
            currentAction = MPTransactionAction.PAYMENT
            transactionType = MPTransactionType.PAY
        }
        val (detail, trans) = MPValorHelper.parseValorResponse(CBTransactionDetail(), sale, answer())
        assertEquals(12.0, detail.amount!!, 0.0)
        assertEquals(2.0, trans.preTipAmount!!, 0.0)
        assertEquals(0.35, detail.surChargeFee!!, 0.0)
        assertEquals("00", detail.responseCode)
        assertEquals("R1", detail.traceNumber)
        assertEquals("APPROVAL", detail.responseText)

        val tipAdd = MPTransactionObject().apply {
            currentAction = MPTransactionAction.TIPADD
            transactionType = MPTransactionType.TIPADD
            preTipAmount = 10.0
        }
        val (tipped, _) = MPValorHelper.parseValorResponse(CBTransactionDetail(), tipAdd, answer())
        assertEquals(10.0, tipped.amount!!, 0.0)
    }

    /** The SDK's answer of a sale made at 12:30 keeps its time on the 24-hour clock, not half past midnight. */
    @Test
    fun saleAtNoonKeepsItsTime() {
        val (detail, _) = MPValorHelper.parseValorResponse(CBTransactionDetail(), MPTransactionObject(), mutableMapOf("txnDateTime" to "20261219123000"))
        assertEquals(GregorianCalendar(2026, Calendar.DECEMBER, 19, 12, 30, 0).timeInMillis.toDouble(), detail.transactionDateTime!!, 0.0)
    }

    /** Batch report of an open batch: approved, unvoided sales less refunds, in cents. */
    @Test
    fun openBatchSummaryBecomesTheReport() {
        val rows = listOf(
            row("SALE", "00", 1000, tip = 100),
            row("AUTH", "00", 500),
            row("SALE", "05", 700),
            row("SALE", "00", 300, voided = 1),
            row("REFUND", "00", 200)
        )
        val report = MPValorHelper.parseValorBatchResponse(
            mapOf("status" to "OK", "openBatchDetails" to emptyList<Any>(), "batchSummaryDetails" to rows)
        )
        assertEquals(13.0, report.chargeTotal, 0.0)
        assertEquals(14.0, report.totalNetDeposit, 0.0)
        assertEquals("21", report.batchNum)
        assertEquals(5, report.creditCount)
        assertEquals(2.0, report.refundTotal, 0.0)
        assertEquals(1, report.refundCount)
        assertEquals(1.0, report.totalTip, 0.0)
        assertEquals(1, report.tipCount)
        assertTrue(report.isSuccess)

        // The open batch's own totals win over the rows.
        val withTotals = MPValorHelper.parseValorBatchResponse(
            mapOf(
                "openBatchDetails" to listOf(mapOf("base_amount_totals" to 5000, "total_transactions" to 9)),
                "batchSummaryDetails" to rows
            )
        )
        assertEquals(50.0, withTotals.chargeTotal, 0.0)
        assertEquals(9, withTotals.creditCount)

        val unknown = MPValorHelper.buildReportsFromApi(mapOf("status" to "OK"))
        assertEquals("UNKNOWN", unknown["batchType"])
        assertEquals("ERROR", unknown["status"])
    }

    /** Transaction codes show as text on receipts and reports; unknown codes read as withdrawal. */
    @Test
    fun transactionCodesReadAsText() {
        assertEquals("PRE AUTH", MPValorHelper.parseTransCode(Trancode().PRE_AUTH.toString()))
        assertEquals("SALE", MPValorHelper.parseTransCode(Trancode().SALE.toString()))
        assertEquals("WITHDRAWAL", MPValorHelper.parseTransCode("x"))
    }
}
