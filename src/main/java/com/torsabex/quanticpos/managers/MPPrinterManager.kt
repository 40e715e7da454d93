package com.torsabex.quanticpos.managers

import android.content.Context
import android.graphics.Bitmap
import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.PrinterStatusInfo
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.elo.MPEloHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.datamodels.MPReceiptDM
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBPeripheralGroup
import com.torsabex.quanticpos.model.datamodels.MPPrintObjectOld
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Calendar
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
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
 * Receipts and reports go to the receipt printer's queue as receipt images (MPImageObject).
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

    /** The brands this build can print to. */
    val availablePrinterBrands: List<MPPrinterType> =
        listOf(MPPrinterType.EPSON, MPPrinterType.STAR, MPPrinterType.SNBC, MPPrinterType.LYNTEK, MPPrinterType.ZEBRA)

    /** The Epson SDK's printer series of a model name such as "TM-T88V". */
    fun getPrinterSeries(model: String): Int {
        val name = model.uppercase().replace("_", "-")
        return when {
            name.contains("M10") -> Printer.TM_M10
            name.contains("M30") -> Printer.TM_M30
            name.contains("P20") -> Printer.TM_P20
            name.contains("T20") -> Printer.TM_T20
            name.contains("T82") -> Printer.TM_T82
            name.contains("T88") -> Printer.TM_T88
            name.contains("U220") -> Printer.TM_U220
            else -> Printer.TM_M30
        }
    }

    /** What the Epson status says is wrong; empty when the printer is ready. */
    fun makeErrorMessage(status: PrinterStatusInfo?): String {
        status ?: return ""
        return when {
            status.connection == Printer.FALSE -> localizedString(R.string.printer_not_connected)
            status.online == Printer.FALSE -> localizedString(R.string.printer_offline)
            status.coverOpen == Printer.TRUE -> localizedString(R.string.printer_cover_open)
            status.paper != Printer.PAPER_OK -> localizedString(R.string.printer_paper_empty)
            status.errorStatus != Printer.NO_ERR -> localizedString(R.string.printer_error)
            else -> ""
        }
    }

    /** The receipt image drawn at the printer's width (or the image's own width). */
    fun getBitmapFromImageObj(obj: MPImageObject, printerObject: MPPrinterObject? = null): Bitmap? =
        getBitmapFromImageObj(obj, obj.customWidth ?: MPCommonFunctions().getPrinterWidth(printerObject?.printer?.model ?: ""))

    /**
     * Queues [imageObject] on this terminal's receipt printer; [doCodeAfterClick] runs once it is queued. A PAX
     * terminal prints on its built-in printer (the reports send it no printer either), and so does an Elo station.
     */
    fun doCodeToFinalPrintReceipt(imageObject: MPImageObject, ctx: Context, doCodeAfterClick: (() -> Unit)? = null, loaderMessage: String? = null) {
        if (MPUtility.isRunningOnInternalPax()) {
            CoroutineScope(Dispatchers.Main).launch { printOnPax(loaderMessage ?: "", Ref.ObjectRef(), imageObject, ctx) { doCodeAfterClick?.invoke() } }
            return
        }
        if (MPUtility.isEloHavingPrinter() && MPEloHelper.getEloHelperInstance() != null) {
            CoroutineScope(Dispatchers.IO).launch { PrintOnEloTask(imageObject) { doCodeAfterClick?.invoke() }.execute() }
            return
        }
        val printer = receiptPrinter
        if (printer == null) {
            QMessage.showToast(ctx.getString(R.string.receipt_printer_not_assigned))
            return
        }
        loaderMessage?.let { QMessage.showLoader(it) }
        val printObj = imageObject.printObject ?: MPPrintObjectOld()
        printObj.forceStopDrawer = printObj.forceStopDrawer || imageObject.forceStopDrawer == true
        val sequence = MPPrintQueueSequence(
            sequenceID = MPUtility.getUniqueUuid(),
            printObject = printObj,
            arrayPrintData = imageObject.imageDataList,
            printBitmap = imageObject,
            printer = printer,
            isNotForOrder = printObj.order == null,
            dateCreated = MPUtility.getCurrentMilliSecond()
        )
        CommonReceiptPrintJob(printer, sequence, printObj, imageObject).doPrint()
        if (loaderMessage != null) QMessage.hideLoader()
        doCodeAfterClick?.invoke()
    }

    fun doCodeToPrintDemoReceipt(ctx: Context, peripheral: CBPeripheral, imageObject: MPImageObject) {
        val saved = receiptPrinter
        receiptPrinter = peripheral
        doCodeToFinalPrintReceipt(imageObject, ctx)
        receiptPrinter = saved
    }

    /** Whether the printer answers on its raw printing port (9100). */
    fun pingPrinterUsingIP(ip: String?): Boolean {
        if (ip.isNullOrEmpty()) return false
        return try {
            Socket().use { it.connect(InetSocketAddress(ip, 9100), 2000) }
            true
        } catch (e: Exception) {
            false
        }
    }

    /** A new printer group named [name] with [peripheral] in it. */
    fun createNewGroupForPrinter(peripheral: CBPeripheral, name: String) {
        val group = CBPeripheralGroup().apply {
            groupID = MPUtility.getUniqueUuid()
            groupName = name
            locationID = MPLocationManager.locationID
            createdBy = MPEmployeeManager.currentEmployee?.empID ?: ""
            dateCreated = MPUtility.getCurrentMilliSecond()
        }
        CouchbaseDBHelper.savePeripheralGroupDocument(group)
        peripheral.groupID = group.groupID
        CouchbaseDBHelper.savePeripheralDocument(peripheral)
    }

    /** Whether the kitchen ticket was made before the order's last change. */
    fun isTicketOlderThanOrder(printerObject: MPPrinterObject?): Boolean {
        val ticketTime = printerObject?.dateCreated ?: return false
        return ticketTime < (printerObject.order?.dateModified ?: 0.0)
    }

    /** A printed kitchen ticket: its items count as sent to the kitchen. */
    fun makeItemSendToKitchenFromPrintingResponse(sequence: MPPrintQueueSequence?) {
        val order = sequence?.printObject?.order ?: return
        MPKitchenManager.markItemsSentToKitchen(order, sequence.printObject?.selectedCartIDList)
    }

    /** A held kitchen ticket whose time has come: its cart goes to the kitchen now. */
    fun sendItemToKitchenPrintingHold(cart: CBCart) {
        MPKitchenManager.sendHeldCartToKitchen(cart)
    }

    /** Online orders not printed yet go to the kitchen, one a run, on a terminal whose online printing is on. */
    fun printAnyOnlineOrderIfExist() {
        if (MPTerminalManager.getTerminalObject()?.enableOnlinePrinting != 1) return
        val fromDate = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0) }
        val enableFutureOrder = MPConfigurationManager.getConfigurationIntValueForKey("enableFutureOrder", 0)
        CoroutineScope(threadPoolPrint).launch { PrintAnyOnlineOrderIfExistTask(fromDate, enableFutureOrder).execute() }
    }

    // ---------------------------------------------------------------- online orders and kitchen tickets

    /** Logs what happened to an online order's print (the kitchen send in flight, the printer used ...). */
    fun saveAuditOnlineOrderLogs(order: CBOrder?, customLogFields: Map<String, Any?>) =
        com.torsabex.quanticpos.managers.saveAuditOnlineOrderLogs(HashMap(customLogFields), order)

    /** An online order to print now: it has items and is neither voided nor all sent to the kitchen. */
    fun validOnlineOrder(order: CBOrder): Boolean =
        order.closeType != MPPaidOrderMark.VOIDED.rawValue && order.isAllSentToKitchen != 1 &&
            MPAddOrderManager.getAllCartItemByOrder(order).any { it.isClosed != 1 || it.closeType == MPPaidOrderMark.PAID.rawValue }

    fun sendOnlineOrderToKitchen(order: CBOrder, payment: CBPayment?, peripheral: CBPeripheral?, resendStatus: Int, checkID: String?) =
        logOnlineOrderPrint(order, payment, peripheral, resendStatus, checkID)

    private fun kitchenTicketRows(order: CBOrder, resendStatus: Int, cartIDs: List<String>?): ArrayList<MPReceiptDM> {
        val rows = arrayListOf(MPPrintTriggerManager.centerRow(localizedString(R.string.kitchen_ticket) + if (resendStatus == 1) " (" + localizedString(R.string.resend) + ")" else "", true))
        rows.add(MPPrintTriggerManager.row(localizedString(R.string.order_number_label), order.orderNumber, true))
        if (order.serviceAreaName.isNotEmpty()) rows.add(MPPrintTriggerManager.row(order.serviceAreaName, order.tableNum ?: order.tabName ?: ""))
        order.customerName?.takeIf { it.isNotEmpty() }?.let { rows.add(MPPrintTriggerManager.centerRow(it)) }
        MPAddOrderManager.getAllCartItemByOrder(order).filter { if (cartIDs != null) it.cartID in cartIDs else it.isClosed != 1 || it.closeType == MPPaidOrderMark.PAID.rawValue }.forEach { cart ->
            rows.add(MPPrintTriggerManager.row(MPUtility.getFormattedQty(cart.quantity) + " x " + (cart.name ?: ""), "", true))
            // A modifier is "id:name:quantity:price".
            cart.modifierList?.forEach { rows.add(MPPrintTriggerManager.row("   " + (it.parent.split(":").getOrNull(1) ?: ""), "")) }
            cart.itemNote?.takeIf { it.isNotEmpty() }?.let { rows.add(MPPrintTriggerManager.row("   " + it, "")) }
        }
        return rows
    }

    /**
     * The order's kitchen ticket with the items [cartIDs] (else all the open ones), on [peripheral], else on the
     * printers its items are assigned to (getKitchenPrinters); they count as sent once it is queued.
     */
    fun createPrintObjOld(resendStatus: Int, order: CBOrder, payment: CBPayment?, checkID: String?, fromSource: String, peripheral: CBPeripheral? = null, cartIDs: List<String>? = null) {
        val carts = MPAddOrderManager.getAllCartItemByOrder(order).filter { if (cartIDs != null) it.cartID in cartIDs else it.isClosed != 1 || it.closeType == MPPaidOrderMark.PAID.rawValue }
        val jobs = if (peripheral != null) listOf(peripheral to carts) else getKitchenPrinters(order, carts)
        jobs.forEach { (printer, printed) ->
            val ids = printed.map { it.cartID }
            val printObj = MPPrintObjectOld().apply {
                this.order = order
                this.paymentObject = payment
                this.checkID = checkID
                this.fromSource = fromSource
                this.resendStatus = resendStatus
                this.isForKitchen = true
                this.forceStopDrawer = true
                this.selectedCartIDList = ids
            }
            val rows = kitchenTicketRows(order, resendStatus, ids)
            val image = MPPrintTriggerManager.getSaleReceiptBitmap(rows, printObj)
            val sequence = MPPrintQueueSequence(sequenceID = MPUtility.getUniqueUuid(), printObject = printObj, arrayPrintData = rows,
                printBitmap = image, printer = printer, isForKitchen = true, dateCreated = MPUtility.getCurrentMilliSecond())
            CommonReceiptPrintJob(printer, sequence, printObj, image).doPrint()
        }
        if (jobs.isNotEmpty()) MPKitchenManager.markItemsSentToKitchen(order, cartIDs)
        isSendKitchenInProcess = false
    }

    /**
     * The printers of a kitchen ticket, each with its items: an item prints on the printers it is assigned to (the
     * item's PRINTERS), one assigned to none on the printers that print unassigned items, else on the online-order
     * or receipt printer; a printer given service areas prints only their orders.
     */
    private fun getKitchenPrinters(order: CBOrder, carts: List<CBCart>): List<Pair<CBPeripheral, List<CBCart>>> {
        val printers = CouchbaseDBHelper.getPrintersByLocationID(order.locationID)
            .filter { it.status == 1 && (it.serviceAreaIDList.isEmpty() || order.serviceAreaID in it.serviceAreaIDList) }
        val jobs = LinkedHashMap<String, Pair<CBPeripheral, ArrayList<CBCart>>>()
        carts.forEach { cart ->
            val assigned = CouchbaseDBHelper6.fetchItemByID(cart.itemID)?.printerList.orEmpty()
            val targets = if (assigned.isNotEmpty()) printers.filter { it.peripheralID in assigned }
                else printers.filter { it.printOtherPrinter == 1 }.ifEmpty { listOfNotNull(onlineReceiptPrinter ?: receiptPrinter) }
            targets.forEach { printer -> jobs.getOrPut(printer.peripheralID) { printer to arrayListOf() }.second.add(cart) }
        }
        return jobs.values.toList()
    }
}
