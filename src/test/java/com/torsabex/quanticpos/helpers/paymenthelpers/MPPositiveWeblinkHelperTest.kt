package com.torsabex.quanticpos.helpers.paymenthelpers

import android.hardware.Camera
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.utils.qrcodeapi.ZXingScannerView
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
import positiveweblinkhost.PositiveWeblinkHost
import java.security.KeyStore
import javax.net.ssl.TrustManagerFactory

/** Positive Weblink (the terminal app's stand-in) as the terminal's credit gateway, from the pay screen. */
@RunWith(RobolectricTestRunner::class)
class MPPositiveWeblinkHelperTest {
    private val till = HarborTill()

    init {
        // The terminal's certificate is the stand-in's own: the JVM trusts it as the README's start command has it.
        System.setProperty("javax.net.ssl.trustStore", "stubs/tophost/tophost.p12")
        System.setProperty("javax.net.ssl.trustStorePassword", "tophost")
        // loaded now, before the app's threads ask for it (see TopHostServer.start)
        TrustManagerFactory.getInstance("PKIX", "SunJSSE").init(null as KeyStore?)
    }
    private val weblink = PositiveWeblinkHost(0, 5.0).start()

    @After
    fun stop() {
        till.stop()
        weblink.stop()
        System.clearProperty("javax.net.ssl.trustStore")
        System.clearProperty("javax.net.ssl.trustStorePassword")
    }

    private fun signInOnTheTerminal() = till.signIn(
        "terminal:term-1" to mapOf("gatewayID" to "gw-weblink-1", "gatewayIDList" to listOf("gw-weblink-1")),
        "paymentGateway:gw-weblink-1" to mapOf("communicationPort" to weblink.port.toString()))

    /** Pays the Clam Chowder (7.83) by card; answers the order ID once the terminal's answer is stored. */
    private fun cardSale(): String {
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        return orderID
    }

    /** The pay screen's card sale on the paired terminal; the terminal approving 5.00 of 7.83 leaves the rest due. */
    @Test
    fun cardSaleApprovedInPartLeavesTheRestDue() {
        signInOnTheTerminal()
        val orderID = cardSale()
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(5.0, stored.paidAmount!!, 0.001)
        assertEquals(2.83, stored.balanceAmount!!, 0.001)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("positiveWebLink", trans.gateWay)
    }

    /** A partial refund of a Positive Weblink payment is refunded on the terminal against its sale. */
    @Test
    fun partialRefundOfAWeblinkPayment() {
        signInOnTheTerminal()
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

    /** A bar tab on a terminal whose address is not set up says so, and the wait for the terminal ends. */
    @Test
    fun barTabWithoutTheTerminalsAddressSaysSo() {
        till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-weblink-1", "gatewayIDList" to listOf("gw-weblink-1")),
            "paymentGateway:gw-weblink-1" to mapOf("communicationPort" to weblink.port.toString(), "ccTerminalIP" to "", "authAmount" to 50.0))
        till.sideMenu("Service Area")
        till.tap("Bar"); till.tap("+"); till.tap("Credit card")
        till.await { "IP Address not setup." in till.shown() }
        assertTrue(till.shown(), "IP Address not setup." in till.shown())
    }

    /** Batch Operations' Close Batch takes the terminal's Z report; the close is stored and "Batch Closed" shown. */
    @Test
    fun closeBatchTakesTheTerminalsZReport() {
        signInOnTheTerminal()
        cardSale()
        till.dialogs().forEach { it.dismiss() }
        till.sideMenu("POS Operations", "Batch Operations")
        till.tap("Close Batch")
        till.await { till.dialogs().any { it.window!!.decorView.texts().contains("Batch Closed") } }
        val close = CBQuery.rows(CBQuery.where("batchClose")).single().second
        assertEquals(1, (close["totalTransactions"] as Number).toInt())
    }

    /** The card-reader screen pairs the terminal from its QR code; the terminal's token and address are kept. */
    @Test
    fun theCardReaderScreenPairsTheTerminal() {
        till.signIn("configuration:enableCardReaderOption" to mapOf("docType" to "configuration", "configID" to "enableCardReaderOption",
                "key" to "enableCardReaderOption", "value" to "1", "status" to 1),
            "terminal:term-1" to mapOf("gatewayID" to "gw-weblink-1", "gatewayIDList" to listOf("gw-weblink-1")),
            "paymentGateway:gw-weblink-1" to mapOf("readerToken" to "", "serialNumber" to "", "communicationPort" to ""))
        till.sideMenu("Hardware", "Card Reader")
        till.tap("Scan device")
        val scanner = till.dialogs().last().window!!.decorView.find(ZXingScannerView::class.java)!!
        scanner.surfaceCreated(scanner.holder)
        till.idle()
        val camera = ZXingScannerView::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(scanner) as Camera
        val size = camera.parameters.previewSize
        // The camera's frame: the pairing QR code the terminal shows, as the luminance plane of the preview.
        val text = """{"serialNumber":"PW-TID-1","address":"127.0.0.1:${weblink.port}","pairCode":"2468"}"""
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height)
        val frame = ByteArray(size.width * size.height * 3 / 2) { 0xFF.toByte() }
        for (y in 0 until size.height) for (x in 0 until size.width) if (code[x, y]) frame[y * size.width + x] = 0
        shadowOf(camera).invokePreviewCallback(frame)
        till.await { "Paired" in till.shown() }
        val gateway = MPPaymentGatewayManager.getCreditPaymentGateway()!!
        assertEquals("harbor-weblink-token", gateway.readerToken)
        assertEquals(weblink.port.toString(), gateway.communicationPort)
        assertEquals("PW-TID-1", gateway.serialNumber)
    }
}
