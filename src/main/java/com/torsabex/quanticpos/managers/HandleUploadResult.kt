/*
 * Turns an upload response map into a message and a success flag for the callback, then clears the
 * uploading flag and hides the loader. The result is cast to Success, so any other kind of result
 * throws before the callback runs.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString

suspend fun handleUploadResult(
    result: UseCaseResult<HashMap<String, Any>>,
    completion: (String, Boolean) -> Unit
) {
    val data = (result as UseCaseResult.Success).data
    if (data.containsKey("status") && data["status"] != null) {
        // Status is read as a Double, and toInt truncates it, so 1.0 and 1.9 both count as
        // success.
        val receivedStatus = data["status"] as Double
        if (receivedStatus.toInt() == 1) {
            val message = data["message"] as? String
            completion(
                if (message.isNullOrEmpty()) localizedString(R.string.Uploaded) else message,
                true
            )
        } else {
            val errorMessage = data["message"] as? String
            completion(
                if (errorMessage.isNullOrEmpty()) localizedString(R.string.upload_failed) else errorMessage,
                false
            )
        }
    } else {
        // A missing or null status gives an empty message and false.
        completion("", false)
    }

    // These steps run only after the callback has returned.
    MPDeviceLogManager.isUploadingSyncLogs = false
    QMessage.hideLoader()
}
