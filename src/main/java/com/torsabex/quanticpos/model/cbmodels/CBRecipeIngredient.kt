/*
 * Holds one recipe ingredient and converts it to and from a string-keyed map.
 * getObjectFromDictonary fills the receiver in place and returns it, while getHashMapFromObject
 * builds a new map from whichever instance is passed, using the same five keys.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble

data class CBRecipeIngredient(var itemID: String? = null,
                              var unitPrice: Double? = null,
                              var size: Double? = null,
                              var qty: Double? = null,
                              var unitID: String? = null) {
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBRecipeIngredient {
        (dict["itemID"] as? String)?.let {
            this.itemID = it
        }
        (dict["unitID"] as? String)?.let {
            this.unitID = it
        }
        // Unlike the two ID fields, a missing or null key here resets the value to null instead of
        // keeping the previous one. Non-null values are converted by fromAnyToDouble.
        this.unitPrice = dict["unitPrice"]?.let { fromAnyToDouble(it) }
        this.size = dict["size"]?.let { fromAnyToDouble(it) }
        this.qty = dict["qty"]?.let { fromAnyToDouble(it) }

        return this
    }


    fun getHashMapFromObject(model: CBRecipeIngredient): HashMap<String, Any?> {
        val map: HashMap<String, Any?> = HashMap()
        map["itemID"] = model.itemID
        map["unitPrice"] = model.unitPrice
        map["size"] = model.size
        map["qty"] = model.qty
        map["unitID"] = model.unitID
        return map
    }
}
