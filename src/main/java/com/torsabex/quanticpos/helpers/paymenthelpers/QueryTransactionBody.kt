/*
 * Posts a query request to the request's own URL and hands the reply to the caller on the main
 * thread. It first replaces the shared MPApiHelper.apiService, so later calls through that helper
 * also use this URL and timeout. The MPError argument of the callback is null in every branch.
 * Only the other two maps show the outcome.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun queryTransactionBody(
    request: MPServiceRequest,
    callback: (HashMap<String, Any?>?, MPError?, HashMap<String, Any?>?) -> Unit
) {
    // Create the API service using the request's timeout for every timeout setting
    MPApiHelper.apiService = RetrofitUtil.createUnformattedApiServiceUnsafe(
         request.serviceURl,
         request.timeoutInterval,
         request.timeoutInterval,
         request.timeoutInterval
    )

    val response = MPApiHelper.createPositiveWeblinkCommonPOSTRequest(request)
    // Any other UseCaseResult subtype reaches no callback.
    when (response) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                // The parsed map is copied into a new HashMap. JSON that cannot be parsed still
                // calls back with a null body and the request map.
                MPUtility.convertJsonStringToHashMap(response.data)?.let {
                    callback(HashMap(it), null, MPUtility.convertToHashMap(request))
                } ?: callback(null, null, MPUtility.convertToHashMap(request))
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                // A failure is seen only through the null request map, since a parse failure keeps
                // it.
                callback(null, null, null)
            }
        }
        else -> {}
    }
}
