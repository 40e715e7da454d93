package com.torsabex.quanticpos.helpers.paymenthelpers

import android.widget.TextView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.questmanual.MPQuestManualDialog
import com.torsabex.quanticpos.dialogs.webviewreport.MPWebViewReportDialog
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.texts
import com.torsabex.quanticpos.views.servicearea.HarborFloor
import org.junit.After
import com.torsabex.quanticpos.couchbase.CBQuery
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import questhost.QuestHost

/** Quest (the Quest stand-in) as the terminal's credit gateway, from the pay screen. */
@RunWith(RobolectricTestRunner::class)
class MPQuestHelperTest {
    private val till = HarborTill()
    private var quest = QuestHost(0).start()

    @After
    fun stop() {
        till.stop()
        quest.stop()
    }

    private fun signInOnQuest(vararg edits: Pair<String, Map<String, Any>>) = till.signIn(*edits,
        "terminal:term-1" to mapOf("gatewayID" to "gw-quest-1", "gatewayIDList" to listOf("gw-quest-1")),
        "paymentGateway:gw-quest-1" to mapOf("gateWayURL" to "http://127.0.0.1:${quest.port}/"))

    /** Pays the Clam Chowder (7.83) by card; answers the order ID once the gateway's answer is stored. */
    private fun cardSale(): String {
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        return orderID
    }

    /** The pay screen's card sale on Quest; the gateway approving 5.00 of 7.83 leaves the rest due. */
    @Test
    fun cardSaleApprovedInPartLeavesTheRestDue() {
        quest.stop()
        quest = QuestHost(0, 5.0).start()
        signInOnQuest()
        val orderID = cardSale()
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(5.0, stored.paidAmount!!, 0.001)
        assertEquals(2.83, stored.balanceAmount!!, 0.001)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("quest", trans.gateWay)
    }

    /** A partial refund of a Quest card payment is refunded on the gateway against its sale. */
    @Test
    fun partialRefundOfAQuestPayment() {
        signInOnQuest()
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

    /** A full refund of a Quest payment still in the open batch voids the sale on the gateway. */
    @Test
    fun fullRefundInTheOpenBatchVoidsTheSale() {
        signInOnQuest()
        val orderID = cardSale()
        till.tap("Refund"); till.tap("Full refund")
        till.await { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!! < 7.83 }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(0.0, stored.paidAmount!!, 0.001)
        val sale = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.first()
        assertEquals(true, quest.fieldOf(CouchbaseDBHelper.getTransactionDetailForTransID(sale.transactionID, "loc-harbor-1")!!.transactionRef!!, "voided"))
    }

    /** Batch Operations' Close Batch closes the Quest batch; the close is stored and "Batch Closed" shown. */
    @Test
    fun closeBatchClosesTheQuestBatch() {
        signInOnQuest()
        cardSale()
        till.dialogs().forEach { it.dismiss() }
        till.sideMenu("POS Operations", "Batch Operations")
        till.tap("Close Batch")
        till.await { till.dialogs().any { it.window!!.decorView.texts().contains("Batch Closed") } }
        val close = CBQuery.rows(CBQuery.where("batchClose")).single().second
        assertEquals("1", close["batchNum"])
        assertEquals(1, (close["totalTransactions"] as Number).toInt())
    }

    /** Batch Operations' Batch report shows the Quest batch's detail ("Batch Detail") and leaves the batch open. */
    @Test
    fun batchReportShowsTheOpenQuestBatch() {
        signInOnQuest()
        cardSale()
        till.dialogs().forEach { it.dismiss() }
        till.sideMenu("POS Operations", "Batch Operations")
        till.tap("Batch report")
        till.await { till.dialogs().lastOrNull() is MPWebViewReportDialog && "Batch Detail" in till.shown() }
        assertTrue(till.shown(), till.shown().contains("Batch Detail"))
        assertEquals(0, CBQuery.rows(CBQuery.where("batchClose")).size)
    }

    /** The tips list's Add tip on a Quest payment adjusts its tip on the gateway. */
    @Test
    fun questPaymentIsTippedFromTheTipsList() {
        signInOnQuest("configuration:enableTipSection" to mapOf("docType" to "configuration", "configID" to "enableTipSection",
            "key" to "enableTipSection", "value" to "1", "status" to 1))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY"); till.tap("Card amount")
        till.await { "No thanks" in till.shown() }
        till.tap("No thanks")
        till.sideMenu("Tips")
        till.tap("Add tip")
        HarborFloor.find(till.dialogs().last().window!!.decorView, TextView::class.java).first { it.hint == "Credit tip" }.performClick()
        till.idle()
        listOf("1", "5", "0", "Apply").forEach { till.tap(it) }
        till.tap("Apply")
        till.await { "Edit tip" in till.shown() }
        val tip = CouchbaseDBHelper.getAllOrderNPaymentDocNotBatched(0).flatMap { it.payment.orEmpty() }.flatMap { it.transactionList.orEmpty() }
            .single { it.transactionType == MPTransactionType.TIPADD.rawValue || it.transactionType == MPTransactionType.TIPADJUST.rawValue }
        assertEquals(1.5, tip.paidAmount!!, 0.001)
        assertEquals("1.50", quest.fieldOf(CouchbaseDBHelper.getTransactionDetailForTransID(tip.parentTransactionID!!, "loc-harbor-1")!!.transactionRef!!,
            "tip-adjusted-amount"))
    }

    /**
     * A keyed card sale (the gateway's payment page) while the check's earlier attempt is still in progress here and
     * was approved at the gateway: that payment is recorded and no page opens for a new charge.
     */
    @Test
    fun keyedSaleWithAnApprovedEarlierAttemptOpensNoNewCharge() {
        signInOnQuest("paymentGateway:gw-quest-1" to mapOf("appType" to "web"))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        val checkID = MPAddOrderManager.getCurrentCheckID()!!
        // the earlier attempt: approved at the gateway under its invoice, its request left in progress
        (URL("http://127.0.0.1:${quest.port}/rest/v2/terminal/transactions").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true
            setRequestProperty("api-key", "harbor-quest-key"); setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write("""{"type":"sale","amount":"7.83","invoice":"PRIORATTMP"}""".toByteArray()) }
            assertEquals(200, responseCode)
        }
        CouchbaseDBHelper.saveTransactionRequestDocument(CBTransactionRequest(requestID = "req-prior", orderID = orderID, checkID = checkID,
            gatewayID = "gw-quest-1", gateWay = "quest", transactionNumber = "PRIORATTMP", locationID = "loc-harbor-1", status = 1,
            progressStatus = 1, docType = "transactionRequest", dateCreated = System.currentTimeMillis().toDouble()))
        MPPaymentManager.creditCardEntryType = MPPaymentCreditEntryType.CREDIT_MANUAL
        MPQuestHelper.questManualPaymentOptionClicked(till.screen, MPPaymentRequestObject().apply {
            ctx = till.screen; gateway = MPPaymentGatewayManager.getCreditPaymentGateway(); order = MPAddOrderManager.getCurrentOrder()
            this.orderID = orderID; this.checkID = checkID; locationID = MPLocationManager.getLocationID()
        })
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        assertEquals(7.83, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!!, 0.001)
        assertTrue(till.dialogs().none { it is MPQuestManualDialog })
        val sale = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", checkID)!!.transactionList!!.single()
        assertEquals("PRIORATTMP", quest.fieldOf(CouchbaseDBHelper.getTransactionDetailForTransID(sale.transactionID, "loc-harbor-1")!!.transactionRef!!, "invoice"))
    }
}
