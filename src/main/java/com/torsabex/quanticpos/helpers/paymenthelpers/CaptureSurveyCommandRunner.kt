/*
 * Sends the capture-survey command for a payment request to the AMP cloud endpoint, then passes
 * the outcome to the matching handler on the main thread. MPAMPHelper builds the URL, timeout,
 * path and parameters. A new API service replaces the shared MPApiHelper.apiService before the
 * request is made.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun captureSurveyCommandRunner(
    payRequestObject: MPPaymentRequestObject,
    callback: (payObject: HashMap<String, Any>?, error: MPError?) -> Unit) {
    val reqObject = MPAMPHelper.createAMPCaptureSurveyScreenRequest(payRequestObject)
    val serviceURl = reqObject.serviceURl
    val timeOut = reqObject.timeoutInterval
    // The single timeout value from the request object is passed for all three timeout arguments.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(serviceURl,timeOut,timeOut,timeOut)
    val requestParams = reqObject.requestParams
    val pathUrl = reqObject.pathUrl
    val resultType = MPApiHelper.createAMPCloudCommonRequest(requestParams, pathUrl)
    // A result that is neither Success nor Error ends here, and the callback is not called.
    when (resultType) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                captureSurveySuccessHandler(resultType, payRequestObject, callback)
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                captureSurveyErrorHandler(resultType, callback)
            }
        }
        else -> UseCaseResult.Empty
    }
}
