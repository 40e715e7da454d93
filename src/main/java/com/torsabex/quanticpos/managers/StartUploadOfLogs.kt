package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import com.torsabex.quanticpos.views.logs.MPLogItemView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Uploads the files of the given sync logs and reports the outcome through [completion]
 * on the main thread.
 */
suspend fun startUploadOfLogs(
    showLoader: Boolean, logs: ArrayList<MPLogItemView.MPCBSyncLogDM>,
    completion: (String, Boolean) -> Unit
) {
    // Set before the URL check and the upload; the missing-URL, error and other non-success
    // branches clear it, on the main thread.
    MPDeviceLogManager.isUploadingSyncLogs = true
    if (showLoader) {
        withContext(Dispatchers.Main) { showLoaderForUpload() }
    }
    // One File per log, in the same order as logs; existence is not checked here.
    val fileList = arrayListOf<File>()
    for (log in logs) {
        fileList.add(File(log.filePath))
    }
    val url = MPSSOManager.getNewAPIURL()
    // With no API URL, nothing is uploaded and completion reports a failure.
    if (url.isEmpty()) {
        withContext(Dispatchers.Main) {
            QMessage.hideLoader()
            completion(localizedString(R.string.unknown_error), false)
            MPDeviceLogManager.isUploadingSyncLogs = false
        }
        return
    }
    // The API service is rebuilt for the resolved URL on every call.
    MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(url))
    // Upload sync
    when (val result = MPApiHelper.uploadSyncLogs(fileList)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                handleUploadResult(result, completion)
            }
        }
        is UseCaseResult.Error -> {
            // Loader hiding, the failure callback and clearing the flag all run on the main
            // thread.
            withContext(Dispatchers.Main) {
                QMessage.hideLoader()
                completion(localizedString(R.string.unknown_error), false)
                MPDeviceLogManager.isUploadingSyncLogs = false
            }
        }

        else -> {
            withContext(Dispatchers.Main) {
                QMessage.hideLoader()
                completion(localizedString(R.string.unknown_error), false)
                MPDeviceLogManager.isUploadingSyncLogs = false
            }
        }
    }
}

private fun showLoaderForUpload() {
    QMessage.showLoader(localizedString(R.string.uploading_logs) + "...")
}
