/*
 * Handles PAX gateway outcomes for a batch close. On approval it prints the close document, then
 * marks terminals closed on an IO coroutine before switching to Main for the loader, the listener
 * and the auto-batch UI. The cancel and error paths clear the closing flag, and errors also record
 * the failed batch. reqLog is logged alongside each raw response.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.QMessage
import com.pax.poslink.BatchResponse
import com.pax.poslink.PaymentResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PaxBatchCloseGatewayListener(
    private val reqLog: HashMap<String, Any>,
    private val ctx: Context,
    private val batchType: MPBatchCloseType,
    private val listener: MPBatchCloseManager.BatchCloseListener?
) : PaxGatewayListener {
    override fun onPaxBatchCloseApproved(response: BatchResponse) {
        MPBatchCloseManager.createBatchCloseDocumentNPrintReceipt(ctx, batchType, response)
        CoroutineScope(Dispatchers.IO).launch {
            MPBatchCloseManager.updateBatchCloseByTerminalIds(response.BatchNum)
            MPBatchCloseManager.isClosingBatch = false
            withContext(Dispatchers.Main) {
                QMessage.hideLoader()
                // A null gateway message is passed on as an empty string.
                listener?.onBatchCloseCompleted(response.Message ?: "")
                if (batchType == MPBatchCloseType.AUTO) {
                    MPBatchCloseManager.updateUIForAutoBatch(response.Message ?: "")
                }
            }
        }
    }

    /**
     * Cancelling notifies no listener; it only dismisses the loader and frees the closing flag.
     */
    override fun onPaxCancelled() {
        QMessage.hideLoader()
        MPBatchCloseManager.isClosingBatch = false
    }

    override fun onError(response: BatchResponse?) {
        MPBatchCloseManager.isClosingBatch = false
        MPBatchCloseManager.createBatchCloseDocumentForFailedBatch(response)
        // A null response makes ResultCode null, which does not equal the code, so an auto close
        // still retries.
        if (batchType == MPBatchCloseType.AUTO && response?.ResultCode != "100023") {
            MPBatchCloseManager.retryAutoBatchCloseForFailedBatch()
        }
    }

    override fun onCommError(response: PaymentResponse) {
    }

    override fun onPaymentResponse(response: Any?) {
        MPDeviceLogManager.createTransactionResponseLoging(response, reqLog, "batchClose")
    }
}
