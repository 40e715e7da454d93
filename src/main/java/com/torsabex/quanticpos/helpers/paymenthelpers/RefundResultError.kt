/*
 * Handles a refund request whose call ended in an exception. The error is saved to the file log
 * and to the transaction log, then reported to completion. A socket timeout also starts a manual
 * reversal.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import java.net.SocketTimeoutException

fun refundError(
    result: UseCaseResult.Error,
    reqLogObject: HashMap<String, Any>,
    payReqObject: MPPaymentRequestObject,
    request: MPServiceRequest,
    completion: (Any?, MPError?) -> Unit
) {
    MPAMPAgentHelper.saveFileLog(result)
    var message: String = result.exception.message ?: ""
    MPDeviceLogManager.createTransactionResponseLoging(result, reqLogObject, error = MPError(result.exception.message ?: ""))
    // On timeout the refund state is unknown, so reverse it manually
    if (result.exception is SocketTimeoutException) {
        // Only the completion message gets the localized timeout text; the log entry above keeps
        // the raw, possibly empty, message.
        if (message.isEmpty())
            message = localizedString(R.string.timeout)
        // refID must hold the request's user-defined data before the reversal is started.
        payReqObject.refID = request.userDefinedData
        MPAMPAgentHelper.callManualReversalTransaction(payReqObject)
    }
    completion(null, MPError(message))
    QMessage.hideLoader()
}
