/*
 * Ends a print pass: a connected queue's prints go to its printer helper; a failed queue is
 * snapshotted, reported on the main thread, then trimmed.
 */
package com.torsabex.quanticpos.model

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun clearPrintedSequences(connectionSuccess: Boolean, queue: MPPrinterQueue) {
    if (connectionSuccess) {
        queue.lyntekPrinterHelper?.sendPrintsToPrinter(queue.queue, queue.printerObject)
        queue.printing = false
        return
    }

    // The snapshot is taken before trimming so the report still sees the failed entries; with 3
    // entries, three front removals follow.
    val currPrintSequences = queue.queue.map { it.toMPPrintQueueSequence() }
    queue.printing = false
    withContext(Dispatchers.Main) {
        reportPrinterFailureInBatch(queue, currPrintSequences)
    }

    // drop the failed entries from the front of the queue
    if (currPrintSequences.count >= 1) {
        for (i in 1..currPrintSequences.count) {
            queue.queue.remove(0)
        }
    }
}
