/*
 * Finishes an AMP batch close as a suspend call with the same steps as AmpBatchCloseListener, but
 * batchCloseType is left unchanged and hideLoader, the listener and the AUTO UI update run on the
 * caller's dispatcher, with no switch to the main thread.
 */
package com.torsabex.quanticpos.managers

import android.content.Context

import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM

suspend fun batchCloseAmpCompletion(
    ctx: Context,
    batchType: MPBatchCloseType,
    batchEnqObj: MPBatchReportDM,
    listener: MPBatchCloseManager.BatchCloseListener?
) {
    MPBatchCloseManager.createBatchCloseDocumentNPrintReceiptForAMP(
        ctx,
        batchType,
        batchEnqObj
    )
    MPBatchCloseManager.updateBatchCloseByTerminalIds()
    MPBatchCloseManager.isClosingBatch = false
    QMessage.hideLoader()
    listener?.onBatchCloseCompleted("Batch Closed")
    if (batchType == MPBatchCloseType.AUTO)
        MPBatchCloseManager.updateUIForAutoBatch("Batch Closed")
}
