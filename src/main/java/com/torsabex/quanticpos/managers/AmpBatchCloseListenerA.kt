/*
 * Finishes an AMP batch close after the batch total arrives. On the main dispatcher it creates the
 * close document and prints the receipt, then updates the close by terminal IDs. It then clears
 * the shared closing flag, hides the loader and notifies the optional listener.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AmpBatchCloseListenerA(
    private val ctx: Context,
    private val batchType: MPBatchCloseType,
    private val batchEnqObj: MPBatchReportDM,
    private val listener: MPBatchCloseManager.BatchCloseListener?
) : MPBatchCloseManager.BatchCloseListener { // Inherits interface from MPBatchCloseManager
    override fun onBatchCalculated(batchTotal: Double) {
        CoroutineScope(Dispatchers.Main).launch {
            MPBatchCloseManager.createBatchCloseDocumentNPrintReceiptForAMP(ctx, batchType, batchEnqObj)
            MPBatchCloseManager.updateBatchCloseByTerminalIds()
            // Cleared only after the document and terminal-ID calls, so the shared flag stays set
            // through both.
            MPBatchCloseManager.isClosingBatch = false
            QMessage.hideLoader()
            listener?.onBatchCloseCompleted("Batch Closed")
            // The listener is told in every case; only automatic closes also refresh the UI.
            if (batchType == MPBatchCloseType.AUTO) {
                MPBatchCloseManager.updateUIForAutoBatch("Batch Closed")
            }
        }
    }
}
