package com.torsabex.quanticpos.helpers.paymenthelpers

import amphost.AMPHost
import android.os.Looper
import com.google.gson.Gson
import com.telmero.serialadapter.PseudoTerminal
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.nio.file.Files

/** An AMP terminal on the USB serial port, reached as the app reaches it: connect, framed request, framed answer. */
@RunWith(RobolectricTestRunner::class)
class MPAMPSerialHelperTest {

    companion object {
        // One terminal for the run: the helper keeps the serial port it opened first for the app's life.
        private val terminal by lazy { PseudoTerminal() }
    }

    // the port the helper names ("22222"), here the pseudo-terminal
    private val portLink = File("22222")
    private var till: HarborTill? = null
    private var amp: AMPHost? = null
    @Volatile private var playing = false
    private var player: Thread? = null

    @Before
    fun setUp() {
        Files.deleteIfExists(portLink.toPath())
        Files.createSymbolicLink(portLink.toPath(), File(terminal.portPath).toPath())
        System.setProperty("telmero.serial.port", terminal.portPath)
    }

    @After
    fun tearDown() {
        playing = false
        player?.join(10000)
        till?.stop()
        amp?.stop()
        portLink.delete()
        System.clearProperty("telmero.serial.port")
    }

    @Test
    fun settlementReportRequestIsFramedAndTheTerminalsAnswerReachesTheCallback() {
        MPAMPSerialHelper.reConnectAmpSerial()
        terminal.awaitOpened(10000)

        val request = MPAMPSerialHelper.createAMPUSBLastBatchDetail(CBPaymentGateway().apply { serialNumber = "T-100" })
        var answer: HashMap<String, Any>? = null
        MPAMPSerialHelper.sendAMPSerialPortCommonRequest(request) { map, _ -> answer = map }

        // the terminal acks the request packet (sequence 0, ack asked) and gets the final ack back
        val sent = terminal.readFrame(5000)
        assertEquals(0x40, sent.flag)
        terminal.writeFrame(0x20, ByteArray(0))
        assertEquals(0x20, terminal.readFrame(5000).flag)

        // it answers with the command and echo data it was sent
        val asked = Gson().fromJson(String(sent.data), Map::class.java)
        val echo = (asked["ReqPayload"] as Map<*, *>)["UserDefinedEchoData"]
        assertEquals("LastSettlementReport", asked["cmdType"])
        assertEquals("T-100", asked["TerminalId"])
        terminal.writeFrame(0x40, """{"ecrConnectResponseCode":0,"UserDefinedEchoData":"$echo"}""".toByteArray())
        assertEquals(0x20, terminal.readFrame(5000).flag)
        terminal.writeFrame(0x20, ByteArray(0))

        val end = System.currentTimeMillis() + 5000
        while (answer == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(0.0, answer!!["ecrConnectResponseCode"])
        assertEquals(request.userDefinedData, answer!!["UserDefinedEchoData"])
    }

    /** Batch Operations' batch detail on the USB terminal: a terminal refusing the connection ends the request for its caller. */
    @Test
    fun refusedBatchDetailConnectionReachesTheCaller() {
        MPAMPSerialHelper.reConnectAmpSerial()
        terminal.awaitOpened(10000)

        var answered = false
        MPAMPSerialHelper.doCodeToGetAllBatchDetail(CBPaymentGateway().apply { serialNumber = "T-100" }) { _, _ -> answered = true }

        val sent = terminal.readFrame(5000)
        terminal.writeFrame(0x20, ByteArray(0))
        terminal.readFrame(5000)
        val echo = (Gson().fromJson(String(sent.data), Map::class.java)["ReqPayload"] as Map<*, *>)["UserDefinedEchoData"]
        terminal.writeFrame(0x40, """{"ecrConnectResponseCode":1,"UserDefinedEchoData":"$echo"}""".toByteArray())
        terminal.readFrame(5000)
        terminal.writeFrame(0x20, ByteArray(0))

        val end = System.currentTimeMillis() + 5000
        while (!answered && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(answered)
    }

    /** Plays the terminal: acks each request, has the AMP stand-in work out its answer and sends that back. */
    private fun playTerminal(host: AMPHost) {
        while (playing) {
            val request = try { terminal.readFrame(500) } catch (e: AssertionError) { continue }
            if (request.flag != 0x40) continue
            terminal.writeFrame(0x20, ByteArray(0))
            terminal.readFrame(5000)
            val post = URL("http://127.0.0.1:${host.port}/TRANSACTION").openConnection(Proxy.NO_PROXY) as HttpURLConnection
            post.requestMethod = "POST"; post.doOutput = true
            post.outputStream.use { it.write(request.data) }
            // the answer goes in packets of up to 506 bytes (sequence 0, 1 … 9, 1 …), each acked; the last one's ack confirmed
            val packets = (if (post.responseCode < 400) post.inputStream else post.errorStream).readBytes().asList().chunked(506)
            packets.forEachIndexed { i, packet ->
                terminal.writeFrame(0x40 or (if (i == 0) 0 else (i - 1) % 9 + 1) or (if (i < packets.size - 1) 0x80 else 0), packet.toByteArray())
                terminal.readFrame(5000)
            }
            terminal.writeFrame(0x20 or (if (packets.size == 1) 0 else (packets.size - 2) % 9 + 1), ByteArray(0))
        }
    }

    /** The pay screen's card sale on the AMP terminal on the USB port; the terminal approving 5.00 of 7.83 leaves the rest due. */
    @Test
    fun cardSaleFromThePayScreenOnTheUSBTerminal() {
        val host = AMPHost(0, 5.0).start().also { amp = it }
        playing = true
        player = Thread { playTerminal(host) }.apply { isDaemon = true; start() }
        val till = HarborTill().also { till = it }
        till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-amp-1", "gatewayIDList" to listOf("gw-amp-1")),
            "paymentGateway:gw-amp-1" to mapOf("ccTerminalType" to "usb"))
        terminal.awaitOpened(10000)
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(5.0, stored.paidAmount!!, 0.001)
        assertEquals(2.83, stored.balanceAmount!!, 0.001)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("amp", trans.gateWay)
    }
}
