/*
 * Turns a list of log files into log item models marked as Couchbase logs and passes them to the
 * callback on the main dispatcher. Each model takes the file's name, its absolute path and a date
 * parsed from that name. If an exception is thrown inside the try, the callback gets an empty list
 * on the main dispatcher.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPLogType
import com.torsabex.quanticpos.views.logs.MPLogItemView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun collectPaxFileLogs(
    logList: ArrayList<File>,
    completion: (ArrayList<MPLogItemView.MPCBSyncLogDM>) -> Unit
) {
    try {
        val copyArrayList = ArrayList<MPLogItemView.MPCBSyncLogDM>()
        logList.forEach { file ->
            val dm = MPLogItemView.MPCBSyncLogDM().apply {
                fileName = file.name
                filePath = file.absolutePath
                logType = MPLogType.COUCHBASE
                // The creation date comes from parsing the file name, not from the file's own
                // timestamps.
                dateCreated = CouchbaseHelper.getDateFromStr(file.name)
            }
            copyArrayList.add(dm)
        }

        // Switching to the main dispatcher means the callback runs there.
        withContext(Dispatchers.Main) {
            deliverCopiedFileList(completion,copyArrayList)
        }
    } catch (e: Exception) {
        // Failures while building the list deliver an empty list
        withContext(Dispatchers.Main) {
            completion(ArrayList())
        }
    }
}
