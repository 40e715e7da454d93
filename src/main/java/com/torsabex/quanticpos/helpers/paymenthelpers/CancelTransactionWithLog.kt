package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.mirefen.valorsdk.api.ValorSdk
import com.torsabex.mirefen.valorsdk.model.PaymentRequestObject
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import kotlin.jvm.internal.Ref

/**
 * Sends a cancel transaction request to ValorSDK and logs the response.
 *
 * @param sdk The ValorSDK instance used for the cancel call
 * @param request The cancel payment request object
 * @param reqLogObject The request log map the response log is linked to
 * @param transReq The Couchbase transaction request document being updated
 */
suspend fun cancelTransactionWithLog(
    sdk: ValorSdk,
    request: PaymentRequestObject,
    reqLogObject: HashMap<String, Any>,
    transReq: Ref.ObjectRef<CBTransactionRequest>
) {

    // Logging and the document update both happen inside the response callback, for errors and
    // successes alike.
    sdk.cancelTransaction(request) { map, _error ->

        // Always log response
        MPDeviceLogManager.createTransactionResponseLoging(
            map,
            reqLogObject,
            error = _error
        )

        // With no document in the ref, only the device log is written.
        transReq.element?.let { doc ->
            MPRenbezaHelper.createTransactionResponseLog(
                map,
                doc,
                _error?.displayMessage
            )
            // Saved after the response log is attached, so the stored document includes it.
            CouchbaseDBHelper.saveTransactionRequestDocument(doc)
        }
    }

}
