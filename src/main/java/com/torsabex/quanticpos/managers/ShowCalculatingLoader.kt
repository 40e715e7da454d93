/*
 * Shows a calculating loader whose cancel action notifies the optional listener and then calls
 * MPBatchCloseManager.cancelJob.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString

internal fun showCalculatingLoader(listener: MPBatchCloseManager.BatchCloseListener?) {
    QMessage.showLoader(
        localizedString(R.string.calculating),
        object : MPLoaderView.LoaderListener {
            override fun onCancel() {
                // A null listener skips only this notification; the job is cancelled either way.
                listener?.onBatchCancelled()
                MPBatchCloseManager.cancelJob()
            }
        })
}
