/*
 * Looks up a stored failed automatic batch close and, if one exists and no close is running, asks
 * on the main thread whether to close it now. The record is shared with MPBatchCloseManager twice:
 * it is marked as prompted before the dialog shows, then placed in cbBatchClose on a yes answer.
 * closeBatchNow takes no argument, so that field is how it receives the record.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun checkIfAutoBatchCloseFailedAndNotPromptedTask() {
    val couchbaseDB = CouchbaseHelper.couchbaseDatabase
    if (couchbaseDB != null) {
        CouchbaseDBHelper2.getFailedAutoBatchClosed()?.let { btch ->

            if (btch.isSuccess != 1) {
                // The prompt is skipped while MPBatchCloseManager reports a close already in
                // progress.
                if (!MPBatchCloseManager.isClosingBatch){
                    withContext(Dispatchers.Main) {
                        // The prompt needs a top activity, a non-null employee object and a
                        // non-empty location ID. Otherwise the record is never marked as prompted.
                        if (MPUtility.getTopActivity() != null && MPEmployeeManager.employeeObject != null && MPLocationManager.locationID.isNotEmpty() && MPUtility.getTopActivity() != null) {
                            MPBatchCloseManager.setUserPromptedForBatchClose(btch)
                            val title = localizedString(R.string.close_batch)
                            MPDialogManager.showSmallConfirmationDialog(
                                localizedString(R.string.yes),
                                localizedString(R.string.no),
                                "Batch is not closed. Do you want to close the batch now?",
                                title,
                                object : CommonListeners {
                                    override fun onPositive() {
                                        MPBatchCloseManager.cbBatchClose = btch
                                        MPBatchCloseManager.closeBatchNow()
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }


}
