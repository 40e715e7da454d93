/*
 * Handles the end of an AMP batch close once the batch is calculated. It creates the close
 * document and prints its receipt, updates the batch close by terminal ids, resets the closing
 * flag and signals completion.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AmpBatchCloseListener3(
    private val ctx: Context?,
    private val batchType: MPBatchCloseType,
    private val batchEnqObj: MPBatchReportDM,
    private val listener: MPBatchCloseManager.BatchCloseListener?
) : MPBatchCloseManager.BatchCloseListener {

    override fun onBatchCalculated(batchTotal: Double) {
        // The steps run in sequence in one main-thread coroutine, so closingBatch is reset only
        // once the document and terminal updates are done.
        CoroutineScope(Dispatchers.Main).launch {
            MPBatchCloseManager.createBatchCloseDocumentNPrintReceiptForAMP(ctx, batchType, batchEnqObj)
            MPBatchCloseManager.updateBatchCloseByTerminalIds()
            MPBatchCloseManager.closingBatch = false
            QMessage.hideLoader()
            listener?.onBatchCloseCompleted("Batch Closed")
            // A null listener is skipped, and only AUTO closes also refresh the auto-batch UI.
            if (batchType == MPBatchCloseType.AUTO) {
                MPBatchCloseManager.updateUIForAutoBatch("Batch Closed")
            }
        }
    }
}
