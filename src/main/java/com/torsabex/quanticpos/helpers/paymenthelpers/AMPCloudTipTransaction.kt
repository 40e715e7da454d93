/*
 * Sends a tip adjustment for an existing transaction to the AMP cloud and reports the outcome on
 * the main thread. When the cloud accepts it as a command, the command ID is stored on the
 * transaction and a status call follows. That call's result is logged against the request map
 * before it reaches completion. Any other answer, or a failed call, is logged and reported as an
 * MPError, and the loader is hidden.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

suspend fun MPAMPHelper.ampCloudTipTransaction(
    tipModel: MPTransactionObject,
    completion: (result: Any?, error: MPError?) -> Unit
) {
    val request = MPAMPHelper.createAMPTipAdjustRequest(tipModel)
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl)
    val map = MPDeviceLogManager.createTransactionRequestLoging(tipModel, request)
    val result =
        MPApiHelper.createAMPCloudTipAdjustRequest(request.requestParams, request.pathUrl)
    when (result) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                // The payload is read as a map of nullable values, and each check below uses safe
                // casts on it.
                val dict = result.data as HashMap<String, Any?>
                if (dict["canReload"] as? Boolean == true) {
                    // Only a Gson LinkedTreeMap under "result" is read; any other shape of that
                    // value skips polling and falls to the message branch.
                    val innterDict = dict["result"] as? LinkedTreeMap<String, Any?>
                    if (innterDict != null) {
                        val commandID = MPAMPHelper.parseCommandID(innterDict["commandId"])
                        if (!commandID.isNullOrEmpty()) {
                            tipModel.ampCommandID = commandID
                            MPAMPHelper.doCodeToExecuteAMPTrransactionStatusCall(tipModel) { r, e ->
                                MPDeviceLogManager.createTransactionResponseLoging(r, map, error = e)
                                completion(r, e)
                            }
                            // Leaving the block here skips the failure handling below; completion
                            // is then called from the status call's callback.
                            return@withContext
                        }
                    }
                }
                // Both branches log and report the same message. A non-string message is reported
                // as its toString (for example, 42 becomes "42"), and a missing one as an empty
                // string.
                if (dict["message"] is String) {
                    MPDeviceLogManager.createTransactionResponseLoging(
                        dict,
                        map,
                        error = MPError(message = dict["message"] as String)
                    )
                    completion(
                        null,
                        MPError(message = dict["message"] as String)
                    )
                    QMessage.hideLoader()
                } else {
                    MPDeviceLogManager.createTransactionResponseLoging(
                        dict,
                        map,
                        error = MPError(message = dict["message"]?.toString() ?: "")
                    )
                    completion(
                        null,
                        MPError(message = dict["message"]?.toString() ?: "")
                    )
                    QMessage.hideLoader()
                }
            }
        }

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                val exception = result.exception

                //Perform http error handling here
                val httpError =
                    if (exception is HttpException) MPUtility.getHashMapFromError(exception) else null

                var msg = exception.message ?: ""

                // The HTTP error body's message replaces the exception message only when it is a
                // non-empty string.
                if (httpError != null && !(httpError["message"] as? String).isNullOrEmpty()) {
                    msg = httpError["message"] as String
                }
                // Here the exception itself is logged as the response, not an MPError.
                MPDeviceLogManager.createTransactionResponseLoging(exception, map)
                completion(null, MPError(message = msg))
                QMessage.hideLoader()
            }
        }

        is UseCaseResult.Empty -> {
        }
        else -> {}
    }
}
