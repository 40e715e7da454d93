package com.torsabex.quanticpos.managers

import android.os.Handler
import android.os.Looper

/** Runs a block on the main thread after a delay (printOnPax hides its loader this way). */
object HandlerClass {
    fun dispatchAfter(delayMillis: Long, block: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed(block, delayMillis)
    }
}
