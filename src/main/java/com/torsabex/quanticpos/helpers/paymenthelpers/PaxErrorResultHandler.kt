/*
 * Closes out a PAX request whose result code is ERROR: it leaves transaction mode, hides the
 * loader, and shows the terminal's message on the customer display and in an error dialog, then
 * notifies the listener.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.pax.poslink.ProcessTransResult

internal class PaxErrorResultHandler(
	private val transResult: ProcessTransResult,
	private val topActivity: Context?,
	private val listener: PaxGatewayListener
) {
	fun run() {
		MPPaxHelperManager.setInTransactionMode(false)
		QMessage.hideLoader()
		MPCDSManager.showInternalCDSLoader(transResult.Msg)
		MPDialogManager.showSmallMessageDialog(
			title = localizedString(R.string.Error),
			message = transResult.Msg,
			ctx = topActivity
		)

		// The listener hears of the cancel first, then receives the failed result.
		listener.onPaxCancelled()
		listener.onManageError(transResult)
	}
}
