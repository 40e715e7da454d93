/*
 * Holds one currency row and converts it to and from a string-keyed map. getObjectFromDictonary
 * overwrites only the fields whose map values convert, and getHashMapFromObject writes all five
 * keys back, nulls included.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt

data class CBCurrency(var currencyID:String = "",
                      var amount:Double? = 0.0,
                      var label:String = "",
                      var count:Int? = null,
                      var total:Double? = null) {

    /**
     * A missing or unconvertible key leaves its field as it was, so a fresh instance keeps amount
     * 0.0 and count null.
     */
    fun getObjectFromDictonary (dict:Map<String, Any?>) : CBCurrency{
        (dict["currencyID"] as? String)?.let{
            currencyID = it
        }
        (fromAnyToDouble(dict["amount"]))?.let{
            amount = it
        }
        (dict["label"] as? String)?.let{
            label = it
        }
        (fromAnyToInt(dict["count"]))?.let {
            count = it
        }
        (fromAnyToDouble(dict["total"]))?.let {
            total = it
        }

        return this
    }

    /**
     * Reads the passed model, not this instance, so the receiver's own fields play no part.
     */
    fun getHashMapFromObject (model:CBCurrency) : HashMap<String, Any?>{

        val data = hashMapOf<String, Any?>()
        data["currencyID"] = model.currencyID
        data["amount"] = model.amount
        data["label"] = model.label
        data["count"] = model.count
        data["total"] = model.total

        return data
    }

}
