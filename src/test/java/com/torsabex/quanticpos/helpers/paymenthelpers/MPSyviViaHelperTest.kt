package com.torsabex.quanticpos.helpers.paymenthelpers

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.syvivia.mobile.android.mtusdk.CoreAPI
import com.syvivia.mobile.android.mtusdk.StandInReader
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.executeTransactionDetailDocumentToDelete
import com.torsabex.quanticpos.views.cardreader.MPCardReaderFragmentTest
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.texts
import com.torsabex.quanticpos.views.servicearea.HarborFloor
import kotlinx.coroutines.runBlocking
import magensahost.MagensaHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MPSyviViaHelperTest {
    private val till = HarborTill()
    private val magensa = MagensaHost()
    private val reader = StandInReader("DynaFlex II PED", "DynaFlex II PED", "B5A0417", "00:1C:97:10:04:17")

    @After
    fun stop() {
        till.stop()
        magensa.stop()
        CoreAPI.detach(reader)
    }

    /** The terminal's Magensa gateway (TSYS) on the stand-in, its DynaFlex connected from Card Reader; back on the order screen. */
    private fun signInWithTheReaderConnected(vararg gateway: Pair<String, Any>, edits: List<Pair<String, Map<String, Any>>> = emptyList()) {
        magensa.start()
        till.signIn(*edits.toTypedArray(), "serviceArea:sa-bar" to mapOf("terminalIDList" to listOf("term-1", "term-2")),
            "configuration:enableHomeInLeftMenu" to mapOf("docType" to "configuration", "configID" to "enableHomeInLeftMenu",
                "key" to "enableHomeInLeftMenu", "value" to "1", "status" to 1),
            *MPCardReaderFragmentTest.magensaWithADynaflex("processorName" to "TSYS", "gateWayURL" to "http://127.0.0.1:${magensa.port}/",
                "gatewayUser" to "harbor-magensa", "gatewayPassword" to "Magensa#2024", "customerCode" to "HC01", "authAmount" to 50.0, *gateway))
        MPCardReaderFragmentTest.connectOverBluetooth(till, reader)
        till.sideMenu("Home")
    }

    private fun online(internet: Boolean = true) {
        val network = ApplicationProvider.getApplicationContext<Application>().getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            if (internet) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    /**
     * The bar's + starts a tab on the Magensa gateway: the DynaFlex reads the card presented to it and Magensa's TSYS
     * authorises the gateway's tab amount; the tab holds the authorisation with the card Magensa read. Offline, on a
     * gateway not set for offline sales, the card is not read.
     */
    @Test
    fun barTabIsAuthorisedOnTheDynaflexThroughMagensa() {
        signInWithTheReaderConnected()
        reader.present("4111111111111111", "2812", "HARBOR/GUEST")
        till.sideMenu("Service Area")
        till.tap("Bar")
        till.tap("+")
        till.tap("Credit card")
        val refused = { ShadowToast.getLatestToast()?.view?.texts(false)?.contains("Internet offline") == true }
        till.await(done = refused)
        assertTrue(refused() && magensa.batch.isEmpty())
        online()
        till.tap("Credit card")
        till.await { MPAddOrderManager.preOrder?.tabTransactionID != null }
        val detail = CouchbaseDBHelper.getTransactionDetailForTransID(MPAddOrderManager.preOrder!!.tabTransactionID, "loc-harbor-1")!!
        assertEquals(listOf("gw-magensa-1", 1, "VISA", "1"), listOf(detail.gatewayID, detail.forBarTab, detail.cardType, detail.transactionRef))
        assertEquals(listOf("50.00"), magensa.batch.values.map { (it["TransactionOutput"] as Map<*, *>)["AuthorizedAmount"] })
    }

    /** The pay screen's card sale on the Magensa gateway: the card read on the DynaFlex, the check's balance sold through Magensa. */
    @Test
    fun cardSaleOnTheDynaflexThroughMagensaPaysTheCheck() {
        signInWithTheReaderConnected()
        online()
        reader.present("5454545454545454", "2901", "HARBOR/GUEST")
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(listOf(7.83, 0.0), listOf(stored.paidAmount, stored.balanceAmount))
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        val detail = CouchbaseDBHelper.getTransactionDetailForTransID(trans.transactionID, "loc-harbor-1")!!
        assertEquals(listOf("magensa", "1", "MASTERCARD"), listOf(trans.gateWay, detail.transactionRef, detail.cardType))
        assertEquals(listOf(1 to "7.83"), magensa.batch.values.map { it["TransactionType"] to (it["TransactionOutput"] as Map<*, *>)["AuthorizedAmount"] })
    }

    /**
     * A contactless card tapped on the DynaFlex is read and sold through Magensa, paying the check; with no card
     * tapped the reader times out, and the check stays unpaid with nothing sent to Magensa.
     */
    @Test
    fun contactlessTapOnTheDynaflexPaysTheCheck() {
        signInWithTheReaderConnected()
        online()
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        val timedOut = { ShadowToast.getLatestToast()?.view?.texts(false)?.contains("Timeout") == true }
        till.await(done = timedOut)
        assertTrue(timedOut() && magensa.batch.isEmpty() && (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) == 0.0)
        reader.tap("4111111111111111", "2812", "HARBOR/GUEST")
        till.tap("Card amount")
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(listOf(7.83, 0.0), listOf(stored.paidAmount, stored.balanceAmount))
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("VISA", CouchbaseDBHelper.getTransactionDetailForTransID(trans.transactionID, "loc-harbor-1")!!.cardType)
        assertEquals(listOf(1 to "7.83"), magensa.batch.values.map { it["TransactionType"] to (it["TransactionOutput"] as Map<*, *>)["AuthorizedAmount"] })
    }

    /**
     * A Magensa card payment refunded in part (once confirmed), then in full, each refunded on the gateway against
     * its sale.
     */
    @Test
    fun partialThenFullRefundOfAMagensaPayment() {
        signInWithTheReaderConnected()
        online()
        reader.present("4111111111111111", "2812", "HARBOR/GUEST")
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        fun paid() = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0
        till.tap("Card amount")
        till.await { paid() > 0.0 }
        till.tap("Refund"); till.tap("Partial refund")
        listOf("5", "1", "5").forEach { till.tap(it) }
        till.tap("Apply")
        till.tap("Yes")
        till.await { paid() < 7.83 }
        assertEquals(2.68, paid(), 0.001)
        till.tap("Refund"); till.tap("Full refund")
        till.await { paid() < 2.68 }
        assertEquals(0.0, paid(), 0.001)
        assertEquals(listOf(Triple(5, "1", "5.15"), Triple(5, "1", "2.68")), magensa.batch.values.filter { it["ReferenceTransactionID"] != null }
            .map { Triple(it["TransactionType"], it["ReferenceTransactionID"], (it["TransactionOutput"] as Map<*, *>)["AuthorizedAmount"]) })
    }

    /**
     * The tips list's Add tip on a Magensa sale captures the sale with the tip on the gateway, and the tip is stored;
     * offline the tip is refused and nothing is captured.
     */
    @Test
    fun magensaSaleIsTippedFromTheTipsList() {
        signInWithTheReaderConnected(edits = listOf("configuration:enableTipSection" to mapOf("docType" to "configuration",
            "configID" to "enableTipSection", "key" to "enableTipSection", "value" to "1", "status" to 1)))
        online()
        reader.present("5454545454545454", "2901", "HARBOR/GUEST")
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY"); till.tap("Card amount")
        till.await { "No thanks" in till.shown() }
        till.tap("No thanks")
        till.sideMenu("Tips")
        till.tap("Add tip")
        HarborFloor.find(till.dialogs().last().window!!.decorView, TextView::class.java).first { it.hint == "Credit tip" }.performClick()
        till.idle()
        listOf("1", "5", "0", "Apply").forEach { till.tap(it) }
        online(false)
        till.tap("Apply")
        till.await { "Internet Offline" in till.shown() }
        val tips = { CouchbaseDBHelper.getAllOrderNPaymentDocNotBatched(0).flatMap { it.payment.orEmpty() }.flatMap { it.transactionList.orEmpty() }
            .filter { it.transactionType == MPTransactionType.TIPADD.rawValue } }
        assertTrue(tips().isEmpty() && magensa.batch.size == 1)
        till.tap("Ok")
        online()
        till.tap("Apply")
        till.await { "Edit tip" in till.shown() }
        val tip = tips().single()
        assertEquals(1.5, tip.paidAmount!!, 0.001)
        assertEquals(listOf(Triple(3, "1", "1.50")), magensa.batch.values.filter { it["TransactionType"] == 3 }.map { Triple(it["TransactionType"], it["ReferenceTransactionID"], it["Tip"]) })
    }

    /**
     * The pay screen's Resale charges the card of an earlier Magensa sale again by its token, with no card read; a
     * saved card whose token Magensa doesn't know is declined and the check stays unpaid.
     */
    @Test
    fun savedCardIsChargedAgainByResaleThroughMagensa() {
        signInWithTheReaderConnected(edits = listOf("transactionDetail:td-old" to mapOf("docType" to "transactionDetail", "transactionID" to "t-old",
            "orderID" to "o-old", "locationID" to "loc-harbor-1", "gatewayID" to "gw-magensa-1", "gateWay" to "magensa", "token" to "TK4242-0",
            "cardType" to "VISA", "authCode" to "777777", "amount" to 12.0, "status" to 1)))
        online()
        reader.present("5454545454545454", "2901", "HARBOR/GUEST")
        val paid = { orderID: String -> CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0 }
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY"); till.tap("Card amount")
        till.await { "No thanks" in till.shown() }
        till.tap("No thanks")
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Resale")
        till.fields()[3].setText("777777")
        till.idle()
        till.tap(till.screen.getString(R.string.icon_search_big))
        till.tap("VISA ")
        till.tap("Yes")
        till.await { "Declined" in till.shown() }
        assertTrue(paid(orderID) == 0.0 && magensa.batch.size == 1)
        till.tap("Ok")
        till.tap("Resale")
        till.fields()[3].setText("000001")
        till.idle()
        till.tap(till.screen.getString(R.string.icon_search_big))
        till.tap("MASTERCARD ")
        till.tap("Yes")
        till.await { paid(orderID) > 0.0 }
        assertEquals(7.83, paid(orderID), 0.001)
        assertEquals(listOf("1" to "5454545454545454", "2" to "5454545454545454"), magensa.batch.values.map { it["TransactionID"] to it["PAN"] })
    }

    /**
     * On a gateway set for offline sales, a DynaFlex sale taken offline is kept as offline, and its detail outlasts the
     * clean-up of old details; once online, the timer's offline run sends it to Magensa and the stored transaction
     * carries the gateway's answer.
     */
    @Test
    fun offlineSaleIsStoredAndReplayedThroughMagensa() {
        signInWithTheReaderConnected("isOffline" to 1, "offlineTxnMaxAmount" to 100.0, "totalOfflineTxnAmount" to 500.0)
        reader.present("5454545454545454", "2901", "HARBOR/GUEST")
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        till.tap("Continue")
        val stored = { CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1",
            CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.checkList?.firstOrNull()?.checkID ?: "")?.transactionList?.singleOrNull() }
        till.await { stored() != null }
        assertEquals(listOf(1, "Offline Card"), listOf(stored()!!.isOffline,
            CouchbaseDBHelper.getTransactionDetailForTransID(stored()!!.transactionID, "loc-harbor-1")!!.cardType))
        assertTrue(magensa.batch.isEmpty())
        runBlocking { executeTransactionDetailDocumentToDelete() }
        online()
        till.await(60) { stored()!!.isExecuted == 2 }
        val detail = CouchbaseDBHelper.getTransactionDetailForTransID(stored()!!.transactionID, "loc-harbor-1")!!
        assertEquals(listOf(2, "MASTERCARD"), listOf(stored()!!.isExecuted, detail.cardType))
        assertEquals(listOf(1 to "7.83"), magensa.batch.values.map { it["TransactionType"] to (it["TransactionOutput"] as Map<*, *>)["AuthorizedAmount"] })
    }
}
