/*
 * Voids a CardConnect transaction. It builds the void request from the parent transaction's
 * reference and the gateway object, points the API service at the gateway URL and logs the
 * request. The success or error result then goes to its lambda on the main thread, which calls
 * completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun cardConnectVoidTransaction(model: MPTransactionObject, completion: (Any?, MPError?) -> Unit){
    // A missing parent, transaction or reference yields an empty reference string.
    val transactionRef = model.parentObject?.transaction?.transactionRef ?: ""
    val request = MPCardConnectHelper.cardConnectVoidTransactionRequest(transactionRef, model.gtWayObject)
    request.serviceURl = model.gtWayObject?.gateWayURL ?: ""
    // This is set before the void call so the call goes to this gateway's URL. A missing gateway
    // gives an empty URL.
    MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(request.serviceURl))
    val requestLogs = MPDeviceLogManager.createTransactionRequestLoging(model,request)
    val result = MPApiHelper.cardConnectVoidTransactionRequest(request)
    when (result){
        is UseCaseResult.Success -> withContext(Dispatchers.Main) { CardConnectVoidSuccessLambda(result,requestLogs,completion).invoke() }
        is UseCaseResult.Error -> withContext(Dispatchers.Main) { CardConnectVoidErrorLambda(result,requestLogs,completion).invoke() }
        // Empty and other results never call completion, so the caller receives no callback.
        UseCaseResult.Empty -> {}
        else -> {}
    }
}
