package com.torsabex.quanticpos.model.cbmodels

data class CBSSOLocation (
    var bucket: String? = null,
    var locationID: String? = null
){
    // Overwrites this instance's fields with the values present in the dictionary and returns this instance.
    fun getObjectFromDictionary(dict: Map<String, Any>): CBSSOLocation {
        (dict["bucket"] as? String)?.let { bucket = it }
        (dict["locationID"] as? String)?.let { locationID = it }
        return this
    }

    /**
     * Reads from the model argument, not this instance. Both keys are always written, nulls
     * included, under the names getObjectFromDictionary reads.
     */
    fun getHashMapFromObject(model: CBSSOLocation): HashMap<String, Any?> {
        val mutableSsoLocation = HashMap<String, Any?>()
        mutableSsoLocation["bucket"] = model.bucket
        mutableSsoLocation["locationID"] = model.locationID
        return mutableSsoLocation
    }
}
