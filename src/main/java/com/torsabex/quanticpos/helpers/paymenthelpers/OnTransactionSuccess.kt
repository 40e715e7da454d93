/*
 * Handles a successful tap-and-pay transaction: after a one-second pause it reattaches the
 * secondary display and passes the response, as a map, with the requests and log object to the
 * success handler.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.toMap
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import kotlinx.coroutines.delay
import org.json.JSONObject

internal suspend fun onTransactionSuccess(
    jsonObject: JSONObject,
    payReqObject: MPPaymentRequestObject,
    transRequest: CBTransactionRequest?,
    completion: (Any?, MPError?) -> Unit,
    reqLogObject: HashMap<String, Any>
) {
    delay(1_000)
    MPExecutionManager.reattachSecondaryDisplay()
    val transactionResponse = jsonObject.toMap()
    MPDejavooTapAndPayHelper.handleTapPaySuccessResponse(transactionResponse, payReqObject, transRequest, completion, reqLogObject)
    // The loader is hidden only after the success handler returns, whereas the error path hides it
    // first.
    QMessage.hideLoader()
}
