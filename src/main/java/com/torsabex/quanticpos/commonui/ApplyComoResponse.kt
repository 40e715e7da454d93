/*
 * Applies a Como response to the current order. The "discounts" map replaces the order's Como
 * discounts with item-level discounts and recalculates totals. The "deals" map is stored under the
 * Como module key in the order's extraData, and that extraData is saved to the order document. The
 * generic popup is hidden in every case.
 */
package com.torsabex.quanticpos.commonui

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPModuleKey
import com.torsabex.quanticpos.managers.MPAddOrderManager

internal fun CustomerPresentation.applyComoResponse(response: Map<String, Any?>?) {
    if (response != null) {
        val discounts = response["discounts"] as? Map<*, *>
        if (discounts != null) {
            // Existing Como discounts are cleared first, even when the map is empty, so repeated
            // responses don't stack.
            MPAddOrderManager.removeComoDiscountsInOrder()
            for ((key, value) in discounts.entries) {
                // Entries whose key isn't a String or whose value isn't a List are skipped.
                val reason = key as? String ?: continue
                val details = value as? List<*> ?: continue
                // A missing check ID falls back to an empty string.
                val checkID = MPAddOrderManager.currentCheckID ?: ""
                MPAddOrderManager.addMultipleItemLevelDiscountToCart(details, reason, checkID)
            }
            // Totals are recalculated once, after every discount has been added.
            MPAddOrderManager.refreshAllCalculation()
        }

        val deals = response["deals"] as? Map<*, *>
        if (deals != null) {
            val order = MPAddOrderManager.currentOrder
            if (order != null) {
                // Creating extraData here lets the puts below take effect.
                if (order.extraData == null) order.extraData = HashMap()
                val moduleKey = MPModuleKey.COMO_MODULE.rawValue

                @Suppress("UNCHECKED_CAST")
                var comoMap = order.extraData?.get(moduleKey) as? MutableMap<String, Any?>
                if (comoMap != null) {
                    comoMap["deals"] = MPCommonFunctions.convertFlatToHashableDict(deals)
                    order.extraData?.put(moduleKey, comoMap)
                } else {
                    comoMap = HashMap()
                    comoMap["deals"] = MPCommonFunctions.convertFlatToHashableDict(deals)
                    order.extraData?.put(moduleKey, comoMap)
                }

                // Only the extraData key is passed to the document update.
                val tempDict = HashMap<String, Any?>()
                tempDict["extraData"] = order.extraData
                CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(
                    order.orderID, tempDict
                )
            }
        }
    }
    // This runs even when the response is null or has neither key.
    this.hideGenericTcpPopup()
}
