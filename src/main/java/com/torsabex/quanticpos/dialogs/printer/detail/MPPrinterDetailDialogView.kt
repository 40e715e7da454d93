/*
 * Shows one printer peripheral's settings in a card dialog, with a printer icon in the left third
 * and a scrolling list of setting rows on the right. Construction only builds and styles the child
 * views. The owner then sets this card's layout params and calls setFrameOfActivityView, which
 * sizes the children and calls setUpRecyclerView. That method turns the peripheral and the current
 * terminal, location and configuration state into an ordered list of row models, and that list is
 * shared with the adapter. The view is also the adapter's MPPrinterListener: it handles IP edits
 * and popup rows itself and passes switch, drop-down and multi-select save events to the outer
 * listener, with each row's numeric tag telling the handlers which setting it is.
 */
package com.torsabex.quanticpos.dialogs.printer.detail

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.editsmalltext.MPEditSmallTextDialogView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPrinterDetailCellType
import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.MPTerminalType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM
import com.torsabex.quanticpos.model.datamodels.MPPrinterDetailCellDM
import com.torsabex.quanticpos.printer.MPFailedPrintManager
import com.torsabex.quanticpos.utils.MPTheme

/**
 * cbPeripheral is the source for every row. listeners receives forwarded row events and saved
 * multi-select results, and listenersTopBar is handed straight to the top bar for its buttons.
 */
class MPPrinterDetailDialogView(var cbPeripheral: CBPeripheral
                                , private val ctx: Context
                                , private val listeners: MPPrinterListener
                                , private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener) : CardView(ctx), MPPrinterListener {
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private val contentViewMain = MPBaseView(ctx)
    private val vwSeparater = MPBaseView(ctx)
    private val ivLeftIcon = AppCompatImageView(ctx)
    lateinit var rvList: RecyclerView
    /**
     * The adapter is given this same instance once. Rebuilds therefore clear and refill it in
     * place instead of replacing it, so the adapter keeps seeing the current rows. Handlers find
     * rows in it by contentID.
     */
    val list = ArrayList<MPPrinterDetailCellDM>()

    init {
        // Only the view tree and styling are set up here. Sizes and rows wait for
        // setFrameOfActivityView, because the card's layout params are not known yet at
        // construction.
        this.initializeAllView()
    }

    /**
     * Children are added in the order top bar, list, separator, icon, so the icon is drawn last,
     * above the others. The card then hosts contentViewMain and gets its white background and
     * corner radius before the children are styled.
     */
    private fun initializeAllView() {
        this.vwTopBar = MPCommonDialogTopBar(this.ctx, listenersTopBar)
        contentViewMain.addView(this.vwTopBar)

        this.rvList = RecyclerView(this.ctx)
        contentViewMain.addView(this.rvList)

        contentViewMain.addView(this.vwSeparater)

        contentViewMain.addView(this.ivLeftIcon)

        this.addView(this.contentViewMain)

        this.setCardBackgroundColor(MPTheme.whiteColor)
        this.radius = MPUtility.dialogCornerRadius
        this.designActivityView()
    }

    private fun designActivityView() {
        // view separator
        this.vwSeparater.setBackgroundColor(MPTheme.borderGrayColor)

        // Top bar
        this.vwTopBar.setTitleWithRightIconBtnForHeader(formatName(cbPeripheral.peripheralName), localizedString(R.string.demo_print),
            localizedString(R.string.icon_printer))

        this.ivLeftIcon.setImageResource(R.drawable.printer)

        this.rvList.setBackgroundColor(MPTheme.colorLightBGBlue)
        // A LinearLayoutManager lays the rows out as a single vertical column.
        this.rvList.layoutManager = LinearLayoutManager(ctx)

        this.isFocusable = true
        this.isFocusableInTouchMode = true
    }
    /**
     * Requires this card's layoutParams to be set first, because the width and height are read
     * from it. Every child frame is derived from those two numbers and the top bar's required
     * height. The call ends by building the rows, so the list stays empty until this method runs.
     */
    fun setFrameOfActivityView() {
        val vwWidth = this.layoutParams.width
        val vwHeight = this.layoutParams.height

        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, vwWidth, vwHeight)
        this.vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, vwWidth, vwTopBar.requiredHeight)
        this.vwTopBar.setFrameOfView()

        // The left column takes 32% of the width, truncated to an int. For a width of 1000, the
        // split is at x=320 and the right list gets 680.
        val xPosRightView = (vwWidth * 0.32).toInt()
        val rightWidth = vwWidth - xPosRightView
        // A vertical rule of the default border width sits at the split, running from the bottom
        // of the top bar to the bottom of the card.
        this.vwSeparater.layoutParams = MPUtility.getConstraintLayoutParam(xPosRightView, vwTopBar.requiredHeight, MPUtility.kDefaultBorderWidth(), vwHeight - vwTopBar.requiredHeight)

        val ivSize = customSizeDimens(R.dimen._100sdp).toInt()
        // The icon's origin comes from centerOrigin, measured against the left column's width and
        // the height left below the top bar.
        val ivXPos = MPUtility.centerOrigin(xPosRightView, ivSize)
        val ivYPos = MPUtility.centerOrigin(vwHeight - vwTopBar.requiredHeight, ivSize)
        this.ivLeftIcon.layoutParams = MPUtility.getConstraintLayoutParam(ivXPos, ivYPos, ivSize, ivSize)

        // The list fills everything right of the split and below the top bar, starting at the same
        // x as the separator.
        this.rvList.layoutParams = MPUtility.getConstraintLayoutParam(xPosRightView, vwTopBar.requiredHeight, rightWidth, vwHeight - vwTopBar.requiredHeight)
        setUpRecyclerView()
    }

    /**
     * Rebuilds the rows from cbPeripheral and the terminal, location and configuration managers.
     * Brand, model, IP and has-cash-drawer always come first. The other rows are all built first
     * but appended only at the end, some of them under conditions, so the order of the list.add
     * calls sets the order on screen. Calling this again reflects any changes made to cbPeripheral
     * or the managers since the last build.
     */
    fun setUpRecyclerView() {
        // Creating list to display on table view screen
        this.list.clear()
        var vwModel: MPPrinterDetailCellDM

        // brand
        vwModel = MPPrinterDetailCellDM()
        vwModel.contentType = MPPrinterDetailCellType.Text
        vwModel.heading = localizedString(R.string.brand)
        vwModel.value = cbPeripheral.brand
        vwModel.printerID = cbPeripheral.peripheralID
        vwModel.contentID = MPUtility.uniqueUuid
        list.add(vwModel)

        // Model
        vwModel = MPPrinterDetailCellDM()
        vwModel.contentType = MPPrinterDetailCellType.Text
        vwModel.heading = localizedString(R.string.model)
        vwModel.value = cbPeripheral.model
        vwModel.printerID = cbPeripheral.peripheralID
        vwModel.contentID = MPUtility.uniqueUuid
        list.add(vwModel)

        // IP Address
        vwModel = MPPrinterDetailCellDM()
        vwModel.contentType = MPPrinterDetailCellType.Text
        vwModel.heading = localizedString(R.string.ip_address)
        vwModel.value = cbPeripheral.ip + cbPeripheral.ipPostFixed
        vwModel.printerID = cbPeripheral.peripheralID
        // Tag 13 marks the IP row, and onEditTextClicked writes the edited value to the database
        // only for this tag. The row shows ip followed directly by ipPostFixed.
        vwModel.tag = 13
        vwModel.contentID = MPUtility.uniqueUuid
        list.add(vwModel)

        val vwHasCashDrawer = MPPrinterDetailCellDM()
        vwHasCashDrawer.contentType = MPPrinterDetailCellType.TypeSwitch
        vwHasCashDrawer.heading = localizedString(R.string.has_cash_drawer)
        vwHasCashDrawer.printerID = cbPeripheral.peripheralID
        vwHasCashDrawer.tag = 11
        vwHasCashDrawer.contentID = MPUtility.uniqueUuid
        list.add(vwHasCashDrawer)

        // Built here but appended later, and only when enableDrawer is 1.
        val vwDrawerName = MPPrinterDetailCellDM()
        vwDrawerName.contentType = MPPrinterDetailCellType.Text
        vwDrawerName.heading = localizedString(R.string.drawer_name)
        vwDrawerName.printerID = cbPeripheral.peripheralID
        vwDrawerName.tag = 10
        vwDrawerName.contentID = MPUtility.uniqueUuid

        // Receipt printer
        val vwReceiptPrinter = MPPrinterDetailCellDM()
        vwReceiptPrinter.contentType = MPPrinterDetailCellType.TypeSwitch
        vwReceiptPrinter.heading = localizedString(R.string.receipt_printing)
        vwReceiptPrinter.printerID = cbPeripheral.peripheralID
        // Its value is set only when the terminal's receipt peripheral is this printer; otherwise
        // the model keeps its default value.
        vwReceiptPrinter.tag = 1
        vwReceiptPrinter.contentID = MPUtility.uniqueUuid

        // Enable Drawer
        val vwReceiptAttached = MPPrinterDetailCellDM()
        vwReceiptAttached.contentType = MPPrinterDetailCellType.TypeSwitch
        vwReceiptAttached.heading = localizedString(R.string.enable_drawer)
        vwReceiptAttached.printerID = cbPeripheral.peripheralID
        // This row carries the peripheral's cashDrawerID; its on/off value is decided below by
        // comparing it with the terminal's drawer.
        vwReceiptAttached.cashDrawerID = cbPeripheral.cashDrawerID
        vwReceiptAttached.tag = 12
        vwReceiptAttached.contentID = MPUtility.uniqueUuid

        // Enable second Drawer
        val vwSecondCashDrawer = MPPrinterDetailCellDM().also {
            it.heading = localizedString(R.string.enable_secondary_drawer)
            it.contentType = MPPrinterDetailCellType.TypeSwitch
            it.tag = 18
            it.printerID = cbPeripheral.peripheralID
            it.cashDrawerID = cbPeripheral.secondCashDrawerID
            it.contentID = MPUtility.uniqueUuid
        }
        val vwSecondDrawerName = MPPrinterDetailCellDM().also {
            it.heading = localizedString(R.string.secondary_drawer_name)
            it.contentType = MPPrinterDetailCellType.Text
            it.tag = 19
            it.printerID = cbPeripheral.peripheralID
            it.contentID = MPUtility.uniqueUuid
        }

        // Second cash drawer
        val vwHasSecondCashDrawer = MPPrinterDetailCellDM().also {
            it.heading = localizedString(R.string.has_second_cash_drawer)
            it.contentType = MPPrinterDetailCellType.TypeSwitch
            it.tag = 20
            it.printerID = cbPeripheral.peripheralID
            it.contentID = MPUtility.uniqueUuid
        }

        // Appended only when the peripheral type lowercases to "label". Its value also gates the
        // command-type drop-down further down.
        val vwHasLabelPrinter = MPPrinterDetailCellDM().also {
            it.contentType = MPPrinterDetailCellType.TypeSwitch
            it.heading = localizedString(R.string.label_with_upc)
            it.printerID = cbPeripheral.peripheralID
            it.tag = 9
            it.contentID = MPUtility.uniqueUuid
        }

        // get designated printers from terminal
        val recieptPid: String
        val labelPid: String
        // The terminal is read once here for the receipt and label ids. Later steps read
        // MPTerminalManager.terminalObject again through null-safe calls.
        val terminal = MPTerminalManager.terminalObject
        if (terminal != null) {
            recieptPid = terminal.receiptPeripheralID
            labelPid = terminal.labelPeripheralID
        } else {
            recieptPid = ""
            labelPid = ""
        }

        if (recieptPid == cbPeripheral.peripheralID) {
            vwReceiptPrinter.value = "1"
        }

        if (labelPid == cbPeripheral.peripheralID) {
            vwHasLabelPrinter.value = "1"
        }

        vwDrawerName.value = cbPeripheral.drawerName
        // Any enableDrawer value other than 1 shows the switch as "0".
        if (cbPeripheral.enableDrawer == 1) {
            vwHasCashDrawer.value = "1"
        } else {
            vwHasCashDrawer.value = "0"
        }

        // The stored secondary drawer name, or "" when it is null, is filled in both branches, so
        // the name row always shows whatever is stored whenever it is listed.
        if (cbPeripheral.enableSecondDrawer != null && cbPeripheral.enableSecondDrawer == 1) {
            vwHasSecondCashDrawer.value = "1"
            vwSecondDrawerName.value = cbPeripheral.secondDrawerName ?: ""
        } else {
            vwHasSecondCashDrawer.value = "0"
            vwSecondDrawerName.value = cbPeripheral.secondDrawerName ?: ""
        }

        // The second drawer switch is on only when the peripheral has a secondCashDrawerID and the
        // terminal's cashDrawerID equals it. With no terminal, the comparison is against null and
        // the result is "0".
        if (!cbPeripheral.secondCashDrawerID.isNullOrEmpty()) {
            if (MPTerminalManager.terminalObject?.cashDrawerID == cbPeripheral.secondCashDrawerID) {
                vwSecondCashDrawer.value = "1"
            } else {
                vwSecondCashDrawer.value = "0"
            }
        } else {
            vwSecondCashDrawer.value = "0"
        }

        // The enable-drawer switch is on only when the terminal has a cashDrawerID, the peripheral
        // has one too, and the two are equal. All other cases give "0".
        if (MPTerminalManager.terminalObject?.cashDrawerID.isNullOrEmpty()) {
            vwReceiptAttached.value = "0"
        } else {
            if (!cbPeripheral.cashDrawerID.isNullOrEmpty()) {
                if (MPTerminalManager.terminalObject?.cashDrawerID == cbPeripheral.cashDrawerID) {
                    vwReceiptAttached.value = "1"
                } else {
                    vwReceiptAttached.value = "0"
                }
            } else {
                vwReceiptAttached.value = "0"
            }
        }

        // print order to this printer
        val printOtherOrderToThis = MPPrinterDetailCellDM()
        printOtherOrderToThis.contentType = MPPrinterDetailCellType.TypeSwitch
        printOtherOrderToThis.heading = localizedString(R.string.print_unassigned_items)
        printOtherOrderToThis.printerID = cbPeripheral.peripheralID
        printOtherOrderToThis.tag = 2
        // The text comes straight from printOtherPrinter's toString, unlike the other switches,
        // which map a stored 1 to "1" and anything else to "0".
        printOtherOrderToThis.value = cbPeripheral.printOtherPrinter.toString()
        printOtherOrderToThis.contentID = MPUtility.uniqueUuid

        // assign terminal
        val vwAssignTerminal = MPPrinterDetailCellDM()
        vwAssignTerminal.contentType = MPPrinterDetailCellType.PopUpList
        vwAssignTerminal.heading = localizedString(R.string.assign_terminal)
        vwAssignTerminal.printerID = cbPeripheral.peripheralID
        vwAssignTerminal.tag = 3
        // Popup rows always show the localized "Select" text; selectedCount carries how many items
        // are assigned, here the size of terminalIDList.
        vwAssignTerminal.value = localizedString(R.string.select)
        vwAssignTerminal.selectedCount = cbPeripheral.terminalIDList.count()
        vwAssignTerminal.contentID = MPUtility.uniqueUuid

        // assign service area
        val vwAssignServiceArea = MPPrinterDetailCellDM()
        vwAssignServiceArea.contentType = MPPrinterDetailCellType.PopUpList
        vwAssignServiceArea.heading = localizedString(R.string.assign_service_area)
        vwAssignServiceArea.printerID = cbPeripheral.peripheralID
        vwAssignServiceArea.tag = 4
        vwAssignServiceArea.value = localizedString(R.string.select)
        vwAssignServiceArea.selectedCount = cbPeripheral.serviceAreaIDList.count()
        vwAssignServiceArea.contentID = MPUtility.uniqueUuid

        // show item pricing
        val vwShowItemPrice = MPPrinterDetailCellDM()
        vwShowItemPrice.contentType = MPPrinterDetailCellType.TypeSwitch
        vwShowItemPrice.heading = localizedString(R.string.show_item_price)
        vwShowItemPrice.printerID = cbPeripheral.peripheralID
        vwShowItemPrice.tag = 5
        vwShowItemPrice.value = if (cbPeripheral.enableTicketPricing == 1) "1" else "0"
        vwShowItemPrice.contentID = MPUtility.uniqueUuid

        // enable void receipt print
        val vwVoidReceiptPrint = MPPrinterDetailCellDM()
        vwVoidReceiptPrint.contentType = MPPrinterDetailCellType.TypeSwitch
        vwVoidReceiptPrint.heading = localizedString(R.string.void_receipt_print)
        vwVoidReceiptPrint.printerID = cbPeripheral.peripheralID
        vwVoidReceiptPrint.tag = 6
        vwVoidReceiptPrint.value = if (cbPeripheral.enableVoidReceipt == 1) "1" else "0"
        vwVoidReceiptPrint.contentID = MPUtility.uniqueUuid

        // assign scale
        val vwAssignScale = MPPrinterDetailCellDM()
        vwAssignScale.contentType = MPPrinterDetailCellType.PopUpList
        vwAssignScale.heading = localizedString(R.string.assign_terminal_for_scale)
        vwAssignScale.printerID = cbPeripheral.peripheralID
        vwAssignScale.tag = 7
        vwAssignScale.value = localizedString(R.string.select)
        // A null or empty scaleTIDList gives 0; otherwise the count is its size, so three terminal
        // ids give 3.
        vwAssignScale.selectedCount = cbPeripheral.scaleTIDList.isNullOrEmpty().let { if (it) 0 else cbPeripheral.scaleTIDList?.size ?: 0 }
        vwAssignScale.contentID = MPUtility.uniqueUuid


        // online orders printer
        val vwOnLineOrdersPrinter = MPPrinterDetailCellDM()
        vwOnLineOrdersPrinter.contentType = MPPrinterDetailCellType.TypeSwitch
        vwOnLineOrdersPrinter.heading = localizedString(R.string.online_order_printing)
        vwOnLineOrdersPrinter.printerID = cbPeripheral.peripheralID
        vwOnLineOrdersPrinter.tag = 8
        vwOnLineOrdersPrinter.contentID = MPUtility.uniqueUuid
        // On only when the current terminal's onlinePeripheralID matches this printer.
        if ((MPTerminalManager.terminalObject?.onlinePeripheralID ?: "") == cbPeripheral.peripheralID) {
            vwOnLineOrdersPrinter.value = "1"
        }

        //-----label printer--//
        val vwTermianlForAssignLabelPrinier = MPPrinterDetailCellDM()
        vwTermianlForAssignLabelPrinier.contentType = MPPrinterDetailCellType.PopUpList
        vwTermianlForAssignLabelPrinier.heading = localizedString(R.string.label_printing)
        vwTermianlForAssignLabelPrinier.printerID = cbPeripheral.peripheralID
        vwTermianlForAssignLabelPrinier.tag = 14
        vwTermianlForAssignLabelPrinier.value = localizedString(R.string.select)
        vwTermianlForAssignLabelPrinier.contentID = MPUtility.uniqueUuid

        // When the location has a labelPrinterID, every known terminal counts as assigned.
        // Otherwise only terminals whose itemLabelPID is this printer are counted. This mirrors
        // the preselection rule for tag "14" in getAllTerminalList.
        if (!MPLocationManager.locationObject?.labelPrinterID.isNullOrEmpty()) {
            vwTermianlForAssignLabelPrinier.selectedCount = MPTerminalManager.allTerminalList?.count() ?: 0
        } else {
            vwTermianlForAssignLabelPrinier.selectedCount = MPTerminalManager.allTerminalList?.filter { it.itemLabelPID == cbPeripheral.peripheralID }?.count() ?: 0
        }
        // ----label drop down----//
        val vwLabelDropDown = MPPrinterDetailCellDM()
        vwLabelDropDown.contentType = MPPrinterDetailCellType.DropDown
        vwLabelDropDown.heading = "Command Type"
        vwLabelDropDown.printerID = cbPeripheral.peripheralID
        vwLabelDropDown.tag = 21
        // The drop-down entries are at index 0 Select, 1 TSPL and 2 ZPL, and selectedCount holds
        // the chosen index.
        vwLabelDropDown.dropDownArray = ArrayList<String>().also { it.add(localizedString(R.string.select)); it.add("TSPL"); it.add("ZPL") }
        // A commandType of "zpl" in any letter case gives index 2 and the value "ZPL". Anything
        // else, including null or empty, gives index 1 and "TSPL", so index 0 is never
        // preselected.
        vwLabelDropDown.selectedCount = if (cbPeripheral.commandType.equals("ZPL", true)) 2 else 1
        vwLabelDropDown.value = if (vwLabelDropDown.selectedCount == 2) "ZPL" else "TSPL"
        vwLabelDropDown.contentID = MPUtility.uniqueUuid

        val vwShowSentTimeWithItem = MPPrinterDetailCellDM()
        vwShowSentTimeWithItem.contentType = MPPrinterDetailCellType.TypeSwitch
        vwShowSentTimeWithItem.heading = localizedString(R.string.item_sent_time)
        vwShowSentTimeWithItem.printerID = cbPeripheral.peripheralID
        vwShowSentTimeWithItem.tag = 16
        vwShowSentTimeWithItem.contentID = MPUtility.uniqueUuid
        if (cbPeripheral.showItemSentTime == 1) {
            vwShowSentTimeWithItem.value = "1"
        }

        // auto reroute
        val vwRefreshKitchenPrinter = MPPrinterDetailCellDM()
        vwRefreshKitchenPrinter.contentType = MPPrinterDetailCellType.TypeSwitch
        vwRefreshKitchenPrinter.heading = localizedString(R.string.auto_reroute)
        vwRefreshKitchenPrinter.printerID = cbPeripheral.peripheralID
        vwRefreshKitchenPrinter.tag = 22
        vwRefreshKitchenPrinter.contentID = MPUtility.uniqueUuid
        if (cbPeripheral.autoReroute == 1) {
            vwRefreshKitchenPrinter.value = "1"
        }

        // re-route printer
        val vwReRoutePrinter = MPPrinterDetailCellDM()
        vwReRoutePrinter.contentType = MPPrinterDetailCellType.DropDown
        vwReRoutePrinter.heading = localizedString(R.string.re_route_printer)
        vwReRoutePrinter.printerID = cbPeripheral.peripheralID
        vwReRoutePrinter.tag = 15

        // Only the first entry of reroutePrinter is used.
        val rePrinter = cbPeripheral.reroutePrinter?.firstOrNull()
        val objIndex = MPPrinterManager.aryPrinters.indexOfFirst { it.peripheralID == rePrinter }

        if (objIndex != -1) {
            vwReRoutePrinter.value = MPPrinterManager.aryPrinters[objIndex].peripheralName
        }
        // The drop-down below puts "None" before the printer names, so a printer's array index
        // plus one is its entry. For printers [A, B, C] with B as the reroute target, objIndex is
        // 1 and selectedCount is 2, which is B in ["None", A, B, C]. No match selects 0, "None",
        // and leaves the value unset.
        vwReRoutePrinter.selectedCount = if (objIndex != -1) objIndex+1 else 0

        vwReRoutePrinter.dropDownArray = ArrayList()
        vwReRoutePrinter.dropDownArray?.add("None")
        vwReRoutePrinter.dropDownArray?.addAll(MPPrinterManager.aryPrinters.map { it.peripheralName })
        vwReRoutePrinter.contentID = MPUtility.uniqueUuid

        // From here the appends fix the display order after the four fixed rows, with the
        // conditional rows inserted only when their condition holds.
        if (cbPeripheral.enableDrawer == 1) {
            list.add(vwDrawerName)
        }
        list.add(vwReceiptAttached)
        list.add(vwHasSecondCashDrawer)
        if (cbPeripheral.enableSecondDrawer == 1) {
            list.add(vwSecondDrawerName)
            list.add(vwSecondCashDrawer)
        }
        list.add(vwReceiptPrinter)

        // The auto-reroute switch is listed only while MPFailedPrintManager reports the feature as
        // enabled.
        if (MPFailedPrintManager.isAutoRerouteFeatureEnabled())
            list.add(vwRefreshKitchenPrinter)

        list.add(vwReRoutePrinter)
        list.add(vwOnLineOrdersPrinter)
        list.add(printOtherOrderToThis)
        list.add(vwAssignTerminal)
        list.add(vwAssignServiceArea)
        list.add(vwShowItemPrice)
        list.add(vwTermianlForAssignLabelPrinier)

        // The command-type drop-down is shown only for LYNTEK printers, matched in any letter
        // case, whose label switch was set to "1" above.
        if(cbPeripheral.brand.equals(MPPrinterType.LYNTEK.rawValue, true) && vwHasLabelPrinter.value == "1")
            list.add(vwLabelDropDown)

        // item send time
        if (MPConfigurationManager.getConfigurationIntValueForKey("showSentTimeWithEachItem", 0) == 1) {
            list.add(vwShowSentTimeWithItem)
        }

        if (cbPeripheral.type.toLower() == "label") {
            list.add(vwHasLabelPrinter)
        }

        if (MPCommonFunctions.enabelTerminalScaleOnPrinter == 1)
            list.add(vwAssignScale)

        // The adapter is created once with the shared list. Later rebuilds only notify it, because
        // the list object it holds was refilled in place.
        if (rvList.adapter == null) {
            rvList.adapter = MPPrinterDetailAdapter(list, this)
        } else {
            (rvList.adapter as? MPPrinterDetailAdapter)?.notifyDataSetChanged()
        }
    }

    /**
     * Only popup rows reach here. The tag picks the option source, and the same identifier string
     * is passed along so the dialog title and the saved options can be traced back to the row.
     * Service areas need no row model.
     */
    override fun onMultipleListPopupClicked(model: MPPrinterDetailCellDM) {
        when (model.tag) {
            3 -> {   //: Assigned terminals identifier - "3"
                getAllTerminalList("3", model)
            }
            4 -> {   //:  Assigned service areas identifier - "4"
                getAllServieArea()
            }
            7 -> {   //: Assigned scale terminals identifier - "7"
                getAllTerminalList("7", model)
            }
            14 -> {   //: Assigned label printing terminals identifier - "14"
                getAllTerminalList("14", model)
            }
        }
    }

    /**
     * Opens a numeric text dialog limited to digits and dots for the IP row. On a non-empty
     * result, it updates the row and every in-memory copy of this printer. An empty result changes
     * nothing.
     */
    override fun onEditTextClicked(model: MPPrinterDetailCellDM) {
        val vwDialogModel = MPEditSmallTextDialogView.MPEditTextObject().apply {
            // InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_PHONETIC
            inputType = 195
            hint = localizedString(R.string.ip_address)
            title = localizedString(R.string.ip_address)
            digits = "0123456789."
        }

        if (model.value.length > 0) {
            vwDialogModel.preFillTxt = model.value.substringBeforeLast(".") + "."
        }

        MPDialogManager.showEditSmallTextDialog(vwDialogModel, object : CommonListeners {
            override fun onItemSelect(position: Int, text: String) {
                if (text.length > 0) {
                    model.value = text

                    if (model.tag == 13) {
                        CouchbaseDBHelper.updatePeripheralWithPartialData(model.printerID, hashMapOf("ip" to text))
                    }

                    // The row is matched by contentID and the edited model is written back into
                    // the shared list.
                    val objIndex = list.indexOfFirst { it.contentID == model.contentID }
                    if (objIndex != -1) {
                        list[objIndex] = model
                    }

                    // Updates the IP on the printer in aryPrinters and on the receipt, cash drawer
                    // and label printer references when they are this peripheral, so later prints
                    // use the new address without a reload.
                    val pIndex = MPPrinterManager.aryPrinters.indexOfFirst { it.peripheralID == model.printerID }
                    MPPrinterManager.aryPrinters[pIndex].ip = model.value
                    if (MPPrinterManager.receiptPrinter?.peripheralID == model.printerID) {
                        MPPrinterManager.receiptPrinter?.ip = model.value
                    }
                    if (MPPrinterManager.cashDrawerPrinter?.peripheralID == model.printerID) {
                        MPPrinterManager.cashDrawerPrinter?.ip = model.value
                    }
                    if(MPPrinterManager.labelPrinter?.peripheralID == model.printerID) {
                        MPPrinterManager.labelPrinter?.ip = model.value
                    }
                    (rvList.adapter as? MPPrinterDetailAdapter)?.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Builds one multi-select option per terminal of the current location. Each option's selection
     * state reflects the current assignment for the given identifier ("3" terminals, "7" scale,
     * "14" label printing), and the options are then shown in a dialog.
     */
    private fun getAllTerminalList(superIdentifer: String, model: MPPrinterDetailCellDM) {
        // Terminals of the WEB_POS and WEB types are left out of every list.
        val aryTerminals = CouchbaseDBHelper.getAllTerminalsForLocationID(MPLocationManager.locationID).filter { it.terminalType != MPTerminalType.WEB_POS.rawValue && it.terminalType != MPTerminalType.WEB.rawValue }
        val aryOption = ArrayList<MPMultiSelectDM>()

        for (objTerminal in aryTerminals) {
            val vwModel = MPMultiSelectDM().apply {
                identifier = objTerminal.terminalID
                // A non-empty description is appended in parentheses, so a terminal named Bar with
                // the description Front shows as "Bar(Front)".
                name = if (objTerminal.desc.length > 0) {
                    objTerminal.displayName + "(" + (objTerminal.desc ?: "") + ")"
                } else {
                    objTerminal.displayName
                }

                when (superIdentifer) {
                    "14" -> {
                        isSelected = false
                        // A location-wide labelPrinterID preselects every terminal. Otherwise only
                        // terminals whose itemLabelPID is this printer are selected.
                        // previousBooleanValue records the starting state only for this
                        // identifier.
                        if (!MPLocationManager.locationObject?.labelPrinterID.isNullOrEmpty()) {
                            isSelected = true
                            previousBooleanValue = true
                        } else {
                            if (cbPeripheral.peripheralID == objTerminal.itemLabelPID) {
                                isSelected = true
                                previousBooleanValue = true
                            }
                        }
                    }
                    "7" -> {
                        // A null or empty scaleTIDList leaves every terminal unselected; otherwise
                        // a terminal is selected when its id is in the list.
                        isSelected = when (cbPeripheral.scaleTIDList.isNullOrEmpty()) {
                            false -> cbPeripheral.scaleTIDList!!.contains(objTerminal.terminalID)
                            true -> false
                        }
                    }
                    "3" -> {
                        isSelected = cbPeripheral.terminalIDList.contains(objTerminal.terminalID)
                    }
                }

                // Every option carries its identifier, which showOptionForDropDown reads for the
                // title and which the outer listener receives with the saved options.
                superIdentifier = superIdentifer
            }
            aryOption.add(vwModel)
        }
        this.showOptionForDropDown(aryOption)
    }

    private fun getAllServieArea() {
        // A null result skips the loop, leaving no options, so no dialog opens.
        val aryServieArea = CouchbaseDBHelper.getServiceAreas(MPLocationManager.locationID)
        val aryOption = ArrayList<MPMultiSelectDM>()

        aryServieArea?.forEach { area ->
            val vwModel = MPMultiSelectDM()
            vwModel.identifier = area.serviceAreaID
            vwModel.name = area.name
            vwModel.isSelected = cbPeripheral.serviceAreaIDList.contains(area.serviceAreaID)
            vwModel.superIdentifier = "4"
            aryOption.add(vwModel)
        }
        this.showOptionForDropDown(aryOption)
    }

    /**
     * Does nothing for an empty list. The title comes from the first option's superIdentifier, so
     * one call serves terminal and service-area lists alike.
     */
    private fun showOptionForDropDown(arrData: ArrayList<MPMultiSelectDM>) {
        if (arrData.isNotEmpty()) {
            val superIdentifer = arrData.firstOrNull()?.superIdentifier
            val strTitle = when (superIdentifer) {
                "3", "7", "14" -> localizedString(R.string.select_terminal)
                "4" -> localizedString(R.string.select_service_area)
                else -> localizedString(R.string.select)
            }

            val strSubmitTitle = localizedString(R.string.save)
            MPDialogManager.showCommonMultiSelectListDialog(arrData, strTitle, strSubmitTitle, this.context, object : CommonListeners {
                override fun onMultiItemSelect(aryModel: ArrayList<MPMultiSelectDM>) {
                    // The whole option list goes to the outer listener. This view does not change
                    // cbPeripheral or its rows here.
                    this@MPPrinterDetailDialogView.listeners.onMultipleListSave(aryModel)
                }
            })
        }
    }

    // This method is responsible for refresh the value inside the list
    fun clickDelegateToRefreshListObject(model: MPPrinterDetailCellDM) {
        // Replaces the row with the same contentID and redraws. A model with no matching row
        // leaves both the list and the screen unchanged.
        val objIndex = list.indexOfFirst { it.contentID == model.contentID }
        if (objIndex != -1) {
            list[objIndex] = model
            (rvList.adapter as? MPPrinterDetailAdapter)?.notifyDataSetChanged()
        }
    }

    /**
     * Drop-down and switch events from the adapter are passed on unchanged to the outer listener,
     * which owns applying them.
     */
    override fun onDropDownSelect(position: Int, model: MPPrinterDetailCellDM) {
        listeners.onDropDownSelect(position, model)
    }

    override fun onCheckedChanged(switch: MPSwitchCommon, isChecked: Boolean, model: MPPrinterDetailCellDM) {
        listeners.onCheckedChanged(switch, isChecked, model)
    }
}
