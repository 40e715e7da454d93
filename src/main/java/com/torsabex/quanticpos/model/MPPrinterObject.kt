/*
 * Holds one print job for any of several printer brands and turns it into a queue record. The init
 * block takes the first non-null configuration in a fixed order (Epson, SNBC, Star, Lyntek, Zebra,
 * otherwise none) and uses it to set the address, printer type and print text. Retry limits are
 * then replaced by the peripheral's own retryCount. Callers update the status through
 * setPrintStatus, log with description, and persist through toMPPrintQueueSequence. That method
 * writes job fields into printObject, which starts as the customObject argument, or into a new
 * sequence.
 */
package com.torsabex.quanticpos.model

import android.graphics.Bitmap

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.model.cbmodels.CBCouponVoucher
import com.torsabex.quanticpos.model.cbmodels.CBCourse
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPPrintObjectOld
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence
import com.torsabex.quanticpos.model.datamodels.MPReceiptDM
import com.torsabex.quanticpos.printer.MPAMPPrinterHelper
import com.torsabex.quanticpos.printer.MPLyntekPrinterHelper
import com.torsabex.quanticpos.printer.MPSNBCPrinterHelper
import com.torsabex.quanticpos.printer.MPStarPrinterHelper
import com.torsabex.quanticpos.printer.MPZebraPrinterHelper

// Print status values:
// 0 Queue
// 1 print in progress (printing actual thing)
// 2 print sent (OK) - command was sent for printing
// 4 print failed
// 5 Cancelled
// 6 print in progress,  Status check
// 9 warmup
class MPPrinterObject(
    val configuration: MPEpsonPrinterConfiguration? = null, // For Epson printers
    snbcConfiguration: MPSNBCPrinterHelper.MPSNBCPrinterConfiguration? = null, // for SNBC Kitchen printers
    var starConfiguration: MPStarPrinterHelper.MPStarPrinterConfiguration? = null,
    var ampConfiguration: MPAMPPrinterHelper.MPAMPPrinterHelperConfiguration? = null,
    var lyntekConfiguration: MPLyntekPrinterHelper.MPLyntekPrinterConfiguration? = null,
    var zebraConfiguration: MPZebraPrinterHelper.MPZebraPrinterConfiguration? = null,
    printData: String? = "",
    var arrayPrintData: ArrayList<MPReceiptDM>? = null,
    var order: CBOrder? = null,
    var printer: CBPeripheral,
    var customObject: MPPrintQueueSequence? = null
) {
    /** A job that only opens the drawer of peripheral: dualReceiptText is what it prints. */
    constructor(
        epsonConfiguration: MPEpsonPrinterConfiguration? = null,
        starConfiguration: MPStarPrinterHelper.MPStarPrinterConfiguration? = null,
        dualReceiptText: String = "",
        peripheral: CBPeripheral
    ) : this(configuration = epsonConfiguration, starConfiguration = starConfiguration, printData = dualReceiptText, printer = peripheral)

    /** A receipt job named as the receipt queue names it: the receipt rows and the receipt printer. */
    constructor(
        configuration: MPEpsonPrinterConfiguration?,
        snbcConfiguration: MPSNBCPrinterHelper.MPSNBCPrinterConfiguration?,
        starConfiguration: MPStarPrinterHelper.MPStarPrinterConfiguration?,
        ampConfiguration: MPAMPPrinterHelper.MPAMPPrinterHelperConfiguration?,
        lyntekConfiguration: MPLyntekPrinterHelper.MPLyntekPrinterConfiguration?,
        zebraConfiguration: MPZebraPrinterHelper.MPZebraPrinterConfiguration?,
        initialDatas: ArrayList<MPReceiptDM>?,
        order: CBOrder? = null,
        receiptPrinter: CBPeripheral,
        printObject: MPPrintQueueSequence? = null
    ) : this(configuration, snbcConfiguration, starConfiguration, ampConfiguration, lyntekConfiguration, zebraConfiguration,
        "", initialDatas, order, receiptPrinter, printObject)

    /** An Epson job named as the failed-print list names it: aryTextLines is the text it prints. */
    constructor(
        printerConfiguration: MPEpsonPrinterConfiguration?,
        aryTextLines: String,
        arrayPrintData: ArrayList<MPReceiptDM>? = null,
        printer: CBPeripheral,
        printObject: MPPrintQueueSequence? = null
    ) : this(configuration = printerConfiguration, printData = aryTextLines, arrayPrintData = arrayPrintData, printer = printer,
        customObject = printObject)

    /**
     * Fixed after construction; toMPPrintQueueSequence checks it to decide the stored printer
     * type.
     */
    val snbcConfiguration: MPSNBCPrinterHelper.MPSNBCPrinterConfiguration? = snbcConfiguration
    /**
     * Assigned only in init, where a null argument becomes an empty string.
     */
    val printData: String // This is the data that is sent to printer as a string for printing
    var ipAddress = ""
    /**
     * Every init branch sets this to printData, and toMPPrintQueueSequence copies it into
     * htmlString.
     */
    var printString = ""
    /**
     * Each init branch overwrites this default; it becomes NONE when no branch's configuration is
     * set.
     */
    var printerType: MPPrinterType = MPPrinterType.EPSON // Default is epson printer type
    /**
     * Init always ends by overwriting this with printer.retryCount, so neither this default nor a
     * configuration's retryLimit survives construction.
     */
    var retryLimit = 3
    /**
     * Shown next to retryLimit in description, e.g. "1/3" for a first try with a limit of 3, and
     * copied to the queue's retryCount.
     */
    var retryCount = 1
    var isKitchen = false
    var isConnecting = false
    var isDemoPrint = false
    /**
     * Changed only through setPrintStatus and read only by description, using the codes listed
     * above the class.
     */
    private var printStatus = 0
    var printSequenceID: String? = null
    var retryInterval: Int? = null
    var lastRetryTimeStamp: Double? = null
    var printTime: Double? = null
    var imgToPrint: Bitmap? = null
    var printBitmap: MPImageObject? = null
    var openDrawer = false
    var couponVoucher: CBCouponVoucher? = null
    var barCodeReceipt = false
    var courses: ArrayList<CBCourse>? = null
    var printObject: MPPrintQueueSequence? = null
    /**
     * Stamped at the end of init and copied unchanged to the queue record.
     */
    var dateCreated: Double? = null
    /* These are for reroute */
    var origPrinterID: String? = null
    /**
     * Copied to both the queue sequence and its inner printObject.
     */
    var isFromHold: Int = 0
    // The name the failed-print reroute sets it by.
    var fromHold: Int
        /**
         * The explicit JVM names stop these accessors clashing with isFromHold's setter, which
         * also compiles to setFromHold.
         */
        @JvmName("fromHoldValue") get() = isFromHold
        @JvmName("fromHoldValueSet") set(value) { isFromHold = value }

    /* -------------------------------------- */
    var hasNext = false

    var overrideResendStatus: Boolean = false
    /**
     * Copied to the queue's inner printObject together with isFromReroute.
     */
    var resendStatus: Int = 0
    var isFromReroute: Boolean = false
    var isForImageOnly: Boolean = false

    init {
        // Must run before the branches below, because each of them copies this.printData into
        // printString.
        this.printData = printData ?: ""
        // False when no sequence was passed in.
        isDemoPrint = this.customObject?.isForDemoPrint ?: false
        printObject = customObject
        // Only the first non-null configuration counts. An AMP configuration has no branch, so an
        // AMP-only job ends up in the final else branch with type NONE.
        if (configuration != null) {
            this.ipAddress = configuration.addressForConnection
            printString = this.printData
            this.printerType = MPPrinterType.EPSON
            this.retryLimit = configuration.retryLimit
            /* From Couchbase */
            retryLimit = printer.retryCount
            // Writes the peripheral's send timeout into the configuration object the caller passed
            // in, so that shared object is changed.
            configuration.timeout = printer.sendTimeOut
            /* ------------------*/
        } else if (snbcConfiguration != null) {
            this.ipAddress = snbcConfiguration.ipAddress
            printString = this.printData
            this.printerType = MPPrinterType.SNBC
            this.retryLimit = snbcConfiguration.retryLimit

            /* From Couchbase */
            retryLimit = printer.retryCount
        } else if (starConfiguration != null) {
            // For Star printers, the port name is used as the address.
            this.ipAddress = starConfiguration?.portName ?: ""
            printString = this.printData
            this.printerType = MPPrinterType.STAR
            this.starConfiguration = starConfiguration
            this.retryLimit = starConfiguration?.retryLimit ?: 1
            /* From Couchbase */
            retryLimit = printer.retryCount
        } else if (lyntekConfiguration != null) {
            this.ipAddress = lyntekConfiguration?.ipAddress ?: ""
            printString = this.printData
            this.printerType = MPPrinterType.LYNTEK
            this.lyntekConfiguration = lyntekConfiguration
            this.retryLimit = lyntekConfiguration?.retryLimit ?: 1
            /* From Couchbase */
            retryLimit = printer.retryCount
        } else if (zebraConfiguration != null) {
            this.ipAddress = zebraConfiguration?.ipAddress ?: ""
            printString = this.printData
            this.printerType = MPPrinterType.ZEBRA
            this.zebraConfiguration = zebraConfiguration
            this.retryLimit = zebraConfiguration?.retryLimit ?: 1
            /* From Couchbase */
            retryLimit = printer.retryCount

        } else {
            // With no configuration, the address comes from the peripheral record itself.
            ipAddress = printer.ip
            printString = this.printData
            this.printerType = MPPrinterType.NONE
            /* From Couchbase */
            retryLimit = printer.retryCount
        }
        dateCreated = MPUtility.getCurrentMilliSecond()
    }

    fun description(): String {
        // Log line of status, address and tries, e.g. status 4 on a second try with a limit of 3
        // gives "4 - <address> | 2/3".
        return "${this.printStatus} - ${this.ipAddress} | ${this.retryCount}/${this.retryLimit}"
    }

    fun getRerouteSourceText(): String? {
        // The key defaults to 1, so reroute text is shown unless the setting holds some other
        // value.
        if (MPConfigurationManager.getConfigurationIntValueForKey(
                "displayRerouteInKitchenTicket",
                1
            ) != 1
        )
            return null
        // Only a non-blank original printer that differs from the current one counts as a reroute
        val printerID: String? = this.origPrinterID?.takeIf {
            it.isNotBlank() && it != this.printer.peripheralID
        }
        return if (printerID != null) {
            // Takes the first match from the database lookup. If there is no match or its name is
            // blank, the raw printer ID is shown instead.
            val cbPrinter = CouchbaseDBHelper.getPrinterByPrinterIDList(arrayListOf(printerID), true).firstOrNull()
            val textVal = cbPrinter?.peripheralName?.takeIf { it.isNotBlank() } ?: printerID
            "Rerouted from: $textVal"
        } else {
            null
        }
    }

    /**
     * Stores any integer as given, without checking it.
     */
    fun setPrintStatus(status: Int) {
        printStatus = status
    }

    fun isForKitchen(): Boolean {
        return isKitchen
    }

    // The property form the printer helpers read.
    val isForKitchen: Boolean
        /**
         * Reads the same flag as isForKitchen(); the JVM name avoids a clash with that function,
         * whose signature this getter would otherwise share.
         */
        @JvmName("isForKitchenValue") get() = isKitchen

    fun toMPPrintQueueSequence(): MPPrintQueueSequence {
        // Reuses the existing sequence when there is one, so the assignments below overwrite that
        // shared object in place.
        val printQueue = printObject ?: MPPrintQueueSequence()
        printQueue.htmlString = printString
        printQueue.printer = printer
        printQueue.reason = ""
        printQueue.aryCourses = this.courses
        // Creates the inner object when it is missing, so the safe-call assignments below actually
        // take effect.
        if (printQueue.printObject == null) printQueue.printObject = MPPrintObjectOld()
        printQueue.htmlString = printString
        printQueue.printer = printer
        printQueue.reason = ""
        printQueue.aryCourses = this.courses
        if (printQueue.printObject == null) printQueue.printObject = MPPrintObjectOld()
        printQueue.printObject?.order = this.order
        printQueue.printObject?.resendStatus = resendStatus
        printQueue.printObject?.isFromReroute = isFromReroute
        printQueue.isFromHold = isFromHold
        printQueue.printObject?.isFromHold = isFromHold
        printQueue.origPrinterID = origPrinterID
        printQueue.dateCreated = dateCreated
        printQueue.forKitchen = isForKitchen()
        // Starts as EPSON when an Epson configuration exists and as the type chosen at creation
        // otherwise. SNBC, then Lyntek, replace that value, and SNBC wins if both are set.
        printQueue.PrinterType =
            if (this.configuration == null) {
                // Example: a job with both Epson and Lyntek configurations was typed EPSON in
                // init, but ends up stored as LYNTEK by the checks below.
                this.printerType.rawValue
            } else {
                MPPrinterType.EPSON.rawValue
            }
        if (this.snbcConfiguration != null) {
            printQueue.PrinterType = MPPrinterType.SNBC.rawValue
        } else if (lyntekConfiguration != null) {
            printQueue.PrinterType = MPPrinterType.LYNTEK.rawValue
        }
        // This is the peripheral-derived limit set in init.
        printQueue.maxRetryCount = retryLimit
        printQueue.retryCount = retryCount
        printQueue.sequenceID = this.printSequenceID ?: ""
        // Both label flags are null when there is no printObject.
        printQueue.isForLabel = this.printObject?.isForLabel
        printQueue.onlyForLabel = this.printObject?.onlyForLabel
        printQueue.isForDemoPrint = isDemoPrint
        return printQueue
    }
}
