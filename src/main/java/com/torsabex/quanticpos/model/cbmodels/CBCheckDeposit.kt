package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble

/**
 * A customer deposit applied to a check.
 */
data class CBCheckDeposit(
    var depositID: String = "",
    var amount: Double? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBCheckDeposit {
        (dict["depositID"] as? String)?.let { depositID = it }
        fromAnyToDouble(dict["amount"])?.let { amount = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBCheckDeposit): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["depositID"] = model.depositID
        dict["amount"] = model.amount
        return dict
    }
}
