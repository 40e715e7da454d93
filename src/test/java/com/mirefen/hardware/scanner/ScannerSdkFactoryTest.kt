package com.mirefen.hardware.scanner

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbManager
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import com.printer.poslibrary.connect.UsbCable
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
import java.time.Duration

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

    /** A USB serial scanner, found by the same external setup: a multiline read comes as one scan once input goes quiet. */
    @Test
    @Config(shadows = [UsbCable::class])
    fun usbSerialScannerLinesComeAsOneScan() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val usb = context.getSystemService(UsbManager::class.java)
        val device = UsbCable.device(UsbConstants.USB_CLASS_CDC_DATA, UsbCable.bulk(UsbConstants.USB_DIR_IN))
        shadowOf(usb).addOrUpdateUsbDevice(device, true)
        val config = ScannerConfig(modelName = "external", connectionType = ScannerConnectionType.AUTO, scanTimeoutMs = 100L, multilineMode = false)
        val sdk = ScannerSdkFactory.create(context, config)
        assertTrue(sdk.connect(object : ScannerEventListener {}))
        sdk.setMultilineScanMode(true)
        val scans = mutableListOf<ScanResult>()
        sdk.startScanning { scans.add(it) }

        // a licence's lines, in two USB packets
        UsbCable.deviceSends.add("@\r\nANSI 636\r".toByteArray())
        UsbCable.deviceSends.add("\nDAQ123\r\n".toByteArray())
        for (i in 0 until 50) if (scans.isEmpty()) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        }
        assertEquals(listOf("@\nANSI 636\nDAQ123"), scans.map { it.data })
        assertEquals(ScannerConnectionType.USB_SERIAL, scans[0].connectionType)
        sdk.disconnect()
    }
}
