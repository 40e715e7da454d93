/*
 * Closes out a PAX request whose result code is TimeOut the same way as an error: it hides the
 * loader, leaves transaction mode, and puts the terminal's message on the customer display and in
 * an error dialog, then tells the listener.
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

internal class PaxTimeoutResultHandler(
	private val transResult: ProcessTransResult,
	private val topActivity: Context?,
	private val listener: PaxGatewayListener
) {
	fun run() {
		QMessage.hideLoader()
		MPPaxHelperManager.setInTransactionMode(false)
		MPCDSManager.showInternalCDSLoader(transResult.Msg)
		MPDialogManager.showSmallMessageDialog(
			title = localizedString(R.string.Error),
			message = transResult.Msg,
			ctx = topActivity
		)

		listener.onPaxCancelled()
		listener.onManageError(transResult)
	}
}
