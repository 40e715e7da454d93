package com.torsabex.quanticpos.helpers.paymenthelpers

import android.os.Looper
import com.google.gson.Gson
import com.telmero.serialadapter.PseudoTerminal
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

/** An AMP terminal on the USB serial port, reached as the app reaches it: connect, framed request, framed answer. */
@RunWith(RobolectricTestRunner::class)
class MPAMPSerialHelperTest {

    private val terminal = PseudoTerminal()
    // the port the helper names ("22222"), here the pseudo-terminal
    private val portLink = File("22222")

    @Before
    fun setUp() {
        Files.deleteIfExists(portLink.toPath())
        Files.createSymbolicLink(portLink.toPath(), File(terminal.portPath).toPath())
        System.setProperty("telmero.serial.port", terminal.portPath)
    }

    @After
    fun tearDown() {
        terminal.close()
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
}
