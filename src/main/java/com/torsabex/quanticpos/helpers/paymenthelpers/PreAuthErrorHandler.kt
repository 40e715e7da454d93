package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import java.net.SocketTimeoutException
import retrofit2.HttpException

internal suspend fun handlePreAuthError(
    result: UseCaseResult.Error,
    transRequest: CBTransactionRequest?,
    payReqObject: MPPaymentRequestObject,
    completion: completionBlock,
    reqLogObject: HashMap<String, Any>
) {
    var errorMessage = result.exception.message ?: ""
    val listOfDeniedMessages =
        if (result.exception is HttpException) MPUtility.getHashMapFromError(result.exception) else null

    if (!(listOfDeniedMessages?.get("message") as? String).isNullOrEmpty()) {
        errorMessage = listOfDeniedMessages?.get("message") as String
    }

    // Writes a response log only when there is a transaction request.
    transRequest?.let {
        MPDeviceLogManager.createTransactionResponseLoging(
            MPUtility.convertToHashMap(result.exception),
            reqLogObject, error = MPError(errorMessage)
        )
    }

    // On timeout, flush the terminal and reverse the pre-auth
    if (result.exception is SocketTimeoutException) {
        // A message from the server is kept. The localized timeout text is used only when the
        // message is empty.
        if (errorMessage.isEmpty()) {
            errorMessage = localizedString(R.string.timeout)
        }
        // The reversal runs in the flush callback whatever the flush returns. completion below
        // does not wait for either.
        MPAMPHelper.doCodeToFlushAMP(payReqObject.gateway!!) {obj, err ->
            MPAMPHelper.callManualReversalTransaction(payReqObject)
        }
    }

    completion(null, MPError(errorMessage))
    QMessage.hideLoader()
}
