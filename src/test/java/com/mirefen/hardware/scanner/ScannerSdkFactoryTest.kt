package com.mirefen.hardware.scanner

import android.content.Context
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import com.mirefen.hardware.scanner.models.ScanResult
import com.mirefen.hardware.scanner.models.ScannerConfig
import com.mirefen.hardware.scanner.models.ScannerConnectionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The scanner SDK built as the app's external-scanner manager builds it, fed HID key events. */
@RunWith(RobolectricTestRunner::class)
class ScannerSdkFactoryTest {

    private fun key(code: Int) = KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN,
        code, 0, 0, 7, 0, 0, InputDevice.SOURCE_KEYBOARD)

    @Test
    fun externalScannerTurnsKeysIntoAScan() {
        val config = ScannerConfig(modelName = "external", connectionType = ScannerConnectionType.AUTO, scanTimeoutMs = 100L, multilineMode = false)
        val sdk = ScannerSdkFactory.create(ApplicationProvider.getApplicationContext(), config)
        assertTrue(sdk.connect(object : ScannerEventListener {}))
        val scans = mutableListOf<ScanResult>()
        sdk.startScanning { scans.add(it) }
        listOf(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_ENTER).forEach { assertTrue(sdk.handleKeyEvent(key(it))) }
        assertEquals(listOf("42"), scans.map { it.data })
        assertEquals(ScannerConnectionType.BLUETOOTH_HID, scans[0].connectionType)
    }

    @Test
    fun unknownBrandIsRefused() {
        assertThrows(IllegalArgumentException::class.java) {
            ScannerSdkFactory.create(ApplicationProvider.getApplicationContext(), ScannerConfig(brand = "unknown"))
        }
    }

    /** The scanner's end of the USB cable: what it sends is read from its bulk-in endpoint. */
    @Implements(UsbDeviceConnection::class)
    class ScannerCable {
        companion object {
            val sent = LinkedBlockingQueue<ByteArray>()
        }

        @Implementation
        fun claimInterface(intf: UsbInterface, force: Boolean) = true

        @Implementation
        fun controlTransfer(requestType: Int, request: Int, value: Int, index: Int, buffer: ByteArray?, length: Int, timeout: Int) = length

        @Implementation
        fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int): Int {
            val chunk = sent.poll(timeout.toLong(), TimeUnit.MILLISECONDS) ?: return -1
            chunk.copyInto(buffer)
            return chunk.size
        }

        @Implementation
        fun close() {}
    }

    /** A CDC serial scanner on USB, as the device lists it. */
    private fun usbScanner(): UsbDevice {
        val bulkIn = UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)
        val data = UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0).apply { setEndpoints(arrayOf(bulkIn)) }
        val configuration = UsbConfiguration(1, "serial", 0, 50).apply { setInterfaces(arrayOf(data)) }
        return UsbDevice.Builder("/dev/bus/usb/001/002", 0x0C2E, 0x0B61, 0, 0, 0, "Scanner Co", "Serial Scanner", "1.0",
            arrayOf(configuration), "SN1", false, false, false, false, false).build(IUsbSerialReader.Default())
    }

    /** A USB serial scanner, found by the same external setup: a multiline read comes as one scan once input goes quiet. */
    @Test
    @Config(shadows = [ScannerCable::class])
    fun usbSerialScannerLinesComeAsOneScan() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val usb = context.getSystemService(UsbManager::class.java)
        val device = usbScanner()
        shadowOf(usb).addOrUpdateUsbDevice(device, true)
        val config = ScannerConfig(modelName = "external", connectionType = ScannerConnectionType.AUTO, scanTimeoutMs = 100L, multilineMode = false)
        val sdk = ScannerSdkFactory.create(context, config)
        assertTrue(sdk.connect(object : ScannerEventListener {}))
        sdk.setMultilineScanMode(true)
        val scans = mutableListOf<ScanResult>()
        sdk.startScanning { scans.add(it) }

        // a licence's lines, in two USB packets
        ScannerCable.sent.add("@\r\nANSI 636\r".toByteArray())
        ScannerCable.sent.add("\nDAQ123\r\n".toByteArray())
        for (i in 0 until 50) if (scans.isEmpty()) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        }
        assertEquals(listOf("@\nANSI 636\nDAQ123"), scans.map { it.data })
        assertEquals(ScannerConnectionType.USB_SERIAL, scans[0].connectionType)
        sdk.disconnect()
    }
}
