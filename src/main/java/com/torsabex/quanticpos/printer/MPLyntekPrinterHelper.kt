package com.torsabex.quanticpos.printer

import android.graphics.Bitmap
import android.graphics.Color
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPPrinterConnectionType
import com.torsabex.quanticpos.helpers.MPPrinterPrintType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.MPLinkedList
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence
import com.torsabex.quanticpos.model.map
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * Prints on a Lyntek network printer over a raw socket (port 9100): receipts as ESC/POS raster
 * images, kitchen tickets as their text, labels as the TSPL/ZPL commands of the label. One job
 * list prints at a time on the whole app (lyntekPrintMutex).
 */
class MPLyntekPrinterHelper(private val configuration: MPLyntekPrinterConfiguration?) {

    class MPLyntekPrinterConfiguration(
        val ip: String,
        val port: Int = 9100,
        val model: String = "",
        val timeout: Int = 10,
        val printType: MPPrinterPrintType = MPPrinterPrintType.THERMAL,
        val connectionType: MPPrinterConnectionType = MPPrinterConnectionType.WIFI
    ) {
        /** The form the cash drawer uses; dontLoadObjects is the connect timeout in seconds. */
        constructor(ip: String, port: Int, model: String, dontLoadObjects: Int, printerPrintType: MPPrinterPrintType) :
            this(ip, port, model, dontLoadObjects, printerPrintType, MPPrinterConnectionType.WIFI)

        val ipAddress: String
            get() = ip
        var retryLimit = 1
    }

    /** Whether the label printer can take a job, and why not. */
    data class MPLabelPrintStatus(val isReady: Boolean, val message: String)

    interface MPLyntekPrinterHelperDelegate {
        fun lyntekPrinterHelperDidFinishPrinting(helper: MPLyntekPrinterHelper, printerObj: MPPrinterObject?)
    }

    companion object {
        val lyntekPrintMutex = Mutex()
    }

    var delegate: MPLyntekPrinterHelperDelegate? = null
    var printer: CBPeripheral? = null

    internal val connectTimeoutMs: Long = ((configuration?.timeout ?: 10) * 1000).toLong()
    internal val connectReadyDelayMs: Long = 300
    internal val labelCommandDelayMs: Long = 200
    internal val labelJobDelayMs: Long = 500

    private var socket: Socket? = null
    private var output: OutputStream? = null
    private var input: InputStream? = null

    // MARK: Connection

    private fun openSocket(ip: String, port: Int): Boolean {
        disconnect()
        if (configuration?.connectionType == MPPrinterConnectionType.USB || ip.isEmpty()) return false
        return try {
            val s = Socket()
            s.connect(InetSocketAddress(ip, port), connectTimeoutMs.toInt())
            s.soTimeout = connectTimeoutMs.toInt()
            socket = s
            output = s.getOutputStream()
            input = s.getInputStream()
            true
        } catch (e: Exception) {
            disconnect()
            false
        }
    }

    /** Opens the connection to the peripheral's address. */
    suspend fun isPrinterConnected(peripheral: CBPeripheral): Boolean = withContext(Dispatchers.IO) {
        openSocket(peripheral.ip.ifEmpty { configuration?.ip ?: "" }, configuration?.port ?: 9100)
    }

    suspend fun connectToPrinterAndWait(peripheral: CBPeripheral): Boolean {
        printer = peripheral
        return isPrinterConnected(peripheral)
    }

    /** Connects on IO and reports the result on the main thread. */
    fun connectToPrinter(peripheral: CBPeripheral, completion: (Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val connected = connectToPrinterAndWait(peripheral)
            withContext(Dispatchers.Main) { completion(connected) }
        }
    }

    fun disconnect() {
        try {
            socket?.close()
        } catch (e: Exception) {
        }
        socket = null
        output = null
        input = null
    }

    /** Writes the bytes and waits delayMs for the printer to take them; false when the write fails. */
    suspend fun writePrinterCommand(bytes: ByteArray?, delayMs: Long): Boolean {
        val out = output ?: return false
        if (bytes == null) return false
        val written = withContext(Dispatchers.IO) {
            try {
                out.write(bytes)
                out.flush()
                true
            } catch (e: Exception) {
                false
            }
        }
        if (written) delay(delayMs)
        return written
    }

    // MARK: Receipts

    /** The pause between two jobs: impact printers need longer than thermal ones. */
    fun getJobDelayMs(printer: CBPeripheral?): Long = if (configuration?.printType == MPPrinterPrintType.IMPACT) 1500 else 750

    /** Prints one job: its receipt image (then a cut and, when asked, the drawer) or its kitchen text. */
    suspend fun printObject(job: MPPrinterObject): Boolean {
        val commands = java.io.ByteArrayOutputStream()
        commands.write(byteArrayOf(0x1B, 0x40))
        val image = job.printBitmap?.let { MPPrinterManager.getBitmapFromImageObj(it, job) }
        when {
            image != null -> commands.write(escPosRasterImage(image))
            job.printString.isNotEmpty() -> commands.write((job.printString + "\n\n\n").toByteArray(Charsets.ISO_8859_1))
            else -> return false
        }
        commands.write(byteArrayOf(0x1D, 0x56, 0x42, 0x10))
        if (job.openDrawer) commands.write(drawerKick())
        return writePrinterCommand(commands.toByteArray(), 100)
    }

    private fun drawerKick(): ByteArray = byteArrayOf(0x1B, 0x70, 0x00, 0x19, 0xFA.toByte())

    suspend fun sendPrintsToPrinter(print: MPLinkedList<MPPrinterObject>, printerObject: MPPrinterObject?) =
        sendPrintsToPrinterImpl(print, printerObject)

    internal suspend fun onPrintsCompleted(printerObject: MPPrinterObject?) {
        delegate?.lyntekPrinterHelperDidFinishPrinting(this, printerObject)
    }

    internal fun showPrinterBusyMessage() = showPrinterBusyMessageImpl()

    /** Opens the cash drawer wired to the peripheral; completion gets whether the kick was sent. */
    fun openCashDrawer(peripheral: CBPeripheral, completion: (Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val opened = isPrinterConnected(peripheral) && writePrinterCommand(drawerKick(), 100)
            disconnect()
            withContext(Dispatchers.Main) { completion(opened) }
        }
    }

    // MARK: Labels

    /** The label's printer commands, as the printer takes them. */
    fun getRawLabelCmd(labelData: String): ByteArray = labelData.toByteArray(Charsets.UTF_8)

    /** Asks the label printer its state (TSPL status query: 0 is ready). */
    suspend fun readLabelPrintStatus(): MPLabelPrintStatus {
        if (!writePrinterCommand(byteArrayOf(0x1B, 0x21, 0x3F), 0)) {
            return MPLabelPrintStatus(false, localizedString(R.string.the_printer_is_offline))
        }
        val status = withContext(Dispatchers.IO) {
            try {
                input?.read() ?: -1
            } catch (e: Exception) {
                -1
            }
        }
        return when {
            status == 0 -> MPLabelPrintStatus(true, "")
            status < 0 -> MPLabelPrintStatus(true, "")
            status and 0x01 != 0 -> MPLabelPrintStatus(false, localizedString(R.string.the_printer_cover_is_open_please_close_the_cover))
            status and 0x04 != 0 -> MPLabelPrintStatus(false, localizedString(R.string.the_paper_in_the_printer_is_empty_please_reload_the_paper))
            else -> MPLabelPrintStatus(false, localizedString(R.string.printer_error))
        }
    }

    /** A label printed: its items count as sent. */
    internal fun printSequenceOnMain(sequence: MPPrintQueueSequence) {
        MPPrintObservers.emitSuccessMessage(sequence)
    }

    internal fun finishLabelPrints(printerObject: MPPrinterObject?) {
        delegate?.lyntekPrinterHelperDidFinishPrinting(this, printerObject)
    }

    /** Records the labels still queued as failed prints and empties the queue. */
    internal fun failLabelPrints(print: MPLinkedList<MPPrinterObject>, printerObject: MPPrinterObject?, message: String? = null) {
        val job = printerObject ?: print.head?.value
        val text = message?.takeIf { it.isNotEmpty() } ?: "${printer?.peripheralName ?: localizedString(R.string.the_printer)} ${localizedString(R.string.failed_to_print)}."
        if (job != null) {
            com.torsabex.quanticpos.printer.failLabelPrints(print.head?.value, job, text, print.map { it.toMPPrintQueueSequence() })
        } else {
            QMessage.showToast(text)
        }
        while (print.count > 0) print.remove(0)
        finishLabelPrints(printerObject)
    }

    /** Prints each label quantity times on the label printer. */
    fun print(labels: ArrayList<String>, quantity: Int) {
        val target = printer ?: return
        CoroutineScope(Dispatchers.IO).launch {
            if (!isPrinterConnected(target)) {
                withContext(Dispatchers.Main) { QMessage.showToast(localizedString(R.string.the_printer_is_offline)) }
                return@launch
            }
            for (label in labels) {
                repeat(quantity.coerceAtLeast(1)) {
                    if (!writePrinterCommand(getRawLabelCmd(label), labelCommandDelayMs)) {
                        disconnect()
                        withContext(Dispatchers.Main) { QMessage.showToast("${target.peripheralName} ${localizedString(R.string.failed_to_print)}.") }
                        return@launch
                    }
                }
            }
            delay(labelJobDelayMs)
            disconnect()
        }
    }
}

/** GS v 0: the bitmap in 1-bit raster lines, dark pixels printed. */
internal fun escPosRasterImage(bitmap: Bitmap): ByteArray {
    val width = bitmap.width
    val height = bitmap.height
    val widthBytes = (width + 7) / 8
    val out = java.io.ByteArrayOutputStream()
    out.write(byteArrayOf(0x1D, 0x76, 0x30, 0, (widthBytes % 256).toByte(), (widthBytes / 256).toByte(), (height % 256).toByte(), (height / 256).toByte()))
    val row = IntArray(width)
    for (y in 0 until height) {
        bitmap.getPixels(row, 0, width, 0, y, width, 1)
        for (xb in 0 until widthBytes) {
            var b = 0
            for (bit in 0 until 8) {
                val x = xb * 8 + bit
                if (x < width) {
                    val p = row[x]
                    val grey = (Color.red(p) * 30 + Color.green(p) * 59 + Color.blue(p) * 11) / 100
                    if (Color.alpha(p) > 127 && grey < 128) b = b or (0x80 shr bit)
                }
            }
            out.write(b)
        }
    }
    return out.toByteArray()
}
