/*
 * Shows a settings dialog for one printer peripheral and turns switch, dropdown and multi-select
 * changes from its view into writes on the stored printer, terminal and location documents. The
 * dialog builds an MPPrinterDetailDialogView and passes itself in as the listener. The view then
 * calls back into onCheckedChanged, onDropDownSelect, onMultipleListSave and the top-bar handlers.
 * Most handlers follow the same path: read the printer fresh from the database, change a field,
 * write it with a partial update, copy the value into MPPrinterManager's cached printers and into
 * cbPeripheral, then hand cbPeripheral to the view and rebuild its list. The isUpdated flag
 * records whether a switch or dropdown changed, and on close it decides whether the caller's
 * listener is told.
 */
package com.torsabex.quanticpos.dialogs.printer.detail

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.MPTerminalType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM
import com.torsabex.quanticpos.model.datamodels.MPPrinterDetailCellDM
import com.torsabex.quanticpos.receipts.MPPrintableData

/**
 * Acts as the dialog and also as the MPPrinterListener and top-bar listener for its own content
 * view. cbPeripheral is a var because handlers replace it with a freshly loaded copy after saves,
 * and that same object is then handed to contentView.
 */
class MPPrinterDetailDialog(var cbPeripheral: CBPeripheral, private val ctx: Context, private val listener: MPPrinterListener) : MPBaseDialog(ctx), MPPrinterListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    /**
     * Created in onCreate with this dialog as both listeners, so the callbacks below, which come
     * from this view, can rely on it existing.
     */
    lateinit var contentView: MPPrinterDetailDialogView
    private lateinit var mainLayout: FrameLayout
    /**
     * Set by switch toggles and dropdown changes, but not by group creation, multi-select saves or
     * the demo print. It is read only in onCloseDialog.
     */
    private var isUpdated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The frame layout is the dialog's root, and setFrameOfView centres the content view
        // inside it.
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPPrinterDetailDialogView(cbPeripheral, ctx, this, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // Sizing runs after the view is added because it replaces the content view's layout params
        // and then asks the view to lay out its own children.
        setFrameOfView()
    }

    private fun setFrameOfView() {
        // Width is 75 percent of the frame's measured width, so 1200 px gives 900 px. Height uses
        // the shared dialog height ratio from MPUtility.
        val viewWidth = (mainLayout.measuredWidth * 0.75f).toInt()
        val viewHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, MPUtility.kDefaultExtraSmallPadding(), viewWidth, viewHeight)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        // Called after the new params are set, so the content view lays out its children against
        // the new size.
        contentView.setFrameOfActivityView()
    }

    /**
     * Asks for a group name. On submit the group is created through MPPrinterManager and the
     * printer is reloaded by peripheral ID, MAC and IP within the current location, so the view
     * rebuilds from the stored document that now holds the group.
     */
    override fun onAddGroupClick() {
        MPDialogManager.showEnterTextDialog(
            1,
            localizedString(R.string.submit),
            localizedString(R.string.enter_group_name),
            null,
            localizedString(R.string.add_group),
            object : CommonListeners {
                // The entered text is forwarded with no switch values.
                override fun onItemSelect(position: Int, text: String) = onConfirmWithText(text, null)
                fun onConfirmWithText(text: String, switchValue: Map<String, Any>?) {
                    MPPrinterManager.createNewGroupForPrinter(cbPeripheral, text)
                    cbPeripheral = CouchbaseDBHelper.getPrinterWithIPOrPID(cbPeripheral.peripheralID, cbPeripheral.macAddress, cbPeripheral.ipAddress, MPLocationManager.locationID)
                    contentView.cbPeripheral = cbPeripheral
                    contentView.setUpRecyclerView()
                }
            }
        )
    }

    /**
     * Dispatches on the row tag, and each branch persists one printer or terminal setting.
     * isUpdated is set before the when, so a tag that no branch handles still marks the dialog as
     * updated while changing nothing.
     */
    override fun onCheckedChanged(common: MPSwitchCommon, isChecked: Boolean, model: MPPrinterDetailCellDM) {
        isUpdated = true
        // Filled and logged only by the tag 1 branch.
        var args: HashMap<String, Any>
        when(model.tag){
            1 -> {
                args = hashMapOf()
                args["isChecked"] = isChecked
                args["receiptPeripheralID"] = model.printerID
                val peripheralID: String
                // Turning the switch on claims the receipt role for this printer on the current
                // terminal. The ID is kept even if the printer lookup below returns null, so the
                // terminal is still written with it.
                if (isChecked) {
                    peripheralID = model.printerID
                    val asPeripherals = CouchbaseDBHelper.getPrinterByID(model.printerID, MPLocationManager.locationID)
                    asPeripherals?.let {
                        MPPrinterManager.receiptPrinter = asPeripherals
                        model.value = "1"
                    }
                }
                else{
                    // An empty ID clears the terminal's receipt printer. The in-memory receipt
                    // printer is cleared only when it is this printer, so switching off another
                    // row does not drop the current one.
                    peripheralID = ""
                    MPPrinterManager.receiptPrinter?.let {
                        if(it.peripheralID == model.printerID){
                            MPPrinterManager.receiptPrinter = null
                            model.value = "0"
                        }
                    }
                }
                // Refreshes only this row from model.value, before the terminal write.
                contentView.clickDelegateToRefreshListObject(model)
                // The terminal is reloaded from the database rather than taken from the cached
                // terminalObject. After the change, the cache is replaced with the reloaded copy.
                MPTerminalManager.terminalObject?.let { tmp ->
                    val terminal = CouchbaseDBHelper.getTerminalForTerminalID(tmp.terminalID, tmp.locationID)
                    terminal?.receiptPeripheralID = peripheralID
                    terminal?.let {
                        MPTerminalManager.terminalObject = terminal
                        CouchbaseDBHelper.updateTerminalDocumentWithPartialData(terminal.terminalID, hashMapOf("receiptPeripheralID" to peripheralID))
                        val printer = CouchbaseDBHelper.getPrinterByID(model.printerID, MPLocationManager.locationID)
                        printer?.let {
                            // On enable, the printer's terminalID is pointed at this terminal. On
                            // disable it is cleared only when it still points here, so a printer
                            // claimed by another terminal keeps that link. The field is written
                            // back in either case.
                            if (peripheralID.isNotEmpty())  printer.terminalID = terminal.terminalID
                            else if (printer.terminalID == terminal.terminalID) printer.terminalID = ""
                            CouchbaseDBHelper.updatePeripheralWithPartialData(printer.peripheralID, hashMapOf("terminalID" to printer.terminalID))
                        }
                    }
                }


                // The audit entry carries the new switch state, the printer ID and this config
                // type.
                args["configType"] = "receiptPrinterToggle"
                MPDeviceLogManager.createAuditLogsForConfig(args)
            }
            // Tags 2, 5 and 6 each flip one 0/1 flag on the stored printer and put that reloaded
            // printer into MPPrinterManager.receiptPrinter. Nothing happens if the printer is not
            // found.
            2 -> {
                val printer = CouchbaseDBHelper.getPrinterByID(model.printerID, MPLocationManager.locationID)
                printer?.let {
                    printer.printOtherPrinter = if(isChecked) 1 else 0
                    CouchbaseDBHelper.updatePeripheralWithPartialData(printer.peripheralID, hashMapOf("printOtherPrinter" to printer.printOtherPrinter))
                    MPPrinterManager.receiptPrinter = printer
                }
            }
            5 -> {
                val printer = CouchbaseDBHelper.getPrinterByID(model.printerID, MPLocationManager.locationID)
                printer?.let {
                    printer.enableTicketPricing = if(isChecked) 1 else 0
                    CouchbaseDBHelper.updatePeripheralWithPartialData(printer.peripheralID, hashMapOf("enableTicketPricing" to printer.enableTicketPricing))
                    MPPrinterManager.receiptPrinter = printer
                }
            }
            6 -> {
                val printer = CouchbaseDBHelper.getPrinterByID(model.printerID, MPLocationManager.locationID)
                printer?.let {
                    printer.enableVoidReceipt = if(isChecked) 1 else 0
                    CouchbaseDBHelper.updatePeripheralWithPartialData(printer.peripheralID, hashMapOf("enableVoidReceipt" to printer.enableVoidReceipt))
                    MPPrinterManager.receiptPrinter = printer
                }
            }
            // Same flow as tag 1, but for the online receipt printer and the terminal's
            // onlinePeripheralID, and with no audit log. Here model.value becomes 1 even when the
            // printer lookup fails.
            8 -> {
                val peripheralID: String
                if (isChecked) {
                    peripheralID = model.printerID
                    CouchbaseDBHelper.getPrinterByID(model.printerID, MPLocationManager.locationID)?.let {
                        MPPrinterManager.onlineReceiptPrinter = it
                    }
                    model.value = "1"
                } else {
                    peripheralID = ""
                    MPPrinterManager.onlineReceiptPrinter?.let {
                        if (it.peripheralID == model.printerID){
                            MPPrinterManager.onlineReceiptPrinter = null
                            model.value = "0"
                        }
                    }
                }
                contentView.clickDelegateToRefreshListObject(model)
                MPTerminalManager.terminalObject?.let { tmp ->
                    val terminal = CouchbaseDBHelper.getTerminalForTerminalID(tmp.terminalID, tmp.locationID)
                    terminal?.onlinePeripheralID = peripheralID
                    terminal?.let {
                        MPTerminalManager.terminalObject = terminal
                        CouchbaseDBHelper.updateTerminalDocumentWithPartialData(terminal.terminalID, hashMapOf("onlinePeripheralID" to peripheralID))
                        val printer = CouchbaseDBHelper.getPrinterByID(model.printerID, MPLocationManager.locationID)
                        printer?.let {
                            if (peripheralID.isNotEmpty())  printer.terminalID = terminal.terminalID
                            else if(printer.terminalID == terminal.terminalID) printer.terminalID = ""
                            CouchbaseDBHelper.updatePeripheralWithPartialData(printer.peripheralID, hashMapOf("terminalID" to printer.terminalID))
                        }
                    }
                }
            }
            // Label printer role. Same flow as tag 1 using labelPeripheralID, plus a default
            // command type for one brand.
            9 -> {
                val peripheralID = if(isChecked){
                    val tmpPeripheralID = model.printerID
                    CouchbaseDBHelper.getPrinterByID(model.printerID, MPLocationManager.locationID)?.let { tmp ->
                        MPPrinterManager.labelPrinter = tmp
                        model.value = "1"
                        // A LYNTEK printer with a blank command type gets TSPL written to five
                        // places: the loaded copy, cbPeripheral, the cached entry in aryPrinters,
                        // the label printer just set, and the database. This keeps every copy in
                        // agreement.
                        if (tmp.brand.equals(MPPrinterType.LYNTEK.rawValue,true) && tmp.commandType.isNullOrBlank()){
                            tmp.commandType = "TSPL"
                            cbPeripheral.commandType = "TSPL"
                            MPPrinterManager.aryPrinters.firstOrNull { it.peripheralID == tmp.peripheralID }?.commandType = "TSPL"
                            MPPrinterManager.labelPrinter?.commandType = "TSPL"
                            CouchbaseDBHelper.updatePeripheralWithPartialData(tmp.peripheralID, hashMapOf("commandType" to "TSPL"))
                        }
                    }
                    tmpPeripheralID
                }else{
                    if (MPPrinterManager.labelPrinter != null && MPPrinterManager.labelPrinter?.peripheralID == model.printerID) {
                        MPPrinterManager.labelPrinter = null
                        model.value = "0"
                    }
                    ""
                }
                contentView.clickDelegateToRefreshListObject(model)
                // The whole list is rebuilt, not just this row, because cbPeripheral's command
                // type may have just changed.
                contentView.cbPeripheral = cbPeripheral
                contentView.setUpRecyclerView()

                MPTerminalManager.terminalObject?.let { it ->
                    val tmp = CouchbaseDBHelper.getTerminalForTerminalID(it.terminalID, it.locationID)
                    tmp?.let {
                        tmp.labelPeripheralID = peripheralID
                        MPTerminalManager.terminalObject = tmp
                        CouchbaseDBHelper.updateTerminalDocumentWithPartialData(tmp.terminalID, hashMapOf("labelPeripheralID" to tmp.labelPeripheralID))
                        val printer = CouchbaseDBHelper.getPrinterByID(model.printerID, MPLocationManager.locationID)
                        printer?.let {
                            if (peripheralID.isNotEmpty())  printer.terminalID = tmp.terminalID
                            else if (printer.terminalID == tmp.terminalID) printer.terminalID = ""
                            CouchbaseDBHelper.updatePeripheralWithPartialData(printer.peripheralID, hashMapOf("terminalID" to printer.terminalID))
                        }
                    }
                }
            }
            // Drawer enable flag. It is written to the stored printer and copied into cbPeripheral
            // only when the printer is found, but the list is rebuilt afterwards either way.
            11 -> {
                if (isChecked){
                    CouchbaseDBHelper.getPrinterByID(model.printerID, MPLocationManager.locationID)?.let {
                        it.enableDrawer = 1
                        CouchbaseDBHelper.updatePeripheralWithPartialData(it.peripheralID, hashMapOf("enableDrawer" to 1))
                        cbPeripheral.enableDrawer = 1
                        model.value = "1"
                        contentView.clickDelegateToRefreshListObject(model)
                    }
                }else{
                    CouchbaseDBHelper.getPrinterByID(model.printerID, MPLocationManager.locationID)?.let {
                        it.enableDrawer = 0
                        CouchbaseDBHelper.updatePeripheralWithPartialData(it.peripheralID, hashMapOf("enableDrawer" to 0))
                        model.value = "0"
                        cbPeripheral.enableDrawer = 0
                        contentView.clickDelegateToRefreshListObject(model)
                    }
                }
                contentView.cbPeripheral = cbPeripheral
                contentView.setUpRecyclerView()
            }
            // Cash drawer role for this terminal. The printer must already have its drawer enabled
            // through tag 11.
            12 -> {
                var drawerID = ""
                // The terminal is only updated when no confirmation dialog was shown
                var isAttachedElsewhere = false
                if (isChecked){
                    CouchbaseDBHelper.getPrinterByID(model.printerID, MPLocationManager.locationID)?.let { tmp ->
                        if (tmp.enableDrawer != 1) {
                            // Turns the switch back off and resets the model, so the row shows off
                            // and nothing is written.
                            QMessage.showToast(localizedString(R.string.drawer_is_not_setup_for_this_printer))
                            model.value = "0"
                            common.setValueForSwitch(false)
                            // Returning here skips the terminal update and the list refresh, and
                            // the model and the switch are reset to off.
                            return
                        }
                        // First use of the drawer: a new UUID becomes the drawer ID and is stored
                        // on the printer, the row model, cbPeripheral and the database.
                        if (tmp.cashDrawerID.isNullOrEmpty()) {
                            val random = MPUtility.getUniqueUuid()
                            drawerID = random
                            tmp.cashDrawerID = random
                            model.cashDrawerID = random
                            model.value = "1"
                            cbPeripheral.cashDrawerID = random
                            CouchbaseDBHelper.updatePeripheralWithPartialData(tmp.peripheralID, hashMapOf("cashDrawerID" to random))
                            contentView.clickDelegateToRefreshListObject(model)
                            MPPrinterManager.cashDrawerPrinter = tmp
                        } else {
                            drawerID = tmp.cashDrawerID ?: ""
                            // The drawer counts as attached elsewhere when any other terminal in
                            // terminalList already holds this drawer ID. A null terminalList gives
                            // false.
                            isAttachedElsewhere = MPTerminalManager.terminalList?.any { it.terminalID != MPTerminalManager.terminalObject?.terminalID && it.cashDrawerID == drawerID } == true
                            if (isAttachedElsewhere) {
                                // Asks whether to take the drawer over, and the terminal write
                                // below is skipped.
                                doCodeToEnableCashDrawer(tmp, model)
                            } else {
                                model.cashDrawerID = drawerID
                                model.value = "1"
                                MPPrinterManager.cashDrawerPrinter = tmp
                            }
                        }
                    }
                }else{
                    // Turning off leaves drawerID empty, so the terminal's cashDrawerID is cleared
                    // below even when the current cash drawer printer is a different one.
                    MPPrinterManager.cashDrawerPrinter?.let {
                        if (it.peripheralID == model.printerID) {
                            MPPrinterManager.cashDrawerPrinter = null
                            model.value = "0"
                        }
                    }
                }
                // Also reached when the printer lookup returned null. In that case drawerID is
                // still empty and the terminal's drawer is cleared.
                if (!isAttachedElsewhere && MPTerminalManager.terminalObject != null) {
                    val terminalID = MPTerminalManager.terminalObject?.terminalID ?: ""
                    val locationID = MPTerminalManager.terminalObject?.locationID ?: ""
                    CouchbaseDBHelper.getTerminalForTerminalID(terminalID, locationID)?.let {
                        it.cashDrawerID = drawerID
                        MPTerminalManager.terminalObject = it
                        CouchbaseDBHelper.updateTerminalDocumentWithPartialData(it.terminalID, hashMapOf("cashDrawerID" to (it.cashDrawerID)))
                        contentView.clickDelegateToRefreshListObject(model)
                    }
                }
                contentView.cbPeripheral = cbPeripheral
                contentView.setUpRecyclerView()
            }
            // Item sent-time flag. It is written by printer ID without reading the printer first,
            // and is copied only into the cached entry in aryPrinters.
            16 -> {
                val intVal = if (isChecked){
                    model.value = "1"
                    1
                } else {
                    model.value = "0"
                    0
                }
                CouchbaseDBHelper.updatePeripheralWithPartialData(model.printerID, hashMapOf("showItemSentTime" to intVal))
                MPPrinterManager.aryPrinters.firstOrNull { it.peripheralID == model.printerID }?.let { it.showItemSentTime = intVal }
            }
            // Second cash drawer: same flow as tag 12 using enableSecondDrawer and
            // secondCashDrawerID. The ID goes into the terminal's single cashDrawerID field, the
            // same field that tag 12 writes.
            18 -> {
                var secondCashDrawerID = ""
                // The terminal is only updated when no confirmation dialog was shown
                var isAttachedElsewhere = false
                if (isChecked){
                    val tmp = CouchbaseDBHelper.getPrinterByID(model.printerID, MPLocationManager.locationID)
                    if (tmp != null) {
                        if (tmp.enableSecondDrawer != 1) {
                            QMessage.showToast(localizedString(R.string.drawer_is_not_setup_for_this_printer))
                            common.setValueForSwitch(false)
                            return
                        }
                        // A missing second drawer ID is generated as in tag 12, and is also copied
                        // into the cached printer in aryPrinters.
                        if (tmp.secondCashDrawerID.isNullOrEmpty()) {
                            val random = MPUtility.getUniqueUuid()
                            secondCashDrawerID = random
                            tmp.secondCashDrawerID = random
                            model.cashDrawerID = random
                            model.value = "1"
                            CouchbaseDBHelper.updatePeripheralWithPartialData(tmp.peripheralID, hashMapOf("secondCashDrawerID" to random))
                            cbPeripheral.secondCashDrawerID = random
                            MPPrinterManager.aryPrinters.firstOrNull { it.peripheralID == model.printerID }?.let { it.secondCashDrawerID = random }
                            MPPrinterManager.cashDrawerPrinter = tmp
                        } else {
                            secondCashDrawerID = tmp.secondCashDrawerID ?: ""
                            // As in tag 12, this compares other terminals' cashDrawerID with the
                            // second drawer's ID.
                            isAttachedElsewhere = MPTerminalManager.terminalList?.any { it.terminalID != MPTerminalManager.terminalObject?.terminalID && it.cashDrawerID == secondCashDrawerID } == true
                            if(isAttachedElsewhere) {
                                doCodeToEnableSecondaryCashDrawer(common, tmp, model)
                            }else {
                                model.cashDrawerID = secondCashDrawerID
                                model.value = "1"
                                MPPrinterManager.cashDrawerPrinter = tmp
                            }
                        }
                    }
                } else {
                    if (MPPrinterManager.cashDrawerPrinter?.peripheralID == model.printerID) {
                        MPPrinterManager.cashDrawerPrinter = null
                        model.value = "0"
                    }
                }

                // Turning off, or a missing printer, leaves the ID empty, so an empty ID is
                // written to the terminal.
                if (!isAttachedElsewhere) {
                    MPTerminalManager.terminalObject?.let {
                        val tmp = CouchbaseDBHelper.getTerminalForTerminalID(it.terminalID, it.locationID)
                        tmp?.cashDrawerID = secondCashDrawerID
                        tmp?.let {
                            MPTerminalManager.terminalObject = tmp
                            CouchbaseDBHelper.updateTerminalDocumentWithPartialData(tmp.terminalID, hashMapOf("cashDrawerID" to (tmp.cashDrawerID)))
                        }
                    }
                }

                contentView.cbPeripheral = cbPeripheral
                contentView.setUpRecyclerView()
            }
            // Enables or disables the second drawer on the printer, which tag 18 requires before
            // it will attach that drawer.
            20 -> {
                if (isChecked){
                    CouchbaseDBHelper.getPrinterByID(model.printerID, MPLocationManager.locationID)?.let {
                        it.enableSecondDrawer = 1
                        CouchbaseDBHelper.updatePeripheralWithPartialData(model.printerID, hashMapOf("enableSecondDrawer" to 1))
                        model.value = "1"
                        cbPeripheral.enableSecondDrawer = 1
                        MPPrinterManager.aryPrinters.firstOrNull{it.peripheralID == model.printerID}?.enableSecondDrawer = 1
                        contentView.clickDelegateToRefreshListObject(model)
                    }
                }else{
                    CouchbaseDBHelper.getPrinterByID(model.printerID, MPLocationManager.locationID)?.let {
                        it.enableSecondDrawer = 0
                        CouchbaseDBHelper.updatePeripheralWithPartialData(model.printerID, hashMapOf("enableSecondDrawer" to 0))
                        model.value = "0"
                        cbPeripheral.enableSecondDrawer = 0
                        MPPrinterManager.aryPrinters.firstOrNull{it.peripheralID == model.printerID}?.enableSecondDrawer = 0
                        contentView.clickDelegateToRefreshListObject(model)
                    }
                }
                contentView.cbPeripheral = cbPeripheral
                contentView.setUpRecyclerView()
            }
            // Auto reroute. Turning it off also resets isRerouteActive to 0, while turning it on
            // leaves isRerouteActive as it was. Both values go to the database, to the cached
            // printer and, when this is the receipt printer, to MPPrinterManager.receiptPrinter.
            22 -> {
                cbPeripheral.autoReroute = if(isChecked) 1 else 0
                if(!isChecked) cbPeripheral.isRerouteActive = 0
                model.value = if(isChecked) "1" else "0"
                CouchbaseDBHelper.updatePeripheralWithPartialData(model.printerID, hashMapOf(
                    "autoReroute" to if(isChecked) 1 else 0,
                    "isRerouteActive" to cbPeripheral.isRerouteActive
                ))
                MPPrinterManager.aryPrinters.firstOrNull{it.peripheralID == model.printerID}?.let {
                    it.autoReroute = if(isChecked) 1 else 0
                    if(!isChecked) it.isRerouteActive = 0
                }
                if(MPPrinterManager.receiptPrinter?.peripheralID == model.printerID){
                    MPPrinterManager.receiptPrinter?.autoReroute = if(isChecked) 1 else 0
                    if(!isChecked) MPPrinterManager.receiptPrinter?.isRerouteActive = 0
                }
            }
        }
    }

    /**
     * Shown when the second drawer's ID is already on another terminal. Yes keeps the existing ID
     * on the row, cbPeripheral and the stored printer, and makes the reloaded printer the cash
     * drawer printer. No turns the switch back off. The terminal document is not touched on either
     * answer.
     */
    private fun doCodeToEnableSecondaryCashDrawer(common: MPSwitchCommon, printer: CBPeripheral, obj: MPPrinterDetailCellDM){
        MPDialogManager.showSmallConfirmationDialog(
            localizedString(R.string.yes), localizedString(R.string.no), localizedString(R.string.drawer_already_attached),
            localizedString(R.string.cash_drawer), object: CommonListeners {
                override fun onPositive() = onDialogButtonClick(true)
                override fun onNegative() = onDialogButtonClick(false)
                fun onDialogButtonClick(isLeftButton: Boolean) {
                    if (isLeftButton){
                        obj.cashDrawerID = printer.secondCashDrawerID
                        obj.value = "1"
                        CouchbaseDBHelper.getPrinterByID(printer.peripheralID, MPLocationManager.locationID)?.let {
                            cbPeripheral.secondCashDrawerID = printer.secondCashDrawerID
                            CouchbaseDBHelper.updatePeripheralWithPartialData(it.peripheralID, hashMapOf("secondCashDrawerID" to printer.secondCashDrawerID))
                            contentView.clickDelegateToRefreshListObject(obj)
                            MPPrinterManager.cashDrawerPrinter = it
                        }
                    }else{
                        common.setValueForSwitch(false)
                    }
                }
            }
        )
    }

    /**
     * Same confirmation for the main drawer. Yes behaves like the second-drawer version but with
     * cashDrawerID, and No leaves both the switch and the model as they are.
     */
    private fun doCodeToEnableCashDrawer(printer: CBPeripheral, model: MPPrinterDetailCellDM){
        MPDialogManager.showSmallConfirmationDialog(
            localizedString(R.string.yes), localizedString(R.string.no), localizedString(R.string.drawer_already_attached),
            localizedString(R.string.cash_drawer), object: CommonListeners {
                override fun onPositive() = onDialogButtonClick(true)
                override fun onNegative() = onDialogButtonClick(false)
                fun onDialogButtonClick(isLeftButton: Boolean) {
                    if (isLeftButton){
                        model.cashDrawerID = printer.cashDrawerID
                        model.value = "1"
                        CouchbaseDBHelper.getPrinterByID(printer.peripheralID, MPLocationManager.locationID)?.let {
                            cbPeripheral.cashDrawerID = printer.cashDrawerID
                            CouchbaseDBHelper.updatePeripheralWithPartialData(it.peripheralID, hashMapOf("cashDrawerID" to printer.cashDrawerID))
                            contentView.clickDelegateToRefreshListObject(model)
                            MPPrinterManager.cashDrawerPrinter = it
                        }
                    }
                }
            }
        )
    }

    /**
     * Routes a multi-select save by the superIdentifier of its first item, so all items are
     * expected to share one. An empty list throws NoSuchElementException, and an unknown
     * identifier is ignored.
     */
    override fun onMultipleListSave(aryModel: ArrayList<MPMultiSelectDM>) {
        when(aryModel.first().superIdentifier){
            "3" -> saveTerminalIDForThisPrinter(aryModel)
            "4" -> saveServiceAreaForThisPrinter(aryModel)
            "7" -> saveScaleTerminalIDForThisPrinter(aryModel)
            "14" -> saveLabelPrinterTerminalWise(aryModel)
        }
    }

    /**
     * Assigns the printer to terminals. Only non-web terminal IDs are removed before the selected
     * ones are added, so web and web POS IDs already in terminalIDList survive. For example, [W1,
     * T1, T2] with W1 a web terminal and T2 selected becomes [W1, T2].
     */
    private fun saveTerminalIDForThisPrinter(aryModels: ArrayList<MPMultiSelectDM>){
        // This fresh database copy shadows the property, and the property is replaced with it
        // after the save.
        val cbPeripheral = CouchbaseDBHelper.getPrinterByID(cbPeripheral.peripheralID, cbPeripheral.locationID)
        cbPeripheral?.let {
            // If getAllTerminalList returns null, nothing is changed or saved.
            MPTerminalManager.getAllTerminalList()?.filter { it.terminalType != MPTerminalType.WEB_POS.rawValue && it.terminalType != MPTerminalType.WEB.rawValue }?.map { it.terminalID }?.let { terminalList ->
                cbPeripheral.terminalIDList.removeAll { terminalList.contains(it) }
                for (aModel in aryModels) {
                    if (aModel.isSelected) {
                        cbPeripheral.terminalIDList.add(aModel.identifier)
                    }
                }

                CouchbaseDBHelper.updatePeripheralDocument(cbPeripheral)
                this@MPPrinterDetailDialog.cbPeripheral = cbPeripheral
                contentView.cbPeripheral = cbPeripheral
                contentView.setUpRecyclerView()
            }
        }
    }

    /**
     * Replaces the scale terminal list outright with the selected identifiers. A null list is
     * created first so that the adds below take effect.
     */
    private fun saveScaleTerminalIDForThisPrinter(aryModels: ArrayList<MPMultiSelectDM>){
        val cbPeripheral = CouchbaseDBHelper.getPrinterByID(cbPeripheral.peripheralID, cbPeripheral.locationID)
        cbPeripheral?.let {
            if (cbPeripheral.scaleTIDList == null) cbPeripheral.scaleTIDList = ArrayList<String>()
            cbPeripheral.scaleTIDList?.clear()
            for (aModel in aryModels) {
                if (aModel.isSelected) {
                    cbPeripheral.scaleTIDList?.add(aModel.identifier)
                }
            }

            CouchbaseDBHelper.updatePeripheralDocument(cbPeripheral)
            this@MPPrinterDetailDialog.cbPeripheral = cbPeripheral
            contentView.cbPeripheral = cbPeripheral
            contentView.setUpRecyclerView()
        }
    }

    /**
     * Replaces the service areas outright with the selected identifiers, then saves the whole
     * document.
     */
    private fun saveServiceAreaForThisPrinter(aryModels: ArrayList<MPMultiSelectDM>){
        val cbPeripheral = CouchbaseDBHelper.getPrinterByID(cbPeripheral.peripheralID, cbPeripheral.locationID)
        cbPeripheral?.let {
            cbPeripheral.serviceAreaIDList.clear()
            for (aModel in aryModels) {
                if (aModel.isSelected) {
                    cbPeripheral.serviceAreaIDList.add(aModel.identifier)
                }
            }

            CouchbaseDBHelper.updatePeripheralDocument(cbPeripheral)
            this@MPPrinterDetailDialog.cbPeripheral = cbPeripheral
            contentView.cbPeripheral = cbPeripheral
            contentView.setUpRecyclerView()
        }
    }

    /**
     * Makes this printer the item label printer per terminal. A location-wide label printer ID, if
     * set, is cleared first in the database and in the cached location object.
     */
    private fun saveLabelPrinterTerminalWise(aryModels: ArrayList<MPMultiSelectDM>){
        if (!MPLocationManager.getLocationObject()?.labelPrinterID.isNullOrEmpty()){
            CouchbaseDBHelper.updateLocationWithPartialData(MPLocationManager.locationID, hashMapOf("labelPrinterID" to ""))
            MPLocationManager.getLocationObject()?.labelPrinterID = ""
        }

        val labelPrinterID = cbPeripheral.peripheralID
        for (aModel in aryModels){
            // Only rows whose selection changed are written. Newly selected terminals get this
            // printer's ID, deselected ones get an empty ID, and unchanged rows keep whatever
            // label printer they had.
            if(aModel.isSelected != aModel.previousBooleanValue){
                val tmpPrinterID = if(aModel.isSelected) labelPrinterID else ""
                CouchbaseDBHelper.updateTerminalDocumentWithPartialData(aModel.identifier, hashMapOf("itemLabelPID" to tmpPrinterID))
                // Both cached terminal lists get the new value. When the changed terminal is the
                // current one, terminalObject is replaced with the cached entry.
                MPTerminalManager.getAllTerminalList()?.firstOrNull { it.terminalID == aModel.identifier }?.let {
                    it.itemLabelPID = tmpPrinterID
                    if(MPTerminalManager.getTerminalID() == it.terminalID) MPTerminalManager.terminalObject = it
                }
                MPTerminalManager.terminalList?.firstOrNull { it.terminalID == aModel.identifier }?.let { it.itemLabelPID = tmpPrinterID }
            }
        }

        contentView.setUpRecyclerView()
    }

    /**
     * Handles two kinds of dropdown: tag 21 picks the label command type, and any other tag picks
     * the reroute target.
     */
    override fun onDropDownSelect(position: Int, model: MPPrinterDetailCellDM) {
        if(model.tag == 21){
            // Position 0 only rebuilds the list so the view shows the stored value again. Position
            // 1 means TSPL, and any higher position means ZPL.
            if(position == 0) {
                contentView.setUpRecyclerView()
                return
            }
            val command = if(position==1) "TSPL" else "ZPL"
            cbPeripheral.commandType = command
            MPPrinterManager.aryPrinters.firstOrNull { cbPeripheral.peripheralID == it.peripheralID  }?.commandType = command
            if(MPPrinterManager.labelPrinter?.peripheralID == cbPeripheral.peripheralID) MPPrinterManager.labelPrinter?.commandType = command
            CouchbaseDBHelper.updatePeripheralWithPartialData(cbPeripheral.peripheralID, hashMapOf("commandType" to command))
            contentView.setUpRecyclerView()
            isUpdated = true
            return
        }

        // Position 0 removes rerouting: the target list becomes null and both reroute flags become
        // 0. This applies to cbPeripheral, to the cached printer, and to the receipt printer when
        // it is this one.
        if (position == 0){
            cbPeripheral.reroutePrinter = null
            cbPeripheral.autoReroute = 0
            cbPeripheral.isRerouteActive = 0
            MPPrinterManager.aryPrinters.firstOrNull { cbPeripheral.peripheralID == it.peripheralID }?.let { printer ->
                printer.reroutePrinter = cbPeripheral.reroutePrinter
                printer.autoReroute = 0
                printer.isRerouteActive = 0
                if(printer.peripheralID == MPPrinterManager.receiptPrinter?.peripheralID){
                    MPPrinterManager.receiptPrinter?.reroutePrinter = printer.reroutePrinter
                    MPPrinterManager.receiptPrinter?.autoReroute = 0
                    MPPrinterManager.receiptPrinter?.isRerouteActive = 0
                }
            }
        } else {
            // Positions after 0 are offset by one into aryPrinters, so position 3 picks
            // aryPrinters[2]. The target list always ends up holding exactly that one ID.
            val printer = MPPrinterManager.aryPrinters[position-1]
            if (cbPeripheral.reroutePrinter == null) cbPeripheral.reroutePrinter = ArrayList()
            cbPeripheral.reroutePrinter?.clear()
            cbPeripheral.reroutePrinter?.add(printer.peripheralID)

            MPPrinterManager.aryPrinters.firstOrNull { cbPeripheral.peripheralID == it.peripheralID }?.let { newPeripheral ->
                newPeripheral.reroutePrinter = cbPeripheral.reroutePrinter
                if(newPeripheral.peripheralID == MPPrinterManager.receiptPrinter?.peripheralID){
                    MPPrinterManager.receiptPrinter?.reroutePrinter = newPeripheral.reroutePrinter
                }
            }
        }

        // All three reroute fields are written together, so the stored document matches whichever
        // branch ran; after position 0 the map carries a null target list.
        CouchbaseDBHelper.updatePeripheralWithPartialData(cbPeripheral.peripheralID, hashMapOf(
            "reroutePrinter" to cbPeripheral.reroutePrinter,
            "autoReroute" to cbPeripheral.autoReroute,
            "isRerouteActive" to cbPeripheral.isRerouteActive
        ))

        contentView.setUpRecyclerView()
        isUpdated = true
    }

    /**
     * The top bar's save action prints a demo receipt on this printer, built from its name. It
     * neither saves nor sets isUpdated.
     */
    override fun onSaveClicked() {
        MPPrinterManager.doCodeToPrintDemoReceipt(ctx, cbPeripheral, MPPrintableData.getDemoPrint(cbPeripheral.peripheralName))
    }

    /**
     * The listener is told on close only when a switch or dropdown changed.
     */
    override fun onCloseDialog() {
        dismiss()
        if(isUpdated) listener.onPrinterUpdated()
    }


}
