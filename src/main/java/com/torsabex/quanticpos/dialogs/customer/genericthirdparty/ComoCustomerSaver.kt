/*
 * Turns a Como member in a JSON event's "value" object into the current customer. When an order
 * and a check are both open, it also records that member ID for the check in the order's extra
 * data, under the view's tpcType key. It then asks the order manager to recalculate.
 */
package com.torsabex.quanticpos.dialogs.customer.genericthirdparty

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import org.json.JSONObject

class ComoCustomerSaver(private val jsonObject: JSONObject,private val view: MPGenricTpcView,) {

    fun run() {
        // Throws if "value" is absent or is not a JSON object.
        val value = jsonObject.get("value") as JSONObject
        val comoMemberId = value.opt("comoMemberId") as? String
        // With no member ID nothing changes: not the customer, the order or the totals.
        if (comoMemberId.isNullOrEmpty()) {
            return
        }
        // A field that is missing or not a string becomes null here and an empty string below.
        val firstName = if (value.has("firstName")) value.get("firstName") as? String else null
        val lastName = if (value.has("lastName")) value.get("lastName") as? String else null
        val email = if (value.has("email")) value.get("email") as? String else null
        val phoneNumber = if (value.has("phoneNumber")) value.get("phoneNumber") as? String else null

        val customer = CBCustomer().getObjectFromDictonary(emptyMap())
        customer.customerID = comoMemberId
        customer.firstName = firstName ?: ""
        customer.lastName = lastName ?: ""
        customer.email1 = email ?: ""
        customer.mobilePhone = phoneNumber ?: ""
        MPOrderHelper.currentCustomer = customer

        val currentOrder = MPAddOrderManager.currentOrder
        val currentCheck = MPAddOrderManager.currentCheck
        if (currentOrder != null && currentCheck != null) {
            if (currentOrder.extraData == null) {
                currentOrder.extraData = HashMap()
            }
            val tpcType = view.tpcType

            // Per-check member IDs stored under the third-party type key
            @Suppress("UNCHECKED_CAST")
            val extraData = ((currentOrder.extraData?.get(tpcType) as? Map<Any?, Any?>) ?: emptyMap()).toMutableMap()

            val data = mapOf<String?, Any?>("comoID" to comoMemberId)

            extraData.put(currentCheck.checkID, data)

            currentOrder.extraData?.put(
                tpcType, MPCommonFunctions.convertFlatToHashableDict(extraData)
            )
        }
        // Runs whether or not the ID was stored on the order.
        MPAddOrderManager.refreshAllCalculation()
    }
}
