/*
 * Finishes a batch close reported by the Positive weblink app: it sets the close type, builds and
 * prints its close document, marks terminals closed without a batch number and clears the closing
 * flag, then hands UI updates to the main thread.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PositiveWeblinkBatchCloseListener(
    private val batchCloseType: Int,
    private val ctx: Context,
    private val batchType: MPBatchCloseType,
    private val batchEnqObj: MPBatchReportDM,
    private val listener: MPBatchCloseManager.BatchCloseListener?
) : MPBatchCloseManager.BatchCloseListener {
    override fun onBatchCalculated(batchTotal: Double) {
        MPBatchCloseManager.cbBatchClose.batchCloseType = batchCloseType
        MPBatchCloseManager.createBatchCloseDocumentNPrintReceiptForPositiveApp(ctx, batchType, batchEnqObj)
        MPBatchCloseManager.updateBatchCloseByTerminalIds()
        MPBatchCloseManager.closingBatch = false
        // Only the loader, the listener callback and the auto-batch UI refresh run on Main; the
        // steps above run on the caller's thread.
        CoroutineScope(Dispatchers.Main).launch {
            QMessage.hideLoader()
            listener?.onBatchCloseCompleted("Batch Closed")
            if (batchType == MPBatchCloseType.AUTO) {
                MPBatchCloseManager.updateUIForAutoBatch("Batch Closed")
            }
        }
    }
}
