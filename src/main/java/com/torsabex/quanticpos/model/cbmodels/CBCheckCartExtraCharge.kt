package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt

/**
 * An extra charge applied to a check or cart.
 */
data class CBCheckCartExtraCharge(
    var chargeID: String = "",
    var chargeKey: String? = null,
    var chargeName: String = "",
    var applyType: String? = null,
    var valueType: String? = null,
    var value: Double? = 0.0,
    var amount: Double? = 0.0,
    var withTax: Int? = 0,
    var taxPercent: Double? = null,
    var taxClassName: String? = null,
    var excludeSurcharge: Int? = 0,
    var reason: String? = null
) {
    // The name some screens read withTax by.
    var isWithTax: Int?
        @JvmName("isWithTaxValue") get() = withTax
        @JvmName("isWithTaxValueSet") set(value) { withTax = value }

    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBCheckCartExtraCharge {
        (dict["chargeID"] as? String)?.let { chargeID = it }
        (dict["chargeKey"] as? String)?.let { chargeKey = it }
        (dict["chargeName"] as? String)?.let { chargeName = it }
        (dict["applyType"] as? String)?.let { applyType = it }
        (dict["valueType"] as? String)?.let { valueType = it }
        fromAnyToDouble(dict["value"])?.let { value = it }
        fromAnyToDouble(dict["amount"])?.let { amount = it }
        fromAnyToInt(dict["withTax"])?.let { withTax = it }
        fromAnyToDouble(dict["taxPercent"])?.let { taxPercent = it }
        (dict["taxClassName"] as? String)?.let { taxClassName = it }
        fromAnyToInt(dict["excludeSurcharge"])?.let { excludeSurcharge = it }
        (dict["reason"] as? String)?.let { reason = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBCheckCartExtraCharge): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["chargeID"] = model.chargeID
        dict["chargeKey"] = model.chargeKey
        dict["chargeName"] = model.chargeName
        dict["applyType"] = model.applyType
        dict["valueType"] = model.valueType
        dict["value"] = model.value
        dict["amount"] = model.amount
        dict["withTax"] = model.withTax
        dict["taxPercent"] = model.taxPercent
        dict["taxClassName"] = model.taxClassName
        dict["excludeSurcharge"] = model.excludeSurcharge
        dict["reason"] = model.reason
        return dict
    }
}
