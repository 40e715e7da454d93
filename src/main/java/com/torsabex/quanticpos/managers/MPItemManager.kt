package com.torsabex.quanticpos.managers

import android.text.SpannableStringBuilder
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.home.MPOrderFragment
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper5
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper7
import com.torsabex.quanticpos.helpers.CBConfigKeys
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPValidateInventoryObject
import com.torsabex.quanticpos.helpers.MPOrderHelper2
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.cbmodels.CBItemStockHistory
import com.torsabex.quanticpos.model.cbmodels.CBPredefinedOption
import com.torsabex.quanticpos.model.cbmodels.CBTaxExempt
import com.torsabex.quanticpos.model.datamodels.CBCartTableCellItemDM
import com.torsabex.quanticpos.model.datamodels.MPCartCourseDM
import com.torsabex.quanticpos.model.datamodels.MPItemDM
import com.torsabex.quanticpos.model.datamodels.MPNegativeInventoryViewDM
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.items.MPCatalogueView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.UUID
import kotlin.math.roundToInt

/**
 * The catalogue's side of order taking: loads categories and items, and takes a tapped or scanned
 * item through its checks and the modifier window into the cart.
 */
object MPItemManager {

    /** Receives each page of items (items, count of raw items read). */
    var itemCallback: ((Pair<ArrayList<MPItemDM>, Int>) -> Unit)? = null

    /** Receives the categories (display models, documents). */
    @get:JvmName("categoryCallBackValue")
    @set:JvmName("categoryCallBackValueSet")
    var categoryCallBack: ((Pair<ArrayList<MPItemDM>, ArrayList<CBItem>>) -> Unit)? = null

    private var categoryJob: Job? = null
    private var itemJob: Job? = null

    /** The quantity chosen on the quantity bar for the next item. */
    @get:JvmName("topQuantityValue")
    @set:JvmName("topQuantityValueSet")
    var topQuantity: Double = 1.0

    @get:JvmName("unitPerCaseSelectedValue")
    @set:JvmName("unitPerCaseSelectedValueSet")
    var unitPerCaseSelected: Boolean = false

    /** True while an item waits in the modifier window. */
    var isModifierWindowOpen: Boolean = false

    /** The catalogue the last item was tapped on; its modifier window and lists are refreshed. */
    var catalogView: MPCatalogueView? = null

    /** True when the employee may add items to the catalogue. */
    val haveAddItemAccess: Boolean
        @JvmName("haveAddItemAccessValue") get() = MPEmployeeManager.getIntValueForKey("addItemAccess") == 1

    fun getHaveAddItemAccess(): Boolean = haveAddItemAccess

    fun setTopQuantity(qty: Double) { topQuantity = qty }
    fun setUnitPerCaseSelected(selected: Boolean) { unitPerCaseSelected = selected }
    fun setCategoryCallBack(callback: ((Pair<ArrayList<MPItemDM>, ArrayList<CBItem>>) -> Unit)?) { categoryCallBack = callback }
    fun setCategoryJob(job: Job?) {
        if (job == null) categoryJob?.cancel()
        categoryJob = job
    }

    fun clearTopQty() {
        topQuantity = 1.0
        unitPerCaseSelected = false
        catalogView?.clearTopQty()
    }

    /** The price check toggle of the order screen's top bar. */
    fun isPriceCheckEnabled(): Boolean = ((MPUtility.getTopActivity() as? MPOrderScreen)?.visibleFragment as? MPOrderFragment)?.contentView?.getPriceCheckStatus() ?: false

    // MARK: Loading

    fun getAllSuperCategories() {
        categoryJob?.cancel()
        categoryJob = CoroutineScope(Dispatchers.IO).launch { com.torsabex.quanticpos.managers.getAllSuperCategories() }
    }

    fun getAllItems(itemDM: MPItemDM?, searchTxt: String, offset: Int, limit: Int, showCenterCategory: Boolean) {
        itemJob = CoroutineScope(Dispatchers.IO).launch {
            com.torsabex.quanticpos.managers.getAllItems(itemDM, searchTxt, offset, limit, showCenterCategory)
        }
    }

    fun cancelAllItems() {
        itemJob?.cancel()
        itemJob = null
        categoryJob?.cancel()
        categoryJob = null
    }

    /** The grid model of an item; at the top level a category shows as a super category. */
    fun getItemDM(item: CBItem?, isTopLevel: Boolean?): MPItemDM {
        val dm = MPItemDM()
        item ?: return dm
        dm.itemID = item.itemID
        dm.itemName = item.name.formatName()
        dm.itemDesc = item.desc
        dm.itemImage = item.image
        dm.itemPrice = item.price ?: 0.0
        dm.isCategory = item.isCategory()
        dm.isSuperCat = isTopLevel == true && item.isCategory() == 1
        dm.childOnly = item.childOnly
        dm.isOutOfStock = item.markItem86 == 1
        dm.enableItemCount = item.enableItemCount == 1
        dm.itemCount = (item.itemCount ?: 0.0).roundToInt()
        dm.trackInventory = item.trackInventory
        dm.enableNegativeQty = item.enableNegativeQty
        dm.stockList = item.stockList
        dm.caseTracking = item.caseTracking
        dm.inventoryID = item.inventoryID
        dm.sizeRatio = item.sizeRatio
        dm.qtyInHand = if (item.enableItemCount == 1) (item.itemCount ?: 0.0).roundToInt().toString()
        else if (item.trackInventory == 1 && item.stockList.isNotEmpty()) (item.stockList.first().qtyInHand ?: 0.0).roundToInt().toString() else "0"
        dm.bgColor = if (item.bgColor.removePrefix("#").length == 6) MPTheme.getParsedColor(item.bgColor.removePrefix("#")) else MPTheme.getDarkColor()
        dm.fontColor = if (item.fontColor.removePrefix("#").length >= 6) MPTheme.getParsedColor(item.fontColor.removePrefix("#").takeLast(6)) else MPTheme.getDarkColor()
        dm.isIncludingModifiers = CouchbaseDBHelper7.getCBItemModAssociations(item.itemID).isNotEmpty()
        return dm
    }

    /** The item's grid model and its document, read fresh. */
    fun getSingleItemDM(itemID: String): Pair<MPItemDM?, CBItem?> {
        val item = CouchbaseDBHelper6.getItemWith(itemID, MPLocationManager.getLocationID()) ?: return Pair(null, null)
        return Pair(getItemDM(item, false), item)
    }

    /** The items of the current check as grid models, so the catalogue can mark them. */
    val allCartItemDMS: ArrayList<MPItemDM>
        get() = ArrayList((MPAddOrderManager.getCurrentCheck()?.cartList ?: arrayListOf())
            .map { it.itemID }.distinct()
            .mapNotNull { getSingleItemDM(it).first })

    // MARK: Adding an item

    /**
     * A tapped item: the model takes the quantity bar's quantity and the item's price, then goes
     * through the stock check (an item short of stock asks first), the age check and the modifiers.
     */
    fun startClickOfItemToAddItem(view: MPCatalogueView?, item: CBItem, upc: String, scannedModID: String?, addItemModel: MPAddItemModel? = null) {
        if (view != null) catalogView = view
        val model = addItemModel ?: MPAddItemModel()
        model.currentItem = item
        model.quantity = if (topQuantity > 0.0) topQuantity else 1.0
        model.itemPrice = model.itemPrice ?: item.price ?: 0.0
        model.scannedModID = scannedModID
        model.weightUPC = upc.ifEmpty { null }
        model.unitPerCaseSelected = unitPerCaseSelected
        model.checkID = MPAddOrderManager.getCurrentCheckID() ?: ""
        val stockCheck = MPValidateInventoryObject()
        stockCheck.item = item
        stockCheck.addQuantity = model.quantity
        if (MPOrderHelper2.validateInventoryWhileAddingItemIntoCart(stockCheck).isSuccess != 1) {
            // The insufficient quantity warning asks how many are sold, unless the item is set not to ask again.
            val activity = MPUtility.getTopActivity()
            val promptInsufficient = CBQuery.first(CBQuery.where(CBModelObjects.CB_DocType_Item, "itemID" to item.itemID))?.get("promptInsufficient")
            when {
                promptInsufficient?.toString()?.toDoubleOrNull() == 0.0 -> performAgeValidationPopup(model)
                activity == null -> QMessage.showToast(stockCheck.restMessage)
                else -> MPDialogManager.showInSufficientQtyDialog(MPNegativeInventoryViewDM().also {
                    it.item = item
                    it.stock = item.stockList.firstOrNull()
                    it.saleQty = model.quantity
                }, activity, InsufficientQuantityCatalogueListener(model))
            }
            return
        }
        performAgeValidationPopup(model)
    }

    /** A scanned item: added with the scanned modifier when the code named one. */
    fun performAddItemForUPCBased(item: CBItem, upc: String, scannedModID: String? = null) {
        if (item.markItem86 == 1) {
            QMessage.showToast(localizedString(R.string.this_item_is_out_of_stock))
            return
        }
        startClickOfItemToAddItem(catalogView, item, upc, scannedModID)
    }

    fun performManagerPinScenarioForAddingItem(item: CBItem, privilege: String, upc: String, scannedModID: String? = null) {
        MPDialogManager.showManagerPinPadDialog(privilege, 1, AddingItemManagerPinResultListener(item, upc, scannedModID ?: ""))
    }

    /**
     * With the enableAgeVerification setting on, the customer's age is asked first and the item goes on once it
     * is saved (closing the dialog adds nothing); without it the item goes on at once.
     */
    fun performAgeValidationPopup(model: MPAddItemModel) {
        if (MPConfigurationManager.getConfigurationIntValueForKey(CBConfigKeys.keyEnableAgeVerification, 0) != 1) {
            performAdditionOfItemIntoCart(model)
            return
        }
        MPDialogManager.showAgeVerificationDialog(model) { verified -> verified?.let { performAdditionOfItemIntoCart(it) } }
    }

    /**
     * A weighed item asks for its weight first (read from the scale or typed) and costs the weight times its unit
     * price; items with modifier groups open the modifier window; the others go into the cart.
     */
    fun performAdditionOfItemIntoCart(model: MPAddItemModel) {
        val item = model.currentItem ?: return
        if (item.enableWeight == 1 && model.itemWeight == null) {
            MPDialogManager.showProductWeightDialog(model) { _, weighed ->
                weighed.itemPrice = ((item.price ?: 0.0) * (weighed.itemWeight ?: 0.0)).roundTo2Decimal()
                performAdditionOfItemIntoCart(weighed)
            }
            return
        }
        // A serialized item (its stock lists serial numbers) asks the serial number sold, with enableItemSerialNumber on.
        if (MPCommonFunctions.enableItemSerialNumber == 1 && !item.stockList.firstOrNull()?.serialNumList.isNullOrEmpty() && model.extraFields?.get("serialNumList") == null) {
            MPDialogManager.showEnterSerialNumberDialog(model) { performAdditionOfItemIntoCart(it) }
            return
        }
        val hasModifiers = CouchbaseDBHelper7.getCBItemModAssociations(item.itemID).isNotEmpty()
        val view = catalogView
        if (hasModifiers && model.modifierList.isNullOrEmpty() && view != null) {
            isModifierWindowOpen = true
            view.showModifierWindow(model, MPItemManagerModifierListener(model))
        } else {
            createModelToAddItemInToCart(model)
        }
    }

    /**
     * Puts the model's item into the cart. A temporary addition (modifiers still being chosen)
     * only shows on the cart; the final one is added to the order.
     */
    fun createModelToAddItemInToCart(model: MPAddItemModel) {
        if (model.isForTempAddition) {
            val cart = model.cartItem ?: CBCart(cartID = model.updateCartID.ifEmpty { UUID.randomUUID().toString() })
            cart.itemID = model.currentItem?.itemID ?: ""
            cart.name = model.currentItem?.name
            cart.quantity = model.quantity
            cart.itemPrice = model.itemPrice ?: model.currentItem?.price ?: 0.0
            cart.modifierPrice = (model.modifierList?.sumOf { it.price * it.quantity + it.subModTotal } ?: 0.0).roundTo2Decimal()
            model.cartItem = cart
            model.updateCartID = cart.cartID
            MPCacheManager.setDictTempCartItem(hashMapOf(cart.cartID to cart))
            MPAddOrderManager.refreshCartUI()
            return
        }
        MPCacheManager.setDictTempCartItem(null)
        isModifierWindowOpen = false
        val wasUpdate = model.isForUpdate && MPAddOrderManager.getAllCartItemByCartID(listOf(model.updateCartID), model.checkID.ifEmpty { MPAddOrderManager.getCurrentCheckID() ?: "" }).isNotEmpty()
        model.isForUpdate = wasUpdate
        if (MPAddOrderManager.addItemToCart(model) != null) {
            clearTopQty()
            catalogView?.refreshFromCart()
        }
    }

    /** Closes the modifier window and drops the item that was waiting in it. */
    fun removeProductModifierView() {
        isModifierWindowOpen = false
        MPCacheManager.setDictTempCartItem(null)
        catalogView?.onCloseModifierView()
        MPAddOrderManager.refreshCartUI()
    }

    fun createTaxExemptObject(option: CBPredefinedOption): CBTaxExempt {
        val taxExempt = CBTaxExempt()
        taxExempt.exemptID = UUID.randomUUID().toString()
        taxExempt.reasonID = option.predefinedOptionID
        taxExempt.reason = option.name
        taxExempt.empID = MPEmployeeManager.getCurrentEmployeeID()
        taxExempt.roleID = MPEmployeeManager.getSelectedRole()?.roleID
        taxExempt.dateApplied = MPUtility.getCurrentMilliSecond()
        taxExempt.applyType = "item"
        return taxExempt
    }

    /** Stores whether the short-of-stock prompt is shown again for the item (1) or not (0). */
    fun updatePromptInSufficientForItem(itemID: String, prompting: Int) {
        if (itemID.isEmpty()) return
        CouchbaseDBHelper7.updateSelectedKeysForItemDocument(itemID, mapOf("promptInsufficient" to prompting), calledFrom = "updatePromptInSufficientForItem")
    }

    /** Marks the item 86 (out of stock) and calls back. */
    fun markItemOutOfStock(itemID: String, callback: () -> Unit) {
        CouchbaseDBHelper7.updateSelectedKeysForItemDocument(itemID, mapOf("markItem86" to 1), calledFrom = "markItemOutOfStock")
        callback()
    }

    /** Records a stock change (add or deduct) with the quantity after it. */
    fun createStockHistoryDocument(item: CBItem, qty: Double, type: String, qtyAfter: Double, reason: String?) {
        val history = CBItemStockHistory(historyID = UUID.randomUUID().toString(), qtyAvailable = qtyAfter)
        val dict = history.getHashMapFromObject(history)
        dict["docType"] = "itemStockHistory"
        dict["itemID"] = item.itemID
        dict["itemName"] = item.name
        dict["qty"] = qty
        dict["type"] = type
        dict["reason"] = reason
        dict["locationID"] = MPLocationManager.getLocationID()
        dict["commChannel"] = MPLocationManager.getCommChannel()
        dict["createdBy"] = MPEmployeeManager.getCurrentEmployeeID()
        dict["dateCreated"] = MPUtility.getCurrentMilliSecond()
        dict["status"] = 1
        CBQuery.upsert("itemStockHistory", "historyID", history.historyID ?: "", dict)
    }

    /** Opens the add-item dialog (with a scanned code or in a category), then calls back. */
    fun showAddItemPopup(upc: String, parentCategoryID: String? = null, callback: (() -> Unit)? = null) {
        MPDialogManager.showAddItemUPCDialog(upc, parentCategoryID) {
            callback?.invoke()
        }
    }

    // MARK: Course and position

    /** A check left without items is removed from the order (the first check stays). */
    fun deleteCheckIfCartIsEmpty(checkID: String?) {
        val order = MPAddOrderManager.getCurrentOrder() ?: return
        val check = MPAddOrderManager.getCheckFromOrder(order, checkID ?: "") ?: return
        if (check.cartList.isNullOrEmpty() && (order.checkList?.size ?: 0) > 1) {
            order.checkList?.remove(check)
            order.splitCount = order.checkList?.size ?: 1
        }
    }

    // MARK: Cart rows

    /**
     * The check's carts as cart rows, oldest first, with the temporary item last; with
     * showCheckWisePriceAbove the rows carry the price for the check's own share.
     */
    fun getCartItemsSortedList(check: CBCheck, forPreview: Boolean, showCheckWisePriceAbove: Boolean): Pair<ArrayList<MPCartCourseDM>, ArrayList<CBCart>> {
        val carts = ArrayList((check.cartList ?: arrayListOf()).sortedBy { it.dateCreated ?: 0.0 })
        if (!forPreview) MPCacheManager.getDictTempCartItem()?.values?.let { carts.addAll(it) }
        val rows = ArrayList<MPCartCourseDM>()
        val latestID = carts.maxByOrNull { it.dateCreated ?: 0.0 }?.cartID
        carts.forEach { cart ->
            val dm = getCartCellItemDM(cart)
            dm.isLatestItem = cart.cartID == latestID && !forPreview
            dm.isTempItem = if (MPCacheManager.getDictTempCartItem()?.containsKey(cart.cartID) == true) 1 else 0
            dm.showDeleteOption = !forPreview && cart.isClosed != 1
            dm.showNoteOption = !forPreview && cart.isClosed != 1
            rows.add(MPCartCourseDM().apply { cartItemDM = dm })
        }
        return Pair(rows, carts)
    }

    /** One cart row: name, quantity, price, modifiers ("name x qty" lines with their prices), discounts. */
    fun getCartCellItemDM(cart: CBCart): CBCartTableCellItemDM {
        val dm = CBCartTableCellItemDM()
        dm.cartID = cart.cartID
        dm.itemID = cart.itemID
        dm.itemName = cart.name ?: ""
        dm.name = cart.name ?: ""
        dm.itemType = cart.itemType ?: 0
        dm.quantity = cart.quantity
        dm.itemPrice = cart.itemPrice ?: 0.0
        dm.modifierPrice = cart.modifierPrice
        dm.price = cart.subTotal ?: 0.0
        dm.totalTax = cart.tax ?: 0.0
        dm.taxInclusive = cart.taxInclusive
        dm.discount = cart.totalDiscount
        dm.note = cart.itemNote
        dm.isClosed = cart.isClosed ?: 0
        dm.closeType = cart.closeType ?: ""
        dm.aryModifiers = cart.modifierList
        dm.itemWeight = cart.itemWeight
        dm.dateCreated = cart.dateCreated ?: 0.0
        dm.sentToKitchen = cart.sentToKitchen
        dm.isSent = cart.isSent
        dm.sentToHold = cart.sentToHold
        dm.kitchenHoldTime = cart.holdTime
        dm.itemDiscountList = cart.discountList?.filter { it.level == "item" }?.let { ArrayList(it) }
        dm.orderDiscountList = cart.discountList?.filter { it.level == "order" }?.let { ArrayList(it) }
        val qty = cart.quantity ?: 1.0
        dm.itemStringBuilder = SpannableStringBuilder(dm.itemName)
        dm.qtyStringBuilder = SpannableStringBuilder(qty.roundTo2Decimal().toString().removeSuffix(".0"))
        dm.priceStringBuilder = SpannableStringBuilder(((cart.itemPrice ?: 0.0) * qty).getAmountWithCurrency())
        val mods = cart.modifierList?.mapNotNull { mod -> mod.parent.split(":").takeIf { it.size == 4 } }
        if (!mods.isNullOrEmpty()) {
            dm.modifierName = mods.joinToString("\n") { it[1] }
            dm.modstringbuilder = SpannableStringBuilder(dm.modifierName)
            dm.modQuantityAttribute = SpannableStringBuilder(mods.joinToString("\n") { ((it[2].toDoubleOrNull() ?: 1.0) * qty).roundTo2Decimal().toString().removeSuffix(".0") })
            dm.modPriceAttribute = SpannableStringBuilder(mods.joinToString("\n") { ((it[3].toDoubleOrNull() ?: 0.0) * (it[2].toDoubleOrNull() ?: 1.0) * qty).getAmountWithCurrency() })
        }
        if ((cart.totalDiscount ?: 0.0) > 0.0) {
            dm.discountAttributedText = SpannableStringBuilder(cart.discountList?.joinToString(", ") { it.name } ?: "")
            dm.discountAttributedPrice = SpannableStringBuilder("-" + (cart.totalDiscount ?: 0.0).getAmountWithCurrency())
        }
        return dm
    }

    // MARK: Labels

    /** A ZPL label: the item's name, price and its code as a barcode. */
    fun getItemLabelPrintData(item: CBItem): String =
        "^XA^CF0,30^FO20,20^FD${item.name}^FS^FO20,60^FD${(item.price ?: 0.0).getAmountWithCurrency()}^FS" +
            "^FO20,100^BCN,60,Y,N,N^FD${item.upc}^FS^XZ"

    fun getLyntekItemLabelPrintData(item: CBItem): String = getItemLabelPrintData(item)

    /** A TSPL label with the same three lines. */
    fun getItemTSPLLabelPrintData(item: CBItem): String =
        "SIZE 50 mm,30 mm\r\nGAP 2 mm,0\r\nCLS\r\nTEXT 20,20,\"3\",0,1,1,\"${item.name}\"\r\n" +
            "TEXT 20,60,\"3\",0,1,1,\"${(item.price ?: 0.0).getAmountWithCurrency()}\"\r\n" +
            "BARCODE 20,100,\"128\",60,1,0,2,2,\"${item.upc}\"\r\nPRINT 1\r\n"
}
