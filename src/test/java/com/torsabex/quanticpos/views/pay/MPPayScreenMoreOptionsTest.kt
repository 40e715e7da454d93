package com.torsabex.quanticpos.views.pay

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.webkit.WebView
import spinhost.SpinHost
import com.torsabex.mirefen.valorhost.ValorCloudHost

/** More of the pay screen's options and prompts on the back office's seed (8 % tax at the counter). */
@RunWith(RobolectricTestRunner::class)
class MPPayScreenMoreOptionsTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    private fun stored() = MPAddOrderManager.getCurrentOrder()!!.let { CouchbaseDBHelper.getOrderByOrderID(it.orderID, "loc-harbor-1")!! }

    /**
     * Where the location runs a loyalty program, Redeem Points on a check without a customer asks for one first;
     * Dana's 500 points (at 0.01 each) take 5.00 off the check (1.00 + 8 % tax), as a reward discount.
     */
    /**
     * Where the terminal's Dejavoo gateway takes debit with a PIN, a card payment first asks debit or credit; the
     * debit choice goes to the terminal as a debit sale and is stored as one.
     */
    @Test
    fun debitChosenAtTheCreditDebitPromptIsPaidAsDebit() {
        val spin = SpinHost(0).start()
        try {
            till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-dejavoo-1", "gatewayIDList" to listOf("gw-dejavoo-1")),
                "paymentGateway:gw-dejavoo-1" to mapOf("gateWayURL" to "http://127.0.0.1:${spin.port}/", "apiURL" to "http://127.0.0.1:${spin.port}/",
                    "enableDebitPin" to 1))
            till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
            val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
            till.tap("Card amount")
            till.tap("Debit $7.83")
            till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
            val order = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
            assertEquals(7.83, order.paidAmount!!, 0.001)
            val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", order.checkList!![0].checkID)!!.transactionList!!.single()
            assertEquals("debit", CouchbaseDBHelper.getTransactionDetailForTransID(trans.transactionID, "loc-harbor-1")!!.tenderType)
        } finally {
            spin.stop()
        }
    }

    @Test
    fun customersPointsAreRedeemedOnTheCheck() {
        till.signIn("location:loc-harbor-1" to mapOf("loyaltyEnable" to 1),
            "rewardProgram:rp-1" to mapOf("docType" to "rewardProgram", "rewardProgramID" to "rp-1", "rewardName" to "Harbor Points",
                "locationID" to "loc-harbor-1", "accrualRate" to 1.0, "accrualTarget" to 100.0, "conversionRate" to 0.01, "status" to 1),
            "customer:cust-dana" to mapOf("docType" to "customer", "customerID" to "cust-dana", "firstName" to "Dana", "lastName" to "Reyes",
                "mobilePhone" to "5551234567", "locationID" to "loc-harbor-1", "status" to 1, "rewardNumber" to "R-1",
                "rewardList" to listOf(mapOf("rewardHistoryID" to "rh-1", "availablePoints" to 500.0))))
        till.tap("Drinks"); till.tap("Harbor Ale"); till.tap("PAY")
        till.tap("Redeem Points")
        till.tap("Dana Reyes")
        till.tap("Redeem Points")
        val order = stored()
        assertEquals("cust-dana", order.customerID)
        assertEquals(1.08, order.total!!, 0.001)
        val reward = order.checkList!![0].cartList!![0].discountList!!.single()
        assertEquals(MPPaidOrderMark.REWARD.rawValue, reward.associationType)
        assertEquals(5.0, reward.discountPrice!!, 0.001)
    }

    /** Resale finds a card kept (as the gateway's token) from an earlier sale by its last four digits and charges the check to it on Valor. */
    @Test
    fun checkIsChargedToASavedCardByResale() {
        val valor = ValorCloudHost(0).start()
        try {
            resale(valor)
        } finally {
            valor.stop()
        }
    }

    private fun resale(valor: ValorCloudHost) {
        // The terminal's Valor gateway and the location's Valor web gateway, which charges saved cards.
        till.signIn("paymentGateway:gw-valor-1" to mapOf("gateWayURL" to "http://127.0.0.1:${valor.port}"),
            "paymentGateway:gw-valor-web" to mapOf("docType" to "paymentGateway", "gatewayID" to "gw-valor-web", "name" to "valor", "gatewayType" to "credit",
                "appType" to "web", "gateWayURL" to "http://127.0.0.1:${valor.port}", "locationID" to "loc-harbor-1", "status" to 1),
            "transactionDetail:td-old" to mapOf("docType" to "transactionDetail", "transactionID" to "t-old", "orderID" to "o-old",
            "locationID" to "loc-harbor-1", "gatewayID" to "gw-valor-1", "gateWay" to "valor", "token" to "tok-4242", "maskedCardNumber" to "4242",
            "cardType" to "Visa", "cardHolderName" to "Dana Reyes", "authCode" to "123456", "amount" to 12.0, "status" to 1,
            "dateCreated" to System.currentTimeMillis().toDouble() - 86_400_000.0))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Resale")
        till.fields()[0].setText("4242")
        // The search form takes what is typed once the typing pauses.
        till.idle()
        till.tap(till.screen.getString(R.string.icon_search_big))
        till.tap("Visa 4242")
        assertTrue(till.shown(), till.shown().contains("On the card ending with xx.4242?"))
        till.tap("Yes")
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        val order = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(7.83, order.paidAmount!!, 0.001)
    }

    /** Where EBT is on, the pay screen's EBT pays the check on the terminal's Dejavoo gateway as an EBT food sale. */
    @Test
    fun ebtPaysTheCheckOnTheDejavooTerminal() {
        val spin = SpinHost(0).start()
        try {
            till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-dejavoo-1", "gatewayIDList" to listOf("gw-dejavoo-1")),
                "paymentGateway:gw-dejavoo-1" to mapOf("gateWayURL" to "http://127.0.0.1:${spin.port}/", "apiURL" to "http://127.0.0.1:${spin.port}/"),
                "configuration:enableEBTEligibleItem" to mapOf("docType" to "configuration", "configID" to "enableEBTEligibleItem",
                    "key" to "enableEBTEligibleItem", "value" to "1", "status" to 1))
            till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
            val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
            till.tap("EBT")
            till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
            val order = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
            val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", order.checkList!![0].checkID)!!.transactionList!!.single()
            assertEquals(7.83, trans.paidAmount!!, 0.001)
            assertEquals("ebtfood", CouchbaseDBHelper.getTransactionDetailForTransID(trans.transactionID, "loc-harbor-1")!!.tenderType)
        } finally {
            spin.stop()
        }
    }

    /**
     * Where keyed cards are on, the pay screen's Manual Credit opens Valor's hosted card-entry page for the check;
     * the token the page hands back (the test plays the page) is charged on the Valor web gateway.
     */
    @Test
    fun keyedCardIsChargedThroughValorsCardEntryPage() {
        val valor = ValorCloudHost(0).start()
        try {
            till.signIn("paymentGateway:gw-valor-1" to mapOf("gateWayURL" to "http://127.0.0.1:${valor.port}"),
                "paymentGateway:gw-valor-web" to mapOf("docType" to "paymentGateway", "gatewayID" to "gw-valor-web", "name" to "valor",
                    "gatewayType" to "credit", "appType" to "web", "gateWayURL" to "http://127.0.0.1:${valor.port}", "locationID" to "loc-harbor-1", "status" to 1),
                "configuration:enableManualCreditCard" to mapOf("docType" to "configuration", "configID" to "enableManualCreditCard",
                    "key" to "enableManualCreditCard", "value" to "1", "status" to 1))
            till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
            val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
            till.tap("Manual credit")
            till.await { till.dialogs().any { it.window!!.decorView.let { v -> HarborTill.run { v.find(WebView::class.java) } } != null } }
            val page = HarborTill.run { till.dialogs().last().window!!.decorView.find(WebView::class.java)!! }
            assertTrue(page.url, page.url!!.contains("/webviewvalor?param="))
            val bridge = shadowOf(page).getJavascriptInterface("pointOfSale")!!
            bridge.javaClass.getMethod("handleData", String::class.java).apply { isAccessible = true }.invoke(bridge, """{"data":{"token":"tok-keyed"}}""")
            till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
            assertEquals(7.83, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!!, 0.001)
        } finally {
            valor.stop()
        }
    }
}
