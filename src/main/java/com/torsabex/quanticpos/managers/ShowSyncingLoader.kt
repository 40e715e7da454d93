/*
 * Shows a cancellable syncing loader. Cancelling stops the one-shot replication through
 * stopReplicatorAndNotify, which reports false to the optional callback on the Main thread.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun showSyncingLoader(doneSyncing: ((finished: Boolean) -> Unit)?) {
    QMessage.showLoader(
        "${localizedString(R.string.syncing)}...",
        object : MPLoaderView.LoaderListener {
            override fun onCancel() {
                //stop the one-shot replicator, go back to continuous replication and report an unfinished sync
                CoroutineScope(Dispatchers.IO).launch {
                    stopReplicatorAndNotify(doneSyncing, false)
                }
            }
        })
}
