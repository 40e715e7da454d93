/*
 * Retries a failed automatic batch close through PAX after a pause. It bumps the shared retry
 * counter, copies it to cbBatchClose and saves only that field, shows the loader on the main
 * thread, then sets isClosingBatch before starting the close.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun retryAutoBatchCloseForFailedBatchTask() {
    // Wait before retrying, then retry only if no batch close is already running
    delay(30000)
    if (!MPBatchCloseManager.isClosingBatch) {
        // Example: a count of 1 becomes 2, and 2 is kept in memory and stored under
        // retryFailedCount.
        MPBatchCloseManager.retryFailedAutoBatchCount++
        MPBatchCloseManager.cbBatchClose.retryFailedCount = MPBatchCloseManager.retryFailedAutoBatchCount
        CouchbaseDBHelper2.updatePartialFieldInBatchClose(
            MPBatchCloseManager.cbBatchClose.batchCloseID,
            hashMapOf("retryFailedCount" to MPBatchCloseManager.retryFailedAutoBatchCount)
        )
        withContext(Dispatchers.Main) {
            QMessage.showLoader(localizedString(R.string.closing_batch))
        }
        MPBatchCloseManager.isClosingBatch = true
        MPBatchCloseManager.startClosingBatchOnPax(null, MPBatchCloseType.AUTO)
    }
}
