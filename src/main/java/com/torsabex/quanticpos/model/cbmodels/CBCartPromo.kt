package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble

/**
 * A promotion applied to a cart.
 */
data class CBCartPromo(
    var promoID: String? = null,
    var name: String? = null,
    var amount: Double? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBCartPromo {
        (dict["promoID"] as? String)?.let { promoID = it }
        (dict["name"] as? String)?.let { name = it }
        fromAnyToDouble(dict["amount"])?.let { amount = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBCartPromo): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["promoID"] = model.promoID
        dict["name"] = model.name
        dict["amount"] = model.amount
        return dict
    }
}
