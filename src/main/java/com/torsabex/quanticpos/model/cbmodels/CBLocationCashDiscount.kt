/*
 * Reads a cash discount label and percentage from a string-keyed map into this instance, and
 * writes them back under the same keys.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble

data class CBLocationCashDiscount(
    var label: String = "",
    var percent: Double? = 0.0) {

    fun getObjectFromDictonary(dict : Map<String, Any?>) : CBLocationCashDiscount {
        // A missing or non-String label keeps the current value, here "" by default.
        dict["label"].let { label = it as? String ?: label }
        // percent changes only when fromAnyToDouble returns non-null.
        dict["percent"].fromAnyToDouble()?.let { percent = it }
        return this
    }

    fun getHashMapFromObject(model : CBLocationCashDiscount) : HashMap<String, Any?> {
        val dict = hashMapOf<String, Any?>(
            "label" to model.label ,
            "percent" to model.percent )
        return dict
    }

}
