/*
 * Joins scanner input chunks into frames and passes each trimmed frame that matches the optional
 * regex to onFrame. In single-line mode a CR, LF or tab ends a frame at once. In multiline mode
 * those characters stay as separators, and only the idle timer ends the frame. Each append
 * restarts a delayed flush on the main looper. All buffer work is synchronized on the instance,
 * and onFrame is called while that lock is held.
 */
package com.mirefen.hardware.scanner.utils

import android.os.Handler
import android.os.Looper

internal class ScannerDataFramer(
    private val timeoutMs: Long,
    validationRegex: String?,
    private val onFrame: (String) -> Unit,
    private val multilineTimeoutMs: Long = DEFAULT_MULTILINE_TIMEOUT_MS,
) {
    private val handler = Handler(Looper.getMainLooper())
    private val validationPattern = validationRegex?.let(::Regex)
    private val buffer = StringBuilder()
    private val flushRunnable = Runnable { flush() }

    @Volatile
    private var multilineScanMode = false

    fun setMultilineScanMode(enabled: Boolean) {
        synchronized(this) {
            // Switching mode throws away any partial frame and the pending timer; setting the mode
            // it already has keeps both.
            if (multilineScanMode == enabled) return
            handler.removeCallbacks(flushRunnable)
            buffer.setLength(0)
            multilineScanMode = enabled
        }
    }

    fun append(value: String) {
        synchronized(this) {
            value.forEach { character ->
                if (character.isTerminator()) {
                    if (multilineScanMode) {
                        appendSeparatorLocked(character)
                    } else {
                        flushLocked()
                    }
                } else {
                    buffer.append(character)
                }
            }
            scheduleFlushLocked()
        }
    }

    fun flush() {
        synchronized(this) {
            flushLocked()
        }
    }

    fun clear() {
        synchronized(this) {
            handler.removeCallbacks(flushRunnable)
            buffer.setLength(0)
        }
    }

    private fun flushLocked() {
        handler.removeCallbacks(flushRunnable)
        if (buffer.isEmpty()) return

        // Only CR, LF and tab are trimmed from the ends, so "\nABC \t" becomes "ABC ". A frame
        // that is empty after trimming, or that fails a whole-string regex match, is dropped
        // without notice.
        val frame = buffer.toString().trim('\r', '\n', '\t')
        buffer.setLength(0)
        val pattern = validationPattern
        if (frame.isNotEmpty() && (pattern == null || pattern.matches(frame))) {
            onFrame(frame)
        }
    }

    private fun scheduleFlushLocked() {
        handler.removeCallbacks(flushRunnable)
        if (buffer.isNotEmpty()) {
            val delayMs = if (multilineScanMode) {
                // The multiline delay is never shorter than timeoutMs: with the default, timeoutMs
                // 100 waits 500 ms and timeoutMs 800 waits 800 ms.
                multilineTimeoutMs.coerceAtLeast(timeoutMs)
            } else {
                timeoutMs
            }
            handler.postDelayed(flushRunnable, delayMs)
        }
    }

    private fun appendSeparatorLocked(character: Char) {
        when (character) {
            '\r', '\n' -> if (buffer.lastOrNull() != '\n') buffer.append('\n')
            '\t' -> buffer.append('\t')
        }
    }

    private fun Char.isTerminator(): Boolean {
        return this == '\r' || this == '\n' || this == '\t'
    }

    private companion object {
        const val DEFAULT_MULTILINE_TIMEOUT_MS = 500L
    }
}
