/*
 * Holds one coupon voucher record and converts it between a string-keyed map and this object.
 * getObjectFromDictonary copies recognised keys into the receiver, and getHashMapFromObject writes
 * a model's fields back under the same keys. Both hand the included and excluded item blocks to
 * CBCouponVoucherExcludedItem's matching methods. Most properties carry @get:JvmName renames so
 * the explicit getter functions below can use the plain JVM names without a signature clash.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager

//---------------------------------------------------------
//Coupon Voucher CB Model Class

data class CBCouponVoucher(

    var locationID: String = "",
    @get:JvmName("commChannelValue") var commChannel : String = MPLocationManager.commChannel,
    var isPurged: Int = 0,
    @get:JvmName("couponIDValue") var couponID: String = "",
    @get:JvmName("nameValue") var name : String = "",
    @get:JvmName("couponCodeValue") var couponCode: String = "",
    @get:JvmName("issuedOnValue") var issuedOn: Double? = 0.0,
    @get:JvmName("expDateValue") var expDate: Double? = 0.0,
    @get:JvmName("qtyValue") var qty: Int = 0,
    var redeemQty: Int = 0,
    var docType: String = "",
    @get:JvmName("createdByValue") var createdBy : String = "",
    @get:JvmName("dateCreatedValue") var dateCreated : Double? = 0.0,
    @get:JvmName("dateModifiedValue") var dateModified : Double? = 0.0,
    @get:JvmName("modifiedByValue") var modifiedBy : String = "",
    @get:JvmName("couponDescription1Value") var couponDescription1 : String = "",
    @get:JvmName("couponDescription2Value") var couponDescription2 : String = "",
    @get:JvmName("statusValue") var status : Int = 0,
    var discountAmount: Double? = 0.0,
    var discountType: String = "",
    var excludedItems : CBCouponVoucherExcludedItem? = null,
    var includedItems : CBCouponVoucherExcludedItem? = null,
    @get:JvmName("couponListValue") @set:JvmName("assignCouponList") var couponList : ArrayList<String>? = null,
    @get:JvmName("isCurrentDayValue") var isCurrentDay : Int? = null
)
{
    // The coupon screens read these through getter calls.
    fun getCouponID(): String = couponID
    /**
     * Each getter here works only because its property's generated getter was renamed. Properties
     * without a rename, such as locationID, redeemQty and docType, have no hand-written getter.
     */
    fun getCouponCode(): String = couponCode
    fun getIssuedOn(): Double? = issuedOn
    fun getExpDate(): Double? = expDate
    fun getQty(): Int = qty
    /**
     * The property's setter is renamed to assignCouponList, which frees the setCouponList name for
     * the function on the next line.
     */
    fun getCouponList(): ArrayList<String>? = couponList
    fun setCouponList(list: ArrayList<String>?) { couponList = list }
    /**
     * A Kotlin property named isCurrentDay would get the JVM getter isCurrentDay(). Renaming it to
     * isCurrentDayValue lets this function take that name.
     */
    fun isCurrentDay(): Int? = isCurrentDay
    fun getCouponDescription2(): String = couponDescription2
    fun getCouponDescription1(): String = couponDescription1
    fun getStatus(): Int = status
    fun getModifiedBy(): String = modifiedBy
    fun getDateModified(): Double? = dateModified
    fun getDateCreated(): Double? = dateCreated
    fun getCreatedBy(): String = createdBy
    fun getCommChannel(): String = commChannel
    fun getName(): String = name



    /** The call form of the expiry date's setter. */
    @JvmName("setExpDateValue")
    fun setExpDate(value: Double?) { expDate = value }

    /**
     * Takes each value only when it is present, non-null and converts; otherwise the current value
     * stays. For example, {"couponID": 42} fails the String cast and leaves couponID as "".
     * couponList is taken only when the value is an ArrayList, so other List types are ignored.
     */
    fun getObjectFromDictonary(dict : Map<String, Any?>) : CBCouponVoucher {
        // ob is the receiver itself, not a copy. The caller gets back the same instance, now
        // mutated.
        var ob = this
        (dict["locationID"] as? String?)?.let { ob.locationID = it }
        (fromAnyToInt(dict["isPurged"]))?.let { ob.isPurged = it }
        (dict["couponID"] as? String?)?.let { ob.couponID = it }
        (dict["name"] as? String?)?.let { ob.name = it }
        (dict["couponCode"] as? String?)?.let { ob.couponCode = it }
        (fromAnyToDouble(dict["issuedOn"]))?.let { ob.issuedOn = it }
        (fromAnyToDouble(dict["expDate"]))?.let { ob.expDate = it }
        (fromAnyToInt(dict["qty"]))?.let { ob.qty = it }
        (fromAnyToInt(dict["redeemQty"]))?.let { ob.redeemQty = it }
        (dict["docType"] as? String?)?.let { ob.docType = it }
        (dict["createdBy"] as? String?)?.let { ob.createdBy = it }
        (dict["commChannel"] as? String?)?.let { ob.commChannel = it }
        (fromAnyToDouble(dict["dateCreated"]))?.let { ob.dateCreated = it }
        (fromAnyToDouble(dict["dateModified"]))?.let { ob.dateModified = it }
        (dict["modifiedBy"] as? String?)?.let { ob.modifiedBy = it }
        (dict["couponDescription1"] as? String?)?.let { ob.couponDescription1 = it }
        (dict["couponDescription2"] as? String?)?.let { ob.couponDescription2 = it }
        (fromAnyToInt(dict["status"]))?.let { ob.status = it }
        (fromAnyToDouble(dict["discountAmount"]))?.let { ob.discountAmount = it }
        (dict["discountType"] as? String?)?.let { ob.discountType = it }
        (dict["excludedItems"] as? Map<String, Any>)?.let { ob.excludedItems = CBCouponVoucherExcludedItem().getObjectFromDictonary(it) }
        (dict["includedItems"] as? Map<String, Any>)?.let { ob.includedItems = CBCouponVoucherExcludedItem().getObjectFromDictonary(it) }
        (dict["couponList"] as? ArrayList<String>)?.let { ob.couponList = it}
        (fromAnyToInt(dict["isCurrentDay"]))?.let { ob.isCurrentDay = it }

        // Returns the receiver, so a call can be chained on a fresh instance.
        return ob
    }

    /**
     * Reads only from model, never from this, so any instance can serialise another. Every key is
     * written even when its value is null.
     */
    fun getHashMapFromObject(model : CBCouponVoucher) : HashMap<String, Any?>
    {
        var map = HashMap<String,Any?>()
        map["locationID"] = model.locationID
        map["isPurged"] = model.isPurged
        map["couponID"] = model.couponID
        map["name"] = model.name
        map["couponCode"] = model.couponCode
        map["issuedOn"] = model.issuedOn
        map["expDate"] = model.expDate
        map["qty"] = model.qty
        map["redeemQty"] = model.redeemQty
        map["docType"] = model.docType
        map["createdBy"] = model.createdBy
        map["dateCreated"] = model.dateCreated
        map["dateModified"] = model.dateModified
        map["modifiedBy"] = model.modifiedBy
        map["couponDescription1"] = model.couponDescription1
        map["couponDescription2"] = model.couponDescription2
        map["status"] = model.status
        map["discountAmount"] = model.discountAmount
        map["discountType"] = model.discountType
        // Nested item blocks become their own maps. A null block is stored as an explicit null, so
        // the key is present rather than missing.
        if (model.excludedItems != null) { map["excludedItems"] = CBCouponVoucherExcludedItem().getHashMapFromObject(model.excludedItems!!)} else {map["excludedItems"] = null}
        if (model.includedItems != null) {map["includedItems"] = CBCouponVoucherExcludedItem().getHashMapFromObject(model.includedItems!!)} else {map["includedItems"] = null}
        // The map holds the same list reference, so later edits to either one show in the other.
        map["couponList"] = model.couponList
        map["isCurrentDay"] = model.isCurrentDay

        // Writing this key last has no effect on the result, since HashMap keeps no insertion
        // order.
        map["commChannel"] = model.commChannel
        // Keys match those read by getObjectFromDictonary, so feeding this map back in restores
        // these fields.
        return map
    }

}
