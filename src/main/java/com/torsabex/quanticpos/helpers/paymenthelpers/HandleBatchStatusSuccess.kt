/*
 * Converts a successful batch status response into a map for the caller, or completes with null
 * when the HTTP status fails.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult

import retrofit2.Response

internal fun handleBatchStatusSuccess(
    result: UseCaseResult.Success<Response<Any>>,
    completion: (HashMap<String, Any?>?) -> Unit
) {

    val response = result.data

    if (response.isSuccessful) {

        response.code()

        // A body that is not a map casts to null instead of throwing.
        val payload = response.body() as? Map<String, Any?>

        if (payload != null) {
            val responseDictionary = HashMap<String, Any?>(payload)
            completion(responseDictionary)
        } else {
            completion(null)
        }

    } else {
        completion(null)
    }
}
