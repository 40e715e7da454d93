package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble

/**
 * A tax exemption applied to an order.
 */
data class CBTaxExempt(
    var reasonID: String? = null,
    var reason: String? = null,
    var taxExemptType: String? = null,
    var roleID: String? = null,
    var managerID: String? = null,
    var exemptID: String = "",
    var applyType: String? = null,
    var empID: String? = null,
    var dateApplied: Double? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBTaxExempt {
        (dict["reasonID"] as? String)?.let { reasonID = it }
        (dict["reason"] as? String)?.let { reason = it }
        (dict["taxExemptType"] as? String)?.let { taxExemptType = it }
        (dict["roleID"] as? String)?.let { roleID = it }
        (dict["managerID"] as? String)?.let { managerID = it }
        (dict["exemptID"] as? String)?.let { exemptID = it }
        (dict["applyType"] as? String)?.let { applyType = it }
        (dict["empID"] as? String)?.let { empID = it }
        fromAnyToDouble(dict["dateApplied"])?.let { dateApplied = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBTaxExempt): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["reasonID"] = model.reasonID
        dict["reason"] = model.reason
        dict["taxExemptType"] = model.taxExemptType
        dict["roleID"] = model.roleID
        dict["managerID"] = model.managerID
        dict["exemptID"] = model.exemptID
        dict["applyType"] = model.applyType
        dict["empID"] = model.empID
        dict["dateApplied"] = model.dateApplied
        return dict
    }
}
