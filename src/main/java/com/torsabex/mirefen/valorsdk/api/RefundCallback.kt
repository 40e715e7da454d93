/*
 * Acts as the completion handler for a batch lookup. From the batch listing it decides whether to
 * void or refund the transaction, runs that request on the IO dispatcher and reports the outcome
 * through the wrapped completion. A lookup error is passed on unchanged on the caller's thread.
 * All other results arrive from the coroutine: successful payloads go through
 * PostResponseValidator, while network errors and thrown exceptions become an MPError.
 */
package com.torsabex.mirefen.valorsdk.api

import com.torsabex.mirefen.valorsdk.asLongOrNull
import com.torsabex.mirefen.valorsdk.data.NetworkResult
import com.torsabex.mirefen.valorsdk.extractBatchDetails
import com.torsabex.mirefen.valorsdk.model.Gateway
import com.torsabex.mirefen.valorsdk.model.MPError
import com.torsabex.mirefen.valorsdk.utils.PostResponseValidator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class RefundCallback(
    private val completion: (HashMap<String, Any?>?, MPError?) -> Unit,
    private val transactionRef: String,
    private val refundAction: String,
    private val isFullRefundVoidAllowed: Boolean,
    private val sdk: CloudValorSdk,
    private val gateway: Gateway,
    private val surchargeIndicator: Int,
    private val amount: Double
) : (HashMap<String, Any?>?, MPError?) -> Unit {

    override fun invoke(batchList: HashMap<String, Any?>?, error: MPError?) {
        if (error != null) {
            completion(null, error)
            return
        }

        // A null list with no error throws NullPointerException here, before the coroutine starts,
        // so the catch below does not see it.
        val details = batchList!!.extractBatchDetails()
        val transaction = details.firstOrNull {
            // If transactionRef is not numeric, toLongOrNull gives null and no entry can match, so
            // the request takes the plain refund path.
            val txnId = it["txn_id"].asLongOrNull()
            txnId != null && txnId == transactionRef.toLongOrNull()
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A transaction still in the open batch can be voided instead of refunded
                val response = if (transaction != null) {
                    // A void is chosen only when the action is fullRefund in any letter case, such
                    // as "FULLREFUND", and voiding full refunds is allowed. Otherwise the given
                    // amount is refunded.
                    if (refundAction.equals("fullRefund", ignoreCase = true) &&
                        isFullRefundVoidAllowed
                    ) {
                        sdk.repo.voidTx(gateway, transactionRef, surchargeIndicator)
                    } else {
                        sdk.repo.refund(gateway, transactionRef, amount, surchargeIndicator)
                    }
                } else {
                    sdk.repo.refund(gateway, transactionRef, amount, surchargeIndicator)
                }

                when (response) {
                    is NetworkResult.Success -> {
                        val map = response.data
                        var finalResponse:MutableMap<Any?, Any?>? = null
                        map.let {
                            // When the payload nests its fields under "response", that inner map
                            // is used and the outer error_no, if present, is copied into it so the
                            // validator still sees the code.
                            val raw = it["response"] as? Map<*, *>
                            finalResponse = raw?.toMutableMap()?.apply {
                                it["error_no"]?.let { code ->
                                    put("error_no", code)
                                }
                            }
                        }
                        // With no nested map, the whole outer payload is validated instead.
                        val responseMap = finalResponse ?: map.toMutableMap()
                        if (responseMap.isNotEmpty()) {
                            PostResponseValidator.validateResponse(
                                responseMap,
                                completion,
                                "batch"
                            )
                        } else {
                            completion(null, MPError("Invalid response format"))
                        }
                    }

                    is NetworkResult.Error -> {
                        completion(null, MPError(response.message ?: "Unknown error"))
                    }
                }
            } catch (e: Throwable) {
                // Exceptions from the repository call or from validation are reported as an
                // MPError carrying the exception message.
                completion(null, MPError(e.message ?: "Unexpected error"))
            }
        }
    }
}
