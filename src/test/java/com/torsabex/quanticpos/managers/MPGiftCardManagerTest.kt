package com.torsabex.quanticpos.managers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper7
import com.torsabex.quanticpos.dialogs.giftcard.GiftCardListener
import com.torsabex.quanticpos.helpers.MPGiftCardOption
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager
import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/**
 * The pay screen's Gift card option pays the check with a Metis gift card from the portal's ledger (issue, reload
 * and deactivate from the reader);
 * A digital card redeemed there with the one-time code its holder is sent.
 */
@RunWith(RobolectricTestRunner::class)
class MPGiftCardManagerTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** The portal's gift card ledger, asked as the back office's own gift card page would (issue, balance). */
    private fun ledger(type: String, card: String, amount: Double = 0.0): String {
        val post = URL(till.office.baseURL() + "/apis/giftcardtransaction").openConnection() as HttpURLConnection
        post.requestMethod = "POST"; post.doOutput = true
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        post.outputStream.use { it.write("connID=harborcafe&type=$type&cardNumber=$card&pin=1234&amount=$amount".toByteArray()) }
        return post.inputStream.bufferedReader().readText()
    }

    private fun setting(key: String, value: String) =
        "configuration:$key" to mapOf("docType" to "configuration", "configID" to key, "key" to key, "value" to value, "status" to 1)

    /** The pay screen's Gift Card option on the terminal's Metis gift gateway. */
    private fun signIn(vararg edits: Pair<String, Map<String, Any>>) = till.signIn("configuration:positionOfMetisGiftOnPay" to mapOf(
            "docType" to "configuration", "configID" to "positionOfMetisGiftOnPay", "key" to "positionOfMetisGiftOnPay", "value" to "16", "status" to 1),
        "terminal:term-1" to mapOf("gatewayIDList" to listOf("gw-valor-1", "gw-metis-1")),
        "moduleAssociation:loc-harbor-1" to mapOf("docType" to "moduleAssociation", "locationID" to "loc-harbor-1",
            "associatedModules" to listOf(mapOf("key" to "giftCardModule", "isSubscribed" to 1, "name" to "Gift Card"))), *edits)

    /** A card typed in with its PIN pays the check's balance; the ledger's balance drops by it. */
    @Test
    fun checkIsPaidWithAGiftCard() {
        signIn()
        ledger("issue", "6000111122223333", 20.0)
        till.tap("Food"); till.tap("Clam Chowder")
        till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Gift Card")
        till.fields()[0].setText("6000111122223333")
        till.fields()[1].setText("1234")
        till.tap("Done")
        till.await { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.isClosed == 1 }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(1, stored.isClosed)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("metisGift", trans.paymentType)
        assertEquals(7.83, trans.paidAmount!!, 0.001)
        assertTrue(ledger("balance", "6000111122223333"), ledger("balance", "6000111122223333").contains("\"amount\":12.17"))
    }

    /** A digital card: Send OTP has the back office text its holder a code; a wrong code is refused, the right one pays. */
    @Test
    fun digitalCardIsRedeemedWithItsCode() {
        signIn(setting("enableDigitalGiftCard", "1"))
        ledger("issue", "6000444455556666", 20.0)
        till.tap("Food"); till.tap("Clam Chowder")
        till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Gift Card")
        till.tap("Digital card")
        till.fields()[0].setText("6000444455556666")
        val sent = synchronized(till.office.outbox) { till.office.outbox.size }
        till.tap("Send OTP")
        till.await { till.shown().contains("Resend OTP") }
        val code = synchronized(till.office.outbox) { (till.office.outbox.drop(sent).single()["request"] as Map<*, *>)["otp"] as String }

        till.fields()[1].setText(if (code == "000000") "111111" else "000000")
        till.tap("Done")
        assertTrue(till.shown(), till.shown().contains("Resend OTP"))
        assertNotEquals(1, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.isClosed)

        till.fields()[1].setText(code)
        till.tap("Done")
        till.await { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.isClosed == 1 }
        assertEquals(1, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.isClosed)
        assertTrue(ledger("balance", "6000444455556666"), ledger("balance", "6000444455556666").contains("\"amount\":12.17"))
    }

    /** A tracked item sold out since it was ordered (another till's sale, replicated) stops the gift card payment before the card is read. */
    @Test
    fun soldOutItemStopsTheGiftCardPayment() {
        signIn("item:item-ale" to mapOf("trackInventory" to 1, "stockList" to listOf(mapOf("stockID" to "st-ale", "qtyInHand" to 1))))
        till.tap("Drinks"); till.tap("Harbor Ale")
        till.tap("PAY")
        CouchbaseDBHelper7.updateStockKeysForItemDocument("item-ale", mapOf("qtyInHand" to 0.0), calledFrom = "test")
        till.tap("Gift Card")
        till.await { ShadowToast.getLatestToast() != null }
        assertEquals("Some items are not available in stock", ShadowToast.getLatestToast().view!!.find(TextView::class.java)!!.text.toString())
        assertEquals("Harbor Ale", MPAddOrderManager.inventoryErrorMessageForItem)
        assertTrue(till.dialogs().isEmpty())
    }

    /**
     * Issue, reload and deactivate on the portal's ledger, from the gift card reader's nearest caller
     * (MPDialogManager.showGiftCardReaderDialog: the first commit opens the reader for them from no screen).
     */
    @Test
    fun cardIsIssuedReloadedAndDeactivated() {
        signIn()
        var processed = 0
        fun onReader(type: MPGiftCardOption, amount: Double) {
            MPDialogManager.showGiftCardReaderDialog(till.screen, type, MPAddItemModel().apply { this.amount = amount },
                object : GiftCardListener { override fun onProcessed(model: MPAddItemModel) { processed++ } })
            till.fields()[0].setText("6000444455556666")
            till.fields()[1].setText("1234")
            till.tap("Done")
        }
        onReader(MPGiftCardOption.ISSUE, 25.0)
        till.await { processed == 1 }
        assertTrue(ledger("balance", "6000444455556666"), ledger("balance", "6000444455556666").contains("\"amount\":25.0"))
        onReader(MPGiftCardOption.ISSUE, 25.0)
        till.await { "This card is already issued." in till.shown() }
        assertTrue(till.shown(), "This card is already issued." in till.shown())
        assertEquals(1, processed)
        till.dialogs().forEach { it.dismiss() }
        onReader(MPGiftCardOption.RELOAD, 10.0)
        till.await { processed == 2 }
        assertTrue(ledger("balance", "6000444455556666"), ledger("balance", "6000444455556666").contains("\"amount\":35.0"))
        onReader(MPGiftCardOption.DEACTIVATE, 0.0)
        till.await { ledger("balance", "6000444455556666").contains("not active") }
        assertTrue(ledger("balance", "6000444455556666"), ledger("balance", "6000444455556666").contains("This card is not active."))
    }

    /**
     * An issue the ledger refuses stays queued for a retry a minute on; once due, the timer's pass sends it again (refused
     * again, so it counts a failure and waits once more).
     */
    @Test
    fun aRefusedIssueIsSentAgainOnceDue() {
        signIn()
        ledger("issue", "6000777788889999", 5.0)
        val network = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        MPDialogManager.showGiftCardReaderDialog(till.screen, MPGiftCardOption.ISSUE, MPAddItemModel().apply { amount = 5.0 },
            object : GiftCardListener { override fun onProcessed(model: MPAddItemModel) {} })
        till.fields()[0].setText("6000777788889999")
        till.fields()[1].setText("1234")
        till.tap("Done")
        fun task() = MPCBSocketManager.getBackgroundExecutionTask(null).singleOrNull { it.payLoad?.requestBody?.get("cardNumber") == "6000777788889999" }
        till.await { task()?.isRunning == 0 }
        // its minute is up
        MPCBSocketManager.updateDocumentInBluck(hashMapOf("${MPSocketDataManager.MPSocket_BodyType_BG_OPERATIONS}:${task()!!.uniqueID}" to
            hashMapOf<String, Any>("triggerAfter" to 0.0)))
        MPGiftCardManager.requestToPerformBackgroundExecution()
        till.await { task()?.failedCount == 1 }
        assertEquals(0, task()!!.isRunning)
    }
}
