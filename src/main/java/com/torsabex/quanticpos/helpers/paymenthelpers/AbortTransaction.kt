/*
 * Asks the Valor SDK to cancel a payment request. In the SDK callback it always writes the device
 * log, then records the response on the held transaction request record and saves that record to
 * Couchbase.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.mirefen.valorsdk.api.ValorSdk
import com.torsabex.mirefen.valorsdk.model.PaymentRequestObject
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest

import java.util.HashMap

import kotlin.jvm.internal.Ref

suspend fun abortTransaction(
    valorSdk: ValorSdk,
    request: PaymentRequestObject,
    reqLogObject: HashMap<String, Any?>,
    transReq: Ref.ObjectRef<CBTransactionRequest?>
) {
    valorSdk.cancelTransaction(
        request
    ) { map, error ->
        MPDeviceLogManager.createTransactionResponseLoging(map, reqLogObject, error = error)
        // The holder is read inside the callback, so whatever record it holds when the response
        // arrives is used. If it holds null, only the device log is written.
        val element = transReq.element
        if (null != element) {
            MPValorHelper.createTransactionResponseLog(map, element, error?.displayMessage)
            CouchbaseDBHelper.saveTransactionRequestDocument(element)
        }
    }
}
