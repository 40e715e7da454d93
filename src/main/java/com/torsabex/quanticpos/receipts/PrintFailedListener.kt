/*
 * When onPositive fires, runs the completion callback on the main thread one second later through
 * a PrintFailedRunnable.
 */
package com.torsabex.quanticpos.receipts

import android.os.Handler
import android.os.Looper

import com.torsabex.quanticpos.callbacks.CommonListeners

class PrintFailedListener(private val completion: () -> Unit) : CommonListeners {
    override fun onPositive() {
        Handler(Looper.getMainLooper()).postDelayed(PrintFailedRunnable(completion), 1000)
    }
}
