package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.NetworkType
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.MPLinkedList
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.map
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * Prints on a generic ESC/POS network printer over a raw socket (port 9100): each job's receipt
 * image as raster lines, then a cut and, when asked, the drawer kick. Printers on Bluetooth or USB
 * are not reached this way and are reported as not found. One job list prints at a time.
 */
class MPESCPrinterHelper {

    interface MPESCPrinterHelperDelegate {
        fun escPrinterHelperDidFinishPrinting(helper: MPESCPrinterHelper, printerObj: MPPrinterObject?)
    }

    companion object {
        val escPrintMutex = Mutex()
        private const val port = 9100
        private const val timeoutMs = 10000
    }

    var delegate: MPESCPrinterHelperDelegate? = null
    var printer: CBPeripheral? = null

    internal val connectReadyDelayMs: Long = 300
    internal val jobDelayMs: Long = 750

    private var socket: Socket? = null
    private var output: OutputStream? = null

    /** Opens the socket to the peripheral; Bluetooth and USB printers are reported as not found. */
    suspend fun connectToPrinterAndWait(peripheral: CBPeripheral): Boolean {
        printer = peripheral
        when (peripheral.networkType) {
            NetworkType.BLUETOOTH.rawValue -> { withContext(Dispatchers.Main) { showBluetoothPrinterNotFound() }; return false }
            NetworkType.USB.rawValue -> { withContext(Dispatchers.Main) { showUsbPrinterNotFound() }; return false }
        }
        if (peripheral.ip.isEmpty()) {
            withContext(Dispatchers.Main) { showPrinterIpNotFound() }
            return false
        }
        return withContext(Dispatchers.IO) {
            try {
                val s = Socket()
                s.connect(InetSocketAddress(peripheral.ip, port), timeoutMs)
                socket = s
                output = s.getOutputStream()
                true
            } catch (e: Exception) {
                disconnect()
                false
            }
        }
    }

    fun disconnect() {
        try {
            socket?.close()
        } catch (e: Exception) {
        }
        socket = null
        output = null
    }

    /** Prints one job: its receipt image (or its text), a cut, and the drawer when asked. */
    suspend fun printObject(obj: MPPrinterObject): Boolean {
        val out = output ?: return false
        val commands = java.io.ByteArrayOutputStream()
        commands.write(byteArrayOf(0x1B, 0x40))
        val image = obj.printBitmap?.let { MPPrinterManager.getBitmapFromImageObj(it, obj) }
        when {
            image != null -> commands.write(escPosRasterImage(image))
            obj.printString.isNotEmpty() -> commands.write((obj.printString + "\n\n\n").toByteArray(Charsets.ISO_8859_1))
            else -> return false
        }
        commands.write(byteArrayOf(0x1D, 0x56, 0x42, 0x10))
        if (obj.openDrawer) commands.write(byteArrayOf(0x1B, 0x70, 0x00, 0x19, 0xFA.toByte()))
        return withContext(Dispatchers.IO) {
            try {
                out.write(commands.toByteArray())
                out.flush()
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    internal fun showPrinterBusyMessage() = showPrinterBusyToast()

    /** Records every job still queued, from currentObj on, as a failed print. */
    internal suspend fun failPrintQueue(print: MPLinkedList<MPPrinterObject>, currentObj: MPPrinterObject?) {
        val name = currentObj?.printer?.peripheralName ?: printer?.peripheralName ?: ""
        val message = "$name ${com.torsabex.quanticpos.helpers.localizedString(com.torsabex.quanticpos.R.string.failed_to_print)}.".trim()
        withContext(Dispatchers.Main) {
            failPrintQueue(currentObj, print.map { it.toMPPrintQueueSequence() }, message)
        }
    }
}
