/*
 * Stops one-shot replication, restarts continuous replication, then passes the result to the
 * optional callback on Main.
 */
package com.torsabex.quanticpos.managers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun stopReplicatorAndNotify(
    doneSyncing: ((finished: Boolean) -> Unit)?,
    finished: Boolean
) {
    MPExecutionManager.stopOneShotAndStartContineousReplicator()
    withContext(Dispatchers.Main) {
        doneSyncing?.invoke(finished)
    }
}
