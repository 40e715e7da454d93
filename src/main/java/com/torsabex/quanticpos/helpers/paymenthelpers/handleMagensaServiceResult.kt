/*
 * Turns a raw Magensa response string into either the parsed response map or an MPError, and calls
 * completion exactly once. Only the first map of the parsed array is read. An approved
 * TransactionOutput yields a copy of that map.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPError

fun magensaServiceSuccessHandler(result: UseCaseResult<String>, completion: (HashMap<String, Any>?, MPError?) -> Unit) {
    // Callers must pass a Success result, because the cast is unchecked.
    val responseDic = MPUtility.stringToArrayHashMap((result as UseCaseResult.Success).data)?.firstOrNull()
    val transactionOutputDic = responseDic?.get("TransactionOutput") as? LinkedTreeMap<*, *>

    if(responseDic != null && transactionOutputDic != null) {
        // Only a real Boolean true counts as approved, so a missing flag or a string "true" falls
        // into the error path.
        val isTransactionApproved = transactionOutputDic["IsTransactionApproved"] as? Boolean

        if(isTransactionApproved == true) {
            completion(HashMap(responseDic), null)
            return
        } else {
            val faultObjectMap = responseDic["MPPGv4WSFault"] as? LinkedTreeMap<*, *>
            val faultReason = faultObjectMap?.get("FaultReason") as? String

            // The fault reason wins over the transaction message when both are present.
            if (!faultReason.isNullOrEmpty()) {
                completion(null, MPError(faultReason))

                return
            }

            val transactionOutputObject = responseDic["TransactionOutput"] as? LinkedTreeMap<*, *>
            val transactionMessageObject = transactionOutputObject?.get("TransactionMessage") as? String

            if (!transactionMessageObject.isNullOrEmpty()) {
                completion(null, MPError(transactionMessageObject))

                return
            }
        }
    }

    // Reached when parsing fails, TransactionOutput is missing, or neither error text is
    // non-empty.
    completion(null, MPError(localizedString(R.string.request_failed)))
}
