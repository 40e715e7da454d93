package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.model.MPPrinterQueue
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPPrinterDM
import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * The terminal's printers: the receipt, label, cash-drawer and online-order printers chosen for
 * this terminal (MPTerminalManager sets them from the terminal document), the location's printers,
 * one print queue per printer, and the thread that talks to the printers.
 * Only this state and the audit log saving are written yet; the printing itself (receipts, kitchen
 * tickets, reports) is not.
 */
object MPPrinterManager {

    @get:JvmName("receiptPrinterValue")
    @set:JvmName("assignReceiptPrinter")
    var receiptPrinter: CBPeripheral? = null
    fun getReceiptPrinter(): CBPeripheral? = receiptPrinter
    fun setReceiptPrinter(printer: CBPeripheral?) {
        receiptPrinter = printer
    }

    @set:JvmName("assignLabelPrinter")
    var labelPrinter: CBPeripheral? = null
    fun setLabelPrinter(printer: CBPeripheral?) {
        labelPrinter = printer
    }

    @get:JvmName("cashDrawerPrinterValue")
    @set:JvmName("assignCashDrawerPrinter")
    var cashDrawerPrinter: CBPeripheral? = null
    fun getCashDrawerPrinter(): CBPeripheral? = cashDrawerPrinter
    fun setCashDrawerPrinter(printer: CBPeripheral?) {
        cashDrawerPrinter = printer
    }

    /** The printer that prints online orders as they come in. */
    var onlineReceiptPrinter: CBPeripheral? = null

    /** The location's printers, as the printer list last loaded them. */
    @get:JvmName("aryPrintersValue")
    val aryPrinters: ArrayList<CBPeripheral> = ArrayList()
    fun getAryPrinters(): ArrayList<CBPeripheral> = aryPrinters

    /** One queue of print jobs per printer, keyed by its peripheralID. */
    @get:JvmName("mpPrinterQueuesValue")
    val mpPrinterQueues: HashMap<String, MPPrinterQueue> = HashMap()
    fun getMpPrinterQueues(): HashMap<String, MPPrinterQueue> = mpPrinterQueues

    /** True while a kitchen ticket is being sent, so an online order waits for it. */
    @set:JvmName("assignSendKitchenInProcess")
    var isSendKitchenInProcess: Boolean = false
    fun setSendKitchenInProcess(value: Boolean) {
        isSendKitchenInProcess = value
    }

    /** Printers answer one job at a time, so every print call runs on this thread. */
    val threadPoolPrint: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /** Hears the printer list (groups and their printers) once getAllPrintersWithGroup has built it. */
    @set:JvmName("assignPrinterCallback")
    var printerCallback: ((ArrayList<MPPrinterDM>) -> Unit)? = null
    fun setPrinterCallback(callback: ((ArrayList<MPPrinterDM>) -> Unit)?) {
        printerCallback = callback
    }

    /** Hears the cash drawer list once getAllCashDrawerWithGroup has built it. */
    @set:JvmName("assignCashdrawerListCallback")
    var cashdrawerListCallback: ((ArrayList<MPPrinterDM>) -> Unit)? = null
    fun setCashdrawerListCallback(callback: ((ArrayList<MPPrinterDM>) -> Unit)?) {
        cashdrawerListCallback = callback
    }

    /** Saves an audit log (kitchen print, online order print, scans ...) under its document ID. */
    fun saveAudit(docID: String, dict: Map<String, Any?>) {
        CBQuery.save(docID, dict)
    }

    fun getAllPrintersWithGroup() = com.torsabex.quanticpos.managers.getAllPrintersWithGroup()

    fun getAllCashDrawerWithGroup() = com.torsabex.quanticpos.managers.getAllCashDrawerWithGroup()
}
