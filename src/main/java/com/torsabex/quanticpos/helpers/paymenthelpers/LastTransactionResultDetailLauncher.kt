/*
 * Runs a LastTransactionResultDetailPost with the same four values after switching to
 * Dispatchers.Main. The completion callback is therefore invoked on the Android main thread, and
 * run suspends until that post returns.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LastTransactionResultDetailLauncher(
    private val resultPair: Pair<HashMap<String, Any>?, MPError?>,
    private val completion: (HashMap<String, Any>?, MPError?, HashMap<String, Any>?) -> Unit,
    private val reqLogObject: HashMap<String, Any>,
    private val requestTransactionResult: MPServiceRequest
) {
    suspend fun run() {
        withContext(Dispatchers.Main) {
            LastTransactionResultDetailPost(
                resultPair,
                completion,
                reqLogObject,
                requestTransactionResult
            ).run()
        }
    }
}
