/*
 * Receives the result of uploading one offline transaction. Its state lives in Ref holders shared
 * with the caller. Progress messages are passed on together with the current sent, total and
 * pending counts. Both outcomes store the output in ValorSDK.TranOutputVo and clear inProgress. A
 * failure also records the transaction type in failedElement.
 */
package com.jalvonor.valorvp500sdk

import com.google.gson.Gson
import com.jalvonor.valorsdk.Listener.OnOfflineTxnListener
import com.jalvonor.valorsdk.Listener.OnPerformTxnListener
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.TranOutputVo

import kotlin.jvm.internal.Ref

class OfflineUploadListener(val inProgress: Ref.BooleanRef,
                            val failedElement: Ref.ObjectRef<String?>,
                            val callback: OnOfflineTxnListener,
                            val sentCount: Ref.IntRef,
                            val totalCount: Ref.IntRef,
                            val pendingCount: Ref.IntRef) : OnPerformTxnListener {
    override fun onProgress(message: String?) {
        // The counts are read from the shared refs at call time, so they reflect the caller's
        // latest values.
        callback.onProgress(message, sentCount.element, totalCount.element, pendingCount.element)
    }

    override fun onFailure(transactionType: String?, outputVo: Any?, errorCode: Int) {
        AppLogger().logDebug("Upload_offlineTxn", "onFailure ${transactionType}")
        // The cast comes first, so a null or non-TranOutputVo value throws before failedElement
        // and inProgress are set.
        ValorSDK.TranOutputVo = outputVo as TranOutputVo
        failedElement.element = transactionType
        inProgress.element = false
    }

    override fun onSuccess(transactionType: Any?) {
        ValorSDK.TranOutputVo = transactionType as TranOutputVo
        AppLogger().logDebug("Upload_offlineTxn", "onSuccess ${Gson().toJson(ValorSDK.TranOutputVo)}")
        // Clearing this flag is the only sign of success. failedElement keeps whatever value it
        // already had.
        this.inProgress.element = false
    }
}
