/*
 * Ends the card-connect session by passing the pair's two maps as the API call's two arguments. It
 * then clears MPCardConnectHelper.sessionkey on the main dispatcher whether the call succeeds or
 * fails, and on failure it also hides the loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun doCodeToEndCardConnectSession(request: Pair<HashMap<String, Any>, HashMap<String, Any>>) {
    when (val response = MPApiHelper.cardConnectEndSessionRequest(request.first, request.second)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                MPCardConnectHelper.sessionkey = ""
            }
        }

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                QMessage.hideLoader()
                MPCardConnectHelper.sessionkey = ""
            }
        }

        // An Empty result leaves the key unchanged.
        UseCaseResult.Empty -> {}
        else -> {}
    }
}
