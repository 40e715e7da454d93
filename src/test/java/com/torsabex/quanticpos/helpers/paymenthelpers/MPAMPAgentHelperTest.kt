package com.torsabex.quanticpos.helpers.paymenthelpers

import amphost.AMPHost
import android.graphics.Bitmap
import android.os.Looper
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The AMP terminal's agent (the AMP stand-in) as the terminal's credit gateway, from the pay screen. The app reaches the
 * terminal's fixed port 22222 through the stand-in as its HTTP proxy, a setting of the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class MPAMPAgentHelperTest {
    private val till = HarborTill()
    private val amp = AMPHost(0, 5.0).start()

    @After
    fun stop() {
        till.stop()
        amp.stop()
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    private fun signInOnAMP(password: String = "harbor-amp-pass") {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", amp.port.toString())
        till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-amp-1", "gatewayIDList" to listOf("gw-amp-1")),
            "paymentGateway:gw-amp-1" to mapOf("gateWayURL" to "http://127.0.0.1:${amp.port}/", "gatewayPassword" to password))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
    }

    /** Pays the Clam Chowder (7.83) by card; answers the order ID once the terminal's answer is stored. */
    private fun cardSale(): String {
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        return orderID
    }

    /** The pay screen's card sale on the agent; the terminal approving 5.00 of 7.83 leaves the rest due. */
    @Test
    fun cardSaleApprovedInPartLeavesTheRestDue() {
        signInOnAMP()
        val orderID = cardSale()
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(5.0, stored.paidAmount!!, 0.001)
        assertEquals(2.83, stored.balanceAmount!!, 0.001)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("amp", trans.gateWay)
    }

    /** A partial refund of an AMP card payment is refunded on the terminal against its sale's token. */
    @Test
    fun partialRefundOfAnAMPPayment() {
        signInOnAMP()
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
        assertEquals(2.0, refund.paidAmount!!, 0.001)
    }

    /**
     * Batch Operations' Close Batch settles the AMP terminal's batch (a sale and its refund); the close is stored with
     * the counts and money of its XML report and "Batch Closed" shown.
     */
    @Test
    fun closeBatchSettlesTheAMPBatch() {
        signInOnAMP()
        val orderID = cardSale()
        till.tap("Refund"); till.tap("Partial refund")
        listOf("1", "2", "5").forEach { till.tap(it) }
        till.tap("Apply")
        till.await { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!! < 5.0 }
        till.dialogs().forEach { it.dismiss() }
        till.sideMenu("POS Operations", "Batch Operations")
        till.tap("Close Batch")
        till.await { till.dialogs().any { it.window!!.decorView.texts().contains("Batch Closed") } }
        val close = CBQuery.rows(CBQuery.where("batchClose")).single().second
        assertEquals(listOf("1", "gw-amp-1"), listOf(close["batchNum"], close["gatewayID"]))
        assertEquals(listOf(2, 1, 1), listOf("totalTransactions", "creditCount", "refundCount").map { (close[it] as Number).toInt() })
        assertEquals(listOf(5.0, 5.0, 1.25, 3.75), listOf("creditAmount", "totalSales", "totalRefund", "totalAmount").map { (close[it] as Number).toDouble() })
    }

    /**
     * On the AMP cloud (terminal type cloud), a bar tab started in the Bar pre-authorises the card through the cloud
     * (its command polled by id), and Batch Operations' Close Batch settles the batch holding it.
     */
    @Test
    fun barTabOnTheCloudIsPreAuthorisedAndItsBatchClosed() {
        till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-amp-1", "gatewayIDList" to listOf("gw-amp-1")),
            "paymentGateway:gw-amp-1" to mapOf("ccTerminalType" to "cloud", "gateWayURL" to "http://127.0.0.1:${amp.port}/", "authAmount" to 4.0))
        till.sideMenu("Service Area")
        till.tap("Bar"); till.tap("+"); till.tap("Credit card")
        till.await { CBQuery.rows(CBQuery.where("transactionDetail", "forBarTab" to 1)).isNotEmpty() }
        val auth = CBQuery.rows(CBQuery.where("transactionDetail", "forBarTab" to 1)).single().second
        assertEquals(4.0, (auth["amount"] as Number).toDouble(), 0.001)
        assertEquals("gw-amp-1", auth["gatewayID"])
        till.dialogs().forEach { it.dismiss() }
        till.sideMenu("POS Operations", "Batch Operations")
        till.tap("Close Batch")
        till.await { till.dialogs().any { it.window!!.decorView.texts().contains("Batch Closed") } }
        val close = CBQuery.rows(CBQuery.where("batchClose")).single().second
        assertEquals("1", close["batchNum"])
        assertEquals(1, (close["totalTransactions"] as Number).toInt())
    }

    /** A manual reversal that the terminal's agent refuses is shown to the operator as failed. */
    @Test
    fun reversalRefusedByTheTerminalIsShown() {
        signInOnAMP()
        MPAMPAgentHelper.callManualReversalTransaction(MPPaymentRequestObject().apply { refID = "rev-1"; amount = 7.83 })
        fun toast() = ShadowToast.getLatestToast()?.view?.texts(false).orEmpty()
        till.await { toast().startsWith("Reversal failed.") }
        assertTrue(toast(), toast().startsWith("Reversal failed."))
    }

    /** A void that the terminal's agent answers with a non-zero connect code ends as a failure for its caller. */
    @Test
    fun voidRefusedByTheTerminalReportsAFailure() {
        var error: MPError? = null
        handleVoidSuccess(UseCaseResult.Success(hashMapOf<String, Any?>("ecrConnectResponseCode" to 1)), MPServiceRequest(), hashMapOf()) { _, e -> error = e }
        assertEquals("Failed.", error?.displayMessage)
    }

    /** A refund that the terminal's agent answers with a non-zero connect code ends as a failure for its caller. */
    @Test
    fun refundRefusedByTheTerminalReportsAFailure() {
        var error: MPError? = null
        refundSuccess(UseCaseResult.Success(hashMapOf<String, Any?>("ecrConnectResponseCode" to 1)), MPServiceRequest(), hashMapOf(), MPPaymentRequestObject()) { _, e -> error = e }
        assertEquals("Failed.", error?.displayMessage)
    }

    /** A batch close that the terminal's agent answers with a non-zero connect code ends as a failure for its caller. */
    @Test
    fun closeBatchRefusedByTheTerminalReportsAFailure() {
        var error: MPError? = null
        MPAMPAgentHelper.handleCloseBatchSuccess(UseCaseResult.Success(hashMapOf<String, Any>("ecrConnectResponseCode" to 1)), MPServiceRequest(), hashMapOf()) { _, e -> error = e }
        assertEquals("Failed.", error?.displayMessage)
    }

    /** Printing an image through the agent with no credit gateway set up ends at once: the printing loader goes. */
    @Test
    fun printWithNoCreditGatewayLeavesNoLoader() {
        till.signIn("terminal:term-1" to mapOf("gatewayID" to "", "gatewayIDList" to emptyList<String>()))
        assertNull(MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT))
        var printed = false
        printImageFlow(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)) { printed = true }
        fun loader() = ShadowDialog.getShownDialogs().singleOrNull { "Printing..." in it.window!!.decorView.texts(false) }
        // the flow's turns on the main thread (the loader shown, then the empty request's end), waited for with the clock held
        val deadline = System.currentTimeMillis() + 5_000
        while (loader()?.isShowing != false && System.currentTimeMillis() < deadline) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        assertFalse(loader()!!.isShowing)
        assertFalse(printed)
    }
}
