/*
 * Finds the stored transaction request that matches the payment request's order, check,
 * transaction type, gateway name, pay type and location. It then builds a CardConnect inquiry for
 * that transaction's reference number and launches the request on an IO coroutine. A missing
 * transaction, merchant ID or credit gateway API URL ends early with the unknown-error completion
 * on the Main dispatcher. The request log is written and saved before the URL check, so it is
 * stored even when nothing is sent.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun cardConnectEnquiryByIdBody(
    payReqObject: MPPaymentRequestObject,
    completion: (Any?, MPError?) -> Unit
) {
    val serverType = payReqObject.gateway?.name ?: ""
    val existingTxn = CouchbaseDBHelper.getTransactionRequest(
        payReqObject.orderID,
        payReqObject.checkID,
        payReqObject.transType,
        serverType,
        1,
        payReqObject.payType,
        payReqObject.locationID
    )

    // A null gateway also makes merchantID null, so passing this check is what keeps the gateway!!
    // below from failing.
    if (existingTxn == null || payReqObject.gateway?.merchantID == null) {
        withContext(Dispatchers.Main) {
            reportUnknownError(completion)
        }
        return
    }

    val refNum = existingTxn.referenceNumber
    // A fresh unique ID replaces refID before the inquiry and its device log are built from this
    // object.
    payReqObject.refID = MPUtility.getUniqueUuid()

    // Build request
    val inquiryRequest = MPCardConnectHelper.cardConnectInquiryRequest(
        payReqObject.gateway?.merchantID ?: "",
        refNum,
        payReqObject.gateway!!
    )

    // Logging
    MPCardConnectHelper.createTransactionRequestLog(
        inquiryRequest.first as HashMap<String, Any?>,
        existingTxn
    )
    CouchbaseDBHelper.saveTransactionRequestDocument(existingTxn)

    val reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(
        payReqObject,
        inquiryRequest
    )

    // Get the configured credit gateway; nothing is sent without an API URL
    val creditPaymentGateway = MPPaymentGatewayManager.getCreditPaymentGateway()
    if (creditPaymentGateway?.apiURL.isNullOrEmpty()) {
        withContext(Dispatchers.Main) {
            reportUnknownError(completion)
        }
        return
    }

    // The launched job is not joined, so this function returns before the inquiry finishes.
    CoroutineScope(Dispatchers.IO).launch {
        cardConnectEnquiryByIdRequest(
            creditPaymentGateway,
            inquiryRequest,
            reqLogObject,
            existingTxn,
            completion
        )
    }
}
