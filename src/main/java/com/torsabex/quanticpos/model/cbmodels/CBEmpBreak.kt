package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble

/**
 * A break of a clock-in (breakIn to breakOut).
 */
data class CBEmpBreak(
    var type: String? = null,
    var breakIn: Double? = null,
    var breakOut: Double? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBEmpBreak {
        (dict["type"] as? String)?.let { type = it }
        fromAnyToDouble(dict["breakIn"])?.let { breakIn = it }
        fromAnyToDouble(dict["breakOut"])?.let { breakOut = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBEmpBreak): HashMap<String, Any> {
        val dict = HashMap<String, Any>()
        (model.type)?.let { dict["type"] = it }
        (model.breakIn)?.let { dict["breakIn"] = it }
        (model.breakOut)?.let { dict["breakOut"] = it }
        return dict
    }
}
