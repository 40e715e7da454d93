/*
 * Sends a Dejavoo request through MPApiHelper and hands the outcome to a callback on the main
 * thread. MPDejavooHelper's mutex serializes these calls. Inside the lock, the call rebuilds the
 * shared apiService for the request's URL and timeout, raises the transaction-status flag while
 * the request runs, and routes success or error to the matching commonAPIPOST callback.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal suspend fun commonAPIPOSTRequestwithCallback(rqst: MPServiceRequest, callbackDejavoo: (Any?, MPError?) -> Unit) {

    // Only one Dejavoo API call runs at a time
    MPDejavooHelper.apiCallMutex.withLock {
        MPDejavooHelper.countapi++

        MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(rqst.serviceURl, rqst.timeoutInterval, rqst.timeoutInterval)

        MPDejavooHelper.changeransactionStatusApi(true)

        when (val result= MPApiHelper.requestCommonDejavoo(rqst)) {
            is UseCaseResult.Success -> {
                MPDejavooHelper.changeransactionStatusApi(false)

                withContext(Dispatchers.Main){

                    commonAPIPOSTSuccessCallback(result, callbackDejavoo)
                }
            }
            is UseCaseResult.Error -> {
                MPDejavooHelper.changeransactionStatusApi(false)
                withContext(Dispatchers.Main){

                    commonAPIPOSTErrorCallback(result, callbackDejavoo)
                }
            }
            else -> Unit
        }
    }
}
