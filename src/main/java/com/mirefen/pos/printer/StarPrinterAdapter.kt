/*
 * Drives a Star printer through the StarIO10 library behind the PrinterAdapter interface. connect
 * builds a StarPrinter from a target and the configured interface type and stores it in printer,
 * which the print methods and openCashDrawer read, so connect must come first. Each print method
 * passes a lambda that fills a StarXpandCommandBuilder to printJob. printJob checks status on the
 * caller's thread, then opens, prints and closes on a background coroutine and reports the job id
 * or error on the main dispatcher. Print methods return true whatever happens, and errors from a
 * running job land in lastErr and lastError.
 */
package com.mirefen.pos.printer

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import com.mirefen.pos.printer.api.PrinterAdapter
import com.mirefen.pos.printer.data.Receipt
import com.mirefen.pos.printer.data.ReceiptWithData
import com.mirefen.pos.printer.enums.ConnectionType
import com.mirefen.pos.printer.enums.PrinterState
import com.mirefen.pos.printer.model.PrinterConfig
import com.mirefen.pos.printer.model.PrinterErr
import com.mirefen.pos.printer.model.PrinterError
import com.mirefen.pos.printer.utils.LogUtils
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.StarPrinter
import com.starmicronics.stario10.StarSpoolJobSettings
import com.starmicronics.stario10.starxpandcommand.DocumentBuilder
import com.starmicronics.stario10.starxpandcommand.DrawerBuilder
import com.starmicronics.stario10.starxpandcommand.PrinterBuilder
import com.starmicronics.stario10.starxpandcommand.StarXpandCommandBuilder
import com.starmicronics.stario10.starxpandcommand.drawer.Channel
import com.starmicronics.stario10.starxpandcommand.drawer.OpenParameter
import com.starmicronics.stario10.starxpandcommand.printer.BarcodeParameter
import com.starmicronics.stario10.starxpandcommand.printer.BarcodeSymbology
import com.starmicronics.stario10.starxpandcommand.printer.CutType
import com.starmicronics.stario10.starxpandcommand.printer.ImageParameter
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeParameter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * The constructor's context is the one used for StarPrinter and the permission check; the context
 * passed to initialize is not stored.
 */
class StarPrinterAdapter(private val context: Context) : PrinterAdapter {

    /**
     * The current connection is replaced by connect and cleared by disconnect; printJob and
     * openCashDrawer copy it to a local, so a job keeps its printer even if the field changes
     * mid-run.
     */
    private var printer: StarPrinter? = null
    /**
     * Supplies the fallback target and the interface type; when it is null, the type falls back to
     * LAN and connect needs an explicit target.
     */
    private var config: PrinterConfig? = null
    /**
     * Set by startDiscovery and reused by restartDiscovery and stopDiscovery.
     */
    private var listener: PrinterDiscoveryListener? = null
    private val _tagP = "StarPrinterAdapter"

    override fun initialize(context: Context, config: PrinterConfig?): Boolean {
        this.config = config
        LogUtils.d(_tagP, "Adapter initialized with config=$config")
        return true
    }

    override fun connect(target: String?): Boolean {
        // An explicit target wins over config.tcpAddress; if both are null, connect returns false
        // without setting lastErr. The chosen string is passed unchanged for every interface type.
        val t = target ?: config?.tcpAddress ?: return false
        val interfaceType = when (config?.connectionType) {
            ConnectionType.USB -> InterfaceType.Usb
            ConnectionType.BLUETOOTH -> InterfaceType.Bluetooth
            ConnectionType.TCP -> InterfaceType.Lan
            else -> InterfaceType.Lan
        }

        // The check runs before any StarPrinter is built, so a denied permission leaves the
        // previous connection in place.
        if (interfaceType == InterfaceType.Bluetooth && !hasBluetoothPermission()) {
            lastErr = PrinterErr(-1, "Bluetooth permission required", "Star")
            lastError = PrinterError.CONNECTION_FAILED
            LogUtils.e(_tagP, "Bluetooth permission required")
            return false
        }

        return try {
            val settings = StarConnectionSettings(interfaceType, t)
            // The old printer is kept so it can be closed after the swap; its close is not awaited
            // and errors from starting it are swallowed.
            val previous = printer
            printer = StarPrinter(settings, context)
            try { previous?.closeAsync()?.invokeOnCompletion { } } catch (e: Exception) {}

            // Open async
            printer?.openAsync()?.invokeOnCompletion { }
            // The open is only started, not awaited, so true means a StarPrinter was created; a
            // later open failure does not reach the catch below.
            LogUtils.d(_tagP, "Connected to printer: $t")
            true
        } catch (e: Exception) {
            // Only exceptions thrown while building the settings or printer, or while starting the
            // open, end up here.
            lastErr = PrinterErr(-1, "Connection failed: $e", "Star")
            lastError = PrinterError.CONNECTION_FAILED
            LogUtils.e(_tagP, "Connection failed", e)
            false
        }
    }

    override fun disconnect() {
        try {
            // The close is fire-and-forget; whatever happens, finally clears printer and
            // lastError, while lastErr keeps its last message.
            printer?.closeAsync()?.invokeOnCompletion { }
        } catch (e: Throwable) {
            LogUtils.e(_tagP, "Error during disconnect", e)
        } finally {
            printer = null
            lastError = null
            LogUtils.d(_tagP, "Printer disconnected")
        }
    }

    override fun isOnline(): Boolean {
        val p = printer ?: return false
        return try {
            // The status request is awaited on the caller's thread; any failure is turned into
            // offline. Online means a status came back with no error and paper present.
            val status = runBlocking { p.getStatusAsync()?.await() }
            status != null && !status.hasError && !status.paperEmpty
        } catch (e: Throwable) {
            LogUtils.e(_tagP, "Failed to get status", e)
            false
        }
    }

    // Generic async print job
    private fun printJob(
        builderBlock: (StarXpandCommandBuilder) -> Unit,
        onComplete: ((Int?, String?) -> Unit)? = null
    ) {
        // When there is no printer, or it is offline, onComplete runs at once on the caller's
        // thread, and lastErr is not touched.
        val p = printer
        if (p == null) {
            onComplete?.invoke(null, "Printer not initialized")
            return
        }
        // isOnline blocks the caller for a status query; because online also requires paper, an
        // empty roll is reported as "Printer offline".
        if (!isOnline()) {
            onComplete?.invoke(null, "Printer offline")
            return
        }

        // Each job gets a new scope on the Default dispatcher, so the caller returns before the
        // job finishes.
        CoroutineScope(Dispatchers.Default).launch {
            try {
                // The printer is opened and awaited for every job, and finally closes it
                // afterwards, so each print is its own open, print and close cycle.
                p.openAsync()?.await()

                val builder = StarXpandCommandBuilder()
                // builderBlock runs on the background thread; an exception it throws goes to the
                // catch below like a print failure.
                builderBlock(builder)

                // The awaited job id may be null, and it is passed to onComplete as it is.
                val jobId = p.printAsync(builder.getCommands(), StarSpoolJobSettings(true,30,"Print from Android"))?.await()
                // The log, the callback and, on failure, lastErr and lastError are all handled on
                // Main.
                withContext(Dispatchers.Main) {
                    LogUtils.d(_tagP, "Job submitted: $jobId")
                    onComplete?.invoke(jobId, null)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    lastErr = PrinterErr(-1, "Print job failed: $e", "Star")
                    lastError = PrinterError.UNKNOWN
                    LogUtils.e(_tagP, "Print job failed", e)
                    onComplete?.invoke(null, "Print job failed: $e")
                }
            } finally {
                // The close is not awaited, so the coroutine can finish while the close is still
                // running.
                try { p.closeAsync()?.invokeOnCompletion { } } catch (e: Exception) {}
            }
        }
    }

    /**
     * Always reports PRINTING, because the outcome is known only later in printJob's callback.
     */
    override fun print(data: String): PrinterState {
        printText(data)
        return PrinterState.PRINTING
    }

    override fun printText(text: String): Boolean {
        printJob({ builder ->
            builder.addDocument(
                DocumentBuilder().addPrinter(
                    PrinterBuilder()
                        .actionPrintText(text)
                        .actionCut(CutType.Partial)
                )
            )
        }, { jobId, err ->
            if (err != null) LogUtils.e(_tagP, "Text print failed: $err")
        })
        // Always true: the job runs asynchronously, and failures show up only in the log, lastErr
        // and lastError.
        return true
    }

    /**
     * The receipt's content goes out as one plain text block.
     */
    override fun printReceipt(receipt: Receipt): Boolean {
        return printText(receipt.content)
    }

    override fun printReceiptWithData(receipt: ReceiptWithData): Boolean {
        printJob({ builder ->
            val doc = DocumentBuilder()
            val printerBuilder = PrinterBuilder()

            printerBuilder.actionPrintText(receipt.storeName + "\n" + receipt.storeAddress + "\n\n")
            for (item in receipt.items) {
                // The name is cut to 15 characters and padded to 15; for example, "Coffee Beans
                // Dark Roast", 2 and 4.5 give "Coffee Beans Da  2 x 4.50 = 9.00". Quantities above
                // 99 widen that column, and the decimal separator follows the device locale.
                val line = String.format(
                    Locale.getDefault(),
                    "%-15s %2d x %.2f = %.2f\n",
                    item.name.take(15), item.quantity, item.price, item.quantity * item.price
                )
                printerBuilder.actionPrintText(line)
            }
            printerBuilder.actionPrintText("--------------------------------\n")
            printerBuilder.actionPrintText(String.format("Subtotal: %.2f\n", receipt.subtotal))
            printerBuilder.actionPrintText(String.format("Tax: %.2f\n", receipt.tax))
            printerBuilder.actionPrintText(String.format("TOTAL: %.2f\n", receipt.total))
            printerBuilder.actionPrintText(receipt.footerMessage + "\n\n")

            // A QR code with cell size 8 is added only when qrData is present and not empty.
            receipt.qrData?.takeIf { it.isNotEmpty() }?.let { qr ->
                printerBuilder.actionPrintQRCode(QRCodeParameter(qr).setCellSize(8))
                printerBuilder.actionPrintText("\n")
            }

            printerBuilder.actionCut(CutType.Partial)
            doc.addPrinter(printerBuilder)
            builder.addDocument(doc)

        }, { jobId, err ->
            if (err != null) LogUtils.e(_tagP, "Receipt print failed: $err")
        })
        return true
    }

    override fun printImage(image: Bitmap, width: Int, height: Int): Boolean {
        // Scaling happens before printJob runs, so it happens even when the job is rejected; false
        // means no filtering when scaling.
        val scaled = Bitmap.createScaledBitmap(image, width, height, false)
        printJob({ builder ->
            builder.addDocument(
                DocumentBuilder().addPrinter(
                    PrinterBuilder()
                        .actionPrintImage(ImageParameter(scaled, width))
                        .actionCut(CutType.Partial)
                )
            )
        }, { jobId, err ->
            if (err != null) LogUtils.e(_tagP, "Image print failed: $err")
        })
        return true
    }

    override fun printBarcode(data: String, type: Int, width: Int, height: Int): Boolean {
        printJob({ builder ->
            builder.addDocument(
                DocumentBuilder().addPrinter(
                    PrinterBuilder()
                        .actionPrintBarcode(
                            BarcodeParameter(data, BarcodeSymbology.Jan8).setHeight(height)
                        )
                        .actionCut(CutType.Partial)
                )
            )
        }, { jobId, err ->
            if (err != null) LogUtils.e(_tagP, "Barcode print failed: $err")
        })
        return true
    }

    override fun printQRCode(data: String, size: Int): Boolean {
        printJob({ builder ->
            builder.addDocument(
                DocumentBuilder().addPrinter(
                    PrinterBuilder()
                        .actionPrintQRCode(
                            QRCodeParameter(data).setCellSize(size)
                        )
                        .actionCut(CutType.Partial)
                )
            )
        }, { jobId, err ->
            if (err != null) LogUtils.e(_tagP, "QR Code print failed: $err")
        })
        return true
    }

    /**
     * Unlike printJob, there is no online check, so the drawer can open with no paper; there is no
     * callback, and failures are only logged, never set in lastErr.
     */
    fun openCashDrawer() {
        val p = printer
        if (p == null) {
            LogUtils.e(_tagP, "Printer not initialized")
            return
        }

        CoroutineScope(Dispatchers.Default).launch {
            try {
                val builder = StarXpandCommandBuilder()
                val documentBuilder = DocumentBuilder()
                val drawerBuilder = DrawerBuilder().actionOpen(
                    OpenParameter().setChannel(Channel.No1)
                )
                documentBuilder.addDrawer(drawerBuilder)
                builder.addDocument(documentBuilder)
                val commands = builder.getCommands()

                // The open and the print are both awaited, and printAsync gets no spool job
                // settings here.
                p.openAsync().await()
                p.printAsync(commands).await()

                withContext(Dispatchers.Main) {
                    LogUtils.d(_tagP, "Cash drawer opened successfully")
                }
            } catch (e: StarIO10NotFoundException) {
                // A missing printer gets its own log message; every other exception falls to the
                // general catch.
                LogUtils.e(_tagP, "Printer not found: ${e.message}")
            } catch (e: Exception) {
                LogUtils.e(_tagP, "Error opening cash drawer: $e")
            } finally {
                // This close is awaited, unlike the one in printJob, and its errors are swallowed.
                try { p.closeAsync()?.await() } catch (e: Exception) {}
            }
        }
    }

    /**
     * Monitoring only writes a log line; no status is polled.
     */
    override fun startMonitoring() {
        LogUtils.d(_tagP, "Monitoring started (stub)")
    }

    override fun stopMonitoring() {
        LogUtils.d(_tagP, "Monitoring stopped (stub)")
    }

    /**
     * No search runs here; the listener is stored and told that discovery started.
     */
    override fun startDiscovery(context: Context, listener: PrinterDiscoveryListener?) {
        this.listener = listener
        listener?.onDiscoveryStarted()
    }

    /**
     * Reuses the stored listener, so discovery restarts with the same callbacks.
     */
    override fun restartDiscovery(context: Context) {
        startDiscovery(context, listener)
    }

    /**
     * The stored listener is told discovery stopped but is kept for a later restart.
     */
    override fun stopDiscovery() {
        listener?.onDiscoveryStopped()
    }

    /**
     * Its setter is private; connect and print failures set it alongside lastErr, which keeps the
     * message.
     */
    override var lastError: PrinterError? = null
        private set
    /**
     * Holds the code -1 and the message of the last failure; disconnect does not clear it.
     */
    var lastErr: PrinterErr? = null

    private fun hasBluetoothPermission(): Boolean {
        // BLUETOOTH_CONNECT is a runtime permission from API 31 on, so below that the check always
        // passes.
        return if (Build.VERSION.SDK_INT >= 31) {
            context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }
}
