/*
 * Runs an MPSyviviaDynaFlexApiFlow built from the Magensa request and an existing transaction,
 * then reports its response on the main thread. sendRequest must be called from a coroutine, and
 * completion runs only after the loader is hidden.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPMagensaRequestObject
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.MPSyviviaDynaFlexApiFlow
import com.torsabex.quanticpos.model.MPTransactionObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MagensaRefundCloseBatchRequest(private val magensaModel: MPMagensaRequestObject,
                                              private val model: MPTransactionObject,
                                              private val completion: (Boolean, String, MPTransactionObject) -> Unit) {

    suspend fun sendRequest() {
        // Unlike the open-batch request, the existing transaction model is passed as the third
        // argument.
        val flow = MPSyviviaDynaFlexApiFlow(magensaModel, null, model)
        flow.execute { response ->
            CoroutineScope(Dispatchers.Main).launch {
                QMessage.hideLoader()
                // Success is reported with an empty message, whatever the response holds.
                completion(true, "", response)
            }
        }
    }
}
