/*
 * Turns key input from external keyboard-type devices into barcode scan results. handleKeyEvent
 * filters each event, keeps one DeviceState per input device id (a character buffer, the last key
 * time, the resolved ScannerDevice and a pending finalize Runnable), and appends characters to it.
 * A buffer is flushed through dispatchBufferedScan by a terminator key, by a gap longer than the
 * timeout, or by a delayed Runnable on the main-looper Handler. The flushed value is validated and
 * sent to both the callback and the listener. handleKeyEvent ignores every event until connect and
 * startScanning have both run.
 */
package com.mirefen.hardware.scanner.adapter

import android.content.Context
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Looper
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import com.mirefen.hardware.scanner.IScannerAdapter
import com.mirefen.hardware.scanner.ScannerEventListener
import com.mirefen.hardware.scanner.models.ScanResult
import com.mirefen.hardware.scanner.models.ScannerConnectionType
import com.mirefen.hardware.scanner.models.ScannerDevice
import com.mirefen.hardware.scanner.utils.LogUtils

/**
 * External HID scanner adapter.
 *
 * Treats key input from external keyboard devices (USB or Bluetooth HID
 * keyboard wedge scanners) as barcode scans.
 */
class KeyboardScannerAdapter(
    validationRegex: String? = null,
    private val scanTimeoutMs: Long = 100,
    private val multilineScanTimeoutMs: Long = 500,
    private val enableLogging: Boolean = false,
    hidDeviceNameRegex: String? = null,
    private val allowedConnectionTypes: Set<ScannerConnectionType> = setOf(
        ScannerConnectionType.USB_HID,
        ScannerConnectionType.BLUETOOTH_HID
    )
) : IScannerAdapter {

    private val hidDeviceNameRegexValue = hidDeviceNameRegex

    /**
     * Null means every non-empty scan is accepted. Otherwise the whole value must match, so
     * "[0-9]+" rejects "12a". An invalid pattern throws during construction.
     */
    private val validationPattern = validationRegex?.let { Regex(it) }
    /**
     * A null or blank name regex turns off name filtering. containsMatchIn accepts a partial
     * match, so "Scan" accepts "Acme Scanner 2D".
     */
    private val deviceNamePattern = hidDeviceNameRegexValue
        ?.takeIf { it.isNotBlank() }
        ?.let { Regex(it) }
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Keyed by KeyEvent.deviceId. Entries are created on a device's first accepted event and
     * removed only by disconnect.
     */
    private val deviceStates = mutableMapOf<Int, DeviceState>()

    private var appContext: Context? = null

    private var listener: ScannerEventListener? = null
    private var callback: ((ScanResult) -> Unit)? = null
    private var isConnected = false
    @Volatile
    private var multilineScanMode = false
    private var usbManager: UsbManager? = null

    override fun initialize(context: Context): Boolean {
        appContext = context.applicationContext
        // If this is null, resolveScannerDevice classifies every device as BLUETOOTH_HID.
        usbManager = appContext?.getSystemService(Context.USB_SERVICE) as? UsbManager
        log("Initialized")
        return true
    }

    override fun connect(listener: ScannerEventListener): Boolean {
        this.listener = listener
        isConnected = true
        log("Ready for external HID scanner input")
        return true
    }

    override fun startScanning(callback: (ScanResult) -> Unit) {
        this.callback = callback
        log("Scanning started")
    }

    override fun stopScanning() {
        // Pending flushes are cancelled and buffered characters are discarded without being
        // dispatched. Device entries are kept, so the next scan triggers no new appeared or
        // connected events.
        deviceStates.values.forEach { state ->
            state.finalizeRunnable?.let { handler.removeCallbacks(it) }
            state.buffer.setLength(0)
            state.lastKeyTime = 0L
        }
        callback = null
        log("Scanning stopped")
    }

    override fun disconnect() {
        // The listener hears onScannerDisconnected for each known device before the map is
        // cleared.
        deviceStates.values.forEach { state ->
            state.finalizeRunnable?.let { handler.removeCallbacks(it) }
            state.device?.let { device ->
                listener?.onScannerDisconnected(device)
            }
            state.buffer.setLength(0)
        }
        deviceStates.clear()

        callback = null
        listener = null
        isConnected = false
        log("Disconnected")
    }

    override fun handleKeyEvent(event: KeyEvent): Boolean {
        // Returning false leaves the event to the normal key handling.
        if (!isConnected || callback == null) return false

        if (event.action != KeyEvent.ACTION_DOWN && event.action != KeyEvent.ACTION_MULTIPLE) {
            return false
        }
        // Auto-repeat events are dropped so that a held key adds no duplicate characters.
        if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount > 0) {
            return false
        }

        var state = deviceStates[event.deviceId]
        var scannerDevice = state?.device
        // The external-keyboard, connection-type and name checks run only for a device without a
        // resolved state. Later events from the same device id skip them.
        if (state == null || scannerDevice == null) {
            if (!isExternalKeyboardEvent(event)) return false
            scannerDevice = resolveScannerDevice(event)
            if (scannerDevice.connectionType !in allowedConnectionTypes) return false
            if (deviceNamePattern != null && !deviceNamePattern.containsMatchIn(scannerDevice.name)) {
                return false
            }
        }

        if (state == null) {
            state = deviceStates.getOrPut(event.deviceId) { DeviceState() }
        }
        registerDeviceIfNeeded(state, scannerDevice)

        // Falls back to wall-clock time when the event carries no time.
        val now = event.eventTime.takeIf { it > 0L } ?: System.currentTimeMillis()
        val timeoutMs = effectiveScanTimeoutMs()
        // A long gap means a new scan has started. With a 100 ms timeout, a last key at 1000 and
        // this key at 1150 give 150 > 100, so the old buffer is dispatched before this key is
        // added.
        if (state.lastKeyTime > 0L && now - state.lastKeyTime > timeoutMs) {
            dispatchBufferedScan(event.deviceId, state)
        }
        state.lastKeyTime = now

        if (event.action == KeyEvent.ACTION_MULTIPLE) {
            // ACTION_MULTIPLE can carry a whole string at once. appendCharacters handles its line
            // breaks and tabs.
            val value = event.characters.orEmpty()
            if (value.isEmpty()) return false
            appendCharacters(event.deviceId, state, value)
            return true
        }

        if (event.action != KeyEvent.ACTION_DOWN) return false
        if (isTerminator(event.keyCode)) {
            // In multiline mode Enter or Tab becomes part of the value. The scan then ends only by
            // timeout.
            if (multilineScanMode) {
                appendSeparator(state, event.keyCode)
                scheduleFinalize(event.deviceId, state)
            } else {
                dispatchBufferedScan(event.deviceId, state)
            }
            return true
        }

        val unicode = event.unicodeChar
        // Keys with no character, such as modifiers, are not consumed. lastKeyTime has already
        // been updated, though.
        if (unicode == 0) return false

        state.buffer.append(unicode.toChar())
        // Each character restarts the timer, so a scan without a terminator is dispatched one
        // timeout after its last key.
        scheduleFinalize(event.deviceId, state)
        return true
    }

    override fun setMultilineScanMode(enabled: Boolean) {
        // Partial buffers are dropped only when the mode actually changes.
        if (multilineScanMode == enabled) return

        // Drop partially buffered scans when the mode changes.
        deviceStates.values.forEach { state ->
            state.finalizeRunnable?.let { handler.removeCallbacks(it) }
            state.finalizeRunnable = null
            state.buffer.setLength(0)
            state.lastKeyTime = 0L
        }
        multilineScanMode = enabled
        log("Multiline scan mode ${if (enabled) "enabled" else "disabled"}")
    }

    private fun appendCharacters(deviceId: Int, state: DeviceState, value: String) {
        value.forEach { character ->
            when {
                // In multiline mode, consecutive CR and LF collapse into a single '\n', so "\r\n"
                // gives one line break. In single-line mode the text so far is dispatched, and the
                // remaining characters start a new buffer.
                character == '\r' || character == '\n' -> {
                    if (multilineScanMode) {
                        if (state.buffer.lastOrNull() != '\n') {
                            state.buffer.append('\n')
                        }
                    } else {
                        dispatchBufferedScan(deviceId, state)
                    }
                }

                character == '\t' -> {
                    if (multilineScanMode) {
                        state.buffer.append('\t')
                    } else {
                        dispatchBufferedScan(deviceId, state)
                    }
                }

                else -> state.buffer.append(character)
            }
        }
        scheduleFinalize(deviceId, state)
    }

    /**
     * Mirrors appendCharacters for key-code input: Tab is always kept, and Enter never produces
     * two '\n' in a row.
     */
    private fun appendSeparator(state: DeviceState, keyCode: Int) {
        if (keyCode == KeyEvent.KEYCODE_TAB) {
            state.buffer.append('\t')
            return
        }
        if (state.buffer.lastOrNull() != '\n') {
            state.buffer.append('\n')
        }
    }

    /**
     * With scanTimeoutMs 100 and multilineScanTimeoutMs 500 this returns 500. A multiline value of
     * 50 would still yield 100, so multiline mode never shortens the timeout.
     */
    private fun effectiveScanTimeoutMs(): Long {
        return if (multilineScanMode) {
            maxOf(multilineScanTimeoutMs, scanTimeoutMs)
        } else {
            scanTimeoutMs
        }
    }

    /**
     * Only states whose device has been resolved appear here, with duplicates by id removed.
     */
    override val connectedDevices: List<ScannerDevice> get() {
        return deviceStates.values
            .mapNotNull { it.device }
            .distinctBy { it.id }
    }

    private fun isExternalKeyboardEvent(event: KeyEvent): Boolean {
        // The on-screen keyboard and built-in devices are rejected. An event whose device is null
        // passes as long as its source is unknown or includes the keyboard bits.
        if (event.deviceId == KeyCharacterMap.VIRTUAL_KEYBOARD) return false
        val device = event.device
        if (device != null && !device.isExternal) return false
        return event.source == InputDevice.SOURCE_UNKNOWN ||
            event.source and InputDevice.SOURCE_KEYBOARD == InputDevice.SOURCE_KEYBOARD
    }

    private fun resolveScannerDevice(event: KeyEvent): ScannerDevice {
        val device = event.device
        val vendorId = device?.vendorId?.takeIf { it != 0 }
        val productId = device?.productId?.takeIf { it != 0 }
        // A device counts as USB only when its nonzero vendor and product ids match a device
        // attached through UsbManager. Otherwise, including when the ids are 0, it is classified
        // as Bluetooth HID.
        val isUsb = usbManager
            ?.deviceList
            ?.values
            ?.any { usbDevice ->
                vendorId != null &&
                    productId != null &&
                    usbDevice.vendorId == vendorId &&
                    usbDevice.productId == productId
            } == true
        val connectionType = if (isUsb) {
            ScannerConnectionType.USB_HID
        } else {
            ScannerConnectionType.BLUETOOTH_HID
        }

        return ScannerDevice(
            id = "hid:${event.deviceId}:${device?.descriptor.orEmpty()}",
            name = device?.name?.takeIf { it.isNotBlank() } ?: DEFAULT_SCANNER_NAME,
            connectionType = connectionType,
            vendorId = vendorId,
            productId = productId,
            legacyId = event.deviceId
        )
    }

    private fun registerDeviceIfNeeded(state: DeviceState, scannerDevice: ScannerDevice) {
        // Data-class equality is used. A cached state passes its own device here, so the listener
        // hears appeared and connected once per device id.
        if (state.device == scannerDevice) return

        // If a device id is reused by a different device, the listener sees the old one disconnect
        // and disappear before the new one appears.
        state.device?.let { previous ->
            listener?.onScannerDisconnected(previous)
            listener?.onScannerDisappeared(previous)
        }
        state.device = scannerDevice
        listener?.onScannerAppeared(scannerDevice)
        listener?.onScannerConnected(scannerDevice)
        log("Input device detected: ${scannerDevice.name} (${scannerDevice.connectionType})")
    }

    private fun scheduleFinalize(deviceId: Int, state: DeviceState) {
        state.finalizeRunnable?.let(handler::removeCallbacks)
        state.finalizeRunnable = Runnable {
            // The state is looked up again when the Runnable runs. After disconnect clears the
            // map, a late Runnable does nothing.
            deviceStates[deviceId]?.let { dispatchBufferedScan(deviceId, it) }
        }.also { handler.postDelayed(it, effectiveScanTimeoutMs()) }
    }

    private fun dispatchBufferedScan(deviceId: Int, state: DeviceState) {
        state.finalizeRunnable?.let(handler::removeCallbacks)
        state.finalizeRunnable = null

        // An empty buffer only resets the gap timer.
        if (state.buffer.isEmpty()) {
            state.lastKeyTime = 0L
            return
        }

        // Only CR and LF at the ends are removed, so "ABC\n" becomes "ABC". Tabs and inner line
        // breaks stay.
        val scannedValue = state.buffer.toString().trim('\r', '\n')
        state.buffer.setLength(0)
        state.lastKeyTime = 0L

        // A buffer holding only line breaks produces no scan.
        if (scannedValue.isEmpty()) return

        if (validationPattern != null && !validationPattern.matches(scannedValue)) {
            log("Ignored invalid scan")
            return
        }

        // Scans from a state without a resolved device are discarded.
        val scannerDevice = state.device ?: return
        log("Scanned from $deviceId: $scannedValue")
        val result = ScanResult(
            scannedValue,
            deviceId,
            1,
            scannerDevice.connectionType,
            scannerDevice
        )
        // Both receivers get the same ScanResult, the callback first.
        callback?.invoke(result)
        listener?.onBarcodeScanned(result)
    }

    private fun log(message: String) {
        if (enableLogging) {
            LogUtils.showLogs(TAG, message)
        }
    }

    private fun isTerminator(keyCode: Int): Boolean {
        return keyCode == KeyEvent.KEYCODE_ENTER ||
            keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
            keyCode == KeyEvent.KEYCODE_TAB
    }

    /**
     * Per-device scan progress. It is mutated in place, and finalizeRunnable holds the single
     * pending delayed flush for that device.
     */
    private data class DeviceState(
        val buffer: StringBuilder = StringBuilder(),
        var lastKeyTime: Long = 0L,
        var device: ScannerDevice? = null,
        var finalizeRunnable: Runnable? = null
    )

    private companion object {
        const val TAG = "ExternalHidScanner"
        const val HID_SCANNER_TYPE = 1
        const val DEFAULT_SCANNER_NAME = "External HID Scanner"
    }
}
