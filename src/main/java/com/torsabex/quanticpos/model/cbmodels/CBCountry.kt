package com.torsabex.quanticpos.model.cbmodels


/**
 * A country of the country list document.
 */
data class CBCountry(
    var countryCode: String = "",
    var localeCode: String? = null,
    var name: String? = null,
    var phoneFormat: String? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBCountry {
        (dict["countryCode"] as? String)?.let { countryCode = it }
        (dict["localeCode"] as? String)?.let { localeCode = it }
        (dict["name"] as? String)?.let { name = it }
        (dict["phoneFormat"] as? String)?.let { phoneFormat = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBCountry): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["countryCode"] = model.countryCode
        dict["localeCode"] = model.localeCode
        dict["name"] = model.name
        dict["phoneFormat"] = model.phoneFormat
        return dict
    }
}
