/*
 * Sends the clear-screen command for a payment request to the AMP cloud endpoint, then sends the
 * result to clearScreenSuccessHandler or clearScreenErrorHandler on the main thread. Those
 * handlers report a success flag and an error through the callback. The request itself runs in the
 * caller's coroutine context; only the handlers switch to Dispatchers.Main.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun clearScreenCommandRunner(
    payRequestObject: MPPaymentRequestObject,
    callback: (isSuccess:Boolean,error:MPError?)-> Unit
){

    val commandEntity = MPAMPHelper.createAMPClearScreenRequest(payRequestObject)
    val serviceURl = commandEntity.serviceURl
    
    val timeOut = commandEntity.timeoutInterval
    
    // Overwrites the shared MPApiHelper.apiService, using the command entity's single timeout for
    // all three timeouts.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(serviceURl,timeOut, timeOut, timeOut)
    
    val requestParams = commandEntity.requestParams
    
    val pathUrl = commandEntity.pathUrl
    
    val resultType = MPApiHelper.createAMPCloudCommonRequest(requestParams, pathUrl)
    // Results other than Success or Error produce no callback.
    when (resultType) {
        is UseCaseResult.Success -> {
            
            withContext(Dispatchers.Main){
                clearScreenSuccessHandler(resultType,payRequestObject, callback)
            }
        }
        is UseCaseResult.Error -> {
            
            withContext(Dispatchers.Main){
                clearScreenErrorHandler(resultType,callback)
            }
        }
        else -> UseCaseResult.Empty
    }
}
