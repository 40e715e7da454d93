/*
 * Handles a failed paid-yet fetch: it logs the exception as the transaction response, passes it
 * with a parsed MPError to completion, then hides the loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import retrofit2.Response

suspend fun fetchPaidYetError(
            result: UseCaseResult<Response<Any>>,
            reqLogObject: HashMap<String,Any>,
            completion:(Any?,MPError?) ->Unit) {
        // The cast throws if the result is not an Error, so callers must check the variant before
        // calling.
        val serviceError = (result as UseCaseResult.Error).exception
        MPDeviceLogManager.createTransactionResponseLoging(toJsonString(serviceError), reqLogObject, error = null)
        completion(serviceError,MPError(MPPaidYetHelper.parseExceptionMessage(serviceError)))
        QMessage.hideLoader()
    }
