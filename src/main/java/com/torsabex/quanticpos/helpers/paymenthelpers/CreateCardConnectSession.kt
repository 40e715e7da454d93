/*
 * Opens a card-connect session. It first replaces the service held by MPApiHelper with one built
 * for the credit gateway's URL, then sends the session request with the gateway's secret key. On
 * success it stores the session key from the response header in MPCardConnectHelper.sessionkey.
 * Every result reaches the completion callback on the main dispatcher, and only the Error branch
 * hides the loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.getJsonObject
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

suspend fun doCodeToCreateCardConnectSession(completion: (Any, MPError?) -> Unit) {
    val creditPaymentGateway = MPPaymentGatewayManager.getCreditPaymentGateway()
    // A missing gateway or an empty URL returns at once, and completion is never called.
    if (creditPaymentGateway?.apiURL.isNullOrEmpty()) {
        return
    }
    MPApiHelper.setApiService(
        RetrofitUtil.createUnformattedApiService(
            creditPaymentGateway?.apiURL ?: ""
        )
    )
    val request = MPCardConnectHelper.cardConnectSessionRequest()
    when (val response =
        MPApiHelper.cardConnectSessionRequest(
            creditPaymentGateway?.apiSecretKey ?: "",
            request
        )) {
        is UseCaseResult.Success -> {
            // The callback and the session-key write both run on the main dispatcher.
            withContext(Dispatchers.Main) {
                if (response.data.isSuccessful) {
                    val headersResponse = response.data.headers()
                    if (headersResponse.size > 0) {
                        val sessionKey = headersResponse.get("X-CardConnect-SessionKey")
                        if (sessionKey != null) {
                            // Only the part before the first ';' is the session key
                            val sessionKeys = sessionKey.split(";")
                            if (sessionKeys.isNotEmpty()) {
                                // For example, a header value of "k1;k2" stores "k1".
                                MPCardConnectHelper.sessionkey = sessionKeys[0]
                            }
                        }
                    }
                    // Completion gets the headers even when the session-key header is absent, and
                    // in that case the stored key is left as it was.
                    completion(headersResponse, null)
                } else {
                    // An unsuccessful response without an error body calls no completion at all.
                    response.data.errorBody()?.let {
                        val errorBody = it.getJsonObject<HashMap<String, Any?>>()
                        if (errorBody != null) {
                            val errorMessage = errorBody["errorMessage"] as? String
                            if (!errorMessage.isNullOrEmpty()) {
                                // Only a non-empty string in errorMessage becomes the MPError
                                // text; otherwise the fallback is "Failed".
                                completion(response, MPError(errorBody["errorMessage"] as String))
                                return@withContext
                            }
                        }
                        completion(response, MPError("Failed"))
                    }
                }
            }
        }

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                QMessage.hideLoader()
                if (response.exception is HttpException) {
                    val errorBody = MPUtility.getHashMapFromError(response.exception as HttpException)
                    if (errorBody != null) {
                        val errorMessage = errorBody["errorMessage"] as? String
                        if (!errorMessage.isNullOrEmpty()) {
                            completion(response, MPError(errorBody["errorMessage"] as String))
                            return@withContext
                        }
                    }
                    // An HTTP failure with no usable errorMessage falls back to the exception
                    // message, or to an empty string when that message is null.
                    completion(response, MPError(response.exception.message ?: ""))
                } else {
                    completion(response, MPError(response.exception.message ?: ""))
                }
            }
        }

        // Empty and any other result do nothing, not even call completion.
        UseCaseResult.Empty -> {}
        else -> {}
    }
}
