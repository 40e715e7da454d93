package com.torsabex.quanticpos.helpers.paymenthelpers

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import com.torsabex.quanticpos.views.pay.MPPayScreenView
import io.renbeza.app.RenbezaAppActivity
import io.renbeza.client.meta.message.keys.BodyKeys
import io.renbeza.client.meta.transport.RequestTransport
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The terminal's Renbeza SoftPay gateway, reached from the pay screen, with the Renbeza app's stand-in on the device. */
@RunWith(RobolectricTestRunner::class)
class MPRenbezaHelperTest {
    private val till = HarborTill()

    @After
    fun stop() {
        MPRenbezaHelper.client?.dispose()
        MPRenbezaHelper.client = null
        till.stop()
    }

    /** The device runs the Renbeza app on each request the client has sent it, until [done] (or, with none, until no more come). */
    private fun answerRenbeza(done: (() -> Boolean)? = null) {
        var answered = -1
        till.await {
            val app = ApplicationProvider.getApplicationContext<Application>()
            val requests = generateSequence { shadowOf(app).nextStartedActivity }.filter { it.action == RequestTransport.ACTION_REQUEST }.toList()
            // the Renbeza app comes to the front, answers and goes; the till's screen is back
            requests.forEach {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(till.screen)
                Robolectric.buildActivity(RenbezaAppActivity::class.java, it).create().destroy()
                InstrumentationRegistry.getInstrumentation().callActivityOnResume(till.screen)
            }
            done?.invoke() ?: (requests.isEmpty() && answered > 0).also { answered = maxOf(answered, 0) + requests.size }
        }
    }

    private fun signIn(password: String) = till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-renbeza-1", "gatewayIDList" to listOf("gw-renbeza-1")),
        "paymentGateway:gw-renbeza-1" to mapOf("gatewayPassword" to password))

    /** The Renbeza app's booked transactions of [type]. */
    private fun booked(type: String) = ApplicationProvider.getApplicationContext<Application>().getSharedPreferences("renbeza_app_standin", 0).all
        .filterKeys { it.startsWith("tx:") }.values.map { JSONObject(it as String) }.filter { it.getString(BodyKeys.TYPE) == type }

    /** The pay screen's card sale, stored with the app's answer, then a partial refund under the sale's reference and a full refund of the rest. */
    @Test
    fun cardSaleAndRefundOnTheRenbezaApp() {
        signIn("Renbeza#2024")
        answerRenbeza { MPRenbezaHelper.client?.clientManager?.capabilities?.readiness?.ready == true }
        till.tap("Food"); till.tap("Clam Chowder")
        till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        answerRenbeza { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.isClosed == 1 }

        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(1, stored.isClosed)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("renbeZa", trans.gateWay)
        assertEquals(7.83, trans.paidAmount!!, 0.001)
        val purchase = booked("PURCHASE").single()
        val detail = CouchbaseDBHelper.getTransactionDetailForTransID(trans.transactionID, "loc-harbor-1")!!
        assertEquals(listOf(7.83, purchase.getString(BodyKeys.POS_REFERENCE_NUMBER), purchase.getString(BodyKeys.AUDIT_NUMBER),
            purchase.getString(BodyKeys.PARTIAL_PAN).takeLast(4)), listOf(detail.amount, detail.referenceNumber, detail.transactionNumber, detail.maskedCardNumber))

        // the pay screen's Refund gives part of the sale back through the Renbeza app, linked to the sale, then the rest
        fun paid() = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!!
        till.tap("Refund"); till.tap("Partial refund")
        listOf("2", "7", "5").forEach { till.tap(it) }
        till.tap("Apply")
        answerRenbeza { paid() < 7.83 }
        assertEquals(5.08, paid(), 0.001)
        assertEquals(listOf(275L to purchase.getString(BodyKeys.POS_REFERENCE_NUMBER)), booked("REFUND").map { it.getLong(BodyKeys.AMOUNT) to it.optString(BodyKeys.POS_REFERENCE_NUMBER) })
        till.tap("Refund"); till.tap("Full refund")
        answerRenbeza { paid() == 0.0 }
        val (sale, refund, rest) = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!
        assertEquals(listOf("refund", "refund"), listOf(refund.transactionType, rest.transactionType))
        assertEquals(listOf(sale.transactionID, sale.transactionID), listOf(refund.parentTransactionID, rest.parentTransactionID))
        assertEquals("renbeZa", refund.gateWay)
        assertEquals(listOf(2.75, 5.08), listOf(refund.paidAmount, rest.paidAmount))
    }

    /** The Renbeza app checks the gateway's login against its own account: with a wrong password the sale is refused. */
    @Test
    fun wrongPasswordLeavesTheAppNotReady() {
        signIn("wrong")
        answerRenbeza()
        till.tap("Food"); till.tap("Clam Chowder")
        till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        answerRenbeza { till.shown().contains("LoginRenbeza") }
        assertEquals(0, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.isClosed)
    }

    /** A sale the Renbeza app declines (its test host declines amounts ending in 51 cents) is told on the pay screen, and the check stays unpaid. */
    @Test
    fun declinedSaleIsToldAndLeavesTheCheckUnpaid() {
        signIn("Renbeza#2024")
        answerRenbeza { MPRenbezaHelper.client?.clientManager?.capabilities?.readiness?.ready == true }
        till.tap("Food"); till.tap("Clam Chowder")
        till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        listOf("5", "5", "1").forEach { till.tap(it, till.screen.window.decorView.find(MPPayScreenView::class.java)) }
        till.tap("Card amount")
        answerRenbeza { "DECLINED" in till.shown() }
        assertTrue(till.shown(), "DECLINED" in till.shown())
        assertEquals(0.0, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount ?: 0.0, 0.001)
    }
}
