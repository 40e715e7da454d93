/*
 * Connects to an SNBC receipt printer over the network or USB, prints bitmap or kitchen-text jobs,
 * opens the cash drawer and closes the connection. connectToPrinter must run first. It creates the
 * port and the JALDAZA_2 wrapper or SDK handle that printObject, checkStatus and openCashDrawer
 * then use, and disconnect closes them and sets them to null. sendPrintsToPrinter walks an
 * MPLinkedList through the recursive sendPrint, printing and removing the head until the list is
 * empty or a job fails. It reports the outcome to the delegate. The printing flag is set while
 * jobs run; for USB, only disconnect clears it.
 */
package com.torsabex.quanticpos.printer

import POSAPI.POSInterfaceAPI
import POSAPI.POSUSBAPI
import POSAPI.POSWIFIAPI
import JALDAZA.JALDAZA_2
import POSSDKAPI.SDK
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPPrinterConnectionType
import com.torsabex.quanticpos.helpers.MPPrinterPrintType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.NetworkType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.MPLinkedList
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.receipts.MPPrintableData
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * TCP port used both by the print connection and by the cash drawer connection.
 */
private const val POSPORT = 9100
private const val STATEPORT = 4000
private const val SNBC_FOLDER = "SNBC_TEMP"
/**
 * Timeout in ms for the one-byte probe write, and also the total time disconnect waits for
 * checkStatus to pass.
 */
private const val TIME_OUT_SMALL_DATA = 90_000
private const val SNBC_ERR_QUERY_STATUS = -36
internal const val SNBC_ERR_RECEIVED_DATA = -161

/**
 * Drives one printer over the network or USB. On Android S and later USB uses SDK with the handle
 * hDev, where 0 means success; other paths use JALDAZA_2 over a port object, where 1000 means
 * success.
 */
class MPSNBCPrinterHelper(private val configuration: MPSNBCPrinterConfiguration) {

    /**
     * Every field has a default, so MPSNBCPrinterConfiguration() yields an empty ip and model,
     * zero retry limit and drawer, and NONE for both types.
     */
    data class MPSNBCPrinterConfiguration(
        var ipAddress: String = "",
        var model: String = "",
        var retryLimit: Int = 0,
        var drawerID: Int = 0,
        var printType: MPPrinterPrintType = MPPrinterPrintType.NONE,
        var connectionType: MPPrinterConnectionType = MPPrinterConnectionType.NONE,
    ) {
        /**
         * The forms the cash drawer and the receipt printing use: (ip, model, dontLoadObjects,
         * printerPrintType, networkType) and (ip, modelName, paperWidth, printType, connectionType).
         * dontLoadObjects / paperWidth take the third place, the retry limit.
         */
        constructor(ip: String, model: String? = null, dontLoadObjects: Int? = null, printerPrintType: MPPrinterPrintType? = null,
                    networkType: MPPrinterConnectionType? = null, modelName: String? = null, paperWidth: Int? = null,
                    printType: MPPrinterPrintType? = null, connectionType: MPPrinterConnectionType? = null) :
            this(ip, model ?: modelName ?: "", dontLoadObjects ?: paperWidth ?: 0, 0,
                printerPrintType ?: printType ?: MPPrinterPrintType.NONE, networkType ?: connectionType ?: MPPrinterConnectionType.NONE)

        /**
         * Every construction, through either constructor, sets the shared
         * MPPrintableData.kHTMLDefaultEpsonPageW to 400, which affects every other user of that
         * value.
         */
        init {
            MPPrintableData.kHTMLDefaultEpsonPageW = 400
        }
    }

    /**
     * Receives results from both sendPrint and sendPrintsToPrinter, so one batch can produce
     * several callbacks.
     */
    interface MPSNBCPrinterHelperDelegate {
        fun snbcPrintsReceived(success: Boolean)
    }

    private val printerModelList = arrayOf("BTP-S80", "BTP-L580II", "BTP-R180", "BTP-R180II", "BTP-R580II", "BTP-R681", "BTP-R880NP", "BTP-R980", "BTP-R980III", "BTP-R990", "BTP-U60", "BTP-U80", "BK-C310", "BK-T680", "BT-T080", "BTP-M300")

    /**
     * Decides the transport in printObject, checkStatus, disconnect and sendPrintsToPrinter. It is
     * not assigned in this class, and a null printer is treated as a network printer, because null
     * never equals the USB raw value.
     */
    var printer: CBPeripheral? = null
    var printTime = 0.0
    var printStatusTimer: Timer? = null
    /**
     * Set by printObject and sendPrintsToPrinter. For network printers those methods clear it
     * again; for USB only disconnect clears it.
     */
    var printing = false
    private var printingBegins = 0.0
    private var printingEnds = 0.0
    private var isConnect = false
    private var WidthDPI = 0
    private var HeightDPI = 0
    private var numberSent = 0
    private var tempPrintObject: MPPrinterObject? = null

    var delegate: MPSNBCPrinterHelperDelegate? = null

    /**
     * Network port, created lazily by connectToPrinter and openCashDrawer and set to null by
     * disconnect.
     */
    private var printerPort: POSWIFIAPI? = null
    /**
     * USB port used below Android S; connectToPrinter creates a new one on every call.
     */
    private var printerUSBPort: POSInterfaceAPI? = null
    /**
     * Command wrapper over whichever port was opened; the kitchen-text and raster paths of
     * printObject print through it.
     */
    private var jaldaZa: JALDAZA_2? = null

    /**
     * SDK object that drives USB printers on Android S and later.
     */
    private var posSDKUSB: SDK? = null
    private var handle: Int = 0

    /**
     * Device handle returned by SDK.Init; it stays -1 when posSDKUSB is null.
     */
    private var hDev: Long = -1

    /**
     * Returns true once the transport opens and, except on the SDK path, a one-byte probe is
     * written. Attempts repeat every 20 s, up to printerObject.retryCount in total, only while
     * reroutePrinter is null or empty. For example, retryCount 3 with no reroute tries at about 0,
     * 20 and 40 s and then returns false. With a reroute set, or with retryCount 0, exactly one
     * attempt is made.
     */
    suspend fun connectToPrinter(printerObject: CBPeripheral, `object`: MPPrinterObject): Boolean {
        try {
            if (printerObject.networkType != NetworkType.USB.rawValue) {
                // The port and the wrapper are kept between calls once created, so a later call
                // reuses them.
                if (printerPort == null) printerPort = POSWIFIAPI()
                if (jaldaZa == null) jaldaZa = JALDAZA_2(printerPort as POSInterfaceAPI)
                var retry = 0
                do {
                    try {
                        // OpenDevice reports success as 1000. An IOException is swallowed below,
                        // and the attempt then counts as failed and goes to the retry step.
                        var status: Int? = printerPort?.OpenDevice(printerObject.ip, POSPORT)
                        if (status == 1000) {
                            // A single 0xFF byte confirms that the printer accepts data
                            val written = printerPort?.WriteBuffer(byteArrayOf(0x0FF.toByte()), 0, 1, TIME_OUT_SMALL_DATA) ?: 0
                            // A write of zero bytes turns an open port into a failure (-2), so the
                            // attempt is retried.
                            status = if (written > 0) 1000 else -2
                        }
                        if (status == 1000) {
                            return true
                        }
                    } catch (exception: IOException) {
                    }
                    retry++
                    // Retry only while no reroute printer is configured
                    val retryAgain = retry < printerObject.retryCount && printerObject.reroutePrinter.isNullOrEmpty()
                    if (retryAgain) delay(20000)
                } while (retryAgain)
                return false
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    try {
                        if (posSDKUSB == null) {
                            posSDKUSB = SDK(MPUtility.getTopActivity() ?: MPGlobalCache.getGlobalContext())
                        }
                        // An IOException from creating the SDK or from Init ends the call with no
                        // retry.
                        hDev = posSDKUSB?.Init("POS") ?: -1
                    } catch (exception: IOException) {
                        return false
                    }
                    var retry = 0
                    do {
                        try {
                            try {
                                // The port is closed before each open, so a retry starts from a
                                // closed port; an error from the close is ignored.
                                posSDKUSB?.ClosePort(hDev)
                            } catch (exception: IOException) {
                            }
                            // On this path 0 means success, and no probe byte is written.
                            val status = posSDKUSB?.OpenUsbApiPort(hDev, -1)

                            if (status == 0) {
                                posSDKUSB?.MotionUnit(hDev, 203, 180)
                                isConnect = true
                                return true
                            }
                        } catch (exception: IOException) {
                            // Unlike the other transports, an IOException here stops retrying at
                            // once.
                            return false
                        }
                        retry++
                        val retryAgain = retry < printerObject.retryCount && printerObject.reroutePrinter.isNullOrEmpty()
                        if (retryAgain) delay(20000)
                    } while (retryAgain)
                    return false
                } else {
                    // A new POSUSBAPI is created on every call, while jaldaZa is only built when
                    // it is null.
                    printerUSBPort = POSUSBAPI(MPUtility.getTopActivity() ?: MPGlobalCache.getGlobalContext())
                    if (jaldaZa == null) jaldaZa = JALDAZA_2(printerUSBPort as POSInterfaceAPI)
                    var retry = 0
                    do {
                        try {
                            // The return value of OpenDevice is not checked here; success rests
                            // only on the probe write.
                            printerUSBPort?.OpenDevice()
                            val written = printerUSBPort?.WriteBuffer(byteArrayOf(0x0FF.toByte()), 0, 1, TIME_OUT_SMALL_DATA) ?: 0
                            if (written > 0) return true
                        } catch (exception: IOException) {
                        }
                        retry++
                        val retryAgain = retry < printerObject.retryCount && printerObject.reroutePrinter.isNullOrEmpty()
                        if (retryAgain) delay(20000)
                    } while (retryAgain)

                    return false
                }
            }
        } catch (exception: IOException) {
            // Catches IOExceptions that the inner handlers did not; their message is shown as a
            // debug toast.
            QMessage.showDebugToast(exception.message ?: "")
            return false
        }
    }

    /**
     * Success means a final status of 1000. The kitchen text path and a missing or unreadable
     * bitmap never change the initial 1000, so they always return true.
     */
    suspend fun printObject(obj: MPPrinterObject): Boolean {
        tempPrintObject = obj
        printing = true
        var status: Int? = 1000
        // Kitchen jobs without a bitmap print as text from the order data. Any job with a bitmap,
        // kitchen or not, takes the raster path.
        if (obj.isForKitchen && obj.printBitmap == null) {
            // Requires jaldaZa from a prior connect; the !! throws if only the SDK USB path was
            // used.
            MPSNBCImpactData.parseTableOrderDataWithOrder(obj, jaldaZa!!)
        } else {
            // Raster width given to imageStandardModeRasterPrint on the JALDAZA_2 paths; the SDK
            // path sends the PNG without it.
            val pageWidth: Int = 500
            val bitmap: Bitmap? = obj.printBitmap?.let {
                MPPrinterManager.getBitmapFromImageObj(
                    it, obj
                )
            }

            if (bitmap != null) {
                if (printer?.networkType == NetworkType.USB.rawValue) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // The bitmap is saved to the SNBC_TEMP folder, read back and PNG-encoded
                        // before it is handed to the SDK.
                        val path = MPUtility.getFilePathByName("SNBC_TEMP")
                        val file = MPUtility.saveMediaToStorageWithPathName(bitmap, path)
                        // If saving returns null, this block is skipped and status stays 1000, so
                        // the job counts as printed.
                        file?.let {
                            val bitmap1 = FileInputStream(file.path).use { BitmapFactory.decodeStream(it) }
                            bitmap1.copyPixelsToBuffer(ByteBuffer.allocate(bitmap1.byteCount))
                            val byteArrayOutputStream = ByteArrayOutputStream()
                            bitmap1.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                            val byteArray = byteArrayOutputStream.toByteArray()
                            val printResult = posSDKUSB?.PrintImage(hDev, byteArray, byteArray.size, 0, -1, 0, 0, 3, 0, -1L)
                            val cutResult = posSDKUSB?.CutPaper(hDev, 1, 80)
                            // A non-zero result from either SDK call, or a null posSDKUSB, sets
                            // status to null, so the method returns false.
                            if (printResult != 0 || cutResult != 0) status = null
                            // Temp files are deleted and the drawer is kicked only when Reset
                            // returns 0. A failed Reset leaves the files in place and does not
                            // change status.
                            if (posSDKUSB?.Reset(hDev) == 0) {
                                deleteSNBCFiles()
                                if (obj.openDrawer) {
                                    // The drawer ID falls back to 0 when the job has no
                                    // snbcConfiguration; a second Reset follows the kick.
                                    posSDKUSB?.KickOutDrawer(hDev, obj.snbcConfiguration?.drawerID ?: 0, 20, 20)
                                    posSDKUSB?.Reset(hDev)
                                }
                            }
                        }
                    } else {
                        // status is still 1000 at this point, so the drawer opens before printing
                        // whenever openDrawer is set, and the result of the open is not checked.
                        if (status == 1000) if (obj.openDrawer) {
                            jaldaZa?.cashdrawerOpen(obj.snbcConfiguration?.drawerID ?: 0, 20, 0)
                        }
                        // A null jaldaZa makes status null, so the job fails.
                        status = jaldaZa?.imageStandardModeRasterPrint(bitmap, pageWidth, 0)
                        if (status == 1000) {
                            // The cut runs only after a successful raster print, and the cut's
                            // status becomes the result.
                            status = jaldaZa?.`systemCutPaper`(66, 20)
                            // Inside this USB branch the check always passes, so a failed cut is
                            // retried once after 1 s.
                            if (printer?.networkType == NetworkType.USB.rawValue) if (status != 1000) {
                                delay(1000)
                                status = jaldaZa?.`systemCutPaper`(66, 20)
                            }
                        }
                    }
                } else {
                    if (status == 1000) if (obj.openDrawer) {
                        // The network path uses the configured drawerID, or 0 when none is set.
                        jaldaZa?.`cashdrawerOpen`(obj.snbcConfiguration?.drawerID ?: 0, 20, 0)
                    }
                    status = jaldaZa?.imageStandardModeRasterPrint(bitmap, pageWidth, 0)
                    if (status == 1000) {
                        status = jaldaZa?.`systemCutPaper`(66, 20)
                        if (printer?.networkType == NetworkType.USB.rawValue) if (status != 1000) {
                            delay(1000)
                            status = jaldaZa?.`systemCutPaper`(66, 20)
                        }
                    }
                }
            }
        }
        if (printer?.networkType != NetworkType.USB.rawValue) {
            printing = false
        }
        return status == 1000
    }

    /**
     * Writes the three bytes in data, then reads one reply byte, each with a 5 s timeout. It
     * returns true without any I/O for USB. It returns false if printerPort is null, the write is
     * short or no byte arrives. It returns true only when exactly one byte is read; the value of
     * that byte is not inspected.
     */
    private fun checkStatus(): Boolean {
        var retLen = 0
        val data: ByteArray = byteArrayOf(29, 114, 1)
        val recBuf: ByteArray = byteArrayOf(0)
        if (printer?.networkType != NetworkType.USB.rawValue) {
            if (printerPort != null) {
                val bytesWritten = printerPort!!.WriteBuffer(data, 0, 3, 5000)
                if (bytesWritten == 3) {
                    retLen = printerPort!!.ReadBuffer(recBuf, 0, 1, 5000)
                } else {
                    return false
                }
            }
        } else {
            return true
        }
        return if (retLen != 1) {
            SNBC_ERR_RECEIVED_DATA
            false
        } else {
            true
        }
    }

    /**
     * For the network, blocks the calling thread, polling once a second until checkStatus passes
     * or TIME_OUT_SMALL_DATA ms have passed, before closing the port. Always returns true.
     */
    fun disconnect(): Boolean {

        // The JALDAZA_2 transports are closed only while jaldaZa is set.
        if (jaldaZa != null) {
            if (printer?.networkType != NetworkType.USB.rawValue) {
                val waitStart = System.currentTimeMillis()
                // A null printerPort ends the wait at once. Thread.sleep blocks the caller's
                // thread, including a coroutine dispatcher thread when called from
                // sendPrintsToPrinter.
                while (printerPort != null && !checkStatus() && System.currentTimeMillis() - waitStart < TIME_OUT_SMALL_DATA) {
                    Thread.sleep(1000)
                }
                printerPort?.CloseDevice()
                printerPort = null
                jaldaZa = null
            } else {
                printerUSBPort?.CloseDevice()
                printerUSBPort = null
                jaldaZa = null
            }
        }
        // The SDK port is closed only when printer is USB; for a network printer the SDK object is
        // kept.
        if (posSDKUSB != null) {
            if (printer?.networkType != NetworkType.USB.rawValue) {
                jaldaZa = null
            } else {
                posSDKUSB?.ClosePort(hDev)
                posSDKUSB = null
            }
        }
        // Clears printing for every transport; this is the only place that clears it for USB.
        printing = false
        return true
    }

    /**
     * Prints the whole list through sendPrint. For network printers it then waits 1.25 s and
     * disconnects, while USB connections stay open. The final delegate call reports true only if
     * the list ended empty, on top of any calls sendPrint already made.
     */
    suspend fun sendPrintsToPrinter(print: MPLinkedList<MPPrinterObject>, printerObject: MPPrinterObject) {
        printing = true
        sendPrint(print, printerObject)
        if (printer?.networkType != NetworkType.USB.rawValue)
            printing = false
        if (printer?.networkType != NetworkType.USB.rawValue) {
            delay(1250)
            disconnect()
        }
        delegate?.snbcPrintsReceived(print.head == null)
    }

    /**
     * Prints the head, removes it and recurses on the rest, using one stack frame per job. An
     * empty list reports true. A failed job reports false and is left in the list with every later
     * job, so the caller also reports false. A head with a null value skips printing, but that
     * node is still removed.
     */
    private suspend fun sendPrint(node: MPLinkedList<MPPrinterObject>, printerObject: MPPrinterObject) {
        if (node.head == null) {
            delegate?.snbcPrintsReceived(true)
            return
        }
        printingEnds = 0.0
        printingBegins = MPUtility.getCurrentMilliSecond()
        node.head?.value?.let {
            if (!printObject(it)) {
                delegate?.snbcPrintsReceived(false)
                return
            }
        }

        if (node.head != null) {
            val theQueueSequence = node.head?.value?.toMPPrintQueueSequence()
            // Kitchen marking is launched on the main thread without being awaited, so it may
            // finish after later jobs have printed.
            CoroutineScope(Dispatchers.Main).launch {
                MPPrinterManager.makeItemSendToKitchenFromPrintingResponse(theQueueSequence)
            }

        }
        // Network jobs are spaced 1.25 s apart; USB jobs follow at once.
        if (printer?.networkType != NetworkType.USB.rawValue)
            delay(1250)
        numberSent++
        if (node.head?.value?.hasNext != true && node.head?.next == null) {
            if (node.head != null) node.remove(0)
            delegate?.snbcPrintsReceived(true)
            return
        } else {
            node.remove(0)

            // Every recursion level reports true again once the list is empty. For example, three
            // jobs that all print give three true callbacks here, and sendPrintsToPrinter adds a
            // fourth.
            if (node.head != null) sendPrint(node, printerObject)
            if (node.head == null) delegate?.snbcPrintsReceived(true)
            return
        }
    }

    /**
     * Deletes each entry directly inside SNBC_TEMP; a non-empty subfolder is not removed, and any
     * exception is ignored.
     */
    private fun deleteSNBCFiles() {
        try {

            val path = MPUtility.getFilePathByName("SNBC_TEMP")
            // Delete the temporary SNBC image files
            val dir = File(path)
            if (dir.isDirectory) {
                val children: Array<String>? = dir.list()
                if (children != null) {
                    for (i in children.indices) {
                        File(dir, children[i]).delete()
                    }
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Opens drawer multipleDrawerIndex and calls completionHandler once with the outcome. It
     * prepares the transport that matches the peripheral, connects with one attempt through
     * connectCashDrawer, then kicks the drawer. The kick goes through the SDK for USB on Android S
     * and later, and through jaldaZa otherwise, followed by disconnect.
     */
    suspend fun openCashDrawer(printerIP: String, multipleDrawerIndex: Int, peripheral: CBPeripheral, completionHandler: (Boolean) -> Unit) {
        if (peripheral.networkType != NetworkType.USB.rawValue && printerPort == null) {
            printerPort = POSWIFIAPI()
        }

        if (peripheral.networkType == NetworkType.USB.rawValue) {
            // When posSDKUSB already exists on Android S or later, the else branch still creates a
            // POSUSBAPI. connectCashDrawer nevertheless picks the SDK, because it checks posSDKUSB
            // before printerUSBPort.
            if (posSDKUSB == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                posSDKUSB = SDK(MPUtility.getTopActivity() ?: MPGlobalCache.getGlobalContext())
            } else if (printerUSBPort == null) {
                printerUSBPort = POSUSBAPI(MPUtility.getTopActivity() ?: MPGlobalCache.getGlobalContext())
            }
        }
        val connected = connectCashDrawer(printerIP, peripheral)
        if (!connected) completionHandler(connected)
        else {
            var openSuccess = true
            // A Reset result of 0 counts as success; the result of the kick itself is not checked,
            // and the SDK port is left open.
            if (peripheral.networkType == NetworkType.USB.rawValue && posSDKUSB != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                posSDKUSB?.KickOutDrawer(hDev, multipleDrawerIndex, 20, 20)
                openSuccess = posSDKUSB?.Reset(hDev) == 0
            } else {
                // Success needs 1000 from cashdrawerOpen, and a null jaldaZa gives false; the port
                // is closed afterwards whatever the result.
                openSuccess = jaldaZa?.cashdrawerOpen(multipleDrawerIndex, 20, 0) == 1000
                disconnect()
            }
            completionHandler(openSuccess)
        }
    }

    /**
     * Makes a single attempt with no retry, and builds a new JALDAZA_2 on each successful open.
     */
    private suspend fun connectCashDrawer(ipAddress: String, receiptPrinter: CBPeripheral): Boolean {
        var handle: Int? = null
        if (printerPort != null && receiptPrinter.networkType != NetworkType.USB.rawValue) {
            // On the network path, OpenDevice reports an open port as 1000.
            handle = printerPort?.OpenDevice(ipAddress, POSPORT)
            if (handle == 1000) {
                jaldaZa = JALDAZA_2(printerPort as POSInterfaceAPI)
                return true
            }
        } else if (posSDKUSB != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                posSDKUSB?.ClosePort(hDev)
            } catch (exception: IOException) {
            }
            // A fresh handle from Init replaces hDev, so the kick and Reset in openCashDrawer use
            // it.
            hDev = posSDKUSB?.Init("POS") ?: -1
            // On the SDK path, 0 means the port is open; no JALDAZA_2 wrapper is built here.
            handle = posSDKUSB?.OpenUsbApiPort(hDev, -1)
            if (handle == 0) {
                return true
            }
        } else if (printerUSBPort != null) {
            handle = printerUSBPort?.OpenDevice()
            if (handle == 1000) {
                jaldaZa = JALDAZA_2(printerUSBPort as POSInterfaceAPI)
                return true
            }
        }
        return false
    }

    /**
     * Launches the toast on the main thread, so it can be called from any thread.
     */
    private fun showError(key: String) {
        CoroutineScope(Dispatchers.Main).launch {
            QMessage.showToast(key)
        }
    }
}
