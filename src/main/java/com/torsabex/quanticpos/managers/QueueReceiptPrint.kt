/*
 * Builds one sale-receipt print job and puts it on that printer's queue. The peripheral's brand
 * picks one brand-specific configuration. That configuration, the print data and the order go into
 * an MPPrinterObject, which gets a rendered receipt bitmap and, by configuration flag, optional QR
 * and barcode objects. Cash drawer selection reads shared state from MPCommonFunctions,
 * MPEmployeeManager and MPTerminalManager. The job then goes to the per-peripheral queue in
 * MPPrinterManager.mpPrinterQueues, which is created and registered on first use.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPrinterConnectionType
import com.torsabex.quanticpos.helpers.MPPrinterPrintType
import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.model.MPEpsonPrinterConfiguration
import com.torsabex.quanticpos.model.MPPaymentLinkObj
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.MPPrinterQueue
import com.torsabex.quanticpos.model.MPQROrderNumObj
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPPrintObjectOld
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence
import com.torsabex.quanticpos.printer.MPAMPPrinterHelper
import com.torsabex.quanticpos.printer.MPLyntekPrinterHelper
import com.torsabex.quanticpos.printer.MPSNBCPrinterHelper
import com.torsabex.quanticpos.printer.MPStarPrinterHelper

fun queueReceiptPrint(
    receiptPrinter: CBPeripheral,
    printSequence: MPPrintQueueSequence,
    printObj: MPPrintObjectOld,
) {
    // At most one of these is set, by the brand branch below. The rest stay null, and all five are
    // passed to MPPrinterObject.
    var epsonConfiguration: MPEpsonPrinterConfiguration? = null
    var snbcConfiguration: MPSNBCPrinterHelper.MPSNBCPrinterConfiguration? = null
    var starConfiguration: MPStarPrinterHelper.MPStarPrinterConfiguration? = null
    var ampConfiguration: MPAMPPrinterHelper.MPAMPPrinterHelperConfiguration? = null
    var lyntekConfiguration: MPLyntekPrinterHelper.MPLyntekPrinterConfiguration? = null
    // Branches are tried in order and the first substring match wins, so a brand containing both
    // "star" and "amp" gets a Star configuration. A brand matching none leaves every configuration
    // null, and the job is still queued.
    when {
        receiptPrinter.brand.toLower().contains("star") -> {
            starConfiguration = MPStarPrinterHelper.MPStarPrinterConfiguration().apply {
                this.portName = receiptPrinter.ip
                this.portSettings = ""
                this.macAddress = receiptPrinter.macAddress
                this.modelName = receiptPrinter.model
                this.emulation = MPStarPrinterHelper.ModelCapability.emulation(
                    MPStarPrinterHelper.MPStarPrinterConfiguration.getModelFromModelName(
                        receiptPrinter.model.toLower()
                    )
                )
                this.cashDrawerOpenActiveHigh = false
                this.allReceiptsSettings = 7
                this.selectedPaperSize = MPStarPrinterHelper.PaperSizeIndex.dotImpactThreeInch
                this.selectedModelIndex =
                    MPStarPrinterHelper.MPStarPrinterConfiguration.getModelFromModelName(receiptPrinter.model.toLower())
                this.retryLimit = 24
                // Exact, case-sensitive match: "wifi" or "WiFi" counts as not Wi-Fi.
                this.wifi = receiptPrinter.networkType == "Wifi"
            }
        }

        receiptPrinter.brand.toLower().contains("epson") -> {
            // Defaults to Wi-Fi addressed by IP. Any networkType other than exactly "Wifi"
            // switches to BLE addressed by MAC address, and a null address becomes an empty
            // string.
            var connectionType = MPPrinterConnectionType.WIFI
            var deviceName = receiptPrinter.ip ?: ""
            if (receiptPrinter.networkType != "Wifi") {
                connectionType = MPPrinterConnectionType.BLE
                deviceName = receiptPrinter.macAddress ?: ""
            }
            epsonConfiguration =
                MPEpsonPrinterConfiguration(deviceName, connectionType, MPPrinterType.EPSON, 10, MPPrinterPrintType.THERMAL)
                    .apply {
                        // The Epson series is derived from the model string by MPPrinterManager.
                        this.epsonSeries = MPPrinterManager.getPrinterSeries(receiptPrinter.model)
                        this.epsonLanguage = 0
                        // Drawer 1 when the employee's (or else the terminal's) cash drawer is the printer's second drawer
                        this.drawerMode =
                            if (MPCommonFunctions.empBasedCashMangement == 1 && !receiptPrinter.secondCashDrawerID.isNullOrEmpty() && !MPEmployeeManager.employeeObject?.cashDrawerID.isNullOrEmpty()) {
                                // With employee-based cash management on (flag 1) and both IDs
                                // present, the employee's drawer decides. Example:
                                // secondCashDrawerID "D2" and employee drawer "D2" give 1, and
                                // employee drawer "D1" gives 0.
                                if (MPEmployeeManager.employeeObject?.cashDrawerID == receiptPrinter.secondCashDrawerID) 1
                                else 0
                            } else {
                                // Reached when employee-based management is off or either ID is
                                // missing. The terminal's cash drawer is then compared instead,
                                // and with no second drawer on the printer the result is 0.
                                if (!receiptPrinter.secondCashDrawerID.isNullOrEmpty() && !receiptPrinter.secondCashDrawerID.isNullOrEmpty()) {
                                    if (MPTerminalManager.terminalObject?.cashDrawerID == receiptPrinter.secondCashDrawerID) 1 else 0
                                } else {
                                    0
                                }
                            }
                    }
        }

        receiptPrinter.brand.toLower().contains("snbc") -> {
            // Always configured for Wi-Fi by IP, whatever networkType says.
            snbcConfiguration = MPSNBCPrinterHelper.MPSNBCPrinterConfiguration(
                receiptPrinter.ip,
                receiptPrinter.model,
                10,
                printType = MPPrinterPrintType.THERMAL,
                connectionType = MPPrinterConnectionType.WIFI
            ).apply {
                // Drawer 1 when the employee's (or else the terminal's) cash drawer is the printer's second drawer
                this.drawerID =
                    if (MPCommonFunctions.empBasedCashMangement == 1 && !receiptPrinter.secondCashDrawerID.isNullOrEmpty() && !MPEmployeeManager.employeeObject?.cashDrawerID.isNullOrEmpty()) {
                        // Same selection as the Epson drawerMode: 1 only when the chosen drawer ID
                        // equals the printer's second drawer, else 0.
                        if (MPEmployeeManager.employeeObject?.cashDrawerID == receiptPrinter.secondCashDrawerID) 1
                        else 0
                    } else {
                        // Falls back to the terminal's drawer here too. A null terminalObject
                        // never equals a non-empty second drawer ID, so that case gives 0.
                        if (!receiptPrinter.secondCashDrawerID.isNullOrEmpty()) {
                            if (MPTerminalManager.terminalObject?.cashDrawerID == receiptPrinter.secondCashDrawerID) 1 else 0
                        } else {
                            0
                        }
                    }
            }
        }

        // Always Wi-Fi by IP. No drawer selection is made for this brand.
        receiptPrinter.brand.toLower().contains("amp") -> {
            ampConfiguration = MPAMPPrinterHelper.MPAMPPrinterHelperConfiguration(receiptPrinter.ip, receiptPrinter.model, 10, MPPrinterPrintType.THERMAL, MPPrinterConnectionType.WIFI)
        }

        // Matched on the enum's raw value rather than a literal, with a fixed port and no drawer
        // selection.
        receiptPrinter.brand.toLower().contains(MPPrinterType.LYNTEK.rawValue) -> {
            lyntekConfiguration = MPLyntekPrinterHelper.MPLyntekPrinterConfiguration(receiptPrinter.ip, 9100, receiptPrinter.model, 10, MPPrinterPrintType.THERMAL)
        }
    }

    // The sixth configuration slot is always null in this function.
    val printsav = MPPrinterObject(
        epsonConfiguration,
        snbcConfiguration,
        starConfiguration,
        ampConfiguration,
        lyntekConfiguration,
        null,
        initialDatas = printSequence.arrayPrintData,
        order = printObj.order,
        receiptPrinter = receiptPrinter,
        printObject = printSequence,
    )

    // A fresh ID on every call. Copies queued below are the same object, so they share this ID.
    printsav.printSequenceID = MPUtility.getUniqueUuid()

    // arrayPrintData must be non-null, or this throws a NullPointerException before anything is
    // queued.
    printsav.printBitmap = MPPrintTriggerManager.getSaleReceiptBitmap(printSequence.arrayPrintData!!, printObj)

    // Each flag defaults to 0 when the key is absent, so a feature is attached only when its key
    // is explicitly 1.
    if (MPConfigurationManager.getConfigurationIntValueForKey("enableQRPaymentOnReceipt", 0) == 1) {
        val payLinkObj = MPPaymentLinkObj().apply {
            this.orderID = printObj.order?.orderID
            this.commChannel = printObj.order?.commChannel
            this.locationID = printObj.order?.locationID
            this.checkID = printObj.checkID
        }
        // If no bitmap was produced, the safe call skips the attachment silently.
        printsav.printBitmap?.payLinkObj = payLinkObj
    }

    if (MPConfigurationManager.getConfigurationIntValueForKey("enableOrderNumberQROnReceipt", 0) == 1) {
        // The order-number QR is attached only when the order has a non-empty order number.
        if (!printObj.order?.orderNumber.isNullOrEmpty() ) {
            val qrObj = MPQROrderNumObj().apply {
                this.orderNumber = printObj.order?.orderNumber
                this.refNumber = printObj.order?.refNumber
                this.customerName = printObj.order?.customerName
                this.fromPrintButton = printObj.isFromPrintButton
                // A print-button reprint (isFromPrintButton == 1) always uses receiptCopy 3. Other
                // prints keep the object's own value.
                this.receiptCopy = if (printObj.isFromPrintButton != 1) printObj.receiptCopy else 3
            }
            printsav.printBitmap?.qrOrderNumObj = qrObj
        }
    }

    if (MPConfigurationManager.getConfigurationIntValueForKey("showRefNumberBarCodeOnReceipt", 0) == 1) {
        if (!printObj.order?.refNumber.isNullOrEmpty()) {
            // The reference-number barcode is left off print-button reprints.
            if (printObj.isFromPrintButton != 1) {
                val refNumberObj = MPQROrderNumObj().apply {
                    this.refNumber = printObj.order?.refNumber
                    this.receiptCopy = printObj.receiptCopy
                }
                printsav.printBitmap?.refNumberNumObj = refNumberObj
            }
        }
    }

    printsav.printObject = printSequence

    // Queues are keyed by peripheralID, so all jobs for one printer go through one queue.
    val printQueue = MPPrinterManager.mpPrinterQueues[receiptPrinter.peripheralID]
    if (printQueue != null) {
        // A null count is treated as 0. Example: print3CopiesInitial 3 adds a three-entry list in
        // one addToQueue call. A count of 1 or less adds the single job.
        if ((printObj.print3CopiesInitial ?: 0) > 1) {
            val printersavlist: ArrayList<MPPrinterObject> = ArrayList()
            for (i in 0 until printObj.print3CopiesInitial!!) {
                printersavlist.add(printsav)
            }
            printQueue.addToQueue(printersavlist)
        } else {
            printQueue.addToQueue(printsav)
        }
    } else {
        // The new queue is registered before jobs are added, so later calls for this peripheral
        // reuse it instead of creating another.
        val printerQueue = MPPrinterQueue(receiptPrinter)
        MPPrinterManager.mpPrinterQueues[receiptPrinter.peripheralID] = printerQueue
        if ((printObj.print3CopiesInitial ?: 0) > 1) {
            val printersavlist: ArrayList<MPPrinterObject> = ArrayList()
            for (i in 0 until printObj.print3CopiesInitial!!) {
                printersavlist.add(printsav)
            }
            printerQueue.addToQueue(printersavlist)
        } else {
            printerQueue.addToQueue(printsav)
        }
    }
}
