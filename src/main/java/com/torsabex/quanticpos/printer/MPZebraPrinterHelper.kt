/*
 * Sends ZPL text to a Zebra printer over a TCP socket or a USB connection and reports progress to
 * a delegate. The public print calls return at once and queue their work through
 * launchPrinterTask, which runs each block on MPPrinterManager.threadPoolPrint under printMutex,
 * so only one job uses the shared connection fields at a time. sendPrint instead awaits each job
 * while it walks a linked list of printer objects. A job that reaches the printer opens a
 * connection, writes the bytes and closes it through disconnectSafely, which also clears printer
 * and the USB permission flag. When USB permission is missing, the data is kept in
 * currentPrintData or currentPrintDataList, and a one-shot broadcast receiver prints it once the
 * system answers the permission request.
 */
package com.torsabex.quanticpos.printer

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.widget.Toast
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.NetworkType
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.MPLinkedList
import com.torsabex.quanticpos.model.MPPrinterObject
import com.zebra.sdk.comm.BluetoothConnection
import com.zebra.sdk.comm.Connection
import com.zebra.sdk.comm.TcpConnection
import com.zebra.sdk.comm.UsbConnection
import com.zebra.sdk.printer.ZebraPrinter
import com.zebra.sdk.printer.ZebraPrinterFactory
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException
import com.zebra.sdk.printer.discovery.DiscoveredPrinterUsb
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Prints raw Zebra ZPL label jobs through TCP or USB. */
class MPZebraPrinterHelper {
    /**
     * Settings for one printer. This helper reads connectionType, to choose the USB path when it
     * equals NetworkType.USB.rawValue, and ipAddress, as the TCP host.
     */
    class MPZebraPrinterConfiguration(
        val ipAddress: String,
        val model: String,
        var retryLimit: Int? = 0,
        val printType: String = "label",
        val connectionType: String
    )

    /**
     * Receives zebraPrintReceived(false) after each single-string write on the TCP or USB path,
     * and zebraPrintReceived(true) once sendPrint has finished the last node of its list. List
     * prints do not call it.
     */
    interface MPZebraPrinterHelperDelegate {
        fun zebraPrintReceived(success: Boolean)
    }

    var discoveredPrinterUsb: DiscoveredPrinterUsb? = null
    var configuration: MPZebraPrinterConfiguration? = null
    private var printer: ZebraPrinter? = null
    var printerConnection: Connection? = null
    private var isBluetoothSelected = false
    var listener: MPZebraPrinterHelperDelegate? = null
    /**
     * Must be true when printUSBLabel runs. It is set just before USB printing and reset to false
     * by every disconnectSafely.
     */
    private var hasPermissionToCommunicate = false
    /**
     * Label data kept so USBZebraReceiver can print it after permission is granted, since the
     * broadcast carries no print data.
     */
    var currentPrintData = ""
    var currentPrintDataList = arrayListOf<String>()
    private var zebraReceiver: USBZebraReceiver? = null
    private var zebraListReceiver: USBZebraListReceiver? = null
    /**
     * Repeat count that USBZebraListReceiver replays with currentPrintDataList after a delayed
     * permission grant.
     */
    var loopCount = 1
    private val printMutex = Mutex()

    /**
     * Returns false at once. The label is printed later on the print pool, after any job already
     * holding printMutex.
     */
    fun print(
        string: String = "^MMT^XA^FO20,20^A0N,25,25^FDHello from Mirefen POS.^FS^CN^XZ^MMC"
    ): Boolean {
        currentPrintData = string
        launchPrinterTask { printLabel(string) }
        return false
    }

    /**
     * Runs inside printMutex. For USB it only starts the permission flow and returns, so a pending
     * grant prints later from the receiver, outside this call.
     */
    private suspend fun printLabel(printData: String) {
        if (configuration?.connectionType == NetworkType.USB.rawValue) {
            requestUSBPermission(printData)
            return
        }
        try {
            printer = connect()
            printer?.let {
                printerConnection?.write(printData.toByteArray())
                // The listener is told before the 1500 ms wait, which gives the printer time to
                // take the bytes before the connection is closed in finally.
                listener?.zebraPrintReceived(false)
                delay(1500)
            }
        } catch (error: Exception) {
            showPrintError("Zebra print failed", error)
        } finally {
            disconnectSafely()
        }
    }

    fun print(
        string: ArrayList<String>? = arrayListOf("^MMT^XA^FO20,20^A0N,25,25^FDHello from Mirefen POS.^FS^CN^XZ^MMC"),
        loopCount: Int = 1
    ): Boolean {
        currentPrintDataList = string ?: arrayListOf()
        this.loopCount = loopCount
        launchPrinterTask { printLabel(currentPrintDataList, loopCount) }
        return false
    }

    /**
     * Writes every string loopCount times in list order. For example, [A, B] with loopCount 2
     * sends A, A, B, B, and a loopCount of 0 sends nothing.
     */
    private suspend fun printLabel(strings: ArrayList<String>, loopCount: Int) {
        if (configuration?.connectionType == NetworkType.USB.rawValue) {
            requestUSBPermission(strings, loopCount)
            return
        }
        try {
            printer = connect()
            printer?.let {
                strings.forEach { data ->
                    repeat(loopCount) {
                        printerConnection?.write(data.toByteArray())
                    }
                }
                // Only a one-element list waits 1500 ms before the connection is closed. Longer
                // lists close right after the last write.
                if (strings.size == 1) {
                    delay(1500)
                }
            }
        } catch (error: Exception) {
            showPrintError("Zebra print failed", error)
        } finally {
            disconnectSafely()
        }
    }

    /**
     * Opens a fresh connection and returns a printer bound to it, or null after showing a toast.
     * On null, the callers' printer?.let skips the write.
     */
    suspend fun connect(): ZebraPrinter? {
        printerConnection = null
        printerConnection = if (isBluetoothSelected) {
            BluetoothConnection("")
        } else {
            try {
                TcpConnection(
                    configuration?.ipAddress,
                    TcpConnection.DEFAULT_ZPL_TCP_PORT
                )
            } catch (error: NumberFormatException) {
                showPrintError("Invalid Zebra printer address", error)
                return null
            }
        }

        try {
            // Sets a read timeout of 10 * 1000 ms, which is 10 seconds, before open.
            printerConnection?.setMaxTimeoutForRead(10 * 1000)
            printerConnection?.open()
        } catch (error: Exception) {
            showPrintError("Unable to connect Zebra printer", error)
            delay(1000)
            disconnectSafely()
            return null
        }

        if (printerConnection?.isConnected == true) {
            try {
                val instance: ZebraPrinter = ZebraPrinterFactory.getInstance(printerConnection)
                // Reading the control language inside the try keeps any failure from the factory
                // or the language lookup in the two handlers below.
                instance.printerControlLanguage
                return instance
            } catch (error: ZebraPrinterLanguageUnknownException) {
                showPrintError("Unknown Zebra printer language", error)
                delay(1000)
            } catch (error: Exception) {
                showPrintError("Unable to initialize Zebra printer", error)
                delay(1000)
            }

            disconnectSafely()
        }
        return null
    }

    /**
     * Prints at once if permission is already held. Otherwise it stores the data, registers a
     * fresh USBZebraReceiver and asks the system, which later answers with a broadcast.
     */
    private suspend fun requestUSBPermission(printData: String) {
        val usbManager = usbManager()
        val usbDevice = findZebraUsbDevice(usbManager) ?: run {
            showMessage("Zebra USB printer not found")
            return
        }

        if (usbManager.hasPermission(usbDevice)) {
            hasPermissionToCommunicate = true
            printUSBLabel(printData, usbDevice)
            return
        }

        currentPrintData = printData
        hasPermissionToCommunicate = false
        // Any receiver left from an earlier request is removed first, so at most one single-label
        // receiver is registered.
        unRegisterPermission()
        zebraReceiver = USBZebraReceiver().also(::registerPermissionReceiver)

        try {
            usbManager.requestPermission(usbDevice, createUsbPermissionPendingIntent())
        } catch (error: Exception) {
            unRegisterPermission()
            showPrintError("Unable to request Zebra USB permission", error)
        }
    }

    /**
     * Errors from unregisterReceiver, such as a receiver that is already gone, are ignored. The
     * field is cleared in every case.
     */
    private fun unRegisterPermission() {
        zebraReceiver?.let { receiver ->
            try {
                MPGlobalCache.getGlobalContext().unregisterReceiver(receiver)
            } catch (_: Exception) {
            } finally {
                zebraReceiver = null
            }
        }
    }

    /**
     * List version of the permission flow. It also stores loopCount, because the receiver reads
     * the field rather than a parameter.
     */
    private suspend fun requestUSBPermission(strings: ArrayList<String>, loopCount: Int) {
        val usbManager = usbManager()
        val usbDevice = findZebraUsbDevice(usbManager) ?: run {
            showMessage("Zebra USB printer not found")
            return
        }

        if (usbManager.hasPermission(usbDevice)) {
            hasPermissionToCommunicate = true
            printUSBLabel(strings, usbDevice, loopCount)
            return
        }

        currentPrintDataList = strings
        this.loopCount = loopCount
        hasPermissionToCommunicate = false
        unRegisterListPermission()
        zebraListReceiver = USBZebraListReceiver().also(::registerPermissionReceiver)

        try {
            usbManager.requestPermission(usbDevice, createUsbPermissionPendingIntent())
        } catch (error: Exception) {
            unRegisterListPermission()
            showPrintError("Unable to request Zebra USB permission", error)
        }
    }

    private fun unRegisterListPermission() {
        zebraListReceiver?.let { receiver ->
            try {
                MPGlobalCache.getGlobalContext().unregisterReceiver(receiver)
            } catch (_: Exception) {
            } finally {
                zebraListReceiver = null
            }
        }
    }

    private fun usbManager(): UsbManager =
        MPGlobalCache.getGlobalContext()
            .getSystemService(Context.USB_SERVICE) as UsbManager

    /**
     * Picks the first attached device whose vendorId equals ZEBRA_USB_VENDOR_ID, or null when none
     * matches.
     */
    private fun findZebraUsbDevice(usbManager: UsbManager): UsbDevice? =
        usbManager.deviceList.values.firstOrNull { device ->
            device.vendorId == ZEBRA_USB_VENDOR_ID
        }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse one PendingIntent. Setting the
     * package limits the broadcast to this app.
     */
    private fun createUsbPermissionPendingIntent(): PendingIntent {
        val context = MPGlobalCache.getGlobalContext()
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val intent = Intent(ACTION_ZEBRA_USB_PERMISSION).apply {
            `package` = context.packageName
        }
        return PendingIntent.getBroadcast(context, 0, intent, flags)
    }

    /**
     * From Android 13 a runtime receiver needs an export flag. RECEIVER_NOT_EXPORTED keeps other
     * apps from sending this action to it.
     */
    private fun registerPermissionReceiver(receiver: BroadcastReceiver) {
        val context = MPGlobalCache.getGlobalContext()
        val filter = IntentFilter(ACTION_ZEBRA_USB_PERMISSION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            context.registerReceiver(receiver, filter)
        }
    }

    /**
     * Checks permission again, because it can be revoked between the request and the print. On any
     * failure the connection is closed and null is returned.
     */
    private suspend fun connectUSBDevice(usbDevice: UsbDevice): ZebraPrinter? {
        val usbManager = usbManager()
        if (!usbManager.hasPermission(usbDevice)) {
            hasPermissionToCommunicate = false
            showMessage("No permission to print")
            return null
        }

        printerConnection = try {
            UsbConnection(usbManager, usbDevice)
        } catch (error: Exception) {
            showPrintError("Unable to create Zebra USB connection", error)
            return null
        }

        try {
            printerConnection?.setMaxTimeoutForRead(10 * 1000)
            printerConnection?.open()

            if (printerConnection?.isConnected == true) {
                val instance = ZebraPrinterFactory.getInstance(printerConnection)
                instance.printerControlLanguage
                return instance
            }

            showMessage("Unable to connect Zebra USB printer")
        } catch (error: ZebraPrinterLanguageUnknownException) {
            showPrintError("Unknown Zebra printer language", error)
        } catch (error: Exception) {
            showPrintError("Unable to connect Zebra USB printer", error)
        }

        disconnectSafely()
        return null
    }

    /**
     * Runs on the main thread when the permission broadcast arrives. Printing is handed to
     * launchPrinterTask, so it waits for printMutex off the main thread.
     */
    inner class USBZebraReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != ACTION_ZEBRA_USB_PERMISSION) return

            try {
                val usbManager = usbManager()
                // If the intent has no EXTRA_DEVICE, the Zebra device is looked up again.
                // Permission counts as granted if the extra says so or hasPermission confirms it.
                val usbDevice =
                    intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                        ?: findZebraUsbDevice(usbManager)
                val permissionGranted =
                    intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)

                if (usbDevice != null && (permissionGranted || usbManager.hasPermission(usbDevice))) {
                    hasPermissionToCommunicate = true
                    // With no stored data, permission is recorded but nothing is printed.
                    if (currentPrintData.isNotEmpty()) {
                        launchPrinterTask {
                            printUSBLabel(currentPrintData, usbDevice)
                        }
                    }
                } else {
                    hasPermissionToCommunicate = false
                    launchPrinterTask {
                        showMessage("No permission to print")
                    }
                }
            } catch (error: Exception) {
                launchPrinterTask {
                    showPrintError("Zebra USB permission failed", error)
                }
            } finally {
                // Each receiver serves one permission request and unregisters itself whatever the
                // outcome.
                unRegisterPermission()
            }
        }
    }

    /**
     * Same flow as USBZebraReceiver, but it replays currentPrintDataList with the stored loopCount
     * field. Both receivers filter the same action, so one broadcast reaches whichever of them is
     * registered.
     */
    inner class USBZebraListReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != ACTION_ZEBRA_USB_PERMISSION) return

            try {
                val usbManager = usbManager()
                val usbDevice =
                    intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                        ?: findZebraUsbDevice(usbManager)
                val permissionGranted =
                    intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)

                if (usbDevice != null && (permissionGranted || usbManager.hasPermission(usbDevice))) {
                    hasPermissionToCommunicate = true
                    if (currentPrintDataList.isNotEmpty()) {
                        launchPrinterTask {
                            printUSBLabel(currentPrintDataList, usbDevice, loopCount)
                        }
                    }
                } else {
                    hasPermissionToCommunicate = false
                    launchPrinterTask {
                        showMessage("No permission to print")
                    }
                }
            } catch (error: Exception) {
                launchPrinterTask {
                    showPrintError("Zebra USB permission failed", error)
                }
            } finally {
                unRegisterListPermission()
            }
        }
    }

    /**
     * The permission check reads the flag, not UsbManager, so a disconnectSafely that runs first
     * makes this show "No permission to print".
     */
    internal suspend fun printUSBLabel(string: String, usbDevice: UsbDevice) {
        if (!hasPermissionToCommunicate) {
            showMessage("No permission to print")
            return
        }

        try {
            printer = connectUSBDevice(usbDevice)
            printer?.let {
                printerConnection?.write(string.toByteArray())
                // Unlike the TCP path, this waits 1500 ms before telling the listener.
                delay(1500)
                listener?.zebraPrintReceived(false)
            }
        } catch (error: Exception) {
            showPrintError("Zebra USB print failed", error)
        } finally {
            disconnectSafely()
        }
    }

    internal suspend fun printUSBLabel(
        strings: ArrayList<String>,
        usbDevice: UsbDevice,
        loopCount: Int
    ) {
        if (!hasPermissionToCommunicate) {
            showMessage("No permission to print")
            return
        }

        try {
            printer = connectUSBDevice(usbDevice)
            printer?.let {
                strings.forEach { data ->
                    repeat(loopCount) {
                        printerConnection?.write(data.toByteArray())
                    }
                }
                if (strings.size == 1) {
                    delay(1500)
                }
            }
        } catch (error: Exception) {
            showPrintError("Zebra USB print failed", error)
        } finally {
            disconnectSafely()
        }
    }

    /**
     * Same as disconnectSafely but shows close errors as a toast instead of only logging them.
     */
    suspend fun disconnect() {
        disconnectSafely(showError = true)
    }

    /**
     * The finally block resets all connection state even when close throws. The next job must
     * connect again and set the USB permission flag again.
     */
    internal suspend fun disconnectSafely(showError: Boolean = false) {
        try {
            printerConnection?.close()
        } catch (error: Exception) {
            if (showError) {
                showPrintError("Error disconnecting Zebra printer", error)
            } else {
                error.printStackTrace()
            }
        } finally {
            printerConnection = null
            printer = null
            hasPermissionToCommunicate = false
        }
    }

    /**
     * Each call makes a new scope on the print pool. Blocks are serialized by printMutex, and
     * because that mutex is not reentrant, code that already holds it must not call
     * printMutex.withLock again.
     */
    private fun launchPrinterTask(block: suspend () -> Unit) {
        CoroutineScope(MPPrinterManager.threadPoolPrint).launch {
            printMutex.withLock { block() }
        }
    }

    internal suspend fun showPrintError(prefix: String, error: Throwable) {
        error.printStackTrace()
        // Falls back to the exception's simple class name when it has no message.
        showMessage("$prefix: ${error.message ?: error.javaClass.simpleName}")
    }

    internal suspend fun showMessage(message: String) {
        // Toasts must be shown on the main thread, so this switches dispatcher and suspends until
        // the toast is queued.
        withContext(Dispatchers.Main) {
            Toast.makeText(MPGlobalCache.getGlobalContext(), message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Processes nodes from the head, one call per node by recursion. For three nodes with hasNext
     * true, true, false, it prints three labels, then disconnects and calls
     * zebraPrintReceived(true) once.
     */
    suspend fun sendPrint(node: MPLinkedList<MPPrinterObject>) {
        node.head?.let { head ->
            val labelData = MPThermalTicketData.parseLabelPrintDataForZebraPrinter(head.value)
            // The job is run here and awaited, so the next node is parsed only after this one is
            // written.
            labelData?.let { data ->
                currentPrintData = data
                // Runs printLabel directly under the lock rather than through launchPrinterTask,
                // so the job finishes before the next node is handled.
                withContext(MPPrinterManager.threadPoolPrint) {
                    printMutex.withLock { printLabel(data) }
                }
            }
        }

        // hasNext is read from the node just printed. If a parse result was null, the node is
        // still removed and the chain goes on.
        if (node.head?.value?.hasNext == true) {
            node.remove(0)
            // If removing the head empties the list, the chain ends here with no disconnect and no
            // listener call.
            node.head ?: return
            sendPrint(node)
        } else {
            node.remove(0)
            // disconnect takes printMutex, so it waits for any queued print block to finish before
            // it closes the connection.
            printMutex.withLock { disconnect() }
            listener?.zebraPrintReceived(true)
        }
    }

    companion object {
        private const val ZEBRA_USB_VENDOR_ID = 0x0A5F
        /**
         * The same action string builds the PendingIntent and both receivers' filters, so they
         * must match for the permission reply to be delivered.
         */
        private const val ACTION_ZEBRA_USB_PERMISSION =
            "com.torsabex.quanticpos.ZEBRA_USB_PERMISSION"
    }
}
