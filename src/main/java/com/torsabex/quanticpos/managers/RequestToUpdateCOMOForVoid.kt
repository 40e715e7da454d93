/*
 * Sends a void request to the COMO service and stores a non-empty confirmation as confirmationID
 * under the COMO module key. The order ID comes from the transaction's current order, not from a
 * separate parameter. Unlike the refund function, a missing order summary ends the function
 * instead of falling back to the order alone. Without a transaction ID, only the order document's
 * extraData is updated.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPModuleKey
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest

@Suppress("UNCHECKED_CAST")
suspend fun requestToUpdateCOMOForVoid(
    request: MPServiceRequest,
    transModel: MPTransactionObject
) {
    // Non-success results reach the empty else branch and change nothing.
    when (val result = MPApiHelper.createPOSTCommonRequest(request)) {
        is UseCaseResult.Success -> {
            val packet = result.data as? Map<String, Any?> ?: return
            // Only a Boolean true success flag continues, and anything else ends silently.
            if (packet["success"] as? Boolean != true) return
            val data = packet["data"] as? Map<*, *> ?: return
            val confirmation = data["confirmation"] as? String ?: return
            // An empty confirmation string ends here just like a missing one.
            if (confirmation.isEmpty()) return

            val txnID = transModel.transaction?.transactionID
            if (!txnID.isNullOrEmpty()) {
                val summary = CouchbaseDBHelper9.getDocumentByMetaID(
                    "${CBModelObjects.CB_DocType_OrderSummary}:$txnID"
                ) ?: return
                // Missing or non-HashMap entries become new empty maps, so the COMO entry always
                // gets confirmationID set before the order lookup.
                val txnExtra = (summary["transExtraData"] as? HashMap<String, Any?>) ?: HashMap()
                val comomap = (txnExtra[MPModuleKey.COMO_MODULE.rawValue] as? HashMap<String, Any?>) ?: HashMap()
                comomap["confirmationID"] = confirmation
                txnExtra[MPModuleKey.COMO_MODULE.rawValue] = MPCommonFunctions.convertFlatToHashableDict(comomap)

                val orderID = transModel.currentOrder?.orderID
                if (orderID != null) {
                    // A missing order document returns before any write, so the rebuilt
                    // transExtraData is not saved either.
                    val orderDict = CouchbaseDBHelper9.getDocumentByMetaID("order:$orderID") ?: return
                    val orderExtra = orderDict["extraData"] as? HashMap<String, Any?>
                    val finalExtra = MPAddOrderManager.addValueInExtraData(
                        orderExtra, MPModuleKey.COMO_MODULE.rawValue, hashMapOf("confirmationID" to confirmation)
                    ) as HashMap<String, Any?>
                    // The order's extraData is saved first, then the summary gets the new
                    // transExtraData and the same merged extraData.
                    CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(orderID, hashMapOf("extraData" to finalExtra))
                    CouchbaseDBHelper4.updateOrderSummaryDocumentWithPartialData(txnID, hashMapOf(
                        "transExtraData" to txnExtra,
                        "extraData" to finalExtra
                    ))
                }
            } else {
                // COMO on order — no transaction
                val orderID = transModel.currentOrder?.orderID
                if (orderID != null) {
                    val orderDict = CouchbaseDBHelper9.getDocumentByMetaID("order:$orderID") ?: return
                    val orderExtra = orderDict["extraData"] as? HashMap<String, Any?>
                    // On this path only the order document's extraData is merged and written, and
                    // no summary is read or changed.
                    val finalExtra = MPAddOrderManager.addValueInExtraData(
                        orderExtra, MPModuleKey.COMO_MODULE.rawValue, mapOf("confirmationID" to confirmation)
                    ) as HashMap<String, Any?>
                    CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(orderID, hashMapOf("extraData" to finalExtra))
                }
            }
        }
        else -> {}
    }
}
