/*
 * Handles PAX printer callbacks on the main dispatcher, and both outcomes hide the loader. Success
 * then runs the optional completion handler. An error shows a dialog with the result's message
 * instead.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.pax.poslink.peripheries.POSLinkPrinter
import com.pax.poslink.peripheries.ProcessResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PrintOnPaxListener(
    private val completionHandler: (() -> Unit)?, private val ctx: Context) : POSLinkPrinter.PrintListener {
    override fun onSuccess() {
        CoroutineScope(Dispatchers.Main).launch {
            QMessage.hideLoader()
            completionHandler?.invoke()
        }
    }

    /**
     * The completion handler is not invoked on error, so callers waiting on it get no signal.
     */
    override fun onError(processResult: ProcessResult) {
        CoroutineScope(Dispatchers.Main).launch {
            QMessage.hideLoader()
            MPDialogManager.showSmallMessageDialog(
                title = ctx.getString(R.string.Error),
                message = processResult.message.toString()
            )
        }
    }
}
