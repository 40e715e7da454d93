/*
 * Shows a confirmation dialog for an offline transaction and passes the user's answer to the
 * caller through the given channel: true to continue, false to stop.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.tsysapiflow

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError
import kotlinx.coroutines.channels.Channel

fun MPSyviviaTsysApiFlow.showOfflineTxnConfirmation(localChannel: Channel<Boolean>) {
    // The negative button text keeps its default value
    MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.continue_txt),
        message = localizedString(R.string.offline_txn_confirmation), title = "Confirmation",
        listeners = object : CommonListeners {
            override fun onPositive() {
                localChannel.trySend(true)
            }

            override fun onNegative() {
                // Set before sending false, so a receiver that wakes on false already finds the
                // cancelled error on the flow.
                error = MPError(localizedString(R.string.cancelled))
                localChannel.trySend(false)
            }
        })
}
