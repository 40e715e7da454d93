/*
 * Wraps a generic hardware scanner SDK and routes its decoded results to a single onScan callback.
 * Normally each non-blank result is passed straight through. While driver-license mode is on,
 * results either go out at once if they already contain the ANSI, DAQ and DBB markers, or are
 * buffered on the main looper and joined until input stays idle. The joined payload is normalized
 * into one line per AAMVA field before delivery. Key events feed timing and count statistics, and
 * these end up in audit logs for each driver-license scan.
 */
package com.torsabex.quanticpos.scanner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.mirefen.hardware.scanner.ScannerEventListener
import com.mirefen.hardware.scanner.ScannerSDK
import com.mirefen.hardware.scanner.ScannerSdkFactory
import com.mirefen.hardware.scanner.models.ScannerConfig
import com.mirefen.hardware.scanner.models.ScannerConnectionType
import com.mirefen.hardware.scanner.models.ScannerDiagnostic

/**
 * Driver-license scans are buffered in the manager so screens only receive
 * one complete AAMVA payload for the whole scan.
 */
class MPExternalScannerManager(context: Context, private val onScan: (String) -> Unit) {
    private val scannerSdk: ScannerSDK
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the parts of a multi-part scan joined by newlines; it is cleared on start, stop,
     * delivery and release.
     */
    private val driverLicenseBuffer = StringBuilder()
    /**
     * Keeps the pending idle flush so that a new part, a delivery or a mode change can cancel it.
     */
    private var driverLicenseFinalizeRunnable: Runnable? = null
    /**
     * Volatile makes a write on the main thread visible to whichever thread later reads the flag
     * in the SDK callbacks or in key handling.
     */
    @Volatile
    private var isDriverLicenseScanMode = false
    /**
     * These per-scan counters and timings feed the audit logs and are zeroed by
     * resetDriverLicenseCounters at scan start, stop, successful delivery and release.
     */
    private var driverLicenseKeyEventCount = 0
    private var driverLicenseHandledKeyEventCount = 0
    private var driverLicenseBufferedPartCount = 0
    private var driverLicenseBufferedCharCount = 0
    private var driverLicenseSdkCallbackCount = 0
    private var driverLicenseActionMultipleCount = 0
    /**
     * Holds the connection type of the latest SDK result, which a timed flush uses because it has
     * no result of its own.
     */
    private var driverLicenseConnectionType = "UNKNOWN"
    private var didLogFirstKeyEvent = false
    /**
     * Uptime milliseconds where 0 means no key event has been seen yet in this scan.
     */
    private var hidFirstEventUptimeMs = 0L
    private var hidLastEventUptimeMs = 0L
    private var hidMaxInterKeyGapMs = 0L

    init {
        // Build one config for the device, then expose only generic scanner APIs.
        val config = ScannerConfig(
            modelName = "external",
            connectionType = ScannerConnectionType.AUTO,
            scanTimeoutMs = 100L,
            multilineMode = false
        )
        // The SDK starts with multiline mode off; only driver-license mode switches it on.
        scannerSdk = ScannerSdkFactory.create(context, config)
        scannerSdk.connect(object : ScannerEventListener {
            override fun onScannerDiagnostic(diagnostic: ScannerDiagnostic) {
                // Diagnostics are logged only during a driver-license scan and only for USB serial
                // connections.
                if (!isDriverLicenseScanMode || diagnostic.connectionType != ScannerConnectionType.USB_SERIAL) {
                    return
                }
                addDriverLicenseAuditLog(
                    action = diagnostic.event,
                    extra = hashMapOf(
                        "sdkRevision" to diagnostic.sdkRevision,
                        "connectionType" to diagnostic.connectionType.name,
                        "multilineMode" to diagnostic.multilineMode,
                        "readCount" to diagnostic.readCount,
                        "totalBytes" to diagnostic.totalBytes,
                        "packetBytes" to diagnostic.packetBytes,
                        "maxPacketBytes" to diagnostic.maxPacketBytes,
                        "frameLength" to diagnostic.frameLength,
                        "usbInterfaceId" to diagnostic.interfaceId,
                        "endpointAddress" to diagnostic.endpointAddress,
                        "endpointMaxPacketSize" to diagnostic.endpointMaxPacketSize,
                        "usbVendorId" to diagnostic.usbVendorId,
                        "usbProductId" to diagnostic.usbProductId
                    )
                )
            }
        })
        scannerSdk.startScanning { result ->
            if (result.data.isNotBlank()) {
                if (isDriverLicenseScanMode) {
                    driverLicenseSdkCallbackCount++
                    driverLicenseConnectionType = result.connectionType.name
                    // Only the first result of a scan logs sdkResultReceived, because the counter
                    // restarts at zero for each scan.
                    if (driverLicenseSdkCallbackCount == 1) {
                        val extra = hashMapOf<String, Any?>(
                            "resultLength" to result.data.length,
                            "connectionType" to result.connectionType.name
                        )
                        if (result.connectionType == ScannerConnectionType.USB_HID ||
                            result.connectionType == ScannerConnectionType.BLUETOOTH_HID
                        ) {
                            extra.putAll(hidTimingStats())
                        }
                        addDriverLicenseAuditLog(
                            action = "sdkResultReceived",
                            extra = extra
                        )
                    }
                    // A result that already carries all three markers is delivered at once, which
                    // also discards any parts buffered so far. Anything else waits in the buffer.
                    if (looksLikeCompleteDriverLicense(result.data)) {
                        deliverDriverLicenseScan(
                            value = result.data,
                            connectionType = result.connectionType.name
                        )
                    } else {
                        appendDriverLicenseScanPart(result.data)
                    }
                } else {
                    // Outside driver-license mode every non-blank result goes straight to onScan
                    // without buffering.
                    onScan(result.data)
                }
            }
        }
    }

    fun handleKeyEvent(event: KeyEvent): Boolean {
        if (isDriverLicenseScanMode && (event.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_MULTIPLE)) {
            driverLicenseKeyEventCount++
            val eventTime = event.eventTime.takeIf { it > 0L } ?: SystemClock.uptimeMillis()
            if (hidFirstEventUptimeMs == 0L) {
                hidFirstEventUptimeMs = eventTime
            }
            // Measures a gap only when a previous event exists and time did not go backwards. For
            // example, events at 1000, 1030 and 1100 ms give a maximum gap of 70 ms.
            if (hidLastEventUptimeMs > 0L && eventTime >= hidLastEventUptimeMs) {
                hidMaxInterKeyGapMs = maxOf(hidMaxInterKeyGapMs, eventTime - hidLastEventUptimeMs)
            }
            hidLastEventUptimeMs = eventTime
            // The first key event is logged once per scan; resetting the counters rearms this.
            if (!didLogFirstKeyEvent) {
                didLogFirstKeyEvent = true
                addDriverLicenseAuditLog("managerReceivedKeyEvent")
            }
            if (event.action == KeyEvent.ACTION_MULTIPLE) {
                driverLicenseActionMultipleCount++
            }
        }
        // Forwards every event to the SDK and returns its handled flag so the caller can consume
        // the key.
        val handled = scannerSdk.handleKeyEvent(event)
        if (isDriverLicenseScanMode && handled && (event.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_MULTIPLE)) {
            driverLicenseHandledKeyEventCount++
        }
        return handled
    }

    fun startDriverLicenseScanMode() {
        // Posting to the main handler keeps this in order with pending append and flush runnables.
        // Old state is cleared before the mode flag turns on, so no leftover parts leak into the
        // new scan.
        mainHandler.post {
            driverLicenseFinalizeRunnable?.let { mainHandler.removeCallbacks(it) }
            driverLicenseFinalizeRunnable = null
            driverLicenseBuffer.setLength(0)
            resetDriverLicenseCounters()
            isDriverLicenseScanMode = true
            scannerSdk.setMultilineScanMode(true)
            addDriverLicenseAuditLog("scanModeStarted")
        }
    }

    fun stopDriverLicenseScanMode() {
        // Mirrors the start steps. Any buffered parts are dropped rather than delivered.
        mainHandler.post {
            driverLicenseFinalizeRunnable?.let { mainHandler.removeCallbacks(it) }
            driverLicenseFinalizeRunnable = null
            driverLicenseBuffer.setLength(0)
            isDriverLicenseScanMode = false
            scannerSdk.setMultilineScanMode(false)
            resetDriverLicenseCounters()
        }
    }

    private fun appendDriverLicenseScanPart(part: String) {
        // If the mode was turned off before this post ran, the part is passed through raw instead
        // of buffered.
        mainHandler.post {
            if (!isDriverLicenseScanMode) {
                onScan(part)
                return@post
            }

            driverLicenseFinalizeRunnable?.let { mainHandler.removeCallbacks(it) }
            if (driverLicenseBuffer.isNotEmpty()) {
                driverLicenseBuffer.append('\n')
            }
            // Strips only leading and trailing CR and LF; the joining newline is added above.
            val normalizedPart = part.trim('\r', '\n')
            driverLicenseBuffer.append(normalizedPart)
            driverLicenseBufferedPartCount++
            driverLicenseBufferedCharCount += normalizedPart.length
            // Each part restarts the idle timer. Parts at 0 and 200 ms flush at 700 ms.
            val runnable = Runnable { flushDriverLicenseScan() }
            driverLicenseFinalizeRunnable = runnable
            mainHandler.postDelayed(runnable, DRIVER_LICENSE_IDLE_TIMEOUT_MS)
        }
    }

    private fun flushDriverLicenseScan() {
        driverLicenseFinalizeRunnable = null
        // The flush does nothing if the mode has ended or a delivery has already emptied the
        // buffer.
        if (!isDriverLicenseScanMode || driverLicenseBuffer.isEmpty()) {
            return
        }

        val scanValue = driverLicenseBuffer.toString()
        driverLicenseBuffer.setLength(0)
        deliverDriverLicenseScan(
            value = scanValue,
            connectionType = driverLicenseConnectionType
        )
    }

    /**
     * Runs directly from the SDK callback for complete results and on the main handler for timed
     * flushes. It cancels any pending flush so the same scan is not delivered twice.
     */
    private fun deliverDriverLicenseScan(value: String, connectionType: String) {
        driverLicenseFinalizeRunnable?.let { mainHandler.removeCallbacks(it) }
        driverLicenseFinalizeRunnable = null
        driverLicenseBuffer.setLength(0)
        val normalizedValue = normalizeDriverLicensePayload(value)
        val extra = hashMapOf<String, Any?>(
            "resultLength" to normalizedValue.length,
            "hasANSI" to normalizedValue.contains("ANSI"),
            "hasDAQ" to normalizedValue.contains("DAQ"),
            "hasDBB" to normalizedValue.contains("DBB"),
            "sdkCallbackCount" to driverLicenseSdkCallbackCount,
            "bufferedPartCount" to driverLicenseBufferedPartCount,
            "connectionType" to connectionType
        )
        if (connectionType == "USB_HID" || connectionType == "BLUETOOTH_HID") {
            extra.putAll(hidTimingStats())
        }
        addDriverLicenseAuditLog(
            action = "scanComplete",
            extra = extra
        )
        // A blank payload is logged but not delivered, and its counters are kept. The finally
        // block resets the counters even if onScan throws.
        if (normalizedValue.isNotBlank()) {
            try {
                onScan(normalizedValue)
            } finally {
                resetDriverLicenseCounters()
            }
        }
    }

    private fun looksLikeCompleteDriverLicense(value: String): Boolean {
        return value.contains("ANSI") && value.contains("DAQ") && value.contains("DBB")
    }

    /**
     * CRLF is replaced before a lone CR so that each line ending becomes one newline, not two. The
     * literal two-character text backslash-n is converted as well. For example,
     * "ANSI<CR>DAQ1\r\nDCS2" becomes "ANSI\nDAQ1\nDCS2".
     */
    private fun normalizeDriverLicensePayload(value: String): String {
        var normalized = value
            .replace("<LF>", "\n")
            .replace("<CR>", "\n")
            .replace("<FS>", "\n")
            .replace("\r\n", "\n")
            .replace('\r', '\n')
            .replace("\\n", "\n")

        // The lambda reads the string before replacement, so match indexes line up with it. A
        // newline is inserted before each field code that does not already start a line:
        // "DAQ123DCSSMITH" becomes "DAQ123\nDCSSMITH".
        normalized = AAMVA_FIELD_BOUNDARY.replace(normalized) { match ->
            if (match.range.first == 0 || normalized.getOrNull(match.range.first - 1) == '\n') {
                match.value
            } else {
                "\n${match.value}"
            }
        }

        return normalized
    }

    fun refresh() {
        scannerSdk.refresh()
    }

    /**
     * Unlike start and stop, this clears state synchronously and then stops scanning and
     * disconnects the SDK.
     */
    fun release() {
        driverLicenseFinalizeRunnable?.let { mainHandler.removeCallbacks(it) }
        driverLicenseFinalizeRunnable = null
        driverLicenseBuffer.setLength(0)
        isDriverLicenseScanMode = false
        scannerSdk.setMultilineScanMode(false)
        resetDriverLicenseCounters()
        scannerSdk.stopScanning()
        scannerSdk.disconnect()
    }

    private fun hidTimingStats(): HashMap<String, Any?> {
        // Returns an empty map until at least one key event has been timed.
        if (hidFirstEventUptimeMs == 0L || hidLastEventUptimeMs == 0L) return hashMapOf()
        // With the first event at 1000, the last at 1100 and now at 1400, duration is 100 ms and
        // time after the last key is 300 ms.
        val now = SystemClock.uptimeMillis()
        return hashMapOf(
            "hidKeyEventCount" to driverLicenseKeyEventCount,
            "hidInputDurationMs" to (hidLastEventUptimeMs - hidFirstEventUptimeMs).coerceAtLeast(0L),
            "hidAfterLastKeyMs" to (now - hidLastEventUptimeMs).coerceAtLeast(0L),
            "hidMaxInterKeyGapMs" to hidMaxInterKeyGapMs
        )
    }

    private fun resetDriverLicenseCounters() {
        driverLicenseKeyEventCount = 0
        driverLicenseHandledKeyEventCount = 0
        driverLicenseBufferedPartCount = 0
        driverLicenseBufferedCharCount = 0
        driverLicenseSdkCallbackCount = 0
        driverLicenseActionMultipleCount = 0
        driverLicenseConnectionType = "UNKNOWN"
        hidFirstEventUptimeMs = 0L
        hidLastEventUptimeMs = 0L
        hidMaxInterKeyGapMs = 0L
        didLogFirstKeyEvent = false
    }

    /**
     * Merges the per-scan counters with extra; keys in extra overwrite counters of the same name.
     */
    private fun driverLicenseStats(extra: HashMap<String, Any?> = hashMapOf()): HashMap<String, Any?> {
        return hashMapOf<String, Any?>(
            "keyEventCount" to driverLicenseKeyEventCount,
            "handledKeyEventCount" to driverLicenseHandledKeyEventCount,
            "bufferedPartCount" to driverLicenseBufferedPartCount,
            "bufferedCharCount" to driverLicenseBufferedCharCount,
            "sdkCallbackCount" to driverLicenseSdkCallbackCount,
            "actionMultipleCount" to driverLicenseActionMultipleCount
        ).apply {
            putAll(extra)
        }
    }

    /**
     * Every entry is tagged with source, and an extra key named source would replace that tag.
     */
    private fun addDriverLicenseAuditLog(action: String, extra: HashMap<String, Any?> = hashMapOf()) {
        MPDeviceLogManager.createAuditLogsForDriverLicenseScan(
            actionType = action,
            extraFields = hashMapOf<String, Any?>(
                "source" to "genericHardwareSdk"
            ).apply {
                putAll(extra)
            }
        )
    }

    private companion object {
        const val SCAN_TIMEOUT_MS = 100L
        /**
         * Time without a new part after which the buffered driver-license scan is delivered.
         */
        const val DRIVER_LICENSE_IDLE_TIMEOUT_MS = 500L
        /**
         * Three-letter AAMVA element codes; normalization starts a new line at each one.
         */
        val AAMVA_FIELD_BOUNDARY = Regex("DAQ|DAA|DAC|DTC|DAB|DCS|DAD|DBA|DBD|DBB|DBC|DAG|DAI|DAJ|DAK|DCG|DDF|DDE|DDG|DCF|DCK|DCU|DCZ")
    }
}
