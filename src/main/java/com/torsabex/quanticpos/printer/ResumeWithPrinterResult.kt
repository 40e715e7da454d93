/*
 * Resumes a coroutine waiting on a printer connection with its result, but only while it is still
 * active.
 */
package com.torsabex.quanticpos.printer

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal fun resumeWithPrinterResult(
    continuation: CancellableContinuation<Boolean>,
    connected: Boolean,
) {
    // A continuation that has already completed throws if resumed again.
    if (continuation.isActive) {
        continuation.resume(connected)
    }
}
