/*
 * Pushes an order with its carts and checks to every webhook entry that has a non-empty "key". On
 * each successful push, the order document's extraData is updated under that key. Closed checks
 * that already have an entry there get a flag, and a key with no value gets an empty map. Each
 * change is saved by writing the whole extraData field back through CouchbaseDBHelper.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.MPOrderWebhook
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBOrder

/**
 * This will push the order with its checks to each web-hook and update the status under order dict
 * against each check. It sets 1 for a closed check once the push succeeded.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun pushOrderWebhooks(aryWebHookTP: List<Map<String, Any>>?,
                                       order: CBOrder, cartList: ArrayList<CBCart>,
                                       checkList: ArrayList<CBCheck>,
                                       orderDict: Map<String, Any>, orderID: String) {
    // A null webhook list pushes nothing.
    aryWebHookTP?.let {
        for (eachWebhook in it) {
            val key = eachWebhook["key"] as? String
            // The key names the extraData slot the result is stored under, so entries without one
            // are skipped.
            if (key.isNullOrEmpty()) continue
            MPOrderWebhook.pushOrderUsingWebhook(
                order, cartList, checkList, eachWebhook) { _, error: MPError? ->
                if (error == null) {
                    for (eachCheck in checkList) {
                        val checkOrderDict = (orderDict["extraData"] as? Map<String, Any>)?.get(key)
                        // An existing map under the key means the slot is already there, so only
                        // closed checks are touched and the empty-slot branch below is skipped.
                        if (checkOrderDict is Map<*, *>) {
                            if (eachCheck.isClosed == 1) {
                                // These casts need extraData to be a HashMap and its value for the
                                // key a MutableMap; otherwise nothing is written.
                                val updateCheckExtraData = orderDict["extraData"] as? HashMap<String, Any>
                                val updateData = updateCheckExtraData?.get(key) as? MutableMap<String, Any>

                                var dictForCheck: MutableMap<String, Any>? = null
                                if (updateData != null) {
                                    // Only a check that already has an entry under its checkID is
                                    // flagged, and the flag is added to a copy: {"c1": {"n": 2}}
                                    // becomes {"c1": {"n": 2, "pushedClosedOrder": 1}}.
                                    dictForCheck = (updateData[eachCheck.checkID] as Map<String, Any>?)?.toMutableMap()
                                }
                                if (dictForCheck != null) {
                                    dictForCheck["pushedClosedOrder"] = 1
                                }
                                @Suppress("DEPRECATION")
                                if (dictForCheck != null && updateData != null) {
                                    // The copy goes back into orderDict's own nested maps, so
                                    // later checks in this loop see it, and then the whole
                                    // extraData is saved.
                                    updateData[eachCheck.checkID] = dictForCheck
                                    updateCheckExtraData!![key] = updateData
                                    CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(
                                        orderID, hashMapOf("extraData" to updateCheckExtraData), true)
                                }
                            }
                            continue
                        }
                        val extraData = orderDict["extraData"] as? Map<String, Any>
                        val existingData = extraData?.get(key)
                        // Only a missing value gets an empty map; a non-map value already under
                        // the key is left as it is.
                        if (existingData == null) {
                            // Work on a copy of the extra data so the original dict stays untouched
                            val updatedExtraData = if (extraData == null) HashMap<String, Any>() else HashMap<String, Any>(extraData)
                            updatedExtraData[key] = HashMap<String, Any>()
                            CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(
                                orderID, hashMapOf("extraData" to updatedExtraData), true)
                        }
                    }
                }
            }
        }
    }
}
