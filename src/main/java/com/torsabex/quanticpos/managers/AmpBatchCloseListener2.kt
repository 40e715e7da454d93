/*
 * Completes an AMP batch close after the batch total arrives. It builds the close document and
 * prints its receipt, updates the close by terminal ids, clears the shared closing flag and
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

class AmpBatchCloseListener2(
    private val ctx: Context?,
    private val batchType: MPBatchCloseType,
    private val batchEnqObj: MPBatchReportDM,
    private val listener: MPBatchCloseManager.BatchCloseListener?
) : MPBatchCloseManager.BatchCloseListener {

    override fun onBatchCalculated(batchTotal: Double) {
        // Everything runs in order in one coroutine on Dispatchers.Main, so closingBatch is
        // cleared only after the document and terminal updates.
        CoroutineScope(Dispatchers.Main).launch {
            MPBatchCloseManager.createBatchCloseDocumentNPrintReceiptForAMP(ctx, batchType, batchEnqObj)
            MPBatchCloseManager.updateBatchCloseByTerminalIds()
            MPBatchCloseManager.closingBatch = false
            QMessage.hideLoader()
            listener?.onBatchCloseCompleted("Batch Closed")
            // A null listener gets no callback, and only AUTO closes also update the auto-batch
            // UI.
            if (batchType == MPBatchCloseType.AUTO) {
                MPBatchCloseManager.updateUIForAutoBatch("Batch Closed")
            }
        }
    }
}
