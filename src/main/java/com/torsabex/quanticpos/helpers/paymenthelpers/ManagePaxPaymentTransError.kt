/*
 * Handles any other PAX transaction result. It turns transaction mode off, shows the result's
 * message on the CDS and in an error dialog, then reports the cancellation and the result to the
 * gateway listener.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDialogManager
import com.pax.poslink.ProcessTransResult

internal fun handleOtherResult(transResult: ProcessTransResult?, context: Context?, listener: PaxGatewayListener) {
    QMessage.hideLoader()
    MPPaxHelperManager.setInTransactionMode(false)
    MPCDSManager.showInternalCDSLoader(transResult?.Msg)
    MPDialogManager.showSmallMessageDialog(null, localizedString(R.string.Error), transResult?.Msg, null, context)
    listener.onPaxCancelled()
    // A null result is reported as the text "No response".
    listener.onManageError(transResult ?: "No response")
}
