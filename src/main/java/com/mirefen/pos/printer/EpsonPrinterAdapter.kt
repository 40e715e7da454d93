/*
 * Adapts the Epson ePOS2 Printer and Discovery APIs to PrinterAdapter. connect builds and stores
 * one Printer. Every print method then needs that printer to report online, queues commands ending
 * in a feed cut, sends them with one sendData and clears the command buffer in finally. Failures
 * go into lastErr, whose setter derives the PrinterError exposed as lastError; disconnect drops
 * the printer and that derived error. Discovery uses the static Discovery API and one shared
 * callback, which forwards devices to whichever PrinterDiscoveryListener is stored at the time.
 * That listener field is shared by startDiscovery, restartDiscovery and stopDiscovery.
 */
package com.mirefen.pos.printer

import android.content.Context
import android.graphics.Bitmap
import com.epson.epos2.Epos2Exception
import com.epson.epos2.discovery.DeviceInfo
import com.epson.epos2.discovery.Discovery
import com.epson.epos2.discovery.DiscoveryListener
import com.epson.epos2.discovery.FilterOption
import com.epson.epos2.printer.Printer
import com.mirefen.pos.printer.api.DiscoveredPrinterInfo
import com.mirefen.pos.printer.api.PrinterAdapter
import com.mirefen.pos.printer.data.Receipt
import com.mirefen.pos.printer.data.ReceiptWithData
import com.mirefen.pos.printer.enums.PrinterState
import com.mirefen.pos.printer.model.PrinterConfig
import com.mirefen.pos.printer.model.PrinterErr
import com.mirefen.pos.printer.model.PrinterError
import com.mirefen.pos.printer.utils.LogUtils
import com.mirefen.pos.printer.utils.PrinterErrorMapper

/**
 * A null target becomes an empty string and a null name becomes "Unknown"; the address fields are
 * passed through unchanged.
 */
internal fun mapToDiscoveredPrinter(deviceInfo: DeviceInfo): DiscoveredPrinterInfo {
    return DiscoveredPrinterInfo(
        deviceType = deviceInfo.deviceType,
        target = deviceInfo.target ?: "",
        deviceName = deviceInfo.deviceName ?: "Unknown",
        ipAddress = deviceInfo.ipAddress,
        macAddress = deviceInfo.macAddress,
        bdAddress = deviceInfo.bdAddress,
        leBdAddress = deviceInfo.leBdAddress,
    )
}

/**
 * Adaptador de impresora Epson (Epson ePOS2 SDK)
 * Implementa la interfaz [PrinterAdapter] usando el SDK oficial Epson.
 * Incluye soporte para impresión de imágenes, códigos de barras y QR.
 */
class EpsonPrinterAdapter(
    private val context: Context
) : PrinterAdapter {

    private val _tagP = "EpsonPrinterAdapter"
    /**
     * Set by connect and reset to null only by disconnect. Every print and monitoring method reads
     * it first and fails fast when it is null.
     */
    private var printer: Printer? = null
    /**
     * Read only by connect, as the fallback TCP target when no non-empty target is given.
     */
    private var config: PrinterConfig? = null
    /**
     * Written only by startDiscovery and never cleared. restartDiscovery, stopDiscovery and the
     * shared discovery callback all notify whatever is stored here.
     */
    private var listener: PrinterDiscoveryListener? = null
    /**
     * Each assignment also rewrites lastErrorInternal from the code: 2001 gives NOT_INITIALIZED,
     * 1001 gives CONNECTION_FAILED, 1003 gives OFFLINE and 2002 gives INVALID_TARGET. Any other
     * code, such as the 2003 and 1999 used below, gives UNKNOWN, and assigning null clears it.
     */
    private var lastErr: PrinterErr? = null
        set(value) {
            field = value
            lastErrorInternal = value?.let {
                when (it.code) {
                    2001 -> PrinterError.NOT_INITIALIZED
                    1001 -> PrinterError.CONNECTION_FAILED
                    1003 -> PrinterError.OFFLINE
                    2002 -> PrinterError.INVALID_TARGET
                    else -> PrinterError.UNKNOWN
                }
            }
        }

    /**
     * One instance is passed to every Discovery.start. It reads listener on each callback, so a
     * device goes to the listener stored at that moment and is dropped when none is stored.
     */
    private val discoveryListener =
        DiscoveryListener { info ->
            val discoveredPrinter = mapToDiscoveredPrinter(info)
            listener?.onPrinterFound(discoveredPrinter)
        }

    /**
     * Inicializa el adaptador con la configuración de la impresora.
     */
    override fun initialize(context: Context, config: PrinterConfig?): Boolean {
        // Always returns true and accepts a null config. The context argument is not read, because
        // connect builds Printer with the constructor's context.
        this.config = config
        LogUtils.d(_tagP, "Adapter initialized with config=$config")
        return true
    }

    /**
     * Conecta con la impresora Epson.
     * Usa la dirección TCP proporcionada o la de la configuración.
     */
    override fun connect(target: String?): Boolean {
        // A non-empty target wins; a null or empty one falls back to config.tcpAddress. With
        // neither, the call returns false without touching lastErr.
        val tcpAddress = target?.takeIf { it.isNotEmpty() } ?: config?.tcpAddress

        if (tcpAddress.isNullOrEmpty()) {
            return false
        }

        return try {
            // An existing printer is disconnected first, which also clears the derived lastError.
            if (printer != null) disconnect()
            // The new instance is stored in printer before its connect runs, so it stays there if
            // connect throws; the next connect call disconnects it first.
            Printer(
                12,                 // Modelo de impresora
                Printer.MODEL_ANK,  // Tipo de comandos
                context
            ).also { printer = it }.connect(tcpAddress, Printer.PARAM_DEFAULT)
            LogUtils.d(_tagP, "Connected to printer at $tcpAddress")
            true
        } catch (e: Epos2Exception) {
            // fromEpson turns the SDK status into a PrinterErr, and that code then picks lastError
            // through the setter above.
            lastErr = PrinterErrorMapper.fromEpson(e.errorStatus)
            LogUtils.e(_tagP, "Connection failed: ${e.errorStatus}", e)
            false
        } catch (e: Throwable) {
            LogUtils.e(_tagP, "Unexpected connection error", e)
            false
        }
    }

    /**
     * Desconecta la impresora y libera recursos.
     */
    override fun disconnect() {
        try {
            // stopMonitor has its own try, so a monitoring failure still lets disconnect run.
            try {
                printer?.stopMonitor()
            } catch (t: Throwable) {
                LogUtils.w(_tagP, "stopMonitor failed during disconnect", t)
            }
            printer?.disconnect()
        } catch (e: Throwable) {
            LogUtils.e(_tagP, "Error during disconnect", e)
        } finally {
            // Runs even if disconnect throws, so the adapter always ends with no printer. Only the
            // derived lastErrorInternal is cleared; lastErr keeps its last PrinterErr.
            printer = null
            lastErrorInternal = null
            LogUtils.d(_tagP, "Printer disconnected")
        }
    }

    // Variable interna para cache del último error
    private var lastErrorInternal: PrinterError? = null

    /**
     * Devuelve el último error registrado en el adaptador.
     * Mantiene compatibilidad con `PrinterAdapter.getLastError()`.
     */
    override val lastError: PrinterError? get() = lastErrorInternal

    /**
     * Envía un texto a la impresora y corta el papel.
     * Requiere que la impresora esté conectada y online.
     */
    override fun print(data: String): PrinterState {
        // A missing or offline printer returns ERROR without setting lastErr. PRINTING means only
        // that sendData returned, and exceptions other than Epos2Exception reach the caller.
        val p = printer ?: return PrinterState.ERROR

        if (!isOnline()) return PrinterState.ERROR

        return try {
            p.addText(data + "\n")
            p.addCut(Printer.CUT_FEED)
            p.sendData(Printer.PARAM_DEFAULT)
            LogUtils.d(_tagP, "Print job sent successfully")
            PrinterState.PRINTING
        } catch (e: Epos2Exception) {
            lastErr = PrinterErrorMapper.fromEpson(e.errorStatus)
            LogUtils.e(_tagP, "Print failed: ${e.errorStatus}", e)
            PrinterState.ERROR
        } finally {
            try {
                // Failures of this cleanup are swallowed, so they cannot replace the returned
                // state.
                p.clearCommandBuffer()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Verifica si la impresora está conectada y online.
     */
    override fun isOnline(): Boolean {
        // Online needs both the connection and the online field to equal Printer.TRUE; any error
        // while reading status counts as offline. Every print method calls this before queueing
        // anything.
        val p = printer ?: return false
        return try {
            val status = p.status
            status.connection == Printer.TRUE && status.online == Printer.TRUE
        } catch (e: Throwable) {
            LogUtils.e(_tagP,"Failed to get status", e)
            false
        }
    }

    /**
     * Imprime texto simple.
     */
    override fun printText(text: String): Boolean {
        val p = printer
        if (p == null) {
            // Code 2001 makes lastError NOT_INITIALIZED, and the offline branch below uses 1003,
            // which makes it OFFLINE. printImage, printBarcode, printQRCode and printReceipt
            // repeat both checks with the same codes.
            lastErr =
                PrinterErr(
                    code = 2001,
                    message = "Printer not initialized",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "Printer not initialized")
            return false
        }

        if (!isOnline()) {
            lastErr =
                PrinterErr(
                    code = 1003,
                    message = "Printer offline",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "Printer is offline")
            return false
        }

        try {
            // Clearing first keeps commands left queued by an earlier failed job from going out
            // with this one; a failure here is only logged.
            p.clearCommandBuffer()
        } catch (t: Throwable) {
            LogUtils.w(_tagP, "Failed to clear command buffer before printing text", t)
        }

        return try {
            // One newline is appended, then a feed cut, and the whole buffer goes out in a single
            // sendData.
            p.addText("$text\n")
            p.addCut(Printer.CUT_FEED)
            p.sendData(Printer.PARAM_DEFAULT)
            LogUtils.d(_tagP, "Text printed successfully")
            true
        } catch (e: Epos2Exception) {
            lastErr = PrinterErrorMapper.fromEpson(e.errorStatus)
            LogUtils.e(_tagP, "printText failed: ${e.errorStatus}", e)
            false
        } catch (t: Throwable) {
            // Code 1999 has no case in the lastErr setter, so lastError becomes UNKNOWN.
            lastErr =
                PrinterErr(
                    code = 1999,
                    message = "Unexpected error printing text",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "Unexpected error printing text", t)
            false
        } finally {
            try {
                // The buffer is cleared again whatever the outcome, so nothing from this job is
                // left for the next one.
                p.clearCommandBuffer()
            } catch (t: Throwable) {
                LogUtils.w(_tagP, "Failed to clear command buffer after printing text", t)
            }
        }
    }

    /**
     * Imprime una imagen en formato Bitmap.
     */
    override fun printImage(image: Bitmap, width: Int, height: Int): Boolean {
        val p = printer
        if (p == null) {
            lastErr =
                PrinterErr(
                    code = 2001,
                    message = "Printer not initialized",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "Printer not initialized")
            return false
        }

        if (!isOnline()) {
            lastErr =
                PrinterErr(
                    code = 1003,
                    message = "Printer offline",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "Printer is offline")
            return false
        }

        // Checked before scaling because Bitmap.createScaledBitmap throws for a width or height of
        // zero or less. Code 2003 makes lastError UNKNOWN.
        if (width <= 0 || height <= 0) {
            lastErr =
                PrinterErr(
                    code = 2003,
                    message = "Invalid image size: $width x $height",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "Invalid image size: $width x $height")
            return false
        }

        try {
            p.clearCommandBuffer()
        } catch (t: Throwable) {
            LogUtils.w(_tagP, "Failed to clear command buffer before printing", t)
        }

        // Redimensionar y convertir la imagen
        val scaled: Bitmap = Bitmap.createScaledBitmap(image, width, height, false)
        // The image is stretched to exactly width by height, ignoring aspect ratio and without
        // filtering, and copied to an immutable ARGB_8888 bitmap. Both calls run outside the try,
        // so their exceptions reach the caller without setting lastErr.
        val printable = scaled.copy(Bitmap.Config.ARGB_8888, false)

        return try {
            val color = 1
            val mode = Printer.MODE_MONO
            val halftone = Printer.HALFTONE_DITHER
            val brightness = 1.0
            val compress = 2

            // The image is placed at 0,0 at the full requested size, in monochrome with dithering;
            // color, brightness and compress are fixed values.
            p.addImage(printable, 0, 0, width, height, color, mode, halftone, brightness, compress)
            p.addCut(Printer.CUT_FEED)
            p.sendData(Printer.PARAM_DEFAULT)

            LogUtils.d(_tagP, "Image printed successfully")
            true
        } catch (e: Epos2Exception) {
            lastErr = PrinterErrorMapper.fromEpson(e.errorStatus)
            LogUtils.e(_tagP, "printImage failed: ${e.errorStatus}", e)
            false
        } catch (t: Throwable) {
            lastErr =
                PrinterErr(
                    code = 1999,
                    message = "Unexpected error printing image",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "Unexpected error printing image", t)
            false
        } finally {
            try { p.clearCommandBuffer() } catch (t: Throwable) {
                LogUtils.w(_tagP, "Failed to clear command buffer after printing", t)
            }
        }
    }

    /**
     * Imprime un código de barras.
     */
    override fun printBarcode(
        data: String,
        type: Int,
        width: Int,
        height: Int
    ): Boolean {
        val p = printer
        if (p == null) {
            lastErr =
                PrinterErr(
                    code = 2001,
                    message = "Printer not initialized",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "Printer not initialized")
            return false
        }

        if (!isOnline()) {
            lastErr =
                PrinterErr(
                    code = 1003,
                    message = "Printer offline",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "Printer is offline")
            return false
        }

        if (width <= 0 || height <= 0) {
            lastErr =
                PrinterErr(
                    code = 2003,
                    message = "Invalid barcode size: $width x $height",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "Invalid barcode size: $width x $height")
            return false
        }

        try {
            p.clearCommandBuffer()
        } catch (t: Throwable) {
            LogUtils.w(_tagP, "Failed to clear command buffer before printing barcode", t)
        }

        return try {
            // data and type are passed on unchecked. If addBarcode rejects them with an
            // Epos2Exception, the mapped error lands in lastErr. The readable text is printed
            // below the bars in font A.
            p.addBarcode(
                /* data  = */ data,
                /* type  = */ type,
                /* hri   = */ Printer.HRI_BELOW,
                /* font  = */ Printer.FONT_A,
                /* width = */ width,
                /* height= */ height
            )
            p.addCut(Printer.CUT_FEED)
            p.sendData(Printer.PARAM_DEFAULT)

            LogUtils.d(_tagP, "Barcode printed successfully")
            true
        } catch (e: Epos2Exception) {
            lastErr = PrinterErrorMapper.fromEpson(e.errorStatus)
            LogUtils.e(_tagP, "printBarcode failed: ${e.errorStatus}", e)
            false
        } catch (t: Throwable) {
            lastErr =
                PrinterErr(
                    code = 1999,
                    message = "Unexpected error printing barcode",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "Unexpected error printing barcode", t)
            false
        } finally {
            try { p.clearCommandBuffer() } catch (t: Throwable) {
                LogUtils.w(_tagP, "Failed to clear command buffer after printing barcode", t)
            }
        }
    }

    /**
     * Imprime un código QR.
     */
    override fun printQRCode(data: String, size: Int): Boolean {
        val p = printer
        if (p == null) {
            lastErr =
                PrinterErr(
                    code = 2001,
                    message = "Printer not initialized",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "Printer not initialized")
            return false
        }

        if (!isOnline()) {
            lastErr =
                PrinterErr(
                    code = 1003,
                    message = "Printer offline",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "Printer is offline")
            return false
        }

        // Empty data and out-of-range sizes both use code 2003, so lastError shows UNKNOWN for
        // either; a size of 0 or 17 stops here.
        if (data.isEmpty()) {
            lastErr =
                PrinterErr(
                    code = 2003,
                    message = "QR Code data is empty",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "printQRCode failed: data is empty")
            return false
        }

        // Tamaño válido: 1..16
        if (size !in 1..16) {
            lastErr =
                PrinterErr(
                    code = 2003,
                    message = "Invalid QR Code size: $size (must be 1..16)",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "printQRCode failed: invalid size ($size)")
            return false
        }

        try {
            p.clearCommandBuffer()
        } catch (t: Throwable) {
            LogUtils.w(_tagP, "Failed to clear command buffer before printing QR Code", t)
        }

        return try {
            // CODE_MODEL_2 es el QR estándar. LEVEL_M es el nivel de corrección de errores (medio).
            // El tamaño 'size' se usa para 'width' y 'height'.
            p.addSymbol(
                /* data   = */ data,
                /* type   = */ Printer.SYMBOL_QRCODE_MODEL_2,
                /* level  = */ Printer.LEVEL_M,
                /* width  = */ size,
                /* height = */ size,
                /* align  = */ Printer.ALIGN_LEFT
            )
            p.addCut(Printer.CUT_FEED)
            p.sendData(Printer.PARAM_DEFAULT)

            LogUtils.d(_tagP, "QR Code printed successfully")
            true
        } catch (e: Epos2Exception) {
            lastErr = PrinterErrorMapper.fromEpson(e.errorStatus)
            LogUtils.e(_tagP, "printQRCode failed: ${e.errorStatus}", e)
            false
        } catch (t: Throwable) {
            lastErr =
                PrinterErr(
                    code = 1999,
                    message = "Unexpected error printing QR Code",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "Unexpected error printing QR Code", t)
            false
        } finally {
            try { p.clearCommandBuffer() } catch (t: Throwable) {
                LogUtils.w(_tagP, "Failed to clear command buffer after printing QR Code", t)
            }
        }
    }

    /**
     * Imprime un recibo completo.
     */
    override fun printReceipt(receipt: Receipt): Boolean {
        val p = printer
        if (p == null) {
            lastErr =
                PrinterErr(
                    code = 2001,
                    message = "Printer not initialized",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "Printer not initialized")
            return false
        }

        if (!isOnline()) {
            lastErr =
                PrinterErr(
                    code = 1003,
                    message = "Printer offline",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "Printer is offline")
            return false
        }

        try {
            p.clearCommandBuffer()
        } catch (t: Throwable) {
            LogUtils.w(_tagP, "Failed to clear command buffer before printing receipt", t)
        }

        // Only receipt.content is printed, as plain text with one newline and a feed cut, the same
        // sequence printText uses.
        return try {
            p.addText(receipt.content + "\n")
            p.addCut(Printer.CUT_FEED)
            p.sendData(Printer.PARAM_DEFAULT)
            LogUtils.d(_tagP, "Receipt printed successfully")
            true
        } catch (e: Epos2Exception) {
            lastErr = PrinterErrorMapper.fromEpson(e.errorStatus)
            LogUtils.e(_tagP, "printReceipt failed: ${e.errorStatus}", e)
            false
        } catch (t: Throwable) {
            lastErr =
                PrinterErr(
                    code = 1999,
                    message = "Unexpected error printing receipt",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "Unexpected error printing receipt", t)
            false
        } finally {
            try { p.clearCommandBuffer() } catch (t: Throwable) {
                LogUtils.w(_tagP, "Failed to clear command buffer after printing receipt", t)
            }
        }
    }

    /**
     * Impresión genérica de ticket con estructura completa.
     */
    override fun printReceiptWithData(
        receipt: ReceiptWithData
    ): Boolean {
        // Unlike the other print methods, a null printer or an offline status returns false
        // without setting lastErr. The buffer is also cleared before the online check, and only
        // Epos2Exception is caught.
        val p = printer ?: return false
        return try {
            p.clearCommandBuffer()

            // This return still runs the finally block, so the buffer is cleared again.
            if (!isOnline()) return false

            // Encabezado (centrado)
            p.addTextAlign(Printer.ALIGN_CENTER)
            p.addText(receipt.storeName + "\n")
            p.addText(receipt.storeAddress + "\n\n")

            // Items
            p.addTextAlign(Printer.ALIGN_LEFT)
            // Each name is cut to 15 characters and padded on the right to 15, quantity takes two
            // columns, and price and line total get two decimals in receipt.locale. For example,
            // Coffee, 2 and 1.5 print Coffee padded to 15, then " 2 x 1.50 = 3.00", with comma
            // decimals under a locale such as German.
            receipt.items.forEach { item ->
                val line = String.format(
                    receipt.locale,
                    "%-15s %2d x %.2f = %.2f\n",
                    item.name.take(15),
                    item.quantity,
                    item.price,
                    item.quantity * item.price
                )
                p.addText(line)
            }

            p.addText("--------------------------------\n")

            // Totales (alineados a la derecha)
            p.addTextAlign(Printer.ALIGN_RIGHT)
            // Subtotal, tax and total are printed as the receipt supplies them; they are not
            // recomputed from the item lines.
            p.addText(String.format(receipt.locale, "Subtotal: %.2f\n", receipt.subtotal))
            p.addText(String.format(receipt.locale, "Tax: %.2f\n", receipt.tax))
            p.addText(String.format(receipt.locale, "TOTAL: %.2f\n", receipt.total))

            // Footer
            p.addTextAlign(Printer.ALIGN_CENTER)
            p.addText("${receipt.footerMessage}\n\n")

            // QR opcional
            val qr = receipt.qrData
            // The QR block is added only for non-null, non-empty qrData, at a fixed size of 8,
            // with left alignment passed to addSymbol.
            if (!qr.isNullOrEmpty()) {
                val qrSize = 8
                p.addSymbol(qr, Printer.SYMBOL_QRCODE_MODEL_2, Printer.LEVEL_M, qrSize, qrSize, Printer.ALIGN_LEFT)
                p.addText("\n")
            }

            p.addCut(Printer.CUT_FEED)
            p.sendData(Printer.PARAM_DEFAULT)
            true
        } catch (e: Epos2Exception) {
            lastErr = PrinterErrorMapper.fromEpson(e.errorStatus)
            LogUtils.e(_tagP, "printReceiptWithData failed: ${e.errorStatus}", e)
            false
        } finally {
            // Clears the buffer after every outcome, including the early offline return.
            printer?.clearCommandBuffer()
        }
    }

    /**
     * Inicia el monitoreo de la impresora (estado online/offline, cover, etc.).
     */
    override fun startMonitoring() {
        val p = printer
        if (p == null) {
            lastErr =
                PrinterErr(
                    code = 2001,
                    message = "Printer not initialized",
                    brand = "Epson"
                )
            LogUtils.e(_tagP, "Printer not initialized, cannot start monitoring")
            return
        }

        // Status events are only logged. They change neither printer nor lastErr, and isOnline
        // reads status afresh each time.
        p.setStatusChangeEventListener { _, event ->
            // Registra los cambios de estado de la impresora
            when (event) {
                Printer.EVENT_ONLINE   -> { LogUtils.d(_tagP,"Printer EVENT_ONLINE") }
                Printer.EVENT_OFFLINE  -> { LogUtils.d(_tagP,"Printer EVENT_OFFLINE") }
                Printer.EVENT_POWER_OFF-> { LogUtils.d(_tagP,"Printer EVENT_POWER_OFF") }
                else -> { LogUtils.d(_tagP,"Printer event: $event") }
            }
        }

        try {
            // A failure leaves the event listener registered. Epson errors go through
            // PrinterErrorMapper; any other error gets code 1999, which lastError shows as
            // UNKNOWN.
            p.startMonitor()
            LogUtils.d(_tagP,"Monitoring started")
        } catch (e: Epos2Exception) {
            lastErr = PrinterErrorMapper.fromEpson(e.errorStatus)
            LogUtils.e(_tagP,"startMonitor failed: ${e.errorStatus}", e)
        } catch (t: Throwable) {
            lastErr =
                PrinterErr(
                    code = 1999,
                    message = "Unexpected error starting monitor",
                    brand = "Epson"
                )
            LogUtils.e(_tagP,"Unexpected error starting monitor", t)
        }
    }

    /**
     * Detiene el monitoreo de la impresora.
     */
    override fun stopMonitoring() {
        val p = printer
        if (p == null) {
            lastErr =
                PrinterErr(
                    code = 2001,
                    message = "Printer not initialized",
                    brand = "Epson"
                )
            LogUtils.e(_tagP,"Printer not initialized, cannot stop monitoring")
            return
        }

        try {
            // Failures are recorded as in startMonitoring. disconnect calls stopMonitor itself, so
            // calling this before disconnect is not required.
            p.stopMonitor()
            LogUtils.d(_tagP,"Monitoring stopped")
        } catch (e: Epos2Exception) {
            lastErr = PrinterErrorMapper.fromEpson(e.errorStatus)
            LogUtils.e(_tagP,"stopMonitor failed: ${e.errorStatus}", e)
        } catch (t: Throwable) {
            lastErr =
                PrinterErr(
                    code = 1999,
                    message = "Unexpected error stopping monitor",
                    brand = "Epson"
                )
            LogUtils.e(_tagP,"Unexpected error stopping monitor", t)
        }
    }

    /**
     * Inicia el descubrimiento de impresoras.
     */
    override fun startDiscovery(context: Context, listener: PrinterDiscoveryListener?) {
        // stopDiscovery runs while the previous listener is still stored, so that listener gets
        // the stop notification. The new listener is then stored and receives onDiscoveryStarted
        // before the new discovery starts.

        // 1) Detenemos cualquier descubrimiento que pueda estar activo
        stopDiscovery()

        // stopDiscovery has already run with the old listener. If Discovery.stop threw, that old
        // listener got onDiscoveryError even though a new discovery is starting.
        this.listener = listener

        // Notificar inicio
        listener?.onDiscoveryStarted()

        // 2) Configuramos el filtro
        val filterOption = FilterOption().apply {
            // Same filter values as restartDiscovery; discovered devices arrive through
            // discoveryListener, not through this method.
            deviceType = Discovery.TYPE_PRINTER
            epsonFilter = 0
            usbDeviceName = Discovery.TRUE
        }

        // onDiscoveryStarted has already fired, so a failing start gives the listener a started
        // event followed by an error, with no stopped event from this call.
        try {
            // 3) Iniciamos el descubrimiento
            Discovery.start(context, filterOption, discoveryListener)
        } catch (e: Epos2Exception) {
            // Notificar error al listener
            listener?.onDiscoveryError(e)

            e.printStackTrace()
            // The status only picks a log message; the listener has already received the raw
            // exception.
            when (e.errorStatus) {
                Epos2Exception.ERR_PARAM -> LogUtils.e("PrinterDiscovery", "Invalid parameter")
                Epos2Exception.ERR_CONNECT -> LogUtils.e("PrinterDiscovery", "Connection error")
                Epos2Exception.ERR_MEMORY -> LogUtils.e("PrinterDiscovery", "Memory error")
                Epos2Exception.ERR_ILLEGAL -> LogUtils.e("PrinterDiscovery", "Illegal use of API")
                Epos2Exception.ERR_PROCESSING -> LogUtils.e("PrinterDiscovery", "Already processing")
                else -> LogUtils.e("PrinterDiscovery", "Unknown Epson error: ${e.errorStatus}")
            }
        } catch (e: Exception) {
            // Errores “genéricos” de la app
            listener?.onDiscoveryError(e)
            e.printStackTrace()
        }
    }

    /**
     * Método auxiliar para reiniciar el descubrimiento de impresoras.
     */
    override fun restartDiscovery(context: Context) {
        // 1 – Detenemos cualquier discovery previo
        stopDiscovery()

        // 2 – Notificamos inicio
        listener?.onDiscoveryStarted()

        // 3 – Configuramos el filtro
        val filterOption = FilterOption().apply {
            // restartDiscovery keeps the stored listener instead of taking a new one. With no
            // earlier startDiscovery, every notification and every found device is dropped.
            deviceType = Discovery.TYPE_PRINTER
            epsonFilter = 0
            usbDeviceName = Discovery.TRUE
        }

        try {
            // 4 – Iniciamos un nuevo discovery
            LogUtils.e("PrinterDiscovery", "Discovery started")
            // The log line after this call shows only that start returned without throwing;
            // devices are delivered later through discoveryListener callbacks.
            Discovery.start(context, filterOption, discoveryListener)
            LogUtils.e("PrinterDiscovery", "Discovery finish")
        } catch (e: Epos2Exception) {
            listener?.onDiscoveryError(e)
            e.printStackTrace()
            when (e.errorStatus) {
                Epos2Exception.ERR_PARAM -> LogUtils.e("PrinterDiscovery", "Invalid parameter")
                Epos2Exception.ERR_CONNECT -> LogUtils.e("PrinterDiscovery", "Connection error")
                Epos2Exception.ERR_MEMORY -> LogUtils.e("PrinterDiscovery", "Memory error")
                Epos2Exception.ERR_ILLEGAL -> LogUtils.e("PrinterDiscovery", "Illegal use of API")
                Epos2Exception.ERR_PROCESSING -> LogUtils.e("PrinterDiscovery", "Already processing")
                else -> LogUtils.e("PrinterDiscovery", "Unknown Epson error: ${e.errorStatus}")
            }
        } catch (e: Exception) {
            // Errores inesperados
            listener?.onDiscoveryError(e)
            e.printStackTrace()
        }
    }

    /**
     * Detiene el descubrimiento de impresoras.
     */
    override fun stopDiscovery() {
        try {
            // onDiscoveryStopped is sent only when Discovery.stop returns normally. This runs even
            // when no discovery is active, and exceptions other than Epos2Exception reach the
            // caller.
            Discovery.stop()

            // Notificar stop al listener
            listener?.onDiscoveryStopped()

            LogUtils.e("PrinterDiscovery", "Discovery stopped")
        } catch (e: Epos2Exception) {

            // Notificar error al listener
            listener?.onDiscoveryError(e)

            LogUtils.e("PrinterDiscovery", "Discovery stop failed: ${e.errorStatus}")

            // Manejar específicamente algunos errores del SDK ePOS2
            when (e.errorStatus) {
                Epos2Exception.ERR_PARAM -> LogUtils.e("PrinterDiscovery", "Invalid parameter")
                Epos2Exception.ERR_CONNECT -> LogUtils.e("PrinterDiscovery", "Connection error")
                Epos2Exception.ERR_MEMORY -> LogUtils.e("PrinterDiscovery", "Memory error")
                Epos2Exception.ERR_ILLEGAL -> LogUtils.e("PrinterDiscovery", "Illegal use of API")
                Epos2Exception.ERR_PROCESSING -> LogUtils.e("PrinterDiscovery", "Already processing")
                else -> LogUtils.e("PrinterDiscovery", "Unknown Epson error: ${e.errorStatus}")
            }
        }
    }

    /**
     * Ejecuta una tarea de impresión y gestiona los errores.
     */
    private fun executePrintJob(
        printer: Printer,
        block: Printer.() -> Unit
    ): Boolean {
        // Runs block between a buffer clear and a single sendData, then clears again. Unlike the
        // public print methods, it adds no cut and skips the second clear when anything throws.
        // Errors that are not Epson exceptions leave lastErr unchanged.
        return try {
            printer.clearCommandBuffer()
            block(printer)
            printer.sendData(Printer.PARAM_DEFAULT)
            printer.clearCommandBuffer()
            true
        } catch (e: Epos2Exception) {
            lastErr = PrinterErrorMapper.fromEpson(e.errorStatus)
            LogUtils.e(_tagP,"Print job failed: ${e.errorStatus}", e)
            false
        } catch (t: Throwable) {
            LogUtils.e(_tagP,"Unexpected error during printing", t)
            false
        }
    }
}
