package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble

/**
 * A reward-points discount applied to a transaction.
 */
data class CBTransactionReward(
    var rewardNumber: String? = null,
    var name: String? = null,
    var redeemPoints: Double? = null,
    var discountAmount: Double? = null,
    var applyType: String? = null,
    var dateApplied: Double? = null,
    var empoyeeID: String? = null,
    var roleID: String? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBTransactionReward {
        (dict["rewardNumber"] as? String)?.let { rewardNumber = it }
        (dict["name"] as? String)?.let { name = it }
        fromAnyToDouble(dict["redeemPoints"])?.let { redeemPoints = it }
        fromAnyToDouble(dict["discountAmount"])?.let { discountAmount = it }
        (dict["applyType"] as? String)?.let { applyType = it }
        fromAnyToDouble(dict["dateApplied"])?.let { dateApplied = it }
        (dict["empoyeeID"] as? String)?.let { empoyeeID = it }
        (dict["roleID"] as? String)?.let { roleID = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBTransactionReward): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["rewardNumber"] = model.rewardNumber
        dict["name"] = model.name
        dict["redeemPoints"] = model.redeemPoints
        dict["discountAmount"] = model.discountAmount
        dict["applyType"] = model.applyType
        dict["dateApplied"] = model.dateApplied
        dict["empoyeeID"] = model.empoyeeID
        dict["roleID"] = model.roleID
        return dict
    }
}
