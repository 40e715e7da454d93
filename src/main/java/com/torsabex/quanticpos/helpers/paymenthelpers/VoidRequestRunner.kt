/*
 * Sends a void request to the Dejavoo endpoint and passes the result to onVoidSuccess or
 * onVoidError on the main thread. The transaction status is set to true before the network call.
 * It is set back to false on both the success and the error branch before the handler runs.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun runVoidRequest(
    request: MPServiceRequest,
    reqLogObject: HashMap<String, Any>,
    completion: (resultObj: Any?, MPError?) -> Unit
) {

    // Replaces the shared apiService with one built for this request's URL and passes
    // timeoutInterval for both timeouts, so it must happen before requestCommonDejavoo.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(
        request.serviceURl,
        request.timeoutInterval,
        request.timeoutInterval
    )
    MPDejavooHelper.changeransactionStatusApi(true)
    when (val result = MPApiHelper.requestCommonDejavoo(request)) {
        is UseCaseResult.Success -> {
            MPDejavooHelper.changeransactionStatusApi(false)
            withContext(Dispatchers.Main) {
                onVoidSuccess(result, reqLogObject, completion)
            }
        }

        is UseCaseResult.Error -> {
            MPDejavooHelper.changeransactionStatusApi(false)
            withContext(Dispatchers.Main) {
                onVoidError(result, reqLogObject, completion)
            }
        }

        else -> {
            // Any other result only evaluates Empty, and completion is not called.
            UseCaseResult.Empty
        }
    }

}
