package com.torsabex.quanticpos.helpers.paymenthelpers

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import io.renbeza.app.RenbezaAppActivity
import io.renbeza.client.meta.transport.RequestTransport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A130: the terminal's Renbeza SoftPay gateway, reached from the pay screen, with the Renbeza app's stand-in on the device. */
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

    /** The pay screen's card sale, then its full refund, on the Renbeza app. */
    @Test
    fun cardSaleAndRefundOnTheRenbezaApp() {
        signIn("Renbeza#2024")
        answerRenbeza { MPRenbezaHelper.client?.clientManager?.capabilities?.readiness?.ready == true }
        till.tap("Food"); till.tap("Clam Chowder")
        till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amt")
        answerRenbeza { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.isClosed == 1 }

        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(1, stored.isClosed)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("renbeZa", trans.gateWay)
        assertEquals(7.83, trans.paidAmount!!, 0.001)

        // the pay screen's Refund gives the sale back through the Renbeza app
        till.tap("Refund"); till.tap("Full refund")
        answerRenbeza { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount == 0.0 }
        val (sale, refund) = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!
        assertEquals("refund", refund.transactionType)
        assertEquals(sale.transactionID, refund.parentTransactionID)
        assertEquals("renbeZa", refund.gateWay)
        assertEquals(7.83, refund.paidAmount!!, 0.001)
    }

    /** The Renbeza app checks the gateway's login against its own account: with a wrong password the sale is refused. */
    @Test
    fun wrongPasswordLeavesTheAppNotReady() {
        signIn("wrong")
        answerRenbeza()
        till.tap("Food"); till.tap("Clam Chowder")
        till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amt")
        answerRenbeza { till.shown().contains("LoginRenbeza") }
        assertEquals(0, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.isClosed)
    }
}
