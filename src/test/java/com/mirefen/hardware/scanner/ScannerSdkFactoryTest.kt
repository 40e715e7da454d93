package com.mirefen.hardware.scanner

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
}
