/*
 * Starts one probe per address inside a child scope and suspends until all of them finish. The
 * semaphore, not this loop, limits how many run at once.
 */
package com.torsabex.quanticpos.dialogs.printer.scan

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

internal class LyntekWifiScanAll(
    private val allIps: List<String>,
    private val semaphore: Semaphore,
    private val dialog: MPPrinterScanDialog,
    private val lyntekPort: Int,
    private val timeoutMs: Int
) {
    suspend operator fun invoke() = coroutineScope {
        allIps.map { ip ->
            async {
                // If any probe throws, coroutineScope cancels the other probes and rethrows the
                // error.
                LyntekWifiPortProbe(semaphore, dialog, ip, lyntekPort, timeoutMs)()
            }
        }.awaitAll()
    }
}
