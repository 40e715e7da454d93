/*
 * Deletes the log file at the item's path if it exists. The completion then runs on the main
 * dispatcher, even when the file is missing.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.views.logs.MPLogItemView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deletePaxSingleLog(item : MPLogItemView.MPCBSyncLogDM, completion: () -> Unit) {
    val file = File(item.filePath)
    if(file.exists()){
        file.delete()
    }
    withContext(Dispatchers.Main){
        completion()
    }
}
