/*
 * Wraps android.util.Log behind one switch: every level drops its message until init(true) is
 * called, and each call may pass its own tag or fall back to the default.
 */
package com.torsabex.mirefen.valorsdk.utils

import android.util.Log

object LogUtils {
    private const val DEFAULT_TAG = "ValorSDK"
    /**
     * Off by default; init can be called again to turn logging off for all callers.
     */
    private var enableLogs = false
    fun init(enable: Boolean) {
        enableLogs = enable
    }

    fun d(tag: String = DEFAULT_TAG, message: String) {
        if (enableLogs) Log.d(tag, message)
    }

    fun i(tag: String = DEFAULT_TAG, message: String) {
        if (enableLogs) Log.i(tag, message)
    }

    fun w(tag: String = DEFAULT_TAG, message: String) {
        if (enableLogs) Log.w(tag, message)
    }

    fun e(tag: String = DEFAULT_TAG, message: String, throwable: Throwable? = null) {
        if (enableLogs) Log.e(tag, message, throwable)
    }
}
