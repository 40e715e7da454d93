/*
 * Fetches batch details and reports them through callback on the main dispatcher. Before the call,
 * a service built from the request's URL and timeout replaces the shared MPApiHelper.apiService,
 * so later users of that field get it too. A 200 response with a map body goes through
 * MPQuestHelper.validateCommonResponse in batch mode; other responses and exceptions become an
 * MPError chosen by status or exception type. Both paths clear transaction mode, and hide the
 * loader only when showLoader is set. An Empty or other result returns without calling back.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.io.EOFException
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response

internal suspend fun getBatchDetailRequestCoroutine(
        request: MPServiceRequest,
        callback: (Any?, MPError?) -> Unit
) {
    // timeoutInterval is passed for both timeout arguments.
    MPApiHelper.apiService = RetrofitUtil.createUnformattedApiService(request.serviceURl, request.timeoutInterval, request.timeoutInterval)

    val result = MPApiHelper.createQuestBatchDetailRequest(request)

    when (result) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                val resp = result.data
                // Only exactly 200 proceeds; another 2xx code such as 204 takes the failure branch
                // below.
                if (resp.isSuccessful && resp.code() == 200) {
                    val respValue = resp.body()
                    if (respValue is Map<*, *>) {
                        val responseMap = HashMap(respValue as Map<String, Any?>)
                        MPQuestHelper.validateCommonResponse(null, responseMap, { data, error ->
                            callback(data, error)
                        }, null, isBatch = true)
                    } else {
                        callback(null, MPError("Invalid response from server."))
                    }
                } else {
                  val statusCode = resp.code()
                  val errMsg = resp.message()
                  // A non-empty reason phrase wins over the 204 check, so a 204 that carries a
                  // phrase reports that phrase and shows a toast instead of the no-batch error.
                  if (errMsg.isNotEmpty()) {
                    callback(null, MPError(errMsg))
                    QMessage.showToast(errMsg)
                  } else if (statusCode == 204) {
                    val error = MPError(localizedString(R.string.no_batch_information_found))
                    error.errorCode = "404"
                    callback(null, error)
                  } else {
                    // For example, a 500 with an empty reason phrase yields "Request failed with
                    // status 500."
                    callback(null, MPError("Request failed with status $statusCode."))
                  }
                }

                if (request.showLoader) {
                    QMessage.hideLoader()
                }

                MPPaxHelperManager.setInTransactionMode(false)
            }

        }
        is UseCaseResult.Error -> {
            MPPaxHelperManager.setInTransactionMode(false)
            withContext(Dispatchers.Main) {
                var msg = result.exception.message ?: ""
                val ex = result.exception
                when (ex) {
                    is EOFException -> {
                        val error = MPError(localizedString(R.string.no_batch_information_found))
                        error.errorCode = "404"
                        callback(result, error)
                    }
                    is SocketTimeoutException -> {
                        callback(result, MPError("Transaction cancelled due to timeout."))
                    }
                    is HttpException ->{
                        val hashMap = MPUtility.getHashMapFromError(ex)

                        hashMap?.let {
                            val responseMap = HashMap(it)

                            // Unlike the 200 path, this validation runs without isBatch = true.
                            MPQuestHelper.validateCommonResponse(null, responseMap, { data, error ->
                                callback(data, error)
                            }, null)
                        }
                        if (hashMap == null) {
                            callback(result, MPError(msg))
                        }


                    }
                    else -> {
                       callback(result, MPError(msg))
                    }

                }
                if (request.showLoader) {
                    QMessage.hideLoader()
                }
            }

        }
        is UseCaseResult.Empty -> {
        }

        else -> {}
    }
}
