/*
 * Posts a request and, when the response reports success with a non-empty confirmation string,
 * records that confirmation under integrationType in Couchbase. If the transaction has an ID and
 * its order summary document exists, the confirmation is added to the summary's transExtraData and
 * to the order's extraData, and both the order and the summary are updated. Otherwise, only the
 * order's extraData is updated, and only if the order document exists. Error and Empty responses
 * change nothing, and neither does a success without a confirmation.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun MPIntegrationManager.requestToUpdateCOMOForAnyPaymentMethod(
    request: MPServiceRequest,
    transModel: MPTransactionObject,
    integrationType: String
) {
    withContext(Dispatchers.IO) {

        // The body is reduced to a pair of the success flag and data.confirmation; a missing key
        // or a different type gives false or null.
        when (val result = MPApiHelper.createPOSTCommonRequest(request)) {
            is UseCaseResult.Success -> {
                (result.data as? Map<String?, Any?>).let {
                    (it?.get("success") as? Boolean
                        ?: false) to ((it?.get("data") as? Map<String?, Any?>?)?.get("confirmation") as? String)

                }.also {
                    // For example, {"success": true, "data": {"confirmation": ""}} gives the pair
                    // (true, "") and is treated as a failure because the confirmation is empty.
                    val success = ((it.first == true) && (it.second.isNullOrEmpty().not()))
                    if (success) {
                        val isTransAvailable =
                            transModel.transaction?.transactionID.isNullOrEmpty().not()
                        val transDictionary = if (isTransAvailable) {
                            // The summary document id is CB_DocType_OrderSummary, a colon, then
                            // the transaction ID.
                            CouchbaseDBHelper9.getDocumentByMetaID(CBModelObjects.CB_DocType_OrderSummary + ":" + transModel.transaction?.transactionID)
                        } else {
                            null
                        }

                        // A transaction ID whose summary document is missing also falls to the
                        // else branch, which still updates the order.
                        if (isTransAvailable && (transDictionary != null)) {
                            @Suppress("UNCHECKED_CAST")
                            val dbInfo = transDictionary.get("transExtraData")
                                    as? MutableMap<String?, Any?>? ?: mutableMapOf()

                            @Suppress("UNCHECKED_CAST")
                            val confirmationInfo = (dbInfo[integrationType]
                                    as? MutableMap<String?, Any?>?) ?: mutableMapOf()
                            // Other keys already in this integration's entry are kept; only
                            // confirmationID is set or replaced.
                            confirmationInfo["confirmationID"] = it.second
                            // The entry is passed through convertFlatToHashableDict before it is
                            // stored back in transExtraData.
                            dbInfo[integrationType] = MPCommonFunctions.convertFlatToHashableDict(confirmationInfo)

                            val orderID = transModel.currentOrder?.orderID
                            val dictOrder = if (orderID.isNullOrEmpty().not()) {
                                CouchbaseDBHelper9.getDocumentByMetaID("order:" + orderID)
                            } else {
                                null
                            }

                            // Without an order ID or an order document, nothing is written, not
                            // even the transExtraData built above, because the summary update is
                            // inside this block.
                            if ((orderID.isNullOrEmpty().not()) && (dictOrder != null)) {
                                val extraData = dictOrder.get("extraData") as? Map<String, Any?>?
                                MPAddOrderManager.addValueInExtraData(
                                    extraData,
                                    integrationType,
                                    mapOf("confirmationID" to it.second)
                                ).also { updatedExtraData ->

                                    CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(
                                        orderID,
                                        hashMapOf(
                                            "extraData" to updatedExtraData,
                                        )
                                    )

                                    // The summary receives the new transExtraData together with
                                    // the same updated extraData that was written to the order
                                    // document.
                                    CouchbaseDBHelper4.updateOrderSummaryDocumentWithPartialData(
                                        transID = transModel.transaction?.transactionID.toString(),
                                        dictionary = hashMapOf(
                                            "transExtraData" to dbInfo,
                                            "extraData" to updatedExtraData
                                        )
                                    )
                                }
                            }
                        } else {
                            // This is the same order update as in the branch above, without
                            // touching any summary document.
                            val orderID = transModel.currentOrder?.orderID
                            val dictOrder = if (orderID.isNullOrEmpty().not()) {
                                CouchbaseDBHelper9.getDocumentByMetaID("order:" + orderID)
                            } else {
                                null
                            }

                            if ((orderID.isNullOrEmpty().not()) && (dictOrder != null)) {
                                val extraData = dictOrder.get("extraData") as? Map<String, Any?>?
                                MPAddOrderManager.addValueInExtraData(
                                    extraData,
                                    integrationType,
                                    mapOf("confirmationID" to it.second)
                                ).also { updatedExtraData ->
                                    CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(
                                        orderID,
                                        hashMapOf(
                                            "extraData" to updatedExtraData,
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }

            is UseCaseResult.Error -> {

            }

            is UseCaseResult.Empty -> {

            }
        }
    }
}
