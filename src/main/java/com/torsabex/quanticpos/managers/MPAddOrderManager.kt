package com.torsabex.quanticpos.managers

import android.app.Dialog
import android.content.Context
import com.couchbase.lite.DataSource
import com.couchbase.lite.ListenerToken
import com.couchbase.lite.Meta
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.SelectResult
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.elo.MPEloHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper7
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCartDeleteSource
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.dialogs.customer.reorder.MPReorderDialogView
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCartModAssociation
import com.torsabex.quanticpos.model.datamodels.MPSelectedModifier
import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBCourse
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.model.cbmodels.CBTaxClass
import com.torsabex.quanticpos.model.cbmodels.CBTaxExempt
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.home.MPOrderFragment
import java.util.UUID

/**
 * The order being taken on this terminal: its checks and carts, the totals, taxes and discounts
 * computed from them, and the order document written through the data layer.
 */
object MPAddOrderManager {

    // MARK: State

    /** The open order; null while the screen shows an empty cart. */
    @get:JvmName("currentOrderValue")
    @set:JvmName("currentOrderValueSet")
    var currentOrder: CBOrder? = null

    /** The order's header chosen before its first item (service area, customer, table). */
    @get:JvmName("preOrderValue")
    @set:JvmName("preOrderValueSet")
    var preOrder: CBOrder? = null

    @get:JvmName("currentCheckIDValue")
    @set:JvmName("currentCheckIDValueSet")
    var currentCheckID: String? = null

    /** Cart IDs selected in select mode, each with the quantity it had when selected. */
    @get:JvmName("dictCheckedValue")
    val dictChecked: HashMap<String, Double> = HashMap()

    @get:JvmName("isCheckEnableValue")
    @set:JvmName("isCheckEnableValueSet")
    var isCheckEnable: Boolean = false

    @get:JvmName("currentCustomerValue")
    @set:JvmName("currentCustomerValueSet")
    var currentCustomer: CBCustomer? = null

    /** The model of the last item added; payment helpers read isQuickCharge from it. */
    @get:JvmName("addItemModelValue")
    @set:JvmName("addItemModelValueSet")
    var addItemModel: MPAddItemModel? = null

    @get:JvmName("inventoryErrorMessageForItemValue")
    @set:JvmName("inventoryErrorMessageForItemValueSet")
    var inventoryErrorMessageForItem: String? = null

    @get:JvmName("tpcViewOpenValue")
    @set:JvmName("tpcViewOpenValueSet")
    var tpcViewOpen: Boolean = false

    var addOrderProgressDialog: Dialog? = null

    /** The service area a new order takes; null means the default one. */
    var currentServiceArea: CBServiceArea? = null

    // Cart item types beside the plain item (0): gift card 2 as the gift card reader reads it;
    // a customer deposit and a house account payment are items of their own.
    const val ITEM_TYPE_GIFT_CARD = 2
    const val ITEM_TYPE_DEPOSIT = 3
    const val ITEM_TYPE_HOUSE_ACCOUNT = 4

    private var shouldScrollToBottomOnCDS = true
    private var reorderObject: Any? = null
    private var orderLiveToken: ListenerToken? = null

    val currentCheck: CBCheck?
        @JvmName("currentCheckValue") get() = getCurrentCheck()

    val currentCheckBalance: Double
        @JvmName("currentCheckBalanceValue") get() = getCurrentCheckBalance()

    val anyInitiatedOrder: CBOrder?
        @JvmName("anyInitiatedOrderValue") get() = getAnyInitiatedOrder()

    /** The order screen shows the pay screen once the current check has items; a paid check shows it for its refunds. */
    val isCartEmpty: Boolean
        @JvmName("isCartEmptyValue") get() = getCurrentCheck()?.cartList.isNullOrEmpty()

    val orderNumberRefNumber: Unit
        @JvmName("orderNumberRefNumberValue") get() = getOrderNumberRefNumber()

    // MARK: Accessors in the form callers use

    fun getCurrentOrder(): CBOrder? = currentOrder
    fun getPreOrder(): CBOrder? = preOrder
    fun setPreOrder(order: CBOrder?) { preOrder = order }
    fun getCurrentCheckID(): String? = currentCheckID
    fun setCurrentCheckID(checkID: String?) { currentCheckID = checkID }
    fun getDictChecked(): HashMap<String, Double> = dictChecked
    fun isCheckEnable(): Boolean = isCheckEnable
    fun setCheckEnable(enable: Boolean) { isCheckEnable = enable }
    fun getCurrentCustomer(): CBCustomer? = currentCustomer
    fun setCurrentCustomer(customer: CBCustomer?) { currentCustomer = customer }
    fun getAddItemModel(): MPAddItemModel? = addItemModel
    fun setInventoryErrorMessageForItem(message: String?) { inventoryErrorMessageForItem = message }
    fun setTpcViewOpen(open: Boolean) { tpcViewOpen = open }
    fun setShouldScrollToBottomOnCDS(value: Boolean) { shouldScrollToBottomOnCDS = value }
    /** The lines picked in the reorder window (a previous order's) go onto the current order's check as new lines. */
    fun setReorderObject(obj: Any?) {
        reorderObject = obj
        val picked = (obj as? MPReorderDialogView.MPReorderViewDM)?.cartList ?: return
        val check = currentOrder?.let { getCheckFromOrder(it, currentCheckID ?: "") ?: it.checkList?.firstOrNull() } ?: return
        val carts = check.cartList ?: ArrayList<CBCart>().also { check.cartList = it }
        carts.addAll(picked.map { it.copy(cartID = UUID.randomUUID().toString(), orderID = check.orderID ?: "", checkID = check.checkID, isClosed = 0,
            closeType = null, sentToKitchen = 0, isSent = 0, discountList = null, comp = null, totalDiscount = 0.0, dateCreated = MPUtility.getCurrentMilliSecond()) })
        dictChecked.clear()
        refreshAllCalculation()
    }

    /** The open order, else the order header waiting for its first item. */
    fun getAnyInitiatedOrder(): CBOrder? = currentOrder ?: preOrder

    /** The current check of the open order; the first check when none is chosen. */
    fun getCurrentCheck(): CBCheck? {
        val order = currentOrder ?: return null
        return getCheckFromOrder(order, currentCheckID ?: "") ?: order.checkList?.firstOrNull()
    }

    fun getCheckFromOrder(order: CBOrder?, checkID: String): CBCheck? =
        order?.checkList?.firstOrNull { it.checkID == checkID }

    fun getCurrentCheckBalance(): Double = (getCurrentCheck()?.balanceAmount ?: 0.0).roundTo2Decimal()

    // MARK: Orders

    /** A new order header for the chosen (or default) service area, kept until the first item. */
    fun createPreOrder() {
        val order = CBOrder()
        order.locationID = MPLocationManager.getLocationID()
        order.commChannel = MPLocationManager.getCommChannel()
        val area = currentServiceArea ?: MPServiceAreaManager.getDefaultServiceArea()
        if (area != null) {
            order.serviceAreaID = area.serviceAreaID
            order.serviceAreaName = area.name
            order.serviceAreaType = area.serviceAreaType
        }
        currentCustomer?.let {
            order.customerID = it.customerID
            order.customerName = "${it.firstName} ${it.lastName}".trim()
        }
        preOrder = order
    }

    fun clearPreOrder() {
        preOrder = null
    }

    /** A new order from the pre-order that the caller has set up (or a fresh one): made at once with its empty check. */
    fun startANewOrder(params: Map<String, Any>? = null) {
        removeCurrentOrder(true)
        if (preOrder == null) createPreOrder()
        getOrCreateCurrentOrder()
        refreshCartUI()
    }

    /** Starts a new order with the header (service area, customer, delivery) of the given one. */
    fun startNewOrderWithExistingOrder(order: CBOrder) {
        removeCurrentOrder(true)
        val newOrder = createOrderFrom(order.copy(checkList = null))
        setCurrentOrder(newOrder, true, false)
    }

    /** Makes an order document from a header, with one empty check, and stores it. */
    private fun createOrderFrom(header: CBOrder?): CBOrder {
        val now = MPUtility.getCurrentMilliSecond()
        val order = header?.copy() ?: CBOrder()
        order.orderID = UUID.randomUUID().toString()
        order.locationID = MPLocationManager.getLocationID()
        order.commChannel = MPLocationManager.getCommChannel()
        order.terminalID = MPTerminalManager.getTerminalID()
        order.createdBy = MPEmployeeManager.getCurrentEmployeeID()
        order.empName = MPCommonFunctions.getCurrentEmployeeCombinedName()
        order.roleID = MPEmployeeManager.getSelectedRole()?.roleID
        order.dateCreated = now
        order.dateModified = now
        order.status = 1
        order.isClosed = 0
        if (order.serviceAreaID.isEmpty()) {
            MPServiceAreaManager.getDefaultServiceArea()?.let {
                order.serviceAreaID = it.serviceAreaID
                order.serviceAreaName = it.name
                order.serviceAreaType = it.serviceAreaType
            }
        }
        val check = CBCheck(checkID = UUID.randomUUID().toString(), checkName = "Check 1", orderID = order.orderID,
            createdBy = order.createdBy, dateCreated = now, cartList = ArrayList())
        order.checkList = arrayListOf(check)
        order.splitCount = 1
        assignOrderNumber(order)
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(order)
        return order
    }

    /** The open order, made from the pre-order when there is none yet. */
    private fun getOrCreateCurrentOrder(): CBOrder {
        currentOrder?.let { return it }
        val order = createOrderFrom(preOrder)
        preOrder = null
        setOnlyCurrentOrder(order)
        currentCheckID = order.checkList?.firstOrNull()?.checkID
        MPDocLockManager.createDocumentLock(order.orderID)
        return order
    }

    /**
     * Opens an order on this terminal: it becomes current with its first open check, is locked
     * against the other terminals, and the order screen shows it.
     */
    fun setCurrentOrder(order: CBOrder?, isNewOrder: Boolean = false, refreshScreen: Boolean = true, createLock: Boolean = false) {
        setOnlyCurrentOrder(order)
        currentCheckID = order?.checkList?.firstOrNull { it.isClosed != 1 }?.checkID ?: order?.checkList?.firstOrNull()?.checkID
        dictChecked.clear()
        isCheckEnable = false
        if (order != null) {
            preOrder = null
            if (createLock || isNewOrder) MPDocLockManager.createDocumentLock(order.orderID)
            if (!order.customerID.isNullOrEmpty()) {
                currentCustomer = CouchbaseDBHelper.getCustomerByCustomerID(MPLocationManager.getLocationID(), order.customerID)
            }
            calculateOrderPrice(order)
        }
        if (refreshScreen) refreshCartUI()
    }

    /** Sets the order without any side effect on locks, selection or the screen. */
    fun setOnlyCurrentOrder(order: CBOrder?) {
        currentOrder = order
        if (order != null && currentCheckID != null && getCheckFromOrder(order, currentCheckID ?: "") == null) {
            currentCheckID = order.checkList?.firstOrNull()?.checkID
        }
    }

    /** Reads the order (with its carts) and makes it current, then calls completion. */
    fun setCurrentOrderCombined(orderID: String, completion: (CBOrder) -> Unit) {
        val order = CouchbaseDBHelper.getOrderByOrderID(orderID, MPLocationManager.getLocationID())
        if (order != null) {
            setCurrentOrder(order, false, false, true)
            completion(order)
        }
    }

    /** Forgets the open order; withoutRefresh leaves the screen as it is. */
    fun removeCurrentOrder(withoutRefresh: Boolean = false) {
        stopLocalOrderUpdation()
        currentOrder = null
        currentCheckID = null
        currentCustomer = null
        dictChecked.clear()
        isCheckEnable = false
        addItemModel = null
        MPPaymentManager.setEnteredAmount(0.0)
        if (!withoutRefresh) refreshCartUI()
    }

    /** An open order with no items is deleted, and its table freed. */
    fun deleteOrderIfEmpty(fromSource: String) {
        val order = currentOrder ?: return
        if (isCartEmptyToDeleteOrder()) {
            order.tableLayoutID?.let { if (it.isNotEmpty()) MPTableManager.setTableFreeForLayoutID(it) }
            CouchbaseDBHelper.deleteOrderByOrderID(order.orderID, fromSource)
        }
    }

    /** True when the open order has no item at all (closed ones included). */
    fun isCartEmptyToDeleteOrder(): Boolean =
        currentOrder?.checkList?.all { it.cartList.isNullOrEmpty() } ?: true

    /** True when the current check has no item that is still open (a paid check has nothing left to pay). */
    fun isCartEmpty(): Boolean =
        getCurrentCheck()?.cartList?.none { it.isClosed != 1 } ?: true

    /** True when no check of [order] has an item that is still open. */
    fun isCartEmpty(order: CBOrder?): Boolean =
        order?.checkList?.all { check -> check.cartList?.none { it.isClosed != 1 } ?: true } ?: true

    /** The pay screen opens once the current check has items; a paid check opens it for its refunds. */
    fun shouldOpenPaymentScreen(): Boolean = !getCurrentCheck()?.cartList.isNullOrEmpty()

    fun canAddItemInCheck(): Boolean {
        val check = getCurrentCheck() ?: return true
        return check.isClosed != 1 && (check.paidAmount ?: 0.0) <= 0.0
    }

    fun isOrderPaid(): Boolean {
        val order = currentOrder ?: return false
        return order.isClosed == 1 || (order.checkList?.isNotEmpty() == true && isAllCheckClosed(order))
    }

    fun isOrderPartiallyPaid(): Boolean {
        val order = currentOrder ?: return false
        return (order.paidAmount ?: 0.0) > 0.0 && (order.balanceAmount ?: 0.0) > 0.0
    }

    fun isCheckPartiallyPaid(): Boolean {
        val check = getCurrentCheck() ?: return false
        return (check.paidAmount ?: 0.0) > 0.0 && (check.balanceAmount ?: 0.0) > 0.0
    }

    fun isAllCheckClosed(order: CBOrder?): Boolean =
        order?.checkList?.all { it.isClosed == 1 } ?: false

    fun isAllCartItemCloseTypeIs(closeType: MPPaidOrderMark, checkID: String): Boolean {
        val carts = getCheckFromOrder(currentOrder, checkID)?.cartList ?: return false
        return carts.isNotEmpty() && carts.all { it.closeType == closeType.rawValue }
    }

    fun isAnyItemForReturn(order: CBOrder?): Boolean =
        order?.checkList?.any { check -> check.cartList?.any { (it.quantity ?: 0.0) < 0.0 } == true } ?: false

    fun isAnyCartItemPrinted(order: CBOrder?): Boolean =
        order?.checkList?.any { check -> check.cartList?.any { it.sentToKitchen == 1 || it.isSent == 1 } == true } ?: false

    fun isOrderHavingDepositItem(order: CBOrder?): Boolean = getDepositCartItemFromOrder(order) != null

    fun getDepositCartItemFromOrder(order: CBOrder?): CBCart? =
        getAllCartItemByOrder(order).firstOrNull { it.itemType == ITEM_TYPE_DEPOSIT }

    fun isOrderHavingHouseAccountItem(order: CBOrder?, checkID: String): Boolean =
        getCheckFromOrder(order, checkID)?.cartList?.any { it.itemType == ITEM_TYPE_HOUSE_ACCOUNT } ?: false

    fun isGiftCartItemSelected(order: CBOrder, checkID: String = currentCheckID ?: ""): Boolean =
        getAllCartItemByCartID(ArrayList(dictChecked.keys), checkID, order).any { it.itemType == ITEM_TYPE_GIFT_CARD }

    fun doesAnyCheckHasCustomer(order: CBOrder?): Boolean =
        order?.checkList?.any { !it.customerName.isNullOrEmpty() } == true

    /** The order's customer: (customer ID, phone number, name). */
    /** The customer of an order's check: ID, phone, name and e-mail (read as first ... fourth). */
    data class OrderCheckCustomer(val first: String?, val second: String?, val third: String?, val fourth: String?)

    fun getCustomerIDFromOrderCheck(order: CBOrder?, checkID: String): OrderCheckCustomer =
        OrderCheckCustomer(order?.customerID, order?.custPhoneNum, order?.customerName ?: getCheckFromOrder(order, checkID)?.customerName, order?.custEmail)

    fun getCustomerObjectFromOrderCheck(order: CBOrder?, checkID: String): CBCustomer? {
        val customerID = getCustomerIDFromOrderCheck(order, checkID).first
        if (customerID.isNullOrEmpty()) return null
        if (currentCustomer?.customerID == customerID) return currentCustomer
        return CouchbaseDBHelper.getCustomerByCustomerID(MPLocationManager.getLocationID(), customerID)
    }

    fun removeCurrentCustomer() {
        currentCustomer = null
        currentOrder?.let {
            it.customerID = null
            it.customerName = null
            CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(it.orderID, hashMapOf("customerID" to null, "customerName" to null), true)
        }
        preOrder?.customerID = null
        preOrder?.customerName = null
        refreshCartUI()
    }

    // MARK: Carts

    fun getAllCartItemByOrder(order: CBOrder?): ArrayList<CBCart> =
        ArrayList(order?.checkList?.flatMap { it.cartList ?: arrayListOf() } ?: emptyList())

    fun getAllCartItemByCartID(cartIDs: List<String>, checkID: String, order: CBOrder? = currentOrder): ArrayList<CBCart> {
        val check = getCheckFromOrder(order, checkID)
        val carts = check?.cartList ?: getAllCartItemByOrder(order)
        return ArrayList(carts.filter { cartIDs.contains(it.cartID) })
    }

    /**
     * Adds the model's item to the current check (a new order is made for the first item), or
     * replaces the cart it updates, then recomputes the totals and stores the order.
     */
    fun addItemToCart(model: MPAddItemModel): CBCart? {
        val item = model.currentItem ?: return null
        val order = getOrCreateCurrentOrder()
        val check = (if (model.checkID.isNotEmpty()) getCheckFromOrder(order, model.checkID) else null) ?: getCurrentCheck() ?: return null
        val carts = check.cartList ?: ArrayList<CBCart>().also { check.cartList = it }
        val now = MPUtility.getCurrentMilliSecond()
        val existing = if (model.isForUpdate) carts.firstOrNull { it.cartID == model.updateCartID } else null
        val cart = existing ?: CBCart(cartID = model.customCartID ?: UUID.randomUUID().toString())
        cart.orderID = order.orderID
        cart.checkID = check.checkID
        cart.itemID = item.itemID
        cart.catID = item.catID
        cart.name = item.name
        cart.itemType = model.itemType
        cart.quantity = model.quantity
        cart.itemPrice = model.itemPrice ?: item.price ?: 0.0
        cart.cog = item.cog
        cart.itemNote = model.note
        cart.itemWeight = model.itemWeight
        (model.extraFields?.get("serialNumList") as? List<*>)?.let { cart.serialNumList = ArrayList(it.map { sn -> sn.toString() }) }
        cart.locationID = order.locationID
        cart.commChannel = order.commChannel
        cart.createdBy = MPEmployeeManager.getCurrentEmployeeID()
        if (existing == null) cart.dateCreated = now
        cart.dateModified = now
        val modifiers = model.modifierList ?: model.aryModifiers
        cart.modifierList = if (modifiers.isNullOrEmpty()) null else ArrayList(modifiers.map { getCartModAssociation(it) })
        cart.modifierPrice = (modifiers?.sumOf { it.price * it.quantity + it.subModTotal } ?: 0.0).roundTo2Decimal()
        cart.taxInclusive = if (getTaxClassesForOrder(order).any { it.taxInclusive == 1 }) 1 else 0
        model.taxExempt?.let { cart.taxExemptAllowed = 1 }
        model.cartItem = cart
        if (existing == null) carts.add(cart)
        addItemModel = model
        refreshAllCalculation()
        return cart
    }

    /**
     * A selected modifier as the cart stores it: parent "id:name:quantity:price", its group in
     * extraFields ("key=value" pairs joined by "##"), sub-modifiers as children.
     */
    private fun getCartModAssociation(mod: MPSelectedModifier): CBCartModAssociation =
        CBCartModAssociation(
            parent = "${mod.modID}:${mod.name}:${mod.quantity}:${mod.price}",
            child = mod.arySubMods?.let { subs -> ArrayList(subs.map { getCartModAssociation(it) }) },
            extraFields = "groupID=${mod.groupID}##groupName=${mod.groupName}##groupSorting=${mod.groupSorting ?: 0}"
        )

    /**
     * Removes the carts from the check: a cart whose checked quantity (dictChecked) is below its
     * quantity only loses that many; the others go with their documents. Totals are recomputed.
     */
    fun removeCartItemListFromOrder(cartIDs: List<String>, checkID: String, dictChecked: HashMap<String, Double>?, source: MPCartDeleteSource) {
        val order = currentOrder ?: return
        val check = getCheckFromOrder(order, checkID) ?: return
        cartIDs.forEach { cartID ->
            val cart = check.cartList?.firstOrNull { it.cartID == cartID } ?: return@forEach
            val qty = cart.quantity ?: 1.0
            val removeQty = dictChecked?.get(cartID)?.takeIf { it > 0.0 } ?: qty
            if (removeQty < qty) {
                cart.quantity = qty - removeQty
            } else {
                check.cartList?.remove(cart)
                CBQuery.deleteWhere(CBQuery.where(CBModelObjects.CB_DocType_Cart, "cartID" to cartID))
            }
            dictChecked?.remove(cartID)
        }
        refreshAllCalculation()
    }

    /** Restocks the carts' items by the quantities the payment's stock check recorded. */
    fun markQuantityReStockWithItemID(dictReStock: HashMap<String, Double>) {
        dictReStock.forEach { (itemID, qty) ->
            val item = CouchbaseDBHelper6.getItemWith(itemID, MPLocationManager.getLocationID()) ?: return@forEach
            val stock = item.stockList.firstOrNull() ?: return@forEach
            CouchbaseDBHelper7.updateStockKeysForItemDocument(itemID, mapOf("qtyInHand" to ((stock.qtyInHand ?: 0.0) + qty).roundTo2Decimal()), calledFrom = "markQuantityReStockWithItemID")
        }
    }

    fun markItemToGo(cartIDs: List<String>) = setToGo(cartIDs, 1)

    fun removeItemToGo(cartIDs: List<String>) = setToGo(cartIDs, 0)

    private fun setToGo(cartIDs: List<String>, value: Int) {
        val order = currentOrder ?: return
        val updates = HashMap<String, Any?>()
        getAllCartItemByCartID(cartIDs, currentCheckID ?: "").forEach { updates[it.cartID] = hashMapOf("isForToGo" to value) }
        CouchbaseDBHelper.updateSelectedKeysForCartDocumentinBatch(updates)
        dictChecked.clear()
        setCurrentOrder(CouchbaseDBHelper.getOrderByOrderID(order.orderID, order.locationID) ?: order, false, true)
    }

    fun markCartItemForClearHold(cartIDs: List<String>, order: CBOrder?, checkID: String?) {
        val updates = HashMap<String, Any?>()
        getAllCartItemByCartID(cartIDs, checkID ?: "", order).forEach { updates[it.cartID] = hashMapOf("sentToHold" to 0, "holdTime" to null) }
        CouchbaseDBHelper.updateSelectedKeysForCartDocumentinBatch(updates)
    }

    /** Sets a new price on the selected carts of the check. */
    fun changeItemPriceForCartIDList(cartIDs: ArrayList<String>, checkID: String, price: Double) {
        getAllCartItemByCartID(cartIDs, checkID).forEach { it.itemPrice = price }
        refreshAllCalculation()
    }

    // MARK: Discounts

    private const val ORDER_LEVEL = "order"
    private const val ITEM_LEVEL = "item"

    /** The value a discount takes from an amount: a percent of it or a fixed price, at most the amount. */
    fun getDiscountValue(discount: CBCartDiscountAssociation, amount: Double): Double {
        val value = if ((discount.discountPercent ?: 0.0) > 0.0) amount * (discount.discountPercent ?: 0.0) / 100.0
        else discount.discountPrice ?: 0.0
        return minOf(value, amount).roundTo2Decimal()
    }

    fun addItemLevelDiscount(discount: CBCartDiscountAssociation, carts: List<CBCart>, checkID: String) {
        val check = getCheckFromOrder(currentOrder, checkID) ?: return
        carts.forEach { selected ->
            val cart = check.cartList?.firstOrNull { it.cartID == selected.cartID } ?: return@forEach
            if (cart.discountAllowed == 0) return@forEach
            val list = cart.discountList ?: ArrayList<CBCartDiscountAssociation>().also { cart.discountList = it }
            list.removeAll { it.discountID == discount.discountID && it.level == ITEM_LEVEL }
            list.add(discount.copy(level = ITEM_LEVEL, dateApplied = MPUtility.getCurrentMilliSecond()))
        }
        refreshAllCalculation()
    }

    /**
     * Item discounts of a third-party page (Como, Skan Data, a generic TPC): each entry is a cart discount as a map
     * (its "cartID" and the discount's keys) or a (cart, discount) pair. [title] names a discount that has none,
     * and associationType "thirdParty:<title>" (set on each) marks it for removeComoDiscountsInOrder / removeSkanDataDiscountFromOrder.
     */
    fun addMultipleItemLevelDiscountToCart(discountList: List<*>, title: String, currentCheckID: String) {
        discountList.forEach { entry ->
            val (cartID, discount) = when (entry) {
                is Pair<*, *> -> (entry.first as? CBCart)?.cartID to (entry.second as? CBCartDiscountAssociation)
                is Map<*, *> -> {
                    val map = entry.entries.associate { it.key.toString() to it.value }
                    map["cartID"] as? String to CBCartDiscountAssociation().getObjectFromDictonary(map)
                }
                else -> null to null
            }
            if (cartID == null || discount == null) return@forEach
            if (discount.discountID.isEmpty()) discount.discountID = MPUtility.getUniqueUuid()
            val cart = getAllCartItemByCartID(listOf(cartID), currentCheckID).firstOrNull() ?: return@forEach
            addItemLevelDiscount(discount.copy(name = discount.name.ifEmpty { title }, associationType = THIRD_PARTY_DISCOUNT + title), listOf(cart), currentCheckID)
        }
    }

    private const val THIRD_PARTY_DISCOUNT = "thirdParty:"

    /** Drops the item discounts that third-party pages added (see addMultipleItemLevelDiscountToCart) from the check's carts. */
    private fun removeThirdPartyDiscounts(order: CBOrder?, checkID: String?) {
        order?.checkList?.filter { checkID == null || it.checkID == checkID }?.forEach { check ->
            check.cartList?.forEach { cart -> cart.discountList?.removeAll { it.associationType.startsWith(THIRD_PARTY_DISCOUNT) } }
        }
    }

    /** Before a Como answer is applied: the Como discounts it gave before leave the current check. */
    fun removeComoDiscountsInOrder() = removeThirdPartyDiscounts(currentOrder, currentCheckID)

    /** Before the Skan Data discounts are fetched again: those it gave before leave the check. */
    fun removeSkanDataDiscountFromOrder(order: CBOrder?, checkID: String?) {
        removeThirdPartyDiscounts(order, checkID)
        refreshAllCalculation()
    }

    /** A third-party customer (City Cheers) unassigned from the check: its discounts go too. */
    fun removeCurrentCustomerTPC(checkID: String?) {
        removeThirdPartyDiscounts(currentOrder, checkID)
        refreshAllCalculation()
    }

    /** A scanned coupon code is handed to [completion] (the manual coupon flow) when there is an order to take it. */
    fun validateCouponCode(code: String, completion: (String) -> Unit) {
        if (code.isBlank()) return
        if (getAnyInitiatedOrder() == null) {
            QMessage.showToast(localizedString(R.string.please_add_item_to_cart))
            return
        }
        completion(code.trim())
    }

    /**
     * After a guest count change: when the order's service area adds its gratuity from guestGratuity guests on and
     * the order has that many, the check takes the area's gratuity (a custom one set by hand stays). Returns [order].
     */
    fun setGratuityOnGuestChangeIfValid(checkID: String, order: CBOrder): CBOrder {
        val area = MPServiceAreaManager.getAllServiceArea()?.firstOrNull { it.serviceAreaID == order.serviceAreaID } ?: return order
        val minGuests = area.guestGratuity ?: 0
        val check = getCheckFromOrder(order, checkID) ?: return order
        if (minGuests > 0 && (order.guest ?: 0) >= minGuests && check.gratuityLevel != "custom" && area.gratuityType != null) {
            check.gratuityType = area.gratuityType
            check.gratuityVal = area.gratuityValue
            check.gratuityLevel = "auto"
        }
        return order
    }

    /** An order-level discount on each open cart of the check; calculateOrderPrice shares a fixed amount over them by their amounts. */
    fun addDiscountToAllCartItems(discount: CBCartDiscountAssociation) {
        val check = getCurrentCheck() ?: return
        check.cartList?.filter { it.isClosed != 1 && it.discountAllowed != 0 }?.forEach { cart ->
            val list = cart.discountList ?: ArrayList<CBCartDiscountAssociation>().also { cart.discountList = it }
            list.removeAll { it.discountID == discount.discountID && it.level == ORDER_LEVEL }
            list.add(discount.copy(level = ORDER_LEVEL, dateApplied = MPUtility.getCurrentMilliSecond()))
        }
        refreshAllCalculation()
    }

    fun removeDiscountFromCart(discount: CBCartDiscountAssociation, checkID: String) {
        getCheckFromOrder(currentOrder, checkID)?.cartList?.forEach { cart ->
            cart.discountList?.removeAll { it.discountID == discount.discountID && it.level == ORDER_LEVEL }
        }
        refreshAllCalculation()
    }

    fun removeItemLevelDiscountFromCart(discount: CBCartDiscountAssociation, checkID: String) {
        getCheckFromOrder(currentOrder, checkID)?.cartList?.forEach { cart ->
            cart.discountList?.removeAll { it.discountID == discount.discountID && it.level == ITEM_LEVEL }
        }
        refreshAllCalculation()
    }

    fun getAllItemLevelDiscountsForItems(carts: List<CBCart>): ArrayList<CBCartDiscountAssociation> =
        ArrayList(carts.flatMap { c -> c.discountList?.filter { it.level == ITEM_LEVEL } ?: emptyList() }.distinctBy { it.discountID })

    fun getDistinctOrderLevelDiscountFromOrder(order: CBOrder, checkID: String): ArrayList<CBCartDiscountAssociation> =
        ArrayList((getCheckFromOrder(order, checkID)?.cartList ?: arrayListOf()).flatMap { c -> c.discountList?.filter { it.level == ORDER_LEVEL } ?: emptyList() }.distinctBy { it.discountID })

    fun getAllDistinctDiscount(order: CBOrder): ArrayList<CBCartDiscountAssociation> =
        ArrayList(getAllCartItemByOrder(order).flatMap { it.discountList ?: arrayListOf() }.distinctBy { it.discountID })

    fun getSumOfItemLevelDiscountFromOrder(order: CBOrder, checkID: String): Double =
        (getCheckFromOrder(order, checkID)?.cartList ?: arrayListOf()).sumOf { cart ->
            cart.discountList?.filter { it.level == ITEM_LEVEL }?.sumOf { it.discountValue ?: 0.0 } ?: 0.0
        }.roundTo2Decimal()

    /** What the order-level discount took from the check's carts together. */
    fun getTotalOrderLevelDiscountValueFromOrder(order: CBOrder, discount: CBCartDiscountAssociation, checkID: String): Double =
        (getCheckFromOrder(order, checkID)?.cartList ?: arrayListOf()).sumOf { cart ->
            cart.discountList?.filter { it.level == ORDER_LEVEL && it.discountID == discount.discountID }?.sumOf { it.discountValue ?: 0.0 } ?: 0.0
        }.roundTo2Decimal()

    fun isCheckHavingMoreThanOneDiscount(check: CBCheck?): Boolean =
        (check?.cartList ?: arrayListOf()).flatMap { it.discountList ?: arrayListOf() }.distinctBy { it.discountID }.size > 1

    // MARK: Void and comp: a 100 % discount whose associationType is the mark ("voided" / "comp"),
    // on the checked items (item level) or on every open item of the check (order level). The
    // items take the mark as their close type while it stands.

    private fun applyVoidComp(association: CBCartDiscountAssociation, carts: List<CBCart>, level: String) {
        val now = MPUtility.getCurrentMilliSecond()
        carts.filter { it.isClosed != 1 || it.closeType == association.associationType }.forEach { cart ->
            val list = cart.discountList ?: ArrayList<CBCartDiscountAssociation>().also { cart.discountList = it }
            list.removeAll { it.associationType == association.associationType && it.level == level }
            list.add(association.copy(level = level, dateApplied = association.dateApplied ?: now))
            cart.closeType = association.associationType
        }
        refreshAllCalculation()
    }

    private fun removeVoidComp(association: CBCartDiscountAssociation, carts: List<CBCart>, level: String) {
        carts.forEach { cart ->
            if (cart.discountList?.removeAll { it.discountID == association.discountID && it.level == level } == true &&
                cart.closeType == association.associationType) cart.closeType = null
        }
        refreshAllCalculation()
    }

    fun addVoidCompToCartItems(association: CBCartDiscountAssociation, dictChecked: HashMap<String, Double>, checkID: String) =
        applyVoidComp(association, getAllCartItemByCartID(ArrayList(dictChecked.keys), checkID), ITEM_LEVEL)

    fun addVoidCompToWholeOrder(association: CBCartDiscountAssociation, checkID: String) =
        applyVoidComp(association, getCheckFromOrder(currentOrder, checkID)?.cartList ?: arrayListOf(), ORDER_LEVEL)

    fun removeItemLevelComp(association: CBCartDiscountAssociation, cartIDs: List<String>, checkID: String) =
        removeVoidComp(association, getAllCartItemByCartID(cartIDs, checkID), ITEM_LEVEL)

    fun removeItemLevelVoid(association: CBCartDiscountAssociation, cartIDs: List<String>, checkID: String) =
        removeVoidComp(association, getAllCartItemByCartID(cartIDs, checkID), ITEM_LEVEL)

    fun removeOrderLevelComp(association: CBCartDiscountAssociation, checkID: String) =
        removeVoidComp(association, getCheckFromOrder(currentOrder, checkID)?.cartList ?: arrayListOf(), ORDER_LEVEL)

    fun removeOrderLevelVoid(association: CBCartDiscountAssociation, checkID: String) =
        removeVoidComp(association, getCheckFromOrder(currentOrder, checkID)?.cartList ?: arrayListOf(), ORDER_LEVEL)

    private fun findVoidComp(carts: List<CBCart>, mark: MPPaidOrderMark, level: String): CBCartDiscountAssociation? =
        carts.asSequence().flatMap { it.discountList.orEmpty().asSequence() }
            .firstOrNull { it.associationType == mark.rawValue && it.level == level }

    fun getCheckLevelComp(order: CBOrder, checkID: String): CBCartDiscountAssociation? =
        findVoidComp(getCheckFromOrder(order, checkID)?.cartList.orEmpty(), MPPaidOrderMark.COMP, ORDER_LEVEL)

    fun getCheckLevelVoid(order: CBOrder, checkID: String): CBCartDiscountAssociation? =
        findVoidComp(getCheckFromOrder(order, checkID)?.cartList.orEmpty(), MPPaidOrderMark.VOIDED, ORDER_LEVEL)

    fun getItemLevelCompForItems(carts: List<CBCart>): CBCartDiscountAssociation? = findVoidComp(carts, MPPaidOrderMark.COMP, ITEM_LEVEL)

    fun getItemLevelVoidForItems(carts: List<CBCart>): CBCartDiscountAssociation? = findVoidComp(carts, MPPaidOrderMark.VOIDED, ITEM_LEVEL)

    fun isOrderHavingComp(order: CBOrder): Boolean =
        getAllCartItemByOrder(order).any { it.closeType == MPPaidOrderMark.COMP.rawValue }

    /** Loyalty points accrue on what the customer pays for items: subtotal and discount of the open carts. */
    data class MPLoyaltyEligibleAmount(val subTotal: Double, val discount: Double)

    fun getLoyaltyEligibleSubtotalAndDiscount(order: CBOrder?, checkID: String? = null): MPLoyaltyEligibleAmount {
        val carts = if (checkID == null) getAllCartItemByOrder(order) else getCheckFromOrder(order, checkID)?.cartList ?: arrayListOf()
        val open = carts.filter { it.isClosed != 1 || it.closeType == MPPaidOrderMark.PAID.rawValue }
        return MPLoyaltyEligibleAmount(open.sumOf { it.subTotal ?: 0.0 }.roundTo2Decimal(), open.sumOf { it.totalDiscount ?: 0.0 }.roundTo2Decimal())
    }

    // MARK: Tax exempt

    fun addTaxExemptOnOrderWithCheck(taxExempt: CBTaxExempt) {
        getCurrentCheck()?.cartList?.forEach { it.taxExemptAllowed = 1 }
        currentOrder?.let { addValueInExtraData(it, "taxExempt", taxExempt.getHashMapFromObject(taxExempt)) }
        refreshAllCalculation()
    }

    fun addTaxExemptOnOrderWithCheckAndCartItems(taxExempt: CBTaxExempt, cartIDs: List<String>) {
        getAllCartItemByCartID(cartIDs, currentCheckID ?: "").forEach { it.taxExemptAllowed = 1 }
        currentOrder?.let { addValueInExtraData(it, "taxExempt", taxExempt.getHashMapFromObject(taxExempt)) }
        refreshAllCalculation()
    }

    fun removeTaxExemptOnOrderWithCheck(taxExempt: CBTaxExempt) {
        getCurrentCheck()?.cartList?.forEach { it.taxExemptAllowed = 0 }
        currentOrder?.extraData?.remove("taxExempt")
        refreshAllCalculation()
    }

    fun removeTaxExemptOnOrderWithCheckAndCartItems(taxExempt: CBTaxExempt, cartIDs: List<String>) {
        getAllCartItemByCartID(cartIDs, currentCheckID ?: "").forEach { it.taxExemptAllowed = 0 }
        refreshAllCalculation()
    }

    /** The order's tax exemption, when its customer brought it (applied as "customer"); one chosen from the reasons stays. */
    fun removeOnlyCustomerBasedTaxExempt() {
        val taxExempt = getOrderTaxExempt() ?: return
        if (taxExempt.applyType == "customer") removeTaxExemptOnOrderWithCheck(taxExempt)
    }

    /** The tax exempt of the open order, when every item of the current check is exempt. */
    fun getTaxExemptForCheck(): CBTaxExempt? {
        val carts = getCurrentCheck()?.cartList ?: return null
        if (carts.isEmpty() || carts.any { it.taxExemptAllowed != 1 }) return null
        return getOrderTaxExempt()
    }

    fun getTaxExemptForItems(carts: List<CBCart>): CBTaxExempt? =
        if (carts.isNotEmpty() && carts.all { it.taxExemptAllowed == 1 }) getOrderTaxExempt() else null

    private fun getOrderTaxExempt(): CBTaxExempt? {
        @Suppress("UNCHECKED_CAST")
        val dict = currentOrder?.extraData?.get("taxExempt") as? Map<String, Any?> ?: return null
        return CBTaxExempt().getObjectFromDictonary(dict)
    }

    fun isAllItemTaxInclusiveInCheck(check: CBCheck?): Boolean =
        check?.cartList?.let { it.isNotEmpty() && it.all { c -> c.taxInclusive == 1 } } ?: false

    // MARK: Calculation

    /** The tax classes an order's items pay: its service area's, else the location's defaults. */
    fun getTaxClassesForOrder(order: CBOrder?): List<CBTaxClass> {
        val area = MPServiceAreaManager.getServiceAreaByID(order?.serviceAreaID ?: "")
        val disabled = area?.disableTaxClassList ?: arrayListOf()
        val ids = area?.taxClassIDList
        val classes = if (!ids.isNullOrEmpty()) ids.mapNotNull { MPCacheManager.getTaxClassFromID(it) }
        else CBQuery.maps(CBQuery.where("taxClass", "locationID" to MPLocationManager.getLocationID(), "isDefault" to 1)).map { CBTaxClass().getObjectFromDictonary(CBQuery.nn(it)) }
        return classes.filter { it.status == 1 && !disabled.contains(it.taxClassID) }
    }

    /**
     * Computes each cart, check and the order: a cart is (price + modifiers) x quantity less its
     * discounts, taxed at the percentage classes' sum (flat classes once per unit); tax-inclusive
     * carts hold their tax inside the amount (the check's taxInclusiveAmount, apart from its tax,
     * which is the tax added on top). A check's total is subtotal - discount + tax; its balance is
     * the total less what was paid.
     */
    /** Computes the order's checks and totals in place and returns the same order (null stays null). */
    fun <T : CBOrder?> calculateOrderPrice(order: T): T {
        order ?: return order
        val taxClasses = getTaxClassesForOrder(order)
        val percent = taxClasses.filter { it.taxType != "fixed" && it.taxType != "flat" }.sumOf { it.taxValue ?: 0.0 }
        val flat = taxClasses.filter { it.taxType == "fixed" || it.taxType == "flat" }.sumOf { it.taxValue ?: 0.0 }
        order.checkList?.forEach { check ->
            var subTotal = 0.0
            var discount = 0.0
            var tax = 0.0
            var inclusiveTax = 0.0
            fun grossOf(cart: CBCart) = (((cart.itemPrice ?: 0.0) + (cart.modifierPrice ?: 0.0)) * (cart.quantity ?: 1.0)).roundTo2Decimal()
            fun isFixedOrderLevel(d: CBCartDiscountAssociation) = d.level == ORDER_LEVEL && (d.discountPercent ?: 0.0) <= 0.0
            // A fixed order-level discount is shared over the carts that carry it, in proportion to their amounts:
            // what is left of it and of their amounts, by discount ID (the last cart takes the rounding's rest).
            val fixedLeft = HashMap<String, Double>()
            val baseLeft = HashMap<String, Double>()
            fun isTakenOff(cart: CBCart) = cart.closeType == MPPaidOrderMark.VOIDED.rawValue || cart.closeType == MPPaidOrderMark.COMP.rawValue || cart.closeType == MPPaidOrderMark.NOSALE.rawValue
            check.cartList?.filter { !isTakenOff(it) }?.forEach { cart -> cart.discountList?.filter { isFixedOrderLevel(it) }?.forEach { d ->
                fixedLeft[d.discountID] = d.discountPrice ?: 0.0
                baseLeft[d.discountID] = (baseLeft[d.discountID] ?: 0.0) + grossOf(cart)
            } }
            check.cartList?.forEach { cart ->
                val qty = cart.quantity ?: 1.0
                val gross = grossOf(cart)
                var cartDiscount = 0.0
                if (isTakenOff(cart)) {
                    cartDiscount = gross
                } else {
                    cart.discountList?.forEach { d ->
                        val share = if (!isFixedOrderLevel(d)) d else {
                            val left = fixedLeft[d.discountID] ?: 0.0
                            val base = baseLeft[d.discountID] ?: 0.0
                            val part = if (base <= gross || base <= 0.0) left else (left * gross / base).roundTo2Decimal()
                            fixedLeft[d.discountID] = left - part
                            baseLeft[d.discountID] = base - gross
                            d.copy(discountPrice = part)
                        }
                        val value = getDiscountValue(share, gross - cartDiscount)
                        d.discountValue = value
                        cartDiscount += value
                    }
                }
                cartDiscount = cartDiscount.roundTo2Decimal()
                val taxable = (gross - cartDiscount).coerceAtLeast(0.0)
                val cartTax = if (cart.taxExemptAllowed == 1 || taxable <= 0.0) 0.0
                else if (cart.taxInclusive == 1) (taxable - taxable / (1 + percent / 100.0)).roundTo2Decimal()
                else (taxable * percent / 100.0 + flat * qty).roundTo2Decimal()
                cart.subTotal = gross
                cart.totalDiscount = cartDiscount
                cart.tax = cartTax
                subTotal += gross
                discount += cartDiscount
                if (cart.taxInclusive == 1) inclusiveTax += cartTax else tax += cartTax
            }
            check.subTotal = subTotal.roundTo2Decimal()
            check.totalDiscount = discount.roundTo2Decimal()
            check.tax = tax.roundTo2Decimal()
            check.taxInclusiveAmount = inclusiveTax.roundTo2Decimal()
            // The gratuity: a percentage ("PCT") of the items less their discounts, or a fixed amount ("AMT").
            check.gratuityType?.let { type -> check.gratuityAmount = (if (type.equals("PCT", true)) (subTotal - discount) * (check.gratuityVal ?: 0.0) / 100.0 else check.gratuityVal ?: 0.0).roundTo2Decimal() }
            check.total = (subTotal - discount + tax + (check.totalExtraCharge ?: 0.0) + (check.gratuityAmount ?: 0.0) + (check.totalSurcharge ?: 0.0) + (check.roundedVal ?: 0.0)).roundTo2Decimal()
            // Deposits redeemed on the check (MPOrderHelper3.addDepositOnOrder) are paid already.
            check.balanceAmount = (check.total + (check.totalTip ?: 0.0) - (check.paidAmount ?: 0.0) - (check.totalDepositAmount ?: 0.0)).roundTo2Decimal()
        }
        val checks = order.checkList ?: arrayListOf()
        order.subTotal = checks.sumOf { it.subTotal }.roundTo2Decimal()
        order.totalDiscount = checks.sumOf { it.totalDiscount ?: 0.0 }.roundTo2Decimal()
        order.tax = checks.sumOf { it.tax }.roundTo2Decimal()
        order.extraCharge = checks.sumOf { it.totalExtraCharge ?: 0.0 }.roundTo2Decimal()
        order.gratuityAmount = checks.sumOf { it.gratuityAmount ?: 0.0 }.roundTo2Decimal()
        order.totalSurcharge = checks.sumOf { it.totalSurcharge ?: 0.0 }.roundTo2Decimal()
        order.totalTip = checks.sumOf { it.totalTip ?: 0.0 }.roundTo2Decimal()
        order.total = checks.sumOf { it.total }.roundTo2Decimal()
        order.paidAmount = checks.sumOf { it.paidAmount ?: 0.0 }.roundTo2Decimal()
        order.balanceAmount = checks.sumOf { it.balanceAmount ?: 0.0 }.roundTo2Decimal()
        return order
    }

    /** After checks are removed: the current order's checks are named "Check 1", "Check 2" ... in their order ([source] is who asked). */
    fun renameAllChecks(source: String) {
        getCurrentOrder()?.checkList?.forEachIndexed { index, check ->
            val name = "Check ${index + 1}"
            if (check.checkName != name) {
                check.checkName = name
                CouchbaseDBHelper.updateSelectedKeysForCheckDocument(check.checkID, hashMapOf("checkName" to name))
            }
        }
    }

    /** Recomputes the open order, stores it with its carts and refreshes the screen. */
    fun refreshAllCalculation() {
        // The customer picked for the order (MPOrderScreenOnAddCustomerOnOrderListener) goes on it.
        currentCustomer?.let { c -> (currentOrder ?: preOrder)?.apply { customerID = c.customerID; customerName = "${c.firstName} ${c.lastName}".trim() } }
        val order = currentOrder ?: run { refreshCartUI(); return }
        calculateOrderPrice(order)
        order.dateModified = MPUtility.getCurrentMilliSecond()
        order.modifiedBy = MPEmployeeManager.getCurrentEmployeeID()
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(order)
        refreshCartUI()
    }

    /** Computes the given order (not necessarily the open one) and returns it stored. */
    fun refreshAndReturnAllCalculation(order: CBOrder, checkID: String): CBOrder {
        calculateOrderPrice(order)
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(order)
        return order
    }

    /** The same after a payment of the order changed (TableForceTipListener: a zero tip added to it). */
    fun refreshAndReturnAllCalculation(order: CBOrder, payment: CBPayment): CBOrder = refreshAndReturnAllCalculation(order, payment.checkID)

    // MARK: Numbers

    private const val PREF_ORDER_NUMBER = "lastOrderNumber"

    private fun orderPrefs() = MPGlobalCache.globalContext.getSharedPreferences("order_numbers", Context.MODE_PRIVATE)

    /** Gives the open order its number and reference number when it has none. */
    fun getOrderNumberRefNumber() {
        val order = currentOrder ?: return
        if (order.orderNumber.isEmpty()) {
            assignOrderNumber(order)
            CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(order.orderID, hashMapOf("orderNumber" to order.orderNumber, "refNumber" to order.refNumber))
        }
    }

    /** Numbers count up per terminal; the reference number carries the terminal's number in front. */
    private fun assignOrderNumber(order: CBOrder) {
        if (order.orderNumber.isNotEmpty()) return
        val next = orderPrefs().getInt(PREF_ORDER_NUMBER, 0) + 1
        orderPrefs().edit().putInt(PREF_ORDER_NUMBER, next).apply()
        order.orderNumber = next.toString()
        val terminalNumber = MPTerminalManager.getTerminalObject()?.terminalNumber ?: 1
        order.refNumber = "$terminalNumber${next.toString().padStart(4, '0')}"
    }

    fun resetOrderNumber() {
        orderPrefs().edit().putInt(PREF_ORDER_NUMBER, 0).apply()
    }

    // MARK: Extra data

    fun addValueInExtraData(order: CBOrder, key: String, value: Any?) {
        val extra = order.extraData ?: HashMap<String, Any?>().also { order.extraData = it }
        extra[key] = value
    }

    fun addValueInExtraData(extraData: Map<String, Any?>?, key: String, value: Any?): HashMap<String, Any?> {
        val extra = HashMap(extraData ?: emptyMap())
        extra[key] = value
        return extra
    }

    // MARK: Kitchen

    /** The location's courses; null when it has none. */
    fun getLocationCoursedList(): ArrayList<CBCourse>? {
        if (MPCacheManager.courses == null) MPCacheManager.createCourses()
        return MPCacheManager.courses?.takeIf { it.isNotEmpty() }
    }

    /** 1 when every open item of the current check (the held ones aside) went to the kitchen before, so Send resends them; else 0. */
    fun getKitchenResendStatus(): Int {
        val open = getCurrentCheck()?.cartList?.filter { it.isClosed != 1 && it.sentToHold != 1 }
        return if (!open.isNullOrEmpty() && open.all { it.sentToKitchen == 1 }) 1 else 0
    }

    /** 1 when some item of [order] went to the kitchen before (the ticket is a resend). */
    fun getKitchenResendStatus(order: CBOrder): Int =
        if (getAllCartItemByOrder(order).any { it.sentToKitchen == 1 }) 1 else 0

    // MARK: Live updates

    /** Follows the open order's document, so changes from other terminals show on this one. */
    fun startLocalOrderUpdating() {
        stopLocalOrderUpdation()
        val orderID = currentOrder?.orderID ?: return
        val collection = CouchbaseHelper.getCouchbaseDatabase() ?: return
        val query = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("dateModified")).from(DataSource.collection(collection))
            .where(CBQuery.where(CBModelObjects.CB_DocType_Order, "orderID" to orderID))
        orderLiveToken = query.addChangeListener {
            val order = CouchbaseDBHelper.getOrderByOrderID(orderID, MPLocationManager.getLocationID()) ?: return@addChangeListener
            if (currentOrder?.orderID == orderID && (order.dateModified ?: 0.0) > (currentOrder?.dateModified ?: 0.0)) {
                setOnlyCurrentOrder(order)
                calculateOrderPrice(order)
                refreshCartUI()
            }
        }
    }

    fun stopLocalOrderUpdation() {
        orderLiveToken?.remove()
        orderLiveToken = null
    }

    /** Called by the timer: the open order is stored with its current totals. */
    fun addPeriodicUpdateOfOrder() {
        val order = currentOrder ?: return
        if (order.isClosed == 1) return
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(order)
    }

    // MARK: Screen

    private fun getOrderFragment(): MPOrderFragment? =
        (MPUtility.getTopActivity() as? MPOrderScreen)?.visibleFragment as? MPOrderFragment

    /** Redraws the order screen (cart, totals, buttons) when it is showing, the customer display's cart and an Elo's line display. */
    fun refreshCartUI() {
        MPUtility.runInMainThread {
            getOrderFragment()?.refreshOrderScreen()
        }
        MPCDSManager.updateCurrentOrderOnCDSForCurrentTerminal(currentOrder)
        MPEloHelper.getEloHelperInstance()?.updateCFD()
    }

    fun updateCurrentOrderCartView() {
        val order = currentOrder
        if (order != null) {
            CouchbaseDBHelper.getOrderByOrderID(order.orderID, order.locationID)?.let {
                setOnlyCurrentOrder(it)
                calculateOrderPrice(it)
            }
        }
        refreshCartUI()
    }

    /** Leaves the order screen for the service areas unless quick serve is the default. */
    fun moveOnServiceAreaIfDefaultIsNotQuickServe() {
        val area = MPServiceAreaManager.getDefaultServiceArea()
        if (area != null && area.serviceAreaType != MPServiceAreaType.QUICK_SERVE.rawValue) {
            MPCommonFunctions.goToServiceAreaScreen()
        } else {
            MPCommonFunctions.goToOrderScreen()
        }
    }

    /** Makes the default service area the one a new order takes. */
    fun setDefaultServiceArea() {
        currentServiceArea = MPServiceAreaManager.getDefaultServiceArea()
        if (currentOrder == null) createPreOrder()
    }
}
