/*
 * Finishes an AMP batch close once the batch is calculated. It creates the close document and
 * prints its receipt, updates the batch close by terminal ids, resets the shared closing flag and
 * reports completion.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AmpBatchCloseListener1(
    private val ctx: Context?,
    private val batchType: MPBatchCloseType,
    private val batchEnqObj: MPBatchReportDM,
    private val listener: MPBatchCloseManager.BatchCloseListener?
) : MPBatchCloseManager.BatchCloseListener {

    override fun onBatchCalculated(batchTotal: Double) {
        // The steps run in order in one main-thread coroutine, so closingBatch is reset only after
        // the document and terminal updates.
        CoroutineScope(Dispatchers.Main).launch {
            MPBatchCloseManager.createBatchCloseDocumentNPrintReceiptForAMP(ctx, batchType, batchEnqObj)
            MPBatchCloseManager.updateBatchCloseByTerminalIds()
            MPBatchCloseManager.closingBatch = false
            QMessage.hideLoader()
            listener?.onBatchCloseCompleted("Batch Closed")
            // A null listener skips the callback, and only AUTO closes also refresh the auto-batch
            // UI.
            if (batchType == MPBatchCloseType.AUTO) {
                MPBatchCloseManager.updateUIForAutoBatch("Batch Closed")
            }
        }
    }
}
