/*
 * Completes a batch close once its total is known: it stores batchCloseType on the shared
 * cbBatchClose record, runs the AMP document step and the terminal update on the calling thread,
 * then clears isClosingBatch. Loader, listener and AUTO UI work are posted to the main thread.
 */
package com.torsabex.quanticpos.managers

import android.content.Context

import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AmpBatchCloseListener(
    private val batchCloseType: Int,
    private val ctx: Context,
    private val batchType: MPBatchCloseType,
    private val batchEnqObj: MPBatchReportDM,
    private val listener: MPBatchCloseManager.BatchCloseListener?
) : MPBatchCloseManager.BatchCloseListener {
    override fun onBatchCalculated(batchTotal: Double) {
        MPBatchCloseManager.cbBatchClose.batchCloseType = batchCloseType

        MPBatchCloseManager.createBatchCloseDocumentNPrintReceiptForAMP(
            ctx,
            batchType,
            batchEnqObj
        )
        MPBatchCloseManager.updateBatchCloseByTerminalIds()
        // Cleared before the main-thread block runs, so retryAutoBatchCloseForFailedBatchTask may
        // already start another close.
        MPBatchCloseManager.isClosingBatch = false
        CoroutineScope(Dispatchers.Main).launch {
            QMessage.hideLoader()
            listener?.onBatchCloseCompleted("Batch Closed")
            if (batchType == MPBatchCloseType.AUTO)
                MPBatchCloseManager.updateUIForAutoBatch("Batch Closed")
        }

    }
}
