package com.torsabex.quanticpos.helpers.paymenthelpers

import android.webkit.WebView
import cardconnecthost.CardConnectHost
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URI

/** CardConnect (the CardConnect stand-in: its Bolt terminal and its gateway) as the terminal's credit gateway, from the pay screen. */
@RunWith(RobolectricTestRunner::class)
class MPCardConnectHelperTest {
    private val till = HarborTill()
    private val cardConnect = CardConnectHost(0, 5.0).start()

    @After
    fun stop() {
        till.stop()
        cardConnect.stop()
    }

    private fun signInOnCardConnect(vararg edits: Pair<String, Any>, docs: List<Pair<String, Map<String, Any>>> = emptyList()): String {
        val url = "http://127.0.0.1:${cardConnect.port}"
        till.signIn(*docs.toTypedArray(), "terminal:term-1" to mapOf("gatewayID" to "gw-cardconnect-1", "gatewayIDList" to listOf("gw-cardconnect-1")),
            "paymentGateway:gw-cardconnect-1" to mapOf("apiURL" to "$url/api/v2/", "gateWayURL" to "$url/cardconnect/rest/", *edits))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        return MPAddOrderManager.getCurrentOrder()!!.orderID
    }

    /** The pay screen's card sale: a Bolt session reads the card, the gateway approves 5.00 of 7.83 and the rest stays due. */
    @Test
    fun cardSaleOnTheBoltApprovedInPartLeavesTheRestDue() {
        val orderID = signInOnCardConnect()
        till.tap("Card amount")
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(5.0, stored.paidAmount!!, 0.001)
        assertEquals(2.83, stored.balanceAmount!!, 0.001)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("cardConnect", trans.gateWay)
    }

    /** The gateway refusing the merchant's credentials is shown, and nothing is paid. */
    @Test
    fun wrongGatewayPasswordIsRefused() {
        val orderID = signInOnCardConnect("gatewayPassword" to "wrong")
        till.tap("Card amount")
        till.await { till.dialogs().any { it.window!!.decorView.texts().contains("UNAUTHORIZED") } }
        assertEquals(0.0, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0, 0.001)
    }

    /** A partial refund in the open batch captures what is left of the CardConnect sale; the refund is stored against it. */
    @Test
    fun partialRefundInTheOpenBatchCapturesWhatIsLeft() {
        val orderID = signInOnCardConnect()
        till.tap("Card amount")
        fun paid() = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0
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
        assertEquals("3.00", cardConnect.heldAmount(CouchbaseDBHelper.getTransactionDetailForTransID(sale.transactionID, "loc-harbor-1")!!.transactionRef!!))
    }

    /** A full refund in the open batch voids the CardConnect sale. */
    @Test
    fun fullRefundInTheOpenBatchVoidsTheSale() {
        val orderID = signInOnCardConnect()
        till.tap("Card amount")
        fun paid() = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0
        till.await { paid() > 0.0 }
        till.tap("Refund"); till.tap("Full refund")
        till.await { paid() < 5.0 }
        assertEquals(0.0, paid(), 0.001)
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        val sale = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.first()
        assertEquals("voided", cardConnect.heldAmount(CouchbaseDBHelper.getTransactionDetailForTransID(sale.transactionID, "loc-harbor-1")!!.transactionRef!!))
    }

    /** What the keyed card page's form does: sends the card to the tokenizer its form names; a token goes to the app's bridge. */
    private fun keyOnPage(web: WebView, card: String): String {
        val page = URI(shadowOf(web).lastLoadedUrl).toURL().readText()
        val post = URI(Regex("action=\"([^\"]+)\"").find(page)!!.groupValues[1]).toURL().openConnection() as HttpURLConnection
        post.requestMethod = "POST"; post.doOutput = true
        post.outputStream.use { it.write("{\"account\":\"$card\",\"expiry\":\"1229\"}".toByteArray()) }
        val answer = post.inputStream.bufferedReader().readText()
        Regex("\"token\":\"(\\d+)\"").find(answer)?.let {
            val bridge = shadowOf(web).getJavascriptInterface("pointOfSale")
            bridge.javaClass.getMethod("handleData", String::class.java).apply { isAccessible = true }
                .invoke(bridge, "{\"tokenString\":\"${it.groupValues[1]}\",\"expiryDate\":\"1229\",\"name\":\"Pat Lee\"}")
        }
        return answer
    }

    /**
     * Where keyed cards are on, Manual credit opens the back office's keyed card page for CardConnect; a bad card
     * number is refused by the gateway's tokenizer, a good one's token is authorised (5.00 of 7.83) and the sale stored.
     */
    @Test
    fun keyedCardOnTheHostedPageIsTokenizedAndAuthorised() {
        val orderID = signInOnCardConnect("manualCardIntegrated" to 1, docs = listOf("configuration:enableManualCreditCard" to mapOf(
            "docType" to "configuration", "configID" to "enableManualCreditCard", "key" to "enableManualCreditCard", "value" to "1", "status" to 1)))
        till.tap("Manual credit")
        var web: WebView? = null
        till.await { web = till.dialogs().lastOrNull()?.window?.decorView?.find(WebView::class.java); web != null }
        assertTrue(keyOnPage(web!!, "4111").contains("Invalid card number"))
        assertEquals(0.0, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0, 0.001)

        keyOnPage(web!!, "4111111111111111")
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(5.0, stored.paidAmount!!, 0.001)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("cardConnect", trans.gateWay)
        assertEquals("5.00", cardConnect.heldAmount(CouchbaseDBHelper.getTransactionDetailForTransID(trans.transactionID, "loc-harbor-1")!!.transactionRef!!))
    }
}
