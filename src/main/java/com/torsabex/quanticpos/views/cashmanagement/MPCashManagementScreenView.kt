/*
 * Shows a cash management screen: a top bar above a scrolling grid with one cell per cash drawer
 * attached to a drawer-enabled printer. Calling getDataForScreen filters the printers from
 * MPPrinterManager and rebuilds the cells, filling each cell's data model with drawer, terminal or
 * employee details. It then shows the running cash total on the cell for the current terminal's or
 * employee's drawer and lays the grid out. The grid is positioned from this view's own
 * layoutParams, so those must be set before data is loaded. A tap on a cell's manage button comes
 * back through the cell delegate and is passed to the screen listener as the matching
 * CBPeripheral.
 */
package com.torsabex.quanticpos.views.cashmanagement

import android.content.Context
import android.widget.ScrollView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper8
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPCashDrawerManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.cbmodels.CBTerminal
import com.torsabex.quanticpos.utils.MPTheme

class MPCashManagementScreenView(private val ctx: Context,
                                 private val listener: MPCashDrawerViewDelegate,
                                 private val topBarListener: MPCommonTopBar.MPCommonTopBarListener) : MPBaseView(ctx), MPCashDrawerCellLayoutView.MPCashDrawerCellLayoutViewDelegate {

    /**
     * Cells in the order they were created, which is also the order setFrameOfActivityView places
     * them across and down the grid; one peripheral can own two entries here.
     */
    private val aryLayout: ArrayList<MPCashDrawerCellLayoutView> = arrayListOf()
    /**
     * Printers from MPPrinterManager whose enableDrawer is 1, rebuilt on each getPrinterList call.
     */
    private var aryDrawerPeripheral: ArrayList<CBPeripheral> = arrayListOf()
    var aryTerminals: ArrayList<CBTerminal> = arrayListOf()

    private lateinit var vwTopBar: MPCommonTopBar
    var scrollView = ScrollView(ctx)
    /**
     * Holds every cell and is the single child that the ScrollView scrolls.
     */
    var contentView = MPBaseView(ctx)

    /**
     * Implemented by the screen's owner to receive manage-button taps with the drawer's peripheral
     * and the reason passed up by the cell.
     */
    interface MPCashDrawerViewDelegate {
        fun clickDelegateOnManageButton(view: MPCashManagementScreenView, selectedDrawer: CBPeripheral, reason: String?)
    }

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        // The top bar is created here, before designActivityView runs, because that method
        // configures the lateinit vwTopBar.
        vwTopBar = MPCommonTopBar(ctx, topBarListener)
        addView(vwTopBar)
        scrollView.addView(contentView)
        addView(scrollView)

        this.setBackgroundColor(MPTheme.colorLightBGBlue)
        designActivityView()
    }

    private fun designActivityView() {

        // With the drawer icon, the title comes from localizedString alongside the icon; otherwise
        // only a plain context string is set as the title.
        if (MPCashDrawerManager.showCashDrawerIcon()) {
            vwTopBar.setTitleAndRightIconForHeader(
                    localizedString(R.string.cash_management),
                    localizedString(R.string.icon_cash_drawer)
            )
        } else {
            vwTopBar.setTitleForHeader(
                    ctx.getString(R.string.cash_management)
            )
        }

        // The subtitle shows the current employee's first and last name, trimmed so a missing part
        // leaves no stray space; with no current employee it is left unset.
        MPEmployeeManager.currentEmployee?.let { cbEmployee ->
            vwTopBar.setSubtitleName(formatName("${cbEmployee.firstName} ${cbEmployee.lastName}".trim()))
        }
        vwTopBar.setLeftIcon(localizedString(R.string.icon_menu))
        // Colour and size of the right icon are set in both branches, even when no icon was given.
        vwTopBar.setRightIconColor(MPTheme.cashDrawerIconColor)
        vwTopBar.setRightIconSize(setCustomTextSize(R.dimen._15ssp))

    }

    fun setFrameOfActivityView() {
        // Bounds come from this view's own layoutParams, so they must already be assigned;
        // createCashDrawerLayout calls this after every rebuild.
        val wBounds = layoutParams.width
        val hBounds = layoutParams.height

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, wBounds, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        // The scroll area starts right under the top bar and takes the remaining height.
        val yContentBase = vwTopBar.requiredHeight
        val hContentView = hBounds - yContentBase

        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, yContentBase, wBounds, hContentView)
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, wBounds, hContentView)

        val wRequiredPadding = MPUtility.kDefaultInternalSmallPadding()
        // Each grid slot is a square of 110sdp plus one padding; the cell itself is drawn one
        // padding smaller, which leaves the gap to the next slot.
        val hCashDrawerLayout: Int = customSizeDimens(R.dimen._110sdp).toInt() + wRequiredPadding
        // Example: with a width of 1000 px and a slot of 250 px (a 240 px cell plus 10 px
        // padding), 1000 / 250 gives 4 cells per row.
        val numberOfItemsInRow = wBounds / hCashDrawerLayout
        var currentX = wRequiredPadding
        var currentY = wRequiredPadding
        aryLayout.forEachIndexed { index, layout ->
            layout.layoutParams = MPUtility.getConstraintLayoutParam(currentX, currentY, hCashDrawerLayout - wRequiredPadding, hCashDrawerLayout - wRequiredPadding)
            layout.setFrameOfActivityView()
            // Continuing the example, indexes 0 to 2 sit at x 10, 260 and 510; index 3 sits at x
            // 760 and makes (3 + 1) % 4 zero, so index 4 starts again at x 10 and y 260.
            if (((index + 1) % numberOfItemsInRow) == 0) {
                // Here, we need to create a new row
                currentX = wRequiredPadding
                currentY += hCashDrawerLayout
            } else {
                // Let's add a view next to current one
                currentX += hCashDrawerLayout
            }
        }
    }

    /**
     * Entry point for loading: filtering the printers triggers the cell rebuild, the amount
     * refresh and the layout in turn.
     */
    fun getDataForScreen() {
        getPrinterList()
    }

    private fun getPrinterList() {

        // Starting from a fresh list keeps repeated loads from accumulating printers.
        aryDrawerPeripheral = arrayListOf()
        if (MPPrinterManager.aryPrinters.isNotEmpty()) {
            val peripheralList = MPPrinterManager.aryPrinters
            for (printer in peripheralList) {
                // Only printers with enableDrawer equal to 1 get a cell.
                if (printer.enableDrawer == 1) {
                    aryDrawerPeripheral.add(printer)
                }
            }
        } else {
            aryDrawerPeripheral = arrayListOf()
        }
        this.createCashDrawerLayout()
    }

    private fun createCashDrawerLayout() {

        // Old cells are detached from the content view and forgotten before rebuilding, so
        // reloading does not stack duplicate cells.
        aryLayout.forEach {
            contentView.removeView(it)
        }
        aryLayout.clear()

        // Cells are only built when the terminal list is loaded; if it is null the grid stays
        // empty. The lambda's aryTerminals shadows the public field of the same name.
        MPTerminalManager.allTerminalList?.let { aryTerminals ->
            val empBasedCashMangement = MPCommonFunctions.getEmpBasedCashMangement()
            // These are employees with a cash drawer at the current location, used to put the
            // assigned employee's name on a cell; the first employee whose cashDrawerID matches
            // wins.
            val arrEmployees = CouchbaseDBHelper8.getAllEmployeeHavingCashDrawerID(MPLocationManager.locationID)
            for (peripheral in aryDrawerPeripheral) {
                val layout = MPCashDrawerCellLayoutView(ctx, this)
                contentView.addView(layout)
                aryLayout.add(layout)

                // Every peripheral gets at least this cell; with no drawer ID at all, it carries
                // only the peripheral ID and the first drawer name.
                val dm = MPCashDrawerCellLayoutView.MPCashDrawerCellLayoutViewDM()
                dm.peripheralID = peripheral.peripheralID
                dm.drawerName = peripheral.drawerName ?: ""

                if (!peripheral.cashDrawerID.isNullOrEmpty() || !peripheral.secondCashDrawerID.isNullOrEmpty()) {
                    // When getEmpBasedCashMangement returns 1, drawers are labelled with the
                    // peripheral name and their assigned employee, and each drawer ID of the
                    // peripheral gets its own cell.
                    if (empBasedCashMangement == 1) {
                        dm.terminalName = peripheral.peripheralName
                        if (!peripheral.cashDrawerID.isNullOrEmpty()) {
                            dm.drawerID = peripheral.cashDrawerID ?: ""
                            dm.drawerName = peripheral.drawerName ?: ""
                            arrEmployees.firstOrNull { it.cashDrawerID == peripheral.cashDrawerID }?.let { cbEmployee ->
                                dm.empName = MPCommonFunctions.getCombinedNameFromFirstLastName(cbEmployee.firstName, cbEmployee.lastName)
                            }
                        }
                        if (!peripheral.secondCashDrawerID.isNullOrEmpty()) {
                            // If only the second ID is set, it fills the first cell; if both are
                            // set, the second drawer gets an extra cell, so one peripheral then
                            // takes two grid slots.
                            if (peripheral.cashDrawerID.isNullOrEmpty()) {
                                dm.drawerID = peripheral.secondCashDrawerID ?: ""
                                dm.drawerName = peripheral.secondDrawerName ?: ""
                                arrEmployees.firstOrNull { it.cashDrawerID == peripheral.secondCashDrawerID }?.let { cbEmployee ->
                                    dm.empName = MPCommonFunctions.getCombinedNameFromFirstLastName(cbEmployee.firstName, cbEmployee.lastName)
                                }
                            } else {
                                val layout1 = MPCashDrawerCellLayoutView(ctx, this)
                                contentView.addView(layout1)
                                aryLayout.add(layout1)
                                val dm1 = MPCashDrawerCellLayoutView.MPCashDrawerCellLayoutViewDM()
                                dm1.peripheralID = peripheral.peripheralID

                                dm1.drawerName = peripheral.secondDrawerName ?: ""
                                dm1.drawerID = peripheral.secondCashDrawerID ?: ""
                                dm1.terminalName = peripheral.peripheralName
                                arrEmployees.firstOrNull { it.cashDrawerID == peripheral.secondCashDrawerID }?.let { cbEmployee ->
                                    dm1.empName = MPCommonFunctions.getCombinedNameFromFirstLastName(cbEmployee.firstName, cbEmployee.lastName)
                                }

                                layout1.setCurrentPeripheral(dm1)
                            }
                        }
                    } else {
                        // Otherwise the cell is labelled by terminal: any terminal whose non-empty
                        // cashDrawerID equals either of the peripheral's drawer IDs counts as
                        // linked.
                        val currentLinkedTerminals = aryTerminals.filter { terminal ->
                            !terminal.cashDrawerID.isNullOrEmpty() && (
                                    terminal.cashDrawerID == peripheral.cashDrawerID ||
                                            terminal.cashDrawerID == peripheral.secondCashDrawerID)
                        }
                        // Exactly one linked terminal names the cell after that terminal. Two or
                        // more show the shared drawer label and use the first terminal's drawer
                        // ID. None leaves the terminal name and drawer ID unset.
                        if (currentLinkedTerminals.size == 1 && currentLinkedTerminals.firstOrNull() != null) {
                            dm.terminalName = currentLinkedTerminals.first().displayName
                            dm.drawerID = currentLinkedTerminals.first().cashDrawerID
                        } else if (currentLinkedTerminals.size > 1) {
                            // Case for, there are more than one terminals linked to current cash drawer
                            dm.terminalName = localizedString(R.string.shared_drawer)
                            dm.drawerID = currentLinkedTerminals.first().cashDrawerID ?: ""
                        }
                    }
                }
                // The data model is handed to the cell only after every branch has filled it.
                layout.setCurrentPeripheral(dm)
            }
        }
        // Amounts need the cells' drawer IDs and the layout needs the final cell count, so both
        // run after the loop.
        refreshManageCashDrawerTotalAmount()
        setFrameOfActivityView()

    }

    fun refreshManageCashDrawerTotalAmount() {

        // The current terminal's drawer takes priority; the employee's drawer is used only when
        // the terminal has none or no cell carries it. Only the first matching cell gets an amount
        // here.
        if (!MPTerminalManager.getTerminalObject()?.cashDrawerID.isNullOrEmpty() && aryLayout.firstOrNull { it.currentPrinter?.drawerID == MPTerminalManager.getTerminalObject()?.cashDrawerID } != null) {
            val layout = aryLayout.first { it.currentPrinter?.drawerID == MPTerminalManager.getTerminalObject()?.cashDrawerID }
            layout.setCurrentAmount(getCashDrawerTotalAmount(MPTerminalManager.getTerminalObject()?.cashDrawerID
                    ?: ""))
        } else if (!MPEmployeeManager.currentEmployee?.cashDrawerID.isNullOrEmpty() && aryLayout.firstOrNull { it.currentPrinter?.drawerID == MPEmployeeManager.currentEmployee?.cashDrawerID } != null) {
            val layout = aryLayout.first { it.currentPrinter?.drawerID == MPEmployeeManager.currentEmployee?.cashDrawerID }
            layout.setCurrentAmount(getCashDrawerTotalAmount(MPEmployeeManager.currentEmployee?.cashDrawerID
                    ?: ""))
        }
    }

    private fun getCashDrawerTotalAmount(cashDrawerID: String): Double {

        var cashAmountTotal = 0.0
        val cbCashDrawerStart = MPCashDrawerManager.getCurrentCashDrawerStart()
        // A total is computed only when the current drawer start record has transactionType 1,
        // isClosed 0 and a creation date; otherwise the result is 0.0.
        if (cbCashDrawerStart != null && cbCashDrawerStart.transactionType == 1 && cbCashDrawerStart.isClosed == 0 && cbCashDrawerStart.dateCreated != null) {
            // The base total uses the start record's location, while the cash management list
            // below uses MPLocationManager's location; both count from the start record's creation
            // date.
            cashAmountTotal = MPCashDrawerManager.getTotalCashAmountFor(cbCashDrawerStart.locationID,
                    cashDrawerID,
                    cbCashDrawerStart.dateCreated ?: 0.0
            )

            val cbCashManagementArray = CouchbaseDBHelper.getCashManagementList(MPLocationManager.locationID,
                    cashDrawerID,
                    cbCashDrawerStart.dateCreated ?: 0.0)
                    .filter {
                        it.transactionType == 1 ||
                                it.transactionType == 2 ||
                                it.transactionType == 3
                    }

            // Types 1 and 2 add their amount and type 3 subtracts it, with a null amount counted
            // as zero. Example: a base of 100.0 with entries of type 1 for 50.0, type 2 for 20.0
            // and type 3 for 30.0 gives 140.0.
            cbCashManagementArray.forEach { cbCashManagement ->

                if (cbCashManagement.transactionType == 1 || cbCashManagement.transactionType == 2) {
                    cashAmountTotal += (cbCashManagement.amount ?: 0.0)
                } else if (cbCashManagement.transactionType == 3) {
                    cashAmountTotal -= (cbCashManagement.amount ?: 0.0)
                }
            }
        }

        return cashAmountTotal
    }

    /**
     * Maps the cell's data model back to a printer by peripheral ID; if no printer matches, the
     * tap is dropped. Both cells of a two-drawer peripheral resolve to the same CBPeripheral.
     */
    override fun clickDelegateOnManageButton(view: MPCashDrawerCellLayoutView, selectedPrinter: MPCashDrawerCellLayoutView.MPCashDrawerCellLayoutViewDM, reason: String?) {
        // Here, we have to invoke click delegate method of ManageButton
        MPPrinterManager.aryPrinters.firstOrNull { it.peripheralID == selectedPrinter.peripheralID }?.let { cbPeripheral ->
            listener.clickDelegateOnManageButton(this@MPCashManagementScreenView, cbPeripheral, reason)
        }
    }
}
