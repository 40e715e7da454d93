/*
 * Turns one receipt print request into a queued printer job. doPrint picks a single printer brand
 * from the peripheral's brand text and fills in only that brand's configuration. It wraps that
 * configuration, the print data, the peripheral and the image object into one MPPrinterObject with
 * a new sequence id. It then decides from the transaction in the image object whether the drawer
 * should open. Finally it hands the job to the queue that MPPrinterManager keeps for that
 * peripheral, creating and registering that queue the first time the peripheral prints.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPrinterConnectionType
import com.torsabex.quanticpos.helpers.MPPrinterPrintType
import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.model.MPEpsonPrinterConfiguration
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.MPPrinterQueue
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedPayment
import com.torsabex.quanticpos.model.datamodels.MPPrintObjectOld
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence
import com.torsabex.quanticpos.printer.MPAMPPrinterHelper
import com.torsabex.quanticpos.printer.MPLyntekPrinterHelper
import com.torsabex.quanticpos.printer.MPSNBCPrinterHelper
import com.torsabex.quanticpos.printer.MPStarPrinterHelper

/**
 * Builds the brand-specific configuration for a receipt printer (only the matching
 * brand's configuration is non-null), constructs the printer object, decides whether
 * the cash drawer opens (cash, user-defined or credit-card payments) and enqueues the
 * job on the printer's queue.
 */
internal class CommonReceiptPrintJob(
    private val receiptPrinter: CBPeripheral,
    private val obj: MPPrintQueueSequence,
    private val printObj: MPPrintObjectOld,
    private val bitmap: MPImageObject
) {

    fun doPrint() {
        val printerType = receiptPrinter.brand
        val finalPrinterType = printerType.toLower()

        var meOptionsStar: MPStarPrinterHelper.MPStarPrinterConfiguration? = null
        var meOptionsEpson: MPEpsonPrinterConfiguration? = null
        var meOptionsSNBC: MPSNBCPrinterHelper.MPSNBCPrinterConfiguration? = null
        var meOptionsAMP: MPAMPPrinterHelper.MPAMPPrinterHelperConfiguration? = null
        var meOptionsLyntek: MPLyntekPrinterHelper.MPLyntekPrinterConfiguration? = null


        // Brands are tested as lowercase substrings in a fixed order: star, epson, snbc, amp, then
        // lyntek. The first match wins, so "Star Micronics" becomes "star micronics" and takes the
        // Star branch. A brand matching none of them leaves all five configurations null.
        if (finalPrinterType.contains("star")) {
            meOptionsStar = MPStarPrinterHelper.MPStarPrinterConfiguration().apply {
                this.portName = receiptPrinter.ip
                this.portSettings = ""
                macAddress = receiptPrinter.macAddress
                modelName = receiptPrinter.model
                emulation = MPStarPrinterHelper.ModelCapability.emulation(
                    MPStarPrinterHelper.MPStarPrinterConfiguration.getModelFromModelName(receiptPrinter.model.toLower())
                )
                cashDrawerOpenActiveHigh = false
                allReceiptsSettings = 7
                selectedPaperSize = MPStarPrinterHelper.PaperSizeIndex.dotImpactThreeInch
                // This uses the same model lookup as the emulation above, so the model index and
                // the emulation always come from the same lowercased model name.
                selectedModelIndex = MPStarPrinterHelper.MPStarPrinterConfiguration.getModelFromModelName(receiptPrinter.model.toLower())
                retryLimit = 24
                // The check is an exact, case-sensitive match, so "wifi" or "WiFi" gives false.
                wifi = receiptPrinter.networkType == "Wifi"
            }

        } else if (finalPrinterType.contains("epson")) {
            // Epson starts as Wi-Fi using the IP, or an empty string if the IP is null. Any
            // networkType other than exactly "Wifi" switches it to BLE and uses the MAC address
            // instead. For example, "Bluetooth" gives BLE with macAddress.
            var connectionType = MPPrinterConnectionType.WIFI
            var macIP = ""
            val ip = receiptPrinter.ip
            if (ip != null) {
                macIP = ip
            }
            if (receiptPrinter.networkType != "Wifi") {
                connectionType = MPPrinterConnectionType.BLE
                macIP = receiptPrinter.macAddress
            }
            meOptionsEpson = MPEpsonPrinterConfiguration(
                macIP, connectionType, MPPrinterType.EPSON, 10, MPPrinterPrintType.THERMAL
            ).apply {
                this.epsonSeries = MPPrinterManager.getPrinterSeries(receiptPrinter.model)
                this.epsonLanguage = 0
                this.drawerMode = resolveDrawerMode()
            }

        } else if (finalPrinterType.contains("snbc")) {
            meOptionsSNBC = MPSNBCPrinterHelper.MPSNBCPrinterConfiguration(
                ip = receiptPrinter.ip, modelName = receiptPrinter.model, paperWidth = 10,
                printType = MPPrinterPrintType.THERMAL, connectionType = MPPrinterConnectionType.WIFI
            ).apply {
                this.drawerID = resolveDrawerMode()
            }
        } else if (finalPrinterType.contains("amp")) {
            meOptionsAMP = MPAMPPrinterHelper.MPAMPPrinterHelperConfiguration(
                receiptPrinter.ip, receiptPrinter.model, 10,
                MPPrinterPrintType.THERMAL, MPPrinterConnectionType.WIFI
            )
        } else if (finalPrinterType.contains(MPPrinterType.LYNTEK.rawValue, true)) {
            meOptionsLyntek = MPLyntekPrinterHelper.MPLyntekPrinterConfiguration(
                receiptPrinter.ip, 9100, receiptPrinter.model, 10, MPPrinterPrintType.THERMAL
            )
        }

        val arrayPrintData = obj.arrayPrintData
        val printDataObj = printObj.order
        val printerObject = MPPrinterObject(
            meOptionsEpson, meOptionsSNBC, meOptionsStar, meOptionsAMP, meOptionsLyntek,
            null, null, arrayPrintData, printDataObj, receiptPrinter, obj
        )

        // Every doPrint call creates a new sequence id, even when the same print request is
        // printed more than once.
        printerObject.printSequenceID = MPUtility.uniqueUuid
        printerObject.printBitmap = bitmap
        printerObject.printObject = obj

        // The drawer is allowed by default. It is blocked only when employee-based cash management
        // is 1 and the current employee's drawer matches neither of the printer's two drawers. For
        // example, printer drawers "A" and "B" with an employee on "C" give false.
        var openDrawer = true

        if ((receiptPrinter.cashDrawerID != MPEmployeeManager.currentEmployee?.cashDrawerID) &&
            (receiptPrinter.secondCashDrawerID != MPEmployeeManager.currentEmployee?.cashDrawerID) &&
            (MPCommonFunctions.empBasedCashMangement == 1)) {
            openDrawer = false
        }

        // Only one branch can run, and cash is tested first. The cash branch reads forceStopDrawer
        // from bitmap, while the other two branches read it from printObj. These branches only
        // ever set openDrawer to true.
        if (bitmap.trans?.paymentType == MPOrderPayType.CASH.rawValue &&
            bitmap.forceStopDrawer != true && openDrawer) {
            printerObject.openDrawer = true
        } else if (bitmap.trans?.gateWay == MPPaymentGateway.USERDEFINED.rawValue) {
            var meUDP: CBUserDefinedPayment? = null
            // This loads the user-defined payments for the current location and keeps the first
            // one whose id matches the transaction. If none matches, the drawer flag is left
            // untouched.
            val arrUserDefinedPayment = CouchbaseDBHelper
                .getUserDefinedPaymentMethod(MPLocationManager.locationID)
            for (item in arrUserDefinedPayment) {
                if (item.userPaymentID == bitmap.trans?.userDefinedPayID) {
                    meUDP = item
                    break
                }
            }
            if (meUDP != null) {
                if (meUDP.openCashDrawer == 1 && printObj.forceStopDrawer != true && openDrawer) {
                    printerObject.openDrawer = true
                }
            }
        } else if (bitmap.trans?.paymentType == MPOrderPayType.CREDIT_CARD.rawValue &&
            printObj.forceStopDrawer != true && openDrawer && MPConfigurationManager.enableDrawerOnCCPayment) {
            printerObject.openDrawer = true
        }

        // Queues are keyed by peripheralID, so all jobs for the same printer share one queue once
        // it has been registered.
        val printerQueue = MPPrinterManager.mpPrinterQueues[receiptPrinter.peripheralID]
        if (printerQueue != null) {
            printerQueue.addToQueue(printerObject)
        } else {
            val mpmqueue = MPPrinterQueue(receiptPrinter)
            MPPrinterManager.mpPrinterQueues[receiptPrinter.peripheralID] = mpmqueue
            mpmqueue.addToQueue(printerObject)
        }
    }

    // 1 when the printer's second cash drawer matches the employee's drawer (employee-based
    // cash management with an employee drawer set) or else the terminal's drawer, otherwise 0.
    private fun resolveDrawerMode(): Int {
        if ((MPCommonFunctions.empBasedCashMangement == 1) &&
            receiptPrinter.secondCashDrawerID.isNullOrEmpty() == false) {
            val empCashDrawerId = MPEmployeeManager.employeeObject?.cashDrawerID
            if (empCashDrawerId.isNullOrEmpty() == false) {
                return if (MPEmployeeManager.employeeObject?.cashDrawerID == receiptPrinter.secondCashDrawerID) 1 else 0
            }
        }
        // This is reached when employee-based cash management is off, the second drawer is empty,
        // or the employee has no drawer. For example, with mode 1, second drawer "D2" and an empty
        // employee drawer, a terminal drawer of "D2" gives 1.
        return if (receiptPrinter.secondCashDrawerID.isNullOrEmpty() == false) {
            if (MPTerminalManager.terminalObject?.cashDrawerID == receiptPrinter.secondCashDrawerID) 1 else 0
        } else 0
    }
}
