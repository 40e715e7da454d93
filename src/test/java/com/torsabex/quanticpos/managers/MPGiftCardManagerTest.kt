package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

/**
 * A135: the pay screen's Gift card option pays the check with a Metis gift card from the portal's ledger;
 * A149: a digital card redeemed there with the one-time code its holder is sent.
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
        post.outputStream.use { it.write("connID=harborcafe&type=$type&cardNumber=$card&amount=$amount".toByteArray()) }
        return post.inputStream.bufferedReader().readText()
    }

    private fun setting(key: String, value: String) =
        "configuration:$key" to mapOf("docType" to "configuration", "configID" to key, "key" to key, "value" to value, "status" to 1)

    /** A card typed in with its PIN pays the check's balance; the ledger's balance drops by it. */
    @Test
    fun checkIsPaidWithAGiftCard() {
        till.signIn("configuration:positionOfMetisGiftOnPay" to mapOf("docType" to "configuration", "configID" to "positionOfMetisGiftOnPay",
                "key" to "positionOfMetisGiftOnPay", "value" to "16", "status" to 1),
            "terminal:term-1" to mapOf("gatewayIDList" to listOf("gw-valor-1", "gw-metis-1")),
            "moduleAssociation:loc-harbor-1" to mapOf("docType" to "moduleAssociation", "locationID" to "loc-harbor-1",
            "associatedModules" to listOf(mapOf("key" to "giftCardModule", "isSubscribed" to 1, "name" to "Gift Card"))))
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

    /** A digital card: Send otp has the back office text its holder a code; a wrong code is refused, the right one pays. */
    @Test
    fun digitalCardIsRedeemedWithItsCode() {
        till.signIn(setting("positionOfMetisGiftOnPay", "16"), setting("enableDigitalGiftCard", "1"),
            "terminal:term-1" to mapOf("gatewayIDList" to listOf("gw-valor-1", "gw-metis-1")),
            "moduleAssociation:loc-harbor-1" to mapOf("docType" to "moduleAssociation", "locationID" to "loc-harbor-1",
            "associatedModules" to listOf(mapOf("key" to "giftCardModule", "isSubscribed" to 1, "name" to "Gift Card"))))
        ledger("issue", "6000444455556666", 20.0)
        till.tap("Food"); till.tap("Clam Chowder")
        till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Gift Card")
        till.tap("Digital card")
        till.fields()[0].setText("6000444455556666")
        val sent = synchronized(till.office.outbox) { till.office.outbox.size }
        till.tap("Send otp")
        till.await { till.shown().contains("Resend otp") }
        val code = synchronized(till.office.outbox) { (till.office.outbox.drop(sent).single()["request"] as Map<*, *>)["otp"] as String }

        till.fields()[1].setText(if (code == "000000") "111111" else "000000")
        till.tap("Done")
        assertTrue(till.shown(), till.shown().contains("Resend otp"))
        assertNotEquals(1, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.isClosed)

        till.fields()[1].setText(code)
        till.tap("Done")
        till.await { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.isClosed == 1 }
        assertEquals(1, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.isClosed)
        assertTrue(ledger("balance", "6000444455556666"), ledger("balance", "6000444455556666").contains("\"amount\":12.17"))
    }
}
