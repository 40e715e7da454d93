/*
 * Opens the terminal's cash drawer through whichever device is present, keeps the current till
 * (starting amount) document in memory, and totals cash payments, card tips and pay-ins and
 * pay-outs for a drawer since a start date. Opening goes through initializeCashDrawer, which tries
 * an internal PAX device, then an Elo drawer, then a printer, where it either queues a drawer-open
 * print job or calls a brand helper directly. The till document is cached in
 * currentCashDrawerStart, filled by loadTillAmountDocument or createTillAmountDocument and updated
 * by the media count dialog flow. getCashDrawerAuditLog reads the cached till's cashDrawerID, so
 * an audit log is tied to whichever till is cached when it is built.
 */
package com.torsabex.quanticpos.managers

import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.AppCompatTextView
import com.epson.epos2.printer.Printer
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.elo.MPEloHelper
import com.torsabex.quanticpos.helpers.MPAuditLogType
import com.torsabex.quanticpos.helpers.MPAuditModuleType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPIntegrationAction
import com.torsabex.quanticpos.helpers.MPIntegrationType
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPrinterConnectionType
import com.torsabex.quanticpos.helpers.MPPrinterPrintType
import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPEpsonPrinterConfiguration
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.MPPrinterQueue
import com.torsabex.quanticpos.model.cbmodels.CBAuditLog
import com.torsabex.quanticpos.model.cbmodels.CBCashManagement
import com.torsabex.quanticpos.model.cbmodels.CBCurrency
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.printer.MPAMPPrinterHelper
import com.torsabex.quanticpos.printer.MPLyntekPrinterHelper
import com.torsabex.quanticpos.printer.MPSNBCPrinterHelper
import com.torsabex.quanticpos.printer.MPStarPrinterHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A Kotlin object, so the cached till document is one process-wide value shared by every caller,
 * including code running in the IO coroutines started here.
 */
object MPCashDrawerManager {

    /**
     * Plain functions over the same backing property below, for callers that use accessor-style
     * calls.
     */
    fun getCurrentCashDrawerStart(): CBCashManagement? = currentCashDrawerStart
    fun setCurrentCashDrawerStart(value: CBCashManagement?) {
        currentCashDrawerStart = value
    }
    /**
     * The JvmName annotations rename the property's generated accessors, because the explicit
     * getCurrentCashDrawerStart and setCurrentCashDrawerStart functions above would otherwise have
     * the same JVM signatures. A null value is treated by openTillAmountWithMediaCount as no till
     * set yet, which makes it create a new document.
     */
    @get:JvmName("currentCashDrawerStartValue")
    @set:JvmName("assignCurrentCashDrawerStart")
    var currentCashDrawerStart: CBCashManagement? = null
    var printer: Printer? = null

    /**
     * Cal Cash Pay/Refund from transaction
     */
    fun getTotalCashAmountFor(
        location: String,
        drawerID: String,
        startDate: Double
    ): Double {
        // The parameters as the safe deposit screen names them.
        val locationID = location
        val cashDrawerID = drawerID
        val drawerStart = startDate
        val totalAmount: Double
        var computedAmount = 0.0
        // The query receives drawerStart, but the dateCreated of each transaction inside a payment
        // is still checked on its own below.
        val allPaymentsOfRegister: ArrayList<CBPayment> =
            getCashManagementPaymentDocs(locationID, cashDrawerID, drawerStart)
        for (payment in allPaymentsOfRegister) {
            if (!payment.transactionList.isNullOrEmpty()) {
                val aryTransactions = payment.transactionList!!

                /**
                 * Check for total Cash Pay and Refund
                 */
                for (transaction in aryTransactions) {
                    // Only cash transactions count, and among them only PAY and REFUND with
                    // isForSettle equal to 0. Every other type or settle value is skipped.
                    if (transaction.paymentType == MPOrderPayType.CASH.rawValue) {
                        if ((transaction.transactionType == MPTransactionType.PAY.rawValue || transaction.transactionType == MPTransactionType.REFUND.rawValue) && transaction.isForSettle == 0) {
                            // A transaction with no dateCreated is treated as 0.0, so it is only
                            // counted when drawerStart is 0 or less.
                            if ((transaction.dateCreated ?: 0.0) >= drawerStart) {
                                // PAY adds its paidAmount and REFUND subtracts it, with a missing
                                // amount counted as 0. For example, pays of 20.0 and 15.0 and a
                                // refund of 5.0 give 30.0.
                                if (transaction.transactionType == MPTransactionType.PAY.rawValue) {
                                    computedAmount += transaction.paidAmount ?: 0.0
                                } else {
                                    computedAmount -= transaction.paidAmount ?: 0.0
                                }
                            }
                        }
                    }
                }
            }
        }

        // The net can be negative when refunds since the start date exceed cash pays.
        totalAmount = computedAmount
        return totalAmount
    }

    /**
     * Get All payments for cash management of register
     */
    private fun getCashManagementPaymentDocs(
        locationId: String,
        registerId: String,
        registerStartDate: Double
    ): ArrayList<CBPayment> {
        val arrayPayment: ArrayList<CBPayment>

        // Passes the location, register and start date through unchanged, so the returned list is
        // whatever the database helper selects for them.
        arrayPayment = CouchbaseDBHelper.getAllCashPaymentForCashDrawerID(
            locationID = locationId,
            cashDrawerId = registerId,
            date = registerStartDate
        )

        return arrayPayment
    }

    fun saveCashDrawerOpenLog(auditDoc: CBAuditLog) {
        // Fire-and-forget on the IO dispatcher: the caller returns before the document is written
        // and gets no result or error. Because the fields are filled inside the coroutine, the
        // caller should not go on mutating auditDoc after handing it over.
        CoroutineScope(Dispatchers.IO).launch {
            auditDoc.locationID = MPLocationManager.locationID

            auditDoc.module = MPAuditModuleType.CASH_DRAWER.rawValue

            // The source is set to the app type first and then overridden for self-ordering
            // terminals, so these two steps must stay in this order.
            auditDoc.source = MPUtility.androidAppType

            if (MPTerminalManager.isSelfOrderingTerminal) {
                auditDoc.source = MPDocumentAppType.IOS_SELF_ORDERING.rawValue
            }

            // dateCreated is always overwritten with the current time, even if the caller set one.
            auditDoc.dateCreated = MPUtility.getCurrentMilliSecond()

            // createdBy and terminalID keep any value the caller already set. Only null or empty
            // ones are filled from the current employee and terminal.
            if (auditDoc.createdBy.isNullOrEmpty()) {
                auditDoc.createdBy = MPEmployeeManager.currentEmployeeID
            }

            if (auditDoc.terminalID.isNullOrEmpty()) {
                auditDoc.terminalID = MPTerminalManager.getTerminalID()
            }

            CouchbaseDBHelper.createAuditLogDocument(auditDoc)
        }
    }

    /**
     * Exactly one device path runs: internal PAX first, then an Elo unit with a drawer, otherwise
     * the printer path. There is no completion or return value. On the printer path, failures show
     * up as toasts, or not at all for brands that match no branch or give no callback.
     */
    fun initializeCashDrawer() {

        if (MPUtility.isRunningOnInternalPax) {
            MPPaxHelperManager.openPaxCashDrawer(MPGlobalCache.globalContext)
        } else if (MPUtility.isEloHavingCashDrawer) {
            MPEloHelper.getEloHelperInstance()?.openCashDrawer(null)
        } else {
            // The printer path runs on an IO coroutine. Each toast below is therefore switched to
            // the main dispatcher, except those raised inside brand helper callbacks.
            CoroutineScope(Dispatchers.IO).launch {

                // With no printers at all, nothing is opened and the toast at the end of this
                // block explains why.
                if (!MPPrinterManager.aryPrinters.isNullOrEmpty()) {
                    // Prefers the printer configured as the cash drawer printer and falls back to
                    // the receipt printer. When both are null, the user is asked to pick a receipt
                    // printer.
                    val cashDrawerPrinter =
                        MPPrinterManager.getCashDrawerPrinter() ?: MPPrinterManager.getReceiptPrinter()

                    if (cashDrawerPrinter != null) {
                        // With employee based cash management, only the employee's own drawer may be opened
                        if (cashDrawerPrinter.cashDrawerID != MPEmployeeManager.getCurrentEmployee()?.cashDrawerID && cashDrawerPrinter.secondCashDrawerID != MPEmployeeManager.getCurrentEmployee()?.cashDrawerID && MPCommonFunctions.empBasedCashMangement == 1) return@launch

                        // Brands are matched in order and the first match wins. EPSON, STAR and
                        // SNBC are compared case-sensitively, while amp and Lyntek are compared
                        // against the lowercased brand. A brand matching none of them does
                        // nothing.
                        if (cashDrawerPrinter.brand.contains("EPSON")) {
                            // readyToKickDrawer becomes 1 when the drawer to open is the printer's
                            // secondCashDrawerID, and 0 otherwise. For example, with
                            // employee-based cash management on, an employee drawer "B" and a
                            // secondCashDrawerID of "B", it is 1; an employee drawer "A" gives 0.
                            var mCashDrawerID = MPTerminalManager.getTerminalObject()?.cashDrawerID ?: "sdf"

                            val readyToKickDrawer: Int
                            // The employee's drawer decides only when employee-based mode is 1 and
                            // both the second drawer ID and the employee drawer ID are non-empty.
                            // Otherwise the terminal's drawer is compared instead.
                            if ((MPCommonFunctions.empBasedCashMangement == 1) && !cashDrawerPrinter.secondCashDrawerID.isNullOrEmpty() && !MPEmployeeManager.employeeObject?.cashDrawerID.isNullOrEmpty()) {
                                if (MPEmployeeManager.employeeObject?.cashDrawerID == cashDrawerPrinter.secondCashDrawerID) {
                                    readyToKickDrawer = 1
                                } else {
                                    readyToKickDrawer = 0
                                }
                            } else if (!cashDrawerPrinter.secondCashDrawerID.isNullOrEmpty() && mCashDrawerID == cashDrawerPrinter.secondCashDrawerID) {
                                readyToKickDrawer = 1
                            } else {
                                readyToKickDrawer = 0
                            }


                            // Any networkType other than exactly "Wifi" is treated as BLE and
                            // addressed by macAddress. A missing ip or macAddress becomes an empty
                            // port name.
                            val connectionType =
                                if (cashDrawerPrinter.networkType == "Wifi") {
                                    MPPrinterConnectionType.WIFI
                                } else {
                                    MPPrinterConnectionType.BLE
                                }
                            val portName =
                                if (connectionType == MPPrinterConnectionType.WIFI) {
                                    cashDrawerPrinter.ip ?: ""
                                } else {
                                    cashDrawerPrinter.macAddress ?: ""
                                }

                            val configuration = MPEpsonPrinterConfiguration(
                                portName = portName,
                                connectionType = connectionType,
                                printerType = MPPrinterType.EPSON,
                                receiptPaperSize = 10,
                                printerPrintType = MPPrinterPrintType.THERMAL,
                            )

                            // drawerMode carries the drawer choice computed above into the Epson
                            // job, since the constructor does not take it.
                            configuration.epsonSeries = MPPrinterManager.getPrinterSeries(cashDrawerPrinter.model)
                            configuration.epsonLanguage = 0
                            configuration.drawerMode = readyToKickDrawer

                            // 1️⃣ Create a dummy print object
                            val cashDrawerPrinterObject = MPPrinterObject(
                                epsonConfiguration = configuration,
                                dualReceiptText = "*CASH*",
                                peripheral = cashDrawerPrinter
                            ).apply {
                                // Each drawer job gets a fresh sequence ID. openDrawer is the flag
                                // that turns this otherwise empty job into a drawer kick.
                                printSequenceID = MPUtility.getUniqueUuid()
                                openDrawer = true
                            }

                            // 2️⃣ Enqueue dummy job (will trigger drawer open)
                            val printQueue = MPPrinterManager.mpPrinterQueues[cashDrawerPrinter.peripheralID]

                            // Queues are kept per peripheralID. The first job for a printer
                            // creates and registers its queue, so later jobs for the same printer
                            // join that queue instead of starting another.
                            if (printQueue != null) {
                                printQueue?.addToQueue(cashDrawerPrinterObject)
                            } else {
                                val newPrintQueue = MPPrinterQueue(cashDrawerPrinter)
                                MPPrinterManager.mpPrinterQueues[cashDrawerPrinter.peripheralID] = newPrintQueue
                                newPrintQueue.addToQueue(cashDrawerPrinterObject)
                            }

                        } else if (cashDrawerPrinter.brand.contains("STAR")) {
                            // The model is looked up from the lowercased model name twice, once
                            // for the emulation and once for selectedModelIndex. portName takes
                            // the ip even when wifi is false, while macAddress is filled as well.
                            val configuration = MPStarPrinterHelper.MPStarPrinterConfiguration().apply {
                                portName = cashDrawerPrinter.ip
                                portSettings = ""
                                macAddress = cashDrawerPrinter.macAddress
                                modelName = cashDrawerPrinter.model
                                emulation = MPStarPrinterHelper.ModelCapability.emulation(
                                    MPStarPrinterHelper.MPStarPrinterConfiguration.getModelFromModelName(
                                        modelName = cashDrawerPrinter.model.toLower()
                                    )
                                )
                                cashDrawerOpenActiveHigh = false
                                allReceiptsSettings = 7
                                selectedPaperSize = MPStarPrinterHelper.PaperSizeIndex.dotImpactThreeInch
                                selectedModelIndex = MPStarPrinterHelper.MPStarPrinterConfiguration.getModelFromModelName(
                                    modelName = cashDrawerPrinter.model.toLower()
                                )
                                retryLimit = 24
                                // wifi is true only for the exact string "Wifi".
                                wifi = cashDrawerPrinter.networkType == "Wifi"
                            }

                            // Queued the same way as the Epson job, so a Star drawer kick waits
                            // behind any pending prints on that printer's queue.
                            val cashDrawerPrinterObject = MPPrinterObject(
                                starConfiguration = configuration,
                                dualReceiptText = "*CASH*",
                                peripheral = cashDrawerPrinter
                            ).apply {
                                printSequenceID = MPUtility.getUniqueUuid()
                                openDrawer = true
                            }

                            // 2️⃣ Enqueue dummy job (will trigger drawer open)
                            val printQueue = MPPrinterManager.mpPrinterQueues[cashDrawerPrinter.peripheralID]

                            // Registering the new queue before adding the job lets later callers
                            // find it through mpPrinterQueues.
                            if (printQueue != null) {
                                printQueue?.addToQueue(cashDrawerPrinterObject)
                            } else {
                                val newPrintQueue = MPPrinterQueue(cashDrawerPrinter)
                                MPPrinterManager.mpPrinterQueues[cashDrawerPrinter.peripheralID] = newPrintQueue
                                newPrintQueue.addToQueue(cashDrawerPrinterObject)
                            }
                        } else if (cashDrawerPrinter.brand.contains("SNBC")) {

                            // The SNBC configuration always uses the ip and WIFI, whatever the
                            // printer's networkType says.
                            val snbcPrinterHelperConfiguration = MPSNBCPrinterHelper.MPSNBCPrinterConfiguration(
                                ip = cashDrawerPrinter.ip,
                                model = cashDrawerPrinter.model,
                                dontLoadObjects = 10,
                                printerPrintType = MPPrinterPrintType.THERMAL,
                                networkType = MPPrinterConnectionType.WIFI
                            )

                            // Wait until the printer queue has finished printing
                            MPPrinterManager.mpPrinterQueues[cashDrawerPrinter.peripheralID]?.let { mpPrinterQueue ->
                                while (mpPrinterQueue.printing) {

                                }
                            }

                            // The same drawer choice as the Epson branch, kept as a Boolean and
                            // passed below as multipleDrawerIndex 1 or 0.
                            var readyToKickDrawer: Boolean
                            val mCashDrawerID = MPTerminalManager.getTerminalObject()?.cashDrawerID ?: "sdf"
                            if ((MPCommonFunctions.empBasedCashMangement == 1) && !cashDrawerPrinter.secondCashDrawerID.isNullOrEmpty() && !MPEmployeeManager.employeeObject?.cashDrawerID.isNullOrEmpty()) {
                                if (MPEmployeeManager.employeeObject?.cashDrawerID == cashDrawerPrinter.secondCashDrawerID) {
                                    readyToKickDrawer = true
                                } else {
                                    readyToKickDrawer = false
                                }
                            } else if (mCashDrawerID == cashDrawerPrinter.secondCashDrawerID) {
                                readyToKickDrawer = true
                            } else {
                                readyToKickDrawer = false
                            }

                            // Unlike Epson and Star, SNBC opens the drawer directly instead of
                            // through the print queue. The callback receives a success flag, and
                            // false produces the toast.
                            MPSNBCPrinterHelper(snbcPrinterHelperConfiguration).openCashDrawer(
                                printerIP = cashDrawerPrinter.ip,
                                multipleDrawerIndex = if (readyToKickDrawer) 1 else 0,
                                peripheral = cashDrawerPrinter
                            ) {
                                if (!it) {
                                    QMessage.showToast(localizedString(R.string.could_not_open_cash_drawer))
                                }
                            }
                        } else if (cashDrawerPrinter.brand.toLower().contains("amp")) {
                            val ampPrinterHelperConfiguration = MPAMPPrinterHelper.MPAMPPrinterHelperConfiguration(
                                ip = cashDrawerPrinter.ip,
                                model = cashDrawerPrinter.model,
                                dontLoadObjects = 10,
                                printerPrintType = MPPrinterPrintType.THERMAL,
                                networkType = MPPrinterConnectionType.WIFI
                            )

                            // The AMP helper is called directly and its result callback is left
                            // empty, so a failure gives the user no message.
                            MPAMPPrinterHelper(ampPrinterHelperConfiguration).openCashDrawer(
                                printerIP = cashDrawerPrinter.ip,
                                peripheral = cashDrawerPrinter
                            ) {

                            }
                        } else if (cashDrawerPrinter.brand.toLower().contains(MPPrinterType.LYNTEK.rawValue)) {
                            val configuration = MPLyntekPrinterHelper.MPLyntekPrinterConfiguration(
                                ip = cashDrawerPrinter.ip,
                                port = 9100,
                                model = cashDrawerPrinter.model,
                                dontLoadObjects = 10,
                                printerPrintType = MPPrinterPrintType.THERMAL
                            )

                            // Lyntek also opens directly and shows the same toast as SNBC when the
                            // callback reports false.
                            MPLyntekPrinterHelper(configuration = configuration).openCashDrawer(cashDrawerPrinter) {
                                if (!it) {
                                    QMessage.showToast(localizedString(R.string.could_not_open_cash_drawer))
                                }
                            }
                        }
                    } else {
                        // Reached when neither a cash drawer printer nor a receipt printer is
                        // configured, even though printers exist for the location.
                        withContext(Dispatchers.Main) {
                            QMessage.showToast(localizedString(R.string.please_select_a_receipt_printer_from_printer_settings))
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        QMessage.showToast(localizedString(R.string.there_is_no_printers_associated_with_this_location))
                    }
                }
            }
        }
    }

    /**
     * Builds a new audit log on every read. The JvmName keeps its getter from clashing with the
     * getCashDrawerAuditLog function below.
     */
    val cashDrawerAuditLog: CBAuditLog
        @JvmName("cashDrawerAuditLogValue") get() = getCashDrawerAuditLog()

    /**
     * Returns a new audit document whose uniqueID is the cached till's cashDrawerID, or empty when
     * no till is cached. Callers that need the drawer recorded must therefore create or load the
     * till first.
     */
    fun getCashDrawerAuditLog(): CBAuditLog {

        val auditDoc = CBAuditLog()
        val mappingDict = hashMapOf("" to "")
        val auditObject = auditDoc.getObjectFromDictonary(mappingDict)

        auditObject.uniqueID = currentCashDrawerStart?.cashDrawerID ?: ""

        return auditObject
    }

    /**
     * Each call builds and saves a new till document with a fresh cashManagementID,
     * transactionType 1, reason "tillAmount" and closed 0, then makes it the cached till. Calling
     * it twice creates two documents.
     */
    fun createTillAmountDocument(amount: Double, aryBreakdown: ArrayList<CBCurrency>? = null) {

        var cashManagement = CBCashManagement()

        val mappingDict = hashMapOf("" to "")

        cashManagement = cashManagement.getObjectFromDictonary(mappingDict)

        cashManagement.amount = amount

        cashManagement.transactionType = 1

        cashManagement.cashManagementID = MPUtility.getUniqueUuid()

        cashManagement.commChannel = MPLocationManager.getCommChannel()

        cashManagement.dateCreated = MPUtility.getCurrentMilliSecond()

        cashManagement.tillBreakdown = aryBreakdown

        // With no current employee, the employee ID and name are left as built.
        MPEmployeeManager.getCurrentEmployee()?.let {
            cashManagement.employeeID = it.empID
            cashManagement.employeeName = "${it.firstName} ${it.lastName}"
        }

        MPTerminalManager.getTerminalObject()?.let {
            cashManagement.locationID = it.locationID
            cashManagement.terminalID = it.terminalID
            // In employee-based mode the drawer is the employee's, or empty if they have none.
            // Otherwise it is the terminal's drawer. Without a terminal object, the location,
            // terminal and drawer fields stay unset.
            cashManagement.cashDrawerID = if (MPCommonFunctions.empBasedCashMangement == 1) MPEmployeeManager.getCurrentEmployee()?.cashDrawerID ?: "" else it.cashDrawerID
            cashManagement.peripheralID = it.receiptPeripheralID
        }

        cashManagement.reason = "tillAmount"

        MPEmployeeManager.empRoleAssociation?.let {
            cashManagement.roleID = it.roleID
        }
        cashManagement.closed = 0

        cashManagement.docType = CBModelObjects.CB_DocType_CashManangement

        // The document is cached only after the save call, so getCashDrawerAuditLog uses the new
        // drawer ID once this returns.
        CouchbaseDBHelper.createCashManagement(cashManagement)

        currentCashDrawerStart = cashManagement
    }

    /**
     * The terminal's drawer takes precedence even in employee-based mode. The employee's drawer is
     * used only when the terminal has none and employee-based mode is 1. In every other case the
     * cache is cleared to null.
     */
    fun loadTillAmountDocument() {

        if (MPTerminalManager.getTerminalObject() != null && !MPTerminalManager.getTerminalObject()?.cashDrawerID.isNullOrEmpty()) {
            currentCashDrawerStart = CouchbaseDBHelper.getCashManagmentTillDocumentDocument(
                locationId = MPTerminalManager.getTerminalObject()?.locationID ?: "",
                cashDrawerID = MPTerminalManager.getTerminalObject()?.cashDrawerID ?: ""
            )
        } else {
            if (MPCommonFunctions.empBasedCashMangement == 1) {
                if (MPEmployeeManager.getCurrentEmployee()?.cashDrawerID.isNullOrEmpty()) {
                    currentCashDrawerStart = null
                } else {
                    currentCashDrawerStart = CouchbaseDBHelper.getCashManagmentTillDocumentDocument(
                        locationId = MPLocationManager.locationID,
                        cashDrawerID = MPEmployeeManager.getCurrentEmployee()?.cashDrawerID ?: ""
                    )
                }
            } else {
                currentCashDrawerStart = null
            }

        }
        // Runs on every path, after the cache has been set or cleared.
        MPTerminalManager.setReceiptPrinter()
    }

    /**
     * Loads only when nothing is cached. Once a till is cached, a different terminal or employee
     * drawer is not picked up until the cache is set back to null or loadTillAmountDocument is
     * called directly.
     */
    fun getTillAmountDocument() {
        if (currentCashDrawerStart == null) {
            loadTillAmountDocument()
        }
    }

    fun openSetTillAmountPopup(completion: (Boolean) -> Unit) {

        // In terminal mode (flag 0) the terminal must have a drawer, and in employee mode (flag 1)
        // the employee must have one. Either failure shows a toast and completes with false. Any
        // other flag value passes both checks.
        if (MPTerminalManager.getTerminalObject()?.cashDrawerID.isNullOrEmpty() && MPCommonFunctions.empBasedCashMangement == 0) {
            QMessage.showToast(localizedString(R.string.you_have_not_selected_any_cash_drawer_for_your_terminal))
            completion(false)
        } else if (MPEmployeeManager.getCurrentEmployee()?.cashDrawerID.isNullOrEmpty() && MPCommonFunctions.empBasedCashMangement == 1) {
            QMessage.showToast(localizedString(R.string.CDM_NOT_SELETED_ANY_CASH_DRAWER_EMPLOYEE))
            completion(false)
        } else {
            openTillAmountWithMediaCount(completion)
        }
    }

    /**
     * Sums amounts for one drawer since the start date: transactionType 2 goes to the first value
     * and 3 to the second, and every other type, including the type 1 till documents, is ignored.
     * For example, documents of type 2 for 50.0 and 25.0 and of type 3 for 10.0 give (75.0, 10.0).
     */
    fun getPayInPayoutTotalAmount(
        drawerID: String,
        startDate: Double,
        location: String
    ): Pair<Double, Double> {
        // The parameters as the safe deposit screen names them.
        val dateCreated = startDate
        val locationID = location

        // Arguments are positional, so the location, drawer and date order must match the helper's
        // signature.
        val list = CouchbaseDBHelper.getCashManagementList(
            locationID,
            drawerID,
            dateCreated
        )
        var totalPayIn = 0.0
        var totalPayOut = 0.0

        list.forEach {
            if (it.transactionType == 2) {
                totalPayIn += it.amount ?: 0.0
            } else if (it.transactionType == 3) {
                totalPayOut += it.amount ?: 0.0
            }
        }

        return Pair(totalPayIn, totalPayOut)
    }

    //region Private Methods
    /**
     * Opens the drawer and shows the media count dialog to set the till amount
     */
    private fun openTillAmountWithMediaCount(completion: (Boolean) -> Unit) {

        // The drawer is opened before the dialog appears, regardless of what the user then does in
        // it.
        initializeCashDrawer()

        // Whether a till is already cached decides whether the dialog starts from the old
        // breakdown and when the audit log is written.
        val isAlreadySet = currentCashDrawerStart != null

        val aryTillCurrencyObject =
            if (isAlreadySet) currentCashDrawerStart?.tillBreakdown else null

        // For an existing till the log is written now, before the user confirms. For a new till it
        // is written only after the document is created, so that its uniqueID is the new drawer
        // ID.
        if (isAlreadySet) {
            val auditLog = getCashDrawerAuditLog()
            auditLog.logType = MPAuditLogType.SET_TILL_DRAWER.rawValue

            saveCashDrawerOpenLog(auditLog)
        }

        // A non-null amountAdded means a plain total was entered. Otherwise the total is rebuilt
        // from the counted currency breakdown.
        MPDialogManager.showMediaCountDialog(
            showCancelButton = true,
            previousTenderedMoneyBreakDown = aryTillCurrencyObject
        ) { paymentBreakdown, amountAdded ->

            if (amountAdded != null) {
                // The cash-in event is sent only in the plain-amount branch, only when integration
                // is enabled and a cash drawer printer exists. It carries that printer's
                // cashDrawerID, not the till's.
                if (MPIntegrationManager.integrationEnabled) {
                    MPPrinterManager.getCashDrawerPrinter()?.let {
                        val mpIntegrationModel = MPIntegrationManager.initCommonIntegrationModel()
                        mpIntegrationModel.action = MPIntegrationAction.CASH_DRAWER_CASH_IN
                        mpIntegrationModel.cashDrawerID = it.cashDrawerID ?: ""
                        mpIntegrationModel.cashDrawerName = it.drawerName
                        mpIntegrationModel.drawerReason = "Auto Drawer Open"
                        mpIntegrationModel.drawerReasonDescription = "Drawer Open For Setting Till Amount"
                        mpIntegrationModel.transactionAmount = amountAdded

                        MPIntegrationManager.callIntegrationAction(
                            MPIntegrationType.CASH_OPERATION_EVENT,
                            mpIntegrationModel
                        )
                    }
                }

                // A plain amount replaces any earlier breakdown, so tillBreakdown is cleared both
                // in memory and in the stored document.
                if (currentCashDrawerStart != null) {
                    currentCashDrawerStart?.amount = amountAdded
                    currentCashDrawerStart?.tillBreakdown = null

                    CouchbaseDBHelper.updateSelectedFieldInCashManagementDoc(
                        docId = currentCashDrawerStart?.cashManagementID ?: "",
                        mappingFields = hashMapOf(
                            Pair("amount", amountAdded),
                            Pair("tillBreakdown", null)
                        )
                    )
                } else {
                    // createTillAmountDocument must run before getCashDrawerAuditLog, or the log
                    // would carry an empty uniqueID.
                    createTillAmountDocument(amount = amountAdded)
                    val auditLog1 = getCashDrawerAuditLog()
                    auditLog1.logType = MPAuditLogType.SET_TILL_DRAWER.rawValue

                    saveCashDrawerOpenLog(auditLog1)
                }
            } else {
                // Only currencies with a count above 0 are kept, and the total is the sum of
                // amount times count. For example, 3 × 20.0 plus 4 × 5.0 gives 80.0. With no
                // currency list, the breakdown stays null and the total is 0.0.
                var aryTillBreakdownForDocument: ArrayList<CBCurrency>? = null
                var totalAmount = 0.0
                if (!paymentBreakdown?.currency.isNullOrEmpty()) {
                    aryTillBreakdownForDocument = ArrayList<CBCurrency>()

                    paymentBreakdown?.currency?.forEach {
                        if ((it.count ?: 0) > 0) {
                            aryTillBreakdownForDocument.add(it)
                            totalAmount += ((it.amount ?: 0.0) * (it.count ?: 0))
                        }
                    }
                }

                if (currentCashDrawerStart != null) {
                    // The total and breakdown are written to the cached document and to the stored one.
                    currentCashDrawerStart?.amount = totalAmount
                    currentCashDrawerStart?.tillBreakdown = aryTillBreakdownForDocument

                    // The stored breakdown is written as hash maps converted from each CBCurrency,
                    // while the cached document keeps the objects themselves.
                    CouchbaseDBHelper.updateSelectedFieldInCashManagementDoc(
                        docId = currentCashDrawerStart!!.cashManagementID,
                        mappingFields = hashMapOf(
                            Pair("amount", totalAmount),
                            Pair("tillBreakdown", aryTillBreakdownForDocument?.map { CBCurrency().getHashMapFromObject(it) })
                        )
                    )
                } else {
                    // The same order as the plain-amount branch: create the till first, then build
                    // and save the log.
                    createTillAmountDocument(totalAmount, aryTillBreakdownForDocument)
                    val auditLog1 = getCashDrawerAuditLog()
                    auditLog1.logType = MPAuditLogType.SET_TILL_DRAWER.rawValue

                    saveCashDrawerOpenLog(auditLog1)
                }
            }

            // Called with true after either branch once the save calls have been made. Their
            // outcome is not checked here.
            completion(true)
        }
    }
    //endregion Private Methods

    fun onCashDrawerClicked(
        btn: AppCompatTextView?,
        logType: String = MPAuditLogType.OPEN_DRAWER.rawValue
    ) {
        // The button is disabled during the call and re-enabled 100 ms later. The printer path of
        // initializeCashDrawer keeps running on its own coroutine, so re-enabling does not wait
        // for the drawer.
        btn?.isEnabled = false
        btn?.isClickable = false
        initializeCashDrawer()

        // A log is saved on every click with the given logType (OPEN_DRAWER by default), whether
        // or not a device was actually reached.
        val auditLog = MPCashDrawerManager.getCashDrawerAuditLog()
        auditLog.logType = logType

        MPCashDrawerManager.saveCashDrawerOpenLog(auditDoc = auditLog)

        if (btn != null) {
            // Posting to the main looper keeps the view changes on the UI thread.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    btn.isEnabled = true
                    btn.isClickable = true
                }, 100
            )
        }
    }

    fun isCashDrawerEnabledOnCard(): Boolean {
        // True only when the configuration value is exactly 1. A missing key falls back to 0,
        // giving false.
        return MPConfigurationManager.getConfigurationIntValueForKey("enableDrawerOnCC", 0) == 1
    }

    private fun isCashDrawerSetup(): Boolean {
        // True when any printer has enableDrawer set to 1. An empty printer list gives false.
        val hasCashDrawer =
            MPPrinterManager.aryPrinters.any { peripheral ->
                (peripheral.enableDrawer == 1)
            }

        return hasCashDrawer
    }

    fun showCashDrawerIcon(): Boolean {
        // Requires a drawer-enabled printer and an employee setting for hiding the icon that is
        // not 1.
        return if (isCashDrawerSetup() && MPEmployeeManager.getIntValueForKey("hideCashDrawerIconOnScreen") != 1) {
            true
        } else {
            false
        }
    }

    /**
     * Sums credit-card tip additions whose tip was not refunded. Unlike getTotalCashAmountFor,
     * there is no per-transaction date or isForSettle check. For example, tips of 3.0 and 2.0
     * where the second has a TIPREFUND child give 3.0.
     */
    fun getTotalCCDeductionAmountForCashDrawer(
        location: String,
        drawerID: String,
        startDate: Double
    ): Double {
        // The parameters as the safe deposit screen names them.
        val locationID = location
        val cashDrawerID = drawerID
        val drawerStart = startDate
        val totalAmount: Double
        var computedAmount = 0.0

        val allPaymentsOfRegister: ArrayList<CBPayment> = CouchbaseDBHelper.getAllCCTipPaymentForCashDrawerID(
            locationID = locationID,
            cashDrawerId = cashDrawerID,
            date = drawerStart
        )

        for (payment in allPaymentsOfRegister) {
            if (!payment.transactionList.isNullOrEmpty()) {
                val aryTransactions = payment.transactionList!!

                /**
                 * Check for total CC Tip
                 */
                for (transaction in aryTransactions) {
                    if ((transaction.transactionType == MPTransactionType.TIPADD.rawValue) && (transaction.paymentType == MPOrderPayType.CREDIT_CARD.rawValue)) {

                        /**
                         * Not Including Tip Refund
                         */
                        if (!aryTransactions.any {
                                // A refund is matched only within the same payment's transaction
                                // list, by parentTransactionID equal to the tip's transactionID.
                                it.parentTransactionID == transaction.transactionID && it.transactionType == MPTransactionType.TIPREFUND.rawValue
                            }) {
                            computedAmount += transaction.paidAmount ?: 0.0
                        }
                    }
                }
            }
        }
        totalAmount = computedAmount
        return totalAmount
    }

    fun getLastCashTransactionForCashManagement(
        terminalID: String,
        locationID: String
    ): CBTransactionDetail? {
        // Returns whatever the helper finds for this terminal and location, or null when there is
        // none. The arguments are named, so their order differs from the parameter order without
        // effect.
        val transactionDetail: CBTransactionDetail? =
            CouchbaseDBHelper.getLastTransactionDetailFor(
                locationID = locationID,
                terminalID = terminalID
            )

        return transactionDetail
    }
}
