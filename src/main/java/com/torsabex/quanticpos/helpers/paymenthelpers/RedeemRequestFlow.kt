/*
 * Sends a redeem request built from a payment object and reports the outcome through a callback.
 * The loader and both result handlers run on the main thread, while the network call stays on the
 * caller's dispatcher. The call uses the service held by MPApiHelper.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun redeemRequestFlow(
    payRequestObject: MPPaymentRequestObject,
    callback: (Map<String, Any>, MPError?) -> Unit
) {
    withContext(Dispatchers.Main) {
        showRedeemLoader()
    }

    val serviceRequest = MPConnectPayHelper.getRedeemRequest(payRequestObject)
    // The same timeout value fills all three timeout arguments. This must run before
    // connectPayRedeem, which uses the service set here.
    MPApiHelper.setApiService(
        RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            serviceRequest.getServiceURl(),
            serviceRequest.getTimeoutInterval(),
            serviceRequest.getTimeoutInterval(),
            serviceRequest.getTimeoutInterval()
        )
    );
    // Empty and any other result reach no handler.
    when (val res = MPApiHelper.connectPayRedeem(serviceRequest)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                handleRedeemSuccess(res, callback)
            }

        }

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                handleRedeemError(res, callback)
            }

        }

        is UseCaseResult.Empty -> {}
        else -> {}
    }
}
