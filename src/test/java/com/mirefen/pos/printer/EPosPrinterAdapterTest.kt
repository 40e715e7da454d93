package com.mirefen.pos.printer

import androidx.test.core.app.ApplicationProvider
import com.mirefen.pos.printer.api.DiscoveredPrinterInfo
import com.mirefen.pos.printer.api.PrinterSdkFactory
import com.mirefen.pos.printer.enums.ConnectionType
import com.mirefen.pos.printer.model.LabelElement
import com.mirefen.pos.printer.model.LabelJob
import com.mirefen.pos.printer.model.LabelMedia
import com.mirefen.pos.printer.model.PrinterConfig
import org.junit.After
import com.mirefen.pos.printer.model.PrinterError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException

/** An ePOS printer on loopback: the adapter drives the poslibrary PosManager over its Wi-Fi link. */
@RunWith(RobolectricTestRunner::class)
class EPosPrinterAdapterTest {
    private lateinit var printer: ServerSocket
    private var link: Socket? = null

    @Before
    fun setUp() {
        printer = ServerSocket(0)
    }

    @After
    fun tearDown() {
        link?.close()
        printer.close()
    }

    private fun config() =
        PrinterConfig(brand = "epos", tcpAddress = "127.0.0.1:${printer.localPort}", connectionType = ConnectionType.TCP)

    private fun sdk() = PrinterSdkFactory.create(ApplicationProvider.getApplicationContext(), config())

    /** Reads what the printer is sent until it holds [until] or 5 s pass. */
    private fun received(until: ByteArray): ByteArray {
        val socket = link ?: printer.accept().also { link = it; it.soTimeout = 200 }
        val out = ByteArrayOutputStream()
        val deadline = System.currentTimeMillis() + 5000
        val buffer = ByteArray(4096)
        while (System.currentTimeMillis() < deadline && !out.toByteArray().contains(until)) {
            try {
                val n = socket.getInputStream().read(buffer)
                if (n < 0) break
                out.write(buffer, 0, n)
            } catch (e: SocketTimeoutException) {
            }
        }
        return out.toByteArray()
    }

    private fun ByteArray.contains(part: ByteArray): Boolean =
        (0..size - part.size).any { i -> part.indices.all { this[i + it] == part[it] } }

    @Test
    fun printTextSendsEscPosReceiptAndCut() {
        val sdk = sdk()
        assertTrue(sdk.connect())
        assertTrue(sdk.printText("Coffee 2.50"))
        val bytes = received(byteArrayOf(0x1B, 0x69))
        assertTrue(bytes.contains(byteArrayOf(0x1B, 0x40)))
        assertTrue(bytes.contains("Coffee 2.50".toByteArray()))
        assertTrue(bytes.contains(byteArrayOf(0x1B, 0x69)))
        sdk.disconnect()
    }

    @Test
    fun printLabelSendsTsplJob() {
        val adapter = EPosPrinterAdapter(ApplicationProvider.getApplicationContext())
        assertTrue(adapter.initialize(ApplicationProvider.getApplicationContext(), config()))
        assertTrue(adapter.connect(null))
        val job = LabelJob(listOf(LabelElement.Text(xMm = 2.0, yMm = 3.0, content = "MILK")), copies = 2)
        assertTrue(adapter.printLabel(job, LabelMedia(widthMm = 40.0, heightMm = 30.0)))
        val text = String(received("PRINT 1,2".toByteArray()))
        assertTrue(text, text.contains("SIZE 40 mm,30 mm"))
        assertTrue(text, text.contains("CLS"))
        assertTrue(text, text.contains("TEXT 16,24,"))
        assertTrue(text, text.contains("\"MILK\""))
        adapter.disconnect()
    }

    @Test
    fun connectFailsWithoutPrinter() {
        val sdk = sdk()
        printer.close()
        assertFalse(sdk.connect())
        assertFalse(sdk.printText("x"))
    }

    /** A monitored printer that drops its link is seen offline, and its error comes back. */
    @Test
    fun droppedLinkIsSeenOfflineWithItsError() {
        val sdk = sdk()
        assertTrue(sdk.connect())
        sdk.startMonitoring()
        assertTrue(sdk.isOnline())
        printer.accept().close()
        for (i in 0 until 50) if (sdk.isOnline()) Thread.sleep(100)
        assertFalse(sdk.isOnline())
        assertEquals(PrinterError.CONNECTION_FAILED, sdk.getLastError())
        assertFalse(sdk.printText("x"))
        assertEquals(PrinterError.OFFLINE, sdk.getLastError())
    }

    /** A printer answering the search is reported found with its address, then discovery stops. */
    @Test
    fun discoveryReportsThePrinterThatAnswersTheSearch() {
        System.setProperty("poslibrary.search.address", "127.0.0.1")
        val found = mutableListOf<String?>()
        var stopped = false
        DatagramSocket(1460, InetAddress.getByName("127.0.0.1")).use { lanPrinter ->
            sdk().startDiscovery(ApplicationProvider.getApplicationContext(), object : PrinterDiscoveryListener {
                override fun onDiscoveryStarted() {}
                override fun onPrinterFound(deviceInfo: DiscoveredPrinterInfo) { found.add(deviceInfo.target) }
                override fun onDiscoveryStopped() { stopped = true }
                override fun onDiscoveryError(error: Exception) {}
            })
            val search = DatagramPacket(ByteArray(64), 64)
            lanPrinter.receive(search)
            assertEquals("RTNETSEARCH", String(search.data, 0, search.length))
            val reply = ByteArray(1024)
            "RTNETFOUND".toByteArray().copyInto(reply)
            reply[10] = 4
            "RP80".toByteArray().copyInto(reply, 11)
            lanPrinter.send(DatagramPacket(reply, reply.size, search.socketAddress))
        }
        for (i in 0 until 100) if (!stopped) Thread.sleep(100)
        System.clearProperty("poslibrary.search.address")
        assertTrue(stopped)
        assertEquals(listOf("127.0.0.1:9100"), found)
    }
}
