/*
 * Connects to a paired Bluetooth Classic device over an RFCOMM serial-port socket and turns the
 * text it sends into scan results. connect marks a connection as wanted, and refresh picks bonded
 * devices by configured address or name pattern; a background thread then tries them in name order
 * until one socket connects. Once connected and a callback is set, a reader thread decodes the
 * stream as UTF-8 and feeds chunks to the framer, whose complete frames become ScanResult objects
 * sent to both the callback and the listener. Three atomic flags coordinate these threads, and a
 * failed read closes the socket and schedules a delayed refresh.
 */
package com.mirefen.hardware.scanner.adapter

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.mirefen.hardware.scanner.IScannerAdapter
import com.mirefen.hardware.scanner.ScannerEventListener
import com.mirefen.hardware.scanner.models.ScanResult
import com.mirefen.hardware.scanner.models.ScannerConfig
import com.mirefen.hardware.scanner.models.ScannerConnectionType
import com.mirefen.hardware.scanner.models.ScannerDevice
import com.mirefen.hardware.scanner.models.ScannerError
import com.mirefen.hardware.scanner.models.ScannerErrorCode
import com.mirefen.hardware.scanner.utils.LogUtils
import com.mirefen.hardware.scanner.utils.ScannerDataFramer
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Lint's permission check is silenced; the paths from refresh check BLUETOOTH_CONNECT at runtime
 * before bonded devices are read.
 */
@Suppress("MissingPermission")
internal class BluetoothSppScannerAdapter(
    private val config: ScannerConfig
) : IScannerAdapter {

    /**
     * Set by connect and cleared by disconnect. The connect loop, read loop and reconnect thread
     * all recheck it, so clearing it stops further attempts.
     */
    private val connectRequested = AtomicBoolean(false)
    /**
     * Keeps refresh from starting a second connect thread; it stays true until connectToCandidates
     * finishes or no candidate is found.
     */
    private val connecting = AtomicBoolean(false)
    /**
     * True while a read loop should run; getAndSet in startReaderIfNeeded allows only one reader
     * at a time.
     */
    private val reading = AtomicBoolean(false)
    /**
     * A null, blank or uncompilable pattern gives null, which means no name filtering; for example
     * "[" fails to compile and is dropped.
     */
    private val namePattern = config
        .bluetoothDeviceNameRegex
        ?.takeIf { it.isNotBlank() }
        ?.let { regexPattern -> runCatching { Regex(regexPattern) }.getOrNull() }
    private var appContext: Context? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Assigned before connect() blocks, so closeSocket on another thread can close an attempt in
     * progress.
     */
    private var socket: BluetoothSocket? = null
    private var connectionThread: Thread? = null
    private var readThread: Thread? = null
    private var listener: ScannerEventListener? = null
    private var callback: ((ScanResult) -> Unit)? = null
    /**
     * Non-null only after a socket connects; dispatchScan drops frames while it is null.
     */
    private var connectedDevice: ScannerDevice? = null
    /**
     * Frames the framer completes are delivered to dispatchScan.
     */
    private val framer = ScannerDataFramer(
        timeoutMs = config.scanTimeoutMs,
        validationRegex = config.validationRegex,
        onFrame = ::dispatchScan
    )

    /**
     * Must run before connect: without a context hasConnectPermission is false and refresh only
     * reports a missing permission. Returns false when the system has no Bluetooth adapter.
     */
    override fun initialize(context: Context): Boolean {
        appContext = context.applicationContext
        bluetoothAdapter = (appContext?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        val initialized = bluetoothAdapter != null
        log("Initialized=$initialized")
        return initialized
    }

    /**
     * The result only says an adapter exists; the connection itself is made asynchronously and
     * reported through the listener.
     */
    override fun connect(listener: ScannerEventListener): Boolean {
        this.listener = listener
        connectRequested.set(true)
        refresh()
        return bluetoothAdapter != null
    }

    /**
     * When not yet connected, refresh starts connecting, and the connect thread starts the reader
     * afterwards because the callback is now set.
     */
    override fun startScanning(callback: (ScanResult) -> Unit) {
        this.callback = callback
        if (socket?.isConnected == true) {
            startReaderIfNeeded()
        } else {
            refresh()
        }
    }

    /**
     * Leaves connectRequested set, so a later startScanning or refresh connects again.
     */
    override fun stopScanning() {
        callback = null
        stopReader()
        closeSocket(notifyDisconnected = true)
        framer.clear()
    }

    /**
     * The flag is cleared first so running threads see it. Closing the socket ends a pending
     * connect, and the check after connect() rejects a socket that connects anyway.
     */
    override fun disconnect() {
        connectRequested.set(false)
        stopReader()
        closeSocket(notifyDisconnected = true)
        connectionThread?.interrupt()
        connectionThread = null
        callback = null
        listener = null
        framer.clear()
    }

    override fun setMultilineScanMode(enabled: Boolean) {
        framer.setMultilineScanMode(enabled)
    }

    /**
     * Returns true when already connected or when an attempt is running or started. It returns
     * false when no connection is wanted, the permission is missing or no candidate matches.
     */
    override fun refresh(): Boolean {
        if (!connectRequested.get()) return false
        if (!hasConnectPermission()) {
            notifyPermissionRequired()
            return false
        }
        if (socket?.isConnected == true) {
            startReaderIfNeeded()
            return true
        }
        // A previous value of true means another thread is connecting, so this call reports
        // success without starting a new attempt.
        if (connecting.getAndSet(true)) return true

        val candidates = findCandidates()
        if (candidates.isEmpty()) {
            connecting.set(false)
            log("No paired Bluetooth SPP scanner candidate found")
            return false
        }

        connectionThread = Thread({ connectToCandidates(candidates) }, BLUETOOTH_CONNECT_THREAD_NAME).apply {
            isDaemon = true
            start()
        }
        return true
    }

    override val connectedDevices: List<ScannerDevice> get() =
        listOfNotNull(connectedDevice)

    /**
     * Below Android 12 this is empty once initialize has run.
     */
    override val missingPermissions: List<String> get() {
        return if (hasConnectPermission()) emptyList() else listOf(Manifest.permission.BLUETOOTH_CONNECT)
    }

    /**
     * For candidates A and B, if A throws, its socket is closed and logged, then B is tried; if B
     * connects, its reader starts and the method returns. CONNECTION_FAILED is reported only when
     * every candidate fails and the loop was not stopped by disconnect.
     */
    private fun connectToCandidates(candidates: List<BluetoothDevice>) {
        try {
            for (device in candidates) {
                if (!connectRequested.get()) return
                val scannerDevice = device.toScannerDevice()
                listener?.onScannerAppeared(scannerDevice)

                val socketResult = runCatching {
                    val rfcommSocket = device.createRfcommSocketToServiceRecord(resolveSppUuid(device))
                    socket = rfcommSocket
                    rfcommSocket.connect()
                    // Throws when disconnect ran while connect() was blocking, so the code below
                    // closes the socket instead of keeping it.
                    check(connectRequested.get()) { "Bluetooth scanner connection no longer requested" }
                    rfcommSocket
                }

                val connectedSocket = socketResult.getOrNull()
                if (connectedSocket?.isConnected == true) {
                    connectedDevice = scannerDevice
                    listener?.onScannerConnected(scannerDevice)
                    log("Bluetooth SPP scanner connected: ${scannerDevice.name}")
                    startReaderIfNeeded()
                    return
                }

                runCatching { socket?.close() }
                socket = null
                socketResult.exceptionOrNull()?.let { throwable ->
                    log("SPP connection failed for ${scannerDevice.name}: ${throwable.message}")
                }
            }

            notifyError(
                code = ScannerErrorCode.CONNECTION_FAILED,
                message = "Unable to connect to a paired Bluetooth SPP scanner"
            )
        } finally {
            // Runs on every return too, so a later refresh may start a new attempt.
            connecting.set(false)
        }
    }

    /**
     * A configured address, trimmed and compared case-insensitively, takes precedence, and the
     * name pattern is then ignored. Sorting by name fixes the order in which devices are tried,
     * and errors reading a name or address count as empty or as a non-match.
     */
    private fun findCandidates(): List<BluetoothDevice> {
        val adapter = bluetoothAdapter ?: return emptyList()
        if (!hasConnectPermission()) return emptyList()

        val bondedDevices: Set<BluetoothDevice> = runCatching {
            adapter.bondedDevices ?: emptySet()
        }.getOrDefault(emptySet())
        val requiredAddress = config.bluetoothDeviceAddress?.trim()?.takeIf { it.isNotEmpty() }

        return bondedDevices
            .asSequence()
            .filter { requiredAddress == null || runCatching {
                it.address.equals(requiredAddress, ignoreCase = true)
            }.getOrDefault(false) }
            .filter { requiredAddress != null || namePattern == null ||
                namePattern.containsMatchIn(runCatching { it.name ?: "" }.getOrDefault(""))
            }
            .sortedBy { runCatching { it.name ?: "" }.getOrDefault("") }
            .toList()
    }

    /**
     * Falls back to the fixed UUID below when the configured string is null or malformed.
     */
    private fun resolveSppUuid(device: BluetoothDevice): UUID {
        val configured = runCatching { UUID.fromString(config.bluetoothSppUuid) }
            .getOrDefault(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        val discoveredUuids = runCatching { device.uuids?.map { it.uuid } ?: emptyList() }
            .getOrDefault(emptyList())
        return discoveredUuids.firstOrNull { it == configured } ?: configured
    }

    /**
     * Does nothing without a connected socket or a callback, or when a reader is already running.
     */
    private fun startReaderIfNeeded() {
        val activeSocket = socket ?: return
        if (!activeSocket.isConnected || callback == null || reading.getAndSet(true)) return

        val inputStreamResult = runCatching { activeSocket.inputStream }
        // The flag is reset before failure handling so that a later reconnect can start a reader.
        val inputStream = inputStreamResult.getOrElse { throwable ->
            reading.set(false)
            handleConnectionFailure(throwable)
            return
        }

        readThread = Thread({ readLoop(inputStream) }, BLUETOOTH_READER_THREAD_NAME).apply {
            isDaemon = true
            start()
        }
    }

    /**
     * Chunks are not aligned with scans; the framer assembles them. InputStreamReader keeps
     * multibyte characters that are split across reads intact.
     */
    private fun readLoop(inputStream: InputStream) {
        val buffer = CharArray(READ_BUFFER_SIZE)
        val reader = InputStreamReader(inputStream, StandardCharsets.UTF_8)

        try {
            while (reading.get() && connectRequested.get()) {
                // Counts chars, not bytes, filled into the 4096-char buffer.
                val bytesRead = reader.read(buffer)
                // End of stream means the remote side closed, so it goes through the same failure
                // path as an I/O error.
                if (bytesRead < 0) throw IllegalStateException("Bluetooth scanner stream closed")
                if (bytesRead > 0) {
                    val chunk = String(buffer, 0, bytesRead)
                    framer.append(chunk)
                }
            }
        } catch (throwable: Throwable) {
            // After stopReader or disconnect clear the flags, the exception raised by closing the
            // socket is expected and not reported.
            if (reading.get() && connectRequested.get()) {
                handleConnectionFailure(throwable)
            }
        } finally {
            reading.set(false)
        }
    }

    /**
     * The device is captured before closeSocket clears it. Then the error is reported, the reader
     * stops, the socket closes with a disconnect event and a reconnect is scheduled.
     */
    private fun handleConnectionFailure(throwable: Throwable) {
        val device = connectedDevice
        notifyError(
            code = ScannerErrorCode.READ_FAILED,
            message = "Bluetooth SPP scanner connection was lost",
            device = device,
            throwable = throwable
        )
        stopReader()
        closeSocket(notifyDisconnected = true)
        scheduleReconnect()
    }

    private fun scheduleReconnect() {
        if (!connectRequested.get()) return
        // The thread is not kept anywhere, so disconnect cannot interrupt it; it rechecks the flag
        // after sleeping.
        Thread({
            try {
                // The delay is at least 250 ms: a configured 0 becomes 250, while 1000 stays 1000.
                Thread.sleep(config.reconnectDelayMs.coerceAtLeast(MIN_RECONNECT_DELAY_MS))
            } catch (_: InterruptedException) {
                return@Thread
            }
            if (connectRequested.get()) {
                refresh()
            }
        }, BLUETOOTH_RECONNECT_THREAD_NAME).apply {
            isDaemon = true
            start()
        }
    }

    private fun stopReader() {
        reading.set(false)
        readThread?.interrupt()
        readThread = null
    }

    /**
     * A disconnect event is sent only when a device had connected, and close errors are ignored.
     */
    private fun closeSocket(notifyDisconnected: Boolean) {
        val device = connectedDevice
        runCatching { socket?.close() }
        socket = null
        connectedDevice = null
        if (notifyDisconnected && device != null) {
            listener?.onScannerDisconnected(device)
        }
    }

    /**
     * The result goes to the scan callback and then to the listener.
     */
    private fun dispatchScan(value: String) {
        val device = connectedDevice ?: return
        val result = ScanResult(
            data = value,
            type1 = device.legacyId,
            type = BLUETOOTH_SPP_SCANNER_TYPE,
            connectionType = ScannerConnectionType.BLUETOOTH_SPP,
            device = device
        )
        callback?.invoke(result)
        listener?.onBarcodeScanned(result)
        log("Bluetooth SPP scan: $value")
    }

    /**
     * Below Android 12 no runtime permission is needed, so this is true once a context is set.
     */
    private fun hasConnectPermission(): Boolean {
        val context = appContext ?: return false
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) ==
            PackageManager.PERMISSION_GRANTED
    }

    /**
     * Below Android 12 nothing is reported, because refresh can only fail the permission check
     * when initialize has not run.
     */
    private fun notifyPermissionRequired() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        notifyError(
            code = ScannerErrorCode.PERMISSION_REQUIRED,
            message = "BLUETOOTH_CONNECT permission is required for Bluetooth SPP scanners"
        )
    }

    private fun notifyError(
        code: ScannerErrorCode,
        message: String,
        device: ScannerDevice? = null,
        throwable: Throwable? = null
    ) {
        listener?.onScannerError(
            ScannerError(
                code = code,
                message = message,
                connectionType = ScannerConnectionType.BLUETOOTH_SPP,
                device = device,
                throwable = throwable
            )
        )
        log("$message: ${throwable?.message ?: ""}")
    }

    /**
     * A name that cannot be read or is blank gets a default label. The id prefers the address, so
     * with no address and the name "X" it becomes "bt:X".
     */
    private fun BluetoothDevice.toScannerDevice(): ScannerDevice {
        val deviceName = runCatching { name }.getOrNull().orEmpty().ifBlank { "Bluetooth SPP Scanner" }
        val deviceAddress = runCatching { address }.getOrNull()
        return ScannerDevice(
            id = "bt:${deviceAddress ?: deviceName}",
            name = deviceName,
            connectionType = ScannerConnectionType.BLUETOOTH_SPP,
            address = deviceAddress
        )
    }

    private fun log(message: String) {
        if (config.enableLogging) LogUtils.showLogs(TAG, message)
    }

    private companion object {
        const val TAG = "BluetoothSppScanner"
        const val BLUETOOTH_SPP_SCANNER_TYPE = 3
        const val READ_BUFFER_SIZE = 4096
        const val MIN_RECONNECT_DELAY_MS = 250L
        const val BLUETOOTH_READER_THREAD_NAME = "MirefenBtScannerReader"
        const val BLUETOOTH_RECONNECT_THREAD_NAME = "MirefenBtScannerReconnect"
        const val BLUETOOTH_CONNECT_THREAD_NAME = "MirefenBtScannerConnect"
    }
}
