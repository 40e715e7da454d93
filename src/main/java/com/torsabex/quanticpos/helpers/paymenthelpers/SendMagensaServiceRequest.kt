/*
 * Sends a Magensa service request and reports the outcome through the completion callback on the
 * main thread. It first builds a Retrofit service for the request's service URL and installs it in
 * MPApiHelper. Only then does it make the request. Success goes to magensaServiceSuccessHandler,
 * and an error hides the loader and passes a null map with an MPError built from the exception
 * message.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendMagensaServiceRequest(request: MPServiceRequest, completion: (HashMap<String, Any>?, MPError?) -> Unit){
    val retrofit = RetrofitUtil.createUnformattedApiService(request.serviceURl)
    MPApiHelper.setApiService(retrofit)
    val param = request.aryParams
    // With null params, or with an Empty or other result, nothing calls completion and the loader
    // stays as it is.
    if (param != null){
        when(val response = MPApiHelper.magensaRequest(param, request.pathUrl)){
            is UseCaseResult.Success->{
                withContext(Dispatchers.Main){
                    magensaServiceSuccessHandler(response, completion)
                }
            }
            is UseCaseResult.Error->{
                withContext(Dispatchers.Main){
                    QMessage.hideLoader()
                    val err = MPError(response.exception.message.toString())
                    completion(null, err)
                }
            }
            is UseCaseResult.Empty->{
                // An empty result needs no handling
            }
            else -> {}
        }
    }
}
