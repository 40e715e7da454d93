/*
 * Keeps each dining table's layout document in step with the order taken at it, and drives the
 * flow from tapping a table to reaching the order screen. A tap goes through
 * clickDelegateOfTableLayoutItemSelect, which checks locks and table state. It then either opens
 * the existing order through goToOrderScreenFromTableClick and getTableOrderByOrderID, or reserves
 * the table and starts a new order through showGuestCountDialog and createNewOrderWithTable. Table
 * changes are written as partial field maps through updatePartialFieldsInLayoutID, which sends
 * them to the socket manager, the Couchbase document and the device log. The shared layout
 * property holds the table being opened and must be set before the no-argument busy and free
 * helpers run.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.guestcount.MPGuestCountDialogView
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.dialogs.ship.ShipListener
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPTableOption
import com.torsabex.quanticpos.helpers.MPTableShape
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager
import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager
import com.torsabex.quanticpos.model.MPServiceAreaSelectedModel
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.views.table.MPTableEditView
import java.util.Date

object MPTableManager {
    /**
     * Table currently being opened on this terminal. showGuestCountDialog and
     * createNewOrderWithTable set it, setCurrentTableBusy and setTableFree write to its layoutID,
     * and dialog callbacks compare against it to see whether their table is still the current one.
     */
    var layout: CBTableLayout = CBTableLayout()

    /**
     * Each rawValue equals the constant's ordinal because the constants are declared in order from
     * 0 to 7, so code that compares a stored tableState with rawValue and code that uses ordinal
     * test the same number; FREE is 1 either way.
     */
    enum class MPTableLayoutState(val rawValue: Int) {
        NONE(0), FREE(1), BUSY(2), TRANSACTION_MODE(3), ATTENTION(4), PRINT(5), SPLIT(6), PRINT_SEND(7);
    }

    /**
     * Returns the service area's stored layouts, each replaced by a version with socket fields
     * overlaid when the socket copy is newer. Order follows the database result, and one entry is
     * produced per stored layout.
     */
    fun getTableLayoutServiceArea(serviceAreaID: String, serviceAreaName: String): ArrayList<CBTableLayout> {
        val tableLayoutServiceArea = CouchbaseDBHelper.getTableLayoutServiceArea(serviceAreaID)
        val tempTableLayout: ArrayList<CBTableLayout> = ArrayList()

        tableLayoutServiceArea.forEach { tableLayout ->
            //Check if Local Socket of this tableLayout have recently updated fields
            var objectFromDictonary = tableLayout
            val latestSocketLayout = MPCBSocketManager.latestSocketLayout(tableLayout.layoutID)
            // When the UDP socket is disabled for tables, the stored document is used unchanged
            // even if a socket copy exists.
            if (!MPCommonFunctions.disableUDPSocketOnTable) {
                if (latestSocketLayout != null) {
                    val socketDateUpdated = fromAnyToDouble(latestSocketLayout["dateUpdated"])
                    // The socket copy is considered only when it carries both dateUpdated and
                    // dateModified; otherwise the stored document wins.
                    if ((socketDateUpdated != null && latestSocketLayout["dateModified"] != null)) {
                        val actionTime = fromAnyToDouble(latestSocketLayout["actionTime"]) ?: 0.0
                        val dateUpdated = fromAnyToDouble(latestSocketLayout["dateUpdated"]) ?: 0.0
                        // Both socket stamps must be newer than the document's dateModified, with
                        // a missing dateModified treated as 0. Example: document dateModified 1000
                        // with socket actionTime 1500 and dateUpdated 1600 merges; actionTime 900
                        // keeps the stored document.
                        if (actionTime > (tableLayout.dateModified ?: 0.0) && dateUpdated > (tableLayout.dateModified ?: 0.0)) {
                            // The document is flattened to a key map so that every socket key
                            // overwrites or adds to it. The merged map is then rebuilt into a new
                            // CBTableLayout object.
                            val objectStringKey = CBTableLayout().getHashMapFromObject(tableLayout)
                            //append socket fields on dictionaryKey
                            latestSocketLayout.forEach { it1 ->
                                objectStringKey[it1.key] = it1.value
                            }
                            objectFromDictonary = CBTableLayout().getObjectFromDictonary(objectStringKey)
                        }
                    }
                }
            }
            tempTableLayout.add(objectFromDictonary)
        }
        return tempTableLayout
    }

    /**
     * Collects the non-voided cart items of an old order so they can be carried into newOrder.
     * Items are changed in place: the objects in the old order's cart lists are the ones returned.
     */
    fun getOldOrderCartItemsFromOrderID(order: CBOrder, locationID: String, newOrder: CBOrder): ArrayList<CBCart> {

        val items = ArrayList<CBCart>()
        order.checkList?.forEach {
            it.cartList?.forEach { f ->
                if (f.closeType != MPPaidOrderMark.VOIDED.rawValue) {
                    // Discounts, comps and gratuity are cleared so the carried items start at full
                    // price on the new order.
                    f.discountList = null
                    f.comp = null
                    f.totalDiscount = 0.0
                    f.gratuityAmount = 0.0
                    f.createdBy = newOrder.createdBy
                    f.orderID = newOrder.orderID
                    // Every carried item goes to the new order's first check. If the new order has
                    // no checks, checkID becomes an empty string.
                    f.checkID = newOrder.checkList?.firstOrNull()?.checkID ?: ""
                    items.add(f)
                }
            }
        }

        return items
    }

    /**
     * Gives the time since startTime, in epoch milliseconds, as unpadded hours and minutes.
     * Example: 1 h 5 min 30 s ago gives a difference of 3,930,000 ms, so hours is 1, the remainder
     * is 330,000 and minutes is 5, returning "1:5". Hours are not capped at 24.
     */
    fun calculateElapsedTime(startTime: Double): String {
        val startDate = Date(startTime.toLong())
        val difference = MPUtility.getLocalCalender().timeInMillis - startDate.time
        val hourInMillis: Long = 3600000
        val hours = difference / hourInMillis
        val remainder = difference % hourInMillis
        val minuteInMillis: Long = 60000
        val minutes = remainder / minuteInMillis
        val seconds = remainder % minuteInMillis / 1000
        val withinDay = difference - (difference / 86400000).toInt() * 86400000
        val minutesWithinHour = (withinDay - (withinDay / hourInMillis).toInt() * 3600000) / minuteInMillis
        return "$hours:$minutes"
    }

    /**
     * Entry point for a tap on a table. A missing document does nothing. An occupied table opens
     * its order, after a warning when another employee or terminal holds the lock. A free table
     * that is locked warns first; otherwise the guest count step starts.
     */
    fun clickDelegateOfTableLayoutItemSelect(tableID: String, customerID: String?) {
        val tableDataDict = CouchbaseDBHelper.getTableLayoutByLayoutID(tableID, MPLocationManager.locationID)
        if (tableDataDict != null) {
            // Any state other than FREE counts as occupied here, including TRANSACTION_MODE, PRINT
            // and SPLIT.
            if (tableDataDict.tableState != MPTableLayoutState.FREE.rawValue) {
                // Means table is busy or occupied

                //Check if table is in lock mode
                if (tableDataDict.isLocked == 1) {
                    //Check if LockedUserID is current logged in person or not, if not so show alert
                    if (tableDataDict.employeeID != MPEmployeeManager.currentEmployeeID &&
                            tableDataDict.employeeID.isNotEmpty()) {

                        //Warn that the table is already open by another employee
                        val msg = "${localizedString(R.string.this_table_is_already_open_by)} ${tableDataDict.empName}. ${localizedString(R.string.if_you_continue_you_may_lose_the_changes)}"
                        // The warning lets the user continue anyway: confirming still opens the
                        // order through goToOrderScreenFromTableClick.
                        tableAlertDialog(tableDataDict, msg, customerID)
                    } else if (MPTerminalManager.terminalID.isNotEmpty() && tableDataDict.terminalID != MPTerminalManager.terminalID) {
                        //table is open on another terminal, show alert dialog saying a table is open on another terminal
                        //Get the Terminal name first and then show alert message on this
                        val terminalModel = MPTerminalManager.terminalList?.firstOrNull { f -> f.terminalID == tableDataDict.terminalID }
                        // Falls back to a generic "another terminal" label when the locking
                        // terminal is not in the known terminal list.
                        val msg = "${localizedString(R.string.this_table_is_already_open_on)} ${terminalModel?.displayName
                                ?: localizedString(R.string.another_terminal)}. ${localizedString(R.string.if_you_continue_you_may_lose_the_changes)}"
                        tableAlertDialog(tableDataDict, msg, customerID)
                    } else {
                        //Current Logged in Employee ID == Locked UserID, so directly go to PreOrder/CreateNewOrderOnThisTable Screen
                        goToOrderScreenFromTableClick(tableDataDict, customerID)
                    }
                } else {
                    //Table is not locked, so open its order
                    goToOrderScreenFromTableClick(tableDataDict, customerID)
                }
            } else {
                // A locked free table has been reserved elsewhere but has no order yet. Confirming
                // the alert sends it down the occupied-table path rather than the guest count
                // path.
                if (tableDataDict.isLocked == 1) {
                    //Free table is locked by another terminal
                    tableAlertDialog(tableDataDict, localizedString(R.string.table_is_already_occupied_by_another_terminal), customerID)
                    return
                }
                //Free table: ask for the number of guests before starting an order
                showGuestCountDialog(tableDataDict, customerID)
            }
        }
    }

    /**
     * Shows an OK/Cancel confirmation. Only OK is handled, and it proceeds to open the table's
     * order.
     */
    private fun tableAlertDialog(cbTableLayout: CBTableLayout, message: String, customerID: String?) {
        MPDialogManager.showSmallConfirmationDialog(
                localizedString(R.string.ok), localizedString(R.string.cancel), message, localizedString(R.string.table),
                object : CommonListeners {
                    override fun onPositive() {
                        goToOrderScreenFromTableClick(cbTableLayout, customerID)
                    }
                })
    }

    /**
     * Opens the order on an occupied table once the order's document lock is confirmed open. If
     * the lock is not open the callback does nothing. Before the access check it may rewrite the
     * table from its still-open order so the table fields match that order.
     */
    fun goToOrderScreenFromTableClick(obj: CBTableLayout, customerID: String?) {

        //Check that the order is not locked by another user before opening it
        MPDocLockManager.isOrderLockOpen(obj.orderID) { isOpen, _ ->
            if (isOpen) {

                var updatedTable = obj
                // Start of the report window passed to the order lookup, so only orders inside
                // that window are found for the table.
                val start = MPCommonFunctions.defatReportStartTime

                //ReCheck the Latest Object Of TableLayout for orderID and table state
                //If the order of this table is not closed, reattach it with the table
                if (obj.employeeID.isNotEmpty() && obj.orderID.isNotEmpty()) {
                    val orderDocument = CouchbaseDBHelper.getOrderByTableLayoutID(obj.layoutID, obj.locationID, start)
                    if (orderDocument != null) {
                        if (orderDocument.isClosed != 1) {
                            // Keeps the table's current state when it maps to a known constant and
                            // falls back to BUSY otherwise. setTableStateForLayout then copies
                            // employee, guest, order and tab fields from the order onto the table.
                            val tableState = MPTableLayoutState.values().firstOrNull { f -> f.rawValue == obj.tableState } ?: MPTableLayoutState.BUSY

                            setTableStateForLayout(obj.layoutID, tableState, orderDocument)

                            // Re-read after the write so the access check and order lookup below
                            // use the reattached fields rather than the tapped snapshot.
                            val tableLayoutDocument = CouchbaseDBHelper.getTableLayoutByLayoutID(obj.layoutID, obj.locationID)
                            if (tableLayoutDocument != null) {
                                updatedTable = tableLayoutDocument

                                val objectStringKey = CBTableLayout().getHashMapFromObject(tableLayoutDocument)

                                val message = "reattach order with table with fields=" + objectStringKey.toJsonString()
                                val logObj = hashMapOf("logType" to "tableLayout", "actionType" to "tableUpdate", "tableLayoutID" to tableLayoutDocument.layoutID, "text" to message, "orderID" to tableLayoutDocument.orderID)
                                logObj.let { MPDeviceLogManager.addLogEntryInDatabase(it) }
                            }
                        }
                    }
                }

                // Without the enableAllTableAccess privilege set to 1, only the employee recorded
                // on the table goes straight in; anyone else must pass the manager PIN step. With
                // the privilege set to 1, the order opens directly.
                val privilege = MPEmployeeManager.findPrivilege("enableAllTableAccess")
                val value = privilege?.value
                if ((value == null || value != 1) && updatedTable.employeeID != MPEmployeeManager.currentEmployeeID) {
                    //Check to Perform Manager Scenario here for giving permission to logged in user for taking order of this locked Order and show a PopUp
                    performManagerPinScenario(updatedTable, customerID)
                } else if (value == null || value != 1) {
                    getTableOrderByOrderID(updatedTable.orderID, updatedTable.locationID, updatedTable, customerID)
                } else {
                    getTableOrderByOrderID(updatedTable.orderID, updatedTable.locationID, updatedTable, customerID)
                }
            }
        }
    }

    /**
     * Tells the user who took the order and offers a manager PIN pad for the enableAllTableAccess
     * privilege. An approval opens the order, and a refusal only shows a toast.
     */
    fun performManagerPinScenario(obj: CBTableLayout, customerID: String?) {
        val tableNo = localizedString(R.string.table)
        val msg = "${localizedString(R.string.this_order_is_taken_)} ${obj.empName.toCapsWords()}"

        MPDialogManager.showSmallConfirmationDialog(
                localizedString(R.string.manager_pin), localizedString(R.string.ok), msg, tableNo,
                object : CommonListeners {
                    override fun onPositive() {
                        MPDialogManager.showManagerPinPadDialog(
                                "enableAllTableAccess", 1,
                                object : ManagerPinListener {
                                    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                                        getTableOrderByOrderID(obj.orderID, obj.locationID, obj, customerID)
                                    }

                                    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                                        QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_order))
                                    }
                                })
                    }
                })
    }

    /**
     * Opens the table's order when the document exists. Otherwise it logs the table fields and
     * starts a new order on the same table.
     */
    fun getTableOrderByOrderID(orderID: String, locationID: String, layout: CBTableLayout, customerID: String?) {
        val orderDocument = CouchbaseDBHelper.getOrderByOrderID(orderID, locationID)
        if (orderDocument != null) {
            // The live query is removed and the order screen shown only inside the callback, so
            // navigation waits until the combined current order has been set.
            MPAddOrderManager.setCurrentOrderCombined(orderID) { _ ->
                MPServiceAreaManager.removeDictLiveQuery()
                MPCommonFunctions.goToOrderScreen()
            }
        } else {
            // Table is sync with TableLayout Data but the order is not available, so have to create a new order for it

            val objectStringKey = CBTableLayout().getHashMapFromObject(layout)

            val message = "Order not found on click of table so starting a new table=" + objectStringKey.toJsonString()
            val logObj = hashMapOf("logType" to "tableLayout", "actionType" to "tableUpdate", "tableLayoutID" to layout.layoutID, "text" to message, "orderID" to layout.orderID)
            logObj.let { MPDeviceLogManager.addLogEntryInDatabase(it) }

            createNewOrderWithTable(layout, customerID)
        }
    }

    /**
     * layout is assigned first because the no-argument setCurrentTableBusy and setTableFree below
     * act on it. With the guest count popup on, the table is reserved before asking; with it off,
     * one guest is assumed and the order starts at once.
     */
    private fun showGuestCountDialog(cbTableLayout: CBTableLayout, customerID: String?) {
        layout = cbTableLayout
        if (MPConfigurationManager.getConfigurationIntValueForKey("showGuestCountPopupForTable", 0) == 1) {
            // Reserves the table as busy and locked, with an empty orderID, while the dialog is
            // open so other terminals see it taken.
            setCurrentTableBusy()
            MPDialogManager.showGuestCountDialog(
                    object : MPGuestCountDialogView.MPDiningGuestCountViewStartTabCallBack {
                        override fun updateCount(updateCount: Int) {
                            // A count of 0 cancels the reservation. The table is freed only if it
                            // is still the current table and no order has been attached to it
                            // since.
                            if (updateCount == 0) {

                                val latestTable = getLatestTableLayoutDocument(cbTableLayout.layoutID)
                                if (layout.layoutID == cbTableLayout.layoutID) {
                                    if (latestTable?.orderID.isNullOrEmpty()) {
                                        setTableFree()
                                    }
                                }
                                return
                            }
                            // A zero or missing maxGuestCount means no limit. Example: a limit of
                            // 6 and a count of 8 shows the toast and keeps the reservation, while
                            // 6 proceeds.
                            if (!isNilOrZero(cbTableLayout.maxGuestCount) && updateCount > cbTableLayout.maxGuestCount) {
                                QMessage.showToast("${localizedString(R.string.cannot_set_more_than)} ${cbTableLayout.maxGuestCount} ${localizedString(R.string.people)}")
                                return
                            } else {
                                cbTableLayout.guestCount = updateCount
                                createNewOrderWithTable(cbTableLayout, customerID)
                            }
                        }

                        override fun startTab(updateCount: Int) {
                            // Starting a bar tab hands over to the tab dialog with the chosen
                            // count.
                            showStartBarTabPopup(updateCount, cbTableLayout, MPTableOption.START_TAB)
                        }

                        // Closing without a choice undoes the reservation under the same rule as a
                        // count of 0.
                        override fun onCloseDialogWithoutAnyTask() {
                            val latestTable = getLatestTableLayoutDocument(cbTableLayout.layoutID)
                            if (layout.layoutID == cbTableLayout.layoutID) {
                                if (latestTable?.orderID.isNullOrEmpty()) {
                                    setTableFree()
                                }
                            }
                        }
                    })
        } else {
            cbTableLayout.guestCount = 1
            createNewOrderWithTable(cbTableLayout, customerID)
        }
    }

    /**
     * Shows the bar tab dialog only when there is a foreground activity. Starting a tab is applied
     * only for START_TAB on a table with no order yet.
     */
    internal fun showStartBarTabPopup(guestCount: Int, layout: CBTableLayout, tblAction: MPTableOption) {
        if (MPUtility.topActivity != null) {
            MPDialogManager.showBarTabDialog(null, object : ShipListener {
                override fun didStartOrderCallBack(model: MPServiceAreaSelectedModel) {
                    // The model gets the table's number, label, service area and guest count. The
                    // table is marked as having a tab named after the bar tab, and the pre-order
                    // receives the same table fields before the pre-order is created from the
                    // model.
                    if (layout.orderID.isEmpty() && tblAction == MPTableOption.START_TAB) {
                        model.serviceAreaType = MPServiceAreaType.DINING
                        model.guestCount = guestCount
                        model.tableNum = layout.tableNum
                        model.tableLayoutID = layout.layoutID
                        model.tableLabel = model.barTabName
                        model.serviceAreaID = layout.serviceAreaID
                        val serviceAreaName = MPServiceAreaManager.allServiceArea?.firstOrNull { f -> f.serviceAreaID == layout.serviceAreaID }?.name.orEmpty()
                        model.serviceAreaName = serviceAreaName
                        layout.guestCount = guestCount
                        layout.tableLabel = model.barTabName
                        updatePartialFieldsInLayoutID(layout.layoutID, hashMapOf("guestCount" to guestCount, "tableLabel" to model.barTabName, "isHavingTab" to 1))
                        // Replaces the DINING type set above with the table's own service area
                        // type, used as an index into the enum, so the stored value must be a
                        // valid position in MPServiceAreaType.
                        model.serviceAreaType = MPServiceAreaType.values()[layout.serviceAreaType]
                        MPAddOrderManager.getPreOrder()?.guest = layout.guestCount
                        MPAddOrderManager.getPreOrder()?.tableNum = layout.tableNum
                        MPAddOrderManager.getPreOrder()?.tableLayoutID = layout.layoutID
                        MPAddOrderManager.getPreOrder()?.serviceAreaID = layout.serviceAreaID
                        MPAddOrderManager.getPreOrder()?.serviceAreaType = layout.serviceAreaType
                        MPServiceAreaManager.createPreOrderAfterSelectingNewServiceArea(model)
                    }
                }

                // The qualified name is needed because the layout parameter shadows the object
                // property; the table is freed only when it is still current and has no order.
                override fun onCloseDialog() {
                    val latestTable = getLatestTableLayoutDocument(layout.layoutID)
                    if (MPTableManager.layout.layoutID == layout.layoutID) {
                        if (latestTable?.orderID.isNullOrEmpty()) {
                            setTableFree()
                        }
                    }
                }

            }, true)
        }
    }

    /**
     * Starts a fresh order on the table when it is free or when the passed layout has no order. A
     * table reserved by setCurrentTableBusy() is BUSY, but its empty orderID lets it through. Any
     * current order and pre-order are discarded first, and the screen changes only on this path.
     */
    fun createNewOrderWithTable(cbTableLayout: CBTableLayout, customerID: String?) {
        val tableLayoutDocument = CouchbaseDBHelper.getTableLayoutByLayoutID(cbTableLayout.layoutID, MPLocationManager.locationID)
        var goToOrderScreen = false
        if (tableLayoutDocument != null && (tableLayoutDocument.tableState == MPTableLayoutState.FREE.rawValue || cbTableLayout.orderID.isEmpty())) {
            goToOrderScreen = true
            //Delete the current order if there is one
            MPAddOrderManager.removeCurrentOrder()
            //Create a order and start with this
            MPAddOrderManager.clearPreOrder()
            // The pre-order must be created before the getPreOrder calls below, or those
            // assignments are skipped by the safe calls.
            MPAddOrderManager.createPreOrder()
            MPAddOrderManager.getPreOrder()?.guest = cbTableLayout.guestCount
            MPAddOrderManager.getPreOrder()?.tableNum = cbTableLayout.tableNum
            MPAddOrderManager.getPreOrder()?.tableLayoutID = cbTableLayout.layoutID
            MPAddOrderManager.getPreOrder()?.serviceAreaID = cbTableLayout.serviceAreaID
            MPAddOrderManager.getPreOrder()?.serviceAreaType = cbTableLayout.serviceAreaType
            MPAddOrderManager.getPreOrder()?.customerID = cbTableLayout.customerID

            // A customer already on the table takes precedence; the customerID argument is used
            // only when the table has none.
            if (MPAddOrderManager.getPreOrder()?.customerID.isNullOrEmpty()) {
                if (!customerID.isNullOrEmpty()) {
                    val customerModel: CBCustomer? = CouchbaseDBHelper.getCustomerIfSaved(customerID)
                    // The two name parts are always joined with a space. Example: first name "Ann"
                    // and no last name give "Ann ", which formatName and trim turn into the stored
                    // name.
                    var name = "${customerModel?.firstName.orEmpty()}" + " " + "${customerModel?.lastName.orEmpty()}"
                    name = name.formatName().trim()
                    MPAddOrderManager.getPreOrder()?.customerName = name
                    MPAddOrderManager.getPreOrder()?.customerID = customerID
                }
            }

            val serviceAreaName = MPServiceAreaManager.allServiceArea?.firstOrNull { f -> f.serviceAreaID == cbTableLayout.serviceAreaID }?.name.orEmpty()
            MPAddOrderManager.getPreOrder()?.serviceAreaName = serviceAreaName
            // After the order starts, layout is pointed at this table so that
            // setCurrentTableBusy(order) writes the new order's IDs and numbers onto it.
            MPAddOrderManager.startANewOrder()
            //Mark this table busy for the initiated order
            layout = cbTableLayout
            val order: CBOrder? = MPAddOrderManager.getAnyInitiatedOrder()
            order?.let { setCurrentTableBusy(it) }

        } else {
            QMessage.showToast(localizedString(R.string.cannot_take_order_on_this_table))
        }

        if (goToOrderScreen) {
            MPServiceAreaManager.removeDictLiveQuery()
            MPCommonFunctions.goToOrderScreen()
        }
    }

    /**
     * Marks the table busy, locked and reserved now by this employee and terminal, copying guest
     * count, customer and order identifiers from the new order.
     */
    private fun setCurrentTableBusy(order: CBOrder) {
        val empName = MPEmployeeManager.currentEmployeeName
        //set table to busy
        val dict = HashMap<String, Any?>()
        dict["employeeID"] = MPEmployeeManager.currentEmployeeID
        dict["empName"] = empName
        dict["terminalID"] = MPTerminalManager.terminalID
        dict["isLocked"] = 1
        dict["guestCount"] = order.guest
        dict["tableState"] = MPTableLayoutState.BUSY.rawValue
        dict["reservedAt"] = MPUtility.getCurrentMilliSecond()
        dict["orderID"] = order.orderID
        dict["customerID"] = order.customerID
        dict["orderNumber"] = order.orderNumber
        dict["refNumber"] = order.refNumber
        // This writes to the shared layout property, not to order.tableLayoutID, so layout must
        // already hold the table being opened (createNewOrderWithTable sets it first).
        updatePartialFieldsInLayoutID(layout.layoutID, dict)
    }

    /**
     * Placeholder reservation used while the guest count dialog is open: one guest, empty order
     * fields, and customerID left as it is.
     */
    private fun setCurrentTableBusy() {
        val empName = MPEmployeeManager.currentEmployeeName
        //set table to busy
        val dict = HashMap<String, Any?>()
        dict["employeeID"] = MPEmployeeManager.currentEmployeeID
        dict["empName"] = empName
        dict["terminalID"] = MPTerminalManager.terminalID
        dict["isLocked"] = 1
        dict["guestCount"] = 1
        dict["tableState"] = MPTableLayoutState.BUSY.rawValue
        dict["reservedAt"] = MPUtility.getCurrentMilliSecond()
        dict["orderID"] = ""
        dict["orderNumber"] = ""
        dict["refNumber"] = ""
        updatePartialFieldsInLayoutID(layout.layoutID, dict)
    }

    /**
     * Frees whichever table layout currently points to, so layout must be set to the intended
     * table before calling.
     */
    fun setTableFree(){
        setTableFreeForLayoutID(layout.layoutID)
    }

    /**
     * Writes only isLocked, together with the stamps added by updatePartialFieldsInLayoutID.
     */
    fun setTableLocked(layoutID:String, isLocked:Int){
        val dict = HashMap<String, Any?>()
        dict["isLocked"] = isLocked
        updatePartialFieldsInLayoutID(layoutID, dict)
    }

    /**
     * Forgets the current table. Later calls that use layout will target an empty CBTableLayout's
     * layoutID.
     */
    fun removeInstance(){
        layout = CBTableLayout()
    }

    fun setCurrentTableInTransaction(){
        MPAddOrderManager.getCurrentOrder()
    }

    /**
     * Builds a map of only the table fields that differ from forOrder, then writes it if
     * non-empty. With NONE the state is left alone; passing null writes a null tableState. With no
     * forOrder only tableState can be written.
     */
    fun setTableStateForLayout(layoutID: String, state: MPTableLayoutState? = MPTableLayoutState.NONE, forOrder: CBOrder?) {
        val dict = HashMap<String, Any?>()
        if (state != MPTableLayoutState.NONE) dict["tableState"] = state?.ordinal

        val tableLayoutDocument = CouchbaseDBHelper.getTableLayoutByLayoutID(layoutID, forOrder?.locationID.orEmpty())
        if(tableLayoutDocument!=null && forOrder!=null){
            // The document's createdBy is compared, but the order's creator is written to
            // employeeID.
            if (tableLayoutDocument.createdBy != forOrder.createdBy) {
                dict["employeeID"] = forOrder.createdBy
            }
            if (tableLayoutDocument.guestCount != forOrder.guest) {
                dict["guestCount"] = forOrder.guest
            }
            if (tableLayoutDocument.empName != forOrder.empName) {
                dict["empName"] = forOrder.empName
            }
            if (tableLayoutDocument.customerID != forOrder.customerID) {
                dict["customerID"] = forOrder.customerID ?: ""
            }
            if (tableLayoutDocument.orderID != forOrder.orderID) {
                dict["orderID"] = forOrder.orderID
            }
            if (tableLayoutDocument.orderNumber != forOrder.orderNumber) {
                dict["orderNumber"] = forOrder.orderNumber
            }
            if (tableLayoutDocument.refNumber != forOrder.refNumber) {
                dict["refNumber"] = forOrder.refNumber
            }

            if (tableLayoutDocument.isAllSentToKitchen !=  (forOrder.isAllSentToKitchen ?: 0)) {
                dict["isAllSentToKitchen"] = (forOrder.isAllSentToKitchen ?: 0)
            }
            if (tableLayoutDocument.terminalID != forOrder.terminalID) {
                dict["terminalID"] = forOrder.terminalID
            }
            // Once the order has cart items the reservation lock is released, so a table with
            // items is not held by isLocked.
            if (tableLayoutDocument.isLocked != 0 && !MPAddOrderManager.isCartEmpty(forOrder)) {
                dict["isLocked"] = 0
            }
            // reservedAt is filled only when the table has none yet, so an existing reservation
            // time is kept.
            if (isNilOrZero(tableLayoutDocument.reservedAt) && tableLayoutDocument.reservedAt != forOrder.dateCreated) {
                dict["reservedAt"] = forOrder.dateCreated ?: ""
            }
            val tabName = forOrder.tabName
            // A named tab sets isHavingTab to 1 and uses the tab name as the table label; without
            // a tab name any existing isHavingTab flag is removed.
            if (!tabName.isNullOrEmpty()) {
                if (tableLayoutDocument.isHavingTab == null || tableLayoutDocument.isHavingTab != 1) {
                    dict["isHavingTab"] = 1
                }
                if (tableLayoutDocument.tableLabel != forOrder.tabName) {
                    dict["tableLabel"] = forOrder.tabName
                }
            } else {
                if (!isNilOrZero(tableLayoutDocument.isHavingTab)) dict["isHavingTab"] = null
            }
        }
        if (dict.isNotEmpty()) updatePartialFieldsInLayoutID(layoutID, dict)
    }

    /**
     * Resets every occupancy field so the table shows as free with no order, employee, terminal,
     * tab or lock. FREE.ordinal is 1, the same as its rawValue.
     */
    fun setTableFreeForLayoutID(layoutID: String) {
        val dict = HashMap<String, Any?>()
        dict["tableState"] = MPTableLayoutState.FREE.ordinal
        dict["guestCount"] = 0
        dict["empName"] = ""
        dict["customerID"] = ""
        dict["orderID"] = ""
        dict["orderNumber"] = ""
        dict["refNumber"] = ""
        dict["isAllSentToKitchen"] = null
        dict["employeeID"] = ""
        dict["reservedAt"] = 0.0
        dict["tableLabel"] = ""
        dict["isHavingTab"] = null
        dict["isLocked"] = 0
        dict["terminalID"] = ""
        updatePartialFieldsInLayoutID(layoutID, dict)
    }
    /**
     * update partial fields in tableLayout, update on socket and cb partial updates instead of getting full doc and updating its fields
     */
    fun updatePartialFieldsInLayoutID(layoutID: String, fields: HashMap<String, Any?>) {
        // The caller's map is changed in place: identity and time stamps are added. actionTime and
        // dateModified are the fields getTableLayoutServiceArea compares when choosing socket data
        // over the stored document.
        fields["layoutID"] = layoutID
        fields["locationID"] = MPLocationManager.locationID
        fields["dateModified"] = MPUtility.getCurrentMilliSecond()
        fields["actionTime"] = MPUtility.getCurrentMilliSecond()

        //send the changed fields to the socket manager
        MPSocketDataManager.setTablePartialData(fields)

        // dateModified is stamped again after the socket send, so the Couchbase copy can carry a
        // slightly later value than the one sent on the socket.
        fields["dateModified"] = MPUtility.getCurrentMilliSecond()
        CouchbaseDBHelper.updateSelectedKeysForTableLayoutDocument(layoutID, fields)
        MPDeviceLogManager.createTableLogs(fields)
    }

    /**
     * Re-derives the table's state from an order after it changes. The order must still own the
     * table and the table must not be free. The first matching branch wins: closed order, then
     * empty cart without tab or lock, then paid, then printed, then active unprinted (BUSY), then
     * an unlock for a busy locked table with items.
     */
    fun freeTableIfValid(order: CBOrder) {

        if (MPCommonFunctions.enableSplitPrintColorTable) {
            freeAdvanceTableIfValid(order)
            return
        }

        // Orders without a table are ignored.
        val layoutID = order.tableLayoutID ?: return

        val tableLayoutDocument = CouchbaseDBHelper.getTableLayoutByLayoutID(layoutID, order.locationID)
        if (tableLayoutDocument != null)
            if (tableLayoutDocument.orderID == order.orderID && tableLayoutDocument.tableState != MPTableLayoutState.FREE.ordinal) {

                when {
                    (tableLayoutDocument.tableState != MPTableLayoutState.FREE.ordinal && order.isClosed == 1) -> setTableFreeForLayoutID(layoutID)
                    (tableLayoutDocument.tableState != MPTableLayoutState.FREE.ordinal && MPAddOrderManager.isCartEmpty(order) && isNilOrZero(tableLayoutDocument.isHavingTab) && tableLayoutDocument.isLocked != 1) -> {
                        setTableFreeForLayoutID(layoutID)
                    }

                    (tableLayoutDocument.tableState != MPTableLayoutState.TRANSACTION_MODE.ordinal && !isNilOrZero(order.paidAmount) && (order.total
                            ?: 0.0) > 0.0 && order.isClosed != 1) -> {
                        setTableStateForLayout(layoutID, MPTableLayoutState.TRANSACTION_MODE, order)
                    }
                    (tableLayoutDocument.tableState != MPTableLayoutState.TRANSACTION_MODE.ordinal && MPAddOrderManager.isAnyCartItemPrinted(order) && order.isClosed != 1) -> setTableStateForLayout(layoutID, MPTableLayoutState.TRANSACTION_MODE, order)
                    (tableLayoutDocument.tableState != MPTableLayoutState.BUSY.ordinal && isNilOrZero(order.paidAmount) && order.isClosed != 1 && (!MPAddOrderManager.isCartEmpty(order) || !isNilOrZero(tableLayoutDocument.isHavingTab)) && !MPAddOrderManager.isAnyCartItemPrinted(order)) -> {
                        setTableStateForLayout(layoutID, MPTableLayoutState.BUSY, order)
                    }

                    (tableLayoutDocument.tableState == MPTableLayoutState.BUSY.ordinal && tableLayoutDocument.isLocked == 1 && !MPAddOrderManager.isCartEmpty(order)) -> {
                        val dict = HashMap<String, Any?>()
                        dict["isLocked"] = 0
                        updatePartialFieldsInLayoutID(tableLayoutDocument.layoutID, dict)
                    }
                }

                // This runs whatever branch matched, unless a closed order freed the table. It
                // compares against the document as it was read before the branch's write.
                if (order.isClosed != 1 && tableLayoutDocument.isAllSentToKitchen != (order.isAllSentToKitchen ?: 0)) {
                    val dict = HashMap<String, Any?>()
                    dict["isAllSentToKitchen"] = (order.isAllSentToKitchen ?: 0)
                    updatePartialFieldsInLayoutID(tableLayoutDocument.layoutID, dict)
                }
            }
    }

    /**
     * Same contract as freeTableIfValid, with PRINT_SEND and SPLIT states added. Printing or
     * sending everything to the kitchen wins over split, split over paid, and paid over BUSY.
     */
    private fun freeAdvanceTableIfValid(order: CBOrder) {

        val layoutID = order.tableLayoutID ?: return
        val tableLayoutDocument = CouchbaseDBHelper.getTableLayoutByLayoutID(layoutID, order.locationID)
        if (tableLayoutDocument != null) {
            if (tableLayoutDocument.orderID == order.orderID && tableLayoutDocument.tableState != MPTableLayoutState.FREE.ordinal) {

                when {
                    (tableLayoutDocument.tableState != MPTableLayoutState.FREE.ordinal && order.isClosed == 1) -> setTableFreeForLayoutID(layoutID)
                    (tableLayoutDocument.tableState != MPTableLayoutState.FREE.ordinal && MPAddOrderManager.isCartEmpty(order) && isNilOrZero(tableLayoutDocument.isHavingTab) && tableLayoutDocument.isLocked != 1) -> {
                        setTableFreeForLayoutID(layoutID)
                    }

                    (tableLayoutDocument.tableState != MPTableLayoutState.PRINT_SEND.ordinal &&
                            (MPAddOrderManager.isAnyCartItemPrinted(order) || tableLayoutDocument.isAllSentToKitchen == 1) &&
                            order.isClosed != 1) -> {
                        setTableStateForLayout(layoutID, MPTableLayoutState.PRINT_SEND, order)
                    }

                    (tableLayoutDocument.tableState != MPTableLayoutState.SPLIT.ordinal &&
                            (order.splitCount ?: 0) > 1 &&
                            order.isClosed != 1 &&
                            isNilOrZero(order.paidAmount)) -> {
                        setTableStateForLayout(layoutID, MPTableLayoutState.SPLIT, order)
                    }

                    (tableLayoutDocument.tableState != MPTableLayoutState.TRANSACTION_MODE.ordinal && !isNilOrZero(order.paidAmount) && (order.total
                            ?: 0.0) > 0.0 && order.isClosed != 1 && !MPAddOrderManager.isAnyCartItemPrinted(order)) -> {
                        setTableStateForLayout(layoutID, MPTableLayoutState.TRANSACTION_MODE, order)
                    }

                    (tableLayoutDocument.tableState != MPTableLayoutState.BUSY.ordinal &&
                            isNilOrZero(order.paidAmount) &&
                            order.isClosed != 1 &&
                            (!MPAddOrderManager.isCartEmpty(order) || !isNilOrZero(tableLayoutDocument.isHavingTab)) &&
                            !MPAddOrderManager.isAnyCartItemPrinted(order) &&
                            (tableLayoutDocument.isAllSentToKitchen != 1
                                    && (order.splitCount ?: 1) <= 1)) -> {
                        setTableStateForLayout(layoutID, MPTableLayoutState.BUSY, order)
                    }

                    (tableLayoutDocument.tableState == MPTableLayoutState.BUSY.ordinal && tableLayoutDocument.isLocked == 1 && !MPAddOrderManager.isCartEmpty(order)) -> {
                        val dict = HashMap<String, Any?>()
                        dict["isLocked"] = 0
                        updatePartialFieldsInLayoutID(tableLayoutDocument.layoutID, dict)
                    }
                }

                // Keeps the table's kitchen-sent flag in step with the open order, compared
                // against the document as read before the branch write.
                if (order.isClosed != 1 && tableLayoutDocument.isAllSentToKitchen != (order.isAllSentToKitchen ?: 0)) {
                    val dict = HashMap<String, Any?>()
                    dict["isAllSentToKitchen"] = (order.isAllSentToKitchen ?: 0)
                    updatePartialFieldsInLayoutID(tableLayoutDocument.layoutID, dict)
                }
            }
        }
    }

    @JvmStatic
    fun getLatestTableLayoutDocument(layoutID: String): CBTableLayout? {
        return CouchbaseDBHelper.getTableLayoutByLayoutID(layoutID, MPLocationManager.locationID)
    }

    /**
     * Clears the lock on the table of the initiated open order. The local layout shadows the
     * object property. A missing document also leads to the write, because a null isLocked is not
     * 0.
     */
    fun unlockTableIfValid() {
        val current = MPAddOrderManager.getAnyInitiatedOrder() ?: return

        if (current.tableLayoutID.isNullOrEmpty()) return
        if (current.isClosed == 1) return

        val layout = CouchbaseDBHelper.getTableLayoutByLayoutID(current.tableLayoutID.orEmpty(), current.locationID)
        if (layout?.isLocked != 0) {
            updatePartialFieldsInLayoutID(current.tableLayoutID!!, hashMapOf("isLocked" to 0))
        }
    }

    /**
     * Computed on every access, so each read builds a new list. The JVM name avoids clashing with
     * the getTableEditViewOptions function, whose signature matches the default getter's.
     */
    val tableEditViewOptions: ArrayList<MPTableEditView.MPTableShapeDM>
        @JvmName("tableEditViewOptionsValue") get() = getTableEditViewOptions()

    /**
     * Returns eight shape choices in a fixed order, each paired with its localized icon string.
     */
    fun getTableEditViewOptions(): ArrayList<MPTableEditView.MPTableShapeDM> {
        val options = ArrayList<MPTableEditView.MPTableShapeDM>()
        options.add(MPTableEditView.MPTableShapeDM().apply { shape = MPTableShape.RECTANGLE; icon = localizedString(R.string.icon_table_rectangle) })
        options.add(MPTableEditView.MPTableShapeDM().apply { shape = MPTableShape.SQUARE; icon = localizedString(R.string.icon_table_square) })
        options.add(MPTableEditView.MPTableShapeDM().apply { shape = MPTableShape.CIRCLE; icon = localizedString(R.string.icon_table_circle) })
        options.add(MPTableEditView.MPTableShapeDM().apply { shape = MPTableShape.VERTICLERECTANGLE; icon = localizedString(R.string.icon_table_v_rectangle) })
        options.add(MPTableEditView.MPTableShapeDM().apply { shape = MPTableShape.TRIANGLE; icon = localizedString(R.string.icon_table_triangle) })
        options.add(MPTableEditView.MPTableShapeDM().apply { shape = MPTableShape.RIGHTANGLE; icon = localizedString(R.string.icon_table_right_angle) })
        options.add(MPTableEditView.MPTableShapeDM().apply { shape = MPTableShape.PENTAGON; icon = localizedString(R.string.icon_table_pentagon) })
        options.add(MPTableEditView.MPTableShapeDM().apply { shape = MPTableShape.OCTAGON; icon = localizedString(R.string.icon_table_octagon) })
        return options
    }

    /**
     * Deletes all socket table records, then flips isForUpdate on each given table: 0 becomes 1
     * and any other value becomes 0. These writes go straight to Couchbase, so no socket send,
     * stamps or log entry are added.
     */
    fun updateTables(tableList: ArrayList<CBTableLayout>) {
        MPTableManager.deleteSocketTables()
        tableList.forEach { table ->
            CouchbaseDBHelper.updateSelectedKeysForTableLayoutDocument(table.layoutID, hashMapOf("isForUpdate" to if (table.isForUpdate == 0) 1 else 0))
        }
    }

    /**
     * Fetches every socket table record and passes the whole set to the socket manager for
     * deletion.
     */
    fun deleteSocketTables(){
        val dictArray = MPCBSocketManager.getAllSocketTableLayouts()
        MPCBSocketManager.deleteAllSocketTables(dictArray)
    }
}
