/*
 * Connects the app to a USB serial payment terminal and exchanges one XML request and response at
 * a time over it. initSpinUsb checks that the current credit gateway is a USB P17 Dejavoo setup,
 * registers a receiver for attach, detach and permission broadcasts, then probes for serial
 * drivers, asks for permission if needed, opens the port and starts a background read loop.
 * sendAndReceiveSpinXml writes the request and suspends on a CompletableDeferred that the read
 * listener completes once the buffered text looks like a whole response. The monitor of
 * spinReadBuffer guards both the buffer and the single pending callback, so only one request can
 * be in flight. Every close path fails any waiting request with an MPError.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.dejavoo.p17

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.os.Build
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaManager
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.utils.usbSerialForAndroid.driver.UsbSerialDriver
import com.torsabex.quanticpos.utils.usbSerialForAndroid.driver.UsbSerialPort
import com.torsabex.quanticpos.utils.usbSerialForAndroid.driver.UsbSerialProber
import com.torsabex.quanticpos.utils.usbSerialForAndroid.util.SerialInputOutputManager
import java.util.concurrent.Executors
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Suppresses the lint check because on API levels below 33 registerReceiver is called without an
 * export flag.
 */
@SuppressLint("UnspecifiedRegisterReceiverFlag")
object MPP17UsbSpinManager {
    private const val DEJAVOO_USB_TAG = "MPP17UsbSpinManager"
    /**
     * Used in setParameters together with 8 data bits, 1 stop bit and no parity.
     */
    private const val SPIN_BAUD_RATE = 115200

    // ✅ Timeout for writing to USB (write itself shouldn't block forever)
    private const val SPIN_WRITE_TIMEOUT_MS = 3000

    /**
     * Stays null until initSpinUsb runs, and detection and opening return early while it is null.
     */
    private var usbManager: UsbManager? = null
    /**
     * Set when detection picks a driver, before permission is granted, so the detach check can
     * match a device that is still waiting for permission.
     */
    private var spinDriver: UsbSerialDriver? = null
    /**
     * spinPort and spinConnection are assigned only together after a successful open and are
     * cleared together in safeCloseSpin.
     */
    private var spinPort: UsbSerialPort? = null
    private var spinConnection: UsbDeviceConnection? = null

    // SPIn read completion (set per request)
    private var spinPendingResponseCb: ((String?, MPError?) -> Unit)? = null
    /**
     * Written by the IO thread and cleared by the sending coroutine. Its monitor also guards
     * spinPendingResponseCb.
     */
    private val spinReadBuffer = StringBuilder()

    /**
     * Launches work on the main thread. toastStep uses it only when DEBUG_TOASTS is true.
     */
    private val uiScope = MainScope() // used only for optional debug toasts

    // ---- IO runner ----
    private var spinIoManager: SerialInputOutputManager? = null

    // Single-thread executor that runs the IO manager
    private val spinIoExecutor = Executors.newSingleThreadExecutor()

    // --- Lifecycle ---
    fun initSpinUsb() {
        // Requires MPGlobalCache.globalContext to be set before this call.
        val ctx = MPGlobalCache.globalContext
        usbManager = ctx.getSystemService(Context.USB_SERVICE) as UsbManager

        val gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        // When no credit gateway is configured, each of these three checks is false, so the method
        // returns at the guard below.
        val isDejavoo = gateway?.name == MPPaymentGateway.DEJAVOO.rawValue
        val isP17 = gateway?.ccTerminalModel.equals("P17", ignoreCase = true)
        val isUsb = gateway?.networkType.equals("USB", ignoreCase = true)

        toastStep("initSpinUsb() gateway=${gateway?.name} model=${gateway?.ccTerminalModel}")

        if (!isDejavoo || !isP17 || !isUsb) {
            toastStep("SKIP: Not Dejavoo terminal (or not P17)"); return
        }

        // The receiver is registered before detection so that the permission broadcast sent from
        // requestUsbPermission can be received.
        registerReceiverIfNeeded(ctx)
        detectAndConnectSpinDevice()
    }

    /**
     * Closing first fails any waiting request with a disconnected error. Unregistering afterwards
     * stops later attach events from reconnecting.
     */
    fun release() {
        toastStep("release() called")
        safeCloseSpin()
        unregisterReceiverIfNeeded()
    }

    /**
     * Checks only that the references are non-null. sendAndReceiveSpinXml also checks port.isOpen.
     */
    fun isUsbSpinConnected(): Boolean = (spinPort != null && spinConnection != null)

    // --- Receiver ---
    @Volatile private var isReceiverRegistered = false

    private fun registerReceiverIfNeeded(ctx: Context) {
        // Repeated calls to initSpinUsb would otherwise register the same receiver twice.
        if (isReceiverRegistered) { toastStep("Receiver already registered"); return }
        val filter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            addAction(MPSyviviaManager.ACTION_USB_PERMISSION)
        }
        // API 33 and later requires an export flag. RECEIVER_NOT_EXPORTED still receives the
        // permission intent because that intent is addressed to this package in
        // requestUsbPermission.
        if (Build.VERSION.SDK_INT >= 33) {
            ctx.registerReceiver(spinUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ctx.registerReceiver(spinUsbReceiver, filter)
        }
        isReceiverRegistered = true
        toastStep("Receiver registered (attach/detach/permission)")
    }

    private fun unregisterReceiverIfNeeded() {
        if (!isReceiverRegistered) return
        try {
            MPGlobalCache.globalContext.unregisterReceiver(spinUsbReceiver)
            toastStep("Receiver unregistered")
        } catch (e: Exception) {
            toastStep("Receiver unregister error: ${e.message}")
        } finally {
            // The flag is reset even if unregistering throws, so a later initSpinUsb can register
            // again.
            isReceiverRegistered = false
        }
    }

    private val spinUsbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            toastStep("Receiver: action=${intent.action}")
            when (intent.action) {
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    toastStep("ATTACHED: deviceId=${device?.deviceId} vid=${device?.vendorId} pid=${device?.productId}")
                    // Rescans all drivers instead of using the attached device, so the device that
                    // gets picked is the first one the prober returns.
                    detectAndConnectSpinDevice()
                }
                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    val removed = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    val currentDevice = spinDriver?.device
                    toastStep("DETACHED: deviceId=${removed?.deviceId} current=${currentDevice?.deviceId}")

                    // Only the device held by spinDriver triggers a close. Removing any other USB
                    // device is ignored.
                    if (removed != null && currentDevice != null && removed.deviceId == currentDevice.deviceId) {
                        toastStep("DETACHED matched → closing")
                        safeCloseSpin()
                    }
                }
                MPSyviviaManager.ACTION_USB_PERMISSION -> {
                    val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    val granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                    toastStep("PERMISSION result: granted=$granted deviceId=${device?.deviceId}")

                    // A denial also closes any existing connection and fails any pending request.
                    if (granted && device != null) openSpinSerial(device)
                    else { toastStep("PERMISSION denied → closing"); safeCloseSpin() }
                }
            }
        }
    }

    // --- Detection & permissions ---
    private fun detectAndConnectSpinDevice() {
        val um = usbManager ?: run { toastStep("detectAndConnect: usbManager=null"); return }

        toastStep("detectAndConnect: deviceList=${um.deviceList.size}")

        val drivers = UsbSerialProber.getDefaultProber().findAllDrivers(um)
        toastStep("detectAndConnect: driversFound=${drivers.size}")

        // findAllDrivers returns a list, so an empty result is the case that ends detection here.
        if (drivers.isNullOrEmpty()) { toastStep("No USB serial drivers found"); return }

        // No vendor or product filter is applied, so with several serial devices attached the
        // prober's order decides which one is used.
        spinDriver = drivers.first()
        val device = spinDriver?.device ?: run { toastStep("detectAndConnect: driver.device=null"); return }

        toastStep(
            "Picked device id=${device.deviceId} vid=${device.vendorId} pid=${device.productId} name=${device.deviceName}"
        )

        if (um.hasPermission(device)) {
            toastStep("Permission already granted → opening serial")
            openSpinSerial(device)
        } else {
            toastStep("No permission → requesting")
            requestUsbPermission(device)
        }
    }

    private fun requestUsbPermission(device: UsbDevice) {
        val ctx = MPGlobalCache.globalContext

        toastStep("requestUsbPermission: deviceId=${device.deviceId}")

        val permissionIntent = Intent(MPSyviviaManager.ACTION_USB_PERMISSION).apply {
            setPackage(ctx.packageName)
        }
        // FLAG_MUTABLE is needed on API 31 and later because the system adds EXTRA_DEVICE and
        // EXTRA_PERMISSION_GRANTED to the intent. The deviceId is used as the request code, so
        // each device gets its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes an existing
        // one.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0)
        val pi = PendingIntent.getBroadcast(ctx, device.deviceId, permissionIntent, flags)

        usbManager?.requestPermission(device, pi)
        toastStep("requestUsbPermission: requestPermission() called")
    }

    private fun openSpinSerial(device: UsbDevice) {
        val um = usbManager ?: run { toastStep("openSpinSerial: usbManager=null"); return }
        toastStep("openSpinSerial: start deviceId=${device.deviceId}")

        // Probes again so the driver matches the device passed in from the permission broadcast,
        // using UsbDevice equality.
        val drivers = UsbSerialProber.getDefaultProber().findAllDrivers(um)
        val driverForDevice = drivers.firstOrNull { it.device == device } ?: run {
            toastStep("openSpinSerial: No matching driver for device"); return
        }

        // Only the first port of the driver is used.
        val port = driverForDevice.ports.firstOrNull() ?: run {
            toastStep("openSpinSerial: No serial ports on driver"); return
        }

        // Tearing down the old link first also fails any request that is still waiting on it.
        if (spinPort != null || spinConnection != null) safeCloseSpin()

        val conn = um.openDevice(device)
        // openDevice returns null when the permission is missing or the device has gone.
        if (conn == null) { toastStep("openSpinSerial: openDevice() returned null"); return }

        try {
            port.open(conn)
            toastStep("openSpinSerial: port.open OK")

            port.setParameters(SPIN_BAUD_RATE, 8, 1, UsbSerialPort.PARITY_NONE)
            toastStep("openSpinSerial: setParameters OK (115200 8N1)")

            // These fields are assigned only after open and setParameters succeed, so
            // isUsbSpinConnected stays false when either step throws.
            spinDriver = driverForDevice
            spinPort = port
            spinConnection = conn

            // Drops leftover bytes from an earlier session so they cannot start the next response.
            synchronized(spinReadBuffer) { spinReadBuffer.clear() }
            startSpinIo(port)

            toastStep("Serial opened: ${device.deviceName}")
        } catch (e: Exception) {
            toastStep("openSpinSerial: FAILED ${e.message}")
            // The local port and connection are closed here because they may not have been stored
            // in the fields yet. safeCloseSpin then clears whatever state was stored.
            runCatching { port.close() }
            runCatching { conn.close() }
            safeCloseSpin()
        }
    }

    // --- Public send/receive API ---
    suspend fun sendAndReceiveSpinXml(
        requestXml: String,
        timeoutMs: Long = 120_000L
    ): Result<String> = withContext(Dispatchers.IO) {

        // Reads the fields into locals once so a concurrent close cannot null them halfway through
        // this call.
        val port = spinPort
        val conn = spinConnection
        if (port == null || conn == null || !port.isOpen) {
            toastStep("sendAndReceive: NOT CONNECTED")
            return@withContext Result.failure(IllegalStateException("SPIn USB not connected"))
        }

        val done = CompletableDeferred<Pair<String?, MPError?>>()
        synchronized(spinReadBuffer) {
            // A second caller fails at once with busy instead of queuing behind the first.
            if (spinPendingResponseCb != null) {
                toastStep("sendAndReceive: BUSY")
                return@withContext Result.failure(IllegalStateException("SPIn USB busy"))
            }

            // The buffer is cleared under the same lock before the callback is set, so bytes
            // received earlier cannot complete this request.
            spinReadBuffer.setLength(0)

            // The callback only completes the deferred, so calling it on the IO thread while the
            // lock is held does not block.
            spinPendingResponseCb = { xml, err ->
                if (!done.isCompleted) done.complete(xml to err)
            }
        }

        try {
            // Request is sent trimmed and terminated with CRLF
            val payload = (requestXml.trim() + "\r\n").toByteArray(Charsets.UTF_8)

            toastStep("USB SEND bytes=${payload.size}")

            // The write blocks for up to 3000 ms. Any exception it throws is turned into a failure
            // by the generic catch, and the finally block still clears the callback.
            port.write(payload, SPIN_WRITE_TIMEOUT_MS)

            // Suspend until receiver finishes (</xmp> or timeout)
            val (xml, err) = withTimeout(timeoutMs) { done.await() }

            // An error is checked first, then a null or blank body. Only non-blank text is
            // returned as success.
            return@withContext when {
                err != null -> {
                    toastStep("USB ERROR: ${err.errorMessage}")
                    Result.failure(Exception(err.errorMessage ?: "SPIn USB error"))
                }
                xml.isNullOrBlank() -> {
                    toastStep("USB EMPTY RESPONSE")
                    Result.failure(Exception("Empty SPIn response"))
                }
                else -> {
                    toastStep("USB RESP len=${xml.length}")
                    Result.success(xml)
                }
            }

        } catch (e: TimeoutCancellationException) {
            // This catch must come before the generic Exception catch because
            // TimeoutCancellationException is an Exception. A response that arrives after the
            // timeout finds no callback and is dropped.
            toastStep("USB TIMEOUT waiting </xmp> (timeoutMs=$timeoutMs)")
            return@withContext Result.failure(Exception("SPIn USB timeout waiting for response"))
        } catch (e: Exception) {
            toastStep("sendAndReceive FAILED: ${e.message}")
            return@withContext Result.failure(e)
        } finally {
            // ✅ Clear pending callback so we don’t keep multiple waiters
            synchronized(spinReadBuffer) { spinPendingResponseCb = null }
        }
    }

    /**
     * Ignores requestXml and timeoutMs and never touches the port. It always returns the fixed
     * text below.
     */
    suspend fun sendAndReceiveSpinXmlTest(
        requestXml: String,
        timeoutMs: Long = 120_000L
    ): Result<String> = withContext(Dispatchers.IO) {

        toastStep("TEST: Returning hardcoded P17 response")

        val hardcodedXml = """<?xml version="1.0" encoding="UTF-8"?>
<xmp>
    <response>
        <RefId>DL637766455727</RefId>
        <RegisterId>1234</RegisterId>
        <AuthCode>VTLMC1</AuthCode>
        <PNRef>604309503766</PNRef>
        <TransNum>5</TransNum>
        <ResultCode>0</ResultCode>
        <Message>Approved</Message>
        <RespMSG>APPROVAL%20VTLMC1%20</RespMSG>
        <PaymentType>Credit</PaymentType>
        <Voided>false</Voided>
        <TransType>Sale</TransType>
        <SN>P17B2240525000037</SN>

        <ExtData>
            Amount=106.09,
            dueAmnt=,
            isPartialApprovalTxn=false,
            approvedAmnt=,
            InvNum=5,
            CardType=MASTERCARD,
            Tip=10.61,
            Fee=0.00,
            BatchNum=298,
            CashBack=0.00,
            AcntLast4=5454,
            AcntFirst4=5454,
            BIN=545454,
            Name=ExampleCo,
            BaseAmount=106.09,
            TxnCode=1,
            RespCode=00,
            RRN=604309503766,
            TraceNum=5,
            HostTxnId=1212MCC111600,
            EntryType=Manual Entry,
            TotalAmt=116.70,
            ExpDate=1226,
            DateTime=2026-02-1204:05:13
        </ExtData>

        <iPOSToken>2C9D261ECB3816D92C9D261ECB3816D9AC97B57D06ADD7AA</iPOSToken>
        <HostResponseCode>00</HostResponseCode>
        <HostResponseMessage>APPROVAL%20VTLMC1%20</HostResponseMessage>
    </response>
</xmp>"""

        toastStep("TEST: Hardcoded response length=${hardcodedXml.length}")

        Result.success(hardcodedXml)
    }

    // --- IO loop & parsing ---
    private fun startSpinIo(port: UsbSerialPort) {
        toastStep("startSpinIo: starting IO manager")
        // Stops any previous manager first so only one loop reads the port.
        stopSpinIo()

        val listener = object : SerialInputOutputManager.Listener {
            override fun onNewData(data: ByteArray) {
                val chunk = runCatching { String(data, Charsets.UTF_8) }.getOrNull() ?: return
                synchronized(spinReadBuffer) {
                    spinReadBuffer.append(chunk)

                    toastStep("RX: ${data.size} bytes, bufferLen=${spinReadBuffer.length}")

                    // For example, a buffer that contains "<xmp><response>…</response>" is still
                    // incomplete until "</xmp>" arrives. A reply with no "<xmp" anywhere completes
                    // at "</response>". Both checks ignore case.
                    val looksComplete =
                        spinReadBuffer.contains("</xmp>", ignoreCase = true) ||
                                (!spinReadBuffer.contains("<xmp", ignoreCase = true) &&
                                        spinReadBuffer.contains("</response>", ignoreCase = true))

                    // Partial data stays in the buffer and later chunks are appended to it.
                    if (!looksComplete) return

                    // Everything buffered is handed on and cleared, including any bytes after the
                    // closing tag. If no request is waiting, the response is discarded.
                    val xml = spinReadBuffer.toString()
                    spinReadBuffer.clear()

                    toastStep("Response complete len=${xml.length}")

                    val cb = spinPendingResponseCb
                    spinPendingResponseCb = null
                    cb?.invoke(xml, null)
                }
            }

            override fun onNewDataString(data: String) {
                // Intentionally ignored (we already handle onNewData(ByteArray))
            }

            override fun onRunError(e: Exception) {
                toastStep("IO ERROR: ${e.message}")
                // The callback is taken and cleared under the lock but invoked outside it, so the
                // waiter receives the error exactly once.
                val cb = synchronized(spinReadBuffer) {
                    spinPendingResponseCb.also { spinPendingResponseCb = null }
                }
                cb?.invoke(null, MPError("SPIn USB read error: ${e.message}"))
            }
        }

        spinIoManager = SerialInputOutputManager(port, listener)
        // The executor has a single thread, so a new manager starts only after the previous run
        // loop has returned.
        spinIoExecutor.submit(spinIoManager)
        toastStep("startSpinIo: submitted to executor")
    }

    private fun stopSpinIo() {
        // Errors from stop are only logged, and the field is cleared either way.
        try { spinIoManager?.stop(); toastStep("stopSpinIo: stopped") }
        catch (e: Exception) { toastStep("stopSpinIo: error ${e.message}") }
        spinIoManager = null
    }

    // --- Cleanup ---
    private fun safeCloseSpin() {
        toastStep("safeCloseSpin: closing")
        // Taking the callback under the lock means a response racing with this close cannot also
        // complete it.
        val cb = synchronized(spinReadBuffer) {
            spinPendingResponseCb.also { spinPendingResponseCb = null }
        }
        cb?.invoke(null, MPError("SPIn USB disconnected"))

        stopSpinIo()
        // Each close is wrapped separately so a failure on the port still lets the connection
        // close and the fields reset.
        runCatching { spinPort?.close() }
        runCatching { spinConnection?.close() }

        spinPort = null
        spinConnection = null
        spinDriver = null

        toastStep("safeCloseSpin: done")
    }

    // --- Debug toast helpers ---
    private const val DEBUG_TOASTS = false

    /**
     * Always logs. When DEBUG_TOASTS is true, the message is shortened to 180 characters and shown
     * from the main scope, so this can be called from the IO thread.
     */
    private fun toastStep(msg: String) {
        showLogs(DEJAVOO_USB_TAG, "$DEJAVOO_USB_TAG | $msg")
        if (!DEBUG_TOASTS) return
        uiScope.launch { QMessage.showDebugToast(msg.take(180)) }
    }
}
