/*
 * Deletes a log's file at its own path and its copy under the sync-log directory, then runs
 * completion on the main dispatcher.
 */
package com.torsabex.quanticpos.couchbase

import com.torsabex.quanticpos.views.logs.MPLogItemView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteSingleLog(item: MPLogItemView.MPCBSyncLogDM, completion: () -> Unit) {
    val logFile = File(item.filePath)
    if (logFile.exists()) {
        logFile.delete()
    }
    // The path is built by plain concatenation, so syncLogFilePath must end with a separator.
    val syncLogFile = File(CouchbaseHelper.syncLogFilePath + item.fileName)
    if (syncLogFile.exists()) {
        syncLogFile.delete()
    }
    withContext(Dispatchers.Main) {
        completion()
    }
}
