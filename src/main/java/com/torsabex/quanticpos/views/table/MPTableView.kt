/*
 * Hosts a dining area's floor plan: a main view of table cells plus two optional left panels, one
 * for editing table shapes and one listing the servers of occupied tables. tableList is the shared
 * in-memory copy of the area's layouts. onTableRefresh reloads it once setCurrentServiceArea has
 * chosen the area, and edits, drags, renames and incoming socket broadcasts patch single entries
 * by layoutID. Long-press options pass through one dispatcher into move, rename, duplicate, merge,
 * change-table, tab and force-close flows, which write layouts and orders to Couchbase and free
 * the source table through MPTableManager. A broadcast receiver and delayed reattach tasks exist
 * only from attach to detach.
 */
package com.torsabex.quanticpos.views.table

import android.animation.LayoutTransition
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPTableOption
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.TableReservationState
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.invisible
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPDocLockManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.managers.MPTableManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager
import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPServiceAreaSelectedModel
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBReservation
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.datamodels.MPServiceAreaDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The view is the TableListener for its own child panels and for several dialogs it opens, so cell
 * taps, edit-panel shape picks and table dialog buttons all arrive in its overrides below.
 */
class MPTableView(private val ctx: Context) : MPBaseView(ctx), TableListener {

    /**
     * Filled by setCurrentServiceArea. onTableRefresh and both reattach routines query with these
     * values, so setCurrentServiceArea must run before them.
     */
    private var serviceAreaID = ""
    private var serviceAreaName = ""
    /**
     * Forwarded unchanged, possibly null, to MPTableManager when a table is tapped outside edit
     * mode.
     */
    private var customerID: String? = null

    /**
     * In-memory copy of the area's layouts. onTableRefresh replaces the whole list from
     * MPTableManager. Rename, move, delete and socket updates patch single entries matched by
     * layoutID. The server list, duplication and the reattach loops read from it.
     */
    private var tableList = ArrayList<CBTableLayout>()

    /**
     * Created and registered in onAttachedToWindow and unregistered in onDetachedFromWindow. It
     * stays null if the view is never attached.
     */
    private var broadcastReceiver: BroadcastReceiver? = null
    private val tableEditView = MPTableEditView(ctx, this)
    private val tableMainView = MPTableMainView(ctx, this)
    /**
     * Main-looper handler for the one-second delayed reattach runs. onDetachedFromWindow removes
     * every pending callback on it.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val vwServersList = MPTableServerListingView(ctx)

    /**
     * Read once when the view is built. The value 1 adds the server panel to the hierarchy, and
     * every later check reads this same field, so a changed shared setting only affects newly
     * built views.
     */
    private var enableServerList = MPCommonFunctions.enableServerListOnDining

    init {
        initializeAllView()
    }

    /**
     * The server panel joins the hierarchy only when enableServerList is 1. The edit panel and the
     * main view are always added, and designActivityView then hides both side panels.
     */
    private fun initializeAllView() {
        if (enableServerList == 1) {
            addView(vwServersList)
        }
        addView(tableEditView)
        addView(tableMainView)
        designActivityView()
    }

    /**
     * Collects occupied tables (BUSY or TRANSACTION_MODE) and shows the server panel with them,
     * unless none are occupied or the edit panel is open. It then recomputes the frames so the
     * main view's width follows the panel. Example: 12 tables with 3 busy and editing off gives a
     * panel of 3 entries taking 20% of the width.
     */
    private fun refreshAllReservedServerName() {
        if (enableServerList == 1) {
            val arrayList =
                    tableList.filter {
                        (it.tableState == MPTableManager.MPTableLayoutState.BUSY.rawValue)
                                || (it.tableState == MPTableManager.MPTableLayoutState.TRANSACTION_MODE.rawValue)
                    } as ArrayList<CBTableLayout>
            // The server panel and the edit panel share the same left strip, so the server list
            // stays hidden while editing.
            vwServersList.visibility = if (arrayList.isEmpty() || tableEditView.visibility == VISIBLE) GONE else VISIBLE
            vwServersList.setDataForScreen(arrayList)
        } else {
            hide(vwServersList)
        }
        setFrameOfActivityView()
    }

    /**
     * Both side panels start hidden, so the first frame gives the main view the full width.
     * LayoutTransition animates later show and hide changes of the panels.
     */
    private fun designActivityView() {
        hide(tableEditView)
        hide(vwServersList)
        setBackgroundColor(MPTheme.kDiningColorString())
        layoutTransition = LayoutTransition()
    }

    /**
     * Splits this view's layout-param width between a left panel and the main view. Example: width
     * 1000 with a visible panel gives the panel 200 and the main view x 200 with width 800. With
     * no visible panel sideViewWidth stays 0 and the main view spans all 1000. This view's
     * layoutParams must already be set before the first call.
     */
    fun setFrameOfActivityView() {
        val mainWidth = this.layoutParams.width
        val mainHeight = this.layoutParams.height

        var sideViewWidth = 0

        // The edit panel receives its params first and then lays out its own children.
        if (tableEditView.visibility == VISIBLE) {
            sideViewWidth = (0.2 * mainWidth).toInt()
            tableEditView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, sideViewWidth, mainHeight)
            tableEditView.setFrameOfActivityView()
        }
        // Both panels would get the same 20% strip at x 0. The callers hide the server list
        // whenever they show the edit panel.
        if (vwServersList.visibility == VISIBLE && enableServerList == 1) {
            sideViewWidth = (0.2 * mainWidth).toInt()
            vwServersList.layoutParams =
                    MPUtility.getConstraintLayoutParam(0, 0, sideViewWidth, mainHeight)
        }

        tableMainView.layoutParams =
                MPUtility.getConstraintLayoutParam(sideViewWidth, 0, mainWidth - sideViewWidth, mainHeight)
        tableMainView.setFrameOfActivityView()
    }

    /**
     * Toggles edit mode. Closing it re-evaluates the server list. Opening it first refreshes the
     * server list. The edit panel then shows at once when the manager setting enableTableEditing
     * is 1, or else only after the manager PIN dialog reports success. In both cases the server
     * list is hidden to free the left strip.
     */
    fun onEditClicked() {
        if (tableEditView.visibility == VISIBLE) {
            hide(tableEditView)
            refreshAllReservedServerName()
            setFrameOfActivityView()
        } else {
            refreshAllReservedServerName()
            if (MPEmployeeManager.getManagerIntValueForKey("enableTableEditing") == 1) {
                show(tableEditView)
                hide(vwServersList)
                setFrameOfActivityView()
            } else {
                managerPinScenarioForTableEditing { isEnable: Boolean ->
                    if (isEnable) {
                        show(tableEditView)
                        hide(vwServersList)
                        setFrameOfActivityView()
                    }
                }
            }
        }
    }

    /**
     * Registering on attach pairs with unregistering in onDetachedFromWindow, so each attach gets
     * its own receiver.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registerReceiver()
    }

    /**
     * Listens for SOCKET_RECEIVE broadcasts. An intent whose "layoutId" extra casts to a HashMap
     * is handed to setLatestTableLayoutDocument, and every other intent is ignored. That map
     * carries the changed layout fields, and setLatestTableLayoutDocument reads its "layoutID"
     * key.
     */
    private fun registerReceiver() {
        broadcastReceiver =
                object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) {
                        if (intent != null) {
                            if (intent.hasExtra("layoutId")) {
                                val serializable =
                                        intent.getSerializableExtra("layoutId") as? HashMap<String, Any>

                                if (serializable != null) {
                                    setLatestTableLayoutDocument(serializable)
                                }
                            }
                        }
                    }
                }
        // On Android 13 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so
        // broadcasts from other apps do not reach it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(
                    broadcastReceiver,
                    IntentFilter("SOCKET_RECEIVE"),
                    Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            ctx.registerReceiver(
                    broadcastReceiver,
                    IntentFilter("SOCKET_RECEIVE")
            )
        }
    }

    /**
     * Hands the whole current tableList to the main view, which repositions its cells.
     */
    fun updateList() {
        tableMainView.refreshTablePositions(tableList)
    }

    /**
     * Single-entry update: stores the layout at index and asks the main view to redraw that one
     * cell. The index must be valid for tableList.
     */
    private fun notifyTable(data: CBTableLayout, index: Int) {
        tableList[index] = data
        tableMainView.notifyTable(data, index)
    }

    /**
     * Remembers the cell as currentSelectedTable, which the option handlers below read, and then
     * opens the option dialog for it.
     */
    override fun onTableLongClick(layoutId: String, tableViewCell: MPTableCellView) {
        currentSelectedTable = tableViewCell
        MPDialogManager.showTableOptionsDialog(
                tableViewCell,
                object : TableListener {
                    override fun onTableOptionSelect(option: MPTableOption) {
                        // Only rename, duplicate and move need edit rights. When
                        // enableTableEditing is 0 these three go through the manager PIN dialog
                        // first, while the merge, change, tab and force-close options run
                        // directly.
                        if ((option == MPTableOption.RENAME || option == MPTableOption.DUPLICATE || option == MPTableOption.MOVE) &&
                                        MPEmployeeManager.getManagerIntValueForKey("enableTableEditing") ==
                                        0
                        ) {
                            managerPinScenarioForTableEditing { isEnable: Boolean ->
                                if (isEnable) {
                                    diningAreaTableOptionDelegateClicked(option, tableViewCell)
                                }
                            }
                        } else {
                            diningAreaTableOptionDelegateClicked(option, tableViewCell)
                        }
                    }
                }
        )
    }

    /**
     * Shows the manager PIN confirmation. ManagerPinTableEditingListener receives the outcome and
     * passes a Boolean to callback, and every caller in this view acts only on true.
     */
    private fun managerPinScenarioForTableEditing(callback: ((Boolean) -> Unit)) {
        MPDialogManager.showSmallConfirmationDialog(
                localizedString(R.string.manager_pin),
                localizedString(R.string.ok),
                localizedString(R.string.you_are_not_authorized_to_edit_table),
                localizedString(R.string.table),
                ManagerPinTableEditingListener(callback)
        )
    }

    /**
     * Dispatches one option for the long-pressed cell. MERGE, CHANGE, START_TAB and
     * TRANSFER_TO_TAB first ask MPDocLockManager whether the table's order lock is open, and do
     * nothing when it is not. A table with no order passes an empty order ID to that check.
     */
    private fun diningAreaTableOptionDelegateClicked(
            tableOption: MPTableOption,
            tableView: MPTableCellView
    ) {
        when (tableOption) {
            MPTableOption.RENAME -> {
                openChangeTableNamePopup()
            }
            MPTableOption.DUPLICATE -> {
                makeADublicateTable()
            }
            MPTableOption.MOVE -> {
                initTableMove(tableView)
            }
            MPTableOption.MERGE -> {
                // Reads currentSelectedTable rather than tableView. When called from
                // onTableLongClick both are the same cell.
                val tbl = this.currentSelectedTable ?: return
                MPDocLockManager.isOrderLockOpen(tbl.currentItem?.orderID ?: "") { isOpen, activeEmp ->
                    if (isOpen) {
                        validateBeforeMergeTable(tbl)
                    }
                }
            }
            MPTableOption.CHANGE -> {
                val tbl = this.currentSelectedTable ?: return
                MPDocLockManager.isOrderLockOpen(tbl.currentItem?.orderID ?: "") { isOpen, activeEmp ->
                    if (isOpen) {
                        changeTable(tbl)
                    }
                }
            }
            MPTableOption.FORCE_TIP_CLOSE_ORDER -> {
                validateTableToCloseByForceTip()
            }
            // Force close skips FREE tables and cells without a layout. Otherwise it writes a
            // device log entry and then frees the layout through MPTableManager. No order document
            // is touched in this branch.
            MPTableOption.FORCE_CLOSE_ORDER -> {
                val tbl = this.currentSelectedTable ?: return
                if (tbl.currentItem != null) {
                    if (tbl.currentItem?.tableState ==
                                    MPTableManager.MPTableLayoutState.FREE.rawValue
                    ) {
                        return
                    }
                    val data = hashMapOf<String, Any?>(
                            "logType" to "tableLayout",
                            "actionType" to "tableUpdate",
                            "tableLayoutID" to tbl.currentItem?.layoutID,
                            "text" to "Force Close Table Order"
                    )
                    MPDeviceLogManager.addLogEntryInDatabase(data)
                    MPTableManager.setTableFreeForLayoutID(tbl.currentItem?.layoutID ?: "")
                }
            }
            MPTableOption.START_TAB -> {
                val tbl = this.currentSelectedTable ?: return
                MPDocLockManager.isOrderLockOpen(tbl.currentItem?.orderID ?: "") { isOpen, activeEmp ->
                    if (isOpen) {
                        // The layout is reloaded from the database rather than taken from the
                        // cell, so the tab dialog receives the stored guest count.
                        val table =
                                CouchbaseDBHelper.getTableLayoutByLayoutID(
                                        tbl.currentItem?.layoutID ?: "",
                                        tbl.currentItem?.locationID ?: ""
                                )
                        if (table != null) {
                            showStartBarTabPopup(table.guestCount, table, MPTableOption.START_TAB)
                        }
                    }
                }
            }
            MPTableOption.TRANSFER_TO_TAB -> {
                val tbl = this.currentSelectedTable ?: return
                MPDocLockManager.isOrderLockOpen(tbl.currentItem?.orderID ?: "") { isOpen, activeEmp ->
                    if (isOpen) {
                        val table =
                                CouchbaseDBHelper.getTableLayoutByLayoutID(
                                        tbl.currentItem?.layoutID ?: "",
                                        tbl.currentItem?.locationID ?: ""
                                )
                        if (table != null) {
                            showAllBarTabsList(table)
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the location's BAR service areas. A single area is used directly. Several areas open a
     * picker whose chosen position indexes the same list. An empty result ends with a toast.
     * Example: areas [Main Bar, Patio Bar] show both names, and position 1 transfers the table to
     * Patio Bar.
     */
    private fun showAllBarTabsList(table: CBTableLayout) {
        val aryBarTabs =
                CouchbaseDBHelper.getAllServiceArea(table.locationID, MPServiceAreaType.BAR)
        if ((aryBarTabs.size == 1) && aryBarTabs.firstOrNull() != null) {
            transferTableFromLayoutToTabServiceArea(table, aryBarTabs.first())
            return
        }
        // The one-area case has already returned, so this covers an empty list, or a single entry
        // that did not pass the check above.
        if (aryBarTabs.size <= 1) {
            QMessage.showToast(localizedString(R.string.no_tab_service_area_found))
            return
        }
        // The picker needs an activity. With no top activity nothing is shown.
        MPUtility.topActivity?.let { act ->
            MPDialogManager.showCommonListDialog(
                    aryBarTabs.map { it.name.formatName() },
                    localizedString(R.string.select_service_area),
                    act,
                    object : CommonListeners {
                        override fun onItemSelect(position: Int, itemString: String) {
                            transferTableFromLayoutToTabServiceArea(table, aryBarTabs[position])
                        }
                    }
            )
        }
    }

    /**
     * Handles the reservation shown on a table. The dialog offers check-in and decline. Each first
     * writes the new currentState to the reservation document and then clears the reservation from
     * the cell found by the reservation's tableLayoutID.
     */
    override fun clickDelegateToReservationClick(
            layout: CBTableLayout?,
            reservationObject: CBReservation?
    ) {
        MPDialogManager.showReservationCheckInDialog({ // On check in clicked
            // Updating reservation state to CHECKEDIN
            CouchbaseDBHelper4.updateReservationDocumentPartialData(
                    reservationObject?.reservationID ?: "",
                    hashMapOf("currentState" to TableReservationState.CHECKEDIN.rawValue)
            )

            // Resetting Reservation object from Table Object and refreshing table, as it must not
            // present as reserved anymore
            val tableCell = tableMainView.dictTables[reservationObject?.tableLayoutID]
            // The cell is looked up in tableMainView.dictTables by layout ID. When the table has
            // no cell there, only the reservation document changes.
            if (tableCell != null) {
                tableCell.reservationObject = null
                tableCell.refreshTableItem()
                val currentTable = if (!reservationObject?.tableLayoutID.isNullOrEmpty()) {
                    CouchbaseDBHelper.getTableLayoutByLayoutID(reservationObject?.tableLayoutID!!, reservationObject?.locationID ?: "")
                } else {
                    null
                }
                // Check-in opens the table. A customer is created when the reservation has none,
                // the layout is marked BUSY, locked to this employee and terminal with its order
                // fields cleared, and a pre-order model is built. Example: a reservation for 4
                // with no customerID creates a customer from custName and custPhoneNum, with
                // guestCount 4. A missing guest count becomes 1.
                if (currentTable != null) {
                    val guestCount = reservationObject?.guestCount ?: 1
                    val empCombinedName = MPCommonFunctions.currentEmployeeCombinedName

                    if (reservationObject?.customerID.isNullOrEmpty()) {
                        val cbCustomer = this.createCustomerIfNotExist(reservationObject?.custName ?: "", "", reservationObject?.custPhoneNum ?: "")
                        // Writing the new ID back into the reservation object lets both the layout
                        // update and the pre-order model below carry it.
                        reservationObject?.customerID = cbCustomer.customerID
                    }

                    val data = hashMapOf<String, Any?>(
                            "employeeID" to MPEmployeeManager.currentEmployee?.empID,
                            "empName" to empCombinedName,
                            "terminalID" to MPTerminalManager.getTerminalObject()?.terminalID,
                            "isLocked" to 1,
                            "customerID" to reservationObject?.customerID,
                            "guestCount" to guestCount,
                            "tableState" to MPTableManager.MPTableLayoutState.BUSY.rawValue,
                            "reservedAt" to MPUtility.getCurrentMilliSecond(),
                            "orderID" to "",
                            "orderNumber" to "",
                            "refNumber" to ""
                    )
                    MPTableManager.updatePartialFieldsInLayoutID(currentTable.layoutID, data)
                    // startTableAfterGuest supplies the area and table fields. The also block adds
                    // the customer fields, loading the saved customer only when a customer ID
                    // exists.
                    MPServiceAreaManager.createPreOrderAfterSelectingNewServiceArea(
                            this.startTableAfterGuest(currentTable, guestCount).also {
                                it.customerID = reservationObject?.customerID ?: ""
                                val customer = if (!reservationObject?.customerID.isNullOrEmpty()) {
                                    CouchbaseDBHelper.getCustomerIfSaved(reservationObject?.customerID!!)
                                } else {
                                    null
                                }
                                if (customer != null) {
                                    it.customerObj = customer
                                }
                                // custAlreadyExist is set true on this path in both cases, whether
                                // the reservation already had a customer ID or one was created
                                // above.
                                it.custAlreadyExist = true
                                it.firstName = reservationObject?.custName ?: ""
                                it.phoneNum = reservationObject?.custPhoneNum.orEmpty()
                            }
                    )
                }
            }

        }, { //On Decline Reservation Clicked
            // Updating reservation state to CANCELLED
            CouchbaseDBHelper4.updateReservationDocumentPartialData(
                    reservationObject?.reservationID ?: "",
                    hashMapOf("currentState" to TableReservationState.CANCELLED.rawValue)
            )

            // Resetting currently reserved Table with current reservation
            val tableCell = tableMainView.dictTables[reservationObject?.tableLayoutID]
            if (tableCell != null) {
                tableCell.reservationObject = null
                tableCell.refreshTableItem()
            }
        })
    }

    /**
     * Always creates a new customer from the first name, last name and phone, with an empty third
     * argument and a null last one. No lookup of an existing customer happens in this method.
     */
    private fun createCustomerIfNotExist(
            firstName: String,
            lastName: String,
            custPhone: String
    ): CBCustomer {
        return MPCustomerManager.createNewCustomer(
                firstName,
                lastName,
                "",
                custPhone,
                null
        )
    }

    /**
     * Builds the DINING selection model for a table. Guest count, table number and layout ID come
     * from the arguments. The area ID and name are filled only when currentServiceArea is set.
     */
    private fun startTableAfterGuest(tbl: CBTableLayout, guestCount: Int): MPServiceAreaSelectedModel {
        val obj = MPServiceAreaSelectedModel()
        obj.serviceAreaType = MPServiceAreaType.DINING
        obj.guestCount = guestCount
        this.currentServiceArea?.let {
            obj.serviceAreaID = it.serviceAreaID
            obj.serviceAreaName = it.name
        }
        obj.tableNum = tbl.tableNum
        obj.tableLayoutID = tbl.layoutID
        return obj
    }

    /**
     * Opens the bar tab dialog for moving the table's order to the chosen BAR area.
     * TransferTableShipListener receives the dialog result together with the table and the area.
     */
    fun transferTableFromLayoutToTabServiceArea(
            tableLayout: CBTableLayout,
            sa: CBServiceArea
    ) {
        MPDialogManager.showBarTabDialog(
                null,
                TransferTableShipListener(tableLayout, sa),
                false
        )
    }

    /**
     * Opens the same bar tab dialog for starting a tab on the table. StartBarTabShipListener gets
     * the layout, the option, the guest count and this view. The boolean argument is true here and
     * false in the transfer case.
     */
    private fun showStartBarTabPopup(
            guestCount: Int,
            layout: CBTableLayout,
            tblAction: MPTableOption
    ) {
        MPDialogManager.showBarTabDialog(null, StartBarTabShipListener(layout, tblAction, guestCount, this),true)
    }

    /**
     * Collects, for each payment document of the selected table's order, the credit-card PAY
     * transactions that have no tip transaction yet. It then asks for confirmation to close them
     * all with a zero tip. TableForceTipListener gets the order ID, this view, the grouping and
     * all payment documents. A table without an order ends here.
     */
    private fun validateTableToCloseByForceTip() {
        if (currentSelectedTable?.currentItem?.orderID.isNullOrEmpty()) {
            return
        }
        val arrayOfPaymentDoc =
                CouchbaseDBHelper.getAllPaymentDocumentForOrderID(
                        currentSelectedTable?.currentItem?.locationID ?: "",
                        currentSelectedTable?.currentItem?.orderID ?: ""
                )
        // Maps paymentID to its untipped card transactions. Example: payment P1 has card pays A
        // (tipped) and B (untipped) plus a cash pay C, giving {P1: [B]}. C is filtered out because
        // it is not CREDIT_CARD.
        val twoDumArray = HashMap<String?, ArrayList<CBTransaction>>()
        for (paymentDoc in arrayOfPaymentDoc) {
            paymentDoc.transactionList?.let { arrayPayCard ->
                arrayPayCard
                        .mapNotNull {
                            if (it.transactionType == MPTransactionType.PAY.rawValue && it.paymentType == MPOrderPayType.CREDIT_CARD.rawValue) {
                                it
                            } else {
                                null
                            }
                        }
                        .forEach { transaction ->
                            val tipDoc: CBTransaction? =
                                    MPPaymentManager.getTipTransactionDocument(transaction, paymentDoc)
                            if (tipDoc == null) {
                                // Appends to the payment's list when it already has an entry, and
                                // otherwise starts a new list with this transaction.
                                twoDumArray[paymentDoc.paymentID]?.let { transactionArray ->
                                    transactionArray.add(transaction)
                                } ?: run { twoDumArray[paymentDoc.paymentID] = arrayListOf(transaction) }
                            }
                        }
            }
        }
        // The map is empty when every card pay already has a tip, or when there are no card pays
        // at all.
        if (twoDumArray.isEmpty()) {
            QMessage.showToast(localizedString(R.string.there_is_no_untipped_transaction))
            return
        }
        // The message is built from localized parts, with the location's currency symbol placed
        // directly before the 0.
        var strMessage =
                localizedString(R.string.alll_transactions_will_get_closed_with) +
                        " " +
                        MPLocationManager.getCurrencySymbol() +
                        "0 " +
                        localizedString(R.string.tip) +
                        "."
        MPDialogManager.showSmallConfirmationDialog(
                localizedString(R.string.yes),
                localizedString(R.string.no),
                strMessage,
                localizedString(R.string.close_order),
                TableForceTipListener(
                        currentSelectedTable?.currentItem?.orderID
                                ?: "",
                        this,
                        twoDumArray,
                        arrayOfPaymentDoc
                )
        )
    }

    /**
     * Lets the user pick a target table and moves the selected table's order there. A cell with no
     * layout does nothing.
     */
    private fun changeTable(tbl: MPTableCellView) {
        MPDialogManager.showChangeTableListDialog(tbl) { tblLayout ->
            tbl.currentItem?.also { shiftOrderFromLayout(it, tblLayout) }
        }
    }

    /**
     * Moves an order from oldLayout to newTable. oldTable holds the stored copy of the
     * destination, or newTable itself when none is stored, and takes over the source's occupancy
     * fields: order, employee, customer, guests, state, tab flag and label. The order is then
     * pointed at the destination, the destination is saved and broadcast, and the source is freed
     * last.
     */
    private fun shiftOrderFromLayout(oldLayout: CBTableLayout, newTable: CBTableLayout) {
        var oldTable =
                CouchbaseDBHelper.getTableLayoutByLayoutID(newTable.layoutID, newTable.locationID)
        if (oldTable == null) {
            oldTable = newTable
        }
        oldTable.createdBy = oldLayout.createdBy
        oldTable.customerID = oldLayout.customerID
        oldTable.dateCreated = oldLayout.dateCreated
        oldTable.orderID = oldLayout.orderID
        oldTable.employeeID = oldLayout.employeeID
        oldTable.empName = oldLayout.empName
        oldTable.guestCount = oldLayout.guestCount
        oldTable.orderNumber = oldLayout.orderNumber
        oldTable.refNumber = oldLayout.refNumber
        oldTable.reservedAt = oldLayout.reservedAt
        oldTable.tableState = oldLayout.tableState
        oldTable.terminalID = oldLayout.terminalID
        oldTable.tableLabel = oldLayout.tableLabel
        oldTable.isHavingTab = oldLayout.isHavingTab
        oldTable.tableState = oldLayout.tableState
        val orderObj = CouchbaseDBHelper.getOrderByOrderID(oldLayout.orderID, oldLayout.locationID)
        if (orderObj != null) {
            orderObj.tableNum = oldTable.tableNum
            orderObj.tableLayoutID = newTable.layoutID
            // If the moved order is the one open in MPAddOrderManager, it is removed and set again
            // so the in-memory copy carries the new table, provided this terminal can open the
            // destination's service area. In every other case only the stored order document is
            // updated.
            if (MPAddOrderManager.getCurrentOrder() != null) {
                if (MPAddOrderManager.getCurrentOrder()?.orderID == orderObj.orderID) {
                    MPAddOrderManager.removeCurrentOrder()
                    if (MPCommonFunctions.canOpenServiceArea(
                                    oldTable.serviceAreaID,
                                    MPTerminalManager.getTerminalObject()
                            )
                    ) {
                        MPAddOrderManager.setCurrentOrder(orderObj, false, true, true)
                    } else {
                        CouchbaseDBHelper.updateOnlyOrderWithCartItems(orderObj)
                    }
                } else {
                    CouchbaseDBHelper.updateOnlyOrderWithCartItems(orderObj)
                }
            } else {
                CouchbaseDBHelper.updateOnlyOrderWithCartItems(orderObj)
            }
        }
        // The map goes to MPSocketDataManager and the object goes to the local database, so both
        // hold the same fields.
        val data = CBTableLayout().getHashMapFromObject(oldTable)
        MPSocketDataManager.setTablePartialData(data)
        CouchbaseDBHelper.updateTableLayout(oldTable)
        // The log entry embeds the destination's JSON and is written only when serialization
        // yields a string.
        toJsonString(data)?.also {
            val log = hashMapOf<String, Any?>(
                    "logType" to "tableLayout",
                    "actionType" to "tableUpdate",
                    "tableLayoutID" to oldLayout.layoutID,
                    "text" to "Table is going to be free due to Shift Order NewOrder = $it"
            )
            MPDeviceLogManager.addLogEntryInDatabase(log)
        }
        MPTableManager.setTableFreeForLayoutID(oldLayout.layoutID)
    }

    /**
     * Runs the merge pre-checks on the source table. Tables with a tab, split orders and orders
     * with any paid amount are refused with a toast, and a table without an order does nothing. A
     * merge removes discounts and comps, so their presence asks for confirmation first. Without
     * them the merge picker opens directly.
     */
    private fun validateBeforeMergeTable(view: MPTableCellView) {
        if (view.currentItem?.isHavingTab == 1) {
            QMessage.showToast(localizedString(R.string.table_with_tab_can_not_be_merged))
            return
        }
        if (view.currentItem?.orderID.isNullOrEmpty()) {
            return
        }
        val orderObj = view.currentItem?.let { table ->
            CouchbaseDBHelper.getOrderByOrderID(table.orderID ?: "", table.locationID)
        }
        if (orderObj != null) {
            if (orderObj.splitCount > 1) {
                QMessage.showToast(localizedString(R.string.splitted_order_can_not_be_merged))
                return
            }
            if (!isNilOrZero(orderObj.paidAmount)) {
                QMessage.showToast(localizedString(R.string.orde_is_in_payment_mode_can_not_be_merged))
                return
            }
            val isDiscountExist = MPAddOrderManager.getAllDistinctDiscount(orderObj).size > 0
            val isCompExist = MPAddOrderManager.isOrderHavingComp(orderObj)
            if (!isDiscountExist && !isCompExist) {
                mergeTable(view)
            } else {
                var strMessage = ""
                if (isDiscountExist && isCompExist) {
                    strMessage = localizedString(R.string.discounts_and_comp)
                } else if (isDiscountExist) {
                    strMessage = localizedString(R.string.discounts)
                } else if (isCompExist) {
                    strMessage = localizedString(R.string.comp)
                }
                // With both present, the message joins the localized "all the", the
                // discounts-and-comp text and the removal question, then ends with "?".
                strMessage = localizedString(R.string.all_the) + " " + strMessage + " " +
                                localizedString(R.string.will_get_removed_after_merge_do_you_still_want_merge) + "?"
                MPDialogManager.showSmallConfirmationDialog(
                        localizedString(R.string.yes),
                        localizedString(R.string.no),
                        strMessage,
                        localizedString(R.string.merge_order),
                        object : CommonListeners {
                            override fun onPositive() {
                                mergeTable(view)
                            }
                        }
                )
            }
        }
    }

    /**
     * The selected cell's layout is the source, and the table picked in the dialog is the
     * destination.
     */
    private fun mergeTable(tbl: MPTableCellView) {
        MPDialogManager.showMergeTableListDialog(tbl) { tblLayout ->
            tbl.currentItem?.also { mergeTableWithSource(it, tblLayout) }
        }
    }

    /**
     * Merges the source order into the destination order. Source cart items are appended to the
     * destination's first check, guests are added, gratuity and price are recomputed, both
     * documents are saved, and the source order and checks are deleted. With
     * enableSplitPrintColorTable the advanced variant runs instead. The source layout is freed in
     * all cases, even when either order cannot be loaded.
     */
    private fun mergeTableWithSource(source: CBTableLayout, destination: CBTableLayout) {
        if (MPCommonFunctions.enableSplitPrintColorTable) {
            mergeAdvanceTableWithSource(source, destination)
            return
        }
        val orderObjDest =
                CouchbaseDBHelper.getOrderByOrderID(destination.orderID, destination.locationID)
        if (orderObjDest != null) {
            val orderObjSource =
                    CouchbaseDBHelper.getOrderByOrderID(source.orderID, source.locationID)
            if (orderObjSource != null) {
                // getOldOrderCartItemsFromOrderID builds the items to add from the source order,
                // with the destination order passed alongside.
                val addItems =
                        MPTableManager.getOldOrderCartItemsFromOrderID(
                                orderObjSource,
                                source.locationID,
                                orderObjDest
                        )
                // checkID is the ID of the destination's first check when that check has a cart
                // list, and the items are appended to it in the same step. With no checks, a null
                // first check or a null cart list, nothing is appended and checkID falls back to
                // an empty value.
                val checkID =
                        orderObjDest.checkList?.let { checkListArr ->
                            if (checkListArr.isNullOrEmpty()) {
                                ""
                            } else {
                                checkListArr.first()?.let {
                                    if (it.cartList != null) {
                                        it.cartList?.addAll(addItems)
                                        it.checkID.orEmpty()
                                    } else {
                                        ""
                                    }
                                } ?: ""
                            }
                        }
                        ?: ""
                // Example: a destination with 2 guests and a source with 3 leaves both the
                // destination order and its layout showing 5. A null guest count counts as 0.
                orderObjDest.guest = (orderObjDest.guest ?: 0) + (orderObjSource.guest ?: 0)
                destination.guestCount = orderObjDest.guest ?: 0
                val orderObj = MPAddOrderManager.calculateOrderPrice(
                        MPAddOrderManager.setGratuityOnGuestChangeIfValid(checkID, orderObjDest)
                )
                val tableData = CBTableLayout().getHashMapFromObject(destination)
                MPSocketDataManager.setTablePartialData(tableData)
                CouchbaseDBHelper.updateTableLayout(destination)
                CouchbaseDBHelper.updateOnlyOrderWithCartItems(orderObj)
                // When the open order is the merged destination, it is removed and set again with
                // the merged copy. If the terminal cannot open that area, no current order is set
                // again.
                if (MPAddOrderManager.getCurrentOrder() != null) {
                    if (MPAddOrderManager.getCurrentOrder()?.orderID == orderObj.orderID) {
                        MPAddOrderManager.removeCurrentOrder()
                        if (MPCommonFunctions.canOpenServiceArea(
                                        orderObj.serviceAreaID,
                                        MPTerminalManager.getTerminalObject()
                                )
                        ) {
                            MPAddOrderManager.setCurrentOrder(orderObj, false, true, true)
                        }
                    }
                }
                // Source checks are deleted before the source order. Both calls pass a string
                // naming the calling method.
                orderObjSource.checkList?.also { CouchbaseDBHelper.deleteCheckListItem(it, "mergeTableWithSource") }
                CouchbaseDBHelper.deleteOrder(orderObjSource, "mergeTable")
            }
        }
        val data = hashMapOf<String, Any?>(
                "logType" to "tableLayout",
                "actionType" to "tableUpdate",
                "tableLayoutID" to source.layoutID,
                "text" to "Table is going to be free due to Merge Table"
        )
        MPDeviceLogManager.addLogEntryInDatabase(data)
        MPTableManager.setTableFreeForLayoutID(source.layoutID)
    }

    /**
     * Follows the same steps as mergeTableWithSource, except that a destination without an order
     * takes over the source's order through mergeTableforNoExistingOrder. If the source order is
     * missing, only the log entry and the freeing of the source happen.
     */
    private fun mergeAdvanceTableWithSource(source: CBTableLayout, destination: CBTableLayout) {
        val orderObjDest =
                CouchbaseDBHelper.getOrderByOrderID(destination.orderID, destination.locationID)
        if (orderObjDest == null) {
            mergeTableforNoExistingOrder(source, destination)
            return
        }
        val orderObjSource = CouchbaseDBHelper.getOrderByOrderID(source.orderID, source.locationID)
        if (orderObjSource != null) {
            val addItems =
                    MPTableManager.getOldOrderCartItemsFromOrderID(
                            orderObjSource,
                            source.locationID,
                            orderObjDest
                    )
            val checkID =
                    orderObjDest.checkList?.let { checkListArr ->
                        if (checkListArr.isNullOrEmpty()) {
                            ""
                        } else {
                            checkListArr.first()?.let {
                                if (it.cartList != null) {
                                    it.cartList?.addAll(addItems)
                                    it.checkID.orEmpty()
                                } else {
                                    ""
                                }
                            } ?: ""
                        }
                    }
                    ?: ""
            orderObjDest.guest = (orderObjDest.guest ?: 0) + (orderObjSource.guest ?: 0)
            destination.guestCount = orderObjDest.guest ?: 0
            val orderObj = MPAddOrderManager.calculateOrderPrice(
                    MPAddOrderManager.setGratuityOnGuestChangeIfValid(checkID, orderObjDest)
            )
            val tableData = CBTableLayout().getHashMapFromObject(destination)
            MPSocketDataManager.setTablePartialData(tableData)
            CouchbaseDBHelper.updateTableLayout(destination)
            CouchbaseDBHelper.updateOnlyOrderWithCartItems(orderObj)
            if (MPAddOrderManager.getCurrentOrder() != null) {
                if (MPAddOrderManager.getCurrentOrder()?.orderID == orderObj.orderID) {
                    MPAddOrderManager.removeCurrentOrder()
                    if (MPCommonFunctions.canOpenServiceArea(
                                    orderObj.serviceAreaID,
                                    MPTerminalManager.getTerminalObject()
                            )
                    ) {
                        MPAddOrderManager.setCurrentOrder(orderObj, false, true, true)
                    }
                }
            }
            orderObjSource.checkList?.also {
                CouchbaseDBHelper.deleteCheckListItem(
                        it,
                        "mergeAdvanceTableWithSource"
                )
            }
            CouchbaseDBHelper.deleteOrder(orderObjSource, "mergeTable")
        }

        val data = hashMapOf<String, Any?>(
                "logType" to "tableLayout",
                "actionType" to "tableUpdate",
                "tableLayoutID" to source.layoutID,
                "text" to "Table is going to be free due to Merge Table"
        )
        MPDeviceLogManager.addLogEntryInDatabase(data)
        MPTableManager.setTableFreeForLayoutID(source.layoutID)
    }

    /**
     * Moves the source's order onto a destination that has none. The destination gets the order
     * ID, guest count, state and location. The order gets the destination's table number and
     * layout ID, and its price is recalculated. Without a source order, the source is simply
     * freed.
     */
    private fun mergeTableforNoExistingOrder(source: CBTableLayout, destination: CBTableLayout) {
        val orderObjSource = CouchbaseDBHelper.getOrderByOrderID(source.orderID, source.locationID)
        if (orderObjSource == null) {
            MPTableManager.setTableFreeForLayoutID(source.layoutID)
            return
        }

        destination.orderID = orderObjSource.orderID
        destination.guestCount = orderObjSource.guest ?: 0
        destination.tableState = source.tableState
        destination.locationID = orderObjSource.locationID

        source.tableState = 1

        // The destination is broadcast and saved before the source layout is saved with its
        // changed state.
        val tableData = CBTableLayout().getHashMapFromObject(destination)
        MPSocketDataManager.setTablePartialData(tableData)
        CouchbaseDBHelper.updateTableLayout(destination)

        CouchbaseDBHelper.updateTableLayout(source)

        orderObjSource.tableNum = destination.tableNum
        orderObjSource.tableLayoutID = destination.layoutID
        val orderObj = MPAddOrderManager.calculateOrderPrice(orderObjSource)
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(orderObj)

        // The open order is set again directly, without removing it first, and only when it is the
        // moved order.
        if (MPAddOrderManager.getCurrentOrder() != null) {
            if (MPAddOrderManager.getCurrentOrder()?.orderID == orderObj.orderID) {
                MPAddOrderManager.setCurrentOrder(orderObj, false, true, true)
            }
        }
        val data = hashMapOf<String, Any?>(
                "logType" to "tableLayout",
                "actionType" to "tableUpdate",
                "tableLayoutID" to source.layoutID,
                "text" to "Table freed after moving order to destination (unoccupied merge)"
        )
        MPDeviceLogManager.addLogEntryInDatabase(data)
        MPTableManager.setTableFreeForLayoutID(source.layoutID)
    }

    /**
     * Copies the selected table's layout through a map round trip and gives it a new UUID. The
     * copy sits one width to the right, all occupancy fields are cleared, and "-copy" is appended
     * to the number. Example: table "12" at x 300 with width 80 becomes "12-copy" at x 380, FREE,
     * with 0 guests.
     */
    private fun makeADublicateTable() {
        currentSelectedTable?.also {
            val collectionTable = this.tableList.firstOrNull { table ->
                (table.layoutID == it.currentItem?.layoutID)
            }
            if (collectionTable != null) {
                val duplicateData = CBTableLayout().getHashMapFromObject(collectionTable)
                val newTable = CBTableLayout().getObjectFromDictonary(duplicateData)
                newTable.layoutID = MPUtility.getUniqueUuid()
                newTable.xPositon =
                        (it.currentItem?.xPositon ?: 0.0) + (it.currentItem?.width ?: 0.0)
                newTable.guestCount = 0
                newTable.tableState = MPTableManager.MPTableLayoutState.FREE.rawValue
                newTable.empName = ""
                newTable.employeeID = ""
                newTable.reservedAt = 0.0
                newTable.customerID = ""
                newTable.orderID = ""
                newTable.orderNumber = ""
                newTable.refNumber = ""
                newTable.tableNum += "-copy"
                tableList.add(newTable)
                CouchbaseDBHelper.createTableLayout(newTable)
            }
            // onTableRefresh reloads tableList from MPTableManager, so the entry added above is
            // replaced by the stored data. It runs even when the layout was not found.
            onTableRefresh()
        }
    }

    /**
     * An empty entry is ignored, and any other text renames the selected table.
     */
    private fun openChangeTableNamePopup() {
        MPDialogManager.showEnterTextDialog(
                1,
                localizedString(R.string.ok),
                "",
                "",
                localizedString(R.string.enter_table_number),
                object : CommonListeners {
                    override fun onItemSelect(position: Int, itemString: String) {
                        if (itemString.length > 0) {
                            renameTable(itemString)
                        }
                    }
                }
        )
    }

    /**
     * Renames the layout in memory, then updates tableList and the server list through
     * clickDelegateToLayoutChanged. It writes only tableNum to the layout document, and when the
     * table has an order it also writes tableNum to the order document, so both show the same
     * number.
     */
    private fun renameTable(tblName: String) {
        currentSelectedTable?.also {
            if (it.currentItem != null) {
                it.currentItem?.tableNum = tblName
            }
            if (it.currentItem != null) {
                clickDelegateToLayoutChanged(it.currentItem!!)
                val data = hashMapOf<String, Any?>(
                        "tableNum" to it.currentItem?.tableNum
                )
                MPTableManager.updatePartialFieldsInLayoutID(it.currentItem?.layoutID ?: "", data)

                if (it.currentItem?.orderID.isNullOrEmpty().not()) {
                    CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(
                            it.currentItem?.orderID ?: "",
                            hashMapOf("tableNum" to tblName)
                    )
                }
            }
        }
    }

    /**
     * Arms a one-shot drag for a cell. Touching it starts a drag with the cell as shadow and local
     * state, and the cell hides while dragging. Drops on the content view go to
     * setParentDragListener, and drops on the cell itself go to the listener below. Every
     * finishing path clears both cell listeners and the parent listener, so moving the table again
     * needs the MOVE option again.
     */
    private fun initTableMove(view: MPTableCellView) {
        // Only the first of DROP and DRAG_ENDED places the table. DRAG_ENDED follows the drop, so
        // without this flag the position would be written a second time.
        var isSetView = false
        setParentDragListener(view)
        view.setOnDragListener { viewWhichDrag, event ->
            val posX = event.x
            val posY = event.y
            if (event.action == DragEvent.ACTION_DRAG_STARTED) {
                invisible(view)
            }
            if (event.action == DragEvent.ACTION_DROP) {
                if (!isSetView && posX > 0 && posY > 0) {
                    isSetView = true
                    // Here event.x and event.y are relative to the cell, so the cell's own x and y
                    // are added and half its size is subtracted to centre it. Example: a cell at
                    // (100, 50), 80 by 60, dropped at (30, 20) gets its top-left at (90, 40). The
                    // half sizes use integer division, so 81/2 = 40.
                    val xPos = (view.x + posX).toFloat() - (viewWhichDrag.width / 2)
                    val yPos = (view.y + posY).toFloat() - (viewWhichDrag.height / 2)
                    view.layoutParams =
                            MPUtility.getFrameLayoutParam(
                                    xPos.toInt(),
                                    yPos.toInt(),
                                    viewWhichDrag.width,
                                    viewWhichDrag.height
                            )
                    show(view)
                    // The stored positions go through getTableXSub and getTableYSub, while the
                    // layout params keep the raw pixel values.
                    view.currentItem?.xPositon = MPUtility.getTableXSub(xPos.toInt()).toDouble()
                    view.currentItem?.yPosition = MPUtility.getTableYSub(yPos.toInt()).toDouble()
                    if (view.currentItem != null) {
                        clickDelegateToLayoutChanged(view.currentItem!!)
                        val data = hashMapOf<String, Any?>(
                                "xPositon" to MPUtility.getTableXSub(xPos.toInt()).toDouble(),
                                "yPosition" to MPUtility.getTableYSub(yPos.toInt()).toDouble()
                        )
                        MPTableManager.updatePartialFieldsInLayoutID(
                                view.currentItem?.layoutID.orEmpty(),
                                data
                        )
                    }
                    view.setOnDragListener(null)
                    view.setOnTouchListener(null)
                    removeParentDragListener()
                }
            }
            if (event.action == DragEvent.ACTION_DRAG_ENDED) {
                if (!isSetView && posX > 0 && posY > 0) {
                    isSetView = true
                    // The drag ended outside the table area, so the position is taken from the
                    // screen, minus the status bar and top bar
                    val xPos = (posX - (viewWhichDrag.width / 2))
                    val yPos =
                            posY -
                                    (viewWhichDrag.height / 2) -
                                    MPUtility.getStatusBarHeight() -
                                    MPUtility.getScreenTopBarHeight()
                    view.layoutParams =
                            MPUtility.getFrameLayoutParam(
                                    xPos.toInt(),
                                    yPos.toInt(),
                                    viewWhichDrag.width,
                                    viewWhichDrag.height
                            )
                    show(view)
                    view.currentItem?.xPositon = MPUtility.getTableXSub(xPos.toInt()).toDouble()
                    view.currentItem?.yPosition = MPUtility.getTableYSub(yPos.toInt()).toDouble()
                    if (view.currentItem != null) {
                        clickDelegateToLayoutChanged(view.currentItem!!)
                        val data = hashMapOf<String, Any?>(
                                "xPositon" to MPUtility.getTableXSub(xPos.toInt()).toDouble(),
                                "yPosition" to MPUtility.getTableYSub(yPos.toInt()).toDouble()
                        )
                        MPTableManager.updatePartialFieldsInLayoutID(
                                view.currentItem?.layoutID.orEmpty(),
                                data
                        )
                    }
                    view.setOnDragListener(null)
                    view.setOnTouchListener(null)
                    removeParentDragListener()
                } else if (!isSetView) {
                    isSetView = true
                    show(view)
                    view.setOnDragListener(null)
                    view.setOnTouchListener(null)
                    removeParentDragListener()
                }
            }
            true
        }
        // Returns false so the touch is not consumed. The drag starts on ACTION_DOWN.
        view.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                v.startDragAndDrop(
                        ClipData.newPlainText("", ""),
                        View.DragShadowBuilder(view),
                        v,
                        0
                )
            }
            false
        }
    }

    /**
     * Sets a listener on the main view's content. A drop with positive coordinates centres the
     * cell on the drop point, stores and persists the converted position as the cell listener
     * does, and then disarms. Returning true for every event keeps the content view receiving the
     * drag through to the drop.
     */
    private fun setParentDragListener(view: MPTableCellView) {
        tableMainView.getContentView().setOnDragListener { _, event ->
            val posX = event.x
            val posY = event.y
            if (event.action == DragEvent.ACTION_DROP) {
                if (posX > 0 && posY > 0) {
                    val xPos = (posX - (view.width / 2))
                    val tableXPosition = MPUtility.getTableXSub(xPos.toInt())
                    val yPos = (posY - (view.height / 2))
                    val tableYPosition = MPUtility.getTableYSub(yPos.toInt())
                    view.layoutParams =
                            MPUtility.getFrameLayoutParam(
                                    xPos.toInt(),
                                    yPos.toInt(),
                                    view.width,
                                    view.height
                            )
                    show(view)
                    view.currentItem?.xPositon = tableXPosition.toDouble()
                    view.currentItem?.yPosition = tableYPosition.toDouble()
                    val data = hashMapOf<String, Any?>(
                            "xPositon" to tableXPosition.toDouble(),
                            "yPosition" to tableYPosition.toDouble()
                    )
                    if (view.currentItem != null) {
                        clickDelegateToLayoutChanged(view.currentItem!!)
                        MPTableManager.updatePartialFieldsInLayoutID(
                                view.currentItem?.layoutID.orEmpty(),
                                data
                        )
                    }
                    view.setOnDragListener(null)
                    view.setOnTouchListener(null)
                    removeParentDragListener()
                }
            }
            true
        }
    }

    private fun removeParentDragListener() {
        tableMainView.getContentView().setOnDragListener(null)
    }

    /**
     * Replaces the tableList entry that has the same layoutID. An unknown layout leaves the list
     * unchanged. The server list is refreshed as well, because the change may alter which tables
     * count as occupied.
     */
    override fun clickDelegateToLayoutChanged(obj: CBTableLayout) {
        var indexOfTable =
                this.tableList.indexOfFirst { (obj.layoutID == it.layoutID) }
        if (indexOfTable != -1) {
            this.tableList[indexOfTable] = obj
        }
        if (enableServerList == 1) {
            refreshAllReservedServerName()
        }
    }

    /**
     * Removes the matching entry from tableList only. No document or cell is touched here.
     */
    override fun clickDelegateToLayoutDeleted(tableView: MPTableCellView, model: CBTableLayout) {
        val indexOfTable =
                this.tableList.indexOfFirst { (model.layoutID == it.layoutID) }
        if (indexOfTable != -1) {
            this.tableList.removeAt(indexOfTable)
        }
    }

    /**
     * Replaces tableList with the stored layouts of the current service area, so serviceAreaID and
     * serviceAreaName must already be set through setCurrentServiceArea.
     */
    override fun onTableRefresh() {
        tableList =
                MPTableManager.getTableLayoutServiceArea(
                        serviceAreaID,
                        serviceAreaName
                )
        // The list must be loaded before the cells are repositioned and the server panel is
        // counted, which is why these steps follow the assignment.
        updateList()
        refreshAllReservedServerName()
        setFrameOfActivityView()
    }

    /**
     * One second after the call, on the main thread, restores the state of FREE tables that still
     * have open orders. An order qualifies when it references the table, is confirmed, not purged,
     * not closed, has status 1 and its batch is not closed. Such a layout becomes BUSY when
     * nothing is paid and TRANSACTION_MODE otherwise. Runs only when autoReAttachTableWithOrder is
     * 1, and enableSplitPrintColorTable selects the advanced version.
     */
    fun reattachLostTablesFromOrder() {
        if (MPCommonFunctions.enableSplitPrintColorTable) {
            reattachLostAdvanceTableFromOrder()
            return
        }
        if (MPCommonFunctions.autoReAttachTableWithOrder == 1) {
            handler.postDelayed({
                var aryOrderWithTable: ArrayList<CBOrder> =
                        CouchbaseDBHelper.getOpenOrderForTableReAttach(
                                MPLocationManager.locationID ?: "",
                                this.serviceAreaID
                        ) as ArrayList<CBOrder>
                // Sorting with ReattachLostTablesComparator decides in which order several orders
                // for one layout are applied.
                if (aryOrderWithTable.size > 1) {
                    aryOrderWithTable.sortWith(ReattachLostTablesComparator())
                }
                // Checks every table against every order, so 10 tables and 4 orders mean 40
                // checks. The FREE test reads tableList, which this loop does not update.
                for (obj in this.tableList) {
                    for (i in 0..aryOrderWithTable.size - 1) {
                        if (!aryOrderWithTable[i].tableLayoutID.isNullOrEmpty() && (obj.layoutID == aryOrderWithTable[i].tableLayoutID) &&
                                        aryOrderWithTable[i].isPurged == 0 &&
                                        aryOrderWithTable[i].isClosed == 0 &&
                                        aryOrderWithTable[i].isConfirmed == 1 &&
                                        aryOrderWithTable[i].status == 1 &&
                                        aryOrderWithTable[i].batchClosed == 0 &&
                                        obj.tableState ==
                                        MPTableManager.MPTableLayoutState.FREE.rawValue
                        ) {
                            if (isNilOrZero(aryOrderWithTable[i].paidAmount)) {
                                MPTableManager.setTableStateForLayout(
                                        aryOrderWithTable[i].tableLayoutID ?: "",
                                        MPTableManager.MPTableLayoutState.BUSY,
                                        aryOrderWithTable[i]
                                )
                            } else {
                                MPTableManager.setTableStateForLayout(
                                        aryOrderWithTable[i].tableLayoutID ?: "",
                                        MPTableManager.MPTableLayoutState.TRANSACTION_MODE,
                                        aryOrderWithTable[i]
                                )
                            }
                        }
                    }
                }
            }, 1000)
        }
    }

    /**
     * Uses the same filters as the basic reattach, but the table must also still carry an order ID
     * while FREE. States are chosen in this order: splitCount > 1 gives SPLIT; nothing paid gives
     * BUSY; paid with any printed cart item gives PRINT_SEND; any other paid order gives
     * TRANSACTION_MODE. Example: an order with 2 splits and a payment still becomes SPLIT.
     */
    private fun reattachLostAdvanceTableFromOrder() {
        if (MPCommonFunctions.autoReAttachTableWithOrder == 1) {
            handler.postDelayed({
                val aryOrderWithTable: ArrayList<CBOrder> =
                        CouchbaseDBHelper.getOpenOrderForTableReAttach(
                                MPLocationManager.locationID ?: "",
                                this.serviceAreaID
                        ) as ArrayList<CBOrder>
                if (aryOrderWithTable.size > 1) {
                    aryOrderWithTable.sortWith(ReattachLostAdvanceTableComparator())
                }
                for (obj in this.tableList) {
                    for (i in 0..aryOrderWithTable.size - 1) {
                        if (!aryOrderWithTable[i].tableLayoutID.isNullOrEmpty() && (obj.layoutID == aryOrderWithTable[i].tableLayoutID) &&
                                        aryOrderWithTable[i].isPurged == 0 &&
                                        aryOrderWithTable[i].isClosed == 0 &&
                                        aryOrderWithTable[i].isConfirmed == 1 &&
                                        aryOrderWithTable[i].status == 1 &&
                                        aryOrderWithTable[i].batchClosed == 0
                        ) {
                            if (!obj.orderID.isNullOrBlank() &&
                                            obj.tableState ==
                                            MPTableManager.MPTableLayoutState.FREE.rawValue
                            ) {
                                if (aryOrderWithTable[i].splitCount > 1) {
                                    MPTableManager.setTableStateForLayout(
                                            aryOrderWithTable[i].tableLayoutID ?: "",
                                            MPTableManager.MPTableLayoutState.SPLIT,
                                            aryOrderWithTable[i]
                                    )
                                } else if (isNilOrZero(aryOrderWithTable[i].paidAmount)) {
                                    MPTableManager.setTableStateForLayout(
                                            aryOrderWithTable[i].tableLayoutID ?: "",
                                            MPTableManager.MPTableLayoutState.BUSY,
                                            aryOrderWithTable[i]
                                    )
                                } else {
                                    if (MPAddOrderManager.isAnyCartItemPrinted(
                                                    aryOrderWithTable[i]
                                            )
                                    ) {
                                        MPTableManager.setTableStateForLayout(
                                                aryOrderWithTable[i].tableLayoutID ?: "",
                                                MPTableManager.MPTableLayoutState.PRINT_SEND,
                                                aryOrderWithTable[i]
                                        )
                                    } else {
                                        MPTableManager.setTableStateForLayout(
                                                aryOrderWithTable[i].tableLayoutID ?: "",
                                                MPTableManager.MPTableLayoutState.TRANSACTION_MODE,
                                                aryOrderWithTable[i]
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }, 1000)
        }
    }

    /**
     * Merges a socket update into a shown table. The layout must be in tableList,
     * MPCBSocketManager must hold a latest entry for it, and both that entry's actionTime and
     * dateUpdated must be newer than the table's dateModified. The received fields then overwrite
     * the table's own map, the result becomes a new object, and notifyTable redraws that cell.
     */
    fun setLatestTableLayoutDocument(objectMap: HashMap<String, Any>) {
        val layoutId = (objectMap["layoutID"] as? String) ?: return

        val theTable = this.tableList.firstOrNull { (it.layoutID == layoutId) }

        if (theTable != null) {
            val latestTable = MPCBSocketManager.latestSocketLayout(theTable.layoutID) ?: return
            // Missing timestamps count as 0.0, so an entry without them is not newer than a table
            // with a dateModified of 0 or more. Example: dateModified 150, actionTime 200 and
            // dateUpdated 180 apply the update, while a dateUpdated of 140 skips it.
            if (((latestTable["actionTime"] as? Double)
                            ?: 0.0 > (theTable.dateModified ?: 0.0)) &&
                            ((latestTable["dateUpdated"] as? Double)
                                    ?: 0.0 > (theTable.dateModified ?: 0.0))
            ) {
                val dictionary = CBTableLayout().getHashMapFromObject(theTable)
                // Keys present in objectMap replace the stored values, and keys it lacks keep the
                // table's current values.
                objectMap.entries.forEach { entry -> dictionary[entry.key] = entry.value }
                val objModel = CBTableLayout().getObjectFromDictonary(dictionary)

                val indexOfTable = this.tableList.indexOfFirst { (it.layoutID == layoutId) }
                if (indexOfTable != -1) {
                    this.tableList[indexOfTable] = objModel
                    notifyTable(objModel, indexOfTable)
                }
            }
        }
    }

    /**
     * Sets the area this view shows and normalizes the area name with formatName.
     * currentServiceArea stays null when MPServiceAreaManager has no area with this ID, and the
     * main view receives the same value.
     */
    fun setCurrentServiceArea(mpServiceAreaDM: MPServiceAreaDM, customerID: String?) {
        this.serviceAreaID = mpServiceAreaDM.serviceAreaID
        this.customerID = customerID
        this.serviceAreaName = mpServiceAreaDM.name.formatName()
        this.currentServiceArea =
                MPServiceAreaManager.getAllServiceArea()?.firstOrNull {
                    (it.serviceAreaID == this.serviceAreaID)
                }
        tableMainView.setCurrentServiceArea(this.currentServiceArea)
    }

    /**
     * Set by taps and long presses and read by every option handler, so options act on the last
     * touched cell.
     */
    internal var currentSelectedTable: MPTableCellView? = null
    internal var currentServiceArea: CBServiceArea? = null
    /**
     * Outside edit mode a tap hands the layout ID and customerID to MPTableManager. In edit mode
     * it opens the edit dialog for the cell instead.
     */
    override fun onTableClick(tableView: MPTableCellView) {
        currentSelectedTable = tableView

        if (tableEditView.visibility != VISIBLE) {
            MPTableManager.clickDelegateOfTableLayoutItemSelect(
                    tableView.currentItem?.layoutID ?: "",
                    this.customerID
            )
        } else {
            clickDelegateToEditTable(tableView)
        }
    }

    override fun clickDelegateToSideView(dicTableShape: MPTableEditView.MPTableShapeDM) {
        openAddTableFromSide(dicTableShape)
    }

    /**
     * The dialog starts with the shape whose rawValue matches the cell's layoutShape, or a default
     * shape when none matches. Its buttons create, update or delete a layout.
     */
    private fun clickDelegateToEditTable(tableView: MPTableCellView) {
        MPDialogManager.showAddTableOptionsDialog(
                MPTableManager.getTableEditViewOptions()
                        .firstOrNull {
                            (it.shape.rawValue == tableView.currentItem?.layoutShape)
                        }
                        ?: MPTableEditView.MPTableShapeDM(),
                tableList,
                this.currentServiceArea,
                tableView,
                object : TableListener {
                    override fun clickToTableCreateButton(layout: CBTableLayout) {
                        createNewTableLayout(layout)
                    }

                    override fun clickToTableUpdateButton(layout: CBTableLayout) {
                        updateTableLayoutInDatabase(layout)
                    }

                    override fun clickToTableDeleteButton(currentMovingItem: MPTableCellView?) {
                        deleteTableLayout(currentMovingItem)
                    }
                }
        )
    }

    /**
     * Deletes only FREE tables. An occupied table, or a call without a cell or layout, ends with
     * the toast. Deletion removes the list entry, deletes the document and reloads the list.
     */
    private fun deleteTableLayout(currentMovingItem: MPTableCellView?) {
        if ((currentMovingItem?.currentItem?.tableState == MPTableManager.MPTableLayoutState.FREE.rawValue)
        ) {
            val indexOfTable =
                    this.tableList.indexOfFirst {
                        (currentMovingItem?.currentItem?.layoutID == it.layoutID)
                    }
            if (indexOfTable != -1) {
                this.tableList.removeAt(indexOfTable)
            }
            currentMovingItem?.currentItem?.also { table ->
                CouchbaseDBHelper.deleteTableLayout(table)
                onTableRefresh()
            }
        } else {
            QMessage.showToast(localizedString(R.string.you_cannot_delete_the_table_that_is_occupied_and_busy))
        }
    }

    private fun openAddTableFromSide(dicTableShape: MPTableEditView.MPTableShapeDM) {
        MPDialogManager.showAddTableOptionsDialog(
                dicTableShape,
                tableList,
                this.currentServiceArea,
                null,
                object : TableListener {
                    override fun clickToTableCreateButton(layout: CBTableLayout) {
                        createNewTableLayout(layout)
                    }

                    override fun clickToTableUpdateButton(layout: CBTableLayout) {
                        updateTableLayoutInDatabase(layout)
                    }
                }
        )
    }

    /**
     * Builds a new layout from a template. Geometry, colors, icon, shape and table number are
     * copied. Occupancy fields are cleared, the state is FREE and status is 1. Area, location and
     * channel come from the current context, and a new UUID is assigned.
     */
    fun createNewTableLayout(layout: CBTableLayout) {
        val newTable = CBTableLayout().getObjectFromDictonary(hashMapOf("" to "") as Map<String, Any>)
        newTable.layoutID = MPUtility.getUniqueUuid()
        newTable.xPositon = layout.xPositon
        newTable.yPosition = layout.yPosition
        newTable.width = layout.width
        newTable.height = layout.height
        newTable.colorFree = layout.colorFree
        newTable.colorBusy = layout.colorBusy
        newTable.colorTransactionMode = layout.colorTransactionMode
        newTable.colorSplit = layout.colorSplit
        newTable.colorPrint = layout.colorPrint
        newTable.fontIcon = layout.fontIcon
        newTable.layoutShape = layout.layoutShape
        newTable.guestCount = 0
        newTable.tableState = MPTableManager.MPTableLayoutState.FREE.rawValue
        newTable.empName = ""
        newTable.employeeID = ""
        newTable.reservedAt = 0.0
        newTable.customerID = ""
        newTable.orderID = ""
        newTable.orderNumber = ""
        newTable.refNumber = ""
        newTable.dateCreated = MPUtility.getCurrentMilliSecond()
        newTable.tableNum = layout.tableNum
        newTable.docType = CBModelObjects.CB_DocType_TableLayout
        newTable.createdBy = ""
        newTable.status = 1
        newTable.serviceAreaID = this.currentServiceArea?.serviceAreaID ?: ""
        newTable.serviceAreaType = this.currentServiceArea?.serviceAreaType ?: 0
        newTable.locationID = MPLocationManager.locationID
        newTable.commChannel = MPLocationManager.getCommChannel()
        newTable.sortingOrder = 0
        // sortingOrder is one more than that of the table with the earliest dateCreated, where
        // null counts as 0.0. It stays 0 when tableList is empty. Example: if the oldest table has
        // sortingOrder 3, the new table gets 4.
        tableList.minByOrNull { it.dateCreated ?: 0.0 }?.also {
            newTable.sortingOrder = it.sortingOrder + 1
        }
        this.tableList.add(newTable)
        CouchbaseDBHelper.createTableLayout(newTable)
        onTableRefresh()
    }

    /**
     * Broadcasts the layout's map, saves the object, and then reloads so the view shows the stored
     * state.
     */
    fun updateTableLayoutInDatabase(layout: CBTableLayout) {
        val data = CBTableLayout().getHashMapFromObject(layout)
        MPSocketDataManager.setTablePartialData(data)
        CouchbaseDBHelper.updateTableLayout(layout)
        onTableRefresh()
    }

    /**
     * Undoes the attach-time setup. It clears the child views and the cell map, drops the area
     * live query, unregisters the receiver, and cancels pending reattach runs so none fires after
     * detach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        tableEditView.removeAllViews()
        this.tableMainView.removeAllViews()
        this.tableMainView.dictTables.clear()
        MPServiceAreaManager.removeDictLiveQuery()
        broadcastReceiver?.let { ctx.unregisterReceiver(it) }
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Passes the current tableList to MPTableManager.updateTables.
     */
    fun onTableCouchbasePing() {
        MPTableManager.updateTables(tableList)
    }
}
