package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * An item document (docType "item"); categories are items too (isCategory).
 */
data class CBItem(
    var itemID: String = "",
    var name: String = "",
    var itemName: String = "",
    var nameOnReceipt: String? = null,
    var webName: String? = null,
    var desc: String = "",
    var price: Double? = 0.0,
    var msrp: Double? = null,
    var cog: Double? = 0.0,
    var avgCog: Double? = 0.0,
    var baseCog: Double? = 0.0,
    var margin: Double? = null,
    var upc: String = "",
    var upcList: ArrayList<String>? = null,
    var stockList: ArrayList<CBStock> = ArrayList(),
    var inventoryID: String? = null,
    var inventType: Int? = null,
    var sizeRatio: Double? = null,
    var itemSize: Double? = null,
    var qtyInHand: Double? = 0.0,
    var qtyOnOrder: Double? = null,
    var trackInventory: Int = 0,
    var enableNegativeQty: Int = 0,
    var enableItemCount: Int? = 0,
    var itemCount: Double? = null,
    var enableWeight: Int? = 0,
    var caseTracking: Int? = 0,
    var childOnly: Int? = 0,
    @get:JvmName("getIsCategory") var isCategory: Int? = 0,
    var isSuperCat: Boolean? = null,
    var parentItemID: String? = null,
    var catID: String? = null,
    var unitID: String? = null,
    var image: String = "",
    var bgColor: String = "",
    var fontColor: String = "",
    var ecom: Int? = 0,
    var markItem86: Int? = 0,
    var redeemPoints: Double? = null,
    var addCartPrivilege: String? = null,
    var saPriceList: ArrayList<CBItemSAPrice>? = null,
    var locationID: String = "",
    var commChannel: String = MPLocationManager.commChannel,
    var docType: String = CBModelObjects.CB_DocType_Item,
    var status: Int = 1,
    var isPurged: Int = 0,
    var dateCreated: Double? = 0.0,
    var createdBy: String? = null,
    var dateModified: Double? = 0.0,
    var modifiedBy: String? = null,
    var itemType: Int? = null,
    var hideFor: ArrayList<String>? = null,
    var isFavourite: Int? = 0,
    var thumbImage: String? = null,
    var sm_kitname: Int? = 0,
    var sm_receipt: Int? = 0,
    var sm_webname: Int? = 0,
    var kitchenName: String? = null,
    var printerList: ArrayList<String> = ArrayList(),
    var isOpenItem: Int? = null,
    var sku: String? = null,
    var sortingOrder: Int? = 0,
    var enableFavorite: Int? = null,
    var modifierList: ArrayList<String>? = null,
    var isEBTEligible: Int? = null,
    var enableWeightQty: Int? = null,
    var tareWeight: Double? = null
) {
    /** The value of isCategory, 0 when it is unset. */
    fun isCategory(): Int = isCategory ?: 0

    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBItem {
        (dict["itemID"] as? String)?.let { itemID = it }
        (dict["name"] as? String)?.let { name = it }
        (dict["itemName"] as? String)?.let { itemName = it }
        (dict["nameOnReceipt"] as? String)?.let { nameOnReceipt = it }
        (dict["webName"] as? String)?.let { webName = it }
        (dict["desc"] as? String)?.let { desc = it }
        fromAnyToDouble(dict["price"])?.let { price = it }
        fromAnyToDouble(dict["msrp"])?.let { msrp = it }
        fromAnyToDouble(dict["cog"])?.let { cog = it }
        fromAnyToDouble(dict["avgCog"])?.let { avgCog = it }
        fromAnyToDouble(dict["baseCog"])?.let { baseCog = it }
        fromAnyToDouble(dict["margin"])?.let { margin = it }
        (dict["upc"] as? String)?.let { upc = it }
        (dict["upcList"] as? List<*>)?.let { upcList = ArrayList(it.filterIsInstance<String>()) }
        (dict["stockList"] as? List<*>)?.let { stockList = ArrayList(it.mapNotNull { m -> (m as? Map<String, Any>)?.let { CBStock().getObjectFromDictonary(it) } }) }
        (dict["inventoryID"] as? String)?.let { inventoryID = it }
        fromAnyToInt(dict["inventType"])?.let { inventType = it }
        fromAnyToDouble(dict["sizeRatio"])?.let { sizeRatio = it }
        fromAnyToDouble(dict["itemSize"])?.let { itemSize = it }
        fromAnyToDouble(dict["qtyInHand"])?.let { qtyInHand = it }
        fromAnyToDouble(dict["qtyOnOrder"])?.let { qtyOnOrder = it }
        fromAnyToInt(dict["trackInventory"])?.let { trackInventory = it }
        fromAnyToInt(dict["enableNegativeQty"])?.let { enableNegativeQty = it }
        fromAnyToInt(dict["enableItemCount"])?.let { enableItemCount = it }
        fromAnyToDouble(dict["itemCount"])?.let { itemCount = it }
        fromAnyToInt(dict["enableWeight"])?.let { enableWeight = it }
        fromAnyToInt(dict["caseTracking"])?.let { caseTracking = it }
        fromAnyToInt(dict["childOnly"])?.let { childOnly = it }
        fromAnyToInt(dict["isCategory"])?.let { isCategory = it }
        (dict["isSuperCat"] as? Boolean)?.let { isSuperCat = it }
        (dict["parentItemID"] as? String)?.let { parentItemID = it }
        (dict["catID"] as? String)?.let { catID = it }
        (dict["unitID"] as? String)?.let { unitID = it }
        (dict["image"] as? String)?.let { image = it }
        (dict["bgColor"] as? String)?.let { bgColor = it }
        (dict["fontColor"] as? String)?.let { fontColor = it }
        fromAnyToInt(dict["ecom"])?.let { ecom = it }
        fromAnyToInt(dict["markItem86"])?.let { markItem86 = it }
        fromAnyToDouble(dict["redeemPoints"])?.let { redeemPoints = it }
        (dict["addCartPrivilege"] as? String)?.let { addCartPrivilege = it }
        (dict["saPriceList"] as? List<*>)?.let { saPriceList = ArrayList(it.mapNotNull { m -> (m as? Map<String, Any>)?.let { CBItemSAPrice().getObjectFromDictonary(it) } }) }
        (dict["locationID"] as? String)?.let { locationID = it }
        (dict["commChannel"] as? String)?.let { commChannel = it }
        (dict["docType"] as? String)?.let { docType = it }
        fromAnyToInt(dict["status"])?.let { status = it }
        fromAnyToInt(dict["isPurged"])?.let { isPurged = it }
        fromAnyToDouble(dict["dateCreated"])?.let { dateCreated = it }
        (dict["createdBy"] as? String)?.let { createdBy = it }
        fromAnyToDouble(dict["dateModified"])?.let { dateModified = it }
        (dict["modifiedBy"] as? String)?.let { modifiedBy = it }
        fromAnyToInt(dict["itemType"])?.let { itemType = it }
        (dict["hideFor"] as? List<*>)?.let { hideFor = ArrayList(it.filterIsInstance<String>()) }
        fromAnyToInt(dict["isFavourite"])?.let { isFavourite = it }
        (dict["thumbImage"] as? String)?.let { thumbImage = it }
        fromAnyToInt(dict["sm_kitname"])?.let { sm_kitname = it }
        fromAnyToInt(dict["sm_receipt"])?.let { sm_receipt = it }
        fromAnyToInt(dict["sm_webname"])?.let { sm_webname = it }
        (dict["kitchenName"] as? String)?.let { kitchenName = it }
        (dict["printerList"] as? List<*>)?.let { printerList = ArrayList(it.filterIsInstance<String>()) }
        fromAnyToInt(dict["isOpenItem"])?.let { isOpenItem = it }
        (dict["sku"] as? String)?.let { sku = it }
        fromAnyToInt(dict["sortingOrder"])?.let { sortingOrder = it }
        // The favourite flag; older documents carry only isFavourite.
        fromAnyToInt(dict["enableFavorite"] ?: dict["isFavourite"])?.let { enableFavorite = it }
        (dict["modifierList"] as? List<*>)?.let { modifierList = ArrayList(it.filterIsInstance<String>()) }
        fromAnyToInt(dict["isEBTEligible"])?.let { isEBTEligible = it }
        fromAnyToInt(dict["enableWeightQty"])?.let { enableWeightQty = it }
        fromAnyToDouble(dict["tareWeight"])?.let { tareWeight = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBItem): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["itemID"] = model.itemID
        dict["name"] = model.name
        dict["itemName"] = model.itemName
        dict["nameOnReceipt"] = model.nameOnReceipt
        dict["webName"] = model.webName
        dict["desc"] = model.desc
        dict["price"] = model.price
        dict["msrp"] = model.msrp
        dict["cog"] = model.cog
        dict["avgCog"] = model.avgCog
        dict["baseCog"] = model.baseCog
        dict["margin"] = model.margin
        dict["upc"] = model.upc
        dict["upcList"] = model.upcList
        dict["stockList"] = model.stockList.map { CBStock().getHashMapFromObject(it) }
        dict["inventoryID"] = model.inventoryID
        dict["inventType"] = model.inventType
        dict["sizeRatio"] = model.sizeRatio
        dict["itemSize"] = model.itemSize
        dict["qtyInHand"] = model.qtyInHand
        dict["qtyOnOrder"] = model.qtyOnOrder
        dict["trackInventory"] = model.trackInventory
        dict["enableNegativeQty"] = model.enableNegativeQty
        dict["enableItemCount"] = model.enableItemCount
        dict["itemCount"] = model.itemCount
        dict["enableWeight"] = model.enableWeight
        dict["caseTracking"] = model.caseTracking
        dict["childOnly"] = model.childOnly
        dict["isCategory"] = model.isCategory
        dict["isSuperCat"] = model.isSuperCat
        dict["parentItemID"] = model.parentItemID
        dict["catID"] = model.catID
        dict["unitID"] = model.unitID
        dict["image"] = model.image
        dict["bgColor"] = model.bgColor
        dict["fontColor"] = model.fontColor
        dict["ecom"] = model.ecom
        dict["markItem86"] = model.markItem86
        dict["redeemPoints"] = model.redeemPoints
        dict["addCartPrivilege"] = model.addCartPrivilege
        dict["saPriceList"] = model.saPriceList?.map { CBItemSAPrice().getHashMapFromObject(it) }
        dict["locationID"] = model.locationID
        dict["commChannel"] = model.commChannel
        dict["docType"] = model.docType
        dict["status"] = model.status
        dict["isPurged"] = model.isPurged
        dict["dateCreated"] = model.dateCreated
        dict["createdBy"] = model.createdBy
        dict["dateModified"] = model.dateModified
        dict["modifiedBy"] = model.modifiedBy
        dict["itemType"] = model.itemType
        dict["hideFor"] = model.hideFor
        dict["isFavourite"] = model.isFavourite
        dict["thumbImage"] = model.thumbImage
        dict["sm_kitname"] = model.sm_kitname
        dict["sm_receipt"] = model.sm_receipt
        dict["sm_webname"] = model.sm_webname
        dict["kitchenName"] = model.kitchenName
        dict["printerList"] = model.printerList
        dict["isOpenItem"] = model.isOpenItem
        dict["sku"] = model.sku
        dict["sortingOrder"] = model.sortingOrder
        dict["enableFavorite"] = model.enableFavorite
        dict["modifierList"] = model.modifierList
        dict["isEBTEligible"] = model.isEBTEligible
        dict["enableWeightQty"] = model.enableWeightQty
        dict["tareWeight"] = model.tareWeight
        return dict
    }
}
