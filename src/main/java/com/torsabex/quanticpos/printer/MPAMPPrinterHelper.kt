/*
 * Prints queued receipt objects as bitmaps through the static Print port on a USB printer and
 * reports the outcome to a delegate. sendPrintsToPrinter hands the linked list to sendPrint, which
 * prints the head with printObject, notifies the kitchen manager, removes the head and recurses
 * until the list is empty or a print fails. Connecting goes through MPAMPPrinterManager before any
 * printing, since printObject gives up when the port is not open. The printing flag, the counters
 * and the configuration are shared mutable state, with no locking around them.
 */
package com.torsabex.quanticpos.printer

import android.graphics.Bitmap
import com.torsabex.quanticpos.helpers.MPPrinterConnectionType
import com.torsabex.quanticpos.helpers.MPPrinterPrintType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.NetworkType
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.MPLinkedList
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.receipts.MPPrintableData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import print.Print

/**
 * Holds the state for one printer; a null configuration makes the connect methods do nothing and
 * makes disconnect skip closing the port.
 */
class MPAMPPrinterHelper(private val configuration: MPAMPPrinterHelperConfiguration?) {

    var printer: CBPeripheral? = null
    private var isDeviceConnected = false
    private var tempPrintObject: MPPrinterObject? = null
    /**
     * Counts heads processed by sendPrint across all calls; it is never reset here.
     */
    private var numberSent: Int = 0
    var delegate: MPAMPPrinterHelperDelegate? = null
    /**
     * Set true when sending or printing starts; cleared only for non-USB printers or by
     * disconnect, so on USB it stays true after a job.
     */
    private var printing = false
    private var printingBegins: Double = 0.0
    private var printingEnds: Double = 0.0

    data class MPAMPPrinterHelperConfiguration(
        var ipAddress: String = "",
        var model: String = "",
        var retryLimit: Int = 0,
        var printType: MPPrinterPrintType = MPPrinterPrintType.NONE,
        var connectionType: MPPrinterConnectionType = MPPrinterConnectionType.NONE
    ) {
        companion object {
            /** The form the cash drawer uses; dontLoadObjects is the retry limit. */
            operator fun invoke(ip: String, model: String, dontLoadObjects: Int, printerPrintType: MPPrinterPrintType, networkType: MPPrinterConnectionType) =
                MPAMPPrinterHelperConfiguration(ip, model, dontLoadObjects, printerPrintType, networkType)
        }

        init {
            // Every configuration built changes the shared page width to 400 for all
            // MPPrintableData users.
            MPPrintableData.kHTMLDefaultEpsonPageW = 400
        }
    }

    interface MPAMPPrinterHelperDelegate {
        fun ampPrintsReceived(success: Boolean)
    }

    fun connectToPrinter(
        printerObject: CBPeripheral,
        printObject: MPPrinterObject,
        callback: (Boolean) -> Unit
    ) {
        // The type is overwritten with USB before the check, so any non-null configuration takes
        // the USB path.
        configuration?.connectionType = MPPrinterConnectionType.USB
        if (configuration?.connectionType == MPPrinterConnectionType.USB) {
            MPAMPPrinterManager.connectToUSBPrinter { result -> callback(result) }
        }
    }

    suspend fun sendPrintsToPrinter(
        requests: MPLinkedList<MPPrinterObject>,
        printerObject: MPPrinterObject
    ) {
        printing = true
        sendPrint(requests, printerObject)
        // The printer's networkType is compared with raw values; a null printer also counts as
        // non-USB here.
        if (printer?.networkType != NetworkType.USB.rawValue) {
            printing = false
        }

        if (printer?.networkType != NetworkType.USB.rawValue) {
            delay(1250)
            disconnect()
        }
        // If the queue ended empty, the delegate gets true here, on top of the calls already made
        // inside sendPrint.
        if (requests.head == null) delegate?.ampPrintsReceived(true)
    }

    private suspend fun sendPrint(
        node: MPLinkedList<MPPrinterObject>,
        printerObject: MPPrinterObject
    ) {
        // An empty list reports success at once without touching the printer.
        if (node.head == null) {
            delegate?.ampPrintsReceived(true)
            return
        }
        printingEnds = 0.0
        printingBegins = MPUtility.currentMilliSecond
        val result: Boolean

        // A head with a null value is not printed but is still removed below.
        if (node.head?.value != null) {
            result = printObject(node.head!!.value!!)

            // On failure the head is not removed, so the failed object stays first in the list.
            if (!result) {
                delegate?.ampPrintsReceived(false)
                return
            }
        }

        if (node.head != null) {
            val data = node.head?.value?.toMPPrintQueueSequence()
            // The kitchen update is launched on Main without waiting, so it may finish after later
            // prints.
            CoroutineScope(Dispatchers.Main).launch {
                MPPrinterManager.makeItemSendToKitchenFromPrintingResponse(data)
            }
        }

        if (printer?.networkType != NetworkType.USB.rawValue) {
            delay(1250)
        }
        numberSent++

        if ((node.head != null && node.head?.value != null && node.head!!.value!!.hasNext) || (node.head?.next != null)) {
            // Remove the node from the head
            node.remove(0)
            // The call depth grows with the list length. For three nodes A, B, C: A and B recurse,
            // and C runs the else branch. Each outer frame then reaches the final check with an
            // empty list and notifies the delegate again.
            if (node.head != null) {
                sendPrint(node, printerObject)
            }
        } else {
            // Remove the node if last iteration
            if (node.head != null) {
                node.remove(0)
            }
            delegate?.ampPrintsReceived(true)
            return
        }
        if (node.head == null) delegate?.ampPrintsReceived(true)
    }

    /**
     * Returns true only when a bitmap was printed and cut on a USB printer. No bitmap or a non-USB
     * printer gives false.
     */
    suspend fun printObject(obj: MPPrinterObject): Boolean {
        tempPrintObject = obj
        var image: Bitmap? = null

        printing = true

        var isPrinted = false

        // When the port is closed this returns false before the flag is reset, so printing stays
        // true.
        val stream = Print.IsOpened()
        if (!stream) {
            return false
        }

        if (obj.printBitmap != null) {
            image = obj.printBitmap?.let { MPPrinterManager.getBitmapFromImageObj(it, obj) }
        }

        if (image != null) {
            if (printer?.networkType == NetworkType.USB.rawValue) {
                try {
                    // A thrown exception is swallowed and leaves isPrinted false, which skips the
                    // cut and the drawer.
                    Print.PrintBitmap(image, 1, 0)
                    isPrinted = true
                } catch (ex: Exception) {
                }
                if (isPrinted) {
                    try {
                        Print.CutPaper(1, 2)
                        isPrinted = true
                    } catch (ex: Exception) {
                        isPrinted = false
                    }
                    // This runs after the cut attempt even if the cut threw, so the drawer can
                    // open while false is returned; exceptions from it are not caught.
                    if (obj.openDrawer) {
                        Print.OpenCashdrawer(0)
                    }
                }
            }
        }
        if (printer?.networkType != NetworkType.USB.rawValue) {
            printing = false
        }
        return isPrinted
    }

    suspend fun openCashDrawer(
        printerIP: String, peripheral: CBPeripheral, completionHandler: (Boolean) -> Unit
    ) {
        // Only USB peripherals are handled; for any other type completionHandler is never called.
        if (peripheral.networkType == MPPrinterConnectionType.USB.rawValue) {
            connectCashDrawer { result ->
                if (result) {
                    try {
                        // If opening the drawer throws, completionHandler receives false.
                        Print.OpenCashdrawer(0)
                        completionHandler(true)
                    } catch (ex: Exception) {
                        completionHandler(false)
                    }
                } else {
                    completionHandler(false)
                }
            }
        }
    }

    /**
     * The real result arrives through callback; the returned value is always false.
     */
    private suspend fun connectCashDrawer(callback: (Boolean) -> Unit): Boolean {
        configuration?.connectionType = MPPrinterConnectionType.USB
        if (configuration?.connectionType == MPPrinterConnectionType.USB){
            MPAMPPrinterManager.connectToUSBPrinter { result ->
                kotlin.run {
                    callback(result)
                }
            }
        }
        return false
    }

    fun disconnect(): Boolean {
        // Exceptions from closing the port are ignored, and true is returned in every case.
        if (configuration?.connectionType == MPPrinterConnectionType.USB) {
            try {
                // Disconnect when connected via USB
                print.Print.PortClose()
            } catch (ignored: Exception) {

            }
        }
        printing = false
        return true
    }

    /**
     * Reports isDeviceConnected, which starts false and is not changed anywhere in this class.
     */
    private fun checkStatus(): Boolean {
        return isDeviceConnected
    }
}
