/*
 * Drives one Epson ePOS2 printer and, separately, a serial scale for a single printer
 * configuration. Construction creates the Printer and registers this helper for its receive
 * events; connectToPrinter connects, retrying on some error statuses, and begins a transaction.
 * sendPrintsToPrinter then walks a linked list of print objects through sendPrint and printObject,
 * which buffer commands and send them. onPtrReceive counts each job result and disconnects once
 * every sent job has answered. The numberSent, numberReceived and printing fields are shared
 * between these paths and are guarded by the helper's own monitor; the scale path polls a
 * SimpleSerial port and reports the parsed weights to the delegate.
 */
package com.torsabex.quanticpos.helpers

import android.os.Handler
import android.os.Looper
import com.epson.epos2.ConnectionListener
import com.epson.epos2.Epos2Exception
import com.epson.epos2.Log
import com.epson.epos2.barcodescanner.BarcodeScanner
import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.PrinterStatusInfo
import com.epson.epos2.printer.ReceiveListener
import com.epson.epos2.simpleserial.SimpleSerial
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.printer.MPFailedPrintManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.MPEpsonPrinterConfiguration
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.model.MPLinkedList
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.printer.MPEpsonImpactData
import java.nio.charset.StandardCharsets
import java.util.Timer
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as the printer receive listener, the serial receive listener and the connection listener,
 * so the SDK calls back into this one object from its own threads.
 */
class MPEpsonPrinterHelper (private val config: MPEpsonPrinterConfiguration): ReceiveListener, com.epson.epos2.simpleserial.ReceiveListener, ConnectionListener {

    var tempPrintObject: MPPrinterObject? = null
    var isScaleConnected: Boolean = false
    /**
     * Set from the constructor argument in init, and read for the cash drawer connect timeout and
     * the scale address.
     */
    var configuration: MPEpsonPrinterConfiguration? = null // Printer
    /**
     * numberSent and numberReceived are only changed inside synchronized blocks on this helper;
     * onPtrReceive compares them to decide whether the connection may be dropped.
     */
    var numberSent = 0
    var numberReceived = 0
    var isConnected = false
    var weightReceived = false
    /**
     * Gates showError only; showErrorMessage ignores it.
     */
    var errorMessageAllowed = false
    /**
     * The JVM name is changed because the property's generated setter already has the JVM
     * signature setErrorMessageAllowed(boolean).
     */
    @JvmName("setErrorMessageAllowedValue")
    fun setErrorMessageAllowed(allowed: Boolean) { errorMessageAllowed = allowed }
    var result: Int = 0
    /**
     * Holds the last PrinterStatusInfo read by checkStatus.
     */
    var status: PrinterStatusInfo?  = null
    var delegate: MPEpsonPrinterHelperDelegate? = null
    /**
     * Only its retryCount is read, and only when connectToPrinter counts retries for error status
     * 2; the peripheral passed to that method is not used for this.
     */
    var peripheral: CBPeripheral? = null

    var scaleTimer: Timer? = null
    /**
     * Filled by createHTMLToImageUsingAttribute from the bitmap height.
     */
    var printTime: Double = 0.0
    var printingBegins: Double = 0.0
    var printingEnds: Double = 0.0
    var printStatusTimer: Timer? = null
    var scannerDisconnected:Boolean = false
    var serialPort: SimpleSerial? = null


    var barcodeScanner: BarcodeScanner? = null
    /**
     * True for the whole of a sendPrintsToPrinter batch; while it is set, disconnect refuses to
     * run and onPtrReceive keeps the connection.
     */
    var printing = false

    /**
     * Set to null by a successful disconnect and replaced by the result of
     * MPEpsonImpactData.parseTableOrderDataWithOrder in printObject.
     */
    var printer: Printer? = null


    /**
     * printerRecieve is called from a background thread created in onPtrReceive, and
     * scaleDataReceived is called on the main thread through onSimpleSerialReceive.
     */
    interface MPEpsonPrinterHelperDelegate {
        fun printerRecieve(printerObj: Printer?, code: Int, status: PrinterStatusInfo?, printJobId: String?, success: Boolean)
        fun scaleDataReceived(serialObj: SimpleSerial?, data: ByteArray?, weight: Float, tare: Float)
        fun scanDataReceived(scannerObj: BarcodeScanner?, scanData: String?)
    }

    init {
        this.scannerDisconnected = true

        // The listener is attached here, before any connect, so results from the first job are not
        // lost.
        printer = Printer(config.epsonPrinterSeries,
            config.epsonPrinterLanguage, MPGlobalCache.globalContext)
        this.configuration = config
        enableLogging()
        printer?.setReceiveEventListener(this)
    }

    /**
     * Turns SDK logging on only when the configuration value is exactly 1; the default of 0 leaves
     * it off.
     */
    private fun enableLogging() {
        // if the logging is enabled
        if (MPConfigurationManager.getConfigurationIntValueForKey("enableEpsonLogging", 0) == 1 ) {
            // enable logging
            Log.setLogSettings(MPGlobalCache.globalContext, 1, 1, null, 0, 50, 0);
        }
    }

    /**
     * Returns whether the printer ended up connected with an open transaction and no reported
     * error, together with the last status read. The connect timeout is the peripheral's
     * connectTimeout unless isNilOrZero rejects it, in which case 3000 is used.
     */
    suspend fun connectToPrinter(printerObject: CBPeripheral?, `object`: MPPrinterObject?): Pair<Boolean, PrinterStatusInfo?> {
        // if the printer object is not set go back
        if (printer == null) {
            return Pair(false, null);
        }

        // define the connection timeout
        val connTimeout: Int = if (!isNilOrZero(printerObject?.connectTimeout)) {
            printerObject?.connectTimeout!!
        } else {
            3000
        }

        var value = false

        // if printer is already connected disconnect it
        if (printer?.status?.connection == 1) {
            // disconnect nulls printer on success, so a new Printer is created and the listener is
            // registered again before the loop connects.
            disconnect(false)
            if (printer == null) {
                printer = Printer(config.epsonPrinterSeries, config.epsonPrinterLanguage, MPGlobalCache.globalContext)
                printer?.setReceiveEventListener(this)
            }
        }

        var counter = 0

        // loop through connections
        while (true) {
            // Address selection: "Wifi" and USB use the ip, anything else uses macAddress over
            // BLE, and USB then overrides the type, so the address becomes "USB:" with no ip at
            // all.
            var connectionType = MPPrinterConnectionType.WIFI;
            // define the Network type
            var storedIP = printerObject?.ip ?: "";

            if (printerObject?.networkType == "Wifi" || printerObject?.networkType == NetworkType.USB.rawValue) {
                storedIP = printerObject?.ip ?: "";
            } else {
                connectionType = MPPrinterConnectionType.BLE;
                storedIP = printerObject?.macAddress ?: "";
            }

            // if it's a USB
            if (printerObject?.networkType == NetworkType.USB.rawValue) {
                connectionType = MPPrinterConnectionType.USB;
            }

            // With a reroute printer configured, retryable failures give up at once and return
            // false instead of waiting, leaving the job for the secondary printer.
            val isErrorPrinterAvailable = !printerObject?.reroutePrinter.isNullOrEmpty();


            try {
                // connect it with the printer
                printer?.connect(getAddressForConnection(connectionType, storedIP), connTimeout);
                isConnected = true

                value = true
                break
            } catch (e: Epos2Exception) {
                // Error status 5 is handled exactly like a successful connect.
                if (e.errorStatus == 5) {
                    value = true
                    isConnected = true
                    break
                }

                // Statuses 3 and 8 wait two seconds and retry without raising counter, so
                // retryCount does not limit them.
                if ( e.errorStatus == 3 || e.errorStatus == 8)
                {
                    // we have the option for secondary printer
                    if (isErrorPrinterAvailable == true)
                    {
                        break;
                    }

                    delay(2000)
                    continue
                }

                // Example with retryCount 3: the first failure gives counter 1 and the second
                // gives counter 2, so both retry; the third gives counter 3, which is not below 3,
                // so the loop stops after three attempts. With a null peripheral the limit is 0,
                // and the first failure ends the loop.
                if (e.errorStatus == 2){
                    counter += 1
                    if (counter < peripheral?.retryCount ?: 0) {

                        // we have the option for secondary printer
                        if (isErrorPrinterAvailable == true)
                        {
                            break;
                        }
                        // delay for two seconds
                        delay(2000)
                        continue;
                    }
                    isConnected = false
                    break
                }

                // Any other status stops the attempts.
                isConnected = false
                break
            }
        }

        // begin the printing transaction
        if (value) {
            // Status 5 from beginTransaction is tolerated; any other failure drops the connection
            // and reports false with a fresh status.
            try {
                printer?.beginTransaction();
            } catch (e: Epos2Exception) {
                if (e.errorStatus != 5) {
                    // disconnect and return the status
                    disconnect(false);
                    // Get the status of the printer
                    return Pair(false, checkStatus());
                }
            }
        }

        // get the printer status
        val info = checkStatus()
        if (info != null) {
            // get the error message
            val errorMessage = MPPrinterManager.makeErrorMessage(info)
            // if the error message greater than zero
            if (errorMessage.count() > 0) {
                // disconnect it
                disconnect(!value);
                value = false;
            }
        }

        return Pair(value, info);
    }

    /**
     * Returns null with no printer; otherwise it also caches the status in the status field.
     */
    private fun checkStatus(): PrinterStatusInfo? {
        // if the printer not initiated
        if (printer == null){
            return null
        }
        // get the status of the printer
        val info = printer?.getStatus()
        status = info
        return info
    }

    /**
     * Refuses while a print is in progress, and still disconnects if
     * endTransaction throws. On success the printer is set to null, so connectToPrinter and
     * sendPrintsToPrinter return early on this instance afterwards.
     */
    private fun disconnect(transactionEnded: Boolean = false): Boolean {
        // if printer not initiated
        if (printer == null) {
            return false
        }
        // if currently printing
        if (printing) {
            return false
        }

        if (printer != null) {
            try {
                printer?.endTransaction()
            } catch (e: Epos2Exception) {
                // continue with the disconnect
            } catch (e: TimeoutException) {
                // continue with the disconnect
            }
        }

        try {
            printer?.disconnect()
            isConnected = false
        } catch (e: Epos2Exception) {

        } catch (e: TimeoutException) {

        }
        // These run even when disconnect threw, so the buffer is emptied and this helper stops
        // receiving printer events before the printer reference is dropped.
        printer?.clearCommandBuffer()
        printer?.setReceiveEventListener(null)

        isConnected = false
        printer = null

        return true
    }

    /**
     * USB gives "USB:", BLE with mac value m gives "BT:m", and anything else with ip value x gives
     * "TCP:x".
     */
    private fun getAddressForConnection(connectionType: MPPrinterConnectionType, ipAddress: String?): String? {
        if (connectionType == MPPrinterConnectionType.USB) {
            return "USB:"
        } else if (connectionType == MPPrinterConnectionType.BLE) {
            return "BT:$ipAddress"
        }
        return "TCP:$ipAddress"
    }

    suspend fun sendPrintsToPrinter(print: MPLinkedList<MPPrinterObject>) {
        // if the printer is currently not available
        if (printer == null) {
            return
        }
        // Set before the first job so that results arriving mid-batch neither disconnect nor let
        // disconnect run.
        printing = true;

        sendPrint(print);

        // Uses the same monitor as onPtrReceive. If all results arrived while printing was still
        // true, for example 3 sent and 3 received, onPtrReceive skipped the disconnect, so it
        // happens here.
        synchronized(this) {
            printing = false;
            // the last result may have arrived while the batch was still being sent
            if (numberSent > 0 && numberReceived >= numberSent) {
                disconnect(false)
            }
        }
    }

    /**
     * Prints the head object. On failure it logs, shows a toast and stops the batch; on success it
     * records the job, removes the head and recurses while the removed object's hasNext is true.
     */
    suspend fun sendPrint(node: MPLinkedList<MPPrinterObject>) {
        if (node.head == null) {
            return
        }
        // if the printing is started making sure to reset the ending time
        printingEnds = 0.0
        // printingBegins and printingEnds, set in onPtrReceive, bracket the job in milliseconds.
        printingBegins = MPUtility.currentMilliSecond

        val current = node.head!!.value

        val status = printObject(current)

        if (!status) {
            val sequence = node.head?.value?.toMPPrintQueueSequence()
            var errorMessage = sequence?.printer?.peripheralName ?: ""
            errorMessage = "$errorMessage not connected"
            MPDeviceLogManager.createAuditLogsForKitchenPrint(
                hashMapOf(
                    "errorMessage" to errorMessage
                ), node.head!!.value
            );
            CoroutineScope(Dispatchers.Main).launch {
                QMessage.showToast(errorMessage)
            }
            // A blank or missing peripheral ID only ends the batch; otherwise that peripheral's
            // queue is also removed from mpPrinterQueues.
            when (sequence?.printer?.peripheralID) {
                "" -> {
                    return
                }

                null -> {
                    return
                }

                else -> {
                    MPPrinterManager.mpPrinterQueues.remove(sequence?.printer?.peripheralID)
                    return
                }
            }
        }

        // send the items for the kitchen
        if (node.head != null) {
            val sequence = node.head?.value
                ?.toMPPrintQueueSequence();
            // A reprint from the failed-print list leaves that list once it is printed.
            sequence?.let { MPFailedPrintManager.markFailedPrinterCompleted(it) }
            // The kitchen update is posted to the main looper, so it runs after this suspend call
            // rather than inside it.
            Handler(Looper.getMainLooper()).post {
                MPPrinterManager.makeItemSendToKitchenFromPrintingResponse(sequence);
            }
        }

        // clear the command buffer for the printer
        this.printer?.clearCommandBuffer();

        // increase the number of sent prints items
        synchronized(this) { numberSent += 1 }

        // hasNext is read before remove(0) because removing the head discards that node.
        val isContinue = node.head?.value?.hasNext ?: false;
        // remove the item from the list
        node.remove(0)
        // if continue and node head is available
        if (isContinue && node.head != null) {
            // send the print again
            sendPrint(node);
        }
    }

    /**
     * Returns true only when content was buffered, sendData did not fail with a status other than
     * 5, and any requested drawer pulse succeeded. A "*CASH*" string with openDrawer sends only
     * the pulse; any other openDrawer prefixes the pulse to the content.
     */
    suspend fun printObject(`object`: MPPrinterObject): Boolean {
        var value = false;

        if (`object`.openDrawer && `object`.printString.equals("*CASH*")) {
            try {
                showLogs("opencashdrawer", "trueCASH")
                // drawerMode falls back to 0 when the object has no configuration.
                this.printer?.addPulse(
                    `object`.configuration?.drawerMode
                        ?: 0, -2
                )
                value = true
            } catch (e: Epos2Exception) {
                if (e.errorStatus == 5) {
                    value = true
                }
            }

            val isPrintBitmap = `object`.printBitmap
            try {
                printer?.sendData(`object`.printer.sendTimeOut)
            } catch (e: Epos2Exception) {
                if (e.errorStatus != 5) {
                    value = false
                }
            }
            return value;
        }

        // if it is required to open the drawer
        if (`object`.openDrawer) {
            try {
                showLogs("opencashdrawer", "true")
                this.printer?.addPulse(
                    `object`.configuration?.drawerMode
                        ?: 0, -2
                )
                value = true
            } catch (e: Epos2Exception) {
                if (e.errorStatus == 5) {
                    value = true
                }
            }
        }

        // True when no drawer was requested, so a drawer failure can only lower the result of a
        // job that asked for one.
        val drawerOk = !`object`.openDrawer || value
        // if the print bitmap is not available
        if (`object`.printBitmap == null) {
            // if the print string is available
            val tPrinter = this.printer
            if (tPrinter != null) {
                // parse the total string and save the data with the printer
                this.printer = MPEpsonImpactData.parseTableOrderDataWithOrder(`object`, tPrinter).second;
                value = true;
            }
        } else {
            // print using an image
            value = createHTMLToImageUsingAttribute(`object`);
        }

        val isPrintBitmap = `object`.printBitmap
        try {
            // Uses the sendTimeOut of the object's printer, and status 5 from sendData is treated
            // as success.
            printer?.sendData(`object`.printer.sendTimeOut)
            value = value && drawerOk;
        } catch (e: Epos2Exception) {
            if (e.errorStatus == 5) {
                value = value && drawerOk
            } else {
                value = false
            }
        }
        return value;
    }

    /**
     * Returns false when the object has no printBitmap or no bitmap can be built from it;
     * otherwise it adds the full bitmap followed by a cut.
     */
    private suspend fun createHTMLToImageUsingAttribute(`object`: MPPrinterObject): Boolean {
        var value: Boolean = false

        val mHTMLString: MPImageObject = `object`.printBitmap ?: return false

        val bitmap = MPPrinterManager.getBitmapFromImageObj(mHTMLString, `object`)

        if (bitmap != null) {
            printer?.addImage(
                bitmap, 0, 0, bitmap.width, bitmap.height,
                1, 0, 2, 1.0, 1
            );

            // Example: a height of 406 gives 406 / 203 = 2, times 25.4 = 50.8, divided by 200 =
            // 0.254, times 1000 = 254.
            printTime = bitmap.height / 203.0 * 25.4 / 200 * 1000
            printer?.addCut(1)
            value = true
        }

        return value
    }


    // MARK: - Transmission Events
    override fun onPtrReceive(
        printerObj: Printer?,
        code: Int, status: PrinterStatusInfo?, printJobId: String?
    ) {
        // Runs once per sent job, on an SDK thread; the remaining work moves to a new thread.
        printingEnds = MPUtility.currentMilliSecond;

        val th = Thread(object : Runnable {
            override fun run() {
                var isPrinted = false;
                // Codes 0 and 5 both count as success.
                val isSuccess = code == 0 || code == 5

                synchronized(this@MPEpsonPrinterHelper) {
                    numberReceived += 1;
                    // keep the connection while prints are pending or the batch is still being sent, otherwise it must disconnect
                    if (numberReceived < numberSent || printing || disconnect(false)) {
                        isPrinted = isSuccess;
                    }
                }

                // send the notification
                delegate?.printerRecieve(printerObj, code, status, printJobId, isPrinted);

            }
        })
        th.start()
    }

    private fun showError(message: String?) {
        if (errorMessageAllowed == true) {
            CoroutineScope(Dispatchers.Main).launch {
                QMessage.showToast(message)
            }
        }
    }

    private fun showErrorMessage(message: String?) {
            CoroutineScope(Dispatchers.Main).launch {
                QMessage.showToast(message)
            }
    }

    /**
     * Runs on an IO coroutine, connects through connectCashDrawer, pulses with the configured
     * drawerMode and the given timeout, and sends. completion is called on that IO thread, and
     * with false whenever the printer is missing or either call throws.
     */
    fun openCashDrawer(
        receiptPrinter: CBPeripheral?,
        port: Int = 0,
        timeout: Int = 0,
        completion: (Boolean) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            var result = false
            if (printer != null) {
                connectCashDrawer(receiptPrinter)
                try {
                    printer?.addPulse(
                        config.drawerMode,
                        timeout
                    )
                    result = true
                } catch (e: Epos2Exception) {
                    showError(
                        localizedString(com.torsabex.quanticpos.R.string.cash_drawer_could_not_be_opened)
                    )
                    result = false
                }
                try {
                    printer?.sendData(-2)
                } catch (e: Epos2Exception) {
                    showError(
                        localizedString(com.torsabex.quanticpos.R.string.could_not_open_drawer)
                    )
                    result = false
                }
            } else {
                showError("Printer not found")
            }
            completion(result)
        }
    }

    /**
     * Unlike connectToPrinter, any network type other than "Wifi" uses the mac address, with USB
     * overriding to "USB:". The timeout comes from configuration, with 1000 when it is missing. It
     * returns true only when both connect and beginTransaction succeed; status 5 just suppresses
     * the error toast.
     */
    private fun connectCashDrawer(receiptPrinter: CBPeripheral?): Boolean {
        if (printer != null) {
            try {
                // connection type and address
                var connectionType = MPPrinterConnectionType.WIFI
                var storedIP = ""

                storedIP = receiptPrinter?.ip ?: ""
                if (receiptPrinter?.networkType != "Wifi") {
                    connectionType = MPPrinterConnectionType.BLE
                    storedIP = receiptPrinter?.macAddress ?: ""
                }
                 if (receiptPrinter?.networkType == NetworkType.USB.rawValue)
                 {
                     connectionType = MPPrinterConnectionType.USB;
                 }

                printer?.apply {
                    val printerStr = getAddressForConnection(connectionType, storedIP)
                    connect(printerStr, configuration?.timeout ?: 1000)
                }
                printer?.beginTransaction()
                return true
            } catch (e: Epos2Exception) {
                if (e.errorStatus != 5) {
                    showError(localizedString(com.torsabex.quanticpos.R.string.please_configure_a_printer_from_the_settings_page))
                }
            }
        }
        return false
    }


    /**
     * Replaces any existing port with a new one, registers this helper for serial data, and
     * connects to the configured scale address; on failure the listeners are removed and false is
     * returned.
     */
    fun connectScale(): Boolean {
        if (serialPort != null) {
            disconnectScale()
        }

        serialPort = SimpleSerial(MPGlobalCache.globalContext)

        serialPort?.setReceiveEventListener(this)

        try {
            serialPort?.connect(configuration?.scaleAddressForConnection , -2)
            isScaleConnected = true
        } catch (e: Exception) {
            isScaleConnected = false
            serialPort?.setReceiveEventListener(null)
            serialPort?.setConnectionEventListener(null)
        }

        if (isScaleConnected == false) {
            return false
        }

        // poll the scale every second while it is connected
        val port = serialPort
        CoroutineScope(Dispatchers.IO).launch {
            while(isScaleConnected && serialPort === port){
            sendCommand()
            try {
                delay(1000)
            } catch (_: java.lang.Exception) {

            }
            }
        }

        return true;
    }

    private fun sendCommand() {
        try {
            // Send errors are ignored, so polling keeps running after a failed command.
            serialPort?.sendCommand("W\r".toByteArray(StandardCharsets.UTF_8))
        } catch (_: Exception) {

        }
    }


    fun disconnectScale(): Boolean {
        // Cleared first so the poll loop stops even when there is no port or disconnect throws.
        isScaleConnected = false

        if (serialPort == null) {
            return false
        }

        try {
            serialPort?.disconnect()
        } catch (e: Exception) {
            return false
        }

        return true
    }


    override fun onSimpleSerialReceive(serialObj: SimpleSerial?, data: ByteArray?) {
        // Parsing, and therefore the delegate's scaleDataReceived call, runs on the main thread.
        Handler(Looper.getMainLooper()).post {
            data?.let { parseResponse(serialObj, it) }
        }
    }

    override fun onConnection(deviceObj: Any?, eventType: Int) {
        if (deviceObj == 2) {
            // Clearing the flag also ends the poll loop started by connectScale.
            isScaleConnected = false
        }
    }

    /**
     * Example: "1.50LB\r0.25\r" becomes "1.50LB~0.25~", so the tare is 0.25 and the weight is 1.50
     * - 0.25 = 1.25. "24OZ" has no "~", so the tare is 0 and the weight is 24 / 16 = 1.5. Any
     * parse exception is swallowed and the value computed so far is returned.
     */
    private fun parseResponse(serialObj: SimpleSerial?, resp: ByteArray): Float {
        var weight = 0f
        var tare = 0f

        try {
            var string = String(resp, StandardCharsets.UTF_8)
                .replace("\n", "")
                .replace("\r", "~")


            val parts = string.split("~")
            var measurement = parts[0]

            if (string.contains("~") && parts.isNotEmpty()) {
                tare = parts[1].toFloat()
            }

            if (measurement.contains("LB")) {
                string = measurement.replace("LB", "")
                weight = string.toFloat()
            } else {
                string = measurement.replace("OZ", "")
                weight = string.toFloat() / 16
            }
            // to return the weight minus the tare
            if (weight > 0) {
                weight -= tare
            }
            if (serialObj != null && weight > 0) {
                delegate?.scaleDataReceived(serialObj, resp, weight = weight, tare = tare)
            }
        } catch (e: java.lang.Exception) {

        }

        return weight
    }
}
