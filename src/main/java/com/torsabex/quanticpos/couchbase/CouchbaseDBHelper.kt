package com.torsabex.quanticpos.couchbase

import com.couchbase.lite.Expression
import com.couchbase.lite.ListenerToken
import com.couchbase.lite.Query
import com.torsabex.quanticpos.couchbase.CBQuery.asc
import com.torsabex.quanticpos.couchbase.CBQuery.desc
import com.torsabex.quanticpos.couchbase.CBQuery.first
import com.torsabex.quanticpos.couchbase.CBQuery.maps
import com.torsabex.quanticpos.couchbase.CBQuery.nn
import com.torsabex.quanticpos.couchbase.CBQuery.where
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPOrderPayment
import com.torsabex.quanticpos.model.cbmodels.*
import com.torsabex.quanticpos.model.datamodels.MPOrderDM

/**
 * Reads and writes the app's documents: each get… finds the documents its name says (live ones
 * only), each save…/create… writes one, each update… merges the given keys into the stored
 * document and each delete… removes it.
 */
object CouchbaseDBHelper {

    private const val TRANSACTION_REQUEST = "transactionRequest"
    private const val ORDER = "order"

    // ---- orders, checks and carts ----

    /**
     * The order with its checks, each check holding its carts; without withCarts the checks only.
     * Callers name the location locationID or orderLocationID.
     */
    fun getOrderByOrderID(orderID: String?, locationID: String = "", withCarts: Boolean = true, orderLocationID: String = locationID): CBOrder? {
        if (orderID == null) return null
        val order = getOnlyOrderByOrderID(orderID, orderLocationID) ?: return null
        if (!withCarts) return order
        val carts = getCartsForOrder(orderID)
        order.checkList?.forEach { check ->
            check.cartList = ArrayList(carts.filter { it.checkID == check.checkID })
        }
        return order
    }

    /** The order document alone, as stored. */
    fun getOnlyOrderByOrderID(orderID: String, locationID: String): CBOrder? =
        first(where(CBModelObjects.CB_DocType_Order, "orderID" to orderID, "locationID" to locationID))
            ?.let { CBOrder().getObjectFromDictonary(it) }

    private fun getCartsForOrder(orderID: String): List<CBCart> =
        maps(where(CBModelObjects.CB_DocType_Cart, "orderID" to orderID), asc("dateCreated"))
            .map { CBCart().getObjectFromDictonary(it) }

    /** Writes the order, its checks inside it, and each check's carts as cart documents. */
    fun updateOnlyOrderWithCartItems(order: CBOrder?) {
        if (order == null) return
        CBQuery.inBatch {
            val dict = CBOrder().getHashMapFromObject(order)
            @Suppress("UNCHECKED_CAST")
            (dict["checkList"] as? List<HashMap<String, Any?>>)?.forEach { it.remove("cartList") }
            CBQuery.upsert(CBModelObjects.CB_DocType_Order, "orderID", order.orderID, dict)
            order.checkList?.forEach { check ->
                check.cartList?.forEach { cart ->
                    if (cart.orderID.isEmpty()) cart.orderID = order.orderID
                    if (cart.checkID.isEmpty()) cart.checkID = check.checkID
                    CBQuery.upsert(CBModelObjects.CB_DocType_Cart, "cartID", cart.cartID, CBCart().getHashMapFromObject(cart))
                }
            }
        }
    }

    fun updatePartialFieldInOrder(orderID: String, keys: Map<String, *>) {
        CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_Order, "orderID" to orderID), keys)
    }

    /** With updateDateModified the order's dateModified is set to now as well. */
    fun updateSelectedKeysForOrderLevelDocument(orderID: String, keys: Map<String, *>, updateDateModified: Boolean = false) {
        updatePartialFieldInOrder(orderID, if (updateDateModified) keys + ("dateModified" to System.currentTimeMillis().toDouble()) else keys)
    }

    /** Each entry: an orderID and the keys to set on that order. */
    fun updateSelectedKeysForOrderDocument(dictUpdate: Map<String, *>) {
        CBQuery.inBatch { CBQuery.keyed(dictUpdate).forEach { (orderID, keys) -> updatePartialFieldInOrder(orderID, keys) } }
    }

    /** Sets keys on the check inside whichever order holds it. */
    fun updateSelectedKeysForCheckDocument(checkID: String, keys: Map<String, *>) {
        for ((id, props) in CBQuery.rows(where(CBModelObjects.CB_DocType_Order))) {
            @Suppress("UNCHECKED_CAST")
            val checks = props["checkList"] as? ArrayList<HashMap<String, Any?>> ?: continue
            val check = checks.firstOrNull { it["checkID"] == checkID } ?: continue
            check.putAll(keys)
            CBQuery.merge(id, mapOf("checkList" to checks))
        }
    }

    /** Each entry: a cartID and the keys to set on that cart. */
    fun updateSelectedKeysForCartDocumentinBatch(cartKeys: Map<String, *>) {
        CBQuery.inBatch {
            CBQuery.keyed(cartKeys).forEach { (cartID, keys) -> CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_Cart, "cartID" to cartID), keys) }
        }
    }

    /** The check, with its carts, from whichever order of the location holds it. */
    fun getCheckForCheckID(checkID: String, locationID: String): CBCheck? {
        val order = maps(where(CBModelObjects.CB_DocType_Order, "locationID" to locationID)).map { CBOrder().getObjectFromDictonary(it) }
            .firstOrNull { o -> o.checkList?.any { it.checkID == checkID } == true } ?: return null
        val check = order.checkList?.firstOrNull { it.checkID == checkID } ?: return null
        check.cartList = ArrayList(getCartsForOrder(order.orderID).filter { it.checkID == checkID })
        return check
    }

    /** Removes the carts of the given checks. */
    fun deleteCheckListItem(checks: List<CBCheck>, fromSource: String) {
        CBQuery.inBatch {
            checks.forEach { CBQuery.deleteWhere(where(CBModelObjects.CB_DocType_Cart, "checkID" to it.checkID)) }
        }
    }

    fun deleteOrder(order: CBOrder, fromSource: String) {
        deleteOrderByOrderID(order.orderID, fromSource)
    }

    /** Removes the order and its carts. */
    fun deleteOrderByOrderID(orderID: String, fromSource: String) {
        CBQuery.inBatch {
            CBQuery.deleteWhere(where(CBModelObjects.CB_DocType_Cart, "orderID" to orderID))
            CBQuery.deleteWhere(where(CBModelObjects.CB_DocType_Order, "orderID" to orderID))
        }
    }

    private fun orders(w: Expression, limit: Int? = null, offset: Int = 0) =
        ArrayList(maps(w, desc("dateCreated"), limit = limit, offset = offset).map { CBOrder().getObjectFromDictonary(it) })

    private fun openOrders(locationID: String, vararg eq: Pair<String, Any?>): Expression =
        where(CBModelObjects.CB_DocType_Order, "locationID" to locationID, *eq)
            .and(Expression.property("isClosed").isNullOrMissing().or(Expression.property("isClosed").equalTo(Expression.intValue(0))))

    private fun inRange(w: Expression, fromDate: Double, toDate: Double): Expression =
        w.and(Expression.property("dateCreated").between(Expression.doubleValue(fromDate), Expression.doubleValue(toDate)))

    private fun withSearch(orders: ArrayList<CBOrder>, searchText: String): ArrayList<CBOrder> {
        if (searchText.isEmpty()) return orders
        return ArrayList(orders.filter { o ->
            listOf(o.orderNumber, o.refNumber, o.customerName, o.tabName, o.tableNum, o.custPhoneNum)
                .any { it?.contains(searchText, ignoreCase = true) == true }
        })
    }

    /** Open orders, keeping only keys of each order document when keys is not empty. */
    private fun selectKeys(orders: ArrayList<HashMap<String, Any?>>, keys: ArrayList<String>): ArrayList<HashMap<String, Any?>> =
        if (keys.isEmpty()) orders else ArrayList(orders.map { o -> HashMap(o.filterKeys { it in keys }) })

    fun getOpenOrdersForLocatioIDAndTerminalID(locationID: String, terminalID: String, keys: ArrayList<String>, searchText: String,
                                               fromDate: Double, toDate: Double, limit: Int, offset: Int): ArrayList<HashMap<String, Any?>> =
        selectKeys(maps(inRange(openOrders(locationID, "terminalID" to terminalID), fromDate, toDate), desc("dateCreated"), limit = limit, offset = offset), keys)

    fun getOpenOrdersForLocatioIDAndEmpID(locationID: String, empID: String, keys: ArrayList<String>, searchText: String,
                                          fromDate: Double, toDate: Double, limit: Int, offset: Int): ArrayList<HashMap<String, Any?>> =
        selectKeys(maps(inRange(openOrders(locationID, "createdBy" to empID), fromDate, toDate), desc("dateCreated"), limit = limit, offset = offset), keys)

    fun getOpenOrdersForLocationIDForReport(locationID: String, keys: ArrayList<String>, searchText: String,
                                            fromDate: Double, toDate: Double, limit: Int, offset: Int): ArrayList<HashMap<String, Any?>> =
        selectKeys(maps(inRange(openOrders(locationID), fromDate, toDate), desc("dateCreated"), limit = limit, offset = offset), keys)

    /** The employee's open orders created since fromDate. */
    fun getOpenOrdersForLocationIDAndEmployeeID(locationID: String, keys: ArrayList<String>, searchText: String, fromDate: Double,
                                                limit: Int, offset: Int, empID: String): ArrayList<HashMap<String, Any?>> =
        selectKeys(maps(inRange(openOrders(locationID, "createdBy" to empID), fromDate, Double.MAX_VALUE), desc("dateCreated"), limit = limit, offset = offset), keys)

    /** The customer's open orders. */
    fun getOpenOrdersForLocationIDWithAllParam(locationID: String, customerID: String?): ArrayList<CBOrder> =
        orders(openOrders(locationID, "customerID" to customerID))

    fun getOpenOrderForTableReAttach(locationID: String, serviceAreaID: String): ArrayList<CBOrder> =
        ArrayList(orders(openOrders(locationID, "serviceAreaID" to serviceAreaID)).filter { it.tableLayoutID.isNullOrEmpty().not() })

    /** The open order on the table created since dateFrom. */
    fun getOrderByTableLayoutID(layoutID: String, locationID: String, dateFrom: Double): CBOrder? =
        orders(inRange(openOrders(locationID, "tableLayoutID" to layoutID), dateFrom, Double.MAX_VALUE)).firstOrNull()
            ?.let { getOrderByOrderID(it.orderID, locationID) }

    fun searchOrderByRefNum(refNumber: String, locationID: String): ArrayList<CBOrder> =
        ArrayList(orders(where(CBModelObjects.CB_DocType_Order, "locationID" to locationID)).filter {
            it.refNumber.contains(refNumber, ignoreCase = true) || it.orderNumber.contains(refNumber, ignoreCase = true)
        })

    fun getCustomerOrdersForCustomerID(customerID: String?, limit: Int, offset: Int): ArrayList<CBOrder> =
        orders(where(CBModelObjects.CB_DocType_Order, "customerID" to customerID), limit, offset)

    /** The orders with their checks and carts. */
    fun getCombinedOrderFromOrder(orders: ArrayList<CBOrder>): ArrayList<CBOrder> =
        ArrayList(orders.map { getOrderByOrderID(it.orderID, it.locationID) ?: it })

    /** The location's online orders since the time that the POS has not been notified of yet. */
    fun getAllOnlineOrders(locationID: String, fromTime: Long): ArrayList<CBOrder> =
        ArrayList(orders(where(CBModelObjects.CB_DocType_Order, "locationID" to locationID)
            .and(Expression.property("dateCreated").greaterThanOrEqualTo(Expression.doubleValue(fromTime.toDouble())))
            .and(Expression.property("isPOSNotified").isNotValued().or(Expression.property("isPOSNotified").notEqualTo(Expression.intValue(1)))))
            .filter { it.externalID.isNullOrEmpty().not() })

    private fun deliveryOrders(locationID: String) =
        orders(where(CBModelObjects.CB_DocType_Order, "locationID" to locationID, "serviceAreaType" to MPServiceAreaType.DELIVERY.rawValue))

    fun getOnlyDeliveryOrderForAssignDriver(): ArrayList<CBOrder> =
        ArrayList(deliveryOrders(com.torsabex.quanticpos.managers.MPLocationManager.locationID).filter { it.isDelivered() != 1 })

    fun getOnlyDeliveryOrderForDeliveryPartner(locationID: String, partner: String): ArrayList<CBOrder> =
        ArrayList(deliveryOrders(locationID).filter { (it.extraData?.get("deliveryPartner") ?: partner) == partner })

    fun orderDM(order: CBOrder): MPOrderDM = MPOrderDM().apply {
        orderID = order.orderID
        locationID = order.locationID
        dateCreated = order.dateCreated ?: 0.0
        orderDateTime = android.text.SpannableStringBuilder(com.torsabex.quanticpos.helpers.MPUtility.getFormattedDateTime(dateCreated,
            com.torsabex.quanticpos.managers.MPLocationManager.locationObject?.timezone))
        // The order's payment types, by the names its payment rows show (a user-defined tender's, its transactions').
        val named = if (order.paidType?.contains(com.torsabex.quanticpos.helpers.MPOrderPayType.USER_DEFINED.rawValue) == true)
            getAllPaymentDocumentForOrderID(order.locationID, order.orderID).flatMap { it.transactionList.orEmpty() } else emptyList()
        payType = android.text.SpannableStringBuilder(order.paidType?.flatMap { type -> named.filter { it.paymentType == type }.ifEmpty { listOf(CBTransaction(paymentType = type)) } }
            ?.map { com.torsabex.quanticpos.managers.MPPaymentManager.getTransactionPrefixTextFromTrans(it) }?.distinct()?.joinToString(", ") ?: "")
        orderNum = order.orderNumber
        refNum = order.refNumber
        orderName = order.orderNumber
        total = order.total ?: 0.0
        amount = order.total ?: 0.0
        balanceAmount = order.balanceAmount
        paidAmount = order.paidAmount
        isClosed = order.isClosed()
        closeType = order.closeType ?: ""
        serviceAreaType = order.serviceAreaType
        serviceAreaName = order.serviceAreaName
        serviceAreaID = order.serviceAreaID ?: ""
        customerName = order.customerName ?: ""
        custName = order.customerName ?: ""
        phone = order.custPhoneNum ?: ""
        empName = order.empName ?: ""
        tabName = order.tabName
        tabTransID = order.tabTransactionID ?: ""
        isPickedUp = order.isPickedUp
        isDelivered = order.isDelivered
        driverName = order.driverName
        isInvoiceSent = order.isInvoiced
    }

    private fun serviceAreaOrders(serviceAreaID: String, searchText: String, offset: Int, limit: Int, openOnly: Boolean): ArrayList<CBOrder> {
        val w = if (openOnly) openOrders(com.torsabex.quanticpos.managers.MPLocationManager.locationID, "serviceAreaID" to serviceAreaID)
        else where(CBModelObjects.CB_DocType_Order, "serviceAreaID" to serviceAreaID)
        val found = withSearch(orders(w), searchText)
        return ArrayList(found.drop(offset).take(limit))
    }

    fun getOrderListForQuickServe(serviceAreaID: String, searchText: String, limit: Int, offset: Int): ArrayList<CBOrder> =
        serviceAreaOrders(serviceAreaID, searchText, offset, limit, true)

    fun getAllOrderNPaymentDocForTakeout(serviceAreaID: String, searchText: String, offset: Int, limit: Int): ArrayList<CBOrder> =
        serviceAreaOrders(serviceAreaID, searchText, offset, limit, false)

    fun getAllOrderNPaymentDocForDelivery(serviceAreaID: String, searchText: String, offset: Int, limit: Int): ArrayList<CBOrder> =
        serviceAreaOrders(serviceAreaID, searchText, offset, limit, false)

    fun getAllOrderNPaymentDocForBarTab(serviceAreaID: String, searchText: String, offset: Int, limit: Int): ArrayList<CBOrder> =
        serviceAreaOrders(serviceAreaID, searchText, offset, limit, true)

    /** Orders and their payments not in a closed batch yet, of this terminal unless terminalWise is 1. */
    fun getAllOrderNPaymentDocNotBatched(terminalWise: Int): ArrayList<MPOrderPayment> {
        val locationID = com.torsabex.quanticpos.managers.MPLocationManager.locationID
        var w = where(CBModelObjects.CB_DocType_Order, "locationID" to locationID)
            .and(Expression.property("batchClosed").isNullOrMissing().or(Expression.property("batchClosed").equalTo(Expression.intValue(0))))
        if (terminalWise != 1) w = w.and(Expression.property("terminalID").equalTo(Expression.string(com.torsabex.quanticpos.managers.MPTerminalManager.terminalID)))
        // Each order with its carts: a tip added from the tips list computes the order's totals again from them.
        return ArrayList(getCombinedOrderFromOrder(orders(w)).map { MPOrderPayment(it, getAllPaymentDocumentForOrderID(locationID, it.orderID)) })
    }

    /** Marks the orders and payments with these document IDs ("order:<orderID>", "payment:<paymentID>") as batch closed. */
    fun updateBatchCloseOfAllOrdersNPayment(orderKeys: List<String>, paymentKeys: List<String>) {
        CBQuery.inBatch { (orderKeys + paymentKeys).forEach { CBQuery.merge(it, mapOf("batchClosed" to 1)) } }
    }

    // ---- payments and transactions ----

    fun getAllPaymentDocumentForOrderID(locationID: String, orderID: String): ArrayList<CBPayment> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Payment, "locationID" to locationID, "orderID" to orderID), asc("dateCreated"))
            .map { CBPayment().getObjectFromDictonary(it) })

    fun getPaymentDocumentByOrderID(orderID: String?, locationID: String?, checkID: String?): CBPayment? =
        first(where(CBModelObjects.CB_DocType_Payment, "orderID" to orderID, "locationID" to locationID, "checkID" to checkID))
            ?.let { CBPayment().getObjectFromDictonary(it) }

    fun getAllPaymentDocumentByLocationIdAndTerminalId(locationID: String, terminalID: String): ArrayList<CBPayment> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Payment, "locationID" to locationID, "terminalID" to terminalID))
            .map { CBPayment().getObjectFromDictonary(it) })

    fun addUpdatePaymentDocument(payment: CBPayment) {
        CBQuery.upsert(CBModelObjects.CB_DocType_Payment, "paymentID", payment.paymentID, CBPayment().getHashMapFromObject(payment))
    }

    fun updatePaymentDocument(payment: CBPayment) = addUpdatePaymentDocument(payment)

    private fun cashDrawerPayments(locationID: String, cashDrawerId: String, fromDate: Double): List<CBPayment> =
        maps(where(CBModelObjects.CB_DocType_Payment, "locationID" to locationID)
            .and(Expression.property("dateCreated").greaterThanOrEqualTo(Expression.doubleValue(fromDate))))
            .map { CBPayment().getObjectFromDictonary(it) }
            .filter { p -> p.transactionList?.any { it.cashDrawerID == cashDrawerId } == true }

    fun getAllCashPaymentForCashDrawerID(locationID: String, cashDrawerId: String, date: Double): ArrayList<CBPayment> =
        ArrayList(cashDrawerPayments(locationID, cashDrawerId, date))

    fun getAllCCTipPaymentForCashDrawerID(locationID: String, cashDrawerId: String, date: Double): ArrayList<CBPayment> =
        ArrayList(cashDrawerPayments(locationID, cashDrawerId, date))

    /** Payments the employee took since fromDate. */
    fun getAllNonTipPaymentDocForEmployee(locationID: String, empID: String, fromDate: Double): ArrayList<CBPayment> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Payment, "locationID" to locationID, "createdBy" to empID)
            .and(Expression.property("dateCreated").greaterThanOrEqualTo(Expression.doubleValue(fromDate))))
            .map { CBPayment().getObjectFromDictonary(it) })

    private fun transactionDetail(w: Expression): CBTransactionDetail? =
        first(w, desc("dateCreated"))?.let { CBTransactionDetail().getObjectFromDictonary(it) }

    fun getTransactionDetailForTransID(transID: String?, locID: String?): CBTransactionDetail? =
        transactionDetail(where(CBModelObjects.CB_DocType_Transaction_Detail, "transactionID" to transID, "locationID" to locID))

    fun getTransactionDetailForOrderID(orderID: String, locationID: String): ArrayList<CBTransactionDetail> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Transaction_Detail, "orderID" to orderID, "locationID" to locationID), asc("dateCreated"))
            .map { CBTransactionDetail().getObjectFromDictonary(it) })

    fun getTransactionDetailListByID(transactionIDs: ArrayList<String>, locationID: String): ArrayList<CBTransactionDetail> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Transaction_Detail, "transactionID" to transactionIDs, "locationID" to locationID))
            .map { CBTransactionDetail().getObjectFromDictonary(it) })

    fun getLastTransactionDetailFor(locationID: String, terminalID: String): CBTransactionDetail? =
        transactionDetail(where(CBModelObjects.CB_DocType_Transaction_Detail, "locationID" to locationID, "terminalID" to terminalID))

    fun updateTransactionDetailDocument(detail: CBTransactionDetail) {
        // A detail stored for the first time gets its creation time, which the clean-up of details past their
        // retention and the "last detail" lookups read.
        if ((detail.dateCreated ?: 0.0) == 0.0) detail.dateCreated = System.currentTimeMillis().toDouble()
        CBQuery.upsert(CBModelObjects.CB_DocType_Transaction_Detail, "transactionID", detail.transactionID, CBTransactionDetail().getHashMapFromObject(detail))
    }

    fun getCardDetailForTrans(transactionID: String): CBCardDetail? =
        first(where(CBModelObjects.CB_DocType_CardDetail, "transactionID" to transactionID))?.let { CBCardDetail().getObjectFromDictionary(it) }

    /** Callers name the request transactionRequest or transRequest. */
    fun saveTransactionRequestDocument(transactionRequest: CBTransactionRequest? = null, transRequest: CBTransactionRequest? = null) {
        val request = transactionRequest ?: transRequest ?: return
        CBQuery.upsert(TRANSACTION_REQUEST, "requestID", request.requestID, CBTransactionRequest().getHashMapFromObject(request))
    }

    /** The check's latest request in this status and pay type (the gateway is named by the caller only). */
    fun getTransactionRequest(orderID: String, checkID: String, gatewayName: String, status: Int, payType: String, locationID: String): CBTransactionRequest? =
        first(where(TRANSACTION_REQUEST, "orderID" to orderID, "checkID" to checkID, "status" to status, "payType" to payType, "locationID" to locationID), desc("dateCreated"))
            ?.let { CBTransactionRequest().getObjectFromDictonary(it) }

    /** As above, of this transaction type. */
    fun getTransactionRequest(orderID: String, checkID: String, transType: String, gatewayName: String, status: Int, payType: String, locationID: String): CBTransactionRequest? =
        first(where(TRANSACTION_REQUEST, "orderID" to orderID, "checkID" to checkID, "transType" to transType, "status" to status, "payType" to payType, "locationID" to locationID), desc("dateCreated"))
            ?.let { CBTransactionRequest().getObjectFromDictonary(it) }

    fun getTransactionRequestDocumentFromOrderID(orderID: String, checkID: String, gatewayID: String, status: Int, payType: String?, transType: String?): CBTransactionRequest? =
        first(where(TRANSACTION_REQUEST, "orderID" to orderID, "checkID" to checkID, "gatewayID" to gatewayID, "status" to status), desc("dateCreated"))
            ?.let { CBTransactionRequest().getObjectFromDictonary(it) }

    fun deleteTransactionRequest(requestID: String) {
        CBQuery.deleteWhere(where(TRANSACTION_REQUEST, "requestID" to requestID))
    }

    /** IDs of the requests created before the time, up to limit. */
    fun getTransactionRequestToDelete(locationID: String, before: Long, limit: Int): ArrayList<String> =
        ArrayList(CBQuery.rows(where(TRANSACTION_REQUEST, "locationID" to locationID)
            .and(Expression.property("dateCreated").lessThan(Expression.doubleValue(before.toDouble()))), limit = limit).map { it.first })

    /** Removes the documents with these IDs. */
    fun hardDeleteDocumentinBatch(documentIDs: List<String>) {
        val collection = CouchbaseHelper.getCouchbaseDatabase() ?: return
        CBQuery.inBatch { documentIDs.forEach { id -> try { collection.purge(id) } catch (e: Exception) { } } }
    }

    fun saveBatchCloseDocument(batchClose: CBBatchClose) {
        CBQuery.upsert(CBModelObjects.CB_DocType_Batch_Close, "batchCloseID", batchClose.batchCloseID, CBBatchClose().getHashMapFromObject(batchClose))
    }

    // ---- employees, roles and privileges ----

    /** The active employee of the location whose PIN is pin. */
    fun getEmployeeForLocationByPin(locationID: String, pin: String): CBEmployee? =
        first(where(CBModelObjects.CB_DocType_Employee, "pin" to pin, "locationID" to locationID, "status" to 1))
            ?.let { CBEmployee().getObjectFromDictonary(it) }

    fun getEmployeeForEmpID(locationID: String, empID: String): CBEmployee? =
        first(where(CBModelObjects.CB_DocType_Employee, "empID" to empID, "locationID" to locationID))?.let { CBEmployee().getObjectFromDictonary(it) }

    fun getEmployeeByCashDrawerID(locationID: String, cashDrawerID: String): CBEmployee? =
        first(where(CBModelObjects.CB_DocType_Employee, "cashDrawerID" to cashDrawerID, "locationID" to locationID))?.let { CBEmployee().getObjectFromDictonary(it) }

    private fun employees(w: Expression, limit: Int? = null, offset: Int = 0) =
        ArrayList(maps(w, asc("firstName"), limit = limit, offset = offset).map { CBEmployee().getObjectFromDictonary(it) })

    /** The location's employees, a page of them whose name holds filter when a limit is given. */
    fun getAllEmployeeList(limit: Int? = null, offset: Int = 0, filter: String = ""): ArrayList<CBEmployee> {
        val all = employees(where(CBModelObjects.CB_DocType_Employee, "locationID" to com.torsabex.quanticpos.managers.MPLocationManager.locationID))
        val found = if (filter.isEmpty()) all else all.filter { "${it.firstName} ${it.lastName}".contains(filter, ignoreCase = true) }
        return ArrayList(if (limit == null) found else found.drop(offset).take(limit))
    }

    fun getEmployeeDocumentForSelectServer(locationID: String, empIDs: List<String?>): ArrayList<CBEmployee> =
        employees(where(CBModelObjects.CB_DocType_Employee, "locationID" to locationID, "empID" to empIDs.filterNotNull()))

    fun getEmployeeDocumentForDriver(locationID: String, empIDs: List<String?>): ArrayList<CBEmployee> =
        ArrayList(getEmployeeDocumentForSelectServer(locationID, empIDs).filter { it.isDriver == 1 })

    /** empID to "first last" for the given employees. */
    fun getEmployeeNameFromEmplIDList(locationID: String, empIDs: List<String?>): HashMap<String, String> =
        HashMap(getEmployeeDocumentForSelectServer(locationID, empIDs).associate { it.empID to "${it.firstName} ${it.lastName}".trim() })

    fun saveEmployeeDocument(employee: CBEmployee) {
        CBQuery.upsert(CBModelObjects.CB_DocType_Employee, "empID", employee.empID, CBEmployee().getHashMapFromObject(employee))
    }

    fun updatePartialDataEmployee(empID: String, keys: Map<String, *>) {
        CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_Employee, "empID" to empID), keys)
    }

    /** Gives the drawer to the employee (and takes it from whoever held it). */
    fun updateCashDrawerIDInEmployee(cashDrawerID: String?, empID: String?) {
        val cashDrawerID = cashDrawerID ?: ""
        val empID = empID ?: return
        CBQuery.inBatch {
            if (cashDrawerID.isNotEmpty()) CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_Employee, "cashDrawerID" to cashDrawerID), mapOf("cashDrawerID" to ""))
            updatePartialDataEmployee(empID, hashMapOf("cashDrawerID" to cashDrawerID))
        }
    }

    fun getEmployeeDetailWith(empID: String, locationID: String): CBEmployeeDetail? =
        first(where(CBModelObjects.CB_DocType_EmployeeDetail, "empID" to empID, "locationID" to locationID))?.let { CBEmployeeDetail().getObjectFromDictonary(it) }

    private fun roleAssociations(w: Expression) = ArrayList(maps(w).map { CBEmpRoleAssociation().getObjectFromDictonary(it) })

    fun getAllEmployeeRoleAssociation(locationID: String, empID: String): ArrayList<CBEmpRoleAssociation> =
        roleAssociations(where(CBModelObjects.CB_DocType_EmpRoleAssociation, "locationID" to locationID, "empID" to empID, "status" to 1))

    fun getAssociationListEmpID(empID: String): ArrayList<CBEmpRoleAssociation> =
        roleAssociations(where(CBModelObjects.CB_DocType_EmpRoleAssociation, "empID" to empID, "locationID" to com.torsabex.quanticpos.managers.MPLocationManager.locationID))

    fun getEmployeeRoleAssoForSelectServer(locationID: String, empIDs: List<String?>): ArrayList<CBEmpRoleAssociation> =
        roleAssociations(where(CBModelObjects.CB_DocType_EmpRoleAssociation, "locationID" to locationID, "empID" to empIDs.filterNotNull()))

    fun saveRoleAssocDocument(association: CBEmpRoleAssociation) {
        CBQuery.upsert(CBModelObjects.CB_DocType_EmpRoleAssociation, "empRoleAssocID", association.empRoleAssocID, CBEmpRoleAssociation().getHashMapFromObject(association))
    }

    fun updatePartialDataEmployeeAssociation(empRoleAssocID: String, keys: Map<String, *>) {
        CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_EmpRoleAssociation, "empRoleAssocID" to empRoleAssocID), keys)
    }

    private fun jobRole(w: Expression) = first(w)?.let { CBJobRole().getObjectFromDictonary(nn(it)) }

    fun getEmployeeJobRoleForRoleID(locationID: String, roleID: String): CBJobRole? =
        jobRole(where(CBModelObjects.CB_DocType_JobRole, "roleID" to roleID, "locationID" to locationID))

    /** The role, or an empty one with this roleID when it is not stored. */
    fun getRoleForEmployee(roleID: String): CBJobRole = jobRole(where(CBModelObjects.CB_DocType_JobRole, "roleID" to roleID)) ?: CBJobRole(roleID = roleID)

    fun getRolesForRolList(roleIDs: List<String?>, locationID: String): ArrayList<CBJobRole> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_JobRole, "roleID" to roleIDs.filterNotNull(), "locationID" to locationID))
            .map { CBJobRole().getObjectFromDictonary(nn(it)) })

    fun getEmployeeJobRoleForSelectServer(locationID: String, roleIDs: List<String?>): ArrayList<CBJobRole> = getRolesForRolList(roleIDs, locationID)

    fun getAllRolesList(): ArrayList<CBJobRole> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_JobRole, "locationID" to com.torsabex.quanticpos.managers.MPLocationManager.locationID))
            .map { CBJobRole().getObjectFromDictonary(nn(it)) })

    private fun privileges(w: Expression) = ArrayList(maps(w).map { CBPrivilege().getObjectFromDictonary(it) })

    fun getPrivilegesForPrivIDArray(privilegeIDs: List<String?>): ArrayList<CBPrivilege> =
        privileges(where(CBModelObjects.CB_DocType_Privilege, "privilegeID" to privilegeIDs.filterNotNull()))

    fun getQueryForPrivilegeNew(privilegeIDs: List<String?>): ArrayList<CBPrivilege> = getPrivilegesForPrivIDArray(privilegeIDs)

    fun getPrivilegeListForPrivKey(privKey: String): ArrayList<CBPrivilege> = privileges(where(CBModelObjects.CB_DocType_Privilege, "name" to privKey))

    fun getPrivilegesForPrivKey(privKey: String): ArrayList<CBPrivilege> = getPrivilegeListForPrivKey(privKey)

    // ---- time management ----

    private fun timeEntries(w: Expression) = ArrayList(maps(w, desc("clockIn")).map { CBClockInOut().getObjectFromDictonary(it) })

    fun getEmployeeLastTimeEntryDocument(empID: String, locationID: String): CBClockInOut? =
        timeEntries(where(CBModelObjects.CB_DocType_TimeEntry, "empID" to empID, "locationID" to locationID)).firstOrNull()

    /** The employee's stored entry with the given timeID (the shift just clocked out). */
    fun getEmployeeClockInOutLast(empID: String, locationID: String, timeID: String): CBClockInOut? =
        timeEntries(where(CBModelObjects.CB_DocType_TimeEntry, "empID" to empID, "locationID" to locationID, "timeID" to timeID)).firstOrNull()

    /** The entries of everyone clocked in now. */
    fun getClockInTimeManagmentDocument(locationID: String): ArrayList<CBClockInOut> =
        timeEntries(where(CBModelObjects.CB_DocType_TimeEntry, "locationID" to locationID, "status" to "clockIn"))

    fun saveClockInOutDocument(clockInOut: CBClockInOut) {
        CBQuery.upsert(CBModelObjects.CB_DocType_TimeEntry, "timeID", clockInOut.timeID, CBClockInOut().getHashMapFromObject(clockInOut))
    }

    fun updatePartialFieldInTimeManagement(timeID: String, keys: Map<String, *>) {
        CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_TimeEntry, "timeID" to timeID), keys)
    }

    fun updateSelectedKeysForTimeManagement(timeID: String, keys: Map<String, *>) = updatePartialFieldInTimeManagement(timeID, keys)

    /** Opens a clock-in entry for the employee in the role. */
    fun makeClockInEntryForEmployee(empID: String, roleID: String, locationID: String): CBClockInOut {
        val now = System.currentTimeMillis().toDouble()
        val association = getAllEmployeeRoleAssociation(locationID, empID).firstOrNull { it.roleID == roleID }
        val hourlyRate = association?.hourlyRate
        val otHourlyRate = association?.otHourlyRate
        val entry = CBClockInOut(
            timeID = java.util.UUID.randomUUID().toString(), empID = empID, roleID = roleID, locationID = locationID,
            terminalID = com.torsabex.quanticpos.managers.MPTerminalManager.terminalID, status = "clockIn", clockIn = now,
            hourlyRate = hourlyRate, otHourlyRate = otHourlyRate, dateCreated = now, dateModified = now
        )
        saveClockInOutDocument(entry)
        return entry
    }

    /** Closes the entry: clock-out time, working hours and status. */
    fun makeClockOutEntryForEmployee(entry: CBClockInOut): CBClockInOut? {
        val now = System.currentTimeMillis().toDouble()
        entry.clockOut = now
        entry.status = "clockOut"
        entry.workingHours = (now - (entry.clockIn ?: now)) / 3_600_000.0
        entry.dateModified = now
        saveClockInOutDocument(entry)
        return entry
    }

    // ---- location, terminals, service areas and tables ----

    /** The active locations whose system users include the e-mail (the "_backup" copy has status 0). */
    fun getLocationDocumentFromEmailID(emailID: String): ArrayList<CBLocation> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Location, "status" to 1)).map { CBLocation().getObjectFromDictonary(it) }
            .filter { loc -> loc.systemUserList.any { it.equals(emailID, ignoreCase = true) } })

    fun getLocationDetailByID(locationID: String): CBLocationDetail? =
        first(where(CBModelObjects.CB_DocType_LocationDetail, "locationID" to locationID))?.let { CBLocationDetail().getObjectFromDictonary(nn(it)) }

    fun updateLocationWithPartialData(locationID: String, keys: Map<String, *>) {
        CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_Location, "locationID" to locationID), keys)
    }

    fun getLocationAddressFromAddressID(locationID: String, addressID: String): CBAddress? =
        first(where(CBModelObjects.CB_DoctType_Address, "addressID" to addressID))?.let { CBAddress().getObjectFromDictonary(it) }

    /** The countries of the country list document. */
    fun getCountryListDocument(): ArrayList<CBCountry> {
        @Suppress("UNCHECKED_CAST")
        val list = first(where(CBModelObjects.CB_DocType_CountryList))?.get("countries") as? List<Map<String, Any?>> ?: return ArrayList()
        return ArrayList(list.map { CBCountry().getObjectFromDictonary(it) })
    }

    fun getMerchantList(): ArrayList<CBMerchantDetail> =
        ArrayList(maps(where(CBModelObjects.CB_Merchant_Detail, "locationID" to com.torsabex.quanticpos.managers.MPLocationManager.locationID))
            .map { CBMerchantDetail().getObjectFromDictonary(it) })

    fun getSyncConfigurationDetails(): CBSyncConfiguration? =
        first(where(CBModelObjects.CB_DocType_SyncConfiguration))?.let { CBSyncConfiguration().getObjectFromDictonary(it) }

    fun getSynclogDocument(locationID: String): CBSyncLog? =
        first(where(CBModelObjects.CB_SyncLog, "locationID" to locationID))?.let { CBSyncLog().getObjectFromDictonary(it) }

    private fun terminals(w: Expression) = ArrayList(maps(w).map { CBTerminal().getObjectFromDictonary(nn(it)) })

    fun getAllTerminalsForLocationID(locationID: String): ArrayList<CBTerminal> =
        terminals(where(CBModelObjects.CB_DocType_Terminals, "locationID" to locationID))

    fun getTerminalForTerminalID(terminalID: String, locationID: String): CBTerminal? =
        terminals(where(CBModelObjects.CB_DocType_Terminals, "terminalID" to terminalID, "locationID" to locationID)).firstOrNull()

    fun updateTerminalDocumentWithPartialData(terminalID: String, keys: Map<String, *>) {
        CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_Terminals, "terminalID" to terminalID), keys)
    }

    fun updatePartialFieldInTerminal(terminalID: String, keys: Map<String, *>) = updateTerminalDocumentWithPartialData(terminalID, keys)

    /** Binds the terminal to this install (installationID null: this device's). */
    fun updateInstallationIdForTerminal(terminalID: String, installationID: String?) {
        val id = installationID ?: com.torsabex.quanticpos.managers.MPDeviceSettingManager.installtionID
        updateTerminalDocumentWithPartialData(terminalID, hashMapOf("deviceInstallationID" to id))
    }

    fun removeCurrentTerminalForTerminal(terminalID: String, empID: String?) {
        updateTerminalDocumentWithPartialData(terminalID, hashMapOf("deviceInstallationID" to "", "modifiedBy" to (empID ?: "")))
    }

    private fun serviceAreas(w: Expression) = ArrayList(maps(w, asc("sortingOrder")).map { CBServiceArea().getObjectFromDictonary(it) })

    fun getAllServiceAreasForLocationID(locationID: String): ArrayList<CBServiceArea> =
        serviceAreas(where(CBModelObjects.CB_DocType_ServiceArea, "locationID" to locationID))

    fun getServiceAreas(locationID: String): ArrayList<CBServiceArea> = getAllServiceAreasForLocationID(locationID)

    fun getAllServiceArea(locationID: String, type: MPServiceAreaType): ArrayList<CBServiceArea> =
        serviceAreas(where(CBModelObjects.CB_DocType_ServiceArea, "locationID" to locationID, "serviceAreaType" to type.rawValue))

    private fun tables(w: Expression) = ArrayList(maps(w, asc("sortingOrder")).map { CBTableLayout().getObjectFromDictonary(it) })

    fun getTableLayoutByLayoutID(layoutID: String, locationID: String): CBTableLayout? =
        tables(where(CBModelObjects.CB_DocType_TableLayout, "layoutID" to layoutID, "locationID" to locationID)).firstOrNull()

    fun getAllTableLayoutForLocation(locationID: String): ArrayList<CBTableLayout> =
        tables(where(CBModelObjects.CB_DocType_TableLayout, "locationID" to locationID))

    fun getTableLayoutForLocation(locationID: String, serviceAreaIDs: List<String?>): ArrayList<CBTableLayout> =
        tables(where(CBModelObjects.CB_DocType_TableLayout, "locationID" to locationID, "serviceAreaID" to serviceAreaIDs.filterNotNull()))

    fun getTableLayoutServiceArea(serviceAreaID: String): ArrayList<CBTableLayout> =
        tables(where(CBModelObjects.CB_DocType_TableLayout, "serviceAreaID" to serviceAreaID))

    fun createTableLayout(table: CBTableLayout) = updateTableLayout(table)

    fun updateTableLayout(table: CBTableLayout) {
        CBQuery.upsert(CBModelObjects.CB_DocType_TableLayout, "layoutID", table.layoutID, CBTableLayout().getHashMapFromObject(table))
    }

    fun updateSelectedKeysForTableLayoutDocument(layoutID: String, keys: Map<String, *>) {
        CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_TableLayout, "layoutID" to layoutID), keys)
    }

    fun deleteTableLayout(table: CBTableLayout) {
        CBQuery.deleteWhere(where(CBModelObjects.CB_DocType_TableLayout, "layoutID" to table.layoutID))
    }

    /** Calls completion with the table each time the query's result changes; the query and token are kept for removal. */
    fun addLiveQueryOnTableLayout(query: Query, layoutID: String, completion: (CBTableLayout?) -> Unit) {
        val token: ListenerToken = query.addChangeListener { change ->
            val row = change.results?.allResults()?.firstOrNull()?.toMap()
            @Suppress("UNCHECKED_CAST")
            val props = row?.values?.firstOrNull { it is Map<*, *> } as? Map<String, Any?>
            completion(props?.let { CBTableLayout().getObjectFromDictonary(it) })
        }
        com.torsabex.quanticpos.managers.MPServiceAreaManager.dictDiningLiveQuery[layoutID] = hashMapOf<String, Any>("query" to query, "token" to token)
    }

    fun updateReservationDocumentPartialData(reservationID: String, keys: Map<String, *>) {
        CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_Reservation, "reservationID" to reservationID), keys)
    }

    // ---- printers and peripherals ----

    private fun peripherals(w: Expression) = ArrayList(maps(w).map { CBPeripheral().getObjectFromDictonary(it) })

    fun getPrinterByID(peripheralID: String, locationID: String): CBPeripheral? =
        peripherals(where(CBModelObjects.CB_DocType_Peripherals, "peripheralID" to peripheralID, "locationID" to locationID)).firstOrNull()

    /** The printers with these IDs; onlyActive leaves out disabled ones. */
    fun getPrinterByPrinterIDList(peripheralIDs: ArrayList<String>, onlyActive: Boolean): ArrayList<CBPeripheral> =
        ArrayList(peripherals(where(CBModelObjects.CB_DocType_Peripherals, "peripheralID" to peripheralIDs)).filter { !onlyActive || it.status == 1 })

    fun getPrintersByGroupID(groupID: String): ArrayList<CBPeripheral> = peripherals(where(CBModelObjects.CB_DocType_Peripherals, "groupID" to groupID))

    fun getPrintersByLocationID(locationID: String): ArrayList<CBPeripheral> = peripherals(where(CBModelObjects.CB_DocType_Peripherals, "locationID" to locationID))

    /** The stored printer with this ID, or else with this MAC or IP address. */
    fun getPrinterWithIPOrPID(peripheralID: String, macAddress: String?, ipAddress: String?, locationID: String): CBPeripheral {
        val all = getPrintersByLocationID(locationID)
        return all.firstOrNull { it.peripheralID == peripheralID }
            ?: all.firstOrNull { !macAddress.isNullOrEmpty() && it.macAddress == macAddress }
            ?: all.firstOrNull { !ipAddress.isNullOrEmpty() && it.ip == ipAddress }
            ?: CBPeripheral(peripheralID = peripheralID, locationID = locationID, macAddress = macAddress ?: "", ip = ipAddress ?: "")
    }

    fun getPrintersGroup(locationID: String): ArrayList<CBPeripheralGroup> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Peripherals_Group, "locationID" to locationID)).map { CBPeripheralGroup().getObjectFromDictonary(nn(it)) })

    fun savePeripheralGroupDocument(group: CBPeripheralGroup) {
        CBQuery.upsert(CBModelObjects.CB_DocType_Peripherals_Group, "groupID", group.groupID, CBPeripheralGroup().getHashMapFromObject(group))
    }

    fun savePeripheralDocument(peripheral: CBPeripheral) {
        CBQuery.upsert(CBModelObjects.CB_DocType_Peripherals, "peripheralID", peripheral.peripheralID, CBPeripheral().getHashMapFromObject(peripheral))
    }

    fun updatePeripheralDocument(peripheral: CBPeripheral) = savePeripheralDocument(peripheral)

    fun updatePeripheralWithPartialData(peripheralID: String, keys: Map<String, *>) {
        CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_Peripherals, "peripheralID" to peripheralID), keys)
    }

    fun deletePeripheralDocument(peripheral: CBPeripheral) {
        CBQuery.deleteWhere(where(CBModelObjects.CB_DocType_Peripherals, "peripheralID" to peripheral.peripheralID))
    }

    fun getAllPaymentGatewayForLocation(locationID: String): ArrayList<CBPaymentGateway> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_PaymentGateway, "locationID" to locationID)).map { CBPaymentGateway().getObjectFromDictonary(it) })

    fun updatePartialFieldInPaymentGateway(gatewayID: String, editableFields: Map<String, *>) {
        CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_PaymentGateway, "gatewayID" to gatewayID), editableFields)
    }

    // ---- customers ----

    private fun customers(w: Expression, limit: Int? = null, offset: Int = 0) =
        ArrayList(maps(w, asc("firstName"), limit = limit, offset = offset).map { CBCustomer().getObjectFromDictonary(it) })

    fun getCustomerIfSaved(customerID: String): CBCustomer? = customers(where(CBModelObjects.CB_DocType_Customer, "customerID" to customerID)).firstOrNull()

    fun getCustomerByCustomerID(locationID: String, customerID: String?): CBCustomer? =
        customers(where(CBModelObjects.CB_DocType_Customer, "customerID" to (customerID ?: ""))).firstOrNull()

    /** A saved customer with this e-mail or phone (an empty one is not compared). */
    fun fetchCustomerIfSavedByEmailOrPhone(email: String, phone: String): CBCustomer? =
        customers(where(CBModelObjects.CB_DocType_Customer)).firstOrNull {
            (email.isNotEmpty() && it.email1.equals(email, ignoreCase = true)) || (phone.isNotEmpty() && it.mobilePhone == phone)
        }

    /** A page of the location's customers whose name, phone or e-mail holds filter. */
    fun getAllCustomers(limit: Int, offset: Int, filter: String, locationID: String): ArrayList<CBCustomer> {
        val all = customers(where(CBModelObjects.CB_DocType_Customer))
        val found = if (filter.isEmpty()) all else all.filter { c ->
            listOf("${c.firstName} ${c.lastName}", c.mobilePhone, c.email1).any { it.contains(filter, ignoreCase = true) }
        }
        return ArrayList(found.drop(offset).take(limit))
    }

    fun saveCustomerDocument(customer: CBCustomer) {
        CBQuery.upsert(CBModelObjects.CB_DocType_Customer, "customerID", customer.customerID, CBCustomer().getHashMapFromObject(customer))
    }

    fun updateCustomerWithPartialData(customerID: String, keys: Map<String, *>, log: StringBuilder? = null) {
        CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_Customer, "customerID" to customerID), keys)
    }

    fun getAddressByAddressID(addressID: String, locationID: String): CBAddress? =
        first(where(CBModelObjects.CB_DoctType_Address, "addressID" to addressID))?.let { CBAddress().getObjectFromDictonary(it) }

    fun getAddressByAddressIDArray(addressIDs: List<String?>, locationID: String): ArrayList<CBAddress> =
        ArrayList(maps(where(CBModelObjects.CB_DoctType_Address, "addressID" to addressIDs.filterNotNull())).map { CBAddress().getObjectFromDictonary(it) })

    fun saveAddressDocument(address: CBAddress) {
        CBQuery.upsert(CBModelObjects.CB_DoctType_Address, "addressID", address.addressID, CBAddress().getHashMapFromObject(address))
    }

    fun updateAddressWithPartialData(addressID: String, keys: Map<String, *>) {
        CBQuery.mergeWhere(where(CBModelObjects.CB_DoctType_Address, "addressID" to addressID), keys)
    }

    private fun customerNotes(w: Expression) = ArrayList(maps(w, desc("dateCreated")).map { CBCustomerNote().getObjectFromDictonary(it) })

    fun getCustomerNotesForCustomerID(customerID: String, locationID: String): ArrayList<CBCustomerNote> =
        customerNotes(where(CBModelObjects.CB_DocType_CustomerNotes, "customerID" to customerID))

    fun getCustomerNoteForNoteID(customerID: String, noteID: String, locationID: String): CBCustomerNote? =
        customerNotes(where(CBModelObjects.CB_DocType_CustomerNotes, "customerID" to customerID, "noteID" to noteID)).firstOrNull()

    fun saveCustomerNoteDocument(note: CBCustomerNote) {
        CBQuery.upsert(CBModelObjects.CB_DocType_CustomerNotes, "noteID", note.noteID, CBCustomerNote().getHashMapFromObject(note))
    }

    fun updatePartialDataCustomerNotes(noteID: String, keys: Map<String, *>) {
        CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_CustomerNotes, "noteID" to noteID), keys)
    }

    /** The customer's deposit taken on the order. */
    fun getCustomerDepositFor(locationID: String, orderID: String, customerID: String): CBCustomerDeposit? =
        first(where(CBModelObjects.CB_DocType_Customer_Deposit, "locationID" to locationID, "customerID" to customerID, "depositOrderID" to orderID))
            ?.let { CBCustomerDeposit().getObjectFromDictonary(it) }

    fun createCustomerDepositDocument(deposit: CBCustomerDeposit) {
        CBQuery.upsert(CBModelObjects.CB_DocType_Customer_Deposit, "depositID", deposit.depositID, CBCustomerDeposit().getHashMapFromObject(deposit))
    }

    fun getRewardProgram(locationID: String): CBRewardProgram? =
        first(where(CBModelObjects.CB_DocType_RewardProgram, "locationID" to locationID))?.let { CBRewardProgram().getObjectFromDictonary(nn(it)) }

    fun getCouponsList(locationId: String, commChannel: String): ArrayList<CBCouponVoucher> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_CouponVoucher, "locationID" to locationId)).map { CBCouponVoucher().getObjectFromDictonary(nn(it)) })

    fun getCouponVoucherByCouponID(locationId: String, couponID: String): CBCouponVoucher? =
        first(where(CBModelObjects.CB_DocType_CouponVoucher, "locationID" to locationId, "couponID" to couponID))?.let { CBCouponVoucher().getObjectFromDictonary(nn(it)) }

    fun updateCouponVoucherDocument(coupon: CBCouponVoucher) {
        CBQuery.upsert(CBModelObjects.CB_DocType_CouponVoucher, "couponID", coupon.couponID, CBCouponVoucher().getHashMapFromObject(coupon))
    }

    // ---- cash management ----

    private fun cashManagements(w: Expression) = ArrayList(maps(w, asc("dateCreated")).map { CBCashManagement().getObjectFromDictonary(nn(it)) })

    /** The drawer's entries since dateFrom. */
    fun getCashManagementList(locationID: String, cashDrawerID: String, dateFrom: Double): ArrayList<CBCashManagement> =
        cashManagements(where(CBModelObjects.CB_DocType_CashManangement, "locationID" to locationID, "cashDrawerID" to cashDrawerID)
            .and(Expression.property("dateCreated").greaterThanOrEqualTo(Expression.doubleValue(dateFrom))))

    /** The drawer's open till (start) entry. */
    fun getCashManagmentTillDocumentDocument(locationId: String, cashDrawerID: String): CBCashManagement? =
        cashManagements(where(CBModelObjects.CB_DocType_CashManangement, "locationID" to locationId, "cashDrawerID" to cashDrawerID, "transactionType" to 1))
            .lastOrNull { it.isClosed != 1 }

    fun createCashManagement(cashManagement: CBCashManagement) {
        CBQuery.upsert(CBModelObjects.CB_DocType_CashManangement, "cashManagementID", cashManagement.cashManagementID, CBCashManagement().getHashMapFromObject(cashManagement))
    }

    fun createOrUpdateCashManagement(cashManagement: CBCashManagement) = createCashManagement(cashManagement)

    fun updateSelectedFieldInCashManagementDoc(docId: String, mappingFields: Map<String, *>) {
        CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_CashManangement, "cashManagementID" to docId), mappingFields)
    }

    /** Each entry: a cashManagementID and the keys to set on it. */
    fun updateSelectedFieldCashManagementArray(docList: Map<String, *>) {
        CBQuery.inBatch { CBQuery.keyed(docList).forEach { (id, keys) -> updateSelectedFieldInCashManagementDoc(id, keys) } }
    }

    fun getCurrencyBreakdown(locationID: String): CBCurrencyBreakdown? =
        first(where(CBModelObjects.CB_DocType_CurrencyBreakdown, "locationID" to locationID))?.let { CBCurrencyBreakdown().getObjectFromDictonary(it) }

    // ---- reasons, notes, tips, discounts ----

    private fun reasons(locationID: String, type: String) =
        ArrayList(maps(where(CBModelObjects.CB_DocType_PredefinedReason, "locationID" to locationID, "reasonType" to type)).map { CBPredefinedReason().getObjectFromDictonary(it) })

    fun getCompReasonsForLocationID(locationID: String) = reasons(locationID, "comp")

    fun getVoidReasonsForLocationID(locationID: String) = reasons(locationID, "void")

    fun getDiscountReasonsForLocationID(locationID: String) = reasons(locationID, "discount")

    fun getTaxExemptReasonsForLocationID(locationID: String) = reasons(locationID, "taxExempt")

    fun getPayInOutReasonsForLocationID(locationID: String, type: String) = reasons(locationID, type)

    fun getAllItemNoteList(locationID: String): ArrayList<CBItemNotes> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_ItemNotes, "locationID" to locationID)).map { CBItemNotes().getObjectFromDictonary(it) })

    fun getPredefinedTipsForLocation(locationID: String): ArrayList<CBPredefinedTips>? =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Predefined_Tips, "locationID" to locationID), asc("value")).map { CBPredefinedTips().getObjectFromDictonary(it) })

    fun getPredefinedGratuityForLocation(locationID: String): ArrayList<CBPredefinedGratuity> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Predefined_Gratuity, "locationID" to locationID)).map { CBPredefinedGratuity().getObjectFromDictonary(it) })

    fun getDiscountsForLocation(locationID: String): ArrayList<CBDiscount> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Discount, "locationID" to locationID)).map { CBDiscount().getObjectFromDictonary(nn(it)) })

    fun getUserDefinedPaymentMethod(locationID: String): ArrayList<CBUserDefinedPayment> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_UserDefinedPayment, "locationID" to locationID)).map { CBUserDefinedPayment().getObjectFromDictonary(it) })

    fun getReportLayoutAssocationFromLayoutAssocIDList(assocIDs: List<String?>, locationID: String): ArrayList<CBReportLayoutAssoc> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_ReportLayoutAssoc, "reportLayoutAssocID" to assocIDs.filterNotNull()))
            .map { CBReportLayoutAssoc().getObjectFromDictonary(it) })

    fun getDoorDashThirdPartyConfigurationDocument(): ArrayList<HashMap<String, Any?>> =
        maps(where(CBModelObjects.CB_DocType_ThirdPartyConfiguration, "locationID" to com.torsabex.quanticpos.managers.MPLocationManager.locationID))

    fun createAuditLogDocument(auditLog: CBAuditLog) {
        CBQuery.upsert(CBModelObjects.CB_DocType_AuditLog, "auditLogID", auditLog.auditLogID, CBAuditLog().getHashMapFromObject(auditLog))
    }
}
