/*
 * Turns a scanned member payload into the current customer, records the member id on the open
 * order, then triggers a full recalculation. Nothing happens unless the nested "value" object
 * carries a non-empty comoMemberId string. The id is stored in the order's extra data under the
 * module key, in a map keyed by check id.
 */
package com.torsabex.quanticpos.dialogs.customer.skandata

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPModuleKey
import com.torsabex.quanticpos.helpers.MPOrderHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomer

import org.json.JSONObject

class CustomerFromScanUpdater(private val jsonObject: JSONObject) {

    fun run() {
        // get throws if "value" is absent, and the cast throws if it is not a JSONObject.
        val dict = jsonObject.get("value") as JSONObject
        val comoID = dict.get("comoMemberId") as? String
        if (!comoID.isNullOrEmpty()) {

            // The names are read without a has check, so a missing key throws, while email and
            // phone fall back to null.
            val firstName = dict.get("firstName") as? String
            val lastName = dict.get("lastName") as? String
            val email = if (dict.has("email")) {
                dict.get("email") as? String
            } else null
            val phone = if (dict.has("phoneNumber")) {
                dict.get("phoneNumber") as? String
            } else null

            val customerObj = CBCustomer().getObjectFromDictonary(emptyMap())
            customerObj.customerID = comoID
            // Absent fields become empty strings, never null.
            customerObj.firstName = firstName ?: ""
            customerObj.lastName = lastName ?: ""
            customerObj.email1 = email ?: ""
            customerObj.mobilePhone = phone ?: ""

            MPOrderHelper.currentCustomer = customerObj

            val order = MPAddOrderManager.currentOrder
            val check = MPAddOrderManager.currentCheck

            // Without both an order and a check, the customer is still set and totals still
            // refresh, but no id is stored.
            if (order != null && check != null) {
                if (order.extraData == null) {
                    order.extraData = hashMapOf()
                }

                val comoKey = MPModuleKey.COMO_MODULE.rawValue

                // Como entries are stored per check under the module key
                @Suppress("UNCHECKED_CAST")
                val extraData = order.extraData?.get(comoKey) as? MutableMap<Any?, Any?>

                if (extraData != null) {

                    // Replaces any earlier entry for this check, so a rescan overwrites the id.
                    extraData[check.checkID] = mapOf("comoID" to comoID)
                    order.extraData?.put(
                        comoKey,
                        MPCommonFunctions.convertFlatToHashableDict(extraData))
                } else {
                    val newExtraData = HashMap<Any?, Any?>()
                    newExtraData[check.checkID] = mapOf("comoID" to comoID)
                    order.extraData?.put(comoKey, newExtraData)
                }
            }

            MPAddOrderManager.refreshAllCalculation()
        }
    }
}
