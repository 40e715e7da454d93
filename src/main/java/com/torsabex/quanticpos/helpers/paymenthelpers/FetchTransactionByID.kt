package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the transaction whose "invoice" field matches the given reference.
 *
 * Flow:
 *  1. Build the single transaction request + HashMap for the device log
 *  2. Send the request →
 *     Success (on the main thread):
 *       successful && status==200 → search body["payload"]["transactions"]["transaction"]
 *                                   for an entry whose "invoice" field == refID
 *                                   found     → completion(body, null)
 *                                   not found → completion(body, MPError("Not Found"))
 *       body is not a map → completion(null, MPError("Not Found"))
 *       not successful or status != 200 → completion(null, MPError("Not Found"))
 *     Error (on the main thread) → completion(exception, MPError("Not found"))
 */
internal suspend fun getTransactionByIDCoroutine(
    payReqObject: MPPaymentRequestObject,
    refID: String,
    completion: (Any?, MPError?, HashMap<String, Any>?) -> Unit
) {
    val request = MPQuestHelper.getSingleTransactionRequest(payReqObject, "", refID)
    // The log object is built before sending so that every completion branch can pass it back.
    val reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(
        payReqObject,
        request.toJsonString()
    )

    // Replaces the shared service so the call below goes to this request's URL, with
    // timeoutInterval passed for both timeout arguments.
    MPApiHelper.apiService = RetrofitUtil.createUnformattedApiService(
        request.serviceURl, request.timeoutInterval, request.timeoutInterval
    )

    when (val result = MPApiHelper.createQuestSingleTransactionRequest(request)) {
        is UseCaseResult.Success -> withContext(Dispatchers.Main) {
            if (result.data.isSuccessful && result.data.code() == 200) {
                val body = result.data.body()
                // Any body that is not a map, including null, is reported as Not Found with no
                // data.
                if (body is Map<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    val payload = result.data.body() as Map<String, Any>

                    // Search for the transaction whose "invoice" field matches refID.
                    // API structure: payload["payload"]["transactions"]["transaction"][]
                    @Suppress("UNCHECKED_CAST")
                    val matched = (payload["payload"] as? Map<String, Any>)
                        ?.get("transactions")
                        ?.let { it as? Map<String, Any> }
                        ?.get("transaction")
                        ?.let { it as? ArrayList<Map<String, Any>> }
                        ?.firstOrNull { refID == it["invoice"] }

                    // A match only decides whether an error is passed; the whole body, not the
                    // matched entry, is returned either way.
                    if (matched != null) {
                        completion(HashMap(payload), null, reqLogObject)
                    } else {
                        completion(HashMap(payload), MPError("Not Found"), reqLogObject)
                    }
                } else {
                    completion(null, MPError("Not Found"), reqLogObject)
                }
            } else {
                completion(null, MPError("Not Found"), reqLogObject)
            }
        }
        is UseCaseResult.Error -> withContext(Dispatchers.Main) {
            // On failure the exception itself goes in the first argument instead of a body.
            completion(result.exception, MPError("Not found"), reqLogObject)
        }
        else -> UseCaseResult.Empty
    }
}
