package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble

/**
 * An item associated with a cart line.
 */
data class CBCartAssociatedItem(
    var itemID: String = "",
    var name: String? = null,
    var quantity: Double? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBCartAssociatedItem {
        (dict["itemID"] as? String)?.let { itemID = it }
        (dict["name"] as? String)?.let { name = it }
        fromAnyToDouble(dict["quantity"])?.let { quantity = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBCartAssociatedItem): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["itemID"] = model.itemID
        dict["name"] = model.name
        dict["quantity"] = model.quantity
        return dict
    }
}
