package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToInt

/**
 * The sync configuration document (docType "syncConfiguration").
 */
data class CBSyncConfiguration(
    var dataRetention: Int? = null,
    var purgeInterval: Int? = null,
    var onlineDuration: Int? = null,
    var dataBatchSize: Int? = null,
    var posOneShotSize: Int? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBSyncConfiguration {
        fromAnyToInt(dict["dataRetention"])?.let { dataRetention = it }
        fromAnyToInt(dict["purgeInterval"])?.let { purgeInterval = it }
        fromAnyToInt(dict["onlineDuration"])?.let { onlineDuration = it }
        fromAnyToInt(dict["dataBatchSize"])?.let { dataBatchSize = it }
        fromAnyToInt(dict["posOneShotSize"])?.let { posOneShotSize = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBSyncConfiguration): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["dataRetention"] = model.dataRetention
        dict["purgeInterval"] = model.purgeInterval
        dict["onlineDuration"] = model.onlineDuration
        dict["dataBatchSize"] = model.dataBatchSize
        dict["posOneShotSize"] = model.posOneShotSize
        return dict
    }
}
