/*
 * Finishes a Valor batch close once its total is calculated. It writes the close type into the
 * manager's shared cbBatchClose, creates the close document and prints the receipt, updates the
 * terminal records and clears the closing flag. Loader and listener updates follow on the main
 * thread.
 */
package com.torsabex.quanticpos.managers

import android.content.Context

import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ValorBatchCloseListener(
    private val batchCloseType: Int,
    private val ctx: Context,
    private val batchType: MPBatchCloseType,
    private val batchEnqObj: MPBatchReportDM,
    private val listener: MPBatchCloseManager.BatchCloseListener?
) : MPBatchCloseManager.BatchCloseListener {
    override fun onBatchCalculated(batchTotal: Double) {
        // Sets the shared record's close type ahead of the document call and terminal update
        // below.
        MPBatchCloseManager.cbBatchClose.apply {
            this.batchCloseType = this@ValorBatchCloseListener.batchCloseType
        }
        MPBatchCloseManager.createBatchCloseDocPrintReceiptValor(ctx, batchType, batchEnqObj)
        MPBatchCloseManager.updateBatchCloseByTerminalIds()
        MPBatchCloseManager.isClosingBatch = false
        // Manager state and the flag are already updated on the calling thread before this UI work
        // is queued on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            QMessage.hideLoader()
            listener?.onBatchCloseCompleted("Batch Closed")
            if (batchType == MPBatchCloseType.AUTO) {
                MPBatchCloseManager.updateUIForAutoBatch("Batch Closed")
            }
        }
    }
}
