/*
 * Holds credit surcharge settings and converts them to and from a map with string keys.
 * getObjectFromDictonary fills this instance in place and returns it, while getHashMapFromObject
 * writes the eight fields of a given model into a new map.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt

data class CBCreditSurcharge(

    var valueType: String ="PCT",
    var value: Double?= 0.0,
    var tipSurchargeValue :Double? =null,
    var displayName: String?=null,
    var tipRequest: Int?=null,
    var displayOnWindow: Int?=null,
    var disclaimer: String?=null,
    var status: Int?=null
) {


    /**
     * Each field is set only when its entry converts to the field's type, and otherwise keeps its
     * current value. For example, a map without valueType leaves it at PCT on a default instance.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>):CBCreditSurcharge{
        (dict["valueType"] as? String)?.let { this.valueType = dict["valueType"] as String }

        // Each numeric key is converted twice: once to test for null and once for the value that
        // gets stored.
        fromAnyToDouble(dict["value"])?.let {this.value = fromAnyToDouble(dict["value"])}
        fromAnyToDouble(dict["tipSurchargeValue"])?.let {this.tipSurchargeValue = fromAnyToDouble(dict["tipSurchargeValue"])}

        (dict["displayName"] as? String)?.let {this.displayName = dict["displayName"] as? String}

        fromAnyToInt(dict["tipRequest"])?.let {this.tipRequest = fromAnyToInt(dict["tipRequest"])}

        fromAnyToInt(dict["displayOnWindow"])?.let {this.displayOnWindow = fromAnyToInt(dict["displayOnWindow"])}

        (dict["disclaimer"] as? String)?.let {this.disclaimer = dict["disclaimer"] as? String }

        fromAnyToInt(dict["status"])?.let {this.status = fromAnyToInt(dict["status"])}


        return this
    }
    /**
     * Builds from the model argument and includes null fields, so all eight keys are always
     * present.
     */
    fun getHashMapFromObject(model: CBCreditSurcharge): HashMap<String, Any?> {
        val hashmap=HashMap<String, Any?>()

        hashmap["valueType"] = model.valueType
        hashmap["value"] = model.value
        hashmap["tipSurchargeValue"] = model.tipSurchargeValue
        hashmap["displayName"] = model.displayName
        hashmap["tipRequest"] = model.tipRequest
        hashmap["displayOnWindow"] = model.displayOnWindow
        hashmap["disclaimer"] = model.disclaimer
        hashmap["status"] = model.status

        return hashmap
    }
}
