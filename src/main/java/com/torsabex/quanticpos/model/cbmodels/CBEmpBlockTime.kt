package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble

/**
 * A blocked time range of an employee's schedule.
 */
data class CBEmpBlockTime(
    var startTime: Double? = null,
    var endTime: Double? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBEmpBlockTime {
        fromAnyToDouble(dict["startTime"])?.let { startTime = it }
        fromAnyToDouble(dict["endTime"])?.let { endTime = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBEmpBlockTime): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["startTime"] = model.startTime
        dict["endTime"] = model.endTime
        return dict
    }
}
