/*
 * Sends an order notification as a POST built from the request object, after pointing the shared
 * MPApiHelper.apiService at that request's serviceURl, and routes success or error results to
 * their handlers on the main dispatcher.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendOrderNotificationForPayload(orderData: MPServiceRequest) {
    // apiService is replaced on every call, so the POST below uses this request's URL and
    // timeoutInterval.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(orderData.serviceURl, orderData.timeoutInterval, orderData.timeoutInterval)
    when (val status = MPApiHelper.createCommonPOSTPathRequest(orderData)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                handleOrderNotificationSuccess(status)
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                handleOrderNotificationError()
            }
        }
        else -> {
            UseCaseResult.Empty
        }
    }
}
