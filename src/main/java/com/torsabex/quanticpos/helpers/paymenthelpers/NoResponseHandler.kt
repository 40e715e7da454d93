package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.pax.poslink.ProcessTransResult

internal fun handleMissingResponse(transResult: ProcessTransResult?, topActivity: Context?, listener: PaxGatewayListener) {
    QMessage.hideLoader()
    // There is no CDS-request check here, so the dialog is always shown; the text is Msg, when present,
    // followed by " No response".
    val message = transResult?.Msg?.takeIf { it.isNotEmpty() }?.let { "$it No response" } ?: "No response"
    MPCDSManager.showInternalCDSLoader(message)
    MPDialogManager.showSmallMessageDialog(
        null, localizedString(R.string.Error),
        message, NoResponseListener(), topActivity
    )
    listener.onPaxCancelled()
    // This overload receives the ProcessTransResult, not a ManageResponse.
    listener.onManageError(transResult ?: "No response")
}
