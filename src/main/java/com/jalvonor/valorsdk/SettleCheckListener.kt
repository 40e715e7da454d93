/*
 * Handles the result of a call that yields a SummaryVO. On success, it points the shared
 * fetchInput at settlement and, if any count is positive, calls sdk.FechPerformTxn with a
 * BatchNumberListener. That inner listener writes the returned Int into the summary's newbatch and
 * passes the summary on. Progress and failures from both steps go straight to the wrapped
 * listener.
 */
package com.jalvonor.valorsdk

import android.content.Context
import com.jalvonor.valorsdk.Listener.OnPerformTxnListener
import com.jalvonor.valorsdk.Vo.FetchInputVo
import com.jalvonor.valorsdk.Vo.SummaryVO
import com.jalvonor.valorvp500sdk.TransactionConstants

class SettleCheckListener(
    private val fetchInput: FetchInputVo,
    private val sdk: ValorSDK,
    private val context: Context,
    private val listener: OnPerformTxnListener
) : OnPerformTxnListener {

     override fun onProgress(strMsg: String?) {
         listener.onProgress(strMsg)
    }

    override fun onSuccess(obj: Any?) {
        // Both fields are reset before the count check, so fetchInput is changed even when nothing
        // is settled.
        fetchInput.parentTranCode = 0
        fetchInput.tranCode = TransactionConstants.getters.settlement
        // This throws if the result is not a SummaryVO, and the counts below are force-unwrapped,
        // so a null count also throws.
        val summaryVO = obj as SummaryVO

        // Settle only if at least one of the counts is positive
        if (summaryVO.dashBatchCount!!.toInt() > 0 ||
            summaryVO.cashSaleCount!!.toInt() > 0 ||
            summaryVO.cashRefundCount!!.toInt() > 0 ||
            summaryVO.giftSaleCount!!.toInt() > 0 ||
            summaryVO.giftAddValCount!!.toInt() > 0) {

            sdk.FechPerformTxn(context, fetchInput, BatchNumberListener(summaryVO, listener))
        } else {
            // When every count is zero or below, no call is made and the summary itself goes out
            // as the failure response with code 0.
            listener.onFailure("No Transactions to Settle", obj, 0)
        }
    }

    override fun onFailure(strMsg: String?, Response: Any?, nTxnResponseCode: Int) {
        // Failure also resets fetchInput to settlement, leaving it in the same state as the
        // success path.
        fetchInput.parentTranCode = 0
        fetchInput.tranCode = TransactionConstants.getters.settlement
        listener.onFailure(strMsg, Response, nTxnResponseCode)
    }

    // Use constructor properties to hold the state
    class BatchNumberListener(
        private val vo: SummaryVO,
        private val listener: OnPerformTxnListener
    ) : OnPerformTxnListener {

        override fun onProgress(strMsg: String?) {
            listener.onProgress(strMsg)
        }

        override fun onSuccess(obj: Any?) {
            // Stores the Int result as newbatch, then reports the summary rather than the bare
            // number.
            val batchNumber = obj as Int
            vo.newbatch = batchNumber
            listener.onSuccess(vo)
        }

        override fun onFailure(strMsg: String?, Response: Any?, nTxnResponseCode: Int) {
            listener.onFailure(strMsg, Response, nTxnResponseCode)
        }
    }
}
