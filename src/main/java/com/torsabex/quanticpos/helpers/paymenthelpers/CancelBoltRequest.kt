/*
 * Sends a cancel request for the card-reader session through MPApiHelper. On success or error, it
 * clears the stored session key on the main thread. An error also hides the loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun doCodeToCancelBoltRequest(request: Pair<HashMap<String, Any?>,HashMap<String, Any?>>){
    when (MPApiHelper.cardConnectCancelBoltRequest(request.first, request.second)){
        is UseCaseResult.Success ->  withContext(Dispatchers.Main){ MPCardConnectHelper.sessionkey =  "" }
        is UseCaseResult.Error ->  withContext(Dispatchers.Main){
            QMessage.hideLoader()
            MPCardConnectHelper.sessionkey =  ""
        }
        // Empty and any other result leave the session key and loader unchanged.
        UseCaseResult.Empty -> {}
        else -> {}
    }
}
