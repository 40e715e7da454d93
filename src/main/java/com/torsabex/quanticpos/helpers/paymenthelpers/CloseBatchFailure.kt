/*
 * Handles a failed batch-close call by logging the exception message as the response error,
 * passing that message to completion with null data, and hiding the loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError

internal fun MPAMPAgentHelper.handleCloseBatchFailure(
    result: UseCaseResult.Error,
    reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit
) {
    MPDeviceLogManager.createTransactionResponseLoging(
        result, reqLogObject, error = MPError(result.exception.message ?: "")
    )
    // A null exception message becomes an empty-string error.
    completion(null, MPError(result.exception.message ?: ""))
    QMessage.hideLoader()
}
