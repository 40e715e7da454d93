/*
 * Sends a paid-yet local report request through MPApiHelper and hands the outcome to the caller's
 * completion on the main dispatcher. A success goes with the earlier CBTransactionRequest to
 * localReportPaymentSuccess, while an error becomes an MPError built from the parsed exception.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun paidyetLocalReportForpaymentBlock(
            rqst: MPServiceRequest,
            previousRequest: CBTransactionRequest,
            completion: (Any?,MPError?)->Unit) {
        when (val result = MPApiHelper.createPaidYetLocalReportRequest(rqst)){
            is UseCaseResult.Success -> {
                withContext(Dispatchers.Main) {
                    localReportPaymentSuccess(result, previousRequest, completion)
                }
            }
            is UseCaseResult.Error -> {
                withContext(Dispatchers.Main) {
                    completion(result.exception,MPError(MPPaidYetHelper.parseExceptionMessage(result.exception)))
                }
            }
            // An Empty result, or any other variant, does not call completion, so the caller gets
            // no callback at all.
            UseCaseResult.Empty -> Unit
            else -> {}
        }
    }
