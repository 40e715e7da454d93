/*
 * Holds one tax class record and converts it to and from a string-keyed map.
 * getObjectFromDictonary fills the receiver from a map and returns it, while getHashMapFromObject
 * builds a new map from the model it is given. Both methods use the same sixteen keys, each named
 * like its property. A new instance takes commChannel from MPLocationManager and docType from
 * CBModelObjects when constructed.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

data class CBTaxClass(
    var commChannel: String = MPLocationManager.commChannel,
    var isPurged: Int = 0,
    var docType: String = CBModelObjects.CB_DocType_Tax,
    var taxClassID: String = "",
    var taxClassName: String ="",
    var taxValue: Double? = 0.0,
    var locationID: String ="",
    var isDefault: Int = 0,
    var status: Int = 1,
    var createdBy: String ="",
    var dateCreated: Double? = 0.0,
    var dateModified: Double? = 0.0,
    var modifiedBy: String ="",
    var taxType: String? = null,
    var isSmartTax:Int? = null,
    var taxInclusive:Int? = null



) {

    /**
     * Changes this object in place and returns it. A missing key, or a value of the wrong type,
     * leaves the property as it was, so it keeps its default or earlier value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any>): CBTaxClass {

        // Only a non-null result from the conversion helper overwrites the field.
        dict["isPurged"].fromAnyToInt()?.let { this.isPurged = it }

        (dict["docType"] as? String)?.let { this.docType = it }
        (dict["taxClassID"] as? String)?.let { this.taxClassID = it }
        (dict["taxClassName"] as? String)?.let { this.taxClassName = it }

        dict["taxValue"].fromAnyToDouble()?.let { this.taxValue = it }
        (dict["locationID"] as? String)?.let { this.locationID = it }
        (dict["commChannel"] as? String)?.let { this.commChannel = it }

        dict["isDefault"].fromAnyToInt()?.let { this.isDefault = it }
        dict["status"].fromAnyToInt()?.let { this.status = it }
        (dict["createdBy"] as? String)?.let { this.createdBy = it }

        dict["dateCreated"].fromAnyToDouble()?.let { this.dateCreated = it }
        dict["dateModified"].fromAnyToDouble()?.let { this.dateModified = it }

        (dict["modifiedBy"] as? String)?.let { this.modifiedBy = it }
        (dict["taxType"] as? String)?.let { this.taxType = it }

        dict["isSmartTax"].fromAnyToInt()?.let { this.isSmartTax = it }

        dict["taxInclusive"].fromAnyToInt()?.let { this.taxInclusive = it }


        return this

    }


    /**
     * Reads from the model argument, not from this object. Null properties such as taxType are
     * still written as null values, so every key is present in the returned map.
     */
    fun getHashMapFromObject(model: CBTaxClass): HashMap<String, Any?> {

        var hashmap = HashMap<String, Any?>()

        hashmap["isPurged"] = model.isPurged

        hashmap["docType"] = model.docType
        hashmap["taxClassID"] = model.taxClassID
        hashmap["taxClassName"] = model.taxClassName

        hashmap["taxValue"] = model.taxValue
        hashmap["locationID"] = model.locationID
        hashmap["isDefault"] = model.isDefault
        hashmap["status"] = model.status

        hashmap["createdBy"] = model.createdBy
        hashmap["dateCreated"] = model.dateCreated
        hashmap["dateModified"] = model.dateModified
        hashmap["modifiedBy"] = model.modifiedBy

        hashmap["isSmartTax"] = model.isSmartTax

        hashmap["commChannel"] = model.commChannel

        hashmap["taxType"] = model.taxType

        hashmap["taxInclusive"] = model.taxInclusive


        return hashmap
    }


}
