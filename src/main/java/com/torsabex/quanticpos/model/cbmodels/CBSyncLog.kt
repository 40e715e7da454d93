package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToInt

/**
 * The sync log settings of a location (docType "syncLog"): whether and how often the logs upload by themselves.
 */
data class CBSyncLog(
    var locationID: String = "",
    var autoUpload: Int? = 0,
    var uploadInterval: Int = 0
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBSyncLog {
        (dict["locationID"] as? String)?.let { locationID = it }
        fromAnyToInt(dict["autoUpload"])?.let { autoUpload = it }
        fromAnyToInt(dict["uploadInterval"])?.let { uploadInterval = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBSyncLog): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["locationID"] = model.locationID
        dict["autoUpload"] = model.autoUpload
        dict["uploadInterval"] = model.uploadInterval
        return dict
    }
}
