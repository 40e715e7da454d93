/*
 * Gates Android logging on one volatile flag that each log method reads at call time. init sets
 * the flag from the app's debuggable bit, and setEnabled can override it afterwards until init
 * runs again.
 */
package com.mirefen.hardware.scanner.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log

internal object LogUtils {
    private const val DEFAULT_TAG = "MirefenScannerSDK"

    @Volatile
    var enableLogs = false

    fun isEnabled(): Boolean = enableLogs

    fun init(context: Context) {
        enableLogs = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        // This status line goes to Log directly, so it is written even when logging ends up
        // disabled.
        Log.i(DEFAULT_TAG, "Logging ${if (enableLogs) "enabled" else "disabled"}")
    }

    fun setEnabled(enable: Boolean) {
        enableLogs = enable
    }

    fun showLogs(tag: String, message: String?) {
        if (!enableLogs) return
        // Null, empty or whitespace-only messages are skipped even when logging is on.
        if (!message.isNullOrBlank()) Log.d(tag, message)
    }

    fun d(tag: String = DEFAULT_TAG, message: String, throwable: Throwable? = null) {
        if (enableLogs) Log.d(tag, message, throwable)
    }

    fun i(tag: String = DEFAULT_TAG, message: String, throwable: Throwable? = null) {
        if (enableLogs) Log.i(tag, message, throwable)
    }

    fun w(tag: String = DEFAULT_TAG, message: String, throwable: Throwable? = null) {
        if (enableLogs) Log.w(tag, message, throwable)
    }

    fun e(tag: String = DEFAULT_TAG, message: String, throwable: Throwable? = null) {
        if (enableLogs) Log.e(tag, message, throwable)
    }
}
