/*
 * Runs one pairing round trip: shows the loader on the main thread, builds a request from the pair
 * code, installs an API service for its URL, sends the GET and passes the result to pairSuccess or
 * pairError on the main thread.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendPairRequest(pairCode: String, callback: (result: Map<String, Any>) -> Unit) {
    withContext(Dispatchers.Main) {
        pairLoaderBlock()// Show the loader
    }
    val positiveReq = MPPositiveWeblinkHelper.getPairRequest(pairCode)
    val apiService = RetrofitUtil.createUnformattedApiServiceUnsafe(positiveReq.serviceURl)
    MPApiHelper.setApiService(apiService)
    // Only Success and Error reach a handler; for Empty or any other result neither handler runs,
    // so nothing here hides the loader.
    when (val response = MPApiHelper.requestToPositiveWeblinkCommonGetRequest(positiveReq)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                pairSuccess(response, callback)
            }
        }

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                pairError(response)
            }
        }

        is UseCaseResult.Empty -> {}
        else -> {}
    }
}
