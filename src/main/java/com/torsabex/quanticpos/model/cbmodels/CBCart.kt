package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * A cart document (docType "cart"): one item line of an order's check.
 */
data class CBCart(
    var cartID: String = "",
    var orderID: String = "",
    var checkID: String = "",
    var itemID: String = "",
    var catID: String? = null,
    @get:JvmName("getNameField") var name: String? = null,
    var itemType: Int? = null,
    var quantity: Double? = 1.0,
    var itemPrice: Double? = 0.0,
    var modifierPrice: Double? = 0.0,
    var subTotal: Double? = 0.0,
    var tax: Double? = 0.0,
    var totalDiscount: Double? = 0.0,
    var taxInclusive: Int? = 0,
    var discountAllowed: Int? = 1,
    var excludeLoyalty: Int? = null,
    var eventDiscount: String? = null,
    var modEventDiscount: String? = null,
    var itemNote: String? = null,
    var modifierList: ArrayList<CBCartModAssociation>? = null,
    var discountList: ArrayList<CBCartDiscountAssociation>? = null,
    var isClosed: Int? = 0,
    var closeType: String? = null,
    var isConfirmed: Int? = 0,
    var locationID: String = "",
    var commChannel: String = MPLocationManager.commChannel,
    var docType: String = CBModelObjects.CB_DocType_Cart,
    var status: Int = 1,
    var isPurged: Int = 0,
    var createdBy: String? = null,
    var dateCreated: Double? = 0.0,
    var dateModified: Double? = 0.0,
    var originalOrderID: String? = null,
    @get:JvmName("getCogField") var cog: Double? = null,
    var itemWeight: Double? = null,
    var taxExemptAllowed: Int? = null,
    var sentToKitchen: Int? = 0,
    var isSent: Int? = 0,
    var sentToHold: Int? = null,
    var holdTime: Double? = null,
    var triggerDate: Double? = null,
    var courseID: String? = null,
    var courseName: String? = null,
    var totalExtraCharge: Double? = null,
    var saleEmpName: String? = null,
    var saleReceivingEmp: String? = null,
    var giftCardNumber: String? = null,
    var giftCardPhone: String? = null,
    var giftCardEmail: String? = null,
    var comp: Int? = null,
    var gratuityAmount: Double? = null,
    var giftCardID: String? = null,
    var serialNumList: ArrayList<String>? = null
) {
    fun getName(): String? = name

    fun getCog(): Double? = cog

    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBCart {
        (dict["cartID"] as? String)?.let { cartID = it }
        (dict["orderID"] as? String)?.let { orderID = it }
        (dict["checkID"] as? String)?.let { checkID = it }
        (dict["itemID"] as? String)?.let { itemID = it }
        (dict["catID"] as? String)?.let { catID = it }
        (dict["name"] as? String)?.let { name = it }
        fromAnyToInt(dict["itemType"])?.let { itemType = it }
        fromAnyToDouble(dict["quantity"])?.let { quantity = it }
        fromAnyToDouble(dict["itemPrice"])?.let { itemPrice = it }
        fromAnyToDouble(dict["modifierPrice"])?.let { modifierPrice = it }
        fromAnyToDouble(dict["subTotal"])?.let { subTotal = it }
        fromAnyToDouble(dict["tax"])?.let { tax = it }
        fromAnyToDouble(dict["totalDiscount"])?.let { totalDiscount = it }
        fromAnyToInt(dict["taxInclusive"])?.let { taxInclusive = it }
        fromAnyToInt(dict["discountAllowed"])?.let { discountAllowed = it }
        fromAnyToInt(dict["excludeLoyalty"])?.let { excludeLoyalty = it }
        (dict["eventDiscount"] as? String)?.let { eventDiscount = it }
        (dict["modEventDiscount"] as? String)?.let { modEventDiscount = it }
        (dict["itemNote"] as? String)?.let { itemNote = it }
        (dict["modifierList"] as? List<*>)?.let { modifierList = ArrayList(it.mapNotNull { m -> (m as? Map<String, Any>)?.let { CBCartModAssociation().getObjectFromDictonary(it) } }) }
        (dict["discountList"] as? List<*>)?.let { discountList = ArrayList(it.mapNotNull { m -> (m as? Map<String, Any>)?.let { CBCartDiscountAssociation().getObjectFromDictonary(it) } }) }
        fromAnyToInt(dict["isClosed"])?.let { isClosed = it }
        (dict["closeType"] as? String)?.let { closeType = it }
        fromAnyToInt(dict["isConfirmed"])?.let { isConfirmed = it }
        (dict["locationID"] as? String)?.let { locationID = it }
        (dict["commChannel"] as? String)?.let { commChannel = it }
        (dict["docType"] as? String)?.let { docType = it }
        fromAnyToInt(dict["status"])?.let { status = it }
        fromAnyToInt(dict["isPurged"])?.let { isPurged = it }
        (dict["createdBy"] as? String)?.let { createdBy = it }
        fromAnyToDouble(dict["dateCreated"])?.let { dateCreated = it }
        fromAnyToDouble(dict["dateModified"])?.let { dateModified = it }
        (dict["originalOrderID"] as? String)?.let { originalOrderID = it }
        fromAnyToDouble(dict["cog"])?.let { cog = it }
        fromAnyToDouble(dict["itemWeight"])?.let { itemWeight = it }
        fromAnyToInt(dict["taxExemptAllowed"])?.let { taxExemptAllowed = it }
        fromAnyToInt(dict["sentToKitchen"])?.let { sentToKitchen = it }
        fromAnyToInt(dict["isSent"])?.let { isSent = it }
        fromAnyToInt(dict["sentToHold"])?.let { sentToHold = it }
        fromAnyToDouble(dict["holdTime"])?.let { holdTime = it }
        fromAnyToDouble(dict["triggerDate"])?.let { triggerDate = it }
        (dict["courseID"] as? String)?.let { courseID = it }
        (dict["courseName"] as? String)?.let { courseName = it }
        fromAnyToDouble(dict["totalExtraCharge"])?.let { totalExtraCharge = it }
        (dict["saleEmpName"] as? String)?.let { saleEmpName = it }
        (dict["saleReceivingEmp"] as? String)?.let { saleReceivingEmp = it }
        (dict["giftCardNumber"] as? String)?.let { giftCardNumber = it }
        (dict["giftCardPhone"] as? String)?.let { giftCardPhone = it }
        (dict["giftCardEmail"] as? String)?.let { giftCardEmail = it }
        fromAnyToInt(dict["comp"])?.let { comp = it }
        fromAnyToDouble(dict["gratuityAmount"])?.let { gratuityAmount = it }
        (dict["giftCardID"] as? String)?.let { giftCardID = it }
        (dict["serialNumList"] as? List<*>)?.let { serialNumList = ArrayList(it.mapNotNull { v -> v as? String }) }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBCart): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["cartID"] = model.cartID
        dict["orderID"] = model.orderID
        dict["checkID"] = model.checkID
        dict["itemID"] = model.itemID
        dict["catID"] = model.catID
        dict["name"] = model.name
        dict["itemType"] = model.itemType
        dict["quantity"] = model.quantity
        dict["itemPrice"] = model.itemPrice
        dict["modifierPrice"] = model.modifierPrice
        dict["subTotal"] = model.subTotal
        dict["tax"] = model.tax
        dict["totalDiscount"] = model.totalDiscount
        dict["taxInclusive"] = model.taxInclusive
        dict["discountAllowed"] = model.discountAllowed
        dict["excludeLoyalty"] = model.excludeLoyalty
        dict["eventDiscount"] = model.eventDiscount
        dict["modEventDiscount"] = model.modEventDiscount
        dict["itemNote"] = model.itemNote
        dict["modifierList"] = model.modifierList?.map { CBCartModAssociation().getHashMapFromObject(it) }
        dict["discountList"] = model.discountList?.map { CBCartDiscountAssociation().getHashMapFromObject(it) }
        dict["isClosed"] = model.isClosed
        dict["closeType"] = model.closeType
        dict["isConfirmed"] = model.isConfirmed
        dict["locationID"] = model.locationID
        dict["commChannel"] = model.commChannel
        dict["docType"] = model.docType
        dict["status"] = model.status
        dict["isPurged"] = model.isPurged
        dict["createdBy"] = model.createdBy
        dict["dateCreated"] = model.dateCreated
        dict["dateModified"] = model.dateModified
        dict["originalOrderID"] = model.originalOrderID
        dict["cog"] = model.cog
        dict["itemWeight"] = model.itemWeight
        dict["taxExemptAllowed"] = model.taxExemptAllowed
        dict["sentToKitchen"] = model.sentToKitchen
        dict["isSent"] = model.isSent
        dict["sentToHold"] = model.sentToHold
        dict["holdTime"] = model.holdTime
        dict["triggerDate"] = model.triggerDate
        dict["courseID"] = model.courseID
        dict["courseName"] = model.courseName
        dict["totalExtraCharge"] = model.totalExtraCharge
        dict["saleEmpName"] = model.saleEmpName
        dict["saleReceivingEmp"] = model.saleReceivingEmp
        dict["giftCardNumber"] = model.giftCardNumber
        dict["giftCardPhone"] = model.giftCardPhone
        dict["giftCardEmail"] = model.giftCardEmail
        dict["comp"] = model.comp
        dict["gratuityAmount"] = model.gratuityAmount
        dict["giftCardID"] = model.giftCardID
        dict["serialNumList"] = model.serialNumList
        return dict
    }

    // The item's receipt and kitchen names, by which receipts' ItemNameComparator sorts the cart.
    var receiptName: String? = null
    var kitchenName: String? = null
}
