/*
 * Connects to a USB serial barcode scanner through Android's USB host API and turns its bytes into
 * scan results. refresh picks the first attached device that passes the vendor/product filter and
 * interface checks, then either opens it or asks for USB permission. The permission broadcast
 * leads back to openDevice. openDevice claims the data interface, sends the CDC line settings and
 * starts a daemon reader thread that feeds decoded text to the framer, whose frames reach the
 * callback and listener. Attach and detach broadcasts, read failures and a delayed reconnect
 * thread all go back through refresh, which does nothing once active is false.
 */
package com.mirefen.hardware.scanner.adapter

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Parcelable
import androidx.core.content.ContextCompat
import com.mirefen.hardware.scanner.IScannerAdapter
import com.mirefen.hardware.scanner.ScannerEventListener
import com.mirefen.hardware.scanner.models.ScanResult
import com.mirefen.hardware.scanner.models.ScannerConfig
import com.mirefen.hardware.scanner.models.ScannerConnectionType
import com.mirefen.hardware.scanner.models.ScannerDevice
import com.mirefen.hardware.scanner.models.ScannerDiagnostic
import com.mirefen.hardware.scanner.models.ScannerError
import com.mirefen.hardware.scanner.models.ScannerErrorCode
import com.mirefen.hardware.scanner.utils.LogUtils
import com.mirefen.hardware.scanner.utils.ScannerDataFramer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max

/** USB CDC-ACM / generic bulk scanner adapter with Android USB permission flow. */
class UsbSerialScannerAdapter(
    private val config: ScannerConfig
) : IScannerAdapter {

    /**
     * Splits the raw text from each bulk read into whole scans; every completed frame arrives on
     * handleUsbFrame, which runs on whichever thread called append, normally the reader thread.
     */
    private val framer = ScannerDataFramer(
        timeoutMs = config.scanTimeoutMs,
        validationRegex = config.validationRegex,
        onFrame = ::handleUsbFrame
    )
    /**
     * True while a reader thread owns the connection; startReaderIfNeeded sets it with getAndSet,
     * so a second call while it is true starts no second thread.
     */
    private val reading = AtomicBoolean(false)
    /**
     * Bumped by stopReader under its own monitor. A reader thread remembers the value it started
     * with and stops looping, and stops touching reading, once the value has moved on.
     */
    private val readerGeneration = AtomicInteger(0)
    /**
     * Set by connect and cleared by disconnect; refresh and the reconnect thread check it, so
     * nothing reopens the device after disconnect.
     */
    private val active = AtomicBoolean(false)
    /**
     * Volatile because the reader thread and the framer's frame handler read it while
     * setMultilineScanMode writes it from the caller's thread.
     */
    @Volatile private var multilineMode: Boolean = false
    /**
     * Guards the three diagnostic counters below, which the reader thread updates per packet and
     * other threads reset or copy into a snapshot.
     */
    private val diagnosticLock = Any()
    private var appContext: Context? = null
    private var listener: ScannerEventListener? = null
    private var callback: ((ScanResult) -> Unit)? = null
    private var usbManager: UsbManager? = null
    private var scannerDevice: ScannerDevice? = null
    private var connectedUsbDevice: UsbDevice? = null
    private var connection: UsbDeviceConnection? = null
    private var claimedInterface: UsbInterface? = null
    private var readEndpoint: UsbEndpoint? = null
    private var readThread: Thread? = null
    private var receiverRegistered: Boolean = false

    /**
     * Packet count, byte total and largest packet since the last frame or mode change;
     * handleUsbFrame and setMultilineScanMode set all three back to zero.
     */
    private var diagnosticReadCount: Int = 0
    private var diagnosticTotalBytes: Long = 0L
    private var diagnosticMaxPacketBytes: Int = 0

    /**
     * Derived from the package name, so "com.example.app" yields
     * "com.example.app.mirefen.scanner.USB_PERMISSION". The request and the receiver must compute
     * the same value.
     */
    private val permissionAction: String
        get() {
            val packageName = appContext?.packageName ?: PACKAGE_FALLBACK
            return "$packageName.mirefen.scanner.USB_PERMISSION"
        }

    /**
     * Keeps the application context rather than the caller's context so that the receivers
     * registered later stay valid for the adapter's lifetime. Returns false when no UsbManager
     * service is available, and every later step that needs the manager then returns early.
     */
    override fun initialize(context: Context): Boolean {
        appContext = context.applicationContext
        usbManager = appContext?.getSystemService(Context.USB_SERVICE) as? UsbManager
        val ready = usbManager != null
        log("Initialized=$ready")
        return ready
    }

    /**
     * The result only says whether a UsbManager exists, not whether a scanner was found or opened;
     * connection progress arrives later through the listener.
     */
    override fun connect(listener: ScannerEventListener): Boolean {
        this.listener = listener
        active.set(true)
        registerReceiverIfNeeded()
        refresh()
        return usbManager != null
    }

    /**
     * With no open connection, refresh is used to find and open the device; openDevice then starts
     * the reader because the callback is already stored by this point.
     */
    override fun startScanning(callback: (ScanResult) -> Unit) {
        this.callback = callback
        if (connection != null) {
            startReaderIfNeeded()
        } else {
            refresh()
        }
    }

    /**
     * Also closes the USB connection and reports a disconnect, so a later startScanning has to
     * reopen the device through refresh.
     */
    override fun stopScanning() {
        callback = null
        stopReader()
        closeConnection(notifyDisconnect = true)
        framer.clear()
    }

    /**
     * active is cleared first so that a pending reconnect thread or a broadcast arriving during
     * teardown finds the adapter inactive and does not reopen the device.
     */
    override fun disconnect() {
        active.set(false)
        stopReader()
        closeConnection(notifyDisconnect = true)
        unregisterReceiverIfNeeded()
        callback = null
        listener = null
        framer.clear()
    }

    /**
     * The framer is updated before the flag, and the counters are reset, so diagnostics after a
     * mode switch count only packets read under the new mode.
     */
    override fun setMultilineScanMode(enabled: Boolean) {
        framer.setMultilineScanMode(enabled)
        multilineMode = enabled
        synchronized(diagnosticLock) {
            resetDiagnosticCountsLocked()
        }
        if (enabled) {
            reportDiagnostic(event = "usbModeChanged")
        }
    }

    /**
     * Returns true when a device is already open or a candidate was found, even if opening or the
     * permission request fails afterwards; those failures are reported through notifyError
     * instead.
     */
    override fun refresh(): Boolean {
        if (!active.get()) return false
        val manager = usbManager ?: return false
        if (connectedUsbDevice != null && connection != null) {
            startReaderIfNeeded()
            return true
        }
        // The vendor/product filter is applied before the interface check, and among the devices
        // that pass both the first one in the manager's device list is used.
        val candidate = manager.deviceList.values.asSequence()
            .filter(::matchesConfiguredDevice)
            .firstOrNull { it.isSupportedSerialDevice() } ?: return false

        val connectingDevice = candidate.toScannerDevice()
        listener?.onScannerAppeared(connectingDevice)
        // onScannerAppeared has already fired at this point, so a listener may see a device appear
        // and then get a permission or connection error for it.
        if (manager.hasPermission(candidate)) {
            openDevice(candidate)
        } else {
            requestUsbPermission(candidate)
        }
        return true
    }

    override val connectedDevices: List<ScannerDevice> get() =
        listOfNotNull(scannerDevice)

    /**
     * Registers both receivers together, guarded by one flag. The permission receiver listens for
     * the package-specific action computed by permissionAction and is not exported. The
     * attach/detach receiver is registered as exported.
     */
    private fun registerReceiverIfNeeded() {
        val context = appContext ?: return
        if (receiverRegistered) return
        val permissionFilter = IntentFilter(permissionAction)
        ContextCompat.registerReceiver(
            context,
            permissionReceiver,
            permissionFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        val usbDeviceFilter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        ContextCompat.registerReceiver(
            context,
            usbDeviceReceiver,
            usbDeviceFilter,
            ContextCompat.RECEIVER_EXPORTED
        )
        receiverRegistered = true
    }

    /**
     * Each unregister is wrapped on its own so a failure on the first receiver still lets the
     * second be removed and the flag be cleared.
     */
    private fun unregisterReceiverIfNeeded() {
        val context = appContext ?: return
        if (!receiverRegistered) return
        runCatching { context.unregisterReceiver(permissionReceiver) }
        runCatching { context.unregisterReceiver(usbDeviceReceiver) }
        receiverRegistered = false
    }

    /**
     * The intent is limited to this package so that only this app's permissionReceiver gets the
     * result.
     */
    private fun requestUsbPermission(device: UsbDevice) {
        val context = appContext ?: return
        val manager = usbManager ?: return
        val intent = Intent(permissionAction).setPackage(context.packageName)
        // From Android S a PendingIntent needs explicit mutability; it is mutable here because the
        // system adds the device and the granted flag as extras to this intent when it delivers
        // the result.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // The device id is the request code, so each device gets a distinct PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes one that already exists for the same device.
        val permissionIntent = PendingIntent.getBroadcast(context, device.deviceId, intent, flags)
        runCatching {
            manager.requestPermission(device, permissionIntent)
            log("USB permission requested for ${device.deviceName}")
        }.onFailure { error ->
            notifyError(
                code = ScannerErrorCode.PERMISSION_REQUIRED,
                message = "Unable to request USB permission for scanner",
                device = device.toScannerDevice(),
                error = error
            )
        }
    }

    /**
     * A broadcast without a device extra is ignored. A missing granted extra counts as denied.
     */
    private fun handlePermissionResult(intent: Intent) {
        val device = intent.usbDeviceExtra() ?: return
        if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
            notifyError(
                code = ScannerErrorCode.PERMISSION_REQUIRED,
                message = "USB scanner permission was denied",
                device = device.toScannerDevice()
            )
            return
        }
        openDevice(device)
    }

    /**
     * Any failure before the fields are assigned leaves the adapter with no connection, because
     * the earlier connection has already been closed and cleared.
     */
    private fun openDevice(device: UsbDevice) {
        // Opening the device that is already open only makes sure the reader runs, so repeated
        // permission results or refresh calls do not drop the connection.
        if (connectedUsbDevice?.deviceId == device.deviceId && connection != null) {
            startReaderIfNeeded()
            return
        }
        // Closes any connection to a different device first, with the usual disconnect event,
        // since the adapter holds at most one connection.
        closeConnection(notifyDisconnect = true)

        val manager = usbManager ?: return
        val interfaces = device.findSerialInterfaces()
        val dataInterface = interfaces.dataInterface
        val bulkIn = dataInterface?.findBulkInEndpoint()
        if (dataInterface == null || bulkIn == null) {
            notifyError(
                code = ScannerErrorCode.UNSUPPORTED_DEVICE,
                message = "USB device does not expose a readable CDC serial endpoint",
                device = device.toScannerDevice()
            )
            return
        }

        val openedConnection = manager.openDevice(device)
        if (openedConnection == null) {
            notifyError(
                code = ScannerErrorCode.CONNECTION_FAILED,
                message = "Unable to open USB scanner",
                device = device.toScannerDevice()
            )
            return
        }

        // force=true asks Android to detach a kernel driver bound to the interface. When claiming
        // fails, the just-opened connection is closed here because it has not yet been stored in a
        // field where closeConnection would find it.
        if (!openedConnection.claimInterface(dataInterface, true)) {
            openedConnection.close()
            notifyError(
                code = ScannerErrorCode.CONNECTION_FAILED,
                message = "Unable to claim USB scanner serial interface",
                device = device.toScannerDevice()
            )
            return
        }

        // Devices with no communications-class interface, such as generic bulk devices, get the
        // control requests addressed to the data interface instead.
        configureCdcLine(openedConnection, interfaces.controlInterface ?: dataInterface)

        // These fields are set only after every check has passed; dispatchScan, reportDiagnostic
        // and closeConnection all read them.
        connectedUsbDevice = device
        connection = openedConnection
        claimedInterface = dataInterface
        readEndpoint = bulkIn
        scannerDevice = device.toScannerDevice()

        listener?.onScannerConnected(scannerDevice!!)
        log("USB serial scanner connected: ${scannerDevice?.name}")
        if (multilineMode) {
            reportDiagnostic(event = "usbReaderConnected")
        }
        startReaderIfNeeded()
    }

    /**
     * Builds the standard CDC line coding block: four bytes of baud rate, low byte first, then
     * stop bits, parity and data bits. For 9600 baud, 0x2580, the first four bytes are 0x80, 0x25,
     * 0x00, 0x00. Parity is clamped to 0..4 and data bits to 5..8, so a configured 9 data bits is
     * sent as 8.
     */
    private fun configureCdcLine(connection: UsbDeviceConnection, controlInterface: UsbInterface) {
        // Best-effort CDC-ACM line setup; reading is attempted even if it fails.
        val lineCoding = byteArrayOf(
            (config.usbSerialBaudRate and 0xFF).toByte(),
            (config.usbSerialBaudRate shr 8 and 0xFF).toByte(),
            (config.usbSerialBaudRate shr 16 and 0xFF).toByte(),
            (config.usbSerialBaudRate shr 24 and 0xFF).toByte(),
            stopBitsValue(config.usbSerialStopBits),
            config.usbSerialParity.coerceIn(0, 4).toByte(),
            config.usbSerialDataBits.coerceIn(5, 8).toByte()
        )
        // The return codes of both transfers are not checked. Only a thrown exception is logged,
        // and the connection stays open either way.
        runCatching {
            connection.controlTransfer(
                CDC_REQUEST_TYPE_OUT,
                CDC_SET_LINE_CODING,
                0,
                controlInterface.id,
                lineCoding,
                lineCoding.size,
                CONTROL_TRANSFER_TIMEOUT_MS
            )
            connection.controlTransfer(
                CDC_REQUEST_TYPE_OUT,
                CDC_SET_CONTROL_LINE_STATE,
                CDC_CONTROL_LINE_DTR_RTS,
                controlInterface.id,
                null,
                0,
                CONTROL_TRANSFER_TIMEOUT_MS
            )
        }.onFailure { error ->
            log("CDC line configuration failed but read will still be attempted: ${error.message}")
        }
    }

    /**
     * Does nothing without an open connection and endpoint. It also does nothing without a
     * callback, and in that case the short-circuit leaves reading untouched.
     */
    private fun startReaderIfNeeded() {
        val openedConnection = connection ?: return
        val endpoint = readEndpoint ?: return
        if (callback == null || reading.getAndSet(true)) return
        // Read after reading was set, so a stopReader call that comes in between makes the new
        // thread's loop check fail at once.
        val generation = readerGeneration.get()

        // The thread captures the connection and endpoint as locals, so it keeps using them even
        // after closeConnection clears the fields; stopping relies on the flag, the generation and
        // the closed connection.
        readThread = Thread({
            val buffer = ByteArray(READ_BUFFER_SIZE)
            while (reading.get() && readerGeneration.get() == generation) {
                // A zero or negative length, as returned when config.usbReadTimeoutMs passes with
                // no data, is skipped and the loop polls again. Only a thrown exception ends the
                // loop from inside.
                val length = try {
                    openedConnection.bulkTransfer(
                        endpoint,
                        buffer,
                        buffer.size,
                        config.usbReadTimeoutMs
                    )
                } catch (throwable: Throwable) {
                    // An exception that comes after stopReader, for example from closing the
                    // connection, is treated as a normal shutdown and not reported.
                    if (reading.get() && readerGeneration.get() == generation) {
                        notifyReadFailure(throwable)
                    }
                    break
                }
                if (length <= 0) continue
                // The first packet after a reset is detected under the lock, so a reset that
                // happens at the same time cannot make two packets both count as first.
                val shouldReportFirstPacket = synchronized(diagnosticLock) {
                    val isFirstPacket = diagnosticReadCount == 0
                    diagnosticReadCount += 1
                    diagnosticTotalBytes += length.toLong()
                    diagnosticMaxPacketBytes = max(diagnosticMaxPacketBytes, length)
                    isFirstPacket
                }
                if (shouldReportFirstPacket && multilineMode) {
                    reportDiagnostic(event = "usbFirstPacket", packetBytes = length)
                }
                // Each packet is decoded to text on its own before it goes to the framer, which
                // joins the pieces into frames.
                val value = String(buffer, 0, length, Charsets.UTF_8)
                framer.append(value)
            }
            // The reader clears reading only while its generation is still current, so an old
            // thread that exits late cannot clear the flag of a reader started after it.
            synchronized(readerGeneration) {
                if (readerGeneration.get() == generation) {
                    reading.set(false)
                }
            }
        }, USB_READER_THREAD_NAME).also {
            it.isDaemon = true
            it.start()
        }
    }

    /**
     * The flag and the generation change together under the same monitor that the exiting reader
     * takes. The interrupt does not cancel a blocking bulkTransfer; the thread notices the change
     * when the read returns or times out.
     */
    private fun stopReader() {
        synchronized(readerGeneration) {
            reading.set(false)
            readerGeneration.incrementAndGet()
        }
        readThread?.interrupt()
        readThread = null
    }

    /**
     * Detach events for other devices are ignored. Afterwards refresh looks for another matching
     * device that may still be attached.
     */
    private fun handleDetachedDevice(device: UsbDevice?) {
        if (device == null || connectedUsbDevice?.deviceId != device.deviceId) return
        val previous = scannerDevice ?: device.toScannerDevice()
        stopReader()
        // Closed without its own event because both events are sent just below, which avoids a
        // duplicate disconnect.
        closeConnection(notifyDisconnect = false)
        listener?.onScannerDisconnected(previous)
        listener?.onScannerDisappeared(previous)
        refresh()
    }

    /**
     * previous is read before the fields are cleared so the disconnect event can still name the
     * device. Release and close are each wrapped so a failing call cannot leave the fields set.
     */
    private fun closeConnection(notifyDisconnect: Boolean) {
        val previous = scannerDevice
        stopReader()
        val currentConnection = connection
        val currentInterface = claimedInterface
        if (currentConnection != null && currentInterface != null) {
            runCatching { currentConnection.releaseInterface(currentInterface) }
        }
        runCatching { currentConnection?.close() }
        connection = null
        claimedInterface = null
        readEndpoint = null
        connectedUsbDevice = null
        scannerDevice = null
        if (notifyDisconnect && previous != null) {
            listener?.onScannerDisconnected(previous)
        }
    }

    /**
     * Reports with the counts for this frame's packets before clearing them, so each frame's
     * diagnostic covers only its own reads.
     */
    internal fun handleUsbFrame(value: String) {
        if (multilineMode) {
            reportDiagnostic("usbFrameEmitted", frameLength = value.length)
        }
        synchronized(diagnosticLock) {
            resetDiagnosticCountsLocked()
        }
        dispatchScan(value)
    }

    /**
     * Callers must hold diagnosticLock.
     */
    private fun resetDiagnosticCountsLocked() {
        diagnosticReadCount = 0
        diagnosticTotalBytes = 0L
        diagnosticMaxPacketBytes = 0
    }

    /**
     * The snapshot is built under the lock so that the count, total and maximum come from the same
     * moment. Exceptions thrown by the listener are caught and do not reach the reader thread.
     */
    private fun reportDiagnostic(
        event: String,
        packetBytes: Int = 0,
        frameLength: Int = 0
    ) {
        val diagnostic = synchronized(diagnosticLock) {
            ScannerDiagnostic(
                event = event,
                connectionType = ScannerConnectionType.USB_SERIAL,
                sdkRevision = DIAGNOSTIC_REVISION,
                multilineMode = multilineMode,
                readCount = diagnosticReadCount,
                totalBytes = diagnosticTotalBytes,
                packetBytes = packetBytes,
                maxPacketBytes = diagnosticMaxPacketBytes,
                frameLength = frameLength,
                interfaceId = claimedInterface?.id,
                endpointAddress = readEndpoint?.address,
                endpointMaxPacketSize = readEndpoint?.maxPacketSize,
                usbVendorId = connectedUsbDevice?.vendorId,
                usbProductId = connectedUsbDevice?.productId
            )
        }
        runCatching { listener?.onScannerDiagnostic(diagnostic) }
    }

    /**
     * A frame that completes after the connection has closed is dropped because scannerDevice is
     * null by then. Otherwise the callback gets the result first, then the listener.
     */
    private fun dispatchScan(value: String) {
        val currentDevice = scannerDevice ?: return
        val result = ScanResult(
            data = value,
            type1 = currentDevice.legacyId,
            type = USB_SERIAL_SCANNER_TYPE,
            connectionType = ScannerConnectionType.USB_SERIAL,
            device = currentDevice
        )
        callback?.invoke(result)
        listener?.onBarcodeScanned(result)
        log("USB serial scan completed: length=${value.length}")
    }

    /**
     * stopReader and closeConnection run here on the reader thread itself, which is the thread
     * being stopped. This works because the loop exits right after this call.
     */
    private fun notifyReadFailure(throwable: Throwable) {
        val currentDevice = scannerDevice
        notifyError(
            code = ScannerErrorCode.READ_FAILED,
            message = "USB scanner read failed",
            device = currentDevice,
            error = throwable
        )
        stopReader()
        closeConnection(notifyDisconnect = true)
        scheduleReconnect()
    }

    /**
     * Does nothing once disconnect has cleared active. Otherwise a daemon thread waits and retries
     * refresh.
     */
    private fun scheduleReconnect() {
        if (!active.get()) return
        Thread({
            try {
                // A configured delay below the minimum is raised to it, so 0 becomes 250 ms. An
                // interrupt during the wait cancels the retry.
                Thread.sleep(config.reconnectDelayMs.coerceAtLeast(MIN_RECONNECT_DELAY_MS))
            } catch (e: InterruptedException) {
                return@Thread
            }
            if (active.get()) {
                refresh()
            }
        }, USB_RECONNECT_THREAD_NAME).also {
            it.isDaemon = true
            it.start()
        }
    }

    /**
     * The listener gets the structured error; only the log line uses the text of the throwable,
     * and it is empty when there is none.
     */
    private fun notifyError(
        code: ScannerErrorCode,
        message: String,
        device: ScannerDevice? = null,
        error: Throwable? = null
    ) {
        listener?.onScannerError(
            ScannerError(
                code = code,
                message = message,
                connectionType = ScannerConnectionType.USB_SERIAL,
                device = device,
                throwable = error
            )
        )
        log("$message: ${error?.message.orEmpty()}")
    }

    /**
     * A null vendor or product id in the config matches any value. With only the vendor id set,
     * every product from that vendor passes.
     */
    internal fun matchesConfiguredDevice(device: UsbDevice): Boolean {
        val vendorMatches = config.usbVendorId == null || config.usbVendorId == device.vendorId
        val productMatches = config.usbProductId == null || config.usbProductId == device.productId
        return vendorMatches && productMatches
    }

    /**
     * The precedence reads as "generic bulk is off, or neither id is set". So a device with no CDC
     * interface is accepted only when generic bulk is enabled, at least one id narrows the match,
     * and some interface has a bulk IN endpoint.
     */
    private fun UsbDevice.isSupportedSerialDevice(): Boolean {
        val hasClassMatch = (0 until interfaceCount).any { index ->
            val intf = getInterface(index)
            intf.interfaceClass == UsbConstants.USB_CLASS_COMM ||
                intf.interfaceClass == UsbConstants.USB_CLASS_CDC_DATA
        }
        if (hasClassMatch) return true
        if (!config.usbAllowGenericBulk || config.usbVendorId == null && config.usbProductId == null) {
            return false
        }
        return (0 until interfaceCount).any { index ->
            getInterface(index).findBulkInEndpoint() != null
        }
    }

    /**
     * Takes the first communications-class interface as the control interface and the first CDC
     * data interface as the data interface, in interface order.
     */
    private fun UsbDevice.findSerialInterfaces(): SerialInterfaces {
        var controlInterface: UsbInterface? = null
        var dataInterface: UsbInterface? = null
        for (index in 0 until interfaceCount) {
            val intf = getInterface(index)
            when (intf.interfaceClass) {
                UsbConstants.USB_CLASS_COMM -> if (controlInterface == null) controlInterface = intf
                UsbConstants.USB_CLASS_CDC_DATA -> if (dataInterface == null) dataInterface = intf
            }
        }
        // Without a CDC data interface, generic bulk mode uses the first interface that has a bulk
        // IN endpoint; the control interface may still be null then.
        if (dataInterface == null && config.usbAllowGenericBulk) {
            dataInterface = (0 until interfaceCount).map { getInterface(it) }
                .firstOrNull { it.findBulkInEndpoint() != null }
        }
        return SerialInterfaces(controlInterface = controlInterface, dataInterface = dataInterface)
    }

    /**
     * Returns the first endpoint that is both bulk and device-to-host, or null if the interface
     * has none.
     */
    private fun UsbInterface.findBulkInEndpoint(): UsbEndpoint? {
        for (index in 0 until endpointCount) {
            val endpoint = getEndpoint(index)
            if (
                endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK &&
                endpoint.direction == UsbConstants.USB_DIR_IN
            ) {
                return endpoint
            }
        }
        return null
    }

    /**
     * The name tries the product name, then the manufacturer name, then a fixed label. Blank
     * values and exceptions from either getter move on to the next choice. Vendor 1155, product
     * 22336 and device id 1002 give the id "usb:1155:22336:1002".
     */
    private fun UsbDevice.toScannerDevice(): ScannerDevice {
        val displayName = runCatching { productName }.getOrNull()?.takeIf { it.isNotBlank() }
            ?: runCatching { manufacturerName }.getOrNull()?.takeIf { it.isNotBlank() }
            ?: "USB Serial Scanner"
        return ScannerDevice(
            id = "usb:$vendorId:$productId:$deviceId",
            name = displayName,
            connectionType = ScannerConnectionType.USB_SERIAL,
            vendorId = vendorId,
            productId = productId,
            legacyId = deviceId
        )
    }

    /**
     * The typed overload is used from Android 13 onward; older versions use the untyped call with
     * a cast.
     */
    private fun Intent.usbDeviceExtra(): UsbDevice? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
        } else {
            @Suppress("DEPRECATION")
            getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as? UsbDevice
        }

    private fun log(message: String) {
        if (config.enableLogging) LogUtils.showLogs(TAG, message)
    }

    /**
     * Maps to CDC stop-bit codes: any value below 2, including 0 or negative values, becomes 0,
     * and 2 or more becomes 2.
     */
    private fun stopBitsValue(stopBits: Int): Byte =
        when {
            stopBits < 2 -> 0
            else -> 2
        }.toByte()

    /**
     * Either field may be null; openDevice rejects the device only when the data interface or its
     * bulk IN endpoint is missing.
     */
    private data class SerialInterfaces(
        val controlInterface: UsbInterface?,
        val dataInterface: UsbInterface?
    )

    /**
     * The action is computed again here, so it has to match the value used in
     * registerReceiverIfNeeded and requestUsbPermission.
     */
    private val permissionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == permissionAction) {
                handlePermissionResult(intent)
            }
        }
    }

    /**
     * Any attach runs a full refresh; refresh does nothing when a device is already open or when
     * no attached device matches.
     */
    private val usbDeviceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            when (action) {
                UsbManager.ACTION_USB_DEVICE_DETACHED -> handleDetachedDevice(intent.usbDeviceExtra())
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> refresh()
            }
        }
    }

    /**
     * Tuning values and CDC request codes. DIAGNOSTIC_REVISION is copied into every
     * ScannerDiagnostic, and USB_SERIAL_SCANNER_TYPE becomes the type of every ScanResult.
     */
    private companion object {
        const val TAG: String = "UsbSerialScanner"
        const val USB_READER_THREAD_NAME: String = "MirefenUsbScannerReader"
        const val USB_RECONNECT_THREAD_NAME: String = "MirefenUsbScannerReconnect"
        const val PACKAGE_FALLBACK: String = "com.mirefen.hardware.scanner"
        const val READ_BUFFER_SIZE: Int = 4 * 1024
        const val MIN_RECONNECT_DELAY_MS: Long = 250L
        const val CDC_REQUEST_TYPE_OUT: Int = 0x21
        const val CDC_SET_LINE_CODING: Int = 0x20
        const val CDC_SET_CONTROL_LINE_STATE: Int = 0x22
        const val CDC_CONTROL_LINE_DTR_RTS: Int = 0x03
        const val CONTROL_TRANSFER_TIMEOUT_MS: Int = 1_000
        const val DIAGNOSTIC_REVISION: String = "usb-dl-raw-v1"
        const val USB_SERIAL_SCANNER_TYPE: Int = 2
    }
}
