package com.torsabex.quanticpos.views.pay

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.bellera.app.top.TopHostServer
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAuthNetHelperTest
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.voidDejavooTransaction
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.texts
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNfcAdapter
import spinhost.SpinHost

/** Dejavoo (the SPIn stand-in) as the terminal's credit gateway: card sale and batch close. */
@RunWith(RobolectricTestRunner::class)
class MPDejavooPaymentTest {
    private val till = HarborTill()
    private var spin = SpinHost(0).start()

    @After
    fun stop() {
        till.stop()
        spin.stop()
    }

    private fun signInOnDejavoo(vararg gateway: Pair<String, Any>) = till.signIn(
        "terminal:term-1" to mapOf("gatewayID" to "gw-dejavoo-1", "gatewayIDList" to listOf("gw-dejavoo-1")),
        "paymentGateway:gw-dejavoo-1" to mapOf("gateWayURL" to "http://127.0.0.1:${spin.port}/", "apiURL" to "http://127.0.0.1:${spin.port}/", *gateway))

    /** Pays the Clam Chowder (7.83) by card; answers the order ID once the terminal's answer is stored. */
    private fun cardSale(): String {
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        return orderID
    }

    /** The pay screen's card sale on Dejavoo SPIn; the terminal approving 5.00 of 7.83 leaves the rest due. */
    @Test
    fun cardSaleApprovedInPartLeavesTheRestDue() {
        spin.stop()
        spin = SpinHost(0, 5.0).start()
        signInOnDejavoo()
        val orderID = cardSale()
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(5.0, stored.paidAmount!!, 0.001)
        assertEquals(2.83, stored.balanceAmount!!, 0.001)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("dejavoo", trans.gateWay)
    }

    /**
     * A gift card request on Dejavoo (its cancel, as the gift card screens send it) leaves the app's shared service on
     * the unformatted (Moshi) client; the next card sale still reaches the terminal and pays the check.
     */
    @Test
    fun cardSaleAfterAGiftCardRequestOnTheTerminal() {
        signInOnDejavoo()
        runBlocking { voidDejavooTransaction(MPPaymentGatewayManager.getCreditPaymentGateway()!!) }
        val orderID = cardSale()
        assertEquals(7.83, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!!, 0.001)
    }

    /**
     * Where keyed cards are on, Manual credit opens Dejavoo's hosted card-entry page (the back office's stand-in)
     * for the check; a bad card number is refused on the page, a good one pays the check.
     */
    @Test
    fun keyedCardIsChargedThroughDejavoosCardEntryPage() {
        till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-dejavoo-1", "gatewayIDList" to listOf("gw-dejavoo-1")),
            "paymentGateway:gw-dejavoo-web" to mapOf("docType" to "paymentGateway", "gatewayID" to "gw-dejavoo-web", "name" to "dejavoo",
                "gatewayType" to "credit", "appType" to "web", "locationID" to "loc-harbor-1", "commChannel" to "harborcafe_loc1", "status" to 1),
            "configuration:enableManualCreditCard" to mapOf("docType" to "configuration", "configID" to "enableManualCreditCard",
                "key" to "enableManualCreditCard", "value" to "1", "status" to 1))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Manual credit")
        var web: WebView? = null
        till.await { web = till.dialogs().lastOrNull()?.window?.decorView?.find(WebView::class.java); web != null }
        assertTrue(MPAuthNetHelperTest.payOnPage(web!!, "dejavoocharge", "4111").contains("invalid card number"))
        MPAuthNetHelperTest.payOnPage(web!!, "dejavoocharge", "4111111111111111")
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(7.83, stored.paidAmount!!, 0.001)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("dejavoo", trans.gateWay)
        assertEquals(till.office.hostedBatch.single()["transactionID"], trans.transactionRef)
    }

    /**
     * On a Dejavoo device with gift cards on its gateway, Gift Card Balance asks the terminal, which reads the card
     * at its reader: the card's balance is shown; a card the gateway has not activated is refused.
     */
    @Test
    fun giftCardBalanceIsReadAtTheTerminal() {
        ShadowBuild.setManufacturer("Dejavoo")
        spin.stop()
        spin = SpinHost(0, giftCards = mapOf("6011000000005678" to 40.0)).start()
        // The side menu's entry shows with a gift gateway on the terminal; the balance is asked of Dejavoo's.
        till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-dejavoo-1", "gatewayIDList" to listOf("gw-dejavoo-1", "gw-metis-1")),
            "paymentGateway:gw-dejavoo-1" to mapOf("gateWayURL" to "http://127.0.0.1:${spin.port}/", "apiURL" to "http://127.0.0.1:${spin.port}/", "enableGC" to 1),
            "configuration:showGiftCardBalanceInSideMenu" to mapOf("docType" to "configuration", "configID" to "showGiftCardBalanceInSideMenu",
                "key" to "showGiftCardBalanceInSideMenu", "value" to "1", "status" to 1))
        till.sideMenu("Gift Card Balance")
        val (number, pin) = till.fields()
        number.setText("6011000000005678"); pin.setText("1234")
        spin.reader.add("6011000000005678")
        till.tap("Done")
        till.await { "$40.00" in till.shown() }
        assertTrue(till.shown(), "$40.00" in till.shown() && "5678" in till.shown())
        till.dialogs().last().dismiss()
        spin.reader.add("6011000000009999")
        till.tap("Done")
        till.await { "Card not active" in till.shown() }
        assertTrue(till.shown(), "Card not active" in till.shown())
    }

    /** A Dejavoo P18 gateway registers the terminal with the payment app on the device, which then takes the card sale. */
    @Test
    fun p18RegistersWithThePaymentAppWhichTakesTheSale() {
        val app = "com.bellera.app.denovopay"
        val catcher = ComponentName(app, "$app.uilayer.intent_catcher.UIIntentCatcherActivity")
        shadowOf(ApplicationProvider.getApplicationContext<Context>().packageManager).apply {
            addActivityIfNotPresent(catcher); addIntentFilterForActivity(catcher, IntentFilter(Intent.ACTION_MAIN))
        }
        signInOnDejavoo("ccTerminalModel" to "P18", "serialNumber" to "TPN-P18")
        fun launched() = shadowOf(till.screen).nextStartedActivityForResult
        var add = launched()
        till.await { add != null || launched().also { add = it } != null }
        assertEquals("TPN-P18", JSONObject(add!!.intent.getStringExtra("ADD_TERMINAL_DATA")!!).getString("tpn"))
        shadowOf(till.screen).receiveResult(add!!.intent, 2, Intent("ACTION_ADD_TERMINAL").putExtra("ADD_TERMINAL_RESULT", "{\"status\":\"added\",\"tpn\":\"TPN-P18\"}"))
        till.idle()
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        var sale = launched()
        till.await { sale != null || launched().also { sale = it } != null }
        val request = JSONObject(sale!!.intent.getStringExtra("TRANS_DATA")!!)
        // The payment app's answer: the card approved for the amount asked, under the request's reference.
        val answer = JSONObject().put("status", "Approved").put("respCode", "00").put("respMsg", "APPROVED")
            .put("amount_paid", request.getString("amount")).put("refId", request.getString("refId")).put("rrn", "000000000042")
            .put("authCode", "123456").put("batchNo", "1").put("invoice_no", "1")
        shadowOf(till.screen).receiveResult(sale!!.intent, 2, Intent("ACTION_PERFORM_TRANSACTION").putExtra("TRANS_RESULT", answer.toString()))
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(7.83, stored.paidAmount!!, 0.001)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("dejavoo", trans.gateWay)
    }

    /**
     * A bar tab started with a card on Dejavoo: the card is authorised for the tab's amount and the tab opens
     * under it; the tab's check is paid by charging that card (its authorisation raised to the check, then captured).
     */
    @Test
    fun barTabStartedWithACardIsAuthorisedThenCaptured() {
        till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-dejavoo-1", "gatewayIDList" to listOf("gw-dejavoo-1")),
            "paymentGateway:gw-dejavoo-1" to mapOf("gateWayURL" to "http://127.0.0.1:${spin.port}/", "apiURL" to "http://127.0.0.1:${spin.port}/",
                "authAmount" to 50.0))
        till.sideMenu("Service Area")
        till.tap("Bar"); till.tap("+"); till.tap("Credit card")
        till.await { "PAY" in till.shown() && CBQuery.rows(CBQuery.where("transactionDetail", "forBarTab" to 1)).isNotEmpty() }
        val auth = CouchbaseDBHelper.getTransactionDetailForTransID((MPAddOrderManager.preOrder ?: MPAddOrderManager.getCurrentOrder())!!.tabTransactionID, "loc-harbor-1")!!
        assertEquals(1, auth.forBarTab)
        assertEquals(50.0, auth.amount!!, 0.001)
        assertEquals("gw-dejavoo-1", auth.gatewayID)
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        till.tap("Yes")
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        assertEquals(7.98, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!!, 0.001)
    }

    /**
     * Batch Operations' Close Batch settles the Dejavoo batch (a sale of 5.00 and a refund of 2.00); the close is
     * stored with its totals and "Batch Closed" shown.
     */
    @Test
    fun closeBatchSettlesTheDejavooBatch() {
        spin.stop()
        spin = SpinHost(0, 5.0).start()
        signInOnDejavoo()
        val orderID = cardSale()
        till.tap("Refund"); till.tap("Partial refund")
        listOf("2", "0", "0").forEach { till.tap(it) }
        till.tap("Apply")
        till.tap("Yes")
        till.await { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!! < 5.0 }
        till.dialogs().forEach { it.dismiss() }
        till.sideMenu("POS Operations", "Batch Operations")
        till.tap("Close Batch")
        till.await { till.dialogs().any { it.window!!.decorView.texts().contains("Batch Closed") } }
        assertTrue(till.shown(), till.shown().contains("Batch Closed"))
        val close = CBQuery.rows(CBQuery.where("batchClose")).single().second
        assertEquals("1", close["batchNum"])
        assertEquals(listOf(2, 2), listOf("totalTransactions", "creditCount").map { (close[it] as Number).toInt() })
        assertEquals(5.0, (close["creditAmount"] as Number).toDouble(), 0.001)
        assertEquals(3.0, (close["totalAmount"] as Number).toDouble(), 0.001)
        assertEquals(2.0, (close["totalRefund"] as Number).toDouble(), 0.001)
    }

    /** A partial refund of a Dejavoo card payment (approved for 5.00 of 7.83) is refunded on the gateway. */
    @Test
    fun partialRefundOfADejavooPayment() {
        spin.stop()
        spin = SpinHost(0, 5.0).start()
        signInOnDejavoo()
        val orderID = cardSale()
        fun paid() = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!!
        till.tap("Refund"); till.tap("Partial refund")
        listOf("2", "0", "0").forEach { till.tap(it) }
        till.tap("Apply")
        // The batch is still open: the terminal refunds a transaction only once, and asks first.
        till.tap("Yes")
        till.await { paid() < 5.0 }
        assertEquals(3.0, paid(), 0.001)
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        val (sale, refund) = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!
        assertEquals("refund", refund.transactionType)
        assertEquals(sale.transactionID, refund.parentTransactionID)
        assertEquals("dejavoo", refund.gateWay)
        assertEquals(2.0, refund.paidAmount!!, 0.001)
    }

    /**
     * A Tap-on-Glass gateway (`tapOnPhone`) registers the phone with the terminal library's host, which accepts it;
     * the library then stops where it unregisters the SoftPOS service (README), so no session is stored. A sale with NFC
     * off is refused; with NFC on it goes to the library's ToPService, which refuses it without a session: the check stays due.
     */
    @Test
    fun tapOnGlassSaleGoesToTheTerminalLibraryWhichHasNoSession() {
        TopHostServer.start()
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(ApplicationProvider.getApplicationContext<Context>().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val nfc = shadowOf(NfcAdapter.getDefaultAdapter(ApplicationProvider.getApplicationContext()))
        nfc.setEnabled(false)
        signInOnDejavoo("ccTerminalModel" to "tapOnPhone", "serialNumber" to TopHostServer.TPN, "merchantID" to TopHostServer.MERCHANT_KEY)
        fun registration() = ShadowLog.getLogs().lastOrNull { it.tag == "Dejavoo" && "registerDevice failed" in it.msg }?.msg
        till.await { registration() != null }
        assertTrue(registration(), "\"error_code\":\"16\"" in registration()!!)
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        till.await { "Please enable NFC in Settings" in till.shown() }
        assertTrue(till.shown(), "Please enable NFC in Settings" in till.shown())
        till.dialogs().forEach { it.dismiss() }
        nfc.setEnabled(true)
        till.tap("Card amount")
        till.await { "Session key is empty" in till.shown() }
        assertTrue(till.shown(), "Session key is empty" in till.shown())
        assertEquals(7.83, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.balanceAmount!!, 0.001)
    }
}
