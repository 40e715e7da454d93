/*
 * Connects to the scale attached to an Epson printer and passes positive weight readings to one
 * registered callback. startScale stores the callback and picks a printer. It then builds a
 * connection configuration and connects on an IO coroutine. The helper reports each reading to
 * scaleDataReceived, which switches to the main thread before calling the callback.
 * disconnectScale and clearCallBack run independently, so a callback stays registered after a
 * disconnect until it is cleared.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.epson.epos2.barcodescanner.BarcodeScanner
import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.PrinterStatusInfo
import com.epson.epos2.simpleserial.SimpleSerial
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPEpsonPrinterHelper
import com.torsabex.quanticpos.helpers.MPPrinterConnectionType
import com.torsabex.quanticpos.helpers.MPPrinterPrintType
import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.MPEpsonPrinterConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

typealias ScaleCallback = (weight: Float) -> Unit
object MPEpsonScaleManager: MPEpsonPrinterHelper.MPEpsonPrinterHelperDelegate {

    var scaleHelper: MPEpsonPrinterHelper? = null
    var isScaleConnected: Boolean = false
    private var currentScaleCallback: ScaleCallback? = null

    fun startScale(currentScaleCallback: ScaleCallback) {
        // The callback is stored before any printer lookup, so it stays registered even when no
        // printer qualifies and no connection is attempted.
        this.currentScaleCallback = currentScaleCallback
        val aryPrinters = MPPrinterManager.aryPrinters
        if (aryPrinters.isEmpty()) return
        // When enabelTerminalScaleOnPrinter is 1, the first printer whose scaleTIDList contains
        // this terminal's ID is used, and null results if none matches. For any other value, the
        // receipt printer is used.
        val printerObj =
                if (MPCommonFunctions.enabelTerminalScaleOnPrinter == 1) {
                    aryPrinters.firstOrNull { it.scaleTIDList?.contains(MPTerminalManager.terminalID) == true }
                } else {
                    MPPrinterManager.receiptPrinter
                }

        // The brand check is a case-sensitive substring match, so a brand of "Epson" is skipped.
        if (printerObj != null && printerObj.brand.contains("EPSON")) {
            var connection = MPPrinterConnectionType.WIFI
            var identifier = printerObj.ip ?: ""
            // Any networkType other than exactly "Wifi" is treated as Bluetooth, and macAddress
            // replaces ip as the identifier.
            if (printerObj.networkType != "Wifi") {
                connection = MPPrinterConnectionType.BLE
                identifier = printerObj.macAddress
            }
            val configuration =
                MPEpsonPrinterConfiguration(
                    identifier,
                    connection,
                    MPPrinterType.EPSON,
                    10,
                    MPPrinterPrintType.THERMAL
                )
            configuration.epsonSeries = MPPrinterManager.getPrinterSeries(printerObj.model)
            configuration.epsonLanguage = 0

            // Drawer mode is 1 only when the printer's second drawer matches the employee's or the terminal's drawer.
            val employeeObject = MPEmployeeManager.employeeObject
            // Under employee-based cash management with both IDs present, only the employee's
            // drawer is compared. Otherwise the terminal's drawer is compared, and an empty second
            // drawer ID always gives 0.
            var drawerType = 1
            if (MPCommonFunctions.empBasedCashMangement == 1 &&
                !printerObj.secondCashDrawerID.isNullOrEmpty() &&
                        !employeeObject?.cashDrawerID.isNullOrEmpty()) {
                if (employeeObject?.cashDrawerID != printerObj.secondCashDrawerID) {
                    drawerType = 0
                }
            } else if(printerObj.secondCashDrawerID.isNullOrEmpty() ||
                MPTerminalManager.terminalObject?.cashDrawerID != printerObj.secondCashDrawerID){
                    drawerType = 0
            }
            configuration.drawerMode = drawerType
            // Setting this object as delegate routes readings from the helper into
            // scaleDataReceived.
            scaleHelper = MPEpsonPrinterHelper(configuration).also { it.delegate = this }
            CoroutineScope(Dispatchers.IO).launch {
                // The toast is posted on Main because UI work must run there. isScaleConnected is
                // set unless connectScale returns false.
                if (scaleHelper?.connectScale() == false) {
                    withContext(Dispatchers.Main) {
                        QMessage.showDebugToast(localizedString(R.string.could_not_connect_scale))
                    }
                } else {
                    isScaleConnected = true
                }
            }

        }
    }

    fun disconnectScale() {
        CoroutineScope(Dispatchers.IO).launch {
            val disconnected = scaleHelper?.disconnectScale()
            // The fields are reset only when disconnectScale returns true. On false or null, the
            // helper and flag keep their values.
            if(disconnected == true){
                withContext(Dispatchers.Main) {
                    scaleHelper = null
                    isScaleConnected = false
                }
            }
        }
    }

    fun clearCallBack() {
        currentScaleCallback = null
    }


    override fun scaleDataReceived(
        serialObj: SimpleSerial?,
        data: ByteArray?,
        weight: Float,
        tare: Float
    ) {
        // The callback is read when the coroutine runs, so a clearCallBack issued before then
        // suppresses the reading. Readings of 0 or below, such as 0.0 from an empty scale, are
        // dropped.
        CoroutineScope(Dispatchers.Main).launch {
            if (weight > 0f) {
                currentScaleCallback?.invoke(weight)
            }
        }
    }

    /**
     * Printer and scanner events are ignored, because this object only consumes scale data.
     */
    override fun printerRecieve(
        printerObj: Printer?,
        code: Int,
        status: PrinterStatusInfo?,
        printJobId: String?,
        success: Boolean
    ) {

    }

    override fun scanDataReceived(scannerObj: BarcodeScanner?, scanData: String?) {

    }


}
