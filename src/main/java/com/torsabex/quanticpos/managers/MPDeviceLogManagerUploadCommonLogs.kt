/*
 * Uploads a zipped heap dump to the log endpoint and reports the outcome through the completion
 * callback. The dump is zipped first. If no zip file exists, the loader is hidden and a toast is
 * shown, and completion is not called. Otherwise the API address is resolved, a fresh API service
 * is installed, a one-file list is uploaded, and the response status is mapped to a message and a
 * success flag. Completion and the reset of MPDeviceLogManager.isUploadingSyncLogs run on the main
 * dispatcher.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun uploadCommonLogs(completion: (message: String?, status: Boolean) -> Unit) {

    // The heap dump is looked for under the app-specific external files directory, in a folder
    // named after the localized app name.
    val hprofFile = File(
        MPGlobalCache.globalContext.getExternalFilesDir(null)?.absolutePath + File.separator + localizedString(
            R.string.app_name
        ) + File.separator + "heap_dump_pos.hprof"
    )

    val zippedhprofFile = MPDeviceLogManager.zipHprofFile(hprofFile)
    if (!zippedhprofFile.exists()) {
        // The toast is launched rather than awaited, so the function returns before it appears.
        CoroutineScope(Dispatchers.Main).launch {
            QMessage.hideLoader()
            QMessage.showToast("Unable to upload logs. Please try again.")
        }
        return
    }

    QMessage.showLoader("Uploading logs...")

    val apiAddress = MPSSOManager.getNewAPIURL()
    // An empty address ends the upload with the localized unknown-error message and clears the
    // uploading flag.
    if (apiAddress.isEmpty()) {
        withContext(Dispatchers.Main) {
            QMessage.hideLoader()
            completion(localizedString(R.string.unknown_error), false)
            MPDeviceLogManager.isUploadingSyncLogs = false
        }
        return
    }
    // The service is rebuilt on each call so it targets the address just resolved; 600 is passed
    // for each of the three timeout arguments.
    MPApiHelper.setApiService(
        RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            apiAddress,
            600,
            600,
            600
        )
    )

    val filesList = ArrayList<File>()
    filesList.add(zippedhprofFile)
    when (val result = MPApiHelper.uploadCommonLogs(filesList)) {
        is UseCaseResult.Success<*> -> {
            withContext(Dispatchers.Main) {
                val retObj = result.data as HashMap<String, Any>
                if (retObj.keys.contains("status") && retObj["status"] != null) {
                    // status is read as a Double and truncated, so 1.0 counts as success and any
                    // other value counts as failure.
                    val mStatus = retObj["status"] as Double
                    if (mStatus.toInt() == 1) {
                        val message = retObj["message"] as? String
                        // Example: message "3" gives "3 Logs Uploaded", while a null or empty
                        // message falls back to the localized Uploaded text.
                        completion(
                            if (message.isNullOrEmpty()) localizedString(R.string.Uploaded) else "$message Logs Uploaded",
                            true
                        )
                    } else {

                        val message = retObj["message"] as? String
                        completion(
                            if (message.isNullOrEmpty()) localizedString(R.string.upload_failed) else message,
                            false
                        )
                    }
                } else {
                    // A response with no status reports failure with an empty message.
                    completion("", false)
                }

                MPDeviceLogManager.isUploadingSyncLogs = false
                QMessage.hideLoader()
            }
        }

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                QMessage.hideLoader()
                completion(localizedString(R.string.unknown_error), false)
                MPDeviceLogManager.isUploadingSyncLogs = false
            }
        }
        else -> {}
    }
}
