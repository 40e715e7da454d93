/*
 * Gates every Android Log call behind one volatile flag. The flag starts false, so nothing is
 * logged until init or setEnabled turns it on. Either init overload and setEnabled can be called
 * at any time, and the last write wins. The d, i, w and e methods check the flag on every call and
 * default their tag to the SDK name.
 */
package com.mirefen.pos.printer.utils

import android.content.Context
import android.util.Log

/**
 * Lightweight logging utility for the Mirefen SDK.
 *
 * Logs are only printed when logging is enabled.
 */
internal object LogUtils {

    private const val DEFAULT_TAG = Constants.SDK_NAME

    /**
     * Volatile, so a change made on one thread is seen by logging calls on other threads.
     */
    @Volatile
    private var enableLogs: Boolean = false

    // -------------------------------
    // Setup
    // -------------------------------
    fun init(enable: Boolean) {
        setEnabled(enable)
    }


    /**
     * Sets the flag from the app's FLAG_DEBUGGABLE bit, so debuggable builds log and other builds
     * stay silent.
     */
    fun init(context: Context) {
        val isDebuggable =
            (context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
        this.enableLogs = isDebuggable

        // This line is logged whether the flag ends up on or off, because it calls Log directly.
        Log.i(DEFAULT_TAG, "Logging ${if (isDebuggable) "enabled" else "disabled"}")
    }


    fun setEnabled(enable: Boolean) {
        this.enableLogs = enable
    }

    val isEnabled: Boolean
        get() = enableLogs

    // -------------------------------
    // Logging
    // -------------------------------
    fun d(tag: String = Constants.SDK_NAME, message: String, throwable: Throwable? = null) {
        if (enableLogs) Log.d(tag, message, throwable)
    }

    fun i(tag: String = Constants.SDK_NAME, message: String, throwable: Throwable? = null) {
        if (enableLogs) Log.i(tag, message, throwable)
    }

    fun w(tag: String = Constants.SDK_NAME, message: String, throwable: Throwable? = null) {
        if (enableLogs) Log.w(tag, message, throwable)
    }

    fun e(tag: String = Constants.SDK_NAME, message: String, throwable: Throwable? = null) {
        if (enableLogs) Log.e(tag, message, throwable)
    }

}
