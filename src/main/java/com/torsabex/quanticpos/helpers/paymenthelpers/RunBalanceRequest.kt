/*
 * Performs a balance lookup. It shows the loader on the main thread, builds the request, and
 * points the shared MPApiHelper service at that request's URL and timeout. It then calls the
 * service and hands the result to the matching handler on the main thread. Because the service is
 * replaced on each call, later requests through MPApiHelper.apiService use this endpoint.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runBalanceRequest(
    payRequestObject: MPPaymentRequestObject,
    callback: (transactionDetails: HashMap<String, Any>, error: MPError?) -> Unit
) {
    withContext(Dispatchers.Main) {
        showBalanceLoader()
    }

    val request = MPConnectPayHelper.getBalanceRequest(payRequestObject)

    // Always recreate service with correct endpoint
    val serviceUrl = request.serviceURl  // no trimming
    val defaultTimeout = request.timeoutInterval
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(
        baseUrl = serviceUrl,
        connectTimeoutInSec = defaultTimeout,
        writeTimeoutInSec = defaultTimeout,
        readTimeoutInSec = defaultTimeout
    )

    // Result variants other than Success and Error reach no handler, so no callback fires for
    // them.
    when (val result = MPApiHelper.connectPayBalance(request)) {
        is UseCaseResult.Success -> withContext(Dispatchers.Main) {
            handleBalanceSuccess(result, callback)
        }

        is UseCaseResult.Error -> withContext(Dispatchers.Main) {
            handleBalanceError(result, callback)
        }

        else -> {}
    }
}
