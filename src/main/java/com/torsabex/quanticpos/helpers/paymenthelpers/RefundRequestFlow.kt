/*
 * Sends an already built refund request and logs the response or exception against reqLogObj. It
 * then reports the outcome through the callback, with an MPError on failure. The loader is shown
 * before the call and hidden after the callback, and both run on the main thread, as the callback
 * does. Like the redeem flow, it replaces MPApiHelper's shared service before calling
 * connectPayRedeem.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal suspend fun refundRequestFlow(
    serviceRequest: MPServiceRequest,
    reqLogObj: HashMap<String, Any>,
    callback: (Map<String, Any>, MPError?) -> Unit
) {
    withContext(Dispatchers.Main) {
        QMessage.showLoader("Refunding...")
    }

    MPApiHelper.setApiService(
        RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            serviceRequest.getServiceURl(),
            serviceRequest.getTimeoutInterval(),
            serviceRequest.getTimeoutInterval(),
            serviceRequest.getTimeoutInterval()
        )
    );
    when (val res = MPApiHelper.connectPayRedeem(serviceRequest)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                MPDeviceLogManager.createTransactionResponseLoging(res.data, reqLogObj)
                val data: HashMap<String, Any> = res.data
                // Only an exact "success" status counts, so anything else, including a missing
                // status, is a failure. For example, {"status":"failed","message":"Card declined"}
                // gives MPError("Card declined").
                if (data["status"] == "success")
                    callback(data, null)
                else {
                    // Prefer the server's message, fall back to a generic one
                    val _msg = data["message"] as? String
                    if (!_msg.isNullOrEmpty())
                        callback(data, MPError(_msg))
                    else
                        callback(data, MPError("Failed."))
                }
                // The loader is hidden only in the Success and Error branches, so an Empty result
                // leaves it showing.
                QMessage.hideLoader()
            }
        }

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                MPDeviceLogManager.createTransactionResponseLoging(res.exception, reqLogObj)
                // Only an HttpException is parsed for a server error body. Other exceptions give
                // null and keep the exception's own message, or an empty string if it has none.
                val map =
                    if (res.exception is HttpException) MPUtility.getHashMapFromError(
                        res.exception
                    ) else null
                var msg = res.exception.message ?: ""
                if (map != null) {
                    val _msg = map["message"] as? String
                    if (!_msg.isNullOrEmpty())
                        msg = _msg
                }
                // When conversion gives null, the callback gets an empty map instead.
                callback((MPUtility.convertToHashMap(res.exception) ?: hashMapOf()) as HashMap<String, Any>, MPError(msg))
                QMessage.hideLoader()
            }

        }

        is UseCaseResult.Empty -> {}
        else -> {}
    }
}
