package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners

/**
 * Dialog callback: only a confirmed choice uploads the in-memory logs.
 */
class ConfirmLogsUploadListener : CommonListeners {
    override fun onPositive() {
        MPDeviceLogManager.performMemoryLogs()
    }

    override fun onNegative() {
        // Nothing to do when the upload is declined
    }
}
