/*
 * Sends a member POST request using the URL and timeout carried by the request. It then runs the
 * success or error handler on the main dispatcher.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun requestComoMember(mpServiceRequest: MPServiceRequest) {
    // This replaces the shared MPApiHelper.apiService, so later calls through it also use this URL
    // and these timeouts.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(
        url = mpServiceRequest.serviceURl,
        connectionTimeout = mpServiceRequest.timeoutInterval,
        readTimeOut = mpServiceRequest.timeoutInterval
    )

    when (val useCaseResult =
        MPApiHelper.createCommonPOSTPathRequest(serviceRequest = mpServiceRequest)) {
        is UseCaseResult.Success -> withContext(Dispatchers.Main) {
            handleComoMemberSuccess(useCaseResult)
        }
        is UseCaseResult.Error -> withContext(Dispatchers.Main) {
            handleComoMemberError()
        }
        // An empty result calls neither handler.
        UseCaseResult.Empty -> Unit
    }
}
