package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble

/**
 * A course of an order (starter, main ...).
 */
data class CBCourse(
    var courseID: String = "",
    var courseName: String? = null,
    var firstCreated: Double? = null,
    var lastCreated: Double? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBCourse {
        (dict["courseID"] as? String)?.let { courseID = it }
        (dict["courseName"] as? String)?.let { courseName = it }
        fromAnyToDouble(dict["firstCreated"])?.let { firstCreated = it }
        fromAnyToDouble(dict["lastCreated"])?.let { lastCreated = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBCourse): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["courseID"] = model.courseID
        dict["courseName"] = model.courseName
        dict["firstCreated"] = model.firstCreated
        dict["lastCreated"] = model.lastCreated
        return dict
    }
}
