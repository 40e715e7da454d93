/*
 * Adapts transaction callbacks to the offline listener by forwarding failures and progress
 * messages.
 */
package com.jalvonor.valorvp500sdk

import com.jalvonor.valorsdk.Listener.OnOfflineTxnListener
import com.jalvonor.valorsdk.Listener.OnPerformTxnListener

import kotlin.jvm.internal.Ref

/**
 * The three IntRef counters are shared with the caller and read at each progress call, so the
 * listener sees their current values.
 */
class OfflineTxnRelay(val offlineListener: OnOfflineTxnListener,
                      val progressFirst: Ref.IntRef,
                      val progressSecond: Ref.IntRef,
                      val progressThird: Ref.IntRef): OnPerformTxnListener {

    /**
     * The numeric code is not passed on.
     */
    override fun onFailure(message: String?, error: Any?, code: Int) {
        offlineListener.onFailure(message, error)
    }

    override fun onProgress(message: String?) {
        offlineListener.onProgress(message,progressFirst.element,progressSecond.element,progressThird.element)
    }

    override fun onSuccess(result: Any?) {
    }
}
