package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Takes an already built request and sends it through the pre-auth call. Nothing is returned to
 * the caller; a failed call is shown to the operator in a toast.
 */
suspend fun manualReversalTransaction(
    requestObject: MPServiceRequest,
) {
    // Rebuilds the shared API service for this request's URL and timeout.
    MPApiHelper.setApiService(
        RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            requestObject.serviceURl,
            requestObject.timeoutInterval,
            requestObject.timeoutInterval,
            requestObject.timeoutInterval
        )
    )
    when (val response = MPApiHelper.createAMPPreAuthRequest(requestObject.requestParams)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                val result = response.data as HashMap<String, Any?>
            }
        }

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                QMessage.showToast("Reversal failed. " + response.exception.message.orEmpty())
            }
        }

        UseCaseResult.Empty -> {}
        else -> {}
    }
}
