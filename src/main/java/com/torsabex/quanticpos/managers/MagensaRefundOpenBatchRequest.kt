/*
 * Runs an MPSyviviaDynaFlexApiFlow built from the Magensa request object alone and hands its
 * transaction response back on the main thread.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPMagensaRequestObject
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.MPSyviviaDynaFlexApiFlow
import com.torsabex.quanticpos.model.MPTransactionObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MagensaRefundOpenBatchRequest(private val magensaModel: MPMagensaRequestObject,
                                             private val completion: (Boolean, String, MPTransactionObject) -> Unit) {

    suspend fun sendRequest() {
        val flow = MPSyviviaDynaFlexApiFlow(magensaModel, null)
        flow.execute { response ->
            CoroutineScope(Dispatchers.Main).launch {
                QMessage.hideLoader()
                // Reports success with an empty message, whatever the response holds.
                completion(true, "", response)
            }
        }
    }
}
