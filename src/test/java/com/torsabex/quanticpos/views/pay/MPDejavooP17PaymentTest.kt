package com.torsabex.quanticpos.views.pay

import android.content.Context
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import androidx.test.core.app.ApplicationProvider
import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.NativeLong
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.dejavoo.p17.MPP17UsbSpinManager
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkCapabilities
import spinhost.P17Terminal

/**
 * Dejavoo on a P17 over USB: the terminal's FTDI serial line is a Linux pseudo-terminal, whose far end the test
 * reads and answers as the P17 stand-in (stubs/spinhost/P17Terminal) works it out from the request.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MPDejavooP17PaymentTest.FtdiCable::class])
class MPDejavooP17PaymentTest {
    private val till = HarborTill()
    private val terminal = P17Terminal(5.0)
    private val device = ftdiDevice()

    @After
    fun stop() {
        MPP17UsbSpinManager.release()
        till.stop()
        FtdiCable.unplug()
    }

    /** Reads what the app sent down the line until a whole request has come, and answers it as the P17 does. */
    private fun answerRequest(): String {
        val sent = StringBuilder()
        till.await { sent.append(FtdiCable.readTerminalEnd()); "</request>" in sent }
        FtdiCable.writeTerminalEnd(terminal.answer(sent.toString()))
        return sent.toString()
    }

    @Test
    fun p17SaleOverUsbIsApprovedInPartAndStored() {
        MPP17UsbSpinManager.release()
        FtdiCable.plugIn()
        // online: the P17 sale asks for a network (its gateway's records)
        val network = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        shadowOf(ApplicationProvider.getApplicationContext<Context>().getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
        till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-dejavoo-1", "gatewayIDList" to listOf("gw-dejavoo-1")),
            "paymentGateway:gw-dejavoo-1" to mapOf("ccTerminalModel" to "P17", "networkType" to "USB", "ccTerminalSN" to "P17-REG-1"))
        till.await { MPP17UsbSpinManager.isUsbSpinConnected() }
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        val request = answerRequest()
        assertTrue(request, "<Amount>7.83</Amount>" in request && "<RegisterId>P17-REG-1</RegisterId>" in request)
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(5.0, stored.paidAmount!!, 0.001)
        assertEquals(2.83, stored.balanceAmount!!, 0.001)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("dejavoo", trans.gateWay)

        // The reader unplugged: the rest is not taken and the check keeps its balance.
        till.dialogs().forEach { it.dismiss() }
        shadowOf(ApplicationProvider.getApplicationContext<Context>().getSystemService(UsbManager::class.java)).removeUsbDevice(device)
        ApplicationProvider.getApplicationContext<Context>().sendBroadcast(
            Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
        till.await { !MPP17UsbSpinManager.isUsbSpinConnected() }
        till.tap("Card amount")
        till.await { "P17 USB device is not connected." in till.shown() }
        assertTrue(till.shown(), "P17 USB device is not connected." in till.shown())
        assertEquals(2.83, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.balanceAmount!!, 0.001)
    }

    private fun ftdiDevice(): UsbDevice {
        val data = UsbInterface(0, 0, "serial", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0)
        data.setEndpoints(arrayOf(UsbEndpoint(UsbConstants.USB_DIR_IN or 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
            UsbEndpoint(UsbConstants.USB_DIR_OUT or 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)))
        val configuration = UsbConfiguration(1, "config", 0, 50)
        configuration.setInterfaces(arrayOf(data))
        return UsbDevice.Builder("/dev/bus/usb/001/017", 0x0403, 0x6001, 0, 0, 0, "FTDI", "P17", "1.0",
            arrayOf(configuration), "P17B0000000001", false, false, false, false, false).build(IUsbSerialReader.Default())
    }

    interface LibC : Library {
        fun posix_openpt(flags: Int): Int
        fun grantpt(fd: Int): Int
        fun unlockpt(fd: Int): Int
        fun ptsname(fd: Int): String
        fun open(path: String, flags: Int): Int
        fun read(fd: Int, buf: ByteArray, count: NativeLong): NativeLong
        fun write(fd: Int, buf: ByteArray, count: NativeLong): NativeLong
        fun close(fd: Int): Int
        fun tcgetattr(fd: Int, termios: ByteArray): Int
        fun tcsetattr(fd: Int, action: Int, termios: ByteArray): Int
        fun cfmakeraw(termios: ByteArray)
    }

    /**
     * The FTDI chip between the app's USB host and the terminal's serial line (a shadow of the host's connection): bulk-out
     * goes down the line, bulk-in brings what came up it in packets of two status bytes and 62 data bytes. The line is a
     * pseudo-terminal in raw mode, its slave the chip's end and its master the terminal's.
     */
    @Implements(UsbDeviceConnection::class)
    class FtdiCable {
        companion object {
            private val c: LibC = Native.load("c", LibC::class.java)
            private const val NONBLOCK = 2 or 256 or 2048 // O_RDWR | O_NOCTTY | O_NONBLOCK
            @Volatile private var master = -1
            @Volatile private var slave = -1

            fun plugIn() {
                master = c.posix_openpt(NONBLOCK)
                check(master >= 0 && c.grantpt(master) == 0 && c.unlockpt(master) == 0) { "no pseudo-terminal" }
                slave = c.open(c.ptsname(master), NONBLOCK)
                val termios = ByteArray(128)
                check(slave >= 0 && c.tcgetattr(slave, termios) == 0) { "no serial line" }
                c.cfmakeraw(termios)
                c.tcsetattr(slave, 0, termios)
            }

            fun unplug() {
                if (slave >= 0) c.close(slave)
                if (master >= 0) c.close(master)
                slave = -1; master = -1
            }

            private fun read(fd: Int, max: Int): ByteArray {
                val buffer = ByteArray(max)
                val count = c.read(fd, buffer, NativeLong(max.toLong())).toInt()
                return if (count > 0) buffer.copyOf(count) else ByteArray(0)
            }

            fun readTerminalEnd(): String = String(read(master, 4096))

            fun writeTerminalEnd(text: String) {
                val bytes = text.toByteArray()
                c.write(master, bytes, NativeLong(bytes.size.toLong()))
            }
        }

        @Implementation
        fun claimInterface(intf: UsbInterface, force: Boolean) = true

        @Implementation
        fun releaseInterface(intf: UsbInterface) = true

        @Implementation
        fun controlTransfer(requestType: Int, request: Int, value: Int, index: Int, buffer: ByteArray?, length: Int, timeout: Int) = 0

        @Implementation
        fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, offset: Int, length: Int, timeout: Int): Int {
            if (endpoint.direction == UsbConstants.USB_DIR_OUT) {
                return c.write(slave, buffer.copyOfRange(offset, offset + length), NativeLong(length.toLong())).toInt()
            }
            val end = System.currentTimeMillis() + timeout
            var data = read(slave, minOf(62, length - 2))
            while (data.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(5)
                data = read(slave, minOf(62, length - 2))
            }
            buffer[offset] = 1; buffer[offset + 1] = 0x60
            System.arraycopy(data, 0, buffer, offset + 2, data.size)
            return data.size + 2
        }

        @Implementation
        fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int) = bulkTransfer(endpoint, buffer, 0, length, timeout)

        @Implementation
        fun close() {
        }
    }
}
