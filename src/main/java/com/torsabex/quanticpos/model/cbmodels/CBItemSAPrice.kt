package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble

/**
 * An item's price in one service area (the item's saPriceList).
 */
data class CBItemSAPrice(
    var serviceAreaID: String = "",
    var price: Double? = 0.0
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBItemSAPrice {
        (dict["serviceAreaID"] as? String)?.let { serviceAreaID = it }
        fromAnyToDouble(dict["price"])?.let { price = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBItemSAPrice): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["serviceAreaID"] = model.serviceAreaID
        dict["price"] = model.price
        return dict
    }
}
