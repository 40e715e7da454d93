package com.torsabex.quanticpos.model.cbmodels


/**
 * An item that a coupon voucher excludes.
 */
data class CBCouponVoucherExcludedItem(
    var itemID: String = "",
    var name: String? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBCouponVoucherExcludedItem {
        (dict["itemID"] as? String)?.let { itemID = it }
        (dict["name"] as? String)?.let { name = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBCouponVoucherExcludedItem): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["itemID"] = model.itemID
        dict["name"] = model.name
        return dict
    }
}
