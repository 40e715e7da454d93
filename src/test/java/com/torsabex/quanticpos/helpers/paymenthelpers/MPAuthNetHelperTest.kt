package com.torsabex.quanticpos.helpers.paymenthelpers

import android.webkit.WebView
import android.widget.TextView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.views.servicearea.HarborFloor
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLEncoder

/** The terminal's Authorize.Net gateway, reached from the pay screen, with its hosted page on the back office's stand-in. */
@RunWith(RobolectricTestRunner::class)
class MPAuthNetHelperTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    companion object {
        /** What a hosted page's form does: posts the card with the page's param to [charge]; an approval goes to the app's bridge. */
        fun payOnPage(web: WebView, charge: String, card: String): String {
            val url = URI(shadowOf(web).lastLoadedUrl)
            val page = url.toURL().readText()
            val param = Regex("name=\"param\" value=\"([^\"]*)\"").find(page)!!.groupValues[1]
            val form = "cardNumber=$card&nameOnCard=Pat+Lee&expirationDate=1229&cardCode=123&param=" + URLEncoder.encode(param, "UTF-8")
            val post = url.resolve(charge).toURL().openConnection() as HttpURLConnection
            post.requestMethod = "POST"; post.doOutput = true
            post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            post.outputStream.use { it.write(form.toByteArray()) }
            val answer = post.inputStream.bufferedReader().readText()
            if (answer.contains("\"status\":1")) {
                val bridge = shadowOf(web).getJavascriptInterface("pointOfSale")
                bridge.javaClass.getMethod("handleData", String::class.java).apply { isAccessible = true }.invoke(bridge, answer)
            }
            return answer
        }
    }

    /** The pay screen's card sale on the hosted page closes the check with the gateway's approval (a bad card number is declined on the page); its refund returns it. */
    @Test
    fun cardSaleOnTheHostedPageAndItsRefund() {
        till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-authnet-1", "gatewayIDList" to listOf("gw-authnet-1")))
        till.tap("Food"); till.tap("Clam Chowder")
        till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        var web: WebView? = null
        till.await { web = till.dialogs().lastOrNull()?.window?.decorView?.find(WebView::class.java); web != null }

        assertTrue(payOnPage(web!!, "authnetcharge", "4111").contains("invalid card number"))
        assertEquals(0, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.isClosed)

        payOnPage(web!!, "authnetcharge", "4111111111111111")
        till.await { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.isClosed == 1 }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(1, stored.isClosed)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("auth.net", trans.gateWay)
        assertEquals(7.83, trans.paidAmount!!, 0.001)
        assertEquals(till.office.hostedBatch.single()["transactionID"], trans.transactionRef)

        // the pay screen's Refund gives the sale back through the portal, against the sale's reference
        till.tap("Refund"); till.tap("Full refund")
        till.await { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount == 0.0 }
        val refund = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!![1]
        assertEquals("refund", refund.transactionType)
        assertEquals(trans.transactionID, refund.parentTransactionID)
        assertEquals(7.83, refund.paidAmount!!, 0.001)
        assertEquals(trans.transactionRef, till.office.hostedBatch[1]["parentID"])
        assertEquals(refund.transactionRef, till.office.hostedBatch[1]["transactionID"])
    }

    /** On Authorize.Net: the Tips list's tip on a hosted-page sale is adjusted through the portal and stored as the sale's tip. */
    @Test
    fun cardSaleIsTippedFromTheTipsList() {
        till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-authnet-1", "gatewayIDList" to listOf("gw-authnet-1")),
            "configuration:enableTipSection" to mapOf("docType" to "configuration", "configID" to "enableTipSection",
                "key" to "enableTipSection", "value" to "1", "status" to 1))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        var web: WebView? = null
        till.await { if ("No thanks" in till.shown()) till.tap("No thanks"); web = till.dialogs().lastOrNull()?.window?.decorView?.find(WebView::class.java); web != null }
        payOnPage(web!!, "authnetcharge", "4111111111111111")
        till.await { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.isClosed == 1 }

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
        assertEquals("auth.net", tip.gateWay)
        assertEquals(1.5, till.office.hostedBatch.single { it["type"] == "tip" }["amount"] as Double, 0.001)
    }
}
