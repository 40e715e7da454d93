/*
 * Moves a customer's reward record between a dictionary and a data object. The reader updates the
 * receiver and returns it. The writer copies the given model's three fields into a new map under
 * the same keys.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble

data class CBCustomerReward(
    var rewardHistoryID: String? = null,
    var availablePoints: Double? = null,
    var expDate: Double? = null

) {
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBCustomerReward {

        (dict["rewardHistoryID"] as? String)?.let {
            rewardHistoryID = it
        }

        // Numeric fields go through fromAnyToDouble, and only a non-null result is stored.
        dict["availablePoints"].fromAnyToDouble()?.let {
            availablePoints = it
        }

        dict["expDate"].fromAnyToDouble()?.let {
            expDate = it
        }

        return this
    }

    fun getHashMapFromObject(model: CBCustomerReward): HashMap<String, Any?> {

        val map = HashMap<String, Any?>()
        map["rewardHistoryID"] = model.rewardHistoryID
        map["availablePoints"] = model.availablePoints
        map["expDate"] = model.expDate

        return map
    }
}
