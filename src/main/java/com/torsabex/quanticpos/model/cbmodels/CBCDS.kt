package com.torsabex.quanticpos.model.cbmodels

/**
 * A customer display document (docType "cds") of the location.
 */
data class CBCDS(
    var cdsID: String = "",
    var locationID: String = "",
    var terminalID: String? = null,
    var waitScreenHTML: String? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBCDS {
        (dict["cdsID"] as? String)?.let { cdsID = it }
        (dict["locationID"] as? String)?.let { locationID = it }
        (dict["terminalID"] as? String)?.let { terminalID = it }
        (dict["waitScreenHTML"] as? String)?.let { waitScreenHTML = it }
        return this
    }
}
