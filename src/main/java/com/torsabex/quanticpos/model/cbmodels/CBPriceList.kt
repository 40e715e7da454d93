package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * A price list document (docType "priceList").
 */
data class CBPriceList(
    var priceListID: String = "",
    var name: String = "",
    var status: Int = 1,
    var locationID: String = "",
    var docType: String = CBModelObjects.CB_DocType_PriceList,
    var isPurged: Int = 0
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBPriceList {
        (dict["priceListID"] as? String)?.let { priceListID = it }
        (dict["name"] as? String)?.let { name = it }
        fromAnyToInt(dict["status"])?.let { status = it }
        (dict["locationID"] as? String)?.let { locationID = it }
        (dict["docType"] as? String)?.let { docType = it }
        fromAnyToInt(dict["isPurged"])?.let { isPurged = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBPriceList): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["priceListID"] = model.priceListID
        dict["name"] = model.name
        dict["status"] = model.status
        dict["locationID"] = model.locationID
        dict["docType"] = model.docType
        dict["isPurged"] = model.isPurged
        return dict
    }
}
