/*
 * Copies each log file into CouchbaseHelper's temp directory and describes every copy as a
 * Couchbase sync-log record dated from its file name. The list of records goes to the completion
 * on the main dispatcher.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPLogType
import com.torsabex.quanticpos.views.logs.MPLogItemView.MPCBSyncLogDM
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun copiedFiles(logList: ArrayList<File>, completion: (ArrayList<MPCBSyncLogDM>) -> Unit) {
    val syncLogList = ArrayList<MPCBSyncLogDM>()
    try {
        val path = CouchbaseHelper.getTempFilePath()
        val tempFile = File(path)
        if(!tempFile.exists())
            // Creating the directory first keeps copyTo from failing on a missing parent.
            tempFile.mkdirs()

        logList.forEach {
            // The path and name are joined by plain concatenation, so the temp path must end with
            // a separator for the copy to land inside it.
            val tempFile1 = File(path + it.name)
            // Overwrite is on, so an existing copy with the same name is replaced.
            it.copyTo(tempFile1, true)
            val syncLog = MPCBSyncLogDM()
            syncLog.fileName = tempFile1.name
            syncLog.filePath = tempFile1.absolutePath
            syncLog.logType = MPLogType.COUCHBASE
            syncLog.dateCreated = CouchbaseHelper.getDateFromStr(tempFile1.name)
            syncLogList.add(syncLog)
        }
        withContext(Dispatchers.Main) {
            completion(syncLogList)
        }
    } catch (e: Exception) {
        // Copy failures deliver an empty list, so the completion is always called
        withContext(Dispatchers.Main) {
            completion(ArrayList())
        }
    }
}
