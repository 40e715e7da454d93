/*
 * Fetches batch status through the same request path as the common POST helper, but does not take
 * MPDejavooHelper's mutex. It reports the result to the completion on the main thread.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun getBatchStatusRequest(request: MPServiceRequest, completion: (HashMap<String, Any?>?) -> Unit) {

    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl, request.timeoutInterval, request.timeoutInterval)

    MPDejavooHelper.changeransactionStatusApi(true)

    when (val result= MPApiHelper.requestCommonDejavoo(request)) {
        is UseCaseResult.Success -> {
            MPDejavooHelper.changeransactionStatusApi(false)

            withContext(Dispatchers.Main){

                // The response data is copied into a new HashMap before it reaches the completion.
                completion(HashMap<String, Any?>(result.data))
            }
        }
        is UseCaseResult.Error -> {
            MPDejavooHelper.changeransactionStatusApi(false)
            withContext(Dispatchers.Main) {
                // An error result gives the completion null, with no error detail.
                completion(null)
            }
        }
        else -> Unit
    }

}
