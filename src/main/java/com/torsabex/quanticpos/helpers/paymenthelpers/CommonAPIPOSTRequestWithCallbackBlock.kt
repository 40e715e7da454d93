/*
 * Points the shared API helper at a service built from this request's URL and timeout, runs the
 * Dejavoo request, and delivers the outcome to the callback on the main dispatcher.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun commonAPIPOSTRequestWithCallbackBlock(rqst: MPServiceRequest, callbackDejavoo: (Any?, MPError?) -> Unit) {
    // The shared service is replaced before every call, so the request below goes to this
    // request's URL; the single interval is passed as both timeout arguments.
    MPApiHelper.setApiService(
            RetrofitUtil.createBaseApiServiceWithoutEndSlash(rqst.serviceURl, rqst.timeoutInterval, rqst.timeoutInterval)
    )

    when (val result = MPApiHelper.requestCommonDejavoo(rqst)) {
        is UseCaseResult.Success -> withContext(Dispatchers.Main) {
            callbackDejavoo((result.data as HashMap<*, *>), null)
        }
        is UseCaseResult.Error -> withContext(Dispatchers.Main) {
            // The parsed triple supplies the message (first), the code (second, empty when null)
            // and the payload returned beside the error (third).
            val error = MPDejavooTapAndPayHelper.parseErrorMessage(result.exception)
            val err = MPError(error.first)
            if (result.exception is SocketTimeoutException) {
                err.errorType = "apitimeout"
            }
            err.errorCode = error.second ?: ""
            callbackDejavoo(error.third, err)
        }
        else -> UseCaseResult.Empty
    }
}
