package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.CBConfigKeys
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.TableReservationState
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBReservation
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.dialogs.table.common.MPSelectTableLayoutCell
import com.torsabex.quanticpos.dialogs.reservations.MPCreateReservationDialogView
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPServiceAreaSelectedModel
import com.torsabex.quanticpos.model.MPDeliveryEnterInfoPopupDM
import com.torsabex.quanticpos.model.datamodels.MPServiceAreaDM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.torsabex.quanticpos.model.datamodels.MPCallerIDCall
import com.couchbase.lite.ListenerToken
import com.couchbase.lite.Query
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.model.cbmodels.CBTerminal
import com.torsabex.quanticpos.model.datamodels.MPOrderDM

/**
 * The location's service areas (quick serve, dining, take-out, delivery ...): the list, the
 * default area (where a new order goes) and the landing area (the screen shown after the PIN), the
 * caller ID of the incoming call, the orders being marked picked up or delivered, and the live
 * queries of the dining tables on show.
 */
object MPServiceAreaManager {

    @get:JvmName("allServiceAreaValue")
    var allServiceArea: ArrayList<CBServiceArea>? = null

    fun getAllServiceArea(): ArrayList<CBServiceArea>? {
        if (allServiceArea == null) refreshAllServiceAreas()
        return allServiceArea
    }

    /** Reads the location's service areas again, in their sorting order. */
    fun refreshAllServiceAreas() {
        allServiceArea = CouchbaseDBHelper.getAllServiceAreasForLocationID(MPLocationManager.locationID)
    }

    fun getServiceAreaByID(serviceAreaID: String): CBServiceArea? =
        getAllServiceArea()?.firstOrNull { it.serviceAreaID == serviceAreaID }
            ?: CouchbaseDBHelper.getAllServiceAreasForLocationID(MPLocationManager.locationID)
                .firstOrNull { it.serviceAreaID == serviceAreaID }

    /** The areas of [list] that can open on [terminal] (active, and assigned to it when areas are per terminal). */
    fun getValidatedServiceArea(list: List<CBServiceArea>?, terminal: CBTerminal?): ArrayList<CBServiceArea>? =
        list?.let { areas -> ArrayList(areas.filter { MPCommonFunctions().canGoToDefaultServiceArea(it, terminal) }) }

    @get:JvmName("defaultServiceAreaValue")
    var defaultServiceArea: CBServiceArea? = null
        private set

    fun getDefaultServiceArea(): CBServiceArea? = defaultServiceArea

    /**
     * The area new orders go to; without an argument it is the terminal's default area, else the
     * employee's, else the first area that can open on this terminal.
     */
    fun setDefaultServiceArea(serviceArea: CBServiceArea? = defaultServiceAreaForTerminal()) {
        defaultServiceArea = serviceArea
        currentUsedServiceArea = serviceArea
    }

    private fun defaultServiceAreaForTerminal(): CBServiceArea? {
        val terminal = MPTerminalManager.getTerminalObject()
        val areaID = terminal?.defaultSAreaID?.takeIf { it.isNotEmpty() }
            ?: MPEmployeeManager.getCurrentEmployee()?.defaultSAreaID?.takeIf { it.isNotEmpty() }
        val area = areaID?.let { getServiceAreaByID(it) }
        if (area != null && MPCommonFunctions().canGoToDefaultServiceArea(area, terminal)) return area
        return getValidatedServiceArea(getAllServiceArea(), terminal)?.firstOrNull()
    }

    @get:JvmName("landingServiceAreaValue")
    var landingServiceArea: CBServiceArea? = null
        private set

    fun getLandingServiceArea(): CBServiceArea? = landingServiceArea

    fun setLandingServiceArea(serviceArea: CBServiceArea?) {
        landingServiceArea = serviceArea
    }

    /** The area of the order on the order screen. */
    var currentUsedServiceArea: CBServiceArea? = null

    // The incoming call (caller ID) that a new order is started from.
    @set:JvmName("assignCallerName")
    var callerName: String = ""
    var callerPhoneNumber: String = ""
    var callerId: String = ""

    fun setCallerName(name: String) {
        callerName = name
    }

    /** The calls that the caller ID devices report and nobody has taken or declined yet. */
    @get:JvmName("callerIDCallsValue")
    val callerIDCalls: ArrayList<MPCallerIDCall> = ArrayList()
    fun getCallerIDCalls(): ArrayList<MPCallerIDCall> = callerIDCalls

    /** Customers to text when their order is ready: "orderId" and "Phone". */
    var dictNotifyUser: ArrayList<HashMap<String, Any?>> = ArrayList()
    val aryMarkPickedUpOrder: ArrayList<String> = ArrayList()
    val aryMarkDeliveredOrder: ArrayList<String> = ArrayList()
    val aryMarkQuickServeOrder: ArrayList<String> = ArrayList()

    /** The live query of each dining table layout on show: "query" and its "token". */
    val dictDiningLiveQuery: HashMap<String, HashMap<String, Any>> = HashMap()

    fun removeDictLiveQuery() {
        for (entry in dictDiningLiveQuery.values) {
            val query = entry["query"] as? Query
            val token = entry["token"] as? ListenerToken ?: continue
            if (query != null) query.removeChangeListener(token) else token.remove()
        }
        dictDiningLiveQuery.clear()
    }

    /** Hears each page of the orders of a service area's list. */
    @set:JvmName("assignOrderListCallback")
    var orderListCallback: ((Pair<ArrayList<MPOrderDM>, Int>) -> Unit)? = null

    fun setOrderListCallback(callback: ((Pair<ArrayList<MPOrderDM>, Int>) -> Unit)?) {
        orderListCallback = callback
    }

    /** The orders of the area on show, as loaded by LoadOrdersListForServiceArea. */
    var currentOrders: ArrayList<CBOrder> = ArrayList()

    // ---------------------------------------------------------------- order lists of a service area

    private var ordersJob: Job? = null

    /** One page (50) of the area's orders; [orderListCallback] gets them with the page's size. */
    fun getOrdersListForServiceArea(serviceAreaType: Int, serviceAreaID: String, serviceAreaName: String, searchText: String, offset: Int) {
        ordersJob?.cancel()
        ordersJob = CoroutineScope(Dispatchers.IO).launch {
            loadOrdersListForServiceArea(serviceAreaType, serviceAreaID, searchText, offset, serviceAreaName)
        }
    }

    /** Drops the page that is still loading and its callback. */
    fun cancelAllOrders() {
        ordersJob?.cancel()
        ordersJob = null
        orderListCallback = null
    }

    /** The service areas of this terminal, as the service area screen lists them, read again each time it opens. */
    fun getAllServiceAreaDms(completion: (ArrayList<MPServiceAreaDM>) -> Unit) {
        refreshAllServiceAreas()
        val areas = getValidatedServiceArea(getAllServiceArea(), MPTerminalManager.getTerminalObject()) ?: ArrayList()
        completion(ArrayList(areas.map { area ->
            MPServiceAreaDM().apply {
                name = formatName(area.name)
                serviceAreaID = area.serviceAreaID
                serviceAreaType = area.serviceAreaType
            }
        }))
    }

    // Orders marked in the edit strip: 2 is what the long press writes too.
    private fun markOrders(orderIDs: ArrayList<String>, key: String) {
        orderIDs.forEach { CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(it, hashMapOf(key to 2), true) }
        orderIDs.clear()
    }

    fun markDeliveryOrderDelivered() {
        markOrders(aryMarkDeliveredOrder, "isDelivered")
        dictNotifyUser.clear()
    }

    fun markTakeOutOrderPickedUp() = markOrders(aryMarkPickedUpOrder, "isPickedUp")

    fun markQuickServeOrderPickedUp() = markOrders(aryMarkQuickServeOrder, "isPickedUp")

    // ---------------------------------------------------------------- starting orders

    /** The order screen, for the order that the pre-order starts with its first item. */
    fun goToOrderScreenFromNewOrderStart() {
        MPCommonFunctions.goToOrderScreen()
    }

    /** A pre-order for the chosen area, table or tab and the customer of [model]; then the order screen. */
    fun createPreOrderAfterSelectingNewServiceArea(model: MPServiceAreaSelectedModel) {
        MPAddOrderManager.removeCurrentOrder(true)
        model.customerObj?.let { MPAddOrderManager.setCurrentCustomer(it) }
        MPAddOrderManager.createPreOrder()
        MPAddOrderManager.preOrder?.apply {
            serviceAreaID = model.serviceAreaID
            serviceAreaName = model.serviceAreaName
            serviceAreaType = model.serviceAreaType.rawValue
            tableLayoutID = model.tableLayoutID.ifEmpty { null }
            tableNum = model.tableNum.ifEmpty { null }
            guest = if (model.guestCount > 0) model.guestCount else null
            tabName = model.barTabName.ifEmpty { null }
            tabTransactionID = model.barTransDetailID
            customerID = model.customerID ?: customerID
            val name = "${model.firstName} ${model.lastName}".trim()
            if (name.isNotEmpty()) customerName = name
            custPhoneNum = model.phoneNum ?: custPhoneNum
            custAddress = model.street ?: custAddress
            custCity = model.city ?: custCity
            custState = model.state ?: custState
            custZip = model.zipCode ?: custZip
            custLandMark = model.landmark ?: custLandMark
            deliveryDate = model.deliveryDate
            sendTextAfterComplete = model.sendTextAfterComplete
        }
        goToOrderScreenFromNewOrderStart()
    }

    /** The take-out or ship dialog has set the customer on the pre-order: the order screen. */
    fun startNewOrderFromCustomer() {
        if (MPAddOrderManager.preOrder == null) MPAddOrderManager.createPreOrder()
        goToOrderScreenFromNewOrderStart()
    }

    /** The bar tab's card authorisation belongs to the order from now on. */
    fun doCodeToAttachOrderIDWithBarTabTransactionDetail(orderID: String, transactionDetailID: String) {
        if (transactionDetailID.isEmpty()) return
        CBQuery.mergeWhere(CBQuery.where(CBModelObjects.CB_DocType_TransactionDetail, "transactionID" to transactionDetailID), hashMapOf("orderID" to orderID))
        CouchbaseDBHelper.updatePartialFieldInOrder(orderID, hashMapOf("tabTransactionID" to transactionDetailID))
    }

    // ---------------------------------------------------------------- bar tabs: to a table, merged into an order

    /** The tab [order] moves onto [table] (its service area and number); a table with an open order of its own is busy. */
    fun doCodeToTransferTabToTableLayout(order: CBOrder, table: CBTableLayout, completion: (Boolean, String) -> Unit) {
        val tableOrder = table.orderID.takeIf { it.isNotEmpty() && it != order.orderID }?.let { CouchbaseDBHelper.getOrderByOrderID(it, table.locationID, false) }
        if (tableOrder != null && tableOrder.isClosed() == 0) {
            QMessage.showToast(localizedString(R.string.table_is_busy))
            completion(false, "")
            return
        }
        // With showGuestCountPopupForTable on, the table starts with the guest count asked for.
        if (MPConfigurationManager.getConfigurationIntValueForKey(CBConfigKeys.keyShowGuestCountPopupForTable, 0) == 1) {
            MPDialogManager.showGuestCountDialog(GuestCountPopupCallback(table, order) { status, resp -> completion(status, resp["orderID"] as? String ?: "") })
            return
        }
        startTableFromTabWithGuestCount(order.guest ?: 0, table, order) { status, resp -> completion(status, resp["orderID"] as? String ?: "") }
    }

    /** The tab [order] starts [table] with [count] guests. */
    fun startTableFromTabWithGuestCount(count: Int, table: CBTableLayout, order: CBOrder?, completion: (Boolean, HashMap<String, Any>) -> Unit) {
        order ?: return completion(false, hashMapOf())
        order.guest = count
        order.tableLayoutID = table.layoutID
        order.tableNum = table.tableNum
        order.serviceAreaID = table.serviceAreaID
        order.serviceAreaType = table.serviceAreaType
        getAllServiceArea()?.firstOrNull { it.serviceAreaID == table.serviceAreaID }?.let { order.serviceAreaName = it.name }
        CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(order.orderID, hashMapOf("tableLayoutID" to order.tableLayoutID,
            "tableNum" to order.tableNum, "serviceAreaID" to order.serviceAreaID, "serviceAreaType" to order.serviceAreaType,
            "serviceAreaName" to order.serviceAreaName, "guest" to count), true)
        MPTableManager.setTableStateForLayout(table.layoutID, MPTableManager.MPTableLayoutState.BUSY, order)
        completion(true, hashMapOf("orderID" to order.orderID))
    }

    /**
     * The tab [orderDM] merged into the order [targetOrderID]: the amount authorised on the tab's card is given back
     * first (doRefundForTab), then the tab's items and guests move to the target's first check and the tab is deleted,
     * as a table merge does.
     */
    fun refundAuthAmountBeforeTabMerge(orderDM: MPOrderDM, targetOrderID: String, completion: (Boolean, String) -> Unit) {
        val ctx = MPUtility.getTopActivity()
        if (orderDM.tabTransID.isEmpty() || ctx == null) {
            mergeTabIntoOrder(orderDM.orderID, targetOrderID, completion)
            return
        }
        MPExecutionManager.doRefundForTab(ctx, orderDM.tabTransID) { refunded, _, _ ->
            if (refunded) mergeTabIntoOrder(orderDM.orderID, targetOrderID, completion) else completion(false, "")
        }
    }

    private fun mergeTabIntoOrder(sourceID: String, targetID: String, completion: (Boolean, String) -> Unit) {
        val locationID = MPLocationManager.locationID
        val source = CouchbaseDBHelper.getOrderByOrderID(sourceID, locationID)
        val target = CouchbaseDBHelper.getOrderByOrderID(targetID, locationID)
        if (source == null || target == null) {
            completion(false, "")
            return
        }
        val items = MPTableManager.getOldOrderCartItemsFromOrderID(source, locationID, target)
        target.checkList?.firstOrNull()?.let { check -> (check.cartList ?: ArrayList<CBCart>().also { check.cartList = it }).addAll(items) }
        target.guest = (target.guest ?: 0) + (source.guest ?: 0)
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(MPAddOrderManager.calculateOrderPrice(target))
        source.checkList?.also { CouchbaseDBHelper.deleteCheckListItem(it, "mergeTab") }
        CouchbaseDBHelper.deleteOrder(source, "mergeTab")
        completion(true, target.orderID)
    }

    // ---------------------------------------------------------------- reservations

    /**
     * The row of [table] in the reservation screens' table lists: its name and area, the reservation of [reservations]
     * that holds it around the chosen time of [current] (another reservation than the one being edited), and whether it
     * is busy now with an order within the hold time.
     */
    fun getTableObjectForReservation(
        sArea: CBServiceArea, table: CBTableLayout, reservations: List<CBReservation>,
        current: MPCreateReservationDialogView.MPCreateReservationDM?
    ): MPSelectTableLayoutCell.MPSelectTableLayoutDM = MPSelectTableLayoutCell.MPSelectTableLayoutDM().apply {
        layoutID = table.layoutID
        layoutName = table.tableLabel.ifEmpty { table.tableNum }
        saID = sArea.serviceAreaID
        saName = sArea.name
        selectedDate = current?.selectedDate ?: 0.0
        tableHoldTime = current?.tableHoldTime?.takeIf { it > 0 } ?: 60
        reservedAt = table.reservedAt ?: 0.0
        tableState = table.tableState
        val start = selectedDate
        val end = start + tableHoldTime * 60_000.0
        alreadyReserved = reservations.firstOrNull { r ->
            r.tableLayoutID == table.layoutID && r.reservationID != current?.reservationID &&
                r.currentState != TableReservationState.CANCELLED.rawValue &&
                r.reservDate < end && r.reservDate + (r.reservationHoldTime ?: 60) * 60_000.0 > start
        }
        alreadyBusy = table.tableState == MPTableManager.MPTableLayoutState.BUSY.rawValue && start < MPUtility.getCurrentMilliSecond() + tableHoldTime * 60_000.0
    }

    /** What the change-service-area window shows for [order]: its customer, address and delivery. */
    private fun getDisplayModel(order: CBOrder, type: MPServiceAreaType): MPServiceAreaSelectedModel = MPServiceAreaSelectedModel().apply {
        orderID = order.orderID
        serviceAreaType = type
        val names = (order.customerName ?: "").split(" ", limit = 2)
        firstName = names.getOrElse(0) { "" }
        lastName = names.getOrElse(1) { "" }
        customerID = order.customerID
        customerObj = order.customerID?.takeIf { it.isNotEmpty() }?.let { CouchbaseDBHelper.getCustomerIfSaved(it) }
        phoneNum = order.custPhoneNum
        street = order.custAddress
        city = order.custCity
        state = order.custState
        zipCode = order.custZip
        landmark = order.custLandMark
        deliveryDate = order.deliveryDate
        sendTextAfterComplete = order.sendTextAfterComplete
        barTabName = order.tabName ?: ""
        guestCount = order.guest ?: 0
    }

    fun getDisplayModelForQuickServe(order: CBOrder) = getDisplayModel(order, MPServiceAreaType.QUICK_SERVE)

    fun getDisplayModelForTakeOutServiceArea(order: CBOrder) = getDisplayModel(order, MPServiceAreaType.TAKEOUT)

    /** The delivery window's model for [order]: its customer, address, zone and delivery date. */
    fun getDisplayModelForDeliveryServiceArea(order: CBOrder): MPDeliveryEnterInfoPopupDM = MPDeliveryEnterInfoPopupDM().apply {
        orderID = order.orderID
        val names = (order.customerName ?: "").split(" ", limit = 2)
        firstName = names.getOrElse(0) { "" }
        lastName = names.getOrElse(1) { "" }
        customerID = order.customerID ?: ""
        customerObj = order.customerID?.takeIf { it.isNotEmpty() }?.let { CouchbaseDBHelper.getCustomerIfSaved(it) }
        customerAlreadyExist = customerObj != null
        phoneNumber = order.custPhoneNum ?: ""
        street = order.custAddress ?: ""
        city = order.custCity ?: ""
        state = order.custState ?: ""
        zipCode = order.custZip ?: ""
        landMark = order.custLandMark ?: ""
        addressID = order.custAddressID ?: ""
        deliveryZoneID = order.deliveryZoneID
        deliveryDate = order.deliveryDate ?: 0.0
        sendTextOnOrderComplete = order.sendTextAfterComplete == 1
    }
}
