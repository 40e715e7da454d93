/*
 * Shows a loader and waits one second. It then makes sure a folder named after the app exists
 * under the app's external files directory. It writes a heap dump named heap_dump_pos.hprof into
 * that folder and asks MPDeviceLogManager to upload the common logs. The upload callback launches
 * showMemoryLogResult on the main dispatcher.
 */
package com.torsabex.quanticpos.managers

import android.os.Debug
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun performMemoryLogs() {
    QMessage.showLoader("Fetching logs please wait...")
    delay(1000)
    val fileDocumentFolder = File(MPGlobalCache.globalContext.getExternalFilesDir(null)?.absolutePath + File.separator + localizedString(R.string.app_name)+File.separator)
    if (!fileDocumentFolder.exists()) {
        // The folder has to exist before the heap dump is written into it.
        fileDocumentFolder.mkdirs()
    }
    Debug.dumpHprofData(File(MPGlobalCache.globalContext.getExternalFilesDir(null)?.absolutePath + File.separator + localizedString(R.string.app_name)+File.separator+"heap_dump_pos.hprof").absolutePath)
    MPDeviceLogManager.uploadCommonLogs { message, status ->
        CoroutineScope(Dispatchers.Main).launch {
            // A null message is shown as an empty string.
            showMemoryLogResult(status, message ?: "")
        }
    }
}
