/*
 * Uploads pending device log entries as the "data" field of a request and, on a non-null
 * successful result, deletes them locally. The base URL comes from the SSO auth object when one
 * exists, otherwise from the default constant.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun startUploadingDeviceLogs() {

    val list = MPCBSocketManager.getAllDeviceLogEntry()
    // Null or empty: returns without uploading.
    if (list.isNullOrEmpty()) {
        return
    }
    val requestBody = hashMapOf<String, Any?>()
    requestBody["data"] = list
    // resolve the API base URL
    var url = CBConstants.webServiceBaseURL
    MPSSOManager.getSSOAuthObject()?.let {
        // posApiURL wins, then customPortalURL, then the default; e.g. an empty posApiURL with a
        // portal URL set picks the portal URL.
        url = if (it.posApiURL.isNullOrEmpty()) {
            if (it.customPortalURL.isNullOrEmpty()) {
                url
            } else {
                it.customPortalURL ?: ""
            }
        } else {
            it.posApiURL ?: ""
        }
        // The slash is appended only when an auth object exists.
        url = MPCommonFunctions.appendBaseURLSlashIfNotExist(url)
    }

    MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(url))

    when (val result = MPApiHelper.uploadLogs(
        requestBody, MPSSOManager.getCommonApiHeader()
    )) {

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {}
        }
        UseCaseResult.Empty -> {}
        is UseCaseResult.CustomError -> {}

        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                // Error, empty and custom-error results leave the stored logs untouched.
                if (result.data != null) {
                    MPDeviceLogManager.createDeviceLastUpdate()
                    MPDeviceLogManager.deleteAllLogs()
                }
            }
        }
    }
}
