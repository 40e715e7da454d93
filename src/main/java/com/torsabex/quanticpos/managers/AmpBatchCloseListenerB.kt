/*
 * Finishes an AMP batch close once the batch total is calculated, with the same steps as listener
 * A. On the main dispatcher it builds and prints the close receipt, updates by terminal IDs,
 * resets the shared closing flag, hides the loader and notifies the listener.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AmpBatchCloseListenerB(
    private val ctx: Context,
    private val batchType: MPBatchCloseType,
    private val batchEnqObj: MPBatchReportDM,
    private val listener: MPBatchCloseManager.BatchCloseListener?
) : MPBatchCloseManager.BatchCloseListener {
    override fun onBatchCalculated(batchTotal: Double) {
        CoroutineScope(Dispatchers.Main).launch {
            MPBatchCloseManager.createBatchCloseDocumentNPrintReceiptForAMP(ctx, batchType, batchEnqObj)
            MPBatchCloseManager.updateBatchCloseByTerminalIds()
            // Reset only after both close calls, keeping the flag set throughout them.
            MPBatchCloseManager.isClosingBatch = false
            QMessage.hideLoader()
            listener?.onBatchCloseCompleted("Batch Closed")
            // Manual closes skip this extra UI update.
            if (batchType == MPBatchCloseType.AUTO) {
                MPBatchCloseManager.updateUIForAutoBatch("Batch Closed")
            }
        }
    }
}
