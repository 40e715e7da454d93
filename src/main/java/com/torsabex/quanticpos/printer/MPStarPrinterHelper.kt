/*
 * Drives Star receipt printers through the StarIO library: a configuration object supplies the
 * port address and emulation, a shared capability table maps models to emulation and feature
 * flags, and the helper opens ports, reads status, builds command bytes and writes them. There are
 * two sending paths. print and openDrawer open a port for each command batch through sendCommands.
 * connectToPrinter followed by sendPrintsToPrinter keeps one connection in `port` and walks a
 * linked list through sendPrint and printObject, reporting through delegate.starPrintsReceived.
 * The fields port, printerStatus, printingBegins and printingEnds are shared across these paths,
 * and checkPrintTime reads the timing fields to give up on a stalled job.
 */
package com.torsabex.quanticpos.printer

import android.graphics.Bitmap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.MPLinkedList
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.receipts.MPPrintableData
import com.starmicronics.stario.StarIOPort
import com.starmicronics.stario.StarIOPortException
import com.starmicronics.stario.StarPrinterStatus
import com.starmicronics.starioextension.ICommandBuilder
import com.starmicronics.starioextension.StarIoExt
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Wraps one printer configuration; every port address used by the print, drawer and status paths
 * comes from configuration.addressForConnection and configuration.portSettings.
 */
class MPStarPrinterHelper(private val configuration: MPStarPrinterConfiguration) {

    /**
     * none is the fallback result of getModelFromModelName and appears in neither modelIndexArray
     * nor the capability table, so capability lookups for it return null.
     */
    enum class ModelIndex {
        none,
        mCPrint2,
        mCPrint3,
        mpop,
        fvp10,
        tsp100,
        tsp650II,
        tsp700II,
        tsp800II,
        sm_S210I,
        sm_S220I,
        sm_S230I,
        sm_T300I,
        sm_T400I,
        bsc10,
        sm_S210I_StarPRNT,
        sm_S220I_StarPRNT,
        sm_S230I_StarPRNT,
        sm_T300I_StarPRNT,
        sm_T400I_StarPRNT,
        sm_L200,
        sp700,
        sm_L300
    }

    /**
     * Each size carries an integer rawValue; threeInch's 576 is the same number the
     * configuration's init writes to kHTMLDefaultEpsonPageW.
     */
    enum class PaperSizeIndex(val rawValue: Int) {
        twoInch(384),
        threeInch(576),
        fourInch(832),
        escPosThreeInch(512),
        dotImpactThreeInch(210),
    }

    class MPStarPrinterConfiguration {

        companion object {
            // MARK: - ========== Methods ==========
            fun getModelFromModelName(modelName: String): ModelIndex {
                // Substrings are checked in this fixed order and the first hit wins. Matching is
                // case-sensitive, so "tsp143" returns tsp100 while "TSP143" returns none. Any name
                // matching nothing also returns none.
                if (modelName.contains("mcp2")) return ModelIndex.mCPrint2
                if (modelName.contains("mcp3")) return ModelIndex.mCPrint3
                if (modelName.contains("tsp1")) return ModelIndex.tsp100
                if (modelName.contains("tsp6")) return ModelIndex.tsp650II
                if (modelName.contains("tsp7")) return ModelIndex.tsp700II
                if (modelName.contains("tsp8")) return ModelIndex.tsp800II
                if (modelName.contains("pop"))  return ModelIndex.mpop
                if (modelName.contains("sp7"))  return ModelIndex.sp700
                return ModelIndex.none
            }
        }

        var allReceiptsSettings: Int? = null

        var cashDrawerOpenActiveHigh: Boolean = false

        var modelName: String? = null

        var macAddress: String? = null

        /**
         * The helper copies this value when it is constructed, and its kitchen, image and drawer
         * paths force-unwrap that copy, so it must be set before the helper is built.
         */
        var emulation: StarIoExt.Emulation? = null

        var wifi: Boolean = false

        var usb: Boolean = false

        var portName: String? = null

        /**
         * Passed unchanged to StarIOPort.getPort; sendCommands callers substitute an empty string
         * for null, while getStatus receives null as is.
         */
        var portSettings: String? = null

        var selectedModelIndex: ModelIndex? = null

        var selectedPaperSize: PaperSizeIndex? = null

        /**
         * connectToPrinter bounds its attempts by printer.retryCount, not by this value.
         */
        var retryLimit: Int = 2
        /** wifi under the name the failed-print reroute sets it by. */
        var isWifi: Boolean
            @JvmName("isWifiValue") get() = wifi
            @JvmName("isWifiValueSet") set(value) { wifi = value }

        init {
            // Every construction of a configuration resets the shared kHTMLDefaultEpsonPageW to
            // 576.
            MPPrintableData.kHTMLDefaultEpsonPageW = 576
        }

        /**
         * USB takes precedence over wifi, and Bluetooth is used when both flags are false; e.g.
         * usb=false, wifi=true and portName "X" give "TCP:X".
         */
        val addressForConnection: String
            get() {
                return if (usb) "USB:" + portName
                else if (wifi) "TCP:" + portName
                else "BT:" + portName
            }
    }

    // region ModelCapability

    class ModelCapability {

        companion object {

            /**
             * Positional arguments follow PrinterInfo's order: title, emulation,
             * supportedExternalCashDrawer, portSettings, modelNameArray, then thirteen feature
             * flags from textReceiptIsEnabled to supportBluetoothDisconnection. As a var in a
             * companion object, it is one table shared by every helper.
             */
            var modelCapabilityDictionary: HashMap<ModelIndex, PrinterInfo> = hashMapOf(
                ModelIndex.mCPrint2
                        to PrinterInfo("mC-Print2", StarIoExt.Emulation.StarPRNT, true, "", arrayListOf("MCP20 (STR-001)", "MCP21 (STR-001)", "MCP21"), true, true, true, true, false, false, true, true, true, true, true, true, false),
                ModelIndex.mCPrint3
                        to PrinterInfo("mC-Print3", StarIoExt.Emulation.StarPRNT, true, "", arrayListOf("MCP30 (STR-001)", "MCP31"), true, true, true, true, false, false, true, true, true, true, true, true, false),
                ModelIndex.mpop
                        to PrinterInfo("mPOP", StarIoExt.Emulation.StarPRNT, false, "", arrayListOf("POP10"), true, true, true, false, false, false, true, true, true, true, true, true, true),
                ModelIndex.fvp10
                        to PrinterInfo("FVP10", StarIoExt.Emulation.StarLine, true, "", arrayListOf("FVP10 (STR_T-001)"), true, true, true, false, true, true, true, true, false, false, true, false, true),
                ModelIndex.tsp100
                        to PrinterInfo("TSP100", StarIoExt.Emulation.StarGraphic, true, "", arrayListOf("TSP113", "TSP143"), false, false, true, false, false, false, false, true, false, false, true, true, false),
                ModelIndex.tsp650II
                        to PrinterInfo("TSP650II", StarIoExt.Emulation.StarLine, true, "", arrayListOf("TSP654II (STR_T-001)", "TSP654 (STR_T-001)", "TSP651 (STR_T-001)"), true, true, true, true, false, false, true, true, false, false, true, false, true),
                ModelIndex.tsp700II
                        to PrinterInfo("TSP700II", StarIoExt.Emulation.StarLine, true, "", arrayListOf("TSP743II (STR_T-001)", "TSP743 (STR_T-001)"), true, true, true, false, true, true, false, true, false, false, true, false, true),
                ModelIndex.tsp800II
                        to PrinterInfo("TSP800II", StarIoExt.Emulation.StarLine, true, "", arrayListOf("TSP847II (STR_T-001)", "TSP847 (STR_T-001)"), true, true, true, false, true, true, false, true, false, false, true, false, true),
                ModelIndex.sm_S210I
                        to PrinterInfo("SM-S210i", StarIoExt.Emulation.EscPosMobile, false, "mini", arrayListOf("SM-S210i"), true, false, true, false, true, false, true, false, false, false, true, false, false),
                ModelIndex.sm_S220I
                        to PrinterInfo("SM-S220i", StarIoExt.Emulation.EscPosMobile, false, "mini", arrayListOf("SM-S220i"), true, false, true, false, true, false, true, false, false, false, true, false, false),
                ModelIndex.sm_S230I
                        to PrinterInfo("SM-S230i", StarIoExt.Emulation.EscPosMobile, false, "mini", arrayListOf("SM-S230i"), true, false, true, false, true, false, true, false, false, false, true, false, false),
                ModelIndex.sm_T300I
                        to PrinterInfo("SM-T300i/T300", StarIoExt.Emulation.EscPosMobile, false, "mini", arrayListOf("SM-T300i"), true, false, true, false, true, false, true, false, false, false, true, false, false),
                ModelIndex.sm_T400I
                        to PrinterInfo("SM-T400i", StarIoExt.Emulation.EscPosMobile, false, "mini", arrayListOf("SM-T400i"), true, false, true, false, true, false, true, false, false, false, true, false, false),
                ModelIndex.bsc10
                        to PrinterInfo("BSC10", StarIoExt.Emulation.EscPosMobile, true, "escpos", arrayListOf("BSC10"), true, false, true, false, false, false, true, true, false, false, true, false, false),
                ModelIndex.sm_S210I_StarPRNT
                        to PrinterInfo("SM-S210i StarPRNT", StarIoExt.Emulation.StarPRNT, false, "Portable", arrayListOf("SM-S210i StarPRNT"), true, false, true, false, true, false, true, false, false, false, true, false, false),
                ModelIndex.sm_S220I_StarPRNT
                        to PrinterInfo("SM-S220i StarPRNT", StarIoExt.Emulation.StarPRNT, false, "Portable", arrayListOf("SM-S220i StarPRNT"), true, false, true, false, true, false, true, false, false, false, true, false, false),
                ModelIndex.sm_S230I_StarPRNT
                        to PrinterInfo("SM-S230i StarPRNT", StarIoExt.Emulation.StarPRNT, false, "Portable", arrayListOf("SM-S230i StarPRNT"), true, false, true, false, true, false, true, false, false, false, true, false, false),
                ModelIndex.sm_T300I_StarPRNT
                        to PrinterInfo("SM-T300i/T300 StarPRNT", StarIoExt.Emulation.StarPRNT, false, "Portable", arrayListOf("SM-T300i StarPRNT"), true, false, true, false, true, false, true, false, false, false, true, false, false),
                ModelIndex.sm_T400I_StarPRNT
                        to PrinterInfo("SM-T400i StarPRNT", StarIoExt.Emulation.StarPRNT, false, "Portable", arrayListOf("SM-T400i StarPRNT"), true, false, true, false, true, false, true, false, false, false, true, false, false),
                ModelIndex.sm_L200
                        to PrinterInfo("SM-L200", StarIoExt.Emulation.StarPRNT, false, "Portable", arrayListOf("SM-L200"), true, false, true, false, true, false, true, false, false, false, true, false, false),
                ModelIndex.sp700
                        to PrinterInfo("SP700", StarIoExt.Emulation.StarDotImpact, true, "", arrayListOf("SP712 (STR-001))", "SP717 (STR-001)", "SP742 (STR-001)", "SP747 (STR-001)"), true, true, false, false, true, true, false, true, false, false, false, false, true),
                ModelIndex.sm_L300
                        to PrinterInfo("SM-L300", StarIoExt.Emulation.StarPRNT, false, "Portable", arrayListOf("SM-L300"), true, false, true, false, true, false, true, false, false, false, true, false, false)
            )

            /**
             * Position-based list behind modelIndexCount and modelIndex(Int). Its order differs
             * from the enum (sp700 follows tsp800II) and it omits none, so an enum ordinal is not
             * a valid position here.
             */
            val modelIndexArray = arrayListOf(
                ModelIndex.mCPrint2,
                ModelIndex.mCPrint3,
                ModelIndex.mpop,
                ModelIndex.fvp10,
                ModelIndex.tsp100,
                ModelIndex.tsp650II,
                ModelIndex.tsp700II,
                ModelIndex.tsp800II,
                ModelIndex.sp700,
                ModelIndex.sm_S210I,
                ModelIndex.sm_S220I,
                ModelIndex.sm_S230I,
                ModelIndex.sm_T300I,
                ModelIndex.sm_T400I,
                ModelIndex.sm_L200,
                ModelIndex.sm_L300,
                ModelIndex.bsc10,
                ModelIndex.sm_S210I_StarPRNT,
                ModelIndex.sm_S220I_StarPRNT,
                ModelIndex.sm_S230I_StarPRNT,
                ModelIndex.sm_T300I_StarPRNT,
                ModelIndex.sm_T400I_StarPRNT
            )

            // MARK: - ========== Methods ==========

            fun modelIndexCount(): Int {
                return modelIndexArray.size
            }

            fun modelIndex(index: Int): ModelIndex {
                // Throws IndexOutOfBoundsException for positions outside 0 until
                // modelIndexCount().
                return modelIndexArray[index]
            }

            fun title(modelIndex: ModelIndex): String? {
                // This and the next three lookups return null for none or for any model without a
                // table entry.
                return modelCapabilityDictionary[modelIndex]?.title
            }

            fun emulation(modelIndex: ModelIndex): StarIoExt.Emulation? {
                return modelCapabilityDictionary[modelIndex]?.emulation
            }

            fun supportedExternalCashDrawer(modelIndex: ModelIndex): Boolean? {
                return modelCapabilityDictionary[modelIndex]?.supportedExternalCashDrawer
            }

            fun portSettings(modelIndex: ModelIndex): String? {
                return modelCapabilityDictionary[modelIndex]?.portSettings
            }

            fun modelIndex(modelName: String): ModelIndex? {
                // Walks the HashMap in its own iteration order, not declaration order, and returns
                // the first model whose name list has an entry contained in modelName, ignoring
                // case. Because "SM-S210i" is contained in "SM-S210i StarPRNT", that input can
                // resolve to either sm_S210I or sm_S210I_StarPRNT, depending on which key comes
                // first.
                for ((dictionaryKey, dictionaryValue) in modelCapabilityDictionary) {
                    for (modelIndex in 0 until dictionaryValue.modelNameArray.size) {
                        if (modelName.contains(dictionaryValue.modelNameArray[modelIndex], ignoreCase = true)) {
                            return dictionaryKey
                        }
                    }
                }
                // Reached when no listed name is a substring of modelName.
                return null
            }

        }

        /**
         * Names the first five PrinterInfo fields; the lookups above read PrinterInfo properties
         * directly instead.
         */
        enum class ModelCapabilityIndex {
            title,
            emulation,
            cashDrawerOpenActive,
            portSettings,
            modelNameArray
        }
    }
    // endregion

    class PrinterInfo(
        val title: String,
        val emulation: StarIoExt.Emulation,
        val supportedExternalCashDrawer: Boolean,
        val portSettings: String,
        val modelNameArray: ArrayList<String>,
        val textReceiptIsEnabled: Boolean,
        val UTF8IsEnabled: Boolean,
        val rasterReceiptIsEnabled: Boolean,
        val CJKIsEnabled: Boolean,
        val blackMarkIsEnabled: Boolean,
        val blackMarkDetectionIsEnabled: Boolean,
        val pageModeIsEnabled: Boolean,
        val cashDrawerIsEnabled: Boolean,
        val barcodeReaderIsEnabled: Boolean,
        val customerDisplayIsEnabled: Boolean,
        val AllReceiptsIsEnabled: Boolean,
        val productSerialNumberIsEnabled: Boolean,
        val supportBluetoothDisconnection: Boolean
    )

    // MARK: - ========== Public interface ==========

    var printer: CBPeripheral? = null

    /**
     * checkPrintTime reads this to choose between its connection-timeout rule and its 30 s rule.
     */
    var tempPrintObject: MPPrinterObject? = null

    /**
     * Receives starPrintsReceived(true or false) from sendPrintsToPrinter and checkPrintTime, in
     * both cases on the main dispatcher.
     */
    var delegate: MPStarPrinterHelperDelegate? = null

    /**
     * The shared open connection. connectToPrinter and sendCommands assign it, disconnect clears
     * it, and sendPrintsToPrinter and sendCommandsToPrinter do nothing useful without it.
     */
    var port: StarIOPort? = null
    /**
     * Gates only showError; the paper-near-empty and status toasts are shown regardless of this
     * flag.
     */
    var errorMessageAllowed: Boolean = true
    /**
     * The property already generates a JVM setter with this signature, so the function is renamed
     * on the JVM to avoid the clash.
     */
    @JvmName("setErrorMessageAllowedValue")
    fun setErrorMessageAllowed(allowed: Boolean) { errorMessageAllowed = allowed }
    var numberReceived: Int = 0
    /**
     * Incremented in sendPrint once for each object that printObject reports as sent.
     */
    var numberSent: Int = 0
    /**
     * Set true when sendPrintsToPrinter starts, and set false on its status-error path or when
     * sendPrint empties the list.
     */
    var printing: Boolean = false
    /**
     * The last status returned by beginCheckedBlock. The offline checks in sendPrint, printObject
     * and sendCommandsToPrinter read this cached value instead of querying the printer again.
     */
    var printerStatus: StarPrinterStatus = StarPrinterStatus()
    var error: Exception? = null
    /**
     * Timing values are in milliseconds from MPUtility.currentMilliSecond. checkPrintTime acts
     * only while printingEnds is 0 and printingBegins is non-zero, and printTime is added to its
     * limit as an allowance.
     */
    var printingBegins: Double = 0.0
    var printTime: Double = 0.0
    var printingEnds: Double = 0.0
    var sm_false: Int = 0
        private set
    val sm_true = 1

    /**
     * A snapshot taken at construction, so a later change to configuration.emulation is not seen
     * by this helper.
     */
    private var emulation: StarIoExt.Emulation? = configuration.emulation

    fun checkPrintTime() {
        // Runs only while an object has started and not ended and a printer is set. For a
        // non-kitchen object with text, the limit is printTime plus the printer's connectTimeout;
        // e.g. with printTime 0 and connectTimeout 5000, the job is abandoned once more than 5000
        // ms have passed since printingBegins.
        if (printingEnds == 0.0 && printingBegins != 0.0 && printer != null) {
            val currentObject = tempPrintObject
            if (currentObject != null && !currentObject.isForKitchen && currentObject.printString.length > 0) {
                // Falls back to a 3 second timeout when no printer timeout is known
                if (((MPUtility.currentMilliSecond) - printingBegins) > (printTime + (printer?.connectTimeout ?: 3000))) {
                    disconnect()

                    // Here disconnect has already run on the calling thread; only the delegate
                    // call is posted to the main dispatcher.
                    CoroutineScope(Dispatchers.Main).launch {
                        delegate?.starPrintsReceived(false)
                    }
                }
            } else {
                // Kitchen objects, empty text or a missing tempPrintObject get a flat 30000 ms
                // allowance on top of printTime. Both disconnect and the delegate call then run on
                // the main dispatcher.
                if (((MPUtility.currentMilliSecond) - printingBegins) > (printTime + 30000.0)) {
                    CoroutineScope(Dispatchers.Main).launch {
                        disconnect()
                        delegate?.starPrintsReceived(false)
                    }
                }
            }
        }
    }

    /**
     * Opens a fresh port for each command batch through sendCommands and does not use
     * connectToPrinter. The steps run in order: printable check, a status probe, the
     * paper-near-empty toast, an optional drawer pulse, then either kitchen impact text or the
     * receipt bitmap. The result is that of the last batch sent, so an object that only opens the
     * drawer and has no bitmap returns the drawer result.
     */
    suspend fun print(obj: MPPrinterObject): Boolean {
        var printSuccess = false

        // With its default argument, isPrintable opens and releases its own probe port.
        if (!isPrintable()) return false

        // The default is 3000 ms, replaced by the object's printer connectTimeout only when that
        // value is positive.
        var timeoutMillis = 3000
        if (obj.printer.connectTimeout > 0) {
            timeoutMillis = obj.printer.connectTimeout
        }

        // A second probe after isPrintable. A null result, meaning the port could not be opened,
        // ends the job with false before anything is sent.
        val status = getStatus(configuration.addressForConnection, configuration.portSettings) ?: return false

        // notify near empty
        if (status.receiptPaperNearEmptyInner) {
            // The warning is posted asynchronously and does not stop the print.
            CoroutineScope(Dispatchers.Main).launch {
                QMessage.showToast((obj.printer.peripheralName ?: localizedString(R.string.printer_error)) + ":\n" + localizedString(R.string.is_almost_out_of_paper))
            }
        }


        // open drawer
        if (obj.openDrawer) {
            // When the emulation snapshot is null, the drawer step is skipped and printSuccess
            // stays false.
            emulation?.let {
                val commands = createCashDrawerData(it, ICommandBuilder.PeripheralChannel.No1)

                // sendCommands invokes the handler before it returns, so printSuccess already
                // holds the drawer result when the next step runs.
                sendCommands(commands, configuration.addressForConnection, configuration.portSettings ?: "", timeoutMillis, obj,
                    completionHandler = { completionSuccess, title, message ->
                        if (!completionSuccess) {
                            CoroutineScope(Dispatchers.Main).launch {
                                showError(message)
                            }
                        }
                       printSuccess = completionSuccess
                    }
                )
            }
        }

        // If the impact builder returns null, nothing more is sent and the drawer result, or
        // false, is returned.
        if (obj.isForKitchen && (obj.printBitmap == null)) { // table order print with impact printer
            MPStarImpactData.parseTableOrderDataWithOrder(obj, emulation!!)?.let { it ->
                sendCommands(it, configuration.addressForConnection, configuration.portSettings ?: "", timeoutMillis, obj,
                    completionHandler = { completionSuccess, title, message ->

                        printSuccess = completionSuccess
                        if (!completionSuccess) {
                            showError(message)
                        }
                    }
                )
            }
            return printSuccess
        }

        // normal printing ...
        val img = obj.printBitmap?.let {
            // The bitmap object is converted by the printer manager; a null result skips the image
            // step.
            MPPrinterManager.getBitmapFromImageObj(it, obj)
        }

        if (img != null) {
            // The image and a partial cut are built as one document for the current emulation.
            val commands = createDatafromImage(emulation!!, img)

            sendCommands(commands, configuration.addressForConnection, configuration.portSettings ?: "", timeoutMillis, obj,
                completionHandler = { completionSuccess, title, message ->
                    if (!completionSuccess) {
                        showError(message)
                        printSuccess = false
                    } else {
                        printSuccess = true
                    }
                }
            )
        }

        // This stays false when neither a drawer pulse nor an image was sent.
        return printSuccess
    }

    /**
     * Opens the shared port with the printer's connectTimeout, or 3000 ms when that is not
     * positive, waiting 2 s between attempts. Attempts are capped by printer.retryCount, or 10
     * when unknown; e.g. retryCount 3 gives at most three attempts and two waits, and a count of 0
     * or less still makes one attempt. Returns false without trying when printer is null.
     */
    suspend fun connectToPrinter(portName: String?, portSettings: String?, obj: MPPrinterObject?): Boolean {
        var timeout = 3000
        printer?.connectTimeout?.let {
            if (it > 0) timeout = it
        }

        printer?.let {
            var retry = 0
            var flag = false
            do {
                try {
                    port = StarIOPort.getPort(portName, portSettings, timeout)
                } catch (e: StarIOPortException) {
                }

                if (port != null) {
                    flag = true;
                    break
                }
                else {
                    retry++
                    if (retry >= (printer?.retryCount ?: 10)) break
                }

                // A printer with a non-empty reroutePrinter gets a single attempt.
                if (!it.reroutePrinter.isNullOrEmpty()) break

                delay(2000)
            } while (retry < (printer?.retryCount ?: 10))

            if (flag) try {
                // A status read right after opening; its result and any error are discarded.
                port?.retreiveStatus()
            } catch (e: StarIOPortException) {}

            return flag
        }
        return false
    }

    /**
     * Requires connectToPrinter to have set port; otherwise it returns without notifying the
     * delegate. It opens a checked block to fill printerStatus, then either drops the head object
     * and reports false on an error status, or prints the list and reports true. The port is
     * released in both cases, after the delegate call on success and before it on failure.
     */
    suspend fun sendPrintsToPrinter(list: MPLinkedList<MPPrinterObject>) {
        if (port == null) return
        beginCheckedBlock()
        printing = true

        // Only an offline status produces a message here; cover-open or paper-empty flags on an
        // online printer do not stop the print.
        val printError = getStatusMessage(printerStatus)
        if (printError != "*") { // * means no error
            CoroutineScope(Dispatchers.Main).launch {
                QMessage.showToast(printError)
            }

            printing = false
            disconnect()

            if (list.head != null) {
                // Only the head object is discarded; the rest stay in the list.
                list.remove(0)
            }

            delegate?.starPrintsReceived(false)
            return
        } else {
            sendPrint(list)
            delegate?.starPrintsReceived(true)
            disconnect()
        }
    }

    /**
     * If port is null, printerStatus keeps its previous value. On an exception it records the
     * error, releases the port, waits 1 s, reconnects to the configured address, waits again and
     * calls itself. If the reconnect fails, port is null, so the retry returns without error and
     * printerStatus keeps its old value.
     */
    private suspend fun beginCheckedBlock() {
        try {
            printerStatus = port?.beginCheckedBlock() ?: printerStatus
        } catch (e: StarIOPortException) {
            error = e
            disconnect()

            // can't connect to printer
            delay(1000)

            // reconnect and retry
            connectToPrinter(configuration.addressForConnection, configuration.portSettings ?: "", null)
            delay(1000)
            beginCheckedBlock()
        }
    }

    /**
     * Prints the list front to back with one recursive call per object, removing each head only
     * after printObject reports success. A failed object ends the walk and stays at the head. An
     * offline cached status releases the port and sends nothing.
     */
    private suspend fun sendPrint(node: MPLinkedList<MPPrinterObject>) {

        if (printerStatus.offline) {
            disconnect()
            return
        }

        node.head?.let {
            // These timestamps are reset for each object, so checkPrintTime measures the current
            // object rather than the whole list.
            printingEnds = 0.0
            printingBegins = MPUtility.currentMilliSecond // millisec

            if (!printObject(it.value)) return

            numberSent++

            node.remove(0)

            // Recursion depth equals the number of objects printed.
            if (node.head != null){ // Continue until there is no object left in the list
                sendPrint(node)
            } else {
                printing = false
            }
        }
    }

    /**
     * Writes on the port that is already open. printString "*CASH*" together with openDrawer marks
     * an object that only opens the drawer. Otherwise a drawer pulse may come before the receipt.
     * Kitchen objects without a bitmap require parseTableOrderDataWithOrder to return data, and
     * bitmap objects send the image. The result is that of the last write, so a failed pulse
     * followed by a successful image counts as success.
     */
    suspend fun printObject(obj: MPPrinterObject): Boolean {
        if (printerStatus.offline) {
            disconnect()
            return false
        }

        var success = false

        if (obj.openDrawer && (obj.printString == "*CASH*")) { // if object is for only openDrawer
            success = sendCommandsToPrinter(createCashDrawerData(emulation!!, ICommandBuilder.PeripheralChannel.No1))
            return success
        }

        if (obj.openDrawer) {
            success = sendCommandsToPrinter(createCashDrawerData(emulation!!, ICommandBuilder.PeripheralChannel.No1))
        }

        if (obj.isForKitchen && (obj.printBitmap == null)) {
            success = sendCommandsToPrinter(MPStarImpactData.parseTableOrderDataWithOrder(obj, emulation!!)!!)
            return success
        }

        val img: Bitmap? = obj.printBitmap?.let { MPPrinterManager.getBitmapFromImageObj(it, obj) }

        if (img != null) {
            if (obj.couponVoucher != null) {
                success = sendCommandsToPrinter(createDatafromImage(emulation!!, img))
            } else {
                success = sendCommandsToPrinter(createDatafromImage(emulation!!, img))
                return success
            }
        }
        return success
    }

    private fun sendCommandsToPrinter(commands: ByteArray): Boolean {
        // Returns false when there is no port or when writePort throws a StarIOPortException;
        // otherwise returns true. The whole array is written in one call.
        if (port == null) return false

        val bytesWritten = ByteArray(commands.size)

        if (printerStatus.offline) disconnect()

        val startTime = Date()

        try {
            port?.writePort(commands, 0, commands.size)
        } catch (e: StarIOPortException) {
            return false
        }
        return true
    }

    fun disconnect() {
        // Clears the shared field before closing, so later calls see no port. It then ends the
        // checked block with a 30 s wait and releases the port, ignoring failures from each step,
        // so release is still attempted after a failed endCheckedBlock. With no port it does
        // nothing.
        val connectionToDisconnect = port
        port = null

        connectionToDisconnect?.let {
            try {
                it.setEndCheckedBlockTimeoutMillis(30000)
                it.endCheckedBlock()
            } catch (e: Exception) {
            }

            try {
                StarIOPort.releasePort(it)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * With the default argument, it returns true only when a freshly probed printer is online, its
     * cover is closed, paper is present and there is no cutter error.
     */
    fun isPrintable(stat: Boolean = false): Boolean {
        // The status refreshed on the open port is not used for the check
        val status = if (!stat) {
            getStatus(configuration.addressForConnection, configuration.portSettings)
        } else {
            port?.retreiveStatus()
            null
        }

        if (status == null) return false

        if (!status.offline) {
            if (status.coverOpen) return false
            if (status.receiptPaperEmpty) return false
            return !status.cutterError
        }
        return false
    }

    /**
     * Calls connectToPrinter to check that the printer is reachable. sendCommands then replaces
     * port with its own connection and sends the drawer pulse. Whatever port holds afterwards is
     * released before the result is returned.
     */
    suspend fun openDrawer(): Boolean {
        var success = false
        val connectionResult = connectToPrinter(configuration.addressForConnection, configuration.portSettings ?: "", null)

        if (!connectionResult) {
            StarIOPort.releasePort(port)
            return false
        }

        // Requires the emulation snapshot to be set; every caller here uses peripheral channel
        // No1.
        val commands = createCashDrawerData(emulation!!, ICommandBuilder.PeripheralChannel.No1)

        // Passes 10000 as the timeout argument; the handler sets success before sendCommands
        // returns.
        sendCommands(commands, configuration.addressForConnection, configuration.portSettings ?: "", 10000,
            completionHandler = { completionSuccess, title, message ->
                if (!completionSuccess) {
                    showError(message)
                }
                success = completionSuccess
            }
        )

        port?.let {
            StarIOPort.releasePort(it)
        }

        return success
    }

    /**
     * Uses the given status, or probes a new one when none is passed. A null probe reads as
     * offline. Only an offline status is examined for a cause, checked in the order cover, paper
     * empty, cutter; e.g. offline with both cover open and paper empty gives the cover message. An
     * offline status with none of these flags gets the almost-out-of-paper text, and any online
     * status returns "*".
     */
    fun getStatusMessage(status: StarPrinterStatus? = null): String {
        var message: String
        val stat = status ?: getStatus(configuration.addressForConnection, configuration.portSettings)

        if (stat == null) {
            message = localizedString(R.string.the_printer_is_offline)
            return message
        }

        if (stat.offline) {
            if (stat.coverOpen) {
                message = localizedString(R.string.the_printer_cover_is_open_please_close_the_cover)
            } else if (stat.receiptPaperEmpty) {
                message = localizedString(R.string.the_paper_in_the_printer_is_empty_please_reload_the_paper)
            } else if (stat.cutterError) {
                message = localizedString(R.string.the_paper_cutter_is_not_working)
            } else {
                message = localizedString(R.string.is_almost_out_of_paper)
            }
        } else {
            message = "*"
        }

        return message
    }

    /**
     * The probe port uses a 1 s timeout. The returned status is read from that probe port, which
     * is released afterwards, so the result is null when the port cannot be opened.
     */
    fun getStatus(portName: String, portSettings: String?): StarPrinterStatus? {
        var status: StarPrinterStatus? = null
        var newPort: StarIOPort? = null
        try {
            // getPort returning null exits with null immediately; a thrown StarIOPortException is
            // swallowed and leaves newPort null, which also yields null below.
            newPort = StarIOPort.getPort(portName, portSettings, 1000) ?: return null
            newPort.retreiveStatus()
        } catch (e: StarIOPortException){}

        if (toUpper(portName).contains("BT:", true)) Thread.sleep(200) // Wait for bluetooth port open

        // The value returned by this method comes from this read; the read in the next block only
        // decides whether it is kept.
        val ret = newPort?.retreiveStatus()

        try {
            // An empty raw status is treated as no status
            val current = newPort?.retreiveStatus()
            if (current == null || current.rawLength != 0) {
                status = ret
            }
            StarIOPort.releasePort(newPort)
        } catch (e: StarIOPortException){}
        return status
    }

    /**
     * The completion handler runs synchronously before this returns. It and the return value get
     * false when the port could not be opened or a port call failed, with the reason in message.
     */
    fun sendCommands(commands: ByteArray, portName: String, portSettings: String, timeoutMillis: Int,
                     obj: MPPrinterObject? = null, completionHandler: ((Boolean, String, String) -> Unit)?): Boolean {
        // Each port step catches its own StarIOPortException into sendError and the later steps
        // still run, so when several steps fail the last failure's message is reported. The port
        // opened here remains in the shared port field when the method returns.
        var sendError: Exception? = null
        var title = ""
        var errorMessage = ""

        try {
            // The port is opened with a fixed 3000 ms timeout; timeoutMillis is not applied here.
            port = StarIOPort.getPort(portName, portSettings, 3000)

            if (toUpper(portName).contains("BT:", true)) {
                Thread.sleep(200) // Wait for bluetooth port open
            }

            var portStatus: StarPrinterStatus? = null
            try {
                // The status from opening the checked block is the only offline check before the
                // write.
                portStatus = port?.beginCheckedBlock()
             } catch(e: StarIOPortException) {
                sendError = e
            }

            portStatus?.let {
                if (it.offline) {}
            }

            // Show error when the printer is offline.
            if ((portStatus != null) && portStatus.offline) {
                // An offline status sets only the title and message. The write still runs, and
                // success depends only on whether an exception was recorded.
                title = localizedString(R.string.printer_error)

                errorMessage = localizedString(R.string.the_printer_is_offline)
            }

            Calendar.getInstance()

            try {
                port?.writePort(commands, 0, commands.size)
            } catch (e: StarIOPortException) {
                sendError = e
                // The toast shows the title and message gathered so far, which are empty unless
                // the printer was reported offline.
                CoroutineScope(Dispatchers.Main).launch {
                    QMessage.showToast(title + ":\n" + errorMessage)
                }
            }

            port?.setEndCheckedBlockTimeoutMillis(30000) // Change the timeout time of endCheckedBlock method.

            // Get error information when the timeout occurs
            try {
                port?.endCheckedBlock()
            } catch (e: StarIOPortException) {
                sendError = e
            }

            if ((portStatus != null) && portStatus.offline) {
                title = localizedString(R.string.printer_error)

                errorMessage = localizedString(R.string.the_printer_is_offline)
            }

        } catch (e: StarIOPortException) {
            sendError = e
        }

        // A recorded exception replaces any offline text with the exception's localized message,
        // or the unknown-error text when that is null.
        if (sendError != null) {
            title = localizedString(R.string.printer_error)
            errorMessage = sendError.localizedMessage ?: localizedString(R.string.unknown_error)
        }

        completionHandler?.invoke(sendError == null, title, errorMessage)
        return sendError == null

    }

    /**
     * Builds one document containing the bitmap followed by a partial cut with feed; the byte
     * layout depends on the emulation passed in.
     */
    fun createDatafromImage(emulation: StarIoExt.Emulation, image: Bitmap): ByteArray {
        val builder: ICommandBuilder = StarIoExt.createCommandBuilder(emulation)
        builder.beginDocument()
        builder.appendBitmap(image, false)
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed)
        builder.endDocument()
        return builder.commands
    }

    /**
     * Produces only a peripheral pulse on the given channel, wrapped in document begin and end
     * commands.
     */
    fun createCashDrawerData(emulation: StarIoExt.Emulation, channel: ICommandBuilder.PeripheralChannel): ByteArray {
        val builder: ICommandBuilder = StarIoExt.createCommandBuilder(emulation)

        builder.beginDocument()
        builder.appendPeripheral(channel)
        builder.endDocument()

        return builder.commands
    }

    fun showError(message: String) {
        // When allowed, the toast is posted on the main dispatcher, prefixed with the printer's
        // name, or with the generic printer-error text when that name is null or empty.
        if (errorMessageAllowed) {
            CoroutineScope(Dispatchers.Main).launch {
                val name = printer?.peripheralName
                if (!name.isNullOrEmpty()) {
                    QMessage.showToast(name + ":\n" + message)
                } else {
                    QMessage.showToast(localizedString(R.string.printer_error) + ":\n" + message)
                }
            }
        }
    }
}
