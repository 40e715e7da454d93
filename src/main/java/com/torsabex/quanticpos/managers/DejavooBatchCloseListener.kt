/*
 * Finishes a Dejavoo batch close once the batch total is reported: it records the close type,
 * builds and prints the close document, marks the terminal's batch closed and clears the closing
 * flag, then updates the UI on the main thread.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DejavooBatchCloseListener(
    private val batchCloseType: Int,
    private val ctx: Context,
    private val batchType: MPBatchCloseType,
    private val batchEnqObj: MPBatchReportDM,
    private val listener: MPBatchCloseManager.BatchCloseListener?
) : MPBatchCloseManager.BatchCloseListener {
    /**
     * Steps before the launch run on the caller's thread; only the loader, the listener callback
     * and the auto-batch UI work are posted to Main.
     */
    override fun onBatchCalculated(batchTotal: Double) {
        MPBatchCloseManager.cbBatchClose.batchCloseType = batchCloseType
        MPBatchCloseManager.createBatchCloseDocPrintReceiptDejavoo(ctx, batchType, batchEnqObj)
        MPBatchCloseManager.updateBatchCloseByTerminalIds(batchEnqObj.batchNum)
        MPBatchCloseManager.closingBatch = false
        CoroutineScope(Dispatchers.Main).launch {
            QMessage.hideLoader()
            listener?.onBatchCloseCompleted("Batch Closed")
            if (batchType == MPBatchCloseType.AUTO) {
                MPBatchCloseManager.updateUIForAutoBatch("Batch Closed")
            }
        }
    }
}
