/*
 * Finishes a CardConnect batch close by updating terminal IDs, clearing the shared closing flag
 * and then notifying the listener.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.MPBatchCloseType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun closeBatchOnCardConnect(listener: MPBatchCloseManager.BatchCloseListener?, batchType: MPBatchCloseType) {
    MPBatchCloseManager.updateBatchCloseByTerminalIds()
    MPBatchCloseManager.isClosingBatch = false
    // The two steps above run on the caller's dispatcher, but the listener and UI calls are
    // switched to the main one.
    withContext(Dispatchers.Main) {
        listener?.onBatchCloseCompleted("Batch Closed")
        if (batchType == MPBatchCloseType.AUTO) {
            MPBatchCloseManager.updateUIForAutoBatch("Batch Closed")
        }
    }
}
