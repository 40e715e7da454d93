/*
 * Drives an EPos printer through the poslibrary SDK behind the PrinterAdapter interface.
 * initialize wraps PosManager in a subclass whose connect callback sets the connected flag and
 * releases the latch that connect waits on for up to ten seconds. connect builds a transport bean
 * from the configured ConnectionType and records the transport number that disconnect later hands
 * back. Every print call goes through dispatch, which checks that the SDK reports a connection,
 * returns true at once, and builds and writes the ESC/POS or TSPL bytes on a background coroutine;
 * failures go through setError into lastErr and lastError. Calls must follow the order initialize,
 * then connect, then printing; discovery runs one IpScanner at a time and ignores callbacks from
 * any scanner that is no longer current.
 */
package com.mirefen.pos.printer

import android.Manifest
import android.app.PendingIntent
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.usb.UsbManager
import android.os.Build
import com.printer.poslibrary.bean.BluetoothEdrConfigBean
import com.printer.poslibrary.bean.SerialPortConfigBean
import com.printer.poslibrary.bean.UsbConfigBean
import com.printer.poslibrary.bean.WiFiConfigBean
import com.printer.poslibrary.cmd.EscFactory
import com.printer.poslibrary.enumerate.BarcodeStringPosition
import com.printer.poslibrary.enumerate.BarcodeType
import com.printer.poslibrary.enumerate.BmpPrintMode
import com.printer.poslibrary.ipscan.IpScanner
import com.printer.poslibrary.manager.EscCmdManager
import com.printer.poslibrary.manager.PosManager
import com.mirefen.pos.printer.api.DiscoveredPrinterInfo
import com.mirefen.pos.printer.api.PrinterAdapter
import com.mirefen.pos.printer.data.Receipt
import com.mirefen.pos.printer.data.ReceiptWithData
import com.mirefen.pos.printer.enums.ConnectionType
import com.mirefen.pos.printer.enums.LabelMediaType
import com.mirefen.pos.printer.enums.PrinterState
import com.mirefen.pos.printer.model.LabelElement
import com.mirefen.pos.printer.model.LabelJob
import com.mirefen.pos.printer.model.LabelMedia
import com.mirefen.pos.printer.model.PrinterConfig
import com.mirefen.pos.printer.model.PrinterErr
import com.mirefen.pos.printer.model.PrinterError
import com.mirefen.pos.printer.utils.LogUtils
import com.mirefen.pos.printer.utils.PrinterDispatcher
import com.mirefen.pos.printer.utils.TsplBuilder
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.floor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * [PrinterAdapter] for EPos printers, backed by the poslibrary SDK.
 *
 * [initialize] only prepares the SDK ([PosManager]); no printer is touched until [connect]
 * builds a config bean for the configured [ConnectionType] (TCP / network / Bluetooth / USB)
 * and calls `connectDevice`. ESC/POS jobs are built with [EscCmdManager], label jobs with
 * [TsplBuilder], and both are written on a background coroutine.
 */
class EPosPrinterAdapter(private val context: Context) : PrinterAdapter {

    /**
     * Log tag used by every LogUtils call in this adapter.
     */
    private val _tagP = "EPosPrinterAdapter"
    /**
     * Set by initialize. Its connectionType picks the transport in buildConfigBean, and its
     * tcpAddress or ipAddress is the fallback target in connect; while it is null, buildConfigBean
     * reports an unsupported type.
     */
    private var config: PrinterConfig? = null
    /**
     * Null until initialize succeeds; connect and dispatch then fail with code 2001, and isOnline
     * returns false.
     */
    private var posManager: PosManager? = null
    /**
     * Coarse category derived from the numeric code in setError; cleared on a successful connect
     * and on disconnect.
     */
    override var lastError: PrinterError? = null
        private set
    /**
     * Detailed error holding code, message and brand, exposed through getLastErr; always set and
     * cleared together with lastError.
     */
    private var lastErr: PrinterErr? = null

    /**
     * Written by the SDK callback, possibly on another thread, and read by connect after the latch
     * opens; Volatile makes that write visible to the waiting thread.
     */
    @Volatile
    private var connected = false

    /**
     * Latch of the connect call that is currently waiting. The callback counts it down, and
     * connect nulls it in finally, so a callback with no waiter has nothing to release.
     */
    @Volatile
    private var connectLatch: CountDownLatch? = null

    /** Discovery listener last supplied to [startDiscovery]; reused by [restartDiscovery]. */
    private var listener: PrinterDiscoveryListener? = null

    /** In-flight scan. Cleared once it ends, so events from a superseded scan can be ignored. */
    @Volatile
    private var scanner: IpScanner? = null

    /** Transport ordinal the current connection was opened over, needed to disconnect it. */
    private var connectedVia: Int = -1

    /**
     * Default media for printLabel, set only by configureLabel and always holding a validated
     * copy.
     */
    @Volatile
    private var labelMedia: LabelMedia? = null
    /**
     * Every dispatch launches its write here, off the caller's thread.
     */
    private val scope = CoroutineScope(PrinterDispatcher.dispatcher)
    /**
     * Width limit that printImage passes to setBmpLimitWidth.
     */
    private val bmpLimitWidth = 48

    /**
     * Gives callers the numeric code and message behind the coarser lastError.
     */
    fun getLastErr(): PrinterErr? = lastErr

    override fun initialize(context: Context, config: PrinterConfig?): Boolean {
        this.config = config
        return try {
            // Anonymous subclass so that the SDK callbacks can update connected, record errors and
            // release the latch.
            posManager = object : PosManager(context) {
                override fun printerConnectCallback(state: Int, msg: String?) {
                    // Only state 1 counts as connected; any other state is treated as a failed
                    // attempt or a drop.
                    connected = state == 1
                    LogUtils.d(_tagP, "Connect callback: status=$state msg=$msg")
                    if (!connected) {
                        // Also runs when an established link drops, so lastError can change
                        // between calls without any connect.
                        setError(1001, msg ?: "Printer disconnected")
                    }
                    // Releases a waiting connect; when none is waiting, connectLatch is null and
                    // nothing happens.
                    connectLatch?.countDown()
                }

                override fun printerMsgCallback(status: Int, msg: String?) {
                    LogUtils.d(_tagP, "Msg callback: status=$status msg=$msg")
                }
            }
            LogUtils.d(_tagP, "Adapter initialized with config=$config")
            // True only means the SDK object was built; the printer is not contacted until
            // connect.
            true
        } catch (e: Throwable) {
            // Code 2001 maps to NOT_INITIALIZED; because the constructor threw, posManager keeps
            // its earlier value, which is null on a first call.
            setError(2001, "PosManager init failed: ${e.message}")
            LogUtils.e(_tagP, "Adapter initialization failed", e)
            false
        }
    }

    override fun connect(target: String?): Boolean {
        // Without initialize there is no SDK object to connect through.
        val manager = posManager ?: run {
            setError(2001, "Adapter not initialized")
            return false
        }
        // An explicit target wins; otherwise tcpAddress, then ipAddress, is taken from the config.
        val address = target ?: config?.tcpAddress ?: config?.ipAddress
        // Each builder records its own failure through setError, so a null bean only needs to
        // return false.
        val bean = buildConfigBean(address) ?: return false

        // The latch is created and published before connectDevice, so a callback that arrives
        // during that call still finds it.
        val latch = CountDownLatch(1)
        connectLatch = latch
        // Reset so a true value left from an earlier connection cannot be read as this attempt's
        // result.
        connected = false
        return try {
            manager.connectDevice(bean)
            // Blocks the caller for up to CONNECT_TIMEOUT_SECONDS. A timeout returns false with
            // code 1002, which setError maps to UNKNOWN.
            if (!latch.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                setError(1002, "Timed out connecting to $address")
                LogUtils.e(_tagP, "Connect timed out for $address")
                false
            } else {
                // The latch opened because the callback ran, so its state decides; a failure
                // callback has already recorded code 1001.
                if (connected) {
                    lastError = null
                    lastErr = null
                    LogUtils.d(_tagP, "Connected to printer: $address")
                }
                connected
            }
        } catch (e: Throwable) {
            setError(1001, "Connection failed: ${e.message}")
            LogUtils.e(_tagP, "Connection failed", e)
            false
        } finally {
            // Cleared on every path, including timeout and exception, so later callbacks find no
            // latch.
            connectLatch = null
        }
    }

    /** Builds the transport config and records which transport was opened, for [disconnect]. */
    private fun buildConfigBean(target: String?): Any? {
        // NETWORK and TCP share the WiFi bean. A null config or connection type falls to the else
        // branch.
        return when (config?.connectionType) {
            ConnectionType.NETWORK, ConnectionType.TCP -> buildWiFiBean(target)
            ConnectionType.BLUETOOTH -> buildBluetoothBean(target)
            ConnectionType.USB -> buildUsbBean(target)
            else -> {
                // Code 2003 has no case of its own in setError, so lastError becomes UNKNOWN.
                setError(2003, "Unsupported connection type: ${config?.connectionType}")
                null
            }
        }
    }

    private fun buildWiFiBean(target: String?): WiFiConfigBean? {
        if (target.isNullOrBlank()) {
            setError(2002, "No IP address supplied")
            return null
        }
        // Splits a "host:port" target; with no colon the whole string is the host.
        val host = target.substringBefore(':')
        // A missing, empty or non-numeric port falls back to DEFAULT_WIFI_PORT, so "printer:abc"
        // and "printer" both give 9100.
        val port = target.substringAfter(':', "").toIntOrNull() ?: DEFAULT_WIFI_PORT
        // Transport numbers recorded here are 3 for network, 1 for Bluetooth and 4 for USB;
        // disconnect hands this value back to the SDK.
        connectedVia = 3
        return WiFiConfigBean(host, port)
    }

    private fun buildBluetoothBean(target: String?): BluetoothEdrConfigBean? {
        if (target.isNullOrBlank()) {
            setError(2002, "No Bluetooth MAC address supplied")
            return null
        }
        // From Android 12 (API S) the runtime permission BLUETOOTH_CONNECT must be granted;
        // earlier releases skip the check.
        if (!hasBluetoothPermission()) {
            setError(1001, "Bluetooth permission required")
            return null
        }
        // A device without Bluetooth yields a null adapter, which is reported below as no device.
        val btAdapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        val device = try {
            // getRemoteDevice throws IllegalArgumentException for a malformed MAC address; that is
            // logged and treated as no device.
            btAdapter?.getRemoteDevice(target)
        } catch (e: IllegalArgumentException) {
            LogUtils.e(_tagP, "Malformed MAC address: $target", e)
            null
        }
        if (device == null) {
            setError(2002, "No Bluetooth device for $target")
            return null
        }
        // Recorded only once a device was found, so a failed build leaves the previous value.
        connectedVia = 1
        return BluetoothEdrConfigBean(device)
    }

    private fun buildUsbBean(target: String?): UsbConfigBean? {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as? UsbManager
        // With a null target the first attached USB device is taken; otherwise deviceName must
        // match exactly.
        val device = usbManager?.deviceList?.values?.firstOrNull { target == null || it.deviceName == target }
        if (device == null) {
            setError(2002, "No USB device for $target")
            return null
        }
        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
        // there and no flag on earlier releases.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0
        // The broadcast intent's action is the app's package name, and it is handed to the SDK
        // inside the USB bean.
        val permissionIntent = PendingIntent.getBroadcast(
            context, 0, Intent(context.applicationInfo.packageName), flags
        )
        connectedVia = 4
        return UsbConfigBean(context, device, permissionIntent)
    }

    /** Builds a serial transport config. Not used by [buildConfigBean]. */
    private fun buildSerialBean(devicePath: String, baudRate: Int): SerialPortConfigBean {
        // Sets the device file and baud rate on a default-constructed bean.
        val portConfig = SerialPortConfigBean()
        portConfig.file = File(devicePath)
        portConfig.baudrate = baudRate
        return portConfig
    }

    override fun disconnect() {
        try {
            // Passes the transport number recorded when the bean was built, or -1 when none was.
            posManager?.disconnectDevice(connectedVia)
        } catch (e: Throwable) {
            LogUtils.e(_tagP, "Error during disconnect", e)
        } finally {
            // Local state is reset even when the SDK throws, so the adapter can connect again from
            // scratch.
            connected = false
            connectedVia = -1
            // Errors are cleared too, so after disconnect lastError no longer shows an earlier
            // failure.
            lastError = null
            lastErr = null
            LogUtils.d(_tagP, "Printer disconnected")
        }
    }

    /**
     * Asks the SDK rather than the connected flag; false before initialize.
     */
    override fun isOnline(): Boolean = posManager?.isPrinterConncect() ?: false

    /**
     * PRINTING only means the job was queued; write failures appear later in lastError, not in
     * this result.
     */
    override fun print(data: String): PrinterState = if (printText(data)) PrinterState.PRINTING else PrinterState.ERROR

    /**
     * Plain text job: charset and left alignment, the text, line endings, one feed, then a full
     * cut.
     */
    override fun printText(text: String): Boolean = send("text") {
        setTextChartSet(CHARSET)
        setTextAlign(ALIGN_LEFT)
        addText(text)
        addLFCRCmd()
        addLineFeed()
        addAllCutter()
    }

    /**
     * Prints receipt.content as a plain text job.
     */
    override fun printReceipt(receipt: Receipt): Boolean = printText(receipt.content)

    override fun printReceiptWithData(receipt: ReceiptWithData): Boolean = send("receipt") {
        setTextChartSet(CHARSET)
        // Store name and address are centered, followed by a blank line.
        setTextAlign(ALIGN_CENTER)
        addText("${receipt.storeName}\n${receipt.storeAddress}\n\n")

        setTextAlign(ALIGN_LEFT)
        for (item in receipt.items) {
            // One fixed-width line per item, e.g. name "Coffee", quantity 2, price 3.5 gives
            // "Coffee" padded to 15, then " 2 x 3.50 = 7.00". Longer names are cut to 15
            // characters, and the locale sets the decimal separator.
            val line = String.format(
                receipt.locale, "%-${ITEM_NAME_WIDTH}s %2d x %.2f = %.2f\n",
                item.name.take(ITEM_NAME_WIDTH),
                item.quantity,
                item.price,
                item.quantity * item.price
            )
            addText(line)
        }
        // Separator of 32 dashes.
        addText("--------------------------------\n")
        // Subtotal, tax and total are printed as supplied and are not recomputed from the items.
        addText(String.format(receipt.locale, "Subtotal: %.2f\n", receipt.subtotal))
        addText(String.format(receipt.locale, "Tax: %.2f\n", receipt.tax))
        addText(String.format(receipt.locale, "TOTAL: %.2f\n", receipt.total))
        addText("${receipt.footerMessage}\n\n")

        // A null or empty qrData skips the QR block.
        receipt.qrData?.takeIf { it.isNotEmpty() }?.let {
            setAlignCenter()
            addQrCode(it, DEFAULT_QR_SIZE)
            addLineFeed()
        }
        // Feeds FEED_LINES (5) lines before the full cut.
        addMutiLineFeeds(FEED_LINES)
        addAllCutter()
    }

    override fun printImage(image: Bitmap, width: Int, height: Int): Boolean {
        // createScaledBitmap throws on a zero or negative size, so this is checked on the caller's
        // thread and recorded with code 2003.
        if (width <= 0 || height <= 0) {
            setError(2003, "Invalid image size: $width x $height")
            return false
        }
        // Scaling runs on the caller's thread before dispatch; filtering is off, so pixels are not
        // blended.
        val scaled = Bitmap.createScaledBitmap(image, width, height, false)
        return send("image") {
            // bmpLimitWidth is 48.
            setBmpLimitWidth(bmpLimitWidth)
            setAlignCenter()
            setBmpCmdMode(BmpPrintMode.MODE_SINGLE_FAST)
            addBmp(scaled)
            addMutiLineFeeds(FEED_LINES)
            addAllCutter()
        }
    }

    override fun printBarcode(data: String, type: Int, width: Int, height: Int): Boolean = send("barcode") {
        setAlignCenter()
        // Module width is clamped to 2..6 and height to 1..255, e.g. width 10 becomes 6 and height
        // 0 becomes 1.
        setBcWideAndHeight(width.coerceIn(MIN_BARCODE_WIDTH, MAX_BARCODE_WIDTH), height.coerceIn(MIN_BARCODE_HEIGHT, MAX_BARCODE_HEIGHT))
        setBcTextPosition(BarcodeStringPosition.BELOW_BARCODE)
        // type indexes BarcodeType.values(); an out-of-range index falls back to CODE128.
        addBarcode(toBarcodeType(type), data)
        addMutiLineFeeds(FEED_LINES)
        addAllCutter()
    }

    override fun printQRCode(data: String, size: Int): Boolean = send("qrcode") {
        setAlignCenter()
        // Size is clamped to 1..15, so 20 becomes 15.
        addQrCode(data, size.coerceIn(MIN_QR_SIZE, MAX_QR_SIZE))
        addMutiLineFeeds(FEED_LINES)
        addAllCutter()
    }

    /**
     * Sends only the SDK cash box command with no feed or cut, under the same online check as
     * printing.
     */
    fun openCashDrawer(): Boolean = send("cashdrawer") { openCashBox() }

    // --- Label printing (TSPL over the generic dispatch pipeline) -----------------------

    /**
     * Validates [media], stores it as the default for [printLabel] and sends its media
     * preamble (`SIZE` / `GAP` / `DIRECTION` / `DENSITY` / …) to the printer.
     */
    fun configureLabel(media: LabelMedia): Boolean {
        // Invalid media leaves the earlier default in place.
        val validated = validate(media) ?: return false
        // Stored before sending, so the default changes even when the printer is offline and
        // dispatch returns false.
        labelMedia = validated
        LogUtils.d(_tagP, "Label media configured: $validated")
        // Only the preamble is sent, with no CLS or PRINT, so nothing is printed.
        return dispatch("label-config") {
            TsplBuilder().apply { mediaPreamble(validated) }.build()
        }
    }

    /**
     * Prints [job] as one TSPL job, composed as `SIZE/GAP/…`, `CLS`, the elements, then
     * `PRINT sets,copies`.
     *
     * Uses [media] when given, otherwise the media last given to [configureLabel], so a
     * `SIZE` is always issued before `CLS`.
     */
    fun printLabel(job: LabelJob, media: LabelMedia? = null): Boolean {
        val effectiveMedia = if (media != null) {
            // Media passed here is validated for this job but not stored as the default.
            validate(media) ?: return false
        } else {
            labelMedia ?: run {
                setError(2003, "No label media configured; call configureLabel() first")
                return false
            }
        }
        // Checked on the caller's thread, so an empty job is never sent.
        if (job.elements.isEmpty()) {
            setError(2003, "Label job has no elements")
            return false
        }
        // Zero or negative counts become 1, e.g. sets 0 and copies 3 give "PRINT 1,3".
        val sets = job.sets.coerceAtLeast(1)
        val copies = job.copies.coerceAtLeast(1)
        return dispatch("label") {
            TsplBuilder().apply {
                // Repeated in every job, so each job carries its own SIZE even when configureLabel
                // was never sent over this connection.
                mediaPreamble(effectiveMedia)
                // CLS follows the preamble and precedes all drawing commands.
                command("CLS")
                // Elements are emitted in list order, each with the same media for the mm-to-dots
                // conversion.
                job.elements.forEach { element -> draw(element, effectiveMedia) }
                command("PRINT $sets,$copies")
            }.build()
        }
    }

    /** Sends the SDK's label-learning command so the printer calibrates its gap sensor. */
    fun calibrateLabelGap(): Boolean = dispatch("label-calibrate") {
        // Built by the SDK's EscFactory rather than TsplBuilder, but sent through the same online
        // check.
        EscFactory().create().getLearnLabelCmd()
    }

    /** Validates and normalizes [media], recording an error and returning null if unusable. */
    private fun validate(media: LabelMedia): LabelMedia? {
        // Zero or negative dimensions are rejected with code 2003, which maps to UNKNOWN.
        if (media.widthMm <= 0 || media.heightMm <= 0) {
            setError(2003, "Invalid label size: ${media.widthMm}mm x ${media.heightMm}mm")
            return null
        }
        if (media.dpi <= 0) {
            setError(2003, "Invalid label dpi: ${media.dpi}")
            return null
        }
        // Density is forced into 0..15, e.g. 20 becomes 15 and -1 becomes 0; this copy is what
        // callers store and send.
        return media.copy(density = media.density.coerceIn(0, 15))
    }

    /**
     * The media-defining prefix of a TSPL job — `SIZE`, `GAP`/`BLINE`, `DIRECTION`, `REFERENCE`,
     * `DENSITY`, `SPEED`, `CODEPAGE`. Sent on its own by [configureLabel] and re-sent inside
     * every [printLabel] job.
     */
    private fun TsplBuilder.mediaPreamble(media: LabelMedia) {
        // mm drops a whole value's ".0", so width 50.0 and height 30.0 give "SIZE 50 mm,30 mm".
        command("SIZE ${mm(media.widthMm)} mm,${mm(media.heightMm)} mm")
        when (media.mediaType) {
            // Gap and black-mark media both send gapMm and gapOffsetMm, differing only in the
            // command name.
            LabelMediaType.GAP -> command("GAP ${mm(media.gapMm)} mm,${mm(media.gapOffsetMm)} mm")
            LabelMediaType.BLACK_MARK -> command("BLINE ${mm(media.gapMm)} mm,${mm(media.gapOffsetMm)} mm")
            // Continuous stock is sent an explicit zero gap.
            LabelMediaType.CONTINUOUS -> command("GAP 0 mm,0 mm")
            else -> Unit
        }
        // The mirrored flag becomes the second DIRECTION argument, 1 or 0.
        command("DIRECTION ${media.direction},${if (media.mirrored) 1 else 0}")
        command("REFERENCE 0,0")
        command("DENSITY ${media.density}")
        // When speed or codepage is null, no command is sent for it.
        media.speed?.let { command("SPEED ${it.toInt()}") }
        media.codepage?.let { command("CODEPAGE $it") }
    }

    /** Emits one [element] into the open label [TsplBuilder], converting mm coordinates to dots. */
    private fun TsplBuilder.draw(element: LabelElement, media: LabelMedia) {
        // Millimeter positions become dots through the media's mmToDots, so the same element lands
        // on different dot values at different dpi.
        val x = media.mmToDots(element.xMm)
        val y = media.mmToDots(element.yMm)
        when (element) {
            is LabelElement.Text -> {
                // Both scale factors are clamped to 1..10, so 0 becomes 1.
                val xMul = element.widthScale.coerceIn(1, 10)
                val yMul = element.heightScale.coerceIn(1, 10)
                // Font and content pass through TsplBuilder.quote before going into the command.
                command(
                    "TEXT $x,$y,${TsplBuilder.quote(element.font)},${element.rotation.degrees}," +
                        "$xMul,$yMul,${TsplBuilder.quote(element.content)}"
                )
            }
            is LabelElement.Barcode -> {
                // The human-readable flag is sent as 1 or 0.
                val hri = if (element.showHumanReadable) 1 else 0
                command(
                    "BARCODE $x,$y,${TsplBuilder.quote(element.symbology.code)},${element.heightDots}," +
                        "$hri,${element.rotation.degrees},${element.narrowDots},${element.wideDots},${TsplBuilder.quote(element.data)}"
                )
            }
            is LabelElement.QrCode -> {
                // Cell width is clamped to 1..10.
                val cell = element.cellWidth.coerceIn(1, 10)
                command("QRCODE $x,$y,${element.errorCorrection.code},$cell,$QR_MODE_AUTO,${element.rotation.degrees},${TsplBuilder.quote(element.data)}")
            }
            is LabelElement.Image -> bitmap(x, y, scaledFor(element, media))
            is LabelElement.Box -> command("BOX $x,$y,${media.mmToDots(element.endXMm)},${media.mmToDots(element.endYMm)},${element.thicknessDots}")
            is LabelElement.Line -> command("BAR $x,$y,${media.mmToDots(element.widthMm)},${element.thicknessDots}")
        }
    }

    /**
     * The bitmap to encode for [element], scaled to its dot size when one was given.
     *
     * When only one axis is given the other keeps the source aspect ratio.
     */
    private fun scaledFor(element: LabelElement.Image, media: LabelMedia): Bitmap {
        // With neither size given, the bitmap is encoded at its own pixel size.
        if (element.widthMm == null && element.heightMm == null) return element.bitmap
        // Height over width, e.g. a 200-wide, 100-high bitmap gives 0.5.
        val aspect = element.bitmap.height.toDouble() / element.bitmap.width
        // Uses widthMm when given; otherwise heightMm / aspect, so heightMm 10 and aspect 0.5 give
        // a 20 mm width before conversion to dots.
        val widthDots = element.widthMm?.let { media.mmToDots(it.toDouble()) }
            ?: media.mmToDots(element.heightMm!! / aspect)
        // Uses heightMm when given; otherwise widthMm * aspect, so widthMm 20 and aspect 0.5 give
        // a 10 mm height.
        val heightDots = element.heightMm?.let { media.mmToDots(it.toDouble()) }
            ?: media.mmToDots(element.widthMm!! * aspect)
        // A size that converts to zero dots keeps the original bitmap, because createScaledBitmap
        // would throw.
        if (widthDots <= 0 || heightDots <= 0) return element.bitmap
        return Bitmap.createScaledBitmap(element.bitmap, widthDots, heightDots, false)
    }

    /** Formats a millimeter value without a trailing ".0" (e.g. 35 → "35", 27.5 → "27.5"). */
    private fun mm(value: Double): String =
        if (value == floor(value)) value.toInt().toString() else value.toString()

    override fun startMonitoring() {
        // Issues a one-shot status request; the SDK reports status only on demand.
        try {
            // The call is wrapped so any SDK exception is only logged and never reaches the
            // caller.
            posManager?.getPrintInfo(2003)
            LogUtils.d(_tagP, "Status requested")
        } catch (e: Throwable) {
            LogUtils.e(_tagP, "Failed to request status", e)
        }
    }

    override fun stopMonitoring() {
        // No-op: the SDK pushes status only on demand, so there is nothing to cancel.
        LogUtils.d(_tagP, "Monitoring stopped (no-op; SDK pushes status on demand only)")
    }

    override fun startDiscovery(context: Context, listener: PrinterDiscoveryListener?) {
        // Stored before the running check, so restartDiscovery reuses the newest listener; a scan
        // already running still reports to the listener of the call that created it, because its
        // callbacks read this call's parameter.
        this.listener = listener
        if (scanner != null) {
            LogUtils.d(_tagP, "Discovery already running")
            return
        }
        val ipScanner = object : IpScanner() {
            override fun onSearchStart() {
                // Each callback first checks that this scanner is still the current one.
                if (isStale(this)) return
                LogUtils.d(_tagP, "Discovery started")
                listener?.onDiscoveryStarted()
            }

            override fun onSearchFinish(deviceList: MutableList<Any?>?) {
                if (isStale(this)) return
                // A null list counts as empty, and entries that are not DeviceBean are dropped.
                val devices = (deviceList ?: emptyList<Any>()).filterIsInstance<IpScanner.DeviceBean>()
                LogUtils.d(_tagP, "Discovery finished, ${devices.size} printer(s) found")
                devices.forEach { listener?.onPrinterFound(toDiscoveredPrinter(it)) }
                // Cleared before onDiscoveryStopped, so the listener can start a new scan from
                // inside that callback.
                scanner = null
                listener?.onDiscoveryStopped()
            }

            override fun onSearchError(message: String?) {
                if (isStale(this)) return
                LogUtils.e(_tagP, "Discovery failed: $message")
                // Cleared before the error is reported, so a retry from the listener passes the
                // running check.
                scanner = null
                listener?.onDiscoveryError(IllegalStateException(message ?: "Discovery failed"))
            }
        }
        // Published before start, so callbacks fired during start pass isStale.
        scanner = ipScanner
        try {
            ipScanner.start()
        } catch (e: Throwable) {
            scanner = null
            LogUtils.e(_tagP, "Could not start discovery", e)
            // Throwables that are not Exceptions are wrapped, since the listener takes an
            // Exception.
            listener?.onDiscoveryError(e as? Exception ?: IllegalStateException("Could not start discovery", e))
        }
    }

    override fun restartDiscovery(context: Context) {
        // stopDiscovery clears scanner, so the startDiscovery that follows passes its running
        // check.
        stopDiscovery()
        startDiscovery(context, listener)
    }

    override fun stopDiscovery() {
        val running = scanner
        // Clearing the field makes every later callback of the old scanner stale.
        scanner = null
        // A running scan is detached rather than stopped; its later callbacks are ignored
        // through isStale. The listener is told straight away.
        if (running != null) LogUtils.d(_tagP, "Discovery detached before completion")
        // Reported even when no scan was running.
        listener?.onDiscoveryStopped()
    }

    /** Whether [candidate] has been replaced or detached, so its callbacks should be ignored. */
    private fun isStale(candidate: IpScanner): Boolean = scanner !== candidate

    private fun toDiscoveredPrinter(bean: IpScanner.DeviceBean): DiscoveredPrinterInfo {
        val ip = bean.getDeviceIp()
        // target uses the host:port form that buildWiFiBean splits, and deviceType 3 equals the
        // network transport number recorded there.
        return DiscoveredPrinterInfo(
            deviceType = 3,
            target = "${bean.getDeviceIp()}:${bean.getDevicePort()}",
            deviceName = "EPos ${ip ?: ""}",
            ipAddress = bean.getDeviceIp(),
            macAddress = bean.getMacAddress(),
        )
    }

    /** Builds one ESC/POS job on a fresh [EscCmdManager] and hands it to [dispatch]. */
    private fun send(op: String, build: EscCmdManager.() -> Unit): Boolean =
        dispatch(op) { EscCmdManager().apply(build).build() }

    /**
     * Checks that the adapter is initialized and online, then builds the payload and writes it
     * on the shared [scope]. The payload builder runs inside the launched coroutine, so a build
     * or write failure is recorded as an error rather than thrown on the caller's thread.
     */
    private fun dispatch(op: String, buildBytes: () -> ByteArray): Boolean {
        val manager = posManager ?: run {
            setError(2001, "Printer not initialized")
            return false
        }
        // The online check runs on the caller's thread, so an offline printer fails at once with
        // code 1003.
        if (!manager.isPrinterConncect()) {
            setError(1003, "Printer offline")
            return false
        }
        // The write runs later on scope; the true returned below only means the job was queued.
        scope.launch {
            try {
                // buildBytes runs inside the coroutine, so its exceptions are caught together with
                // write errors.
                manager.writeAsync(buildBytes())
                LogUtils.d(_tagP, "Job sent: $op")
            } catch (e: Throwable) {
                // Code 1999 maps to UNKNOWN, and the error appears only after dispatch has already
                // returned true.
                setError(1999, "Failed to send $op: ${e.message}")
                LogUtils.e(_tagP, "Failed to send $op", e)
            }
        }
        return true
    }

    /** Records [code] and [message] and maps the code to the adapter's [PrinterError]. */
    private fun setError(code: Int, message: String) {
        // Every error carries BRAND as its source.
        lastErr = PrinterErr(code, message, BRAND)
        // Codes without a case, such as 1002, 1999 and 2003, become UNKNOWN.
        lastError = when (code) {
            2001 -> PrinterError.NOT_INITIALIZED
            1001 -> PrinterError.CONNECTION_FAILED
            1003 -> PrinterError.OFFLINE
            2002 -> PrinterError.INVALID_TARGET
            else -> PrinterError.UNKNOWN
        }
    }

    /**
     * 0 selects the first BarcodeType constant; negative or too large indexes give CODE128.
     */
    private fun toBarcodeType(type: Int): BarcodeType =
        BarcodeType.values().getOrNull(type) ?: BarcodeType.CODE128

    private fun hasBluetoothPermission(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED

    private companion object {
        const val BRAND = "EPos"
        const val CHARSET = "UTF-8"
        /**
         * Upper bound for the latch wait in connect.
         */
        const val CONNECT_TIMEOUT_SECONDS = 10L
        /**
         * Port used when a network target has no valid port.
         */
        const val DEFAULT_WIFI_PORT = 9100
        /**
         * Alignment values passed to setTextAlign.
         */
        const val ALIGN_LEFT = 0
        const val ALIGN_CENTER = 1
        const val FEED_LINES = 5
        const val DEFAULT_QR_SIZE = 8
        /**
         * Item name column width in printReceiptWithData; longer names are cut.
         */
        const val ITEM_NAME_WIDTH = 15
        const val MIN_BARCODE_WIDTH = 2
        const val MAX_BARCODE_WIDTH = 6
        const val MIN_BARCODE_HEIGHT = 1
        const val MAX_BARCODE_HEIGHT = 255
        const val MIN_QR_SIZE = 1
        const val MAX_QR_SIZE = 15
        const val BMP_WIDTH_58MM = 48

        /** TSPL `QRCODE` auto encoding mode. */
        const val QR_MODE_AUTO = "A"
    }
}
