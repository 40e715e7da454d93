/*
 * Runs an MPSyviviaDynaFlexApiFlow from the Magensa request alone, in the same steps as
 * MagensaRefundOpenBatchRequest, and reports its response on the main thread.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPMagensaRequestObject
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.MPSyviviaDynaFlexApiFlow
import com.torsabex.quanticpos.model.MPTransactionObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MagensaVoidTabRequest(private val magensaModel: MPMagensaRequestObject,
                                     private val completion: (Boolean, String, MPTransactionObject) -> Unit) {

    suspend fun sendRequest() {
        // The second argument is null and no transaction model is passed here.
        val flow = MPSyviviaDynaFlexApiFlow(magensaModel, null)
        flow.execute { response ->
            CoroutineScope(Dispatchers.Main).launch {
                QMessage.hideLoader()
                // The first two arguments are fixed at true and an empty string; only the response
                // varies.
                completion(true, "", response)
            }
        }
    }
}
