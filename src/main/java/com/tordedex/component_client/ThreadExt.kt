package com.tordedex.component_client

import android.os.Handler
import android.os.Looper

val mainThreadHandler: Handler by lazy {
    Handler(Looper.getMainLooper())
}

// Returns true when the caller is NOT on the main looper; mainThread() relies on this.
fun isMainThread(): Boolean {
    return Looper.myLooper() != Looper.getMainLooper()
}

/**
 * Runs the block at once on a non-main thread; from the main looper it is posted to the main
 * handler.
 */
fun mainThread(block: () -> Unit) {
    if (isMainThread()) {
        mainThreadHandler.post {
            block()
        }
    } else {
        block()
    }
}

/**
 * Returns Handler.postDelayed's result, which is false when the message could not be queued.
 */
fun mainThread(delayMillis: Long, block: () -> Unit): Boolean {
    return mainThreadHandler.postDelayed({
        block()
    }, delayMillis)
}
