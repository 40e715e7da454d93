/*
 * Holds one tax class applied to a cart: ID, name, percent, amount, type and two integer flags.
 * getObjectFromDictonary overlays values from a map onto the current fields, and
 * getHashMapFromObject writes all seven fields back under the same keys.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import java.util.HashMap

data class CBCartTaxClass(
        var taxClassID: String = "",
        var taxPercent: Double? = 0.0,
        var taxClassName: String = "",
        var isSATax: Int? = null,
        var taxType: String? = null,
        var taxAmount: Double? = 0.0,
        var taxInclusive: Int? = null)
{
    fun getObjectFromDictonary(dict:Map<String, Any>) : CBCartTaxClass {
        dict["taxClassID"]?.let { if(it is String){this.taxClassID = it} }
        dict["taxType"]?.let { if(it is String){this.taxType = it} }
        // Numbers go through fromAnyToDouble and fromAnyToInt; a null result keeps the existing
        // value, so percent and amount stay 0.0 when absent.
        fromAnyToDouble(dict["taxPercent"])?.let { this.taxPercent = it }
        dict["taxClassName"]?.let { if(it is String){this.taxClassName = it} }
        fromAnyToInt(dict["isSATax"])?.let { this.isSATax = it }
        fromAnyToInt(dict["taxInclusive"])?.let { this.taxInclusive = it }
        fromAnyToDouble(dict["taxAmount"])?.let { this.taxAmount = it }
        return this
    }
    /**
     * Null fields are still written as entries with null values.
     */
    fun getHashMapFromObject(model: CBCartTaxClass) : HashMap<String, Any?> {
        return hashMapOf("taxClassID" to model.taxClassID,
                "taxPercent" to model.taxPercent,
                "taxClassName" to model.taxClassName,
                "isSATax" to model.isSATax,
                "taxAmount" to model.taxAmount,
                "taxType" to model.taxType,
                "taxInclusive" to model.taxInclusive
        )
    }
}
